/*
 * Extends UserModel with one order participant's payment status, payment type and score, plus an
 * attached coupon record whose fields are all strings defaulting to "".
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

public class OrderDetailModel extends UserModel {
    public String payStatus = "";
    public String payType = "";
    public String score = "";
    /**
     * Created together with the model, so couponDTO is non-null from construction onward.
     */
    public Coupon couponDTO = new Coupon();

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Fills the existing Coupon through setDatas instead of creating a new one, so repeated calls
     * write into the same instance.
     */
    public void setCouponDTO(String json) {
        couponDTO.setDatas(json);
    }

    /**
     * A non-static inner class, so each Coupon holds a reference to its enclosing
     * OrderDetailModel; its payStatus, payType and score are separate from the outer fields of the
     * same names.
     */
    public class Coupon extends AbsModel {
        public String hasReceiveinsurance = "";
        public String id = "";
        public String payDate = "";
        public String payFee = "";
        public String payStatus = "";
        public String payType = "";
        public String receiveinsuranceDate = "";
        public String score = "";

        public void setHasReceiveinsurance(String hasReceiveinsurance) {
            this.hasReceiveinsurance = hasReceiveinsurance;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPayDate(String payDate) {
            this.payDate = payDate;
        }

        public void setPayFee(String payFee) {
            this.payFee = payFee;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setReceiveinsuranceDate(String receiveinsuranceDate) {
            this.receiveinsuranceDate = receiveinsuranceDate;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
