package com.torvatec.android.numilog.models;

/**
 * One store (library) of the store list: its name and the ebsid value that selects it.
 */
public class StoreResponse {
	String name;
	String value;

	public StoreResponse() { }

	/**
	 * Both fields are immutable strings, so the copy does not change when the original is reused.
	 */
	public StoreResponse copy() {
		StoreResponse copy = new StoreResponse();
		copy.name = this.name;
		copy.value = this.value;
		return copy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
