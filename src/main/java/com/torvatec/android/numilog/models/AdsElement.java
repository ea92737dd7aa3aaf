package com.torvatec.android.numilog.models;

/**
 * One advert: its image, its type (a book, an author, a publisher or a theme) and the value opened
 * on a click.
 */
public class AdsElement extends UrlResponse {
	String imageUrl;
	String type;
	String value;

	public AdsElement() { }

	/**
	 * Field-by-field copy, including code from UrlResponse. A field added here must also be
	 * copied, or copies lose it.
	 */
	public AdsElement copy() {
		AdsElement copy = new AdsElement();
		copy.code = this.code;
		copy.imageUrl = this.imageUrl;
		copy.type = this.type;
		copy.value = this.value;
		return copy;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
