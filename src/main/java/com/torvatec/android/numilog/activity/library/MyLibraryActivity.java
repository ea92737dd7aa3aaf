/*
 * Shows the user's e-book library as a list sectioned by first letter, merging the server's book
 * list with rows from the local Downloads provider, and lets the user read, download, retry,
 * delete or return loaned books. onResume registers a content observer and calls getList. getList
 * either fills from the local database when offline or starts a NumilogApiTaskRequest. That
 * request's start, run and stop callbacks clear the view, fetch with up to three attempts, then
 * merge the results and render them through filldata. Row status icons come from
 * bookSimpleCursorAdapterUpdate, which re-reads each book's download row; the observer and a
 * once-a-minute runnable both refresh them through updateViewList. Clicks store the chosen book in
 * fields that the cached dialogs from onCreateDialog read later, so those fields must be set
 * before showDialog.
 */
package com.torvatec.android.numilog.activity.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.NumilogWelcomeActivity;
import com.torvatec.android.numilog.activity.account.AccountActionChooserActivity;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;
import com.torvatec.android.numilog.activity.store.BookDetailsActivity;
import com.torvatec.android.numilog.activity.store.CatalogListBookActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.DeviceManager;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkWrapper;
import com.torvatec.android.numilog.widget.AdvertGridView;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;
import com.torvatec.android.numilog.widget.SectionedAdapter;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Besides being the screen, the activity is the listener for item clicks, button clicks, the list
 * request, the no-response dialog and per-row adapter callbacks; each interface method below is
 * called back by the object it was handed to.
 */
public class MyLibraryActivity extends A4SOrientationFixedActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,
		NumilogApiTaskRequest.NumilogApiTaskRequestListener,
		UrlResponse.NoResponseViewListener,
		BookSimpleCursorAdapter.BookSimpleCursorAdapterListener {

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	private static final String LOG_TAG = MyLibraryActivity.class.getSimpleName();

	protected static final String TAG = MyLibraryActivity.class.getSimpleName();


	/**
	 * Books currently displayed, kept in display order once filldata has sorted them. Null until
	 * loaded; onStartNumilogApiRequest sets it back to null, and onStopNumilogApiRequest or
	 * fillBookFromDataBase refill it. filldata, onItemClick and the dialogs all index into it, so
	 * its order must match the rows built from it.
	 */
	protected ArrayList<BookProduct> mListBookProduct = null;

	/**
	 * Maps a book id to its index in mListBookProduct and is filled by filldata as rows are added.
	 * onItemClick uses it to turn a list row's id back into a book; the grid path indexes the list
	 * directly instead.
	 */
	protected HashMap<Integer, Integer> mMapBookIdToPosition = new HashMap<Integer, Integer>();

	/**
	 * Dialog ids for showDialog and onCreateDialog; DELETE_BOOK_ID is also the context menu item
	 * id. They must differ from each other and from DIALOG_SORT, which shares the same
	 * onCreateDialog dispatch.
	 */
	protected static final int DELETE_BOOK_ID = 5210;
	protected static final int RETURN_BOOK_ID = 5211;
	protected static final int EXPIRED_RETURN_BOOK_ID = 5212;
	protected static final int PROGRESSDIALOG_KEY_1 = 12899;
	protected static final int DISPLAY_BOOK_NOT_FOUND_RETRY = 7890;
	protected static final int DISPLAY_DOWNLOAD_ERROR_DIALOG = 7889;
	protected static final int ERROR_GETTING_INFOS = 7888;

	/**
	 * Dialog id shown when a clicked book has no file on storage and there is no network; its
	 * delete button acts on mSelectedBookId and mSelectedBook.
	 */
	private static final int FILE_DELETED_FROM_SD_CARD = 400800;

	protected ImageDownloader imageDownloader;

	/**
	 * Book id that the delete, return and expired-return dialogs act on. It is set before
	 * showDialog because those managed dialogs are built once and read this field only when a
	 * button is pressed.
	 */
	private int mBookIdToDelete;

	protected AdvertGridView mImgViewAdvert;

	/**
	 * Download request assembled by onItemClick. startDownload inserts it and the download error
	 * dialog reads its bookid, so it must be filled before either of them runs.
	 */
	ContentValues mBookValuesItemClick;

	Bitmap mBtmpAdvert;

	/**
	 * Number of successfully downloaded books last read from DownloadProvider, -1 until first
	 * counted. getList copies it to mOldCountNumber before recounting, and a difference triggers a
	 * fresh server request.
	 */
	private int mCountNumber = -1;
	private int mOldCountNumber;

	private Button mBtnCreateAccount;
	private RelativeLayout mLlCreateAccount;

	private Button mMarketButton;
	protected TextView mEmptyList;
	protected ProgressBar mProgressBar;
	private ListView mList;
	protected GridView mGrid;
	protected BookSimpleCursorAdapter mAdapter;
	protected SectionedAdapter mSectionedAdapter;
	protected boolean mBusy;
	/**
	 * Observer on the Downloads URI, created in onResume and unregistered in onPause; it refreshes
	 * row icons when download rows change.
	 */
	private ContentObserver mObserver;
	/**
	 * Account and login the current list was fetched for; getList refetches when the stored user
	 * differs from these.
	 */
	private String mUserEbsid;
	private String mUserMail;
	/**
	 * Posts runnable. It is created lazily by getList or onStopNumilogApiRequest and set to null
	 * in onDestroy.
	 */
	protected Handler handler;

	public static boolean isToReload = false;
	protected ImageButton fabMenu;

	private boolean disabled = false;
	/**
	 * Current book list request. getList starts a new one when this is null or cancelled, and
	 * onPause cancels it while it is running.
	 */
	NumilogApiTaskRequest mTask = null;

	/**
	 * Book behind mBookValuesItemClick; startDownload checks whether it needs an Adobe ID.
	 */
	protected BookProduct mBookDetailsClick = null;

	/**
	 * List index and id of the last clicked book, used by the delete button of the
	 * FILE_DELETED_FROM_SD_CARD dialog.
	 */
	private int mSelectedBook = 0;
	private long mSelectedBookId = 0;
	/**
	 * Loan id handed over by bookSimpleCursorAdapterReturn and read by the yes button of the
	 * return dialog.
	 */
	private String loanId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the whole screen through initView; data loading waits for onResume, which
		// follows.
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		initView();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to the running activity rebuilds the views the same way; onResume
        // then runs and reloads the data.
        Log.d(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);
        
        initView();
    }

    private void initView() {
        // Rebuilds views and listeners from the layout. It is called from onCreate, onNewIntent
        // and onConfigurationChanged, so every step must cope with running again on the same
        // instance. It also replaces runnable, which getList then posts.
        Log.d(LOG_TAG, "initView");

        // Reports a screen view to Google Analytics each time the views are built.
        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_library));
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

        // sort by title
        mSort = Constants.BOOKS_LIST_SEARCH_SORT_TITLE;
        mContext = this;

        // If inflating the layout runs out of memory, a garbage collection is requested and
        // inflation is tried once more; a second OutOfMemoryError propagates to the caller.
        try {
            Log.d(LOG_TAG, "load  n_store_layout orientation : " + getResources().getConfiguration().orientation + " LANSCAPE = 0");
            setContentView(R.layout.n_store_layout);
        } catch (OutOfMemoryError ex) {
            System.gc();
            Log.d(LOG_TAG, "load  n_store_layout orientation : " + getResources().getConfiguration().orientation + " LANSCAPE = 0");
            setContentView(R.layout.n_store_layout);
        }

        // An OutOfMemoryError while wiring the list is only logged and may leave mList null; later
        // code checks mList for null before using it.
        try {

            initList();
        } catch (OutOfMemoryError ex) {
            Log.e(LOG_TAG, "memory error to generate list");
        }

        fabMenu = (ImageButton) findViewById(R.id.fab_menu);
        // The floating menu button stands in for a hardware menu key. It is wired only on KitKat
        // or later devices that have no such key and is made invisible otherwise.
        if (fabMenu != null) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
                fabMenu.setOnClickListener(this);
            } else {
                fabMenu.setVisibility(View.INVISIBLE);
            }
        }

        // The my_library_id button is relabelled to lead to the market. On whichever side the
        // layout gave it a drawable, that drawable is replaced by the cart icon; index 0 is the
        // left drawable, 1 the top, 2 the right and 3 the bottom.
        mMarketButton = (Button) findViewById(R.id.my_library_id);
        mMarketButton.setText(R.string.market);
        if (mMarketButton.getCompoundDrawables()[0] != null) {
            // With a left icon the button is left-aligned, padded from the icon, and in portrait
            // it takes its height from height_library.
            ViewGroup.LayoutParams params = mMarketButton.getLayoutParams();

            if (NumilogUtils.testIfPortraitRender(this)) {
                params.height = getResources().getDimensionPixelSize(R.dimen.height_library);
            }
            mMarketButton.setLayoutParams(params);
            mMarketButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mMarketButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.caddie_padding));
            mMarketButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.caddie_icon_bouton), null, null, null);
        }
        if (mMarketButton.getCompoundDrawables()[1] != null) {
            mMarketButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.caddie_icon_bouton), null, null);
        }
        if (mMarketButton.getCompoundDrawables()[2] != null) {
            mMarketButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.caddie_icon_bouton), null);
        }
        if (mMarketButton.getCompoundDrawables()[3] != null) {
            mMarketButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.caddie_icon_bouton));
        }

        mMarketButton.setOnClickListener(this);

        mEmptyList = (TextView) findViewById(R.id.empty_list);
        // The empty text starts as library_empty; getList switches it to no_book on its offline
        // path.
        mEmptyList.setText(R.string.library_empty);
        mEmptyList.setTypeface(Typeface.DEFAULT);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Account prompt, made visible by getList when no user is connected. Its button opens the
        // account chooser with GO_TO_CONNECT_CODE, whose answer handleActivityResult handles.
        mLlCreateAccount = (RelativeLayout) findViewById(R.id.ll_create_account);
        mBtnCreateAccount = (Button) findViewById(R.id.btn_create_account);
        mBtnCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyLibraryActivity.this, AccountActionChooserActivity.class);
                startActivityForResult(i, Constants.GO_TO_CONNECT_CODE);
            }
        });

        // Remembers which account the views are built for, for getList's user-change check.
        mUserEbsid = NumilogUtils.getUserEbsid(this);
        mUserMail = NumilogUtils.getUserLogin(this);

        // Advert screen
        mImgViewAdvert = (AdvertGridView) findViewById(R.id.advert_view);
        // When hide_advertin_library is set, the advert stays laid out but is invisible.
        if (getResources().getBoolean(R.bool.hide_advertin_library)) {
            mImgViewAdvert.setVisibility(View.INVISIBLE);
        }

        // An advert click opens book details when its type contains BOOK, with the value as the
        // book id. Otherwise it opens a catalog list whose theme_id is prefixed by the kind. For
        // example, type AUTHOR with value 42 gives author_42, and a type matching neither prefix
        // passes 42 unchanged.
        mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {
            @Override
            public void onAdvertGridViewClick(String value, String type) {


                Intent intent = new Intent(MyLibraryActivity.this, BookDetailsActivity.class);
                if (type != null && type.contains("BOOK")) {

                    // Long.parseLong throws NumberFormatException when the value is not numeric.
                    intent.putExtra("book_id", Long.parseLong(value));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, Constants.REQUEST_CODE);
                } else {
                    intent = new Intent(MyLibraryActivity.this, CatalogListBookActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    String id = null;
                    if (type != null && type.contains("AUTHOR")) {
                        id = "author_" + value;
                    } else if (type != null && type.contains("EDITOR")) {
                        id = "editor_" + value;
                    } else {
                        id = value;
                    }
                    intent.putExtra("theme_id", id);
                    startActivityForResult(intent, Constants.REQUEST_CODE);
                }
            }
        });

        // Periodic refresh for loans ending today. It counts returnable books whose expiration is
        // today but not yet passed. While at least one exists, it refreshes the visible rows and
        // reposts itself after 60 000 ms (1000 * 60). When none remain it does not repost, which
        // ends the cycle.
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "runnable run()");
                int numbreOfBookExpiredToday = 0;

                if (mListBookProduct != null) {
                    for (BookProduct bookItem : mListBookProduct) {
                        if (bookItem.isReturnable()) {
                            Log.d(LOG_TAG, "check Returnable book");
                            // Both tests are required: a loan that ends today but has already
                            // passed its expiration is not counted, so it does not keep the cycle
                            // alive.
                            if (NumilogUtils.isExpireToday(bookItem.getExpirationDate(), MyLibraryActivity.this)) {
                                if (!NumilogUtils.isBookExpired(bookItem.getExpirationDate(), MyLibraryActivity.this)) {
                                    numbreOfBookExpiredToday++;
                                }
                            }
                        }
                    }
                }

                if (numbreOfBookExpiredToday == 0) {
                    Log.d(LOG_TAG, "stop handler");


                } else {
                    Log.d(LOG_TAG, "postDelayed handler");
                    updateViewList();


                    handler.postDelayed(this, 1000 * 60);
                }
            }
        };
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles configuration changes that the activity receives itself. Only devices outside
		// the seven-to-eight-inch tablet range, or smartphones, rebuild the screen; other devices
		// keep their existing views.
		Log.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		if (!NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this)
				|| NumilogUtils.testIfSmartphoneScreen(this)) {
			// Set Orientation
			NumilogUtils.requestOrientation(this);

			initView();

			// The observer is registered again because initView rebuilt the views; the former one
			// goes first, as onPause unregisters only the one the field keeps.
			getContentResolver().unregisterContentObserver(mObserver);
			mObserver = new ItemDownloadContentObserver();
			getContentResolver().registerContentObserver(Downloads.getContentUri(getBaseContext()), true, mObserver);

			if (mImgViewAdvert != null) {
				mImgViewAdvert.restart();
			}

			// Reloads data into the freshly inflated views, which have no adapter yet.
			getList();
		}
	}
    /**
     * Set by initView; getList, onResume and onStopNumilogApiRequest post it, and onPause removes
     * it.
     */
    protected Runnable runnable;
	protected void updateViewList() {
		// Refreshes the status icons of the rows currently on screen and recounts the downloaded
		// books. It is also called from the content observer, whose onChange does not run through
		// a handler, so all view work is posted to the list or grid.
		Log.d(LOG_TAG, "updateViewList()");
		if (mList != null) {
			mList.post(new Runnable() {
				@Override
				public void run() {
					// Positions are inclusive: first 3 and last 7 refresh the five rows 3 to 7.
					// getView gets no convertView, so each call builds a detached row; its
					// ViewHolder is updated, and the adapter is then told its data changed so the
					// displayed rows are bound again.
					int min = mList.getFirstVisiblePosition();
					int max = mList.getLastVisiblePosition();
					for (int i = min; i < max+1; i++) {
						View view = mList.getAdapter().getView(i, null, null);
						BookSimpleCursorAdapter.ViewHolder holder = (BookSimpleCursorAdapter.ViewHolder) view.getTag();
						// Rows without a ViewHolder tag, such as section headers, are skipped. For
						// book rows the item is read as a Cursor and its bookid column names the
						// book.
						if (holder != null) {
							Cursor cursor = (Cursor) mList.getAdapter().getItem(i);

							int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
							bookSimpleCursorAdapterUpdate(holder, bookId);
							mSectionedAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
		if (mGrid != null) {
			mGrid.post(new Runnable() {
				@Override
				public void run() {
					int min = mGrid.getFirstVisiblePosition();
					int max = mGrid.getLastVisiblePosition();
					for (int i = min; i < max+1; i++) {
						View view = mGrid.getAdapter().getView(i, null, null);
						BookSimpleCursorAdapter.ViewHolder holder = (BookSimpleCursorAdapter.ViewHolder) view.getTag();
						if (holder != null) {
							Cursor cursor = (Cursor) mGrid.getAdapter().getItem(i);

							int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
							bookSimpleCursorAdapterUpdate(holder, bookId);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
		// Keeps mCountNumber current, so getList only sees count changes that happened after this
		// refresh.
		Cursor curs = DownloadProvider.fetchBooksSucceed(this);
		if (curs != null) {
			mCountNumber = curs.getCount();
			curs.close();
		}
	}

	protected void initList() {
		// Looks up the list, which may be missing from the layout; in that case mList stays null
		// and the grid paths apply. If found, it is registered for item clicks and for the
		// long-press context menu.
		Log.d(LOG_TAG, "initList");
		mList = (ListView) findViewById(R.id.listing);
		if (mList != null) {
			mList.setOnItemClickListener(this);
			registerForContextMenu(mList);
		}
	}

	@Override
	protected void onResume() {
		// Registers a fresh observer on the Downloads URI and its descendants (true), restarts the
		// advert and loads data. The runnable is posted here only if a handler already exists;
		// getList creates the handler when needed and posts the runnable again.
		Log.d(LOG_TAG, "onResume");
		super.onResume();

		mObserver = new ItemDownloadContentObserver();
		getContentResolver().registerContentObserver(Downloads.getContentUri(getBaseContext()), true,
				mObserver);

		if (mImgViewAdvert != null) {
			mImgViewAdvert.restart();
		}
		if(handler != null){
			handler.post(runnable);
		}
		getList();
	}

	@Override
	protected void onPause() {
		// Undoes onResume. The observer is unregistered first so no refresh arrives while paused.
		// A running list request is cancelled; mTask keeps the cancelled task, which getList
		// treats as a reason to refetch. The advert stops and the minute refresh is removed.
		Log.d(LOG_TAG, "onPause");
		getContentResolver().unregisterContentObserver(mObserver);
		super.onPause();

		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}

		if (mImgViewAdvert != null) {
			mImgViewAdvert.stop();
		}

		if(handler != null){
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the book list, the id map and the handler; getList creates a new handler if it is
		// called again.
		Log.d(LOG_TAG, "onDestroy");
		if(mListBookProduct != null){
			mListBookProduct.clear();
			mListBookProduct = null;
		}

		if(mMapBookIdToPosition != null){
			mMapBookIdToPosition.clear();
			mMapBookIdToPosition = null;
		}
		handler = null;
		super.onDestroy();
	}

	protected void getList() {
		// Loads the library. When offline, in disconnected_mode, or with no connected user, it
		// clears the adapters and fills from local succeeded downloads. Otherwise it starts a
		// server request only when needed, or else redraws views that lost their adapter. Both
		// paths end by restarting the minute refresh, removing any pending copy first so only one
		// copy is queued.
		Log.d(LOG_TAG, "getList");
		boolean networkAvailable = Helpers.isNetworkAvailable(this);
		if (!networkAvailable || getIntent().getBooleanExtra("disconnected_mode", false)
				|| !NumilogUtils.userIsConnected(this)) {
			// start to get information from local base
			mEmptyList.setText(R.string.no_book);
			if (mList != null) {
				mList.setEmptyView(mEmptyList);
				mList.setAdapter(null);
			}
			if (mGrid != null) {
				mGrid.setEmptyView(mEmptyList);
				mGrid.setAdapter(null);
			}

			// Without a user the account prompt is shown; handleActivityResult hides it again
			// after a successful connection.
			if (!NumilogUtils.userIsConnected(this)) {
				mLlCreateAccount.setVisibility(View.VISIBLE);
			}

			// A toast explains the missing network; with network available but no user, or in
			// disconnected mode, the advert starts instead.
			if (!networkAvailable) {
				Toast.makeText(this, getString(R.string.no_connexion_in_library), Toast.LENGTH_SHORT)
						.show();
			} else if (mImgViewAdvert != null) {
				mImgViewAdvert.start();
			}
			fillBookFromDataBase();
		} else {
			// update if information if necessary
			mOldCountNumber = mCountNumber;
			// Recounts succeeded downloads so that a book finished since the last count forces a
			// refetch. For example, 4 before and 5 now makes the last test of the condition below
			// true.
			Cursor curs = DownloadProvider.fetchBooksSucceed(this);
			if (curs != null) {
				mCountNumber = curs.getCount();
				curs.close();
			}

			String libId = NumilogUtils.getUserEbsid(this);
			String userMail = NumilogUtils.getUserLogin(this);
			// A new request runs if there is no list yet, no request or only a cancelled one, the
			// account or login changed, or the count changed. The stored identity is updated first
			// so that onRunNumilogApiRequest fetches for the new account.
			if (mListBookProduct == null
					|| mTask == null
					|| (mTask != null && mTask.isCancelled())
					|| (mUserEbsid != null && !mUserEbsid.equals(libId))
					|| (mUserMail != null && !mUserMail.equals(userMail))
					|| mOldCountNumber != mCountNumber) {
				mUserEbsid = libId;
				mUserMail = userMail;

				/** Call to get list of user books */
				mTask = new NumilogApiTaskRequest(0, this);
				mTask.execute();
			} else if ((mList != null && mList.getAdapter() == null) || (mGrid != null && mGrid.getAdapter() == null)) {
				filldata();
			}
		}
        Log.d(LOG_TAG, "create and post handler");

        if(handler == null){
            handler = new Handler();
        }else{
            handler.removeCallbacks(runnable);
        }

        handler.post(runnable);
	}

	/**
	 * Create Dialogs/Alert dialog
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and then cached by showDialog, so their buttons
		// read fields such as mBookIdToDelete at click time. The download error dialog calls
		// removeDialog on every exit so that the next showDialog rebuilds it with the current
		// status.
		AlertDialog mAlertDialog;
		DiotaAlertDialog diotaDialog;

		switch (id) {
		// Non-cancelable progress dialog, shown by LaunchAllDownload for the length of its
		// background loop.
		case PROGRESSDIALOG_KEY_1:
			// display a default Progress Dialog
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.progress_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_CustomDialog));

			TextView tv_title = (TextView) layout.findViewById(R.id.text);
			tv_title.setText(R.string.add_all_downloads);

			builder.setView(layout);
			mAlertDialog = builder.create();
			mAlertDialog.setCancelable(false);

			return mAlertDialog;

		// Confirmation for deleting mBookIdToDelete; the no button only closes the dialog.
		case DELETE_BOOK_ID:
			diotaDialog = new DiotaAlertDialog(this);
			diotaDialog.setTitle(R.string.delete);

			diotaDialog.setMessage(getString(R.string.library_delete_msg));

			diotaDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteItem(mBookIdToDelete);
						}
					});

			diotaDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});

			return diotaDialog;

		// Loan return: RmsdkWrapper's runLoanReturn must report 0 before the book is removed from
		// the library. Any other value, or a null or empty loan id, keeps the book and shows
		// book_return_error.
		case RETURN_BOOK_ID: {
			diotaDialog = new DiotaAlertDialog(this);
			diotaDialog.setTitle(R.string.given);

			diotaDialog.setMessage(getString(R.string.library_given_msg));

			diotaDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							DeviceManager.sharedManager(MyLibraryActivity.this);
							if(loanId != null && !loanId.equals("")){
								if (RmsdkWrapper.getInstance().runLoanReturn(loanId) == 0){
									deleteItem(mBookIdToDelete);
								}else{
									Toast.makeText(MyLibraryActivity.this, getString(R.string.book_return_error), Toast.LENGTH_SHORT).show();
									Log.e(LOG_TAG, "return book error");
								}
							}
							else {
								Log.e(LOG_TAG, "loan Id is Null");
								Toast.makeText(MyLibraryActivity.this, getString(R.string.book_return_error), Toast.LENGTH_SHORT).show();
							}
						}
					});

			diotaDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});

			return diotaDialog;
		}
		// Shown for an expired returnable book. It cannot be cancelled and offers only a delete
		// button.
		case EXPIRED_RETURN_BOOK_ID :
			final DiotaAlertDialog book_expired = new DiotaAlertDialog(this);

			book_expired.setTitle(R.string.given);

			book_expired.setMessage(getString(R.string.library_expired_return_book_msg));
			book_expired.setCancelable(false);
			book_expired.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteItem(mBookIdToDelete);
						}
					});

			return book_expired;
		// Generic data error with a single OK button that dismisses it; the dialog can also be
		// cancelled.
		case ERROR_GETTING_INFOS : {
			LayoutInflater inflaterError = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutError = inflaterError.inflate(R.layout.alert_dialog_error,
					(ViewGroup) findViewById(R.id.layout_root));
			AlertDialog.Builder builderError = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_CustomDialog));
			builderError.setView(layoutError);

			final AlertDialog mAlertDialogError = builderError.create();
			mAlertDialogError.setCancelable(true);

			TextView tv_msg = (TextView) layoutError.findViewById(R.id.text);
			tv_msg.setText(R.string.error_getting_data);

			Button btnOk = (Button) layoutError.findViewById(R.id.button_id);

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertDialogError.dismiss();
				}
			});

			return mAlertDialogError;
		}
		case DISPLAY_DOWNLOAD_ERROR_DIALOG:
            // Error for the clicked download: status and description are read from the provider
            // row of mBookValuesItemClick's bookid. With no row, the status stays
            // STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE and the message becomes the null
            // description.
            int bookId = mBookValuesItemClick.getAsInteger("bookid");
            int status = Downloads.STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE;
            String description = null;
            Cursor c = DownloadProvider.fetchBook(getContext(), bookId);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    status = c.getInt(c.getColumnIndex("status"));
                    description = c.getString(c.getColumnIndex("description"));
                }
                c.close();
            }

            final int currentStatus = status;

            String message = "";
            int positive_button_id = R.string.retry;
             
            // Known statuses map to string resources. The ACS4 and unknown-error group shows the
            // provider's description as it is, and the two write failures embed it in their
            // message. An unlisted status leaves the message empty. Needing an Adobe ID also
            // relabels the positive button to add_adobe_id.
            switch(status) {
			case Downloads.STATUS_BAD_REQUEST:
			    message = getString(R.string.download_status_bad_request);
			    break;
			case Downloads.STATUS_NUMILOG_DEVICE_NOT_ACTIVATED:
			    message = getString(R.string.download_status_device_not_activated);
			    break;
			case Downloads.STATUS_NUMILOG_NOT_CONNECTED:
			    message = getString(R.string.download_status_not_connected);
			    break;
			case Downloads.STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE:
			case Downloads.STATUS_NUMILOG_UNKNOW_ERROR_WITHOUT_MESSAGE:
			case Downloads.STATUS_NUMILOG_ACS4_ALREADY_FULFILLED_BY_ANOTHER_USER:
			case Downloads.STATUS_NUMILOG_ACS4_REQUEST_EXPIRED:
			case Downloads.STATUS_NUMILOG_ACS4_TOO_MANY_ACTIVATIONS:
			case Downloads.STATUS_NUMILOG_ACS4_IO_ERROR:
			case Downloads.STATUS_NUMILOG_ACS4_AUTH_FAILED:
			    message = description;
			    break;
			case Downloads.STATUS_NUMILOG_CONFIRM_SUBSCRIPTION:
			    message = getString(R.string.download_status_confirm_subscription);
			    break;
			case Downloads.STATUS_NUMILOG_NOT_SUBSCRIBED:
			    message = getString(R.string.download_status_not_subscribed);
			    break;
			case Downloads.STATUS_NUMILOG_CB_EXPIRED:
			    message = getString(R.string.download_status_cb_expired);
			    break;
			case Downloads.STATUS_NUMILOG_DEVICE_NEED_ADOBEID:
				message = getString(R.string.download_status_device_need_adobeid);
				positive_button_id = R.string.add_adobe_id;
				break;
			case Downloads.STATUS_NUMILOG_GET_ADOBEID_DETAIL_FAILED:
				message = getString(R.string.download_status_adobeid_detail_failed);
				break;
			case Downloads.STATUS_NUMILOG_DOWNLOAD_WRITING_ACSM_FILE_FAILED:
				message = getString(R.string.download_status_writing_acsm_file_failed, description);
				break;
			case Downloads.STATUS_NUMILOG_ACSM_READ_FAILED:
				message = getString(R.string.download_status_acsm_read_failed);
				break;
			case Downloads.STATUS_NUMILOG_DOWNLOAD_WRITING_NO_DRM_FILE_FAILED:
				message = getString(R.string.download_status_writing_no_drm_file_failed, description);
				break;
			default:
				break;
			}

            DiotaAlertDialog error = new DiotaAlertDialog(this);
            error.setTitle(R.string.status_book_failed);
            error.setMessage(message);
            error.setCancelable(false);

            // The positive button sends the four statuses that involve the Adobe ID to the chooser
            // through a broadcast and retries the download for every other status; both branches
            // remove the dialog first.
            error.setButton(DialogInterface.BUTTON_POSITIVE, getString(positive_button_id),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch(currentStatus) {
						// statuses that lead to the Adobe ID chooser
						case Downloads.STATUS_NUMILOG_DEVICE_NEED_ADOBEID:
						case Downloads.STATUS_NUMILOG_ACS4_ALREADY_FULFILLED_BY_ANOTHER_USER:
						case Downloads.STATUS_NUMILOG_ACS4_TOO_MANY_ACTIVATIONS:
						case Downloads.STATUS_NUMILOG_ACS4_AUTH_FAILED:
							removeDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);

							Intent i = new Intent("com.torvatec.android.numilog.SHOW_ADOBEID_ACTION_CHOOSER");
							sendBroadcast(i);
							break;
						default:
							removeDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);
							startDownload();
                        }
                    }
                }
            );

            error.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
            	new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                    	removeDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);
                	}
            	}
            );

            return error;
		case DISPLAY_BOOK_NOT_FOUND_RETRY:
			// Shown by onItemClick when DownloadProvider.bookIsSuccessButNotFound is true for the
			// clicked book. Its only button is labelled cancel and removes the dialog.
			final DiotaAlertDialog book_notFound = new DiotaAlertDialog(this);

			book_notFound.setTitle(R.string.book_not_found_retry_title);

			book_notFound.setMessage(getString(R.string.book_not_found_retry));
			book_notFound.setCancelable(false);
			
            book_notFound.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.cancel),
            	new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                    	removeDialog(DISPLAY_BOOK_NOT_FOUND_RETRY);
                	}
            	}
            );

			return book_notFound;
		case FILE_DELETED_FROM_SD_CARD:
			// Built with the platform builder. Delete calls deleteItem with the selected id and
			// position; both buttons dismiss the dialog, which stays cached for reuse.
			return new AlertDialog.Builder(this)
					.setTitle(R.string.book_not_found_retry_title)
					.setMessage(getString(R.string.book_not_accessible))
					.setCancelable(false)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteItem((int) mSelectedBookId, mSelectedBook);
							dismissDialog(FILE_DELETED_FROM_SD_CARD);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(FILE_DELETED_FROM_SD_CARD);
						}
					})
					.create();

		}

		// Ids not handled above, such as DIALOG_SORT, go to the superclass.
		return super.onCreateDialog(id);
	}

    /**
     * Appends a BookProduct for each remaining cursor row whose bookid is not already in
     * mListBookProduct, so merging several cursors never duplicates a book. existBook scans that
     * list, so it must be non-null on entry. The stored contributor string becomes one Contributor
     * with an empty last name, and the publisher becomes the one editor.
     */
    private void convertBooksCursor(Cursor cursor) {
        // Reading starts from the cursor's current position; a freshly fetched cursor starts
        // before the first row, so every row is read.
        while (cursor.moveToNext()) {
            int id_book = cursor.getInt(cursor.getColumnIndex("bookid"));
            if (!existBook(id_book)) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                String contributor = cursor.getString(cursor.getColumnIndex("contributor"));
                String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
                String img = cursor.getString(cursor.getColumnIndex("imageurl"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int isExcerept = cursor.getInt(cursor.getColumnIndex("bookisexcerept"));
                int isReturnable = cursor.getInt(cursor.getColumnIndex("returnable"));
                String loanId = cursor.getString(cursor.getColumnIndex("loan_id"));
                String expirationDate = cursor.getString(cursor.getColumnIndex("expiration"));
                Log.e(LOG_TAG, "bookId, isReturnable, loanId, title : " + id_book + ", " + isReturnable + ", " + loanId + ", " + title);

                ArrayList<Contributor> authors = new ArrayList<Contributor>();
                Contributor contrb = new Contributor();
                contrb.setFirstName(contributor);
                contrb.setLastName("");
                contrb.setOrder(0);
                authors.add(contrb);
                ArrayList<String> editors = new ArrayList<String>();
                editors.add(publisher);
                BookProduct bp = new BookProduct(id_book, title, authors, editors, img, path, isExcerept);
                // returnable is stored as an integer flag, and only 1 counts as returnable.
                bp.setReturnable(isReturnable == 1);
                bp.setLoanId(loanId);
                bp.setExpirationDate(expirationDate);
                // The excerpt uri is kept only when bookisexcerept is exactly 1.
                if (isExcerept == 1) {
                    bp.setExcerpt_url(cursor.getString(cursor.getColumnIndex("uri")));
                }
                if (mListBookProduct != null) {
                    mListBookProduct.add(bp);
                } else {
                    mListBookProduct = new ArrayList<BookProduct>();
                    mListBookProduct.add(bp);
                }
            }
        }
    }

    protected void fillBookFromDataBase() {
        // Offline path: merges succeeded downloads into mListBookProduct, creating the list when
        // it is null, and renders them. With no such rows only the empty view is set. The progress
        // bar is hidden only when the cursor is not null.
        Cursor cursor = DownloadProvider.fetchBooksSucceed(this);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (mListBookProduct == null) {
                    mListBookProduct = new ArrayList<BookProduct>();
                }
                convertBooksCursor(cursor);
                filldata();
            } else {
                setEmptyView(mEmptyList);
            }

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            cursor.close();
        }
    }

	protected void setEmptyView(View view) {
		// Hides the empty text itself and hands it to the ListView as its empty view; the ListView
		// then shows it only while its adapter is empty. The grid is not touched.
		mEmptyList.setVisibility(View.GONE);
		if (mList != null) {
			mList.setEmptyView(view);
		}
	}

	/**
	 * Click on book item to read or download it
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long bookId) {
        // With storage mounted, the MEDIA_UNMOUNTED flag in book_details is reset to false before
        // anything else is done.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            SharedPreferences preferences = getSharedPreferences("book_details", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("MEDIA_UNMOUNTED", false);
            editor.commit();
        }

        // Resolves the clicked book. In the grid (mList null) the position indexes
        // mListBookProduct directly and the id is taken from that book. In the sectioned list the
        // row id is a book id, mapped back through mMapBookIdToPosition; pos stays -1 if the id is
        // unknown.
        int pos = -1;
        if (mList == null) {
            pos = position;
            bookId = mListBookProduct.get(pos).getId_book_product();
        } else {
            if (mMapBookIdToPosition.containsKey((int) bookId)) {
                pos = mMapBookIdToPosition.get((int) bookId);
            }
        }
        mSelectedBook = pos;
        mSelectedBookId = bookId;
        String expirationDate = mListBookProduct.get(pos).getExpirationDate();
        boolean isReturnable = mListBookProduct.get(pos).isReturnable();

        // Order of choices: an expired returnable loan only offers deletion, a file on storage
        // opens the reader, and otherwise the download state decides.
        if (isReturnable
                && expirationDate != null && !expirationDate.equals("")
                && NumilogUtils.isBookExpired(expirationDate, MyLibraryActivity.this)) {

            // launch dialog to delete book
            mBookIdToDelete = (int) bookId;
            showDialog(EXPIRED_RETURN_BOOK_ID);

        } else if (findBookOnStorage(this, bookId)) {
            // call Reader to read
            Intent intent = null;
            // Excerpts go to the cache reader when the file name contains epub or the excerpt url
            // ends with epub, and to the tile reader otherwise. Full books use the tile reader
            // only when enable_tile_reader is set and the path contains pdf.
            if (DownloadProvider.bookIsExcerept(this, bookId)) {
                if ((mListBookProduct.get(pos) != null && mListBookProduct.get(pos).getFileName() != null && mListBookProduct.get(pos).getFileName().contains("epub")) || (mListBookProduct.get(pos) != null && mListBookProduct.get(pos).getExcerpt_url() != null && mListBookProduct.get(pos).getExcerpt_url().endsWith("epub"))) {
                    intent = new Intent(this, AdobeReaderActivityNewCache.class);
                } else {
                    intent = new Intent(this, AdobeReaderTileActivity.class);
                }
                intent.putExtra("book_excerept_from_my_library", true);
            } else {
                // A row is expected here, since findBookOnStorage has just found one with a path
                // for this id.
                Cursor c = DownloadProvider.fetchBook(this, bookId);
                c.moveToFirst();
                String filePath = c.getString(c.getColumnIndex("_data"));
                c.close();

                if (getResources().getBoolean(R.bool.enable_tile_reader)) {
                    if (filePath != null && filePath.contains("pdf")) {
                        intent = new Intent(this, AdobeReaderTileActivity.class);
                    } else {
                        intent = new Intent(this, AdobeReaderActivityNewCache.class);
                    }
                } else {
                    intent = new Intent(this, AdobeReaderActivityNewCache.class);
                }
                intent.putExtra("entered_from_library", true);
            }
            intent.putExtra("book_id", bookId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            System.gc();
            startActivityForResult(intent, Constants.REQUEST_CODE_READER);

        } else {

            // Retrieve status of the book
            boolean networkAvailable = Helpers.isNetworkAvailable(this);
            // With network, the click is turned into a download request in mBookValuesItemClick
            // before the next step is chosen. Without network the FILE_DELETED_FROM_SD_CARD dialog
            // is shown.
            if (networkAvailable) {


                // The row's ViewHolder tells the current download state through which status icon
                // is visible.
                final BookSimpleCursorAdapter.ViewHolder holder = (BookSimpleCursorAdapter.ViewHolder) view.getTag();

                String ebsid = NumilogUtils.getUserEbsid(this);

                Log.d("TAG", "position = " + pos);

                if (mBookValuesItemClick == null) {
                    mBookValuesItemClick = new ContentValues();
                } else {
                    mBookValuesItemClick.clear();
                }

                String format = mListBookProduct.get(pos).getFormat();

                // bookmode is 1 by default, 4 for format PDF_NO_DRM and 5 for EPUB_NODRM.
                int mode = 1;

                if (format != null && format.equals("PDF_NO_DRM")) {
                    mode = 4;
                } else if (format != null && format.equals("EPUB_NODRM")) {
                    mode = 5;
                }

                mBookValuesItemClick.put("ebsid", ebsid);
                mBookValuesItemClick.put("bookid", bookId);
                if (mListBookProduct.get(pos).isExcerept() == 1) {
                    mBookValuesItemClick.put("bookisexcerept", 1);
                    mBookValuesItemClick.put("uri", mListBookProduct.get(pos).getExcerpt_url());
                } else if (bookId < 0) {
                    // a book added by a link: its download fetches that link again
                    Cursor c = DownloadProvider.fetchBook(this, bookId);
                    c.moveToFirst();
                    mBookValuesItemClick.put("uri", c.getString(c.getColumnIndex("uri")));
                    c.close();
                }
                // Lists become comma-separated text by dropping the brackets of
                // ArrayList.toString: publishers [P1, P2] give P1, P2, and an empty list gives an
                // empty string.
                mBookValuesItemClick.put("contributor",
                        mListBookProduct.get(pos).getContributors().toString()
                                .substring(1, mListBookProduct.get(pos).getContributors().toString().length() - 1));
                mBookValuesItemClick.put("publisher",
                        mListBookProduct.get(pos).getPublishers().toString()
                                .substring(1, mListBookProduct.get(pos).getPublishers().toString().length() - 1));
                mBookValuesItemClick.put("imageurl", mListBookProduct.get(pos).getImage_url());

                mBookValuesItemClick.put("title", mListBookProduct.get(pos).getTitle());

                mBookValuesItemClick.put("bookmode", mode);

                // Names the receiver class and the package for the download's notifications.
                mBookValuesItemClick.put("notificationclass",
                        "com.torvatec.android.numilog.service.DownloadReceiver");

                mBookValuesItemClick.put("notificationpackage", getPackageName());

                mBookDetailsClick = mListBookProduct.get(pos);

                // Server books act on their visible icon. A success-but-missing row opens the
                // not-found dialog, not-downloaded starts the download, failed opens the error
                // dialog, and waiting or downloading ignore the click.
                if (bookId >= 0) {
                    // DISPLAY_BOOK_NOT_FOUND_RETRY
                    if (DownloadProvider.bookIsSuccessButNotFound(this, bookId)) {
                        showDialog(DISPLAY_BOOK_NOT_FOUND_RETRY);

                    } else if (holder.bookStatusDisable.getVisibility() == View.VISIBLE) {
                        startDownload();

                    } else if (holder.bookStatusFailed.getVisibility() == View.VISIBLE) {
                        showDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);

                    } else if (holder.bookStatusWait.getVisibility() == View.VISIBLE) {
                        // DO NOTHING !

                    } else if (holder.bookStatusDownload.getVisibility() == View.VISIBLE) {
                        // DO NOTHING !
                    }
                } else if (bookId < 0 && view.getTag() != null && view.getTag() instanceof BookSimpleCursorAdapter.ViewHolder && ((BookSimpleCursorAdapter.ViewHolder) view.getTag()).bookStatusFailed.getVisibility() == View.VISIBLE) {
                    // Books with a negative id reopen the error dialog only when their failed icon
                    // is showing; any other state shows the no_connexion toast.
                    showDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);
                } else {
                    Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }

            } else {
                showDialog(FILE_DELETED_FROM_SD_CARD);
            }
        }
	}


    private void startDownload() {
        // Queues mBookValuesItemClick by inserting it at the Downloads content URI. If the book
        // needs an Adobe ID and the user has none stored (an empty string), the Adobe ID chooser
        // is requested by broadcast instead. Nothing happens when no book was clicked.
        if (mBookDetailsClick !=null ) {
            if (mBookDetailsClick.getAdobeIdNeeded() && NumilogUtils.getNumilogUserAdobeId(this).compareTo("") == 0) {
                Intent i = new Intent("com.torvatec.android.numilog.SHOW_ADOBEID_ACTION_CHOOSER");
                sendBroadcast(i);
            } else {

                Log.e(LOG_TAG, "insert download uri =" + Downloads.getContentUri(getBaseContext()).toString() + " values : " + mBookValuesItemClick.toString());
                getContentResolver().insert(Downloads.getContentUri(getBaseContext()), mBookValuesItemClick);
            }
		}
    }



	@Override
	public void onClick(View v) {
		// The market button returns to the welcome screen opened on news, clearing the activities
		// above it, and closes the library; the floating button opens the options menu.
		final int viewId = v.getId();
		if (viewId == R.id.my_library_id) {
			Intent i = new Intent(this, NumilogWelcomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("GOTO_NEWS", true);
			startActivity(i);

			finish();
		} else if (viewId == R.id.fab_menu) {
			openOptionsMenu();
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE is an advert or details screen, GO_TO_CONNECT_CODE the account screen and 3 a retry of the
		// pending download. Cancelling account creation closes the library.
		if (requestCode == Constants.REQUEST_CODE) {
			// RESULT_OK from a details or advert screen closes this screen as well; other results
			// keep it open.
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == Constants.GO_TO_CONNECT_CODE) {
			// After connecting, the prompt hides and getList now sees a user and may fetch from
			// the server.
			if (resultCode == RESULT_OK) {
				mLlCreateAccount.setVisibility(View.GONE);
				getList();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
                startDownload();
			}
		}
	}

	/**
	 * Run Request to get user list of books
	 */
	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {

		// Runs the fetch for NumilogApiTaskRequest, with up to three attempts that each reconnect
		// the user and request the book list for mUserEbsid. A null response or code NOT_CONNECTED
		// writes 0 to last_user_connect and tries again; the first other response ends the loop.
		// Exceptions are swallowed, so after three failures the result is null or the last
		// NOT_CONNECTED response.
		Log.d(LOG_TAG, "onRunNumilogApiRequest");
		// Not reset between passes, so a pass that throws keeps the response of the previous pass.
		ListOfBooks mApiResponse = null;
		boolean success = false;
		// Example: null, then NOT_CONNECTED, then OK returns the OK list on the third pass.
		for (int countRetry = 0; !success && countRetry < 3; countRetry++) {
			try {
				/** Call To get User token **/
				NumilogUtils.connectUser(getApplicationContext());
				mApiResponse = NumilogApi.getInstance(getApplicationContext())
						.getUserListOfBooksPost(mUserEbsid);

			} catch (RuntimeException e) {

			} catch (WebServiceCaller.CallException e) {

			}

			/** Testing Response */
			if (mApiResponse == null || mApiResponse.getCode().compareTo("NOT_CONNECTED") == 0) {
				// retry
				SharedPreferences prefs = getSharedPreferences(
						"com.torvatec.library.preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("last_user_connect", 0);
				editor.commit();
			} else {
				success = true;
			}
		}

		return mApiResponse;
	}

	/**
	 * Linear scan of mListBookProduct by id. convertBooksCursor calls it once per row, so merging
	 * m rows into n books takes about n times m comparisons. The list must be non-null.
	 */
	private boolean existBook(long idBook) {
		boolean found = false;

		for (int i = 0; i < mListBookProduct.size(); i++) {
			if (mListBookProduct.get(i).getId_book_product() == idBook) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * To Check progress of the request
	 */
	@Override
	public void onStartNumilogApiRequest(int taskId) {
		// Called when the list request starts. It forgets the current books and row mapping,
		// empties the list and shows the progress bar as the list's empty view.
		Log.d(LOG_TAG, "onStartNumilogApiRequest");

		// clear list preferences every time the task is launch
		mListBookProduct = null;
		if (mList != null) {
			mList.setAdapter(null);
			mList.invalidate();
			mMapBookIdToPosition.clear();

			mEmptyList.setVisibility(View.GONE);
			mList.setEmptyView(mProgressBar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is routed through handleActivityResult; the superclass onActivityResult is
		// not called.
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handle answer when request is finished
	 */
	@Override
	public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
		// Handles the list request result. On OK, the server books become mListBookProduct, and
		// then, in this order: missing local rows are added, loans ending today start the minute
		// refresh, missing succeeded downloads are added, hidden books are removed, and the list
		// is rendered. Because convertBooksCursor skips known ids, the server's data wins over
		// local rows for the same book.
		Log.d(LOG_TAG, "onStopNumilogApiRequest");

		// The progress bar hides whatever the outcome.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (result != null) {
			if (result.getCode().equals("OK")) {

				// get book List and copy it in local List
				mListBookProduct = ((ListOfBooks) result).getBooks();

				// Local rows whose ids the server list lacks are appended after the server books.
				Cursor bookInDb = (DownloadProvider.fetchBooksLocal(this));
				if (bookInDb != null) {
					if (bookInDb.getCount() != 0) {
						convertBooksCursor(bookInDb);
					}
					bookInDb.close();
				}

                boolean loanBookReturnableToday = false;

                for(BookProduct book : mListBookProduct) {
                    if (book.isReturnable()) {
                        if (NumilogUtils.isExpireToday(book.getExpirationDate(), MyLibraryActivity.this)) {
                            if (!NumilogUtils.isBookExpired(book.getExpirationDate(), MyLibraryActivity.this)) {
                                loanBookReturnableToday = true;
                                break;
                            }
                        }
                    }
                }

                // The refresh is started here only when needed; the runnable stops itself once no
                // loan ends today.
                if (loanBookReturnableToday) {
                    Log.d(LOG_TAG, "create and post handler");

                    if(handler == null){
                        handler = new Handler();
                    }else{
                        handler.removeCallbacks(runnable);
                    }

                    handler.post(runnable);
                }

				// Second merge pass: rows from fetchBooksSucceed that are still missing are
				// appended, and ids already present are skipped.
				Cursor bookSucceed = (DownloadProvider.fetchBooksSucceed(this));
				if (bookSucceed != null) {
					if (bookSucceed.getCount() != 0) {
						convertBooksCursor(bookSucceed);
					}
					bookSucceed.close();
				}

				// remove the books that have been hidden
				prepareBookList();

				filldata();
				if (mImgViewAdvert != null) {
					mImgViewAdvert.start();
				}
			} else {
				// affiche le message d'erreur associe au code de retour.
				result.showErrorMessage(this, this);
			}
		} else {
			// affiche un message de non reponse du serveur
			UrlResponse.noResponseMessage(this, this);
		}
	}

	@Override
	public void onNoResponseViewClick() {
		// No-response dialog callback: falls back to the locally downloaded books.
		fillBookFromDataBase();
	}

	@Override
	public void cancelDialogNoResponse() {
		// Cancelling the no-response dialog closes the library.
		finish();
	}

	@Override
	public void onRetryRequest() {
		// Retry from an error message: the old task is cancelled and cleared so that getList's
		// null-task test starts a new request.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		getList();
	}

	protected void sortMyList(ArrayList<BookProduct> listOfBooks) {
		// Sorts the list in place by selection sort. Each pass finds, among indices 0 to longueur,
		// the largest key when ascending or the smallest when descending, swaps it into index
		// longueur and shrinks the range by one. Keys are the title, or the text of the
		// contributor list for author sort. Example, ascending titles B, A, C: pass 1 finds C at 2
		// and leaves it; pass 2 finds B at 0 and swaps it with A, giving A, B, C.
		Log.d(LOG_TAG, "sortMyList");
		// Only author (1) and title (2) are sort keys here; any other mode keeps the list as it is.
		if (mSort != Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR && mSort != Constants.BOOKS_LIST_SEARCH_SORT_TITLE) {
			return;
		}
		try {
			int longueur = listOfBooks.size() - 1;
			for (; longueur > 0; longueur--) {
				int maxi, i;
				for (i = 1, maxi = 0; i <= longueur; i++) {
					// Null books are passed over by the comparison, and so are null keys at i.
					if (listOfBooks.get(i) != null && listOfBooks.get(maxi) != null) {
						if (mDirectionAsc && mSort == Constants.BOOKS_LIST_SEARCH_SORT_TITLE) {
							// ordre alpha croissant
							if (listOfBooks.get(i).getTitle() != null) {
								if (listOfBooks.get(i).getTitle().compareTo(listOfBooks.get(maxi).getTitle()) > 0) {
									maxi = i;
								}
							}
						} else if (mDirectionAsc && mSort == Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR) {
							// ordre alpha croissant
							if (listOfBooks.get(i).getContributors() != null) {
								if (listOfBooks.get(i).getContributors().toString().compareTo(listOfBooks.get(maxi).getContributors().toString()) > 0) {
									maxi = i;
								}
							}
						} else if (!mDirectionAsc && mSort == Constants.BOOKS_LIST_SEARCH_SORT_TITLE) {
							// ordre alpha decroissant
							if (listOfBooks.get(i).getTitle() != null) {
								if (listOfBooks.get(i).getTitle().compareTo(listOfBooks.get(maxi).getTitle()) < 0) {
									maxi = i;
								}
							}
						} else if (!mDirectionAsc && mSort == Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR) {
							// ordre alpha decroissant
							if (listOfBooks.get(i).getContributors() != null) {
								if (listOfBooks.get(i).getContributors().toString().compareTo(listOfBooks.get(maxi).getContributors().toString()) < 0) {
									maxi = i;
								}
							}
						}
					}
				}
				// The book at longueur is copied through the BookProduct copy constructor before
				// the two slots are swapped.
				BookProduct last = new BookProduct(listOfBooks.get(longueur));
				listOfBooks.set(longueur, listOfBooks.get(maxi));
				listOfBooks.set(maxi, last);
			}
		} catch (NullPointerException e) {
			// A NullPointerException ends the sort early and is only logged.
			Log.e(LOG_TAG, e.toString());
		}
	}

	protected void filldata(int position) {
		// Rebuilds the sectioned list adapter from mListBookProduct. It sorts the list, then walks
		// it, grouping consecutive books that share a section key into one MatrixCursor per
		// section, each wrapped in a BookSimpleCursorAdapter. position chooses the row selected
		// afterwards. Only the list layout is filled; with mList null it only shows the empty
		// view.
		Log.d(LOG_TAG, "filldata(pos)");
		// Column order of every row. values[j] is filled by column name, so a new column needs a
		// matching branch in both row builders below.
		String[] projection = new String[] {
				"publishing_date",
				"_id",
				"bookid",
                "title",
                "publisher",
                "contributor",
                "imageurl",
                "bookisexcerept",
                "status",
                "returnable",
                "loan_id",
                "expiration"
                };
		MatrixCursor mc = new MatrixCursor(projection);
		Object[] values = new Object[projection.length];

		// Section headers are inflated from the header layout, reusing convertView when one is
		// given, with the section key as caption.
		mSectionedAdapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView,
					ViewGroup parent) {
				RelativeLayout result = (RelativeLayout) convertView;
				if (convertView == null) {
					result = (RelativeLayout) getLayoutInflater().inflate(R.layout.header, null);
				}
				TextView tv = (TextView) result.findViewById(R.id.tv_result_id);
				tv.setText(caption);
				return result;
			}
		};

		disabled = false;
		if (mListBookProduct != null && mList != null) {
			if (!disabled) {
				if (mListBookProduct.size() > 0) {
					sortMyList(mListBookProduct);
					String section, nextSection = null;
					int i = 0, nSections = 0;

					// Trace for sorted titles Alpha, Apple, Beta: section A collects Alpha and
					// Apple; Beta's key B then ends the inner loop, section A is added and
					// nextSection becomes B. The next outer pass collects Beta into section B.
					while (i < mListBookProduct.size()) {
						section = getCurrentSection(mListBookProduct.get(i));
						mc = new MatrixCursor(projection);
						// A book without a section key (a null title under title sort) stops the
						// walk and shows the empty view with a toast; the sections built up to
						// that point are still set on the list.
						if (section != null) {
							while ((section.equals(nextSection) || nextSection == null)
									&& i < mListBookProduct.size()) {
								// Add a row to the Matrix cursor with the
								// book's values
								long bookId = mListBookProduct.get(i).getId_book_product();

								Log.e(LOG_TAG, "bookId" + bookId);

								// Negative ids keep their returnable, loan and expiration data and
								// show an empty author and publisher; the cover url is resized
								// only when one is present.
								if (bookId < 0) {

									for (int j = 0; j < projection.length; j++) {
										String column = projection[j];
										if ("bookid".equals(column)) {
											values[j] = bookId;
											mMapBookIdToPosition.put(mListBookProduct.get(i)
													.getId_book_product().intValue(), i);
										} else if ("title".equals(column)) {
											values[j] = mListBookProduct.get(i).getTitle();
										} else if ("contributor".equals(column)) {
											values[j] = "";
										} else if ("publisher".equals(column)) {
											values[j] = "";
										} else if ("imageurl".equals(column)) {
											String image = mListBookProduct.get(i).getImage_url();
											if (image != null && !image.equals("")) {
												values[j] = NumilogUtils.getUrlImageWithCorrectSize(this, image);
											} else {
												values[j] = "";
											}
										}else if ("bookisexcerept".equals(column)) {
											values[j] = mListBookProduct.get(i).isExcerept();
										} else if ("status".equals(column)) {
											// Status is read from the provider row, and is -1 when
											// the book has no row.
											int status = -1;
											Cursor c = DownloadProvider.fetchBook(getContext(), mListBookProduct.get(i).getId_book_product());
											if (c != null) {
												if (c.getCount() > 0) {
													c.moveToFirst();
													status = c.getInt(c.getColumnIndex("status"));
												}
												c.close();
											}
											values[j] = status;
										} else if ("publishing_date".equals(column)) {
											values[j] = mListBookProduct.get(i).getPubDate();
										} else if ("returnable".equals(column)) {
                                            values[j] = mListBookProduct.get(i).isReturnable() ? 1 : 0;
                                            Log.e(LOG_TAG, "isReturnable" + values[j]);
										} else if ("loan_id".equals(column)) {
                                            values[j] = mListBookProduct.get(i).getLoanId();
                                            Log.e(LOG_TAG, "LoanId" + values[j]);
										} else if ("expiration".equals(column)) {
                                            values[j] = mListBookProduct.get(i).getExpirationDate();
                                            Log.e(LOG_TAG, "Expiration" + values[j]);
										}
									}
									mc.addRow(values);

								} else {
									// Server books need a title, contributors, publishers and an
									// image url. A book missing any of these gets no row, yet i
									// still advances past it.
									if (!(mListBookProduct.get(i).getTitle() == null
											|| mListBookProduct.get(i).getContributors() == null
											|| mListBookProduct.get(i).getPublishers() == null || mListBookProduct
											.get(i).getImage_url() == null)) {
										for (int j = 0; j < projection.length; j++) {
											String column = projection[j];
											if ("bookid".equals(column)) {
												values[j] = bookId;
												mMapBookIdToPosition.put(mListBookProduct.get(i)
														.getId_book_product().intValue(), i);
											} else if ("title".equals(column)) {
												values[j] = mListBookProduct.get(i).getTitle();
											} else if ("contributor".equals(column)) {
												String contributors = "";
												ArrayList<Contributor> listContributors = mListBookProduct
														.get(i).getContributors();
												if (listContributors != null
														&& listContributors.size() > 0) {
													// Names are joined as first name, space, last name
													// with comma separators, so two contributors give F1
													// L1, F2 L2; null entries are skipped.
													for (int k = 0; k < listContributors.size() - 1; k++) {
														if (listContributors.get(k)!=null) {
															contributors += listContributors.get(k)
																	.getFirstName() + " "
																	+ listContributors.get(k).getLastName()
																	+ ", ";
														}
													}
													if (listContributors.get(listContributors.size() - 1)!= null) {
														contributors += listContributors
																.get(listContributors.size() - 1)
																.getFirstName()
																+ " "
																+ listContributors
																		.get(listContributors.size() - 1)
																		.getLastName();
													}
												}
												values[j] = contributors;
											} else if ("publisher".equals(column)) {
												String publishers = "";
												ArrayList<String> listPublishers = mListBookProduct
														.get(i).getPublishers();
												if (listPublishers != null
														&& listPublishers.size() > 0) {
													for (int k = 0; k < listPublishers.size() - 1; k++) {
														publishers += listPublishers.get(k) + ", ";
													}
													if (listPublishers
															.get(listPublishers.size() - 1) != null) {
														publishers += listPublishers
																.get(listPublishers.size() - 1);
													}
												}
												values[j] = publishers;
											} else if ("imageurl".equals(column)) {
												values[j] = NumilogUtils.getUrlImageWithCorrectSize(this,
														mListBookProduct.get(i).getImage_url());
											}else if ("bookisexcerept".equals(column)) {
												values[j] = mListBookProduct.get(i).isExcerept();
											} else if ("status".equals(column)) {
												int status = -1;
												Cursor c = DownloadProvider.fetchBook(getContext(), mListBookProduct.get(i).getId_book_product());
												if (c != null) {
													if (c.getCount() > 0) {
														c.moveToFirst();
														status = c.getInt(c.getColumnIndex("status"));
													}
													c.close();
												}
												values[j] = status;
											} else if ("publishing_date".equals(column)) {
												values[j] = mListBookProduct.get(i).getPubDate();
											} else if ("returnable".equals(column)) {
                                                // Server rows are always shown as not returnable;
                                                // loan data reaches a row only for negative ids.
                                                values[j] = 0;
                                                Log.e(LOG_TAG, "isReturnable" + values[j]);
											} else if ("loan_id".equals(column)) {
                                                values[j] = null;
                                                Log.e(LOG_TAG, "loanId" + values[j]);
											} else if ("expiration".equals(column)) {
                                                values[j] = null;
                                                Log.e(LOG_TAG, "expiration" + values[j]);
											}
										}
										mc.addRow(values);
									}
								}
								// nextSection remembers the key just used, and section becomes the
								// next book's key, so the inner condition ends the group when the
								// key changes. A following book with a null key keeps the old key
								// here and joins the current section.
								nextSection = new String(section);
								i++;
								if (i < mListBookProduct.size() && getCurrentSection(mListBookProduct.get(i)) != null) {
									section = getCurrentSection(mListBookProduct.get(i));
								}
							}
							if (mc.getCount() > 0) {
								// The last argument to the adapter is true when offline or in
								// disconnected mode.
								if (!Helpers.isNetworkAvailable(MyLibraryActivity.this)
										|| getIntent().getBooleanExtra("disconnected_mode", false)) {
									mSectionedAdapter
											.addSection(nextSection, new BookSimpleCursorAdapter(
													getApplicationContext(), mc, this, true));
								} else {
									mSectionedAdapter
											.addSection(nextSection, new BookSimpleCursorAdapter(
													getApplicationContext(), mc, this, false));
								}
							}                      

							nextSection = new String(section);
							nSections++;
						} else {
							i = mListBookProduct.size();
							mEmptyList.setVisibility(View.VISIBLE);
							setEmptyView(mEmptyList);

							Toast.makeText(this, getString(R.string.no_library_book),
									Toast.LENGTH_SHORT).show();
						}
					}

					mList.setAdapter(mSectionedAdapter);
					// Selects the row before the given position, or the first row: 5 selects 4,
					// while 0 and 1 both select 0.
					mList.setSelection((position > 0 ? position - 1 : 0));
				} else {
					mEmptyList.setVisibility(View.VISIBLE);
					setEmptyView(mEmptyList);

					Toast.makeText(this, getString(R.string.no_library_book), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			mEmptyList.setVisibility(View.VISIBLE);
			setEmptyView(mEmptyList);

		}
	}

	private String getCurrentSection(BookProduct bookProduct) {
		// Returns the first character of the sort key. For author sort the key is the contributor
		// list's text without brackets; for title sort it is the title, with an empty title giving
		// an empty string; any other mode also uses the title. Example: the title Zola gives Z.
		// Returns null when the source of the key is null.
		String currentSection = null;

		switch (mSort) {
		case Constants.BOOKS_LIST_SEARCH_SORT_AUTHOR:
			// sort by author
			if (bookProduct.getContributors() != null) {
				String contributors = bookProduct.getContributors().toString()
						.substring(1, bookProduct.getContributors().toString().length() - 1);
				currentSection = contributors.substring(0, 1);
			}
			break;
		case Constants.BOOKS_LIST_SEARCH_SORT_TITLE:
			// sort by title
			if (bookProduct.getTitle() != null) {
				if (bookProduct.getTitle().equals("")) {
					currentSection = "";
				} else {
					currentSection = bookProduct.getTitle().substring(0, 1);
				}
			}
			break;
		default:
			if (bookProduct.getTitle() != null) {
				currentSection = bookProduct.getTitle().substring(0, 1);
			}
			break;
		}
		return currentSection;
	}

	protected void filldata() {
		Log.d(LOG_TAG, "filldata()");
		// Renders with the first row selected.
		filldata(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A long press on a list row offers only delete, with DELETE_BOOK_ID as the item id.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_BOOK_ID, 0, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Deletes directly, without the confirmation dialog. In the list the row id is the book
		// id; in the grid the id comes from mListBookProduct at that position. The position is
		// kept so the rebuilt list reselects near it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int bookId;
		int position = info.position;
		if (mList == null) {
            bookId = mListBookProduct.get(info.position).getId_book_product().intValue();
		} else {
            bookId = (int) info.id;
        }

        deleteItem(bookId, position);
		
		return true;
	}

	private void deleteItem(int bookId) {
		// Variant for the dialogs, which know only the id: it finds the adapter position first.
		int position = getPositionForThisBookID(bookId);
		deleteItem(bookId, position);
	}

	protected int getPositionForThisBookID(int bookId) {
		// Returns the first sectioned adapter position whose item id equals bookId, or 0 when none
		// matches or in the grid layout.
		if (mList != null) {
			for (int i = 0; i < mSectionedAdapter.getCount(); i++) {
				if (bookId == mSectionedAdapter.getItemId(i)) {
					return i;
				}
			}
		}
		return 0;
	}

	private void deleteItem(int bookId, int position) {
        // Hides the book in the provider, removes its file, and shows a toast naming the title. It
        // then empties the adapter and rebuilds from the list without hidden books, reselecting
        // near position.
        DownloadProvider.updateBookVisibilityHidden(getContext(), bookId, true);

        Cursor c = DownloadProvider.fetchBook(getContext(), bookId);
        String fileName = "";
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String filePath = c.getString(c.getColumnIndex("_data"));
                fileName = c.getString(c.getColumnIndex("title"));

                if (filePath != null && filePath.length() != 0) {
                    // The prefix test limits file deletion to paths under getBookDirectory; a book
                    // stored elsewhere is only hidden.
                    if (filePath.startsWith(NumilogUtils.getBookDirectory(getContext()))) {

                        File f = new File(filePath);
                        if (f.exists()) {
                            f.delete();

                        }
                    }
                }

            }
            c.close();
        }

        String  messageDisplayed;
        // fileName stays empty when there is no row, so only a null title selects the generic
        // message.
        if (fileName == null) {
            messageDisplayed = getString(R.string.delete_null_file_success);
            Toast.makeText(this, messageDisplayed, Toast.LENGTH_LONG).show();
        } else {
            messageDisplayed = getString(R.string.delete_file_success, fileName);
            Toast.makeText(this, messageDisplayed, Toast.LENGTH_LONG).show();
        }

        if (mList == null) {
            mGrid.setAdapter(null);
        } else {
		    mList.setAdapter(null);
        }
		
		prepareBookList();
		filldata(position);
	}

	private void prepareBookList() {
		// Removes in place every book the provider marks hidden. The index steps back after each
		// removal so that the element shifted into that slot is checked too. Example: with A and B
		// hidden in A, B, C, index 0 is checked three times and only C remains. The list must be
		// non-null.
		for (int i = 0; i < mListBookProduct.size(); i++) {
			BookProduct bp = mListBookProduct.get(i);
			if (DownloadProvider.bookIsHidden(this, bp.getId_book_product())) {
				// book hidden - remove from items
				mListBookProduct.remove(i);
				i--;
			}
		}
	}

	protected Cursor getCursor(int i) {
		Log.d(LOG_TAG, "getCursor");
		// Returns the list item at i as a Cursor; for the list layout only.
		return (Cursor) mList.getItemAtPosition(i);
	}

	/**
	 * Tells whether the book's recorded _data path names an existing file. It returns false when
	 * there is no row, no path, or decoding fails, and it closes the cursor on every path.
	 */
	public static boolean findBookOnStorage(Context context, long bookId) {
		Cursor c = DownloadProvider.fetchBook(context, bookId);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				String filePath = c.getString(c.getColumnIndex("_data"));
				if (filePath != null && filePath.length() != 0) {
					// A path starting with "file:" loses its first 5 characters. For example,
					// "file:/sdcard/b.epub" becomes
					// "/sdcard/b.epub". The path is then URL-decoded so escapes like %20 resolve.
					if (filePath.startsWith("file:")) {
						filePath = filePath.substring(5, filePath.length());
					}

					File file = null;
					try {
						// URLDecoder also turns each plus sign into a space.
						file = new File(URLDecoder.decode(filePath, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (file != null && file.exists()) {
						c.close();
						return true;
					}
				}
			}
			c.close();
		}
		return false;
	}
	
	/**
	 * True only when the book has a row with a non-empty path and no file exists at that path
	 * taken literally, without the file: stripping and decoding that findBookOnStorage does. No
	 * row or no path gives false.
	 */
	public static boolean findBookButNotOnStorage(Context context, long bookId) {
		Cursor c = DownloadProvider.fetchBook(context, bookId);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String filePath = c.getString(c.getColumnIndex("_data"));
                if (filePath != null && filePath.length() != 0) {
                	if (!new File(filePath).exists()) {
                		c.close();
                    	return true;
                	}
                }
            }
            c.close();
        }
		return false;
	}


    /**
     * True when the provider flags the book as an excerpt and a file exists at its literal _data
     * path.
     */
    public static boolean findExcereptOnStorage(Context context, long bookId) {
        boolean hasExcerpt = DownloadProvider.bookIsExcerept(context, bookId);
        if (hasExcerpt) {
            Cursor c = DownloadProvider.fetchBook(context, bookId);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String filePath = c.getString(c.getColumnIndex("_data"));
                    if (filePath != null && filePath.length() != 0) {
                        if (new File(filePath).exists()) {
                            c.close();
                            return true;
                        }
                    }
                }
                c.close();
            }
        }
        return false;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the shared menu, hides the library group and the info item, and shows
		// download-all; onPrepareOptionsMenu may hide it again.
		MenuUtils.onCreateOptionsMenu(this, menu);

		// get rid of next features
		menu.setGroupVisible(R.id.group_library, false);
		
		menu.findItem(R.id.menu_info).setVisible(false);
		menu.findItem(R.id.menu_download_all).setVisible(true);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Download-all is hidden when offline or in disconnected mode; the sort items are then set
		// from mSort and mDirectionAsc.
		boolean networkAvailable = Helpers.isNetworkAvailable(this);
		if (!networkAvailable || getIntent().getBooleanExtra("disconnected_mode", false)) {
			menu.findItem(R.id.menu_download_all).setVisible(false);
		}
		
		return MenuUtils.onPrepareOptionsMenu(menu, mSort, mDirectionAsc);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Download-all starts only when books are loaded; other ids go to MenuUtils, whose answer
		// is returned.
		boolean optionItemSelected = true;
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_sort) {
			// sort dialog
			showDialog(DIALOG_SORT);
		} else if (itemId == R.id.menu_download_all) {
            if (mListBookProduct != null && mListBookProduct.size() > 0) {
                new LaunchAllDownload().execute();
            }
		} else {
			optionItemSelected = MenuUtils.onOptionsItemSelected(this, this, itemId);
		}
				
		return optionItemSelected;
	}

	@Override
	protected void onButtonSortClicked() {
		// After a new sort choice the list is rebuilt, and filldata sorts it again.
		if (mListBookProduct != null && mListBookProduct.size() > 0) {
			filldata();
		}
	}

	@Override
	public void bookSimpleCursorAdapterDisplayed(long bookId) {

	}

	@Override
	public void bookSimpleCursorAdapterDelete(long bookId) {
		// Row delete button: remembers the id, then asks for confirmation.
		mBookIdToDelete = (int) bookId;
		showDialog(DELETE_BOOK_ID);
	}

	@Override
	public void bookSimpleCursorAdapterReturn(String loanId, long bookId) {
		// Row return button: remembers the id and loan id for the return dialog.
		mBookIdToDelete = (int) bookId;
        this.loanId = loanId;
		showDialog(RETURN_BOOK_ID);
	}


	@Override
	public void bookSimpleCursorAdapterUpdate(BookSimpleCursorAdapter.ViewHolder holder, long bookId) {

		// Sets one row's status display from its provider row, making one indicator group visible
		// by status. Success shows no indicator, error shows failed, pending or paused shows wait,
		// and running shows download with its background. Anything else, including a missing row,
		// shows the disable icon. For returnable books with a negative id it also wires the return
		// button and fills the title, author and remaining time from the row.
		int status = -1;
		int isReturnable = 0;
		String loanId = null;

		String imageUrl = null;

		Cursor c = DownloadProvider.fetchBook(getContext(), bookId);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                status = c.getInt(c.getColumnIndex("status"));
                isReturnable = c.getInt(c.getColumnIndex("returnable"));
                loanId = c.getString(c.getColumnIndex("loan_id"));
                Log.e(LOG_TAG, "bookId, isReturnable, loanId : " + bookId + ", " + isReturnable + ", " + loanId);
                imageUrl = c.getString(c.getColumnIndex("imageurl"));
                // set last return restriction
                if (bookId < 0 && isReturnable == 1) {
                    // The loan id travels in the button's tag so the click handler uses the value
                    // bound to this row.
                    holder.returnBook.setTag(loanId);
                    holder.expirationReturnBook.setText(getString(R.string.remaining_time) + NumilogUtils.getTimeRemaining(c.getString(c.getColumnIndex("expiration")), this));
                    holder.returnBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String loanIdTag = (String) v.getTag();
                            if (loanIdTag != null && !loanIdTag.equals("")) {
                                bookSimpleCursorAdapterReturn(loanIdTag, bookId);
                            } else {
                                Log.d(LOG_TAG, "loanId is null");
                            }
                        }
                    });
                    holder.title_book.setText(c.getString(c.getColumnIndex("title")));
                    holder.author_book.setText(c.getString(c.getColumnIndex("contributor")));
                }
            }
            c.close();
        }
		
		if (status == Downloads.STATUS_SUCCESS) {
			holder.bookStatusDisable.setVisibility(View.INVISIBLE);
			holder.bookStatusFailed.setVisibility(View.INVISIBLE);
			holder.bookStatusWait.setVisibility(View.INVISIBLE);
			holder.bookStatusDownload.setVisibility(View.INVISIBLE);
			holder.bookStatusDownloadBack.setVisibility(View.INVISIBLE);
			// The return controls are made visible only for a successful download that is
			// returnable and has a non-empty loan id.
			if (isReturnable == 1 && loanId != null && !loanId.equals("")) {
				holder.returnBook.setVisibility(View.VISIBLE);
				holder.expirationReturnBook.setVisibility(View.VISIBLE);
			}

			// use the locally stored cover image
	        if (bookId < 0 && imageUrl != null && !imageUrl.equals("") && imageUrl.contains(NumilogUtils.getBookDirectory(this))) {
	        	// Books with a negative id whose image path lies in the book directory load their
	        	// cover straight from that file.
	        	Drawable d = Drawable.createFromPath(imageUrl);
	        	holder.image_book.setImageDrawable(d);
	        	holder.image_book.requestLayout();
	        	holder.image_book.invalidate();
	        	holder.image_book.postInvalidate();
	        }
	        
		} else if (Downloads.isStatusError(status)) {
			holder.bookStatusDisable.setVisibility(View.INVISIBLE);
			holder.bookStatusFailed.setVisibility(View.VISIBLE);
			holder.bookStatusWait.setVisibility(View.INVISIBLE);
			holder.bookStatusDownload.setVisibility(View.INVISIBLE);
			holder.bookStatusDownloadBack.setVisibility(View.INVISIBLE);
		} else if (status == Downloads.STATUS_PENDING || status == Downloads.STATUS_RUNNING_PAUSED) { 
			
			holder.bookStatusDisable.setVisibility(View.INVISIBLE);
			holder.bookStatusFailed.setVisibility(View.INVISIBLE);
			holder.bookStatusWait.setVisibility(View.VISIBLE);
			holder.bookStatusDownload.setVisibility(View.INVISIBLE);
			holder.bookStatusDownloadBack.setVisibility(View.INVISIBLE);
		} else if (status == Downloads.STATUS_RUNNING) {
			
			holder.bookStatusDisable.setVisibility(View.INVISIBLE);
			holder.bookStatusFailed.setVisibility(View.INVISIBLE);
			holder.bookStatusWait.setVisibility(View.INVISIBLE);
			holder.bookStatusDownload.setVisibility(View.VISIBLE);
			holder.bookStatusDownloadBack.setVisibility(View.VISIBLE);
		} else {
			holder.bookStatusDisable.setVisibility(View.VISIBLE);
			holder.bookStatusFailed.setVisibility(View.INVISIBLE);
			holder.bookStatusWait.setVisibility(View.INVISIBLE);
			holder.bookStatusDownload.setVisibility(View.INVISIBLE);
			holder.bookStatusDownloadBack.setVisibility(View.INVISIBLE);
		}
		

		// requestLayout and invalidate act immediately on this thread, while postInvalidate queues
		// a redraw through the view's message queue.
		holder.bookStatusDisable.requestLayout();
		holder.bookStatusFailed.requestLayout();
		holder.bookStatusWait.requestLayout();
		holder.bookStatusDownload.requestLayout();
		holder.bookStatusDownloadBack.requestLayout();
		
		holder.bookStatusDisable.invalidate();
		holder.bookStatusFailed.invalidate();
		holder.bookStatusWait.invalidate();
		holder.bookStatusDownload.invalidate();
		holder.bookStatusDownloadBack.invalidate();

		holder.bookStatusDisable.postInvalidate();
		holder.bookStatusFailed.postInvalidate();
		holder.bookStatusWait.postInvalidate();
		holder.bookStatusDownload.postInvalidate();
		holder.bookStatusDownloadBack.postInvalidate();
	}

	private class ItemDownloadContentObserver extends ContentObserver {

		public ItemDownloadContentObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(LOG_TAG, "ItemDownloadContentObserver onChange");
			updateViewList();
		}
	}


	@Override
	public void bookSimpleCursorAdapterLaunchBookDetail(long bookId) {

	}

    /**
     * Queues every book that is not yet successfully downloaded, behind a modal progress dialog.
     * Each request mirrors onItemClick's values but has no excerpt or uri fields. If a book needs
     * an Adobe ID the user lacks, the chooser is broadcast and the loop ends at that book; books
     * queued before it stay queued.
     */
    private class LaunchAllDownload extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPostExecute(Object result) {
            try {
                // dismissDialog throws IllegalArgumentException when no dialog with this id was
                // shown; the exception is only logged.
                dismissDialog(PROGRESSDIALOG_KEY_1);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "PROGRESSDIALOG_KEY_1 not visible");
            }
        }

        @Override
        protected void onPreExecute() {
            showDialog(PROGRESSDIALOG_KEY_1);
        }

        @Override
        protected Object doInBackground(Object... params) {
            String ebsid = NumilogUtils.getUserEbsid(MyLibraryActivity.this);
            if(mListBookProduct != null){
                for (int i = 0; i < mListBookProduct.size(); i++) {
                    BookProduct book = mListBookProduct.get(i);
                    int bookId = book.getId_book_product().intValue();
                    int status = -1;
                    Cursor c = DownloadProvider.fetchBook(getContext(), bookId);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            status = c.getInt(c.getColumnIndex("status"));
                        }
                        c.close();
                    }
                    // Books already downloaded are skipped; books with no row (status -1) are
                    // queued.
                    if (status != Downloads.STATUS_SUCCESS) {
                        ContentValues values = new ContentValues();
                        int mode = 1;
                        String format = book.getFormat();

                        if (format != null && format.equals("PDF_NO_DRM")) {
                            mode = 4;
                        } else if (format != null && format.equals("EPUB_NODRM")) {
                            mode = 5;
                        }

                        values.put("ebsid", ebsid);
                        values.put("bookid", bookId);
                        values.put("contributor", book.getContributors().toString()
                                .substring(1, book.getContributors().toString().length() - 1));
                        values.put("publisher", book.getPublishers().toString()
                                .substring(1, book.getPublishers().toString().length() - 1));
                        values.put("imageurl", book.getImage_url());
                        values.put("bookmode", mode);
                        values.put("title", book.getTitle());
                        values.put("notificationclass",
                                "com.torvatec.android.numilog.service.DownloadReceiver");
                        values.put("notificationpackage", getPackageName());

                        if (book.getAdobeIdNeeded() && NumilogUtils.getNumilogUserAdobeId(MyLibraryActivity.this).compareTo("") == 0) {
                            Intent intent = new Intent("com.torvatec.android.numilog.SHOW_ADOBEID_ACTION_CHOOSER");
                            sendBroadcast(intent);
                            return null;
                        }
                        Log.e(LOG_TAG, "insert download uri ="
                                + Downloads.getContentUri(getBaseContext()).toString() + " values : "
                                + values.toString());
                        getContentResolver().insert(Downloads.getContentUri(getBaseContext()), values);
                    }
                }
            }
            return null;
        }
    }

}
