/*
 * Holds the app's shared compile-time constants: key names, request names, numeric codes for tabs,
 * searches, sorting, markers and reader commands, and a few timing and density values. The class
 * has no methods or state, so every member is a static final value. Primitive and String values
 * declared this way are inlined into the classes that read them, so changing one here needs those
 * classes recompiled too. Values in different numeric groups overlap, for example 0 appears in
 * many groups, so an int here only has meaning next to the group it is compared against.
 */
package com.torvatec.android.numilog;

public class Constants {

	// Utility

	public static final int PERIOD = 10000, DELAY = 1000;

	/**
	 * Kept apart from BuildConfig.DEBUG, so it stays true even when a build sets that flag false.
	 */
	public static final boolean DEBUG_ENABLED = true;

	public static final boolean VERBOSE_DEBUG_ENABLED = true;

	/**
	 * Plain-string names and keys like this one are compared by exact text, so renaming a value
	 * breaks any stored or passed data that used the old text.
	 */
	public static final String NUMILOG_EBOOKS_NAME = "NumilogEbooks";

	public static final String TAG = "TAG";

	public static final String PREFS_NAME = "book_details";

	public static final String MEDIA_UNMOUNTED = "MEDIA_UNMOUNTED";

	public static final int GO_TO_CONNECT_CODE = 887790;

	/**
	 * A long fixed token rather than a single character; any code that splits on it must use this
	 * exact value.
	 */
	public static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

	public static final String SCREEN_ORIENTATION = "orientation";

	// tab

	public static final int TAB_MARKET = 0;

	/**
	 * Tab indices count from 0: TAB_MARKET is 0 and TAB_CATALOG is 1.
	 */
	public static final int TAB_CATALOG = 1;

	// Numilog

	public static final String USER_SUBSCRIBED = "user_subscribed";

	public static final String EXCERPT_URL = "excerpt_url";

	public static final String IS_FIRST_CONNEXION = "is_first_connexion";

	public static final String USER_NOT_CONNECTED = "user_not_connected";

	public static final String VERSION_OBSOLETE = "VERSION_OBSOLETE";

	/**
	 * NumilogActivity puts this key into the library intent with the value true, and only when
	 * disconnected mode is on, so a reader sees either true or no key at all.
	 */
	public static final String DISCONNECTED_MODE = "disconnected_mode";

	// URL

	public static final String URL = "url";

	// book

	public static final String BOOK_ID = "book_id";

	public static final String BOOK_PATH = "book_path";

	public static final String BOOK_IMAGE_URL = "book_image_url";

	public static final String BOOK_TITLE = "book_title";

	public static final String BOOK_CONTRIBUTORS = "book_contributors";

	public static final String BOOK_PUBLISHERS = "book_publishers";

	public static final String BOOK_EXCEREPT = "book_excerept";

	public static final String BOOK_PRICE = "book_price";

	public static final String BOOK_MODE = "book_mode";

	public static final String THEME_ID = "theme_id";

	public static final String THEME_NAME = "theme_name";

	public static final String BOOK_PARENT_ID = "book_parent_id";

	public static final String BOOK_ACSM_FILE_PATH = "acsm_file_path";

	public static final String ENTERED_FROM_LIBRARY = "entered_from_library";

	public static final String BOOK_EXCEREPT_FROM_MY_LIBRARY = "book_excerept_from_my_library";

	/**
	 * NumilogActivity puts this key, set to true, into every library intent it starts; its value
	 * is upper case, unlike most keys here.
	 */
	public static final String ENTERED_FROM_BOOKSTORE = "ENTERED_FROM_BOOKSTORE";

	public static final String BOOK_ADOBEID_NEEDED = "adobeid_needed";

	public static final String BOOK = "BOOK";

	public static final String AFFILIATION_ID = "affiliation_id";

	public static final String LAST_USER_CONNECT = "last_user_connect";

	public static final String LAST_BOOK_ID = "last_book_id";

	public static final String BOOK_LAST_OPENED_PAGE = "book_last_opened_page";

	// author

	public static final String AUTHOR = "author_";

	// editor

	public static final String EDITOR = "editor_";

	// Currencies

	public static final String EUR = "EUR";

	/**
	 * Currency codes in the three-letter ISO 4217 form.
	 */
	public static final String USD = "USD";

	// Books catalog type

	public final static int BOOKS_LIST_TYPE_RECENT = 0;

	/**
	 * Book list types: 0 for recent, 1 for best.
	 */
	public final static int BOOKS_LIST_TYPE_BEST = 1;

	// Theme type

	public final static String THREAD = "THREAD";

	public final static String NOTES = "NOTES";

	public final static String SELECTION = "SELECTION";

	public final static String LISTS = "LISTS";

	public final static String BOXES = "BOXES";

	public final static String RAYON_TYPE = "RAYON";

	public final static String AUTHOR_TYPE = "AUTHOR";

	/**
	 * Theme type strings: AUTHOR_TYPE ("AUTHOR") and EDITOR_TYPE ("EDITOR") differ from the
	 * lower-case AUTHOR and EDITOR values above, which end in an underscore.
	 */
	public final static String EDITOR_TYPE = "EDITOR";

	// Book list

	public final static String STORE_BOOK_LIST_REQUEST_NAME = "StoreBookList.numilog";

	/**
	 * Request names all share the ".numilog" suffix.
	 */
	public final static String USER_BOOK_LIST_REQUEST_NAME = "UserBookList.numilog";

	// Search book

	public final static int BOOKS_LIST_SEARCH_AUTO = 0;

	public final static int BOOKS_LIST_SEARCH_AUTHOR = 1;

	public final static int BOOKS_LIST_SEARCH_TITLE = 2;

	/**
	 * Search modes run 0 to 2; the result cap is a separate count, not a mode.
	 */
	public final static int MAX_SEARCH_RESULT = 10;	

	// Store list

	public final static String STORE_LIST_REQUEST_NAME = "StoreList.numilog";	

	// Store theme

	public final static String STORE_THEME_REQUEST_NAME = "StoreTheme.numilog";

	public static final String SEARCH_BOOK_REQUEST_NAME = "Search.numilog";

	public final static String STORE_THEME_BOOK_LIST_REQUEST_NAME = "StoreThemeBookList.numilog";	

	public final static int STORE_THEME_TYPE = 0;

	public final static int STORE_THEME_EDITOR = 1;

	public final static int STORE_THEME_AUTHOR = 2;

	/**
	 * Store theme kinds run 0 to 4 in a single sequence.
	 */
	public final static int STORE_THEME_IDENTIFIER = 3;

	public final static int STORE_THEME_FREE_BOOK = 4;

	// book details

	public final static String BOOK_DETAILS_REQUEST_NAME = "BookDetails.numilog";

	public final static String BOOK_BUYERS_ALSO_BOUGHT_REQUEST_NAME = "BookBuyersAlsoBought.numilog";

	// Ads list

	public final static String ADS_LIST_REQUEST_NAME = "AdsList.numilog";

	// Payment Authorization

	public final static String PAYEMENT_AUTHORIZATION_REQUEST_NAME = "PaymentAuthorization.numilog";

	// Payment Capture

	public final static String PAYEMENT_CAPTURE_REQUEST_NAME = "PaymentCapture.numilog";	

	// Login

	public final static String LOGIN_REQUEST_NAME = "Login.numilog";	

	// book download

	public final static String BOOK_DOWNLOAD_REQUEST_NAME = "BookDownload.numilog";

	// Adobe Ids

	public final static String GETADOBEIDS_REQUEST_NAME = "GetAdobeIds.numilog";

	// Adobe Id details

	public final static String GETADOBEID_DETAILS_REQUEST_NAME = "GetAdobeidDetails.numilog";

	// Subscriber info

	public static final String SUBSCRIBER_INFO_REQUEST_NAME = "SubscriberInformations.numilog";

	// Logout

	public final static String LOGOUT_REQUEST_NAME = "Logout.numilog";

	// Register

	public final static String REGISTER_REQUEST_NAME = "Register.numilog";

	/**
	 * Creating an Adobe id uses its own request name, separate from the main register request.
	 */
	public final static String REGISTER_ADOBEID_REQUEST_NAME = "CreateAdobeId.numilog";

	public final static String FREE_TRANSACTION_VALIDATION_REQUEST_NAME = "FreeTransactionValidation.numilog";

	// Subscriber save / delete

	public final static String SUBSCRIBER_SAVE_REQUEST_NAME = "SubscriberSave.numilog";

	public final static String SUBSCRIBER_DELETE_REQUEST_NAME = "SubscriberDelete.numilog";	

	// BooKMark

	public final static String TYPE = "type";

	public final static String LOCATION = "location";

	public final static String MARKER_ID = "marker_id";

	public final static String MARKER_TYPE = "marker_type";

	public final static String PAGE = "page";

	public final static String ANNOTATION = "annotation";

	public final static int GO_LOCATION_SEARCH = 0;

	public final static int GO_LOCATION_NOTE = 1;

	public final static int GO_LOCATION_SELECTION = 2;

	public final static int GO_LOCATION_BOOKMARK = 3;

	public final static int GO_LOCATION_SUMMARY = 4;

	/**
	 * GO_LOCATION values run 0 to 6 and name the source of a jump inside the reader.
	 */
	public final static int GO_LOCATION_MARKER = 5;

	public final static int GO_LOCATION_REFRESH_PAGE = 6;

	public final static int MARKER_TYPE_SELECTION = 0;

	public final static int MARKER_TYPE_NOTE = 1;

	/**
	 * Marker types run 0 to 3, with the plain and left bookmarks as separate codes.
	 */
	public final static int MARKER_TYPE_BOOKMARK = 2;

	public final static int MARKER_TYPE_BOOKMARK_LEFT = 3;

	public final static int SELECTION_TYPE_NOTE = 0;

	/**
	 * Selection types reuse 0 and 1, so they must not be mixed with marker types.
	 */
	public final static int SELECTION_TYPE_NORMAL = 1;

	// Reader commands

	public final static int GO_TO_NEXT_SCREEN = 0;

	public final static int GO_TO_PREVIOUS_SCREEN = 1;

	public final static int CHANGE_FONT_SIZE = 2;

	public final static int CHANGE_DISPLAY_MODE = 3;

	public final static int LOAD_SELECTION = 4;

	public final static int GO_TO_NEXT_PAGE = 5;

	public final static int GO_TO_PREVIOUS_PAGE = 6;

	public final static int GET_BOXES = 7;

	public final static int BOOKMARK_ACTION = 8;

	public final static int LAUNCH_SEARCH = 9;

	public final static int GO_TO_LOCATION = 10;

	/**
	 * Reader commands run 0 to 11 with no gaps.
	 */
	public final static int GO_TO_PAGE = 11;
	/**
	 * A String key, though it sits after the reader command ints.
	 */
	public static final String THEME_TYPE = "theme_type";

	// Display Mode

	public final static int DAY_MODE = 0;

	public final static int NIGHT_MODE = 1;

	/**
	 * Display modes: 0 day, 1 night, 2 double.
	 */
	public final static int DOUBLE_MODE = 2;

	// Cache

	public static final int NUMBER_OF_PAGE_IN_CACHE = 5;

	// Animation

	public static final int ANIMATION_NONE = 0;

	public static final int ANIMATION_NEXT = 1;

	public static final int ANIMATION_PREVIOUS = 2;

	// slider progress

	public static final int SLIDER_PROGRESS_UP = 1;

	public static final int SLIDER_PROGRESS_MOVE = 2;

	// Book list sort

	public static final int BOOKS_LIST_SEARCH_SORT_NO = 0;

	/**
	 * NumilogActivity's sort dialog maps list rows to these values by label: row 1 is title (2),
	 * row 2 is author (1), row 3 is publish date (3). So a row position and its sort value differ.
	 */
	public static final int BOOKS_LIST_SEARCH_SORT_AUTHOR = 1;

	public static final int BOOKS_LIST_SEARCH_SORT_TITLE = 2;

	public static final int BOOKS_LIST_SEARCH_SORT_PUBLISHDATE = 3;

	public static final int BOOKS_LIST_SEARCH_SORT_TOPIC = 4;

	/**
	 * An HTML meta element that declares the content as UTF-8 text.
	 */
	public final static String HEADER_DISPLAY = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";

	/**
	 * A price string with a comma decimal separator, so an exact string match fails against
	 * "0.00".
	 */
	public final static String FREE_BOOK ="0,00";

	/**
	 * These match the Android DisplayMetrics constants of the same names.
	 */
	public static final int DENSITY_TV = 213, DENSITY_XXHIGH = 480, DENSITY_XXXHIGH = 640;

	/**
	 * Request codes for activity results; each must differ from every other request code used,
	 * including 904 and the 3 used in NumilogActivity.
	 */
	public static final int REQUEST_CODE = 7960, REQUEST_CHANGE_CB = 7961;

	public static final String REQUEST_CHANGE_CB_FROM_ACCOUNT = "request_change_cb_from_account";

	/**
	 * One declaration holds five key names.
	 */
	public static final String USER_PARTIAL_CODE_NUMBER = "partial_code_number",

			USER_CARD_NUMBER = "user_card_number", 

			USER_CARD_OWNER = "user_card_owner", 

			USER_CARD_CVV = "user_card_cvv", 

			USER_CARD_DATE_VAL = "user_card_date_val";

         /**
          * A request code and a result code for the reader, stored as consecutive values.
          */
         public static final int REQUEST_CODE_READER = 904, RESULT_CODE_READER = 905;

	public static final int RETRY_FIRST_DELAY = 20000;

	/**
	 * Positive result codes, so neither matches RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int RESULT_SUBS_DELETED = 78, RESULT_NOT_SUBS = 45;

}
