package com.altavio.models;

/**
 * 车型品牌: CarLogoModel 的 carBrandId 以 id 读写
 */
public class CarBrandModel extends CarLogoModel {

    public String getId() {
        return getCarBrandId();
    }

    public void setId(String id) {
        setCarBrandId(id);
    }
}
