package com.torvatec.android.numilog.models;

/**
 * What is read from an ACSM file: the source URL of the book.
 */
public class ACSMContent {
	/**
	 * There is no getter, so only classes in this package read src.
	 */
	String src;

	public ACSMContent() { }

	public void setSrc(String src) {
		this.src = src;
	}
}
