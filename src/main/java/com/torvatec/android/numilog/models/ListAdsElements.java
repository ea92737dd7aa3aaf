/*
 * Wraps a list of AdsElement with the inherited response code.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class ListAdsElements extends UrlResponse {
	ArrayList<AdsElement> ads;

	public ListAdsElements(ArrayList<AdsElement> ads, String code) {
		this.ads = ads;
		this.code = code;
	}

	public ListAdsElements() {

		this.ads = new ArrayList<AdsElement>();

	}

	public ArrayList<AdsElement> getAds() {
		return ads;
	}

	public void setAds(ArrayList<AdsElement> ads) {
		this.ads = ads;
	}

	/**
	 * clone gives a new list holding the same AdsElement objects, so list edits stay separate but
	 * element changes show in both; a null ads list throws here.
	 */
	public ListAdsElements copy() {

		ListAdsElements copy = new ListAdsElements();

		copy.code = this.code;

		copy.ads = (ArrayList<AdsElement>) this.ads.clone();

		return copy;
	}

}
