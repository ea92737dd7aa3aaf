/*
 * Holds only public static String constants, grouped by the section comments into request and
 * result fields, book, product, date, format, price, contributor, publisher, theme, subject,
 * account and error names. The class has no methods and nothing in it reads the constants, so its
 * job is to give other code one shared spelling for each name. Many values are short
 * letter-and-digit codes rather than the words in the constant names. Matching on them is exact
 * and case-sensitive, so a value should change only together with whatever data uses it.
 */
package com.torvatec.android.numilog.models;

public class BaseFeedParser {
	
	//*****************************************************************************/
	//**************************Constants*****************************************/
	//*****************************************************************************/
	
	public static final String CODE = "Code";
	/**
	 * CODE, just above, holds "Code" and cODE further down holds "code"; String.equals tells them
	 * apart by case, so the two constants match different keys.
	 */
	public static final String REFERENCE = "REFERENCE";
	public static final String NUMTRANS = "NUMTRANS";
	public static final String NUMAPPEL= "NUMAPPEL";
	public static final String ELAPSED_TIME = "p";
	public static final String AUTHORISATION = "authorization";

	
	//Traduction
	public static final String SRC = "src";
	public static final String CODERESPONSE = "CODERESPONSE";

	
	public static final String ALREADY_BOUGHT_BY_USER_VALUE = "alreadyboughtbyuser";
	
	//Book Item
	public static final String PATH = "path";
	/**
	 * The value is a letter-and-digit code, not the word in the constant's name, and the same
	 * holds for many constants below, so search for the value, not the name, when tracing data.
	 */
	public static final String IMAGE_URL = "f117";
	public static final String OWNER = "owner";
	public static final String COPY_ID = "copyid";
	public static final String PARTIAL_CARD_NUMBER = "partialcardnumber";
	public static final String DESC_DETAIL = "descriptivedetail";
	public static final String PUB_DATE = "pubdate";
	
	//Book Product
	public static final String PUB = "pub";
	public static final String PRODUCT = "product";
	public static final String PRODUCT_IDENTIFIER = "productidentifier";
	public static final String TYPE_IDENTIFIER = "b221";
	public static final String TEXT_CONTENT = "textcontent";
	public static final String URL_TEXT = "d104";
	public static final String OTHER_TEXT = "othertext";
	public static final String OTHER_TEXT_TYPE = "d102";
	/**
	 * Same value as URL_TEXT, so a comparison against either constant matches the same key and the
	 * two cannot be told apart by value.
	 */
	public static final String OTHER_TEXT_TEXT= "d104";

	//Publication date
	public static final String PUBLICATION_DATE_ROLE = "x448";
	public static final String PUBLICATION_DATE_FORMAT = "j260";
	public static final String PUBLICATION_DATE_DATE = "b306";
	/**
	 * Day, month and year each have their own word-valued key, separate from the coded
	 * PUBLICATION_DATE_DATE value.
	 */
	public static final String PUBLICATION_DATE_DAY = "publishingday";
	public static final String PUBLICATION_DATE_MONTH = "publishingmonth";
	public static final String PUBLICATION_DATE_YEAR = "publishingyear";

	
	
	//Book Format
	public static final String SALE_TYPE = "sale_type";
	public static final String KIND = "kind";
	public static final String BOOK_COUNT = "bookcount";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	
	//Book price
	public static final String PRICE = "price";
	public static final String CURRENCY = "j152";
	public static final String PRICE_VALUE = "j151";
	public static final String STORE = "store";
		
	//Book author
	public static final String CONTRIBUTOR = "contributor";
	public static final String NAME = "name";
	public static final String AUTHOR_ORDER = "b034";
	public static final String AUTHOR_FIRST_NAME = "b039";
	public static final String AUTHOR_LAST_NAME = "b040";
	
	//Book publisher
	public static final String PUBLISHER = "publisher";
	public static final String PUBLISHER_NAME= "b081";
	
	//Theme
	public static final String THEME = "theme";
	
	//Book media file
	public static final String MEDIAFILE = "mediafile";
	public static final String LINK = "link";


	//Book subject
	public static final String SUBJECT = "subject";
	/**
	 * The subject keys below are all codes, while THEME_ID, COUNT and THEME use plain words.
	 */
	public static final String NAME_TYPE_IDENTIFIER = "b233";
	public static final String POSITION_IN_THEME = "b067";
	public static final String THEME_IDENTIFIER = "b069";
	public static final String THEME_NAME = "b070";
	
	public static final String THEME_ID = "theme_id";

	public static final String VALUE_IDENTIFIER = "b244";
	
	public static final String COUNT = "count";
	//Book
	public static final String BOOK_FORMAT = "b333";
	public static final String LANGUAGE = "language";
	public static final String LANGUAGE_CODE = "b252";
	public static final String TITLE_BOOK = "b028";
	public static final String PAGE_COUNT = "page_count";

	public static final String DATE_VAL = "dateval";
	public static final String AUTHOR_BOOKS = "author_books";
	public static final String OTHER_BOOKS = "other_books";
	
	//Adobe Integration
	public static final String HMAC = "hmac";
	public static final String EPUB_NO_DRM = "EPUB_NODRM";
	public static final String PDF_NO_DRM = "PDF_NO_DRM";
	public static final String ADOBEID_NEEDED = "adobeidneeded";
	/**
	 * PUBLISHIG_DATE holds "publishingdate", a different key from PUB_DATE's "pubdate", so the two
	 * never match each other.
	 */
	public static final String PUBLISHIG_DATE = "publishingdate";

	//Common codes
	public static final String cODE = "code";



	//Public Static entries
	public static final String RESOURCE_ITEM_INFO = "resourceItemInfo";
	public static final String IMAGE = "image";

	public static final String ADOBEID = "adobeid";

	//Ads
	public static final String IMAGE_URL_ADS = "image_url";

	public static final String LIST = "list";
	public static final String ERROR = "error";
	
	//Authorization
	public static final String RESULT = "result";
	public static final String LOGIN = "login";
	/**
	 * The value is the short form "pass", not the constant's name.
	 */
	public static final String PASSWORD = "pass";
	public static final String SUBSCRIBER = "subscriber";


	//*****************************************************************************/
	//**************************Fulfillment**************************************/
	//*****************************************************************************/
	
	public static final String fulfillmentToken = "fulfillmentToken fulfillmentType=\"buy\" xmlns=\"http://ns.adobe.com/adept\"";


	
}
