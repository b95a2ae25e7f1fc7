/*
 * Holds one bill entry's details. Text fields are stored exactly as given, while type, pay status
 * and status arrive as strings and are converted to int through StringUtil.parseIntSafe.
 */
package com.altavio.models.wallet;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * Model 账单详情
 */
public class BillDetailModel extends AbsModel {

    public String orderNumber = "", otherUerId = "",
            money = "", balance = "", description = "", createdDate = "", subject="";
    /**
     * These -1 and -2 defaults are the values held until the matching setter runs.
     */
    public int type = -1, payStatus = -2,status = -2;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setType(String type) {
        // What a string that is not a number turns into is decided by StringUtil.parseIntSafe, not
        // here.
        this.type = StringUtil.parseIntSafe(type);
    }

    public void setOtherUerId(String otherUerId) {
        this.otherUerId = otherUerId;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = StringUtil.parseIntSafe(payStatus);
    }

    public void setStatus(String status) {
        this.status = StringUtil.parseIntSafe(status);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
