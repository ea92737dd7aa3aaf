/*
 * Holds one book's identity, title, language, contributors, format, page count, file name and
 * licence bytes, on top of the response fields inherited from UrlResponse. The full constructor
 * stores each argument as given, so the contributor list and licence array stay shared with the
 * caller. The no-argument constructor leaves every reference null and numberPages at 0.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class Book extends UrlResponse {

	/**
	 * Boxed Long, so it may be null, and unboxing it into a long throws NullPointerException.
	 */
	Long id_book_product;
	String title;
	String language;
	ArrayList<Contributor> contributors;

	String format;
	int numberPages;
	String fileName;
	byte[] licenceData;
	
	public Book(Long id_book_product, String title, String language,
			ArrayList<Contributor> contributors, String format, int numberPages,
			String fileName, byte[] licenceData) {

		this.id_book_product = id_book_product;
		this.title = title;
		this.language = language;
		this.contributors = contributors;
		this.format = format;
		this.numberPages = numberPages;
		this.fileName = fileName;
		this.licenceData = licenceData;

	}

	public Book() {
	}

	public Long getId_book_product() {
		return id_book_product;
	}

	public void setId_book_product(Long id_book_product) {
		this.id_book_product = id_book_product;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ArrayList<Contributor> getContributors() {
		return contributors;
	}

	public void setContributors(ArrayList<Contributor> contributors) {
		this.contributors = contributors;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getNumberPages() {
		return numberPages;
	}

	public void setNumberPages(int numberPages) {
		this.numberPages = numberPages;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the stored array itself, so writes into it change this book's licence data.
	 */
	public byte[] getLicenceData() {
		return licenceData;
	}

	public void setLicenceData(byte[] licenceData) {
		this.licenceData = licenceData;
	}

}
