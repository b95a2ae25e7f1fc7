/*
 * Describes one route from a start to an end address, with coordinates, a numeric status and a
 * chosen flag; numeric values arrive as text and are parsed in their setters.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * 线路Model
 */
public class LineModel extends AbsModel {
    public int status;
    public boolean isChoose;
    /**
     * String fields start as "", so readers get an empty string, not null, before any setter runs.
     */
    public String id = "";
    public String startAddress = "";
    public String endAddress = "";
    /**
     * These five fields have no setter in this class and keep "" unless code assigns the public
     * field.
     */
    public String startDetailAddress = "";
    public String startAddressArea = "";
    public String endDetailAddress = "";
    public String endAddressArea = "";
    public String endAddressCity = "";
    /**
     * Coordinates default to 0.0 until their setters parse the text with
     * StringUtil.parseDoubleSafe.
     */
    public double startAddressLongitude;
    public double startAddressLatitude;
    public double endAddressLongitude;
    public double endAddressLatitude;

    public void setStatus(String status) {
        this.status = StringUtil.parseIntSafe(status);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setStartAddressLongitude(String startAddressLongitude) {
        this.startAddressLongitude = StringUtil.parseDoubleSafe(startAddressLongitude);
    }

    public void setStartAddressLatitude(String startAddressLatitude) {
        this.startAddressLatitude = StringUtil.parseDoubleSafe(startAddressLatitude);
    }

    public void setEndAddressLongitude(String endAddressLongitude) {
        this.endAddressLongitude = StringUtil.parseDoubleSafe(endAddressLongitude);
    }

    public void setEndAddressLatitude(String endAddressLatitude) {
        this.endAddressLatitude = StringUtil.parseDoubleSafe(endAddressLatitude);
    }

    /**
     * Takes a boolean directly, unlike the other setters here, which take text.
     */
    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }


}
