/*
 * Holds a wallet's balance, pay-password flag and nested ID-card and bank-card models, each built
 * from the string handed to its setter.
 */
package com.altavio.models.wallet;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

/**
 * 钱包模型类
 */
public class WalletModel extends AbsModel {

    /**
     * Both nested models stay null until setIDCard or setBankCard runs.
     */
    public IDCardModel idCardModel;
    public BankCardModel bankCardModel;
    public float balance;
    public boolean hasPayPassword = false;

    public void setBalance(String balance) {
        this.balance = StringUtil.parseFloatSafe(balance);
    }

    public void setHasPayPassword(String value) {
        // Only a value that parses to exactly 1 sets the flag, and any other value clears it.
        this.hasPayPassword = (1 == StringUtil.parseIntSafe(value)) ? true : false;
    }

    public void setIDCard(String userIDCard) {
        // Each call builds a fresh instance and fills it through setDatas, replacing the earlier
        // card data.
        idCardModel = new IDCardModel();
        idCardModel.setDatas(userIDCard);
    }

    public void setBankCard(String bankCard) {
        bankCardModel = new BankCardModel();
        bankCardModel.setDatas(bankCard);
    }

}
