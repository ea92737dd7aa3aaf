package com.torvatec.android.numilog.models;

/**
 * A step reported by an engine task, such as one tile rendered.
 */
public class RmsdkResponse extends UrlResponse {

	/**
	 * Adds no fields; everything it carries comes from UrlResponse.
	 */
	public RmsdkResponse() { }
}
