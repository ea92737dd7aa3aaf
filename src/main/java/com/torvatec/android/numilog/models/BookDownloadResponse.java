/*
 * Carries adobeId and copyId strings plus an adobeIdNeeded flag that starts false, on top of
 * UrlResponse's fields.
 */
package com.torvatec.android.numilog.models;

public class BookDownloadResponse extends UrlResponse{
	String adobeId;
	String copyId;
	boolean adobeIdNeeded=false;

	public BookDownloadResponse() { }

	public String getAdobeId() {
		return adobeId;
	}

	public void setAdobeId(String adobeId) {
		this.adobeId = adobeId;
	}
	
	public String getCopyId() {
		return copyId;
	}

	public void setCopyId(String copyId) {
		this.copyId = copyId;
	}

	/**
	 * The primitive flag is boxed on return and the setter unboxes, so passing null throws
	 * NullPointerException.
	 */
	public Boolean getAdobeIdNeeded() {
		return adobeIdNeeded;
	}

	public void setAdobeIdNeeded(Boolean adobeIdNeeded) {
		this.adobeIdNeeded = adobeIdNeeded;
	}
}
