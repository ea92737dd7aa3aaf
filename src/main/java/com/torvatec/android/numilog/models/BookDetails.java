/*
 * Holds a single public theme_id string; copy builds a fresh instance carrying that same value.
 */
package com.torvatec.android.numilog.models;

public class BookDetails {
	
		public String theme_id;

		public BookDetails(String theme_id, String theme_image,
				String theme_name, String theme_kind,String theme_book_count) {
			super();
			this.theme_id = theme_id;
		}
		
		public BookDetails() {

		}

		/**
		 * Sharing the String reference is enough, since Java strings are immutable.
		 */
		public BookDetails copy(){
			BookDetails copy = new BookDetails();
			copy.theme_id = this.theme_id ;
			return copy;
		}
}
