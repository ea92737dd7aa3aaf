/*
 * Holds one saved position in a book: its type, annotation text, start and end strings, page,
 * chapter, and the ids of the marker and its book. A static helper removes a stored marker through
 * DataBaseNumilog, opening the helper, deleting by id, logging and closing it, in that order.
 */
package com.torvatec.android.numilog.models;

import android.content.Context;
import android.util.Log;

import com.torvatec.android.numilog.provider.DataBaseNumilog;

public class Marker {

	int type;

	// Char position start and end
	String textAnnotation;
	String start;
	String end;
	double page;
	String chapter;

	long idMarker;
	long idBook;

	/**
	 * Leaves annotation, start and end non-null, while chapter stays null and the numeric fields
	 * start at 0.
	 */
	public Marker() {
		textAnnotation = new String();
		start = new String();
		end = new String();
	}

	/**
	 * Without an idMarker argument the id stays 0 until setIdMarker assigns one.
	 */
	public Marker(long idBook, String textAnnotation, String start, String end,
			int type, double page, String chapter) {

		this.idBook = idBook;
		this.textAnnotation = textAnnotation;
		this.start = start;
		this.end = end;
		this.type = type;
		this.page = page;
		this.chapter = chapter;

	}

	public Marker(long idMarker, long idBook, String textAnnotation,
			String start, String end, int type, double page, String chapter) {
		this.idMarker = idMarker;
		this.idBook = idBook;
		this.textAnnotation = textAnnotation;
		this.start = start;
		this.end = end;
		this.type = type;
		this.page = page;
		this.chapter = chapter;
	}

	/**
	 * Creates a new helper on each call and runs the delete between open and close.
	 */
	public static void deleteMarker(long id_marker, Context c) {

		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		dbHelper.deleteMarker(id_marker);
		Log.d("TAG", "deleteMarker Marker " + id_marker);
		dbHelper.close();

	}

	public long getIdMarker() {
		return idMarker;
	}

	public void setIdMarker(long idMarker) {
		this.idMarker = idMarker;
	}

	public long getIdBook() {
		return idBook;
	}

	public void setIdBook(long idBook) {
		this.idBook = idBook;
	}

	public String getTextAnnotation() {
		return textAnnotation;
	}

	public void setTextAnnotation(String textAnnotation) {
		this.textAnnotation = textAnnotation;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getPage() {
		return page;
	}

	/**
	 * Takes an int although page is a double, so the value widens; fractional pages can be set
	 * only through the constructors.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
}
