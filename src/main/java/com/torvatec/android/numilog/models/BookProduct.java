/*
 * Extends Book into a catalogue entry: publishers, price and devise strings, description, image
 * and excerpt URLs, theme and publishing-date fields, adobeId data, loan details and two lists of
 * related BookProduct objects. The three ways to build one differ in what they set up. The
 * no-argument constructor creates empty lists, the field constructor and copy constructor do not,
 * and copy() starts from the no-argument constructor before overwriting fields. Several accessor
 * pairs alias one field, so writing through either name changes what both read. toString joins
 * five fields with a fixed separator token.
 */
package com.torvatec.android.numilog.models;

import java.util.ArrayList;

public class BookProduct extends Book {

	ArrayList<String> publishers;
	String price;
	String devise;
	String product_description;
	String image_url;
	String excerpt_url, pubDate;

	/**
	 * Excerpt flag stored as an int; the no-argument constructor and copy() set it to 0, and only
	 * the field constructor, copy constructor and setExcerept put other values in.
	 */
	int isExcerept;
	
	String classementTheme;

	/**
	 * Also read and written as getType and setType, and theme_name as getSub_type and setSub_type.
	 */
	String theme_identifier;
	String theme_name;
	String publishingDateRole;
	String publishingDateFormat;
	String publishingDate;
	String publishingYear;
	String publishingMonth;
	String publishingDay;

	String adobeId;
	boolean adobeIdNeeded = false;

	/**
	 * Empty after the no-argument constructor but null after the field constructor, so code that
	 * may receive either must check for null.
	 */
	ArrayList<BookProduct> other_collection_books;
	ArrayList<BookProduct> other_author_books;

	/**
	 * Private, unlike the other fields, so it is reached only through setAlreadyBoughtByUserValue
	 * and getAlredyBoughtByUser; copy() carries it, and the copy constructor leaves it false.
	 */
	private boolean alreadyBoughtByUser;

	boolean isReturnable;

	String loanId;

	String expirationDate;

	/**
	 * Every list starts empty here, so getContributors, getPublishers and both related-book
	 * getters return non-null lists after this constructor.
	 */
	public BookProduct() {
		this.contributors = new ArrayList<Contributor>();
		this.publishers = new ArrayList<String>();
		this.other_collection_books = new ArrayList<BookProduct>();
		this.other_author_books = new ArrayList<BookProduct>();
		isExcerept = 0;
	}

	/**
	 * Lists are shared with the source, not duplicated, so adding to one copy's contributors or
	 * publishers changes both. The excerpt flag is reset to 0, and fileName, numberPages, adobeId,
	 * other book lists and code are not carried over.
	 */
	public BookProduct copy() {
		// Starting from the no-argument constructor means the lists not copied below are new empty
		// ones rather than null.
		BookProduct copy = new BookProduct();

		copy.id_book_product = this.id_book_product;
		copy.title = this.title;
		copy.language = this.language;
		copy.contributors = this.contributors;
		copy.publishers = this.publishers;
		copy.price = this.price;
		copy.devise = this.devise;
		copy.adobeIdNeeded = this.adobeIdNeeded;
		copy.product_description = this.product_description;
		copy.image_url = this.image_url;
		copy.excerpt_url = this.excerpt_url;
		copy.format = this.format;

		copy.theme_identifier = this.theme_identifier;
		copy.theme_name = this.theme_name;

		copy.classementTheme = this.classementTheme;
		copy.theme_identifier = this.theme_identifier;

		copy.theme_name = this.theme_name;

		copy.publishingDateRole = this.publishingDateRole;
		copy.publishingDateFormat = this.publishingDateFormat;
		copy.publishingDate = this.publishingDate;
		copy.publishingYear = this.publishingYear;
		copy.publishingMonth = this.publishingMonth;
		copy.publishingDay = this.publishingDay;
		copy.isExcerept = 0;
		copy.pubDate = this.pubDate;
		copy.isReturnable = this.isReturnable;
		copy.loanId = this.loanId;
		copy.expirationDate = this.expirationDate;
		copy.alreadyBoughtByUser = this.alreadyBoughtByUser;

		return copy;

	}

	public int isExcerept() {
		return isExcerept;
	}

	public void setExcerept(int isExcerept) {
		this.isExcerept = isExcerept;
	}

	/**
	 * Calls Book's no-argument constructor, not this(), so lists passed as null stay null, and the
	 * long id is boxed into the inherited Long field.
	 */
	public BookProduct(long id_book_product, String title, ArrayList<Contributor> contributors,
			ArrayList<String> publishers, String image_url, String fileName, int isExcerept) {
		super();
		this.id_book_product = id_book_product;
		this.title = title;
		this.contributors = contributors;
		this.publishers = publishers;
		this.image_url = image_url;
		this.fileName = fileName;

		this.isExcerept = isExcerept;
	}

	/**
	 * Skips classementTheme and the publishing date fields, and leaves the other book lists null.
	 * Unlike copy(), it keeps the excerpt flag and the Adobe fields.
	 */
	public BookProduct(BookProduct curProduct) {

		this.id_book_product = curProduct.getId_book_product();
		this.title = curProduct.getTitle();
		this.language = curProduct.getLanguage();
		// getContributors and getPublishers hand back curProduct's own list objects, so this
		// product shares them with the source.
		this.contributors = curProduct.getContributors();
		this.publishers = curProduct.getPublishers();
		this.price = curProduct.getPrice();
		this.devise = curProduct.getDevise();
		this.product_description = curProduct.getProduct_description();
		this.image_url = curProduct.getImage_url();

		this.fileName = curProduct.getFileName();

		this.excerpt_url = curProduct.getExcerpt_url();
		this.format = curProduct.getFormat();
		this.theme_identifier = curProduct.getTheme_identifier();
		this.theme_name = curProduct.getTheme_name();


		this.pubDate = curProduct.getPubDate();
		this.isExcerept = curProduct.isExcerept;
		this.isReturnable = curProduct.isReturnable;
		this.loanId = curProduct.loanId;
		this.expirationDate = curProduct.expirationDate;
		this.adobeId = curProduct.adobeId;
		this.adobeIdNeeded = curProduct.adobeIdNeeded;

	}

	/**
	 * Appends the separator token after each of title, contributors, publishers, image_url and
	 * format, the last one included. Example: title "T", empty contributors, publishers ["P"],
	 * null image_url and format "epub" give T, token, [], token, [P], token, null, token, epub,
	 * token. Null contributors or publishers throw NullPointerException, because toString is
	 * called on them.
	 */
	@Override
	public String toString() {

		return this.title + "OV=I=XseparatorX=I=VO" + this.contributors.toString()
				+ "OV=I=XseparatorX=I=VO" + this.publishers.toString() + "OV=I=XseparatorX=I=VO"
				+ this.image_url + "OV=I=XseparatorX=I=VO" + this.format + "OV=I=XseparatorX=I=VO";

	}

	public ArrayList<BookProduct> getOther_author_books() {
		return other_author_books;
	}

	public void setOther_author_books(ArrayList<BookProduct> other_books) {
		this.other_author_books = other_books;
	}

	/**
	 * getOther_books and setOther_books work on other_collection_books, not on other_author_books.
	 */
	public ArrayList<BookProduct> getOther_books() {
		return other_collection_books;
	}

	public void setOther_books(ArrayList<BookProduct> other_books) {
		this.other_collection_books = other_books;
	}

	/**
	 * These overrides read and write the same inherited fields as Book's accessors, so they behave
	 * exactly like the parent's.
	 */
	@Override
	public Long getId_book_product() {
		return id_book_product;
	}

	@Override
	public void setId_book_product(Long id_book_product) {
		this.id_book_product = id_book_product;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public ArrayList<Contributor> getContributors() {
		return contributors;
	}

	@Override
	public void setContributors(ArrayList<Contributor> contributors) {
		this.contributors = contributors;
	}

	/**
	 * Price is kept as a string exactly as set, with devise beside it; no parsing or formatting
	 * happens here.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public String getProduct_description() {
		return product_description;
	}

	public void setProduct_description(String product_description) {
		this.product_description = product_description;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Aliases theme_identifier: setType and setTheme_identifier overwrite the same value.
	 */
	public String getType() {
		return theme_identifier;
	}

	public void setType(String type) {
		this.theme_identifier = type;
	}

	/**
	 * Aliases theme_name, which getTheme_name and setTheme_name also use.
	 */
	public String getSub_type() {

		return theme_name;
	}

	public void setSub_type(String sub_type) {
		this.theme_name = sub_type;
	}

	public ArrayList<String> getPublishers() {
		return publishers;
	}

	public void setPublishers(ArrayList<String> publishers) {
		this.publishers = publishers;
	}

	public String getClassementTheme() {
		return classementTheme;
	}

	public void setClassementTheme(String classementTheme) {
		this.classementTheme = classementTheme;
	}

	public String getTheme_identifier() {
		return theme_identifier;
	}

	public void setTheme_identifier(String theme_identifier) {
		this.theme_identifier = theme_identifier;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getPublishingDateRole() {
		return publishingDateRole;
	}

	public void setPublishingDateRole(String publishingDateRole) {
		this.publishingDateRole = publishingDateRole;
	}

	public String getPublishingDateFormat() {
		return publishingDateFormat;
	}

	public void setPublishingDateFormat(String publishingDateFormat) {
		this.publishingDateFormat = publishingDateFormat;
	}

	public String getPublishingDate() {
		return publishingDate;
	}

	public void setPublishingDate(String publishingDate) {
		this.publishingDate = publishingDate;
	}

	public String getPublishingYear() {
		return publishingYear;
	}

	public void setPublishingYear(String publishingYear) {
		this.publishingYear = publishingYear;
	}

	public String getPublishingMonth() {
		return publishingMonth;
	}

	public void setPublishingMonth(String publishingMonth) {
		this.publishingMonth = publishingMonth;
	}

	public String getPublishingDay() {
		return publishingDay;
	}

	public void setPublishingDay(String publishingDay) {
		this.publishingDay = publishingDay;
	}

	public String getAdobeId() {
		return adobeId;
	}

	public void setAdobeId(String adobeId) {
		this.adobeId = adobeId;
	}

	/**
	 * Boxes the primitive flag; passing null to setAdobeIdNeeded throws NullPointerException on
	 * unboxing.
	 */
	public Boolean getAdobeIdNeeded() {
		return adobeIdNeeded;
	}

	public void setAdobeIdNeeded(Boolean adobeIdNeeded) {
		this.adobeIdNeeded = adobeIdNeeded;
	}

	/**
	 * Reads and writes the code and requestName fields inherited through Book.
	 */
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	public String getExcerpt_url() {
		return excerpt_url;
	}

	public void setExcerpt_url(String excerpt_url) {
		this.excerpt_url = excerpt_url;
	}

	@Override
	public String getRequestName() {
		return requestName;
	}

	@Override
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	/**
	 * Both accessor names reach the private alreadyBoughtByUser field; apart from copy(), no other
	 * member touches it.
	 */
	public void setAlreadyBoughtByUserValue(boolean value) {
		alreadyBoughtByUser = value;
	}

	public boolean getAlredyBoughtByUser() {
		return alreadyBoughtByUser;
	}

	/**
	 * pubDate is a separate field from publishingDate and its year, month and day parts; setting
	 * one leaves the others unchanged.
	 */
	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public boolean isReturnable() {
		return isReturnable;
	}

	public void setReturnable(boolean isReturnable) {
		this.isReturnable = isReturnable;
	}

	/**
	 * loanId and expirationDate are kept as plain strings with no parsing, and both copy paths
	 * carry them.
	 */
	public String getLoanId() {
		return loanId;
	}

	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

}
