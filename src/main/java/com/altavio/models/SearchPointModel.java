/*
 * A place found by a map search, with its name, address, city, area and a coordinate string. The
 * coordinate is stored as text and only turned into a Baidu LatLng when getLocation is called.
 */
package com.altavio.models;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

/**
 * 搜索到的地点: locationStr 为 "纬度,经度"
 */
public class SearchPointModel {

    private String name;
    private String address;
    private String city;
    private String area;
    private String locationStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    /** 由 locationStr 得到坐标, 没有或格式不对时为 null */
    public LatLng getLocation() {
        if (TextUtils.isEmpty(locationStr)) {
            return null;
        }
        // Splits on every comma, so "39.9, 116.4" gives parts "39.9" and " 116.4" and trim removes
        // the space; any parts after the second are ignored.
        String[] parts = locationStr.split(",");
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
