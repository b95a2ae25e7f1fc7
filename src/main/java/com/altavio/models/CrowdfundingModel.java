/*
 * Holds one crowdfunding comment in public fields filled by string setters, two of which parse
 * numbers. Equality and hashing look only at the owner's id.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * 描述：众筹评论
 */
public class CrowdfundingModel extends AbsModel {
    public String id;//主键id号
    public UserModel owner; //所有人
    public String createdDate;
    public String timeDistance;//距当前时间
    public float amount; //发表金额
    public String text; //文字说明
    public int hasSend;//是否已经发表评价

    public void setId(String id) {
        this.id = id;
    }

    public void setOwner(String s) {
        this.owner = new UserModel();
        this.owner.setDatas(s);
    }

    public void setCreatedDate(String str) {
        this.createdDate = str;
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public void setAmount(String s) {
        this.amount = StringUtil.parseFloatSafe(s);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHasSend(String s) {
        this.hasSend = StringUtil.parseIntSafe(s);
    }

    /**
     * Two comments are equal when both owners are null or both owners have the same id; id, amount
     * and text are ignored. For example, two comments by owner "u1" with amounts 5 and 10 are
     * equal, so a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CrowdfundingModel that = (CrowdfundingModel) o;

        if (owner != null ? (that.owner == null || !owner.getId().equals(that.owner.getId())) : that.owner != null) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the owner's id to stay consistent with equals, giving 0 when the owner or its id is
     * null.
     */
    @Override
    public int hashCode() {
        return owner != null && owner.getId() != null ? owner.getId().hashCode() : 0;
    }

}
