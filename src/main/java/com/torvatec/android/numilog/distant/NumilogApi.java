/*
 * Talks to one remote book-store web service: each public method builds a request, sends it, hands
 * the response stream to XMLParser and returns the parsed model, usually tagged with its request
 * name and URL. The single instance comes from getInstance, whose first call runs the constructor
 * that fills the public static URL templates, so those statics stay null until then. Signed calls
 * run calculateHashSHA1 first, which stores a timestamp and its SHA1 with NUMILOG_API_PRIVATE_KEY
 * in two instance fields that the call reads straight after. GET calls go through the inherited
 * sendGetRequest and getInputStreamResponse; POST calls build a form, create a new
 * DefaultHttpClient and execute it with the static mLocalContext, which many methods rebind to the
 * static cookie store so server cookies carry over between posts.
 */
package com.torvatec.android.numilog.distant;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.AppInfo;
import com.torvatec.android.library.system.DeviceInfo;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.models.AccountResponseApi;
import com.torvatec.android.numilog.models.AdobeIdListResponse;
import com.torvatec.android.numilog.models.AdobeIdResponse;
import com.torvatec.android.numilog.models.AdsElement;
import com.torvatec.android.numilog.models.BookDownloadResponse;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.DownloadACSM;
import com.torvatec.android.numilog.models.ListAdsElements;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.ListOfThemes;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.models.StoreListResponse;
import com.torvatec.android.numilog.models.SubscriberResponse;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.utils.AeSimpleSHA1;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class NumilogApi extends WebServiceCaller {
	private static final String LOG_TAG = NumilogApi.class.getSimpleName();
	
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
	
	/**
	 * Singleton holder; volatile so the double-checked locking in getInstance hands other threads
	 * a fully built instance.
	 */
	private static volatile NumilogApi mInstance;
	/**
	 * Host part of every URL, read once from resources in the constructor and joined with either
	 * HTTP or mHttps.
	 */
	private String mServer;
	/**
	 * Scheme prefix read from resources; used by login, both registration posts, both
	 * authorization and both capture variants, saveSubscriber, and the two id-detail and copy
	 * posts, while every other call uses the HTTP constant.
	 */
	private final String mHttps;
	private static final String HTTP = "http://";
	/**
	 * App version code as text; it is sent as version on every request except the account-id
	 * registration post, and is baked into the URL templates at construction.
	 */
	private String mVersionCode;
	/**
	 * Last timestamp written by calculateHashSHA1; all signed methods share it, so the value sent
	 * is whatever the most recent refresh produced.
	 */
	private String timeStamp = "";
	/**
	 * SHA1 of timeStamp followed by NUMILOG_API_PRIVATE_KEY; calculateHashSHA1 always rewrites it
	 * together with timeStamp, so the two stay a matching pair.
	 */
	private String hashTimeStamp = "";
	private String mDeviceId = "";
	
	
	/**
	 * Request templates filled by the constructor; they are static but built from one context's
	 * resources, so they hold the values from the first getInstance call for the life of the
	 * process.
	 */
	public static String NUMILOG_URL_API_BOOK_DETAILS_GET_URL;
	public static String NUMILOG_URL_API_BOOK_DETAILS_Id_URL;	
	public static String NUMILOG_URL_API_StoreBookList_URL;
	public static String NUMILOG_URL_API_StoreBookList_RECENT_URL;
	public static String NUMILOG_URL_API_StoreBookList_BestSeller_URL;
	public static String NUMILOG_URL_API_StoreTheme_URL;
	public static String NUMILOG_URL_API_StoreTheme_Type_URL;
	public static String NUMILOG_URL_API_StoreTheme_Editor_URL;
	public static String NUMILOG_URL_API_StoreTheme_Author_URL;
	public static String NUMILOG_URL_API_StoreTheme_Free_Books_URL;
	public static String NUMILOG_URL_API_StoreTheme_Identifier_URL;
	public static String NUMILOG_URL_API_StoreThemeBookList_URL;
	public static String NUMILOG_URL_API_StoreSearch_URL;
	public static String NUMILOG_URL_API_StoreList_URL;
	public static String NUMILOG_URL_LOGOUT_URL;
	public static String NUMILOG_URL_ADS_PHONE_LIST_URL;
	
	/**
	 * Secret appended to each timestamp before hashing, both in calculateHashSHA1 and in
	 * getUrlImageForThisId; set by the constructor.
	 */
	public static String NUMILOG_API_PRIVATE_KEY;
	
	public static String NUMILOG_URL_BookBuyersAlsoBought_URL;
	
	/**
	 * Created in the constructor and attached to each new mLocalContext under the
	 * http.cookie-store attribute, so cookies set by one post are offered on later posts that use
	 * that context.
	 */
	private static CookieStore mCookieStore;
	/**
	 * Context passed to every POST; null until a method assigns it. The book details, user book
	 * list, logout post, account-id registration and file-path download posts use it without
	 * assigning, so they get whatever the last assigning call left.
	 */
	private static HttpContext mLocalContext;
	
	
	public static boolean sIsConnected = false;
	
	
	/**
	 * Private so instances come only through getInstance; reads scheme, host, device id and
	 * version code from the given context and builds every URL template once.
	 */
	private NumilogApi(Context context) {
        // The store is static but assigned here; because the constructor runs only once, one store
        // lasts for the whole process.
        mCookieStore = new BasicCookieStore();
        
        // Scheme and host both come from resources, so the target server is chosen by resource
        // values rather than code.
        mHttps = context.getString(R.constants.https_scheme);
        mServer = context.getResources().getString(R.constants.server);
        
        mDeviceId = DeviceInfo.GetDeviceId(context);
        
        int vc = AppInfo.GetAppVersionCode(context);
        // Kept as text because it is concatenated into URLs and form fields.
        mVersionCode = String.valueOf(vc);
        
        NUMILOG_URL_API_BOOK_DETAILS_GET_URL =  HTTP + mServer + "/BookDetails.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&";
		NUMILOG_URL_API_BOOK_DETAILS_Id_URL = "BookId=%s";
		// Shared prefix for both book-list types; getListOfBooks appends Type=recent or
		// Type=bestsales plus a PageIndex fragment before formatting.
		NUMILOG_URL_API_StoreBookList_URL = HTTP + mServer + "/StoreBookList.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&";
		NUMILOG_URL_API_StoreBookList_RECENT_URL = "Type=recent";
		NUMILOG_URL_API_StoreBookList_BestSeller_URL = "Type=bestsales";		
		// Prefix for theme lists; getListOfThemes appends exactly one ThemeId fragment chosen by
		// theme type.
		NUMILOG_URL_API_StoreTheme_URL = HTTP + mServer + "/StoreTheme.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&";
		NUMILOG_URL_API_StoreTheme_Type_URL = "ThemeId=maintheme";
		NUMILOG_URL_API_StoreTheme_Editor_URL = "ThemeId=editor";
		NUMILOG_URL_API_StoreTheme_Author_URL = "ThemeId=popularauthor";		
		NUMILOG_URL_API_StoreTheme_Free_Books_URL = "freebooks";
		// Holds its own %s, which getListOfThemes fills with an inner String.format before the
		// outer format runs.
		NUMILOG_URL_API_StoreTheme_Identifier_URL = "ThemeId=%s";		
		// Seven slots: timestamp, hash, ebsid, theme id, then page, sort and direction fragments
		// that the caller passes already prefixed with an ampersand or as empty strings.
		NUMILOG_URL_API_StoreThemeBookList_URL = HTTP + mServer + "/StoreThemeBookList.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&ThemeId=%s%s%s%s";		
		// Seven slots: timestamp, hash, ebsid, search text, search type, then page, sort and
		// direction fragments.
		NUMILOG_URL_API_StoreSearch_URL = HTTP + mServer + "/Search.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&search=%s&Type=%s%s%s%s";
		// Four slots: timestamp, hash, ebsid and book id.
		NUMILOG_URL_BookBuyersAlsoBought_URL = HTTP + mServer + "/BookBuyersAlsoBougth.numilog?timestamp=%s&hash=%s&ebsid=%s&version=" + mVersionCode + "&BookId=%s";
		// No slots and no timestamp or hash, so the GET logout goes out unsigned.
		NUMILOG_URL_LOGOUT_URL = HTTP + mServer + "/Logout.numilog?version=" + mVersionCode;
		NUMILOG_API_PRIVATE_KEY = "YOUR_NUMILOG_API_PRIVATE_KEY";
		// Five slots: timestamp, hash, ebsid, quantity and maximum height; the corner radius is
		// fixed at 8.
		NUMILOG_URL_ADS_PHONE_LIST_URL = HTTP + mServer + "/AdsList.numilog?timestamp=%s&hash=%s&ebsid=%s&version="+ mVersionCode + "&quantity=%s&hmax=%s&cornerradius=8";
		// Only two slots, timestamp and hash; the catalog list takes no ebsid.
		NUMILOG_URL_API_StoreList_URL = HTTP + mServer + "/StoreList.numilog?timestamp=%s&hash=%s&version=" + mVersionCode;
	}

    /**
     * Returns the shared instance, building it on first use; the context matters only on that
     * first call, and later arguments are ignored.
     */
    public static NumilogApi getInstance(Context context) {
    	// The outer check skips locking once the instance exists; the inner check inside the lock
    	// stops two threads that both saw null from building two instances.
    	if (mInstance == null) {
    		synchronized (NumilogApi.class) {
                if (mInstance == null){
                	mInstance = new NumilogApi(context);
                }
            }
    	}
    	return mInstance;
    }
	
	/**
	 * Fetches one page of the recent or best-selling book list and parses it with
	 * getListOfBooksParser.
	 */
	public ListOfBooks getListOfBooks(String ebsid, int typeOfBook, int pageIndex) throws CallException, RuntimeException {		
		// Must run before the format calls below, which read the fresh timeStamp and
		// hashTimeStamp.
		calculateHashSHA1();
		Uri uri = Uri.parse("");		
		if (typeOfBook == Constants.BOOKS_LIST_TYPE_RECENT) {
			// Example: pageIndex 2 yields ...&ebsid=E&version=V&Type=recent&PageIndex=2, with the
			// timestamp, hash and ebsid substituted into the first three slots.
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreBookList_URL + NUMILOG_URL_API_StoreBookList_RECENT_URL + "&PageIndex=" + String.valueOf(pageIndex),  timeStamp, hashTimeStamp, ebsid));
		} else if (typeOfBook == Constants.BOOKS_LIST_TYPE_BEST) {
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreBookList_URL + NUMILOG_URL_API_StoreBookList_BestSeller_URL + "&PageIndex=" + String.valueOf(pageIndex),  timeStamp, hashTimeStamp, ebsid));
		}
				
		try {
			// sendGetRequest and getInputStreamResponse come from WebServiceCaller; either can
			// raise the CallException handled below.
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			ListOfBooks listOfBooks = XMLParser.getListOfBooksParser(response);
			// Request name and URL are attached after parsing so the caller can read which request
			// produced this list.
			listOfBooks.setRequestName("StoreBookList.numilog");
			listOfBooks.setUrlString(uri.toString());
			return listOfBooks;
		} catch (CallException e) {
			// Rethrown as a new CallException, so callers see the type but not the original
			// instance.
			throw new CallException();
		} catch (RuntimeException e){
			throw e;
		}
	}
	
	/**
	 * Sends the logout GET and ignores the response body; a CallException is rethrown as a fresh
	 * one.
	 */
	public void logoutNumilogAPI() throws CallException, RuntimeException {				
		Uri uri = Uri.parse(NUMILOG_URL_LOGOUT_URL);
		try {
			sendGetRequest(uri);
		} catch (CallException e) {
			throw new CallException();
		}
	}
	
	/**
	 * Fetches a theme list; themeType picks one ThemeId fragment among main themes, editors,
	 * popular authors, or an explicit identifier.
	 */
	public ListOfThemes getListOfThemes(String ebsid, int themeType, String theme_identifier) throws CallException, RuntimeException {		
		calculateHashSHA1();
		Uri uri = Uri.parse("");		
		if (themeType == Constants.STORE_THEME_TYPE) {
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreTheme_URL + NUMILOG_URL_API_StoreTheme_Type_URL,  timeStamp, hashTimeStamp, ebsid));
		} else if (themeType == Constants.STORE_THEME_EDITOR) {
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreTheme_URL + NUMILOG_URL_API_StoreTheme_Editor_URL,  timeStamp, hashTimeStamp, ebsid));
		} else if (themeType == Constants.STORE_THEME_AUTHOR) {
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreTheme_URL + NUMILOG_URL_API_StoreTheme_Author_URL,  timeStamp, hashTimeStamp, ebsid));
		} else if (themeType == Constants.STORE_THEME_IDENTIFIER) {
			// The inner format fills ThemeId=%s first, so identifier 42 becomes ThemeId=42,
			// leaving only the three slots the outer format fills with timestamp, hash and ebsid.
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreTheme_URL + String.format(NUMILOG_URL_API_StoreTheme_Identifier_URL, theme_identifier),  timeStamp, hashTimeStamp, ebsid));			
		}

				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			
			// Parsed by getListOfStoreTheme; the request name and URL are then stored on the
			// result for the caller.
			ListOfThemes listOfTheme = XMLParser.getListOfStoreTheme(response);
			listOfTheme.setRequestName("StoreTheme.numilog");
			listOfTheme.setUrlString(uri.toString());
			return listOfTheme; 
		} catch (CallException e) {
			throw new CallException();
		} catch (RuntimeException e){
			throw e;
		}
	}
	

	/**
	 * Fetches one page of books for a theme, optionally sorted, filling
	 * NUMILOG_URL_API_StoreThemeBookList_URL with page, sort and direction fragments.
	 */
	public ListOfBooks getListOfBooksByThemeIdentifier(String ebsid, String identifier, int pageIndex, int sort, boolean directionAsc) throws CallException, RuntimeException {		
		calculateHashSHA1();
		
		// Always set, so a direction parameter is sent even when the default sort is used.
		String direction;
		if (directionAsc) {
			direction = "&direction=asc";
		}
		else {
			direction = "&direction=desc";
		}
			
		Uri uri;
			
		// The default label is listed first, but a Java switch still tries every case label before
		// falling back to it, so only a sort value equal to none of the three constants takes the
		// default branch; each branch ends in break.
		switch (sort) {
		default:
			// Default sort
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreThemeBookList_URL,  timeStamp, hashTimeStamp, ebsid, identifier, "&PageIndex="+String.valueOf(pageIndex), "" , direction ));
			break;
			
		// Example: identifier ROMAN, page 3, author sort, descending gives
		// ...&ThemeId=ROMAN&PageIndex=3&sort=author&direction=desc.
		case Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR:
			// Sort by author
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreThemeBookList_URL,  timeStamp, hashTimeStamp, ebsid, identifier, "&PageIndex="+String.valueOf(pageIndex), "&sort=author" , direction ));
			break;
			
		case Constants.BOOKS_LIST_SEARCH_SORT_TITLE:
			// Sort by title
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreThemeBookList_URL,  timeStamp, hashTimeStamp, ebsid, identifier, "&PageIndex="+String.valueOf(pageIndex), "&sort=title" , direction ));
			break;	
			
		case Constants.BOOKS_LIST_SEARCH_SORT_PUBLISHDATE:
			// Sort by publishing date
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreThemeBookList_URL,  timeStamp, hashTimeStamp, ebsid, identifier, "&PageIndex="+String.valueOf(pageIndex), "&sort=publishingdate" , direction ));
			break;
		}
		
		// Logged at info level on every call, including the full URI with its timestamp and hash.
		Log.i(LOG_TAG, "PAGE INDEX = " + pageIndex);
		Log.i(LOG_TAG, "SORT PARAM = " + sort);
		Log.i(LOG_TAG, "SORT DIRECTION = " + direction);
		Log.i(LOG_TAG, "URI = " + uri);
				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			// Uses the theme-specific list parser rather than the plain one used by
			// getListOfBooks.
			ListOfBooks listOfBooks = XMLParser.getListOfBooksWithThemeIdentifierParser(response);
			listOfBooks.setRequestName("StoreThemeBookList.numilog");
			listOfBooks.setUrlString(uri.toString());
			return listOfBooks;
		} catch (CallException e) {
			throw new CallException();
		} catch (RuntimeException e){
			throw e;
		}
	}
		
	/**
	 * Convenience overload that passes BOOKS_LIST_SEARCH_SORT_NO and ascending direction to the
	 * full version.
	 */
	public ListOfBooks getListOfBooksByThemeIdentifier(String ebsid, String identifier, int pageIndex) throws CallException, RuntimeException {
		return getListOfBooksByThemeIdentifier(ebsid, identifier, pageIndex, Constants.BOOKS_LIST_SEARCH_SORT_NO, true);
	}
	
	/**
	 * Runs a catalogue search and returns one page of results, parsed with the same parser as the
	 * plain book lists.
	 */
	public ListOfBooks getListOfBooksForThisSearch(String ebsid, String query, int type, int pageIndex, int sort, boolean directionAsc) throws CallException, RuntimeException {
		calculateHashSHA1();
				
		// new String(query) throws NullPointerException when query is null, before any request is
		// made.
		String search = new String(query);
		// Only spaces are percent-encoded; other characters go into the URL as given. Example: le
		// petit prince becomes le%20petit%20prince.
		search = search.replaceAll(" ", "%20");
		
		String searchType = "";
		
		// Maps the type constant to the server's Type value; an unknown type leaves searchType
		// empty, so the URL carries Type= with no value.
		switch (type) {
		case Constants.BOOKS_LIST_SEARCH_AUTO:
			searchType = "auto";
			break;
			
		case Constants.BOOKS_LIST_SEARCH_AUTHOR:
			searchType = "author";
			break;
			
		case Constants.BOOKS_LIST_SEARCH_TITLE:
			searchType = "title";
			break;
			
		default:
			break;
		}
		
		Uri uri = Uri.parse("");
		
		// Starts as ascending and switches only when directionAsc is false.
		String direction = "&direction=asc";
		
		if (!directionAsc) {
			direction = "&direction=desc";
		}
		
		// Example: query cat, title type, page 1, title sort, ascending gives
		// ...&search=cat&Type=title&PageIndex=1&sort=title&direction=asc.
		if (sort == Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR) {
			// Sort by author
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreSearch_URL, timeStamp, hashTimeStamp, ebsid, search, searchType, "&PageIndex="+pageIndex, "&sort=author", direction ));
		}
		else if (sort == Constants.BOOKS_LIST_SEARCH_SORT_TITLE) {
			// Sort by title
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreSearch_URL, timeStamp, hashTimeStamp, ebsid, search, searchType, "&PageIndex="+pageIndex, "&sort=title", direction ));
		}
		else if (sort == Constants.BOOKS_LIST_SEARCH_SORT_PUBLISHDATE) {
			// Sort by publishing date
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreSearch_URL, timeStamp, hashTimeStamp, ebsid, search, searchType, "&PageIndex="+pageIndex, "&sort=publishingdate", direction ));
		}
		else {
			// Default sort
			uri = Uri.parse(String.format(NUMILOG_URL_API_StoreSearch_URL, timeStamp, hashTimeStamp, ebsid, search, searchType, "&PageIndex="+pageIndex, "", direction ));
		}
			
		Log.i(LOG_TAG, "SEARCH TYPE = " + searchType);
		Log.i(LOG_TAG, "SEARCH PAGE INDEX = " + pageIndex);
		Log.i(LOG_TAG, "SEARCH SORT = " + sort);
		Log.i(LOG_TAG, "SEARCH DIRECTION = " + direction);
		Log.i(LOG_TAG, "SEARCH URI = " + uri);
				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			
			ListOfBooks listOfBooks = XMLParser.getListOfBooksParser(response);
			listOfBooks.setRequestName("Search.numilog");
			listOfBooks.setUrlString(uri.toString());
			
			return listOfBooks;
		} catch (CallException e) {
			throw new CallException();
		} catch (RuntimeException e){
			throw e;
		}
	}
	

	/**
	 * Fetches books bought together with the given one; the book id gets its spaces encoded the
	 * same way as search text.
	 */
	public ListOfBooks getListOfBookBuyersAlsoBought(String ebsid, String bookId) throws CallException, RuntimeException {
		calculateHashSHA1();
		
		// A null bookId throws NullPointerException here, before any request.
		String search = new String(bookId);
		search = search.replaceAll(" ", "%20");
		
		Uri uri = Uri.parse("");
		
		uri = Uri.parse(String.format(NUMILOG_URL_BookBuyersAlsoBought_URL, timeStamp, hashTimeStamp, ebsid, search));			
				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			
			ListOfBooks listOfBooks = XMLParser.getListOfBooksParser(response);
			listOfBooks.setRequestName("BookBuyersAlsoBought.numilog");
			listOfBooks.setUrlString(uri.toString());
			return listOfBooks;
		} catch (CallException e) {
			throw new CallException();
		} catch (RuntimeException e){
			throw e;
		}
	}
	
	
	
	/**
	 * Fetches one book's details by POST rather than through the GET template, sending the signed
	 * fields as a form body.
	 */
	public BookProduct getListOfBookDetails(String ebsid, String bookId) throws CallException, RuntimeException {

		HttpPost httppost = new HttpPost(HTTP + mServer + "/BookDetails.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		// Runs after the request object is created but before the form fields below read timeStamp
		// and hashTimeStamp; only those reads depend on it.
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("BookId", bookId));
		
		try {
			// The one-argument UrlEncodedFormEntity uses HttpClient's default content charset; its
			// UnsupportedEncodingException is caught by the outer block.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// A new client for each call, so no connections are shared between calls; cookies
			// carry over only through mLocalContext.
			final HttpClient httpclient = new DefaultHttpClient();
			try {				
				// Runs with whatever mLocalContext the last assigning method left; this method
				// does not rebind it.
				HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		        BookProduct bookDetails = XMLParser.getListOfBookDetails(res);
		        bookDetails.setRequestName("BookDetails.numilog");
		        
		        
		        // The cast is needed because HttpClient does not expose getCookieStore;
		        // DefaultHttpClient extends AbstractHttpClient, so it succeeds here.
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		            Log.d(LOG_TAG, "None");
		        } else {
		            for (int i = 0; i < cookies.size(); i++) {
		                // Only the cookie name is logged, never its value
		                Log.d(LOG_TAG, cookies.get(i).getName());
		            }
		        }		        		        
				return bookDetails;
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures become a RuntimeException with no cause attached, so
				// callers cannot tell them apart.
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	// This method get the all information(xml) about Book details from a local File.
	public ListOfBooks getBookDetailsFromLocalFile(Context context) {		
		// Parses the bundled raw resource R.raw.books with the plain list parser; no network,
		// timestamp or hash is involved, and the request name and URL stay unset.
		ListOfBooks listOfBooks;
		InputStream res = context.getResources().openRawResource(R.raw.books);
		
		listOfBooks = XMLParser.getListOfBooksParser(res);
		
		return listOfBooks;
	}
	
	public String getUrlImageForThisId(String strId) throws RuntimeException {
		String timeStampValue;
		String hashValue;
		
		// Get Date
		timeStampValue = String.valueOf(NumilogUtils.getTimeStmp());

		// Uses local variables instead of timeStamp and hashTimeStamp, so calling it between other
		// requests, as getAdvertLargeScreenSmallBitmap does in its loop, leaves the shared pair
		// untouched.
		try {
			// Calculate Key SHA1
			hashValue = AeSimpleSHA1.SHA1(timeStampValue + NUMILOG_API_PRIVATE_KEY);
		} catch (UnsupportedEncodingException e) {
			// Both checked exceptions from the digest helper surface as a bare RuntimeException.
			throw new RuntimeException();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException();
		}

		// Url Signature
		return new StringBuffer(HTTP).append(mServer).append("/HttpImageHandler.numilog?")
				.append("timestamp=").append(timeStampValue).append("&")
				.append("hash=").append(hashValue).append("&")
				.append("version=").append(mVersionCode).append("&")
				.append("UrlImage=").append(strId).toString();
	}
	
	/**
	 * Logs in by POST over the mHttps scheme with the signed fields plus email and password, and
	 * parses the reply with registerLoginParser.
	 */
	public AccountResponseApi connectToNumilogAPIPost(String ebsid, String email, String password) throws RuntimeException {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/" + "Login.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		
		// A fresh context bound to the static cookie store; later posts that reuse mLocalContext
		// without rebinding send the cookies stored during this call.
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
				AccountResponseApi resultConnexion = XMLParser.registerLoginParser(res);
				resultConnexion.setRequestName("Login.numilog");
		    	// The URL recorded is the bare endpoint; the form fields, password included,
		    	// travel in the body and do not appear in this string.
		    	resultConnexion.setUrlString(httppost.getURI().toString());
		    	
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "None");
		        } else {
		            for (int i = 0; i < cookies.size(); i++) {
		                // Only the cookie name is logged, never its value
		                Log.d(LOG_TAG, cookies.get(i).getName());
		            }
		        }				
				return resultConnexion;
			} catch (ClientProtocolException e) {
				// Unlike most methods here, the original exception is kept as the cause.
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (RuntimeException e) {
				throw e;
			}			
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
	}
	
	/**
	 * Registers an account id by POST; it sends no timestamp, hash or version, and puts the same
	 * password under both pass and pass2.
	 */
	public UrlResponse RegisterAdobeIdPost(String ebsid, String email, String pass) throws RuntimeException {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/" + "CreateAdobeId.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("pass", pass));
		nameValuePairs.add(new BasicNameValuePair("pass2", pass));
				
		try {					
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				// Reuses mLocalContext without rebinding it, so cookies reach the server only if
				// an earlier call set the context.
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		        UrlResponse urlResponse = XMLParser.urlResponseParser(res); 
		        urlResponse.setRequestName("CreateAdobeId.numilog");
		        urlResponse.setUrlString(httppost.getURI().toString());
				return urlResponse;
			} catch (ClientProtocolException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
	}
	
	/**
	 * Fetches the signed-in user's own books by POST with the signed fields; because it reuses
	 * mLocalContext, the cookies stored at login go with it.
	 */
	public ListOfBooks getUserListOfBooksPost(String ebsid) throws CallException, RuntimeException{
		HttpPost httppost = new HttpPost(HTTP + mServer + "/UserBookList.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {				
				HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	ListOfBooks listOfBooks = XMLParser.getUserListOfBooksParser(res);
		    	listOfBooks.setRequestName("UserBookList.numilog");
		    	listOfBooks.setUrlString(httppost.getURI().toString());
				return listOfBooks;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * POST form of logout carrying only the version field, unsigned; it reuses mLocalContext so
	 * the session cookies are sent, and unlike logoutNumilogAPI it returns the parsed reply.
	 */
	public UrlResponse logoutNumilogAPIPost() throws CallException, RuntimeException {
		HttpPost httppost = new HttpPost(HTTP + mServer + "/Logout.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {				
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	UrlResponse logoutResponse = XMLParser.urlResponseParser(res);
		    	logoutResponse.setRequestName("Logout.numilog");
		    	logoutResponse.setUrlString(httppost.getURI().toString());
				return logoutResponse;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Creates an account by POST over mHttps with the same fields as login, rebinding
	 * mLocalContext first; the reply goes through registerLoginParser just as for login.
	 */
	public UrlResponse RegisterToNumilogAPIPost(String ebsid, String email, String password) throws RuntimeException {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/" + "Register.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));

		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	UrlResponse resultConnexion = XMLParser.registerLoginParser(res);
		        resultConnexion.setRequestName("Register.numilog");
		        resultConnexion.setUrlString(httppost.getURI().toString());
		        
		        // Only an empty store is logged; cookie names are not listed here.
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
 
	/**
	 * Fetches qte adverts and turns relative image ids into signed image URLs.
	 */
	public ListAdsElements getAdvertLargeScreenSmallBitmap(String ebsid, int adsMaxHeight, int adsMaxWidth, int qte) throws CallException, RuntimeException {
		calculateHashSHA1();
		// qte and adsMaxHeight are converted to text and fill the quantity and hmax slots after
		// timestamp, hash and ebsid.
		Uri uri = Uri.parse(String.format(NUMILOG_URL_ADS_PHONE_LIST_URL, timeStamp, hashTimeStamp, ebsid, String.valueOf(qte), String.valueOf(adsMaxHeight), String.valueOf(adsMaxWidth)));
				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			
			ListAdsElements listAdverts = XMLParser.getAdsLargeScreen(response);
			listAdverts.setRequestName("AdsList.numilog");
			listAdverts.setUrlString(uri.toString());
			ArrayList<AdsElement> ads = listAdverts.getAds();
			
			// An image URL that is non-null and lacks http: is treated as an id and replaced
			// through getUrlImageForThisId; null entries and ones already holding http: stay as
			// they are. Example: a3.png becomes a full HttpImageHandler URL ending
			// UrlImage=a3.png, each with its own fresh timestamp and hash.
			for (int i = 0; i < ads.size(); i++) {			
				if (ads.get(i).getImageUrl() != null && !ads.get(i).getImageUrl().contains("http:")) {
					ads.get(i).setImageUrl(getUrlImageForThisId(ads.get(i).getImageUrl()));
				}
			} 
			
			return listAdverts;
		} catch (CallException e) {
			// Here a CallException becomes a RuntimeException, so callers of this method deal only
			// with runtime failures.
			throw new RuntimeException();
		} catch (RuntimeException e){
			throw e;
		}
	}
	
	
		
	/**
	 * Demande d'autorisation.
	 */
	public PaymentAuthorization requestPaymentAuthorization(String ebsid, int bookId, String cardNumber, String dateVal, String cvv, String owner, String affiliationId) throws RuntimeException {
		// Requests payment authorization over mHttps, sending the book id and the card number,
		// expiry, security code and holder name as form fields.
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/PaymentAuthorization.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("bookid", String.valueOf(bookId)));
		nameValuePairs.add(new BasicNameValuePair("Porteur", cardNumber));
		nameValuePairs.add(new BasicNameValuePair("DateVal", dateVal));
		nameValuePairs.add(new BasicNameValuePair("CVV", cvv));
        nameValuePairs.add(new BasicNameValuePair("Owner", owner));
		
        // Affiliate id is only sent when present
        if(affiliationId != null && affiliationId.length()>0) {
            nameValuePairs.add(new BasicNameValuePair("AffiliateId", affiliationId));
        }
		// Rebound before the request, so authorization runs with the shared cookie store.
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			// Encoded as UTF-8 explicitly, which decides how non-ASCII holder names are sent; the
			// one-argument constructor used elsewhere falls back to HttpClient's default content
			// charset.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
				PaymentAuthorization resultConnexion = XMLParser.PaymentAuthorizationParser(res);
				// No URL is stored on this result, unlike the list and account calls.
				resultConnexion.setRequestName("PaymentAuthorization.numilog");
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d("TAG", "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	
	/**
	 * Capture de paiement
	 */
	public UrlResponse requestPaymentCapture(String ebsid, String bookId, String password, String numAppel, String numTrans, String reference, 
			String cardNumber, String dateVal, String cvv, String affiliationId) throws RuntimeException {
		// Captures a payment over mHttps; the call, transaction and reference numbers, password
		// and card fields are all supplied by the caller, and this class keeps none of them.
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/PaymentCapture.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("Porteur", cardNumber));
		nameValuePairs.add(new BasicNameValuePair("CVV", cvv));
		nameValuePairs.add(new BasicNameValuePair("Password", password));
		nameValuePairs.add(new BasicNameValuePair("dateVal", dateVal));
		nameValuePairs.add(new BasicNameValuePair("NUMAPPEL", numAppel));
		nameValuePairs.add(new BasicNameValuePair("NUMTRANS", numTrans));
		nameValuePairs.add(new BasicNameValuePair("REFERENCE", reference));
		
		// Affiliate id is only sent when present
        if(affiliationId != null && affiliationId.length()>0) {
            nameValuePairs.add(new BasicNameValuePair("AffiliateId", affiliationId));
        }
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			// Same explicit UTF-8 encoding as the authorization request.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	UrlResponse resultConnexion = XMLParser.urlResponseParser(res);
				resultConnexion.setRequestName("PaymentCapture.numilog");
				
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
/**
 * Fetches subscriber information by POST over plain HTTP with only the signed fields; it shares
 * its parser with saveSubscriber.
 */
public SubscriberResponse getSubscriberInfos(String ebsid) throws CallException, RuntimeException {
		
		final HttpPost httppost = new HttpPost(HTTP + mServer + "/SubscriberInformations.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
				
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		    			        
				SubscriberResponse responseSubscriber = XMLParser.getSubscriberInformationsOrSaveParser(res);
				responseSubscriber.setRequestName("SubscriberInformations.numilog");
				responseSubscriber.setUrlString(httppost.getURI().toString());
				
				
				List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return responseSubscriber;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Fetches the catalog list by GET; only timestamp and hash are sent.
	 */
	public StoreListResponse getListOfCatalogs() throws CallException, RuntimeException {		
		
		calculateHashSHA1();
			
		Uri uri = Uri.parse(String.format(NUMILOG_URL_API_StoreList_URL,  timeStamp, hashTimeStamp));				
				
		try {
			InputStream response = getInputStreamResponse(sendGetRequest(uri));
			StoreListResponse listOfCatalogs = XMLParser.getListOfCatalogsParser(response);
			listOfCatalogs.setRequestName("StoreList.numilog");
			listOfCatalogs.setUrlString(uri.toString());
			return listOfCatalogs;
		} catch (CallException e) {
			// The same CallException object is rethrown, whereas the other GET methods replace it
			// with a new one.
			throw e;
		} catch (RuntimeException e){
			throw e;
		}
	}
/**
 * Validates a free acquisition of bookId by POST over plain HTTP, UTF-8 encoded, with the optional
 * affiliate id.
 */
public UrlResponse validateFreeTransaction(String ebsid, int bookId, String affiliationId) throws RuntimeException {
		
		final HttpPost httppost = new HttpPost(HTTP + mServer + "/FreeTransactionValidation.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("bookid", String.valueOf(bookId)));
		
		// Affiliate id is only sent when present
        if(affiliationId != null && affiliationId.length()>0) {
            nameValuePairs.add(new BasicNameValuePair("AffiliateId", affiliationId));
        }
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);		
				
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		    	
				UrlResponse responseUrl = XMLParser.urlResponseParser(res);
				responseUrl.setRequestName("FreeTransactionValidation.numilog");
				
				
				List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return responseUrl;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}

/**
 * Requests download links for a book by POST over plain HTTP and parses them with
 * DownloadLinkparser.
 */
public BookDownloadResponse getBookDownloadLinks(String ebsid, int bookId) throws RuntimeException {
	
	final HttpPost httppost = new HttpPost(HTTP + mServer + "/BookDownload.numilog");
	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
	calculateHashSHA1();		
	nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
	nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
	nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
	
	nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
	nameValuePairs.add(new BasicNameValuePair("bookid", String.valueOf(bookId)));
	
	// The deviceid sent is a constant literal, the same on every device; acsmDownload instead
	// derives its id from the device.
	nameValuePairs.add(new BasicNameValuePair("deviceid", "testduparametredeviceidde40caracteres123"));
	
	mLocalContext = new BasicHttpContext();
	mLocalContext.setAttribute("http.cookie-store", mCookieStore);		
			
	try {
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		final HttpClient httpclient = new DefaultHttpClient();
		try {
			final HttpResponse response = httpclient.execute(httppost, mLocalContext);
			InputStream res = response.getEntity().getContent();
	    			        
			BookDownloadResponse responseUrl = XMLParser.DownloadLinkparser(res);
			responseUrl.setRequestName("BookDownload.numilog");
			
			
			List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
			if (cookies.isEmpty()) {
				Log.d(LOG_TAG, "Cookies is empty ");
			}
			return responseUrl;
		} catch (ClientProtocolException e) {
			throw new RuntimeException();
		} catch (IOException e) {
			throw new RuntimeException();
		} catch (RuntimeException e){
			throw e;
		}			
	} catch (UnsupportedEncodingException e) {
		throw new RuntimeException();
	}
}
	
	/**
	 * Saves card details for the subscriber over mHttps; the holder name goes under CBOwner rather
	 * than the Owner key used by authorization.
	 */
	public SubscriberResponse saveSubscriber(String ebsid, String cardNumber, String cvv, String dateVal, String owner) throws RuntimeException {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/" + "SubscriberSave.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("Porteur", cardNumber));
		nameValuePairs.add(new BasicNameValuePair("CVV", cvv));
		nameValuePairs.add(new BasicNameValuePair("dateVal", dateVal));
        nameValuePairs.add(new BasicNameValuePair("CBOwner", owner));
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	SubscriberResponse resultSubscriberResponse = XMLParser.getSubscriberInformationsOrSaveParser(res);
		    	resultSubscriberResponse.setRequestName("SubscriberSave.numilog");
		    	resultSubscriberResponse.setUrlString(httppost.getURI().toString());
		    	
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultSubscriberResponse;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Fetches details for one account id login over mHttps and parses them with its dedicated
	 * parser, rebinding mLocalContext first.
	 */
	public AdobeIdResponse getAdobeIdDetail(String ebsid, String adobeId) throws CallException, RuntimeException {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/GetAdobeidDetails.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("adobeidlogin", adobeId));
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
				
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		    			        
				AdobeIdResponse resultConnexion = XMLParser.getAdobeIdParser(res);
				resultConnexion.setRequestName("GetAdobeidDetails.numilog");
				resultConnexion.setUrlString(httppost.getURI().toString());
				
				
				List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Posts to the same download endpoint as getBookDownloadLinks but returns only the file path
	 * taken from the parsed reply.
	 */
	public String acsmDownload(String ebsid, String bookId, Context context) throws RuntimeException {
		final HttpPost httppost = new HttpPost(HTTP + mServer + "/BookDownload.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		// ANDROID_ID is read from the secure settings provider and 24 zeros are appended, so a
		// 16-character id yields a 40-character value; a null id would concatenate as the text
		// null followed by the zeros.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = deviceId+"000000000000000000000000";
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
		// bookId goes in as given, here a string rather than an int.
		nameValuePairs.add(new BasicNameValuePair("bookid", bookId));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				// mLocalContext is not rebound here, so the last assigned context is used.
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
					InputStream res = response.getEntity().getContent();
				
					DownloadACSM pathAcsm = XMLParser.getUrlAcsm(res);
					return pathAcsm.getPathAcsm();

			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Lists the account ids linked to the subscriber by POST over plain HTTP with only the signed
	 * fields.
	 */
	public AdobeIdListResponse getListOfAdobeId(String ebsid) throws CallException, RuntimeException {
		final HttpPost httppost = new HttpPost(HTTP + mServer + "/GetAdobeIds.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
				
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		    			        
				AdobeIdListResponse listOfAdobeId = XMLParser.getListOfAdobeIdParser(res);
				listOfAdobeId.setRequestName("GetAdobeIds.numilog");
				listOfAdobeId.setUrlString(httppost.getURI().toString());
				
				
				List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return listOfAdobeId;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Refreshes the shared pair: timeStamp becomes the value of NumilogUtils.getTimeStmp as text,
	 * and hashTimeStamp the SHA1 of that text with NUMILOG_API_PRIVATE_KEY appended, so timestamp
	 * T gives SHA1 of T followed by the key. It returns true or throws, so callers here ignore the
	 * result; a signed method must call it before reading the two fields or it sends the previous
	 * pair.
	 */
	public boolean calculateHashSHA1() throws RuntimeException {
		// Get Date
		timeStamp = String.valueOf(NumilogUtils.getTimeStmp());

		try {
			// Calculate Key SHA1
			hashTimeStamp = AeSimpleSHA1.SHA1(timeStamp + NUMILOG_API_PRIVATE_KEY);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException();
		}
		
	}

	/* Payment authorization without card data */
	public PaymentAuthorization requestPaymentAuthorization(String ebsid, int bookId, String affiliationId) throws RuntimeException {
		
		// Same endpoint and encoding as the card-carrying overload, but the form stops at the book
		// id and optional affiliate id.
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/PaymentAuthorization.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("bookid", String.valueOf(bookId)));
		
		// Affiliate id is only sent when present
        if(affiliationId != null && affiliationId.length()>0) {
            nameValuePairs.add(new BasicNameValuePair("AffiliateId", affiliationId));
        }
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
				PaymentAuthorization resultConnexion = XMLParser.PaymentAuthorizationParser(res);
				resultConnexion.setRequestName("PaymentAuthorization.numilog");
				
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/* Payment capture without card data */
	public UrlResponse requestPaymentCapture(String ebsid, String password, String numAppel, String numTrans, String reference, String affiliationId) throws RuntimeException {
		// Capture variant with no book id and no card fields; the call, transaction and reference
		// numbers and the password still go in the form.
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/PaymentCapture.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		
		calculateHashSHA1();
		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("Password", password));
		nameValuePairs.add(new BasicNameValuePair("NUMAPPEL", numAppel));
		nameValuePairs.add(new BasicNameValuePair("NUMTRANS", numTrans));
		nameValuePairs.add(new BasicNameValuePair("REFERENCE", reference));
		
		// Affiliate id is only sent when present
        if(affiliationId != null && affiliationId.length()>0) {
            nameValuePairs.add(new BasicNameValuePair("AffiliateId", affiliationId));
        }
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	UrlResponse resultConnexion = XMLParser.urlResponseParser(res);
				resultConnexion.setRequestName("PaymentCapture.numilog");
				
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Supprime un abonnement
	 */
	public UrlResponse requestSubscriberDelete(String ebsid) throws RuntimeException {
		// Deletes the subscription by POST over plain HTTP with only the signed fields, rebinding
		// mLocalContext first.
		final HttpPost httppost = new HttpPost(HTTP + mServer + "/SubscriberDelete.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));		
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
		
		try {						
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {					
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				
				InputStream res = response.getEntity().getContent();
		    	
		    	UrlResponse resultConnexion = XMLParser.urlResponseParser(res);
		    	resultConnexion.setRequestName("SubscriberDelete.numilog");
		    	resultConnexion.setUrlString(httppost.getURI().toString());
		    	
		        List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return resultConnexion;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * Links an account id and its password to a copy id over mHttps; it declares no checked
	 * exceptions, and every failure surfaces as a RuntimeException.
	 */
	public UrlResponse getSaveAdobeIdForCopy(String ebsid, String adobeId, String password, String copyId) {
		final HttpPost httppost = new HttpPost(mHttps + mServer + "/SetAdobeidForCopy.numilog");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();		
		calculateHashSHA1();		
		nameValuePairs.add(new BasicNameValuePair("timestamp", timeStamp));
		nameValuePairs.add(new BasicNameValuePair("hash", hashTimeStamp));
		nameValuePairs.add(new BasicNameValuePair("ebsid", ebsid));
		nameValuePairs.add(new BasicNameValuePair("version", mVersionCode));
		nameValuePairs.add(new BasicNameValuePair("adobeidlogin", adobeId));
		nameValuePairs.add(new BasicNameValuePair("adobeidpass", password));
		nameValuePairs.add(new BasicNameValuePair("copyid", copyId));
		mLocalContext = new BasicHttpContext();
		mLocalContext.setAttribute("http.cookie-store", mCookieStore);
				
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpClient httpclient = new DefaultHttpClient();
			try {
				final HttpResponse response = httpclient.execute(httppost, mLocalContext);
				InputStream res = response.getEntity().getContent();
		    			        
				UrlResponse result = XMLParser.urlResponseParser(res);
				result.setRequestName("GetAdobeidDetails.numilog");
				result.setUrlString(httppost.getURI().toString());
				
				
				List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
		        if (cookies.isEmpty()) {
		        	Log.d(LOG_TAG, "Cookies is empty ");
		        }
				return result;
			} catch (ClientProtocolException e) {
				throw new RuntimeException();
			} catch (IOException e) {
				throw new RuntimeException();
			} catch (RuntimeException e){
				throw e;
			}			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException();
		}
	}
	
}
