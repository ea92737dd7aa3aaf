/*
 * Collects adobeId strings in insertion order; getAdobeIdList hands back the live list, so a
 * caller's edits change this response.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class AdobeIdListResponse extends UrlResponse{
	ArrayList<String> adobeIds = new ArrayList<String>();

	public AdobeIdListResponse() { }

	public ArrayList<String> getAdobeIdList() {
		return adobeIds;
	}

	public void addAdobeId(String adobeId) {
		this.adobeIds.add(adobeId);
	}

}
