/*
 * Holds a user's face-value and mileage summary: two flags, two integer counts, two float mileage
 * figures and the owner's UserModel, each flag and number parsed from text by a StringUtil safe
 * parser.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

public class LookModel extends AbsModel {
    public boolean ifFaceValue;

    /**
     * Parsed with StringUtil.parseBooleanSafe, so callers read a boolean rather than the raw text.
     */
    public void setIfFaceValue(String ifFaceValue) {
        this.ifFaceValue = StringUtil.parseBooleanSafe(ifFaceValue);
    }

    public boolean ifMileage;

    public void setIfMileage(String ifMileage) {
        this.ifMileage = StringUtil.parseBooleanSafe(ifMileage);
    }

    /** 颜值记录数 */
    private int faceValueTotal;

    public int getFaceValueTotal() {
        return faceValueTotal;
    }

    public void setFaceValueTotal(String faceValueTotal) {
        this.faceValueTotal = StringUtil.parseIntSafe(faceValueTotal);
    }

    /** 被赞数 */
    private int praiseFaceCount;

    public int getPraiseFaceCount() {
        return praiseFaceCount;
    }

    public void setPraiseFaceCount(String praiseFaceCount) {
        this.praiseFaceCount = StringUtil.parseIntSafe(praiseFaceCount);
    }

    /** 里程数 */
    private float mileageCount;

    public float getMileageCount() {
        return mileageCount;
    }

    /**
     * Stored as a float, so a fractional mileage in the text is kept, not cut to an int.
     */
    public void setMileageCount(String mileageCount) {
        this.mileageCount = StringUtil.parseFloatSafe(mileageCount);
    }

    /** 里程积分 */
    private float mileageValue;

    public float getMileageValue() {
        return mileageValue;
    }

    public void setMileageValue(String mileageValue) {
        this.mileageValue = StringUtil.parseFloatSafe(mileageValue);
    }

    private UserModel owner;

    public UserModel getOwner() {
        return owner;
    }

    /**
     * A new UserModel replaces the previous owner on every call and is then filled from the JSON
     * text.
     */
    public void setOwner(String json) {
        this.owner = new UserModel();
        owner.setDatas(json);
    }
}
