/*
 * Wraps a list of store catalog entries in a UrlResponse. The list starts empty, so getCatalogs
 * returns null only after setCatalogs(null).
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class StoreListResponse extends UrlResponse   {

	ArrayList<StoreResponse> catalogs=new ArrayList <StoreResponse> ();
	
	public ArrayList<StoreResponse> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(ArrayList<StoreResponse> catalogs) {
		this.catalogs = catalogs;
	}
}
