/*
 * Pairs a list of BookProduct with the inherited response code; the no-argument constructor starts
 * an empty list, and the other keeps the caller's list and code as given.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

/*
 * List of books and their code
 */
public class ListOfBooks extends UrlResponse {
	ArrayList<BookProduct> books;

	public ListOfBooks() {
		this.books = new ArrayList<BookProduct>();

	}

	public ListOfBooks(ArrayList<BookProduct> books, String code) {
		this.books = books;
		this.code = code;
	}

	public ArrayList<BookProduct> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookProduct> books) {
		this.books = books;
	}

}
