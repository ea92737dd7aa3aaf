/*
 * Holds one store theme's id, image, name, kind and book count, all as public strings, and can
 * produce a field-by-field copy.
 */
package com.torvatec.android.numilog.models;

public class StoreTheme {
	
	

	
	public String theme_id;
	public String theme_image;
	public String theme_name;
	public String theme_kind;
	public String theme_book_count;

	
	
	/**
	 * Sets each field to a new empty string, so after the no-arg constructor readers get ""
	 * instead of null.
	 */
	public void init() {
		theme_id = new String();
		theme_image = new String();
		theme_name = new String();
		theme_kind = new String();
		theme_book_count = new String();
	}
	
	public StoreTheme ( String id ,  String image ,  String name ,  String kind ,  String bookcount)
	 {
		this.theme_id = id;
		this.theme_image = image;
		this.theme_name  = name;
		this.theme_kind = kind;
		this.theme_book_count = bookcount;
	}
	
	public StoreTheme()
	 {
	}
	
	/**
	 * Shallow copy; since the fields are immutable strings, the copy can be reassigned without
	 * affecting this one.
	 */
	public StoreTheme	copy ()
	{
		StoreTheme st = new StoreTheme();
		st.	theme_id=this.theme_id;
		st.	theme_image=this.theme_image;
		st.theme_name=this.theme_name;
		st.	theme_kind=this.theme_kind;
		st.	theme_book_count=this.theme_book_count;
		return st;
		

	}
}
