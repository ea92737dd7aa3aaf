/*
 * Entry activity that builds the four store tabs and then routes on the launching intent. onCreate
 * fixes the orientation, inflates the tab host, unlocks push and in-app display, adds the News,
 * Best sellers, Search and Catalog tabs, restyles the tab strips through reflection, and runs the
 * first-launch cleanup and promo-book loading just once each. The intent data then decides the
 * next step: an http URL is queued as a download in the Downloads provider, the my-purchases URI
 * opens the library and closes this activity, and a read URI opens a book by its product id. With
 * no data and no GOTO_NEWS extra, the library is started on top of the tabs. openBook either
 * starts a reader for a locally stored book or asks the web API for details and queues a download
 * when the user has bought the book.
 */
package com.torvatec.android.numilog.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaMainTabActivity;
import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;
import com.torvatec.android.numilog.activity.store.tab.BestSellersTabActivity;
import com.torvatec.android.numilog.activity.store.tab.CatalogTabActivity;
import com.torvatec.android.numilog.activity.store.tab.NewsTabActivity;
import com.torvatec.android.numilog.activity.store.tab.SearchTabActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.OSVersionHandler;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NumilogWelcomeActivity extends DiotaMainTabActivity implements
TabHost.OnTabChangeListener {
	/* Debug parameters
	 ****************************************************************/
	private static final String            LOG_TAG = NumilogWelcomeActivity.class.getSimpleName();
	private static final boolean           DEBUG_LOGS_FILE_ENABLED = false;
	
	/* Attributes.
	 ************************************************************/
	protected TabHost       mTabHost;
	private Boolean DEVELOPER_MODE = true;

	/* Constants.
	 ************************************************************/
	private static final int                  OUT_OF_MEMORY_ID = 0;
	/**
	 * Name of the query parameter read from a read URI to get the book's product id.
	 */
	private static final String               PRODUCT_ID = "product_id";
	/**
	 * Appended to the provider string resource to form the full URIs that other applications send.
	 */
	private static final String               URI_MY_PURCHASES = "://mypurchases";
	private static final String               URI_READ = "://read";

	/* Objects.
	 **********************************************************/
	/** Gère les versions de l'OS. */
	protected static final OSVersionHandler   mOSVersionHandler = OSVersionHandler
			.getInstance();

	/**
	 * {@inheritDoc} First activity lauched so, check the intent received and
	 * setup appropriated activity / tab
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");

		// Define the orientation before anything else
		if (!NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this) 
				|| NumilogUtils.testIfSmartphoneScreen(this)) {
			// Orientation is requested before super.onCreate on every device except those that
			// test as 7 to 8 inch tablets and not as smartphones.
			NumilogUtils.requestOrientation(this);
		}
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.tabhost);
		} catch (OutOfMemoryError e) {
			// Since it happens only with out of memory,
			// we'll try to reload the view
			setContentView(R.layout.tabhost);
		}
		//##########################################################
		// Perform some settings to allow push notification management
		//##########################################################
		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			// Remove push / in-app screen lock
			getA4S().setPushNotificationLocked(false);
			// The splash screen locks both displays, so they are unlocked once the main tabs come
			// up.
			getA4S().setInAppDisplayLocked(false);
		}
		//##########################################################
		// Prepare tab host
		//##########################################################
		try {
			// Must come before the addTab calls, which add their specs to mTabHost.
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);

			// Init each tab
			addTab(getString(R.string.news),
					R.drawable.tab_selector_news,
					new Intent(this, NewsTabActivity.class));
			// Tabs are indexed in the order they are added, so News, added first, is index 0.
			addTab(getString(R.string.best_sellers),
					R.drawable.tab_selector_best_sellers,
					new Intent(this, BestSellersTabActivity.class));
			addTab(getString(R.string.search),
					R.drawable.tab_selector_search,
					new Intent(this, SearchTabActivity.class));
			addTab(getString(R.string.catalog),
					R.drawable.tab_selector_catalog,
					new Intent(this, CatalogTabActivity.class));

			// callbacks
			mTabHost.setOnTabChangedListener(this);

			// change ui
			changeTabWidgetStyle(mTabHost.getTabWidget());
			// Starts on the News tab.
			mTabHost.setCurrentTab(0);

			
			/* First launch.
			 ********************************************************/
			if (NumilogUtils.isFirstApplicationLaunch(this)) {
				// GA samples
				NumilogApp.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.google_analytics_category_life_cycle))
				.setAction(getString(R.string.google_analytics_action_first_install))
				.setLabel(getString(R.string.google_analytics_label_first_open))
				.build());
				
				/* Specific action on first launch.
				 ***********************************************************/
				// Clean book directory
				String path = NumilogUtils.getBookDirectory(this);
				// On first launch, every file in the book directory is deleted.
				NumilogUtils.deleteAllFile(path);
				
				// The flag is cleared after the cleanup, so the next launches skip this block.
				NumilogUtils.setFirstApplicationLaunchFalse(this);
			}
			/* Promo books.
			 ********************************************************/
			// If first load, we load the associated promo books, if any are defined            
			if (!NumilogUtils.isPromoBooksLoaded(this)
					&& getResources().getBoolean(R.bool.promo_book)) {
				// Load promo books, if any defined
				NumilogUtils.loadPromoBooks(this);

				// Marked as loaded so promo books are loaded once; when the promo_book resource is
				// false, nothing is loaded or marked.
				NumilogUtils.setPromoBooksLoaded(this, true);
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError anywhere in the tab setup shows a non-cancelable dialog whose OK
			// button finishes the activity.
			showDialog(OUT_OF_MEMORY_ID);
		}

		/* Init dl checks */
		if (getIntent().getData() != null) {            
			/* New book to download if the uri is an absolute uri **********/
			if (getIntent().getData().toString().startsWith("http")) {
				int bookmode = 2;
				final ContentValues bookValues = new ContentValues();
				bookValues.put("bookid", NumilogUtils.getBookId(this));
				// The full URL is stored both as _data and as uri.
				bookValues.put("_data", getIntent().getData().toString());
				bookValues.put("uri", getIntent().getData().toString());
				// The title is the file-name part of the URL.
				bookValues.put("title",
						NumilogUtils.getFileNameFromPath(getIntent().getData().toString()));
				bookValues.put("notificationclass",
						"com.torvatec.android.numilog.service.DownloadReceiver");
				// The notification package and class name the receiver that handles this
				// download's notifications.
				bookValues.put("notificationpackage", getPackageName());

				if (getIntent().getData().toString().endsWith("epub")) {
					bookmode = 3;
				}
				bookValues.put("bookmode", bookmode);

				// Inserting the row into the Downloads provider is what queues the download.
				getContentResolver().insert(Downloads.getContentUri(getBaseContext()), bookValues);

				Toast.makeText(this, R.string.book_added_to_your_library, Toast.LENGTH_SHORT)
				.show();

				// The library opens on top, with this activity still below it.
				launchLibrary();
			}
			/* Open my purchases tab from another application.
			 ****************************************************************/
			else if (getIntent().getData().equals(
					Uri.parse(getString(R.string.provider) + URI_MY_PURCHASES))) {
				// Uri.equals needs an exact match, so a my-purchases URI carrying extra path or
				// query text falls through to the next test.
				Intent i;                
				if (NumilogUtils.testIfPortraitRender(this)) {
					i = new Intent(this, MyLibraryActivityNormal.class);                    
				} else {
					i = new Intent(this, MyLibraryActivityLarge.class);                    
				}
				// This starts in a new task, and finish removes the welcome screen, so Back does
				// not return to the tabs.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
			/* Open a book from another application.
			 *****************************************************************/
			else if (getIntent()
					.getData()
					.toString()
					.contains(getString(R.string.provider) + URI_READ)) {
				// Long.parseLong needs product_id to be a decimal number; a missing or non-numeric
				// value throws NumberFormatException here.
				long productId = Long.parseLong(getIntent().getData()
						.getQueryParameter(PRODUCT_ID));
				openBook(productId);               
				// The activity closes whatever openBook did, whether it started a reader, queued a
				// download or only showed a toast.
				finish();
			}
		}

		// without a link, the library opens over the tabs unless the news tab is asked for
		if (getIntent()!=null && getIntent().getData() == null && !getIntent().getBooleanExtra("GOTO_NEWS", false)) {
			// Only intents without data get here; the http case has already launched the library
			// itself.
			launchLibrary();            
		} 
	}

	private void launchLibrary() {
		if (NumilogUtils.testIfPortraitRender(this)) {
			final Intent i = new Intent(NumilogWelcomeActivity.this, MyLibraryActivityNormal.class);                
			// Unlike NumilogFragmentActivity's launchLibrary, this one marks the library as
			// entered from the bookstore.
			i.putExtra("ENTERED_FROM_BOOKSTORE", true);
			startActivity(i);                    
		} 
		else {
			final Intent i = new Intent(NumilogWelcomeActivity.this, MyLibraryActivityLarge.class);                
			i.putExtra("ENTERED_FROM_BOOKSTORE", true);
			startActivity(i);                    
		}
	}
	
	private void openBook(final long pProductId) {
		// Without a connected user, a toast is shown and no reader is started and no download is
		// queued.
		if (!NumilogUtils.userIsConnected(this)) {
			Toast.makeText(this, R.string.you_should_connect, Toast.LENGTH_LONG)
			.show();
			return;
		}
		
		// A book found on storage is opened in a reader; otherwise its details are fetched from
		// the API and a download may be queued.
		if (MyLibraryActivity.findBookOnStorage(this, pProductId)) {
			Intent i;
			// create the cursor on the content provider download
			final Cursor c = DownloadProvider.fetchBook(this, pProductId);
			// The stored file path is read from the _data column of the first row before the
			// cursor is closed.
			c.moveToFirst();

			String filePath  = c.getString(c.getColumnIndex("_data"));
			c.close();
			// An excerpt uses the cache reader when its path contains "epub" and the tile reader
			// otherwise.
			if (DownloadProvider.bookIsExcerept(this, pProductId)) {
				i = new Intent(this, (filePath != null && filePath.contains("epub")) ? AdobeReaderActivityNewCache.class : AdobeReaderTileActivity.class);
				i.putExtra("book_excerept_from_my_library", true);
			} else {
				// A full book uses the tile reader only when enable_tile_reader is true and its
				// path contains "pdf"; for example "b.pdf" with the flag false uses
				// AdobeReaderActivityNewCache.
				if (getResources().getBoolean(R.bool.enable_tile_reader)) {
					if (filePath != null && filePath.contains("pdf")) {
						i = new Intent(this, AdobeReaderTileActivity.class);
					} else {
						i = new Intent(this, AdobeReaderActivityNewCache.class);
					}
				} else {
					i = new Intent(this, AdobeReaderActivityNewCache.class);    
				}
				// book
				i.putExtra("entered_from_library", true);
			}
			// Both readers get the product id under book_id.
			i.putExtra("book_id", pProductId);

			System.gc();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK and SINGLE_TOP are set on every reader intent this method starts.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		} else {
			String ebsid = NumilogUtils.getUserEbsid(this);
			try {
				// The API call is synchronous and runs on the thread executing onCreate.
				final BookProduct book = NumilogApi.getInstance(getApplicationContext()).getListOfBookDetails(ebsid, String.valueOf(pProductId));

				/* If book alreadyBuy == true, setup downloading
				 **********************************************************/
				if (book.getAlredyBoughtByUser()) {

					// The mode depends on the format and on whether the price is null, "" or "0":
					// PDF_NO_DRM gives 2 or 4, EPUB_NODRM gives 3 or 5, and any other format gives
					// 0 or 1. For example, EPUB_NODRM at "4.99" gives 5.
					int mode = 1;
					String bookxprice = book.getPrice();
					if ((book.getFormat()).equals("PDF_NO_DRM")) {
						mode = (bookxprice == null || bookxprice.equals("") || bookxprice.equals(
								"0")) ? 2 : 4;
					} else if ((book.getFormat()).equals("EPUB_NODRM")) {
						mode = (bookxprice == null || bookxprice.equals("") || bookxprice.equals(
								"0")) ? 3 : 5;
					} else {                        
						mode = (bookxprice == null || bookxprice.equals("") || bookxprice.equals(
								"0")) ? 0 : 1;
					}

					final ContentValues bookValuesItemClick = new ContentValues();

					bookValuesItemClick.put("ebsid", ebsid);
					bookValuesItemClick.put("bookid", pProductId);
					// The first and last characters of the string form are dropped, so "[A, B]"
					// becomes "A, B".
					bookValuesItemClick.put("contributor", book.getContributors().toString().substring(1, book.getContributors().toString().length() - 1));
					bookValuesItemClick.put("publisher", book.getPublishers().toString().substring(1, book.getPublishers().toString().length() - 1));
					bookValuesItemClick.put("imageurl", book.getImage_url());
					bookValuesItemClick.put("title", book.getTitle());
					bookValuesItemClick.put("price", bookxprice);
					bookValuesItemClick.put("bookmode", mode);
					bookValuesItemClick.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
					bookValuesItemClick.put("notificationpackage", getPackageName());

					// As in the http case, the insert is what queues the download.
					getContentResolver().insert(Downloads.getContentUri(this), bookValuesItemClick);
				} else {
					// A book the user has not bought only produces a toast.
					Toast.makeText(this, R.string.you_should_buy, Toast.LENGTH_LONG).show();
				}
			} catch (RuntimeException e) {
				// API and runtime failures are only logged; the user gets no message.
				Log.e(LOG_TAG, e.toString());
			} catch (WebServiceCaller.CallException e) {
				Log.e(LOG_TAG, e.toString());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onTabChanged(final String tabId) {

	}

	/**
	 * Add a tab to the TabHost.
	 *
	 * @param pLabel the label to show
	 * @param pIconResId the resource id of the icon
	 * @param pIntent the intent to start the activity
	 */
	private void addTab(final String pLabel, final int pIconResId, final Intent pIntent) {
		// The label also serves as the tab's tag.
		final TabHost.TabSpec spec = mTabHost.newTabSpec(pLabel);

		// Build the indicator
		final View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);

		final TextView title = (TextView) indicator.findViewById(R.id.title);
		title.setText(pLabel);

		final ImageView icon = (ImageView) indicator.findViewById(R.id.icon);
		icon.setImageResource(pIconResId);

		// Configure the spectab
		spec.setIndicator(indicator);
		// Content given as an intent makes the TabHost start that activity inside the tab.
		spec.setContent(pIntent);
		mTabHost.addTab(spec);
	}

	/**
	 * Create dialogs.
	 * 
	 * @param pId the dialog id, OUT_OF_MEMORY_ID
	 * @see Activity#onCreateDialog(int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(final int pId) {
		final Dialog result;

		switch (pId) {
		// Out of memory error
		case OUT_OF_MEMORY_ID: {
			final DiotaAlertDialog alertDialog = new DiotaAlertDialog(this);
			result = alertDialog;
			alertDialog.setIcon(0);
			alertDialog.setTitle(R.string.error_memory);
			alertDialog.setMessage(getString(R.string.error_general_memory_msg));
			// Not cancelable, so the only way out is OK, which finishes the activity.
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					finish();
				}
			});
		}
		break;

		default:
			// Any other id is left to the superclass.
			result = super.onCreateDialog(pId);
			break;
		}

		return result;
	}

	/**
	 * Change le style des tabs.
	 */
	private void changeTabWidgetStyle(final TabWidget tw) {
		try {
			// Récupération des Strip
			Field bottomLeftStrip = tw.getClass().getDeclaredField("mBottomLeftStrip");
			Field bottomRightStrip = tw.getClass().getDeclaredField("mBottomRightStrip");
			// Si elles ne sont pas visibles
			if (!bottomLeftStrip.isAccessible()) {
				// Les rendre visible
				bottomLeftStrip.setAccessible(true);
			}
			// setAccessible is needed before private fields can be written.
			if (!bottomRightStrip.isAccessible()) {
				// Les rendre visible
				bottomRightStrip.setAccessible(true);
			}

			// Réglage du fond
			bottomLeftStrip.set(tw, getResources().getDrawable(R.drawable.tab_bottom_left));
			// The bottom strips get the application's own drawables.
			bottomRightStrip.set(tw, getResources().getDrawable(R.drawable.tab_bottom_right));

		} catch (NoSuchFieldException e) {
			try {
				// Alterne la propriété
				final Method setStraip = tw.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				setStraip.invoke(tw, true);

				// Paramètre tout les tabWidgets
				mOSVersionHandler.setTabWidgets(this, tw);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			// These failures are printed and the tabs keep the style they already had.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
