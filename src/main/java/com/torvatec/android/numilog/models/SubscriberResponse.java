/*
 * Extends UrlResponse with subscriber card details: a partial card number, a date value and an
 * owner name, all kept as strings.
 */
package com.torvatec.android.numilog.models;

public class SubscriberResponse extends UrlResponse {
	
	public SubscriberResponse(){}
	
	String partialCardNumber;
    String dateVal;
    String owner;
    
    /**
     * code and error go into the inherited fields, so showErrorMessage can build its message from
     * them; requestName stays null.
     */
    public SubscriberResponse (String code,  String error, String partialCardNumber,  String dateVal,String owner ){
    	this.code = code;
    	this.error = error;
    	this.partialCardNumber = partialCardNumber;
    	this.dateVal = dateVal;
    	this.owner = owner;

    }
   

	public String getPartialCardNumber() {
		return partialCardNumber;
	}

	public void setPartialCardNumber(String partialCardNumber) {
		this.partialCardNumber = partialCardNumber;
	}

	public String getDateVal() {
		return dateVal;
	}

	public void setDateVal(String dateVal) {
		this.dateVal = dateVal;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	
  
}
