/*
 * Holds one bank card's holder name, number, issuing bank, logo reference and id as plain strings,
 * each with its own setter.
 */
package com.altavio.models.wallet;

import com.renrelin.frame.models.AbsModel;

public class BankCardModel extends AbsModel {

	/**
	 * Every field starts as an empty string, so a field whose setter never ran reads as empty
	 * text, not null.
	 */
	public String cardholderName = "", cardNumber = "", issuingBank = "",
			bankLogo = "", id = "";

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setIssuingBank(String issuingBank) {
		this.issuingBank = issuingBank;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}

	public void setId(String id) {
		this.id = id;
	}

}
