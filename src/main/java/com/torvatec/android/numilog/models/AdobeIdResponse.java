/*
 * Carries one adobeId with its password on top of UrlResponse's fields; both start null and change
 * only through their setters.
 */
package com.torvatec.android.numilog.models;

public class AdobeIdResponse extends UrlResponse{
	String adobeId;
	String password;
	
	public AdobeIdResponse() { }

	public String getAdobeId() {
		return adobeId;
	}

	public void setAdobeId(String adobeId) {
		this.adobeId = adobeId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
