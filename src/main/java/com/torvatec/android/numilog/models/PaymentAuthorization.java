/*
 * Carries the fields of a payment authorization reply on top of the shared UrlResponse code, so it
 * can be passed wherever a UrlResponse is expected, including its error dialogs.
 */
package com.torvatec.android.numilog.models;

public class PaymentAuthorization extends UrlResponse {
	String desc;
	String codeResponse;
	String numTrans;
	String numAppel;
	String reference;


	
	public PaymentAuthorization (){}
	
	/**
	 * code goes into the inherited field, while error, requestName and urlString are left null.
	 */
	public PaymentAuthorization (String desc, String code, String codeResponse,
			String numTrans, String numAppel, String reference) {
		this.desc=desc;
		this.code=code;
		this.codeResponse=codeResponse;
		this.numTrans=numTrans;
		this.numAppel=numAppel;
		this.reference=reference;
	}

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCodeResponse() {
		return codeResponse;
	}
	public void setCodeResponse(String codeResponse) {
		this.codeResponse = codeResponse;
	}
	public String getNumTrans() {
		return numTrans;
	}
	public void setNumTrans(String numTrans) {
		this.numTrans = numTrans;
	}
	public String getNumAppel() {
		return numAppel;
	}
	public void setNumAppel(String numAppel) {
		this.numAppel = numAppel;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}	
}
