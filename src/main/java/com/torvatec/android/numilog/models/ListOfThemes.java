/*
 * Pairs a list of StoreTheme with the inherited response code; the no-argument constructor creates
 * an empty list and leaves code unset, while the other stores both arguments as given.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class ListOfThemes extends UrlResponse {
	ArrayList<StoreTheme> listStoreTheme;

	public ListOfThemes(ArrayList<StoreTheme> listStoreTheme, String code) {
		this.listStoreTheme = listStoreTheme;
		this.code = code;
	}

	public ListOfThemes() {

		listStoreTheme = new ArrayList<StoreTheme>();

	}

	public ArrayList<StoreTheme> getListStoreTheme() {
		return listStoreTheme;
	}

	public void setListStoreTheme(ArrayList<StoreTheme> listStoreTheme) {
		this.listStoreTheme = listStoreTheme;
	}

}
