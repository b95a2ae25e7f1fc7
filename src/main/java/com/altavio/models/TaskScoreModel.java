/*
 * Holds ten numbered slots, k1 to k10, plus an overall pointCount. Each slot is parsed from text
 * into a PointModel that carries point and count text and an int status.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

public class TaskScoreModel extends AbsModel {

    /**
     * Each slot stays null until its setter runs, so code reading the slots must handle missing
     * ones.
     */
    public PointModel k1;
    public PointModel k2;
    public PointModel k3;
    public PointModel k4;
    public PointModel k5;
    public PointModel k6;
    public PointModel k7;
    public PointModel k8;
    public PointModel k9;
    public PointModel k10;
    public int pointCount = 0;


    /**
     * Every slot setter builds a new PointModel and fills it with that model's setDatas, replacing
     * any earlier value.
     */
    public void setK1(String k1) {
        this.k1 = new PointModel();
        this.k1.setDatas(k1);
    }

    public void setK2(String k2) {
        this.k2 = new PointModel();
        this.k2.setDatas(k2);
    }

    public void setK3(String k3) {
        this.k3 = new PointModel();
        this.k3.setDatas(k3);
    }

    public void setK4(String k4) {
        this.k4 = new PointModel();
        this.k4.setDatas(k4);
    }

    public void setK5(String k5) {
        this.k5 = new PointModel();
        this.k5.setDatas(k5);
    }
    public void setK6(String k6) {
        this.k6 = new PointModel();
        this.k6.setDatas(k6);
    }

    public void setK7(String k7) {
        this.k7 = new PointModel();
        this.k7.setDatas(k7);
    }

    public void setK8(String k8) {
        this.k8 = new PointModel();
        this.k8.setDatas(k8);
    }

    public void setK9(String k9) {
        this.k9 = new PointModel();
        this.k9.setDatas(k9);
    }

    public void setK10(String k10) {
        this.k10 = new PointModel();
        this.k10.setDatas(k10);
    }

    public void setPointCount(String pointCount) {
        this.pointCount = StringUtil.toInt(pointCount);
    }

    /**
     * As a non-static inner class, it is tied to an enclosing TaskScoreModel. point and count stay
     * as text defaulting to "", while status is converted to an int and defaults to 0.
     */
    public class PointModel extends AbsModel {

        public String point = "";
        public String count = "";
        public int status = 0;

        public void setPoint(String point) {
            this.point = point;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setStatus(String status) {
            this.status = StringUtil.toInt(status);
        }
    }
}
