/*
 * Holds a bank's short name, full name and logo reference as strings, exposed through matching
 * setters and getters.
 */
package com.altavio.models.wallet;

import com.renrelin.frame.models.AbsModel;

public class BankModel extends AbsModel {

    /**
     * Fields default to empty strings, so the getters return empty text rather than null until
     * set.
     */
    public String bankShortName = "", bankName = "", bankLogo = "";

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }
}
