/*
 * A points-store item whose public fields are filled by setters from string values.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * 积分商品: number 积分数, price 价格(元), discount 优惠 (0 无)
 */
public class GoodsModel extends AbsModel {

    public String id;
    public String name;
    public String number;
    public String price;
    /**
     * The only numeric field; 0 means no discount.
     */
    public int discount;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(String discount) {
        // Parsed from text by StringUtil.parseIntSafe, so "15" is stored as 15.
        this.discount = StringUtil.parseIntSafe(discount);
    }
}
