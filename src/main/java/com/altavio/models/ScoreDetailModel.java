/*
 * One entry of a points history: the kind of change, the amount and when it happened, each kept
 * exactly as the text given to its setter. Nothing is parsed, so the sign and format of the amount
 * are whatever was supplied.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 积分明细的一条: 类型, 变化数, 时间
 */
public class ScoreDetailModel extends AbsModel {

    private String type;
    private String number;
    private String createdDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
