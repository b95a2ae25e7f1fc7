/*
 * Holds name, carBrandId, logo and sortLetters for one car entry as plain text fields with no
 * parsing or defaults, so any field that was never set reads as null.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 车型
 */
public class CarLogoModel extends AbsModel {

    private String name;
    private String carBrandId;
    private String logo;
    private String sortLetters;   //显示数据拼音的首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarBrandId() {
        return carBrandId;
    }

    public void setCarBrandId(String carBrandId) {
        this.carBrandId = carBrandId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
