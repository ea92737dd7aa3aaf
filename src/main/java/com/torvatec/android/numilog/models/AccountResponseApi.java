package com.torvatec.android.numilog.models;

/**
 * Answer to a login or a registration, with the saved card of the account if it has one.
 */
public class AccountResponseApi extends UrlResponse {
	/**
	 * Only cardNumber has a getter; dateVal and owner are readable only within this package.
	 */
	String cardNumber;
	String dateVal;
	String owner;

	public AccountResponseApi() { }

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setDateVal(String dateVal) {
		this.dateVal = dateVal;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
