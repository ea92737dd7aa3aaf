package com.torvatec.android.numilog.models;

import android.graphics.Bitmap;

/**
 * One rendered page kept in a PagesCache: its number and its image.
 */
public class PageCache {
	/**
	 * There are no setters, so only classes in this package fill these fields.
	 */
	int pageNumber;
	Bitmap pageImage;

	public int getPageNumber() {
		return pageNumber;
	}

	public Bitmap getPageImage() {
		return pageImage;
	}
}
