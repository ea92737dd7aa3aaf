/*
 * Describes one text-search hit: the matched text, its page number, start and end markers kept as
 * strings, and an optional highlight index.
 */
package com.torvatec.android.numilog.models;

public class SearchResult {
	private String mText;
	private int mPage;
	private String mStart;
	private String mEnd;
	/**
	 * -1 means not highlighted; any other value is taken as the index to highlight.
	 */
	private int mIndexHighLight;
	
	public String getmStart() {
		return mStart;
	}

	public void setmStart(String mStart) {
		this.mStart = mStart;
	}

	public String getmEnd() {
		return mEnd;
	}

	public void setmEnd(String mEnd) {
		this.mEnd = mEnd;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public int getmPage() {
		return mPage;
	}

	public void setmPage(int mPage) {
		this.mPage = mPage;
	}	
	
	/**
	 * Starts unhighlighted, with the text and markers null and the page 0.
	 */
	public SearchResult() {
		this.mIndexHighLight = -1;
	}

	public SearchResult(String text, int page, String start, String end) {
		this.mText = text;
		this.mPage = page;
		this.mStart = start;
		this.mEnd = end;
		this.mIndexHighLight = -1;
	}
	
	public SearchResult(String text) {
		this.mText = text;
	}

	public boolean isHighLight() {
		if (mIndexHighLight == -1)
			return false;
		else
			return true;
	}

	public int getHighLightIndex() {
		return this.mIndexHighLight;
	}

	public void setHighLightIndex(int index) {
		this.mIndexHighLight = index;
	}
	
}
