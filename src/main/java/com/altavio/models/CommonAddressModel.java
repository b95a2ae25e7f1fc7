/*
 * A saved address of the user, such as home or workplace, with a display name, a detail line and
 * coordinates. Every field is a string, so latitude and longitude stay as text and must be parsed
 * by whoever places them on a map. Nothing here validates the type code or the coordinates.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 常用地址: addressType 1 家, 2 公司
 */
public class CommonAddressModel extends AbsModel {

    private String addressType;
    private String addressName;
    private String addressDetail;
    /**
     * Text, not a number; no range check is made when it is set.
     */
    private String latitude;
    private String longitude;

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
