/*
 * Displays an e-book one screen at a time. The book is opened through the RmsdkWrapper singleton,
 * each screen is rendered to a bitmap by an RmsdkPageLoader and shown in a TouchImageView, and
 * taps, swipes, dialogs and a panel drive page turns, bookmarks, highlights, notes, search, font
 * size, night mode and orientation. onCreate resolves the book row, loads markers and settings,
 * initialises the SDK and starts an AsynchronousReadFromFile task whose listener callbacks here
 * are goLoading and dismissDialog. Later renderings go through AsynchronousDoActionRMSDK tasks
 * whose callbacks are doAction and dismissProgress, while cached page turns render directly in
 * loadNextPage and loadPreviousPage. mIsAsynchronousBusy gates all of these; requests arriving
 * while it is set are dropped or queued in the mStart* flags that setCurrentScreen replays.
 */
package com.torvatec.android.numilog.activity.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.store.BookDetailsActivity;
import com.torvatec.android.numilog.models.Marker;
import com.torvatec.android.numilog.models.SearchResult;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.provider.MarkerManager;
import com.torvatec.android.numilog.provider.UserSettingsManager;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.AsynchronousDoActionRMSDK;
import com.torvatec.android.numilog.tasks.AsynchronousReadFromFile;
import com.torvatec.android.numilog.utils.BaseUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkPageLoader;
import com.torvatec.android.numilog.utils.RmsdkWrapper;
import com.torvatec.android.numilog.utils.SDKUtils;
import com.torvatec.android.numilog.utils.SimpleCursorAdapter;
import com.torvatec.android.numilog.widget.HorizontalSlider;
import com.torvatec.android.numilog.widget.SelectionView;
import com.torvatec.android.numilog.widget.TitleView;
import com.torvatec.android.numilog.widget.TouchImageView;
import com.torvatec.android.numilog.wrapper.add4screen.A4SActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * The "AdobeReaderActivityNewCache" class responsible for reading activity.
 * 
 */
public class AdobeReaderActivityNewCache extends A4SActivity implements AsynchronousReadFromFile.AsynchronousReadFromFileListener,
		AsynchronousDoActionRMSDK.AsynchronousDoActionRMSDKListener, View.OnClickListener, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, RmsdkPageLoader.RmsdkPageLoaderListener, SimpleCursorAdapter.SimpleCursorAdapterListener,
		NumilogUtils.DialogListener {

	private static final String LOG_TAG = AdobeReaderActivityNewCache.class.getSimpleName();

	public static boolean isToReload = false;

	/**
	 * True when the book row's "bookisexcerept" column is 1. Reaching the last page then opens
	 * EXCEREPT_DIALOG, from dismissDialog or loadNextPage.
	 */
	protected boolean mIsExcerept = false;

	private RelativeLayout mRelativeLayoutReader;

	// Reading Mode
	private boolean isInReadingMode = true;
	/**
	 * Holds the "_id" of the marker row picked from mListMarker by a long click or by the context
	 * menu.
	 */
	private int mIdMarkerSelected = -1;

	private TouchImageView mImgPage;
	private ImageView mImgBookmarkRight, mImgBookmarkLeft;
	protected ImageView imgViewZoomIn, imgViewZoomOut;
	/**
	 * Stays null in this class; the lists it could hold are built from cursors or from mPageLoader
	 * instead.
	 */
	String[] mSelectionsList;
	protected String imageUrl;
	private String filePath;

	/**
	 * Ids passed to showDialog and dispatched by onCreateDialog. Ids that share that switch must
	 * stay distinct, or it will not compile.
	 */
	protected static final int DIALOG_PANEL = 1866866;
	protected static final int DIALOG_UNMOUNT_SDCARD = 300780;
	private static final int PROGRESSDIALOG_KEY1 = 1;
	/**
	 * Only declared and never read in this class.
	 */
	public static final int PANEL_ID = -100890;
	public static final int PANEL_READER_DIALOG = 123;
	/**
	 * Value of animation_type that tells dismissProgress to play no slide animation.
	 */
	public static final int NO_SPECIAL_ACTION = 0;

	// Our AsyncTasks
	protected AsyncTask<Integer, String, Integer> mMainTask = null;
	/**
	 * The read task started at the end of onCreate. onDestroy cancels it.
	 */
	private AsynchronousReadFromFile mTask;
	/**
	 * Renders locations to bitmaps, caches and preloads neighbouring screens, and answers chapter,
	 * summary and link queries. goLoading creates it, and doAction creates it only if it is still
	 * null, using the current bitmap size.
	 */
	RmsdkPageLoader mPageLoader;
	// Progress Dialog
	private ProgressBar mProgressBar;

	/**
	 * SDK location string read from the "lastopenedpage" column. goLoading resumes there when the
	 * string is longer than 3 characters; otherwise it opens at the beginning and stores that
	 * location here.
	 */
	String mLastOpenedPage;

	/**
	 * Returned by goLoading when loadandgethost gives 0. onFinish maps this value to
	 * ERROR_LOADING_PROBLEM_DIALOG.
	 */
	private static final int ERROR_LOADING_PROBLEM = -3;
	private static final int ERROR_LOADING_PROBLEM_DIALOG = 300900;
	private static final int EXCEREPT_DIALOG = 300901;
	private static final int SEARCH_DIALOG = 9097;
	private static final int SEARCH_DIALOG_LIST_RESULT = 129;
	private static final int CHOOSE_BOOKMARK_ID = 9096;

	private static final int DELETE_MARKER_ID = 197671;

	private static final int SUMMARY_LIST_RESULT = 12848;

	private static final int BITMAP_NOT_CREATED_ID = 122009;

	private static final int DELETE_MARKER_DIALOG = 6278;

	private static final int NOTES_DIALOG = 422;
	private static final int NOTE_DETAILS_ID = 9099;
	private static final int NOTES_EDIT_ID = 9100;
	private static final int SELECTIONS_DIALOG = 224;

	/**
	 * Result codes of doAction that flow into dismissProgress and setCurrentScreen. They make
	 * setCurrentScreen skip replaying a queued page turn. BOOKMARK_ADDED also triggers the
	 * confirmation toast.
	 */
	private static final int BOOKMARK_ADDED = 101;
	private static final int BOOKMARK_DELETED = 102;

	private static final int SAVE_SELECTION_ID = 9098;
	private TextView mFinishView;
	private SelectionView mSelectionView;
	private ListView mListMarker;
	protected AlertDialog mMarkerDelete;
	private String mNoteString;
	/**
	 * Row id of the note tapped in NOTES_DIALOG. NOTE_DETAILS_ID and NOTES_EDIT_ID read it through
	 * MarkerManager.getMarker.
	 */
	private long mMarkerId;
	/**
	 * The "bookid" of the book. It is -1 when the launching intent has no "book_id" extra and no
	 * MIME type. Markers are loaded and saved under this id.
	 */
	protected long mBookNumilogId;
	/**
	 * Row "_id" in the downloads table. Every updateBookLastPageOpened call uses it to save the
	 * reading position.
	 */
	private int mBookDatabaseId;
	/**
	 * Location most recently written to the database. Each write site compares against it, so an
	 * unchanged position is not written again.
	 */
	private String mBookMarkLocation;
	MarkerManager mMarkerManager;

	private static final int BOOKMARK_DIALOG = 12345000;
	
	/**
	 * Both fields are assigned only when getPanelDialog builds the panel, so they are null until
	 * the panel has been shown once.
	 */
	protected TextView mPanelTvPage;
	protected SeekBar mHorizontalSlider;

	AlertDialog mListDialog;
	AlertDialog mListDisplayModesDialog;
	// Our Models
	UserSettingsManager mUserSettingManager;
	String[] mBookmarksList;
	String[] mNotesList;
	// SEARCH PANEL
	private TextView mSearchFinish;
	private RelativeLayout mSearchPanel;
	/**
	 * Taken from the "acsm_file_path" extra in onCreate. Within this class it is only logged.
	 */
	public static String mBookACSMPath;
	/**
	 * False when the activity was started with a MIME-typed intent for an outside file. The
	 * library button in onClick then always restarts the library screen.
	 */
	private boolean mLoadFromNumilog;
	// Total Pages
	int mPageCount;
	/**
	 * One-based page chosen on the slider. GO_TO_PAGE moves the SDK to mRequestedPage - 1. Both
	 * callers turn 0 into 1 first.
	 */
	int mRequestedPage;
	/**
	 * Page requests queued because a render was in progress. setCurrentScreen replays at most one
	 * of them after the current screen is shown.
	 */
	boolean mStartLoadNextPage = false;
	boolean mStartLoadPreviousPage = false;
	boolean mStartLoadCurrentPage = false;
	/**
	 * Set while one selection touch event is being handled in onTouch, so overlapping events are
	 * skipped. Each handled event path clears it again.
	 */
	boolean mLastEventLockAccess = false;
	/**
	 * Main busy gate. goLoading, doAction and cached page turns set it. It is cleared by
	 * onPreLoadPageEnded, onCancel, a deferred close in setCurrentScreen, or a page turn that
	 * meets the start or end of the book.
	 */
	boolean mIsAsynchronousBusy = false;
	/**
	 * Guard against overlapping tap or fling page turns. Each one is cleared when its
	 * loadPreviousPage or loadNextPage call returns.
	 */
	boolean mIsLoadPreviousPageBusy = false;
	boolean mIsLoadNextPageBusy = false;
	/**
	 * Stop double taps on the search panel's next and previous labels. onPreLoadPageEnded clears
	 * them.
	 */
	boolean mIsLoadNextSearchBusy = false;
	boolean mIsLoadPreviousSearchBusy = false;
	/**
	 * Set when the user asks to leave while a render is running. setCurrentScreen or
	 * onPreLoadPageEnded then completes the close or selection dismissal.
	 */
	private boolean mRequestClose = false;
	/**
	 * Created in onResume and released and set to null in onPause, so each resume uses a fresh
	 * lock.
	 */
	PowerManager.WakeLock wakeLock = null;

	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	/**
	 * Set just before the first page is rendered in goLoading. setCurrentScreen logs the time
	 * elapsed since then.
	 */
	private long mStartTime;
	/**
	 * Render size returned by getBookProperties as elements 1 and 2. GO_LOCATION_REFRESH_PAGE and
	 * CHANGE_FONT_SIZE recompute it.
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;
	private Bitmap mCurrentBitmap;
	/**
	 * Display scale from BaseUtils.getScale. It is passed to UserSettingsManager and to every
	 * font-size limit query.
	 */
	private double scale;

	// Current Page
	double mCurrentPagePosition = 0;

	protected String mBookTitle;

	// Detect Gestures
	// Check if the user performed a swipe
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;

	/**
	 * Current font size. onCreate raises it to the scaled minimum, and the zoom buttons move it by
	 * the scaled step inside the scaled bounds.
	 */
	int mEpubFontSize;// default value = 0

	private int mScreenWidth, mScreenHeight;
	/**
	 * Slide-in animations built in goLoading. They start a full screen width off to the left or
	 * right, end at 0, and last 200 ms.
	 */
	TranslateAnimation animationLeft;
	TranslateAnimation animationRight;

	private TextView mSearchNext;
	String mSearchString;
	String[] mSearchResultString;

	private ListView mListSearch;

	/**
	 * Built by fillDataSearch from mSearchResult. It has one row per hit plus an optional trailing
	 * row, and SEARCH_DIALOG_LIST_RESULT uses it as its adapter source.
	 */
	private MatrixCursor mCursorResultString;

	/**
	 * 1 selects the two-page screen, with separate left and right bookmarks and page turns that
	 * step twice. 0 selects a single page, and -1 means no value has been stored yet. onCreate
	 * resolves -1 before any rendering.
	 */
	int mTabletteLandscapeMode;

	/**
	 * Read by dismissProgress to choose the slide animation. GO_TO_LOCATION and GO_TO_PAGE reset
	 * it to NO_SPECIAL_ACTION.
	 */
	int animation_type = NO_SPECIAL_ACTION;
	int mDayNightMode = Constants.DAY_MODE;
	private static final int BOOKMARK_LEFT_PAGE = 1;

	/**
	 * 1 for portrait and 0 for landscape, the same values as ActivityInfo's PORTRAIT and LANDSCAPE
	 * constants. onCreate always replaces the initial 4.
	 */
	int mDisplayMode = 4;
	/**
	 * When mDisplayMode differs from the value saved here, the centre tap removes DIALOG_PANEL
	 * before showing it, so the panel is rebuilt for the new orientation.
	 */
	private int mPreviousDisplayModeBeforePanel = mDisplayMode;

	/* Features for Panel *****/
	boolean isModeSearch = false;
	boolean isModeSearchResult = false;
	/**
	 * Chooses how GO_TO_LOCATION finds its target, using one of the Constants.GO_LOCATION_*
	 * values.
	 */
	int mGoLocationType = -1;

	ArrayList<SearchResult> mSearchResult = new ArrayList<SearchResult>();
	int mSelectedSearch = -1;
	/**
	 * Index returned by showHighLightSearch. GO_TO_LOCATION passes it to removeHighLightForSearch
	 * after rendering.
	 */
	int mInedxHighlight = -1;
	int mSelectedNotes = -1;
	int mSelectedSelection = -1;
	int mSelectedBookmark = -1;
	int countNumber = 0;
	int mSelectedSummary = -1;
	int mSelectedSummaryEpub = -1;
	private String[] mSummaryListString;
	private boolean mIsPageMarked = false;
	private boolean mIsLeftPageMarked = false;
	/**
	 * 1 when NumilogUtils.testIfSmartphoneScreen reports false. Only then can the two-page mode be
	 * switched on.
	 */
	private int mScreenLarge = 0;
	private TextView mSearchPrevious;

	/**
	 * Cleared while onConfigurationChanged re-renders after a rotation, so further rotations are
	 * ignored until onPreLoadPageEnded sets it again.
	 */
	private boolean mRotationEnable = true;

	/**
	 * Target location used by GO_LOCATION_MARKER. The bookmark, note and selection lists set it
	 * from the row's "start" column.
	 */
	private String mLocationAsString = null;
	/**
	 * Selection bounds. mStartLocation is snapped to the start of a word on touch down.
	 * mEndLocation is the raw position under the finger, and mLastEndLocation is that position
	 * snapped to the end of a word. Saved highlights and notes use the start and the snapped end.
	 */
	private String mStartLocation = "";
	private String mEndLocation = "";
	private String mLastEndLocation = "";

	/**
	 * Turns the page only on Constants.SLIDER_PROGRESS_UP and only when nothing is rendering. A
	 * progress of 0 becomes page 1 before GO_TO_PAGE runs.
	 */
	protected HorizontalSlider.OnProgressChangeListener changeListener = new HorizontalSlider.OnProgressChangeListener() {

		@Override
		public void onProgressChanged(View v, int progress, int slider_progress_type) {
			if (slider_progress_type == Constants.SLIDER_PROGRESS_UP && !mIsAsynchronousBusy) {
				setProgress(progress);
				mRequestedPage = progress;
				if (mRequestedPage == 0) {
					mRequestedPage = 1;
				}
				// go to the requested page
				mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_PAGE, 0);
			}
		}
	};

	/**
	 * Reads the book row, settings and markers, fixes the orientation and display mode, wires the
	 * tap zones, initialises the SDK and starts the asynchronous read. Without a matching book row
	 * it only shows the loading-error dialog.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Get the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		scale = BaseUtils.getScale(getWindowManager());

		// Set our view for this activity.
		try {
			setContentView(R.layout.reader_view);
		} catch (OutOfMemoryError e) {
			// One retry after asking for garbage collection. A second OutOfMemoryError propagates.
			System.gc();
			setContentView(R.layout.reader_view);
		}

		mFinishView = (TextView) findViewById(R.id.tv_finish_selection);
		mFinishView.setOnTouchListener(this);

		mImgPage = (TouchImageView) findViewById(R.id.img_page);
		String scaleType = mImgPage.getScaleType().toString();
		Log.d(LOG_TAG, "SCALE TYPE = " + scaleType);

		mImgBookmarkRight = (ImageView) findViewById(R.id.img_bookmark_right);
		mImgBookmarkLeft = (ImageView) findViewById(R.id.img_bookmark_left);

		mProgressBar = (ProgressBar) findViewById(android.R.id.progress);

		mRelativeLayoutReader = (RelativeLayout) findViewById(R.id.rl_reader);

        Intent intent = getIntent();
        // A MIME type means the book file came from another app through a URI. It gets registered
        // in the downloads table if no row exists for its path.
        String mimeType = intent.getType();
        mLoadFromNumilog = true;
        if (mimeType != null) {
            mLoadFromNumilog = false;
            filePath = intent.getData().toString();

            if(filePath.startsWith("file://")) {
                filePath = filePath.substring(7, filePath.length());
            }
            else if(filePath.startsWith("content://")) {
                filePath = NumilogUtils.getRealPathFromURI(Uri.parse(filePath), getContext());
            }

            Cursor cursor = DownloadProvider.fetchBook(this, filePath);

            if (cursor == null || cursor.getCount() == 0 ) {

                // A new row gets bookmode 2 for the PDF MIME type and 3 for the EPUB one. Any
                // other MIME type is inserted without a bookmode.
                ContentValues values = new ContentValues();

                values.put("title", NumilogUtils.getFileNameFromPath(filePath));
                values.put("contributor", "");
                values.put("status", 200);
                values.put("_data", filePath);
                values.put("bookid", NumilogUtils.getBookId(this));
                if(mimeType.equals(getString(R.string.mime_type_pdf))) {
                    values.put("bookmode", 2);
                }
                else if(mimeType.equals(getString(R.string.mime_type_epub))) {
                    values.put("bookmode", 3);
                }
                getContentResolver().insert(Downloads.getContentUri(this), values);

                Toast.makeText(this, R.string.book_added_to_your_library, Toast.LENGTH_SHORT).show();

                // Reads the inserted row back to obtain the bookid stored with it.
                Cursor newBookCursor = DownloadProvider.fetchBook(this, filePath);
                newBookCursor.moveToFirst();

                mBookNumilogId = newBookCursor.getLong(newBookCursor.getColumnIndexOrThrow("bookid"));

                newBookCursor.close();
            }
            else {
                cursor.moveToFirst();

                mBookNumilogId = cursor.getLong(cursor.getColumnIndexOrThrow("bookid"));

                // Show the book in the library again
                DownloadProvider.updateBookVisibilityHidden(getContext(), (int)mBookNumilogId, false);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        else {
            // Started from inside the app, where the id comes from the extra and is -1 when the
            // extra is missing.
            mBookNumilogId = intent.getLongExtra("book_id", -1);
        }
		Log.d(LOG_TAG, "mBookId = " + mBookNumilogId);

		final Cursor c = DownloadProvider.fetchBook(this, mBookNumilogId);
		// An empty cursor skips all setup and goes to onFinish(ERROR_LOADING_PROBLEM), which shows
		// the loading-error dialog.
		if (c.getCount() > 0) {
			c.moveToFirst();

            mBookDatabaseId = c.getInt(c.getColumnIndex("_id"));

            // Set book path
			filePath = c.getString(c.getColumnIndex("_data"));

			mBookTitle = c.getString(c.getColumnIndex("title"));
			
			imageUrl = c.getString(c.getColumnIndex("imageurl"));

			// Are we gonna load last opened page?
			mLastOpenedPage = c.getString(c.getColumnIndex("lastopenedpage"));
			
			mIsExcerept = false;
			final int isExcerept = c.getInt(c.getColumnIndex("bookisexcerept"));
			if(isExcerept == 1) {
				mIsExcerept = true;
			}
			
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_reader));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
			
			c.close();

			// Manage Markers
			mMarkerManager = new MarkerManager(mBookNumilogId);
			// GET ALL BookMarks
			mMarkerManager.loadBookMarks(this);
			// GET ALL Selections
			mMarkerManager.loadSelections(this);
			// GET ALL Notes
			mMarkerManager.loadNotes(this);

			// Manage Settings
			mUserSettingManager = new UserSettingsManager(this, scale);
			mUserSettingManager.setmLastOpenedBookId(mBookNumilogId);

			// Get the FontSize
			mEpubFontSize = mUserSettingManager.getEpubFontSize();

            Log.i("mEpubFontSize", "" + mEpubFontSize);

			// USE RMSDK TABLETTE LANDSCAPE MODE
			mTabletteLandscapeMode = mUserSettingManager.getTabletteLandscapeMode();

			// Get the ReadMode
			if (mUserSettingManager.getmReadMode() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				Log.d(LOG_TAG, "orientation mode : auto");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				WindowManager w = getWindowManager();
				Display display = w.getDefaultDisplay();
				mScreenWidth = display.getWidth();
				mScreenHeight = display.getHeight();
				if (mScreenWidth < mScreenHeight) {
					mDisplayMode = 1;
					Log.d(LOG_TAG, "orientation : init portrait");
				} else {
					mDisplayMode = 0;
					Log.d(LOG_TAG, "orientation : init landscape");
				}

			} else {
				mDisplayMode = mUserSettingManager.getmReadMode();
				if (mDisplayMode == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d(LOG_TAG, "orientation : force portrait");
				} else if (mDisplayMode == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d(LOG_TAG, "orientation : force landscape");

				}
			}

			if (NumilogUtils.testIfSmartphoneScreen(this)) {
				Log.d(LOG_TAG, "Detect normal screen");
			} else {
				// Check screen size
				mScreenLarge = 1;
				Log.d(LOG_TAG, "Detect large screen");
			}

			// -1 : tablet landscape mode not initialized yet
			if (mDisplayMode == 0 && mScreenLarge == 1 && mTabletteLandscapeMode == -1) {
				mTabletteLandscapeMode = 1;
			} else if (mScreenLarge != 1 || mDisplayMode == 1) {
				mTabletteLandscapeMode = 0;
			}
			mUserSettingManager.setTabletteLandscapeMode(mTabletteLandscapeMode);
			Log.i(LOG_TAG, "mTabletteLandscapeMode = " + mTabletteLandscapeMode);
			// Set the Daynight Mode
			mDayNightMode = mUserSettingManager.getmDayNightMode();
			if (mDayNightMode == Constants.NIGHT_MODE) {
				mRelativeLayoutReader.setBackgroundResource(R.color.black);
			}

			// CHECK FONT SIZE to avoid too small font
			if (mEpubFontSize < mUserSettingManager.getEpubMinFont(scale)) {
				mEpubFontSize = mUserSettingManager.getEpubMinFont(scale);
				mUserSettingManager.setEpubFontSize(mEpubFontSize);
			}

            Log.i("mEpubFontSize", "" + mEpubFontSize);
			mSelectionView = (SelectionView) findViewById(R.id.selection_view);
			mSelectionView.selectionDisplayMode = mDisplayMode;

			// Set Tap Zones for Panel Menu and Page Flips
			RelativeLayout leftZone = (RelativeLayout) findViewById(R.id.tap_zone_left);
			leftZone.setOnClickListener(this);
			leftZone.setOnTouchListener(this);
			FrameLayout centerZone = (FrameLayout) findViewById(R.id.tap_zone_center);
			centerZone.setOnClickListener(this);
			centerZone.setOnTouchListener(this);
			RelativeLayout rightZone = (RelativeLayout) findViewById(R.id.tap_zone_right);
			rightZone.setOnClickListener(this);
			rightZone.setOnTouchListener(this);

			// Set GestureDetector
			mGestureDetector = new GestureDetector(this);

			// Init SDK

            String bookDirectory = NumilogUtils.getBookDirectory(getContext());
			
			Log.d(LOG_TAG, "path = " + bookDirectory);
			// The init result is only logged; loading continues either way.
			int init = RmsdkWrapper.getInstance().init(bookDirectory, getContext().getFilesDir().getAbsolutePath(), SDKUtils.getAndroidID(this));

			Log.d(LOG_TAG, "init = " + init);

			mBookACSMPath = intent.getStringExtra("acsm_file_path");
			Log.d(LOG_TAG, "mBookACSMPath = " + mBookACSMPath);
			// Opening continues in the read task. If the executor rejects it, only a log line is
			// written and no page is loaded.
			mTask = new AsynchronousReadFromFile(this, filePath);
			try {
				mTask.execute();
			} catch (RejectedExecutionException e) {
				Log.e("TAG", "task exceed limit");
			}

		} else {
			onFinish(ERROR_LOADING_PROBLEM);
		}

	}

    /**
     * Only checks again that the book file is still on storage. Nothing from the new intent is
     * applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (!MyLibraryActivity.findBookOnStorage(this, mBookNumilogId)) {
            showDialog(DIALOG_UNMOUNT_SDCARD);
        }
    }

	/**
	 * Each resume checks that the book file is still present and keeps the screen on with a
	 * FULL_WAKE_LOCK, which onPause releases.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        if (!MyLibraryActivity.findBookOnStorage(this, mBookNumilogId)) {
            showDialog(DIALOG_UNMOUNT_SDCARD);
        }

		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, LOG_TAG);
		}

		wakeLock.acquire();

	}

	/**
	 * Hides the page, drops the displayed bitmap reference and clears the loader's cache. It runs
	 * before renders whose size, font or position make cached screens stale.
	 */
	protected void setClearCurrentScreen() {
		mImgPage.setVisibility(View.INVISIBLE);
		mImgPage.setImageBitmap(null);
		if (mPageLoader != null) {
			mPageLoader.clearCache();
		}

	}

	protected void setCurrentScreen() {
		setCurrentScreen(0);
	}

	/**
	 * Shows mCurrentBitmap and then takes one follow-up step, in priority order: a deferred close,
	 * a queued reload of the current page after a rotation, a queued next page, a queued previous
	 * page, or else a preload of neighbouring screens. A result of BOOKMARK_ADDED or
	 * BOOKMARK_DELETED skips the queued turns, which then stay queued.
	 */
	protected void setCurrentScreen(int result) {
		long stopTime = System.currentTimeMillis();
		long passTime = stopTime - mStartTime;
		DecimalFormat df = new DecimalFormat("0.00");
		Log.d(LOG_TAG, "Time to load all tile : " + df.format(passTime / (double) 1000) + "s");

		// Set the Size of the Image and its Dimensions
		WindowManager w = getWindowManager();
		Display display = w.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		if (mCurrentBitmap != null) {
			Log.d(LOG_TAG, "setImage mImgPage width " + mImgPage.getWidth());
			Log.d(LOG_TAG, "setImage mImgPage height " + mImgPage.getHeight());
			Log.d(LOG_TAG, "setImage mScreenWidth " + mScreenWidth);
			Log.d(LOG_TAG, "setImage mScreenHeight " + mScreenHeight);
			// Sizes the bitmap to the view's current size, since the display can differ from it.
			mImgPage.setImage(mCurrentBitmap, mImgPage.getWidth(), mImgPage.getHeight(), mDisplayMode, mTabletteLandscapeMode);
			mImgPage.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
		if (mRequestClose) {
			mRequestClose = false;
			// A deferred close releases the busy gate here, because no preload will follow to do
			// it.
			mIsAsynchronousBusy = false;
			dismissSelectionViewOrFinish();
		} else if (mStartLoadCurrentPage) {
			mStartLoadCurrentPage = false;
			// relocate the page
			mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
			Log.d(LOG_TAG, "Restart Load");
			mMainTask = new AsynchronousDoActionRMSDK(this).execute(Constants.GO_TO_LOCATION, 0);
		} else if (mStartLoadNextPage && result != BOOKMARK_ADDED && result != BOOKMARK_DELETED) {
			mIsLoadNextPageBusy = true;
			loadNextPage();
			mStartLoadNextPage = false;
		} else if (mStartLoadPreviousPage && result != BOOKMARK_ADDED && result != BOOKMARK_DELETED) {
			mIsLoadPreviousPageBusy = true;
			loadPreviousPage();
			mStartLoadPreviousPage = false;
		} else {
			Log.d(LOG_TAG, "start preload");
			if (mPageLoader != null) {
				// The preload's completion arrives in onPreLoadPageEnded, which releases the busy
				// gate.
				mPageLoader.preLoadPage(this, mTabletteLandscapeMode);
			}
		}

	}

	@Override
	public void onPreLoadPageEnded() {
		Log.d(LOG_TAG, "onPreLoadPageEnded");
		mIsLoadNextSearchBusy = false;
		mIsLoadPreviousSearchBusy = false;
		mIsAsynchronousBusy = false;
		if (mRequestClose) {
			mRequestClose = false;
			dismissSelectionViewOrFinish();
		}
		Log.d(LOG_TAG, "onPreLoadPageEnded");
		if (mUserSettingManager.getmReadMode() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			mRotationEnable = true;
		}
	}

    @Override
    protected void onPause() {
        // Releases the lock taken in onResume. Setting the field to null makes onResume create a
        // new lock.
        Log.d("SELECTION", "reader : onPause");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        super.onPause();

    }

	// This method launch the reader
	@Override
	public Integer goLoading(String mFilePath) {
		// Opens the book once and renders the first screen, returning the page count or
		// ERROR_LOADING_PROBLEM. It sets the busy gate and leaves it set on every path. When the
		// gate is already set it does nothing and returns the current mPageCount.
		Log.d(LOG_TAG, "start goLoading");
		if (mIsAsynchronousBusy == false) {
			mIsAsynchronousBusy = true;
			Log.d(LOG_TAG, "mIsAsynchronousBusy = " + mIsAsynchronousBusy);
			if (!mFilePath.startsWith("file:///")) {
				mFilePath = "file://" + mFilePath;
			}

			mFilePath = mFilePath.replaceAll("'", "");

			mFilePath = mFilePath.substring(7, mFilePath.length());
			int resultLoading = RmsdkWrapper.getInstance().loadandgethost("file://" + mFilePath, mEpubFontSize);
			// 0 aborts loading. 1 records this book as the user's last opened book. Any other
			// value skips that record but loading goes on.
			if (resultLoading == 0) {
				Log.e(LOG_TAG, "host null : loading problem");
				return ERROR_LOADING_PROBLEM;
			} else if (resultLoading == 1) {
				// Update last opened book in user profile
				DataBaseNumilog dbHelper = new DataBaseNumilog(this);
				dbHelper.open();
				boolean update = dbHelper.updateUserLastOpenedBook(mBookNumilogId);
				dbHelper.close();
				Log.d("TAG", "LAST OPENED BOOK : " + update + " , id : " + mBookNumilogId);

                // For negative ids, the title and author are copied from the document metadata,
                // with a literal "null" or an empty string treated as absent.
                if(mBookNumilogId < 0) {
                    String title = RmsdkWrapper.getInstance().getTitle();
                    if(title != null) {
                        if(title.compareToIgnoreCase("null") == 0 || title.compareToIgnoreCase("") == 0) {
                            title =  null;
                        }
                    }

                    String author = RmsdkWrapper.getInstance().getAuthor();
                    if(author != null) {
                        if(author.compareToIgnoreCase("null") == 0 || author.compareToIgnoreCase("") == 0) {
                            author =  null;
                        }
                    }

                    DownloadProvider.updateMetaData(getContext(), (int) mBookNumilogId, title, author);
                }

			}

			// The font size is set before positioning, so pagination and the page count below use
			// it.
			RmsdkWrapper.getInstance().setFontSize(mEpubFontSize);
			if (mLastOpenedPage != null && mLastOpenedPage.length() > 3) {
				Log.d(LOG_TAG, "goLoading : Java request of setHostOnLocation");
				RmsdkWrapper.getInstance().setHostOnLocation(mLastOpenedPage);

			} else {
				RmsdkWrapper.getInstance().setHostAtBegining();
				// At the start of the book the start location is kept, so the first loadPage has a
				// location to render.
				mLastOpenedPage = RmsdkWrapper.getInstance().getBookMark(0);

			}

			// HIGH_LIGHT (NOTES & highlight )

			for (int i = 0; i < mMarkerManager.getmListSelections().size(); i++) {
				RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListSelections().get(i).getStart(),
						mMarkerManager.getmListSelections().get(i).getEnd());

			}

			for (int i = 0; i < mMarkerManager.getmListNotes().size(); i++) {
				RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListNotes().get(i).getStart(), mMarkerManager.getmListNotes().get(i).getEnd());

			}

			// Sets the bookmark corner flags for the first screen. dismissDialog shows the
			// matching images.
			searchForBookMarks();

			// Set the Size of the Image and its Dimensions
			WindowManager w = getWindowManager();
			Display display = w.getDefaultDisplay();
			mScreenWidth = display.getWidth();
			mScreenHeight = display.getHeight();

			// Create Animation
			animationLeft = new TranslateAnimation(-mScreenWidth, 0, 0, 0);
			animationRight = new TranslateAnimation(mScreenWidth, 0, 0, 0);
			animationLeft.setInterpolator(new LinearInterpolator());
			animationLeft.setRepeatCount(0);
			animationLeft.setDuration(200L);
			animationRight.setInterpolator(new LinearInterpolator());
			animationRight.setRepeatCount(0);
			animationRight.setDuration(200L);

			// bookProperties holds the page count, bitmap width and bitmap height, in that order.
			int[] bookProperties = getBookProperties(mScreenWidth, mScreenHeight, mDisplayMode, mTabletteLandscapeMode);

			Log.d(LOG_TAG, "N.PAGE = " + bookProperties[0] + ", WIDTH = " + bookProperties[1] + ", HEIGHT = " + bookProperties[2]);

			mPageCount = bookProperties[0];
			mBitmapWidth = bookProperties[1];
			mBitmapHeight = bookProperties[2];

			mStartTime = System.currentTimeMillis();
			// A new loader is created for the computed bitmap size. The first screen is rendered
			// inside this callback, and the SDK page index is read right after.
			mPageLoader = new RmsdkPageLoader(this, mDayNightMode, mBitmapWidth, mBitmapHeight);

			// Load the current page
			mCurrentBitmap = mPageLoader.loadPage(mLastOpenedPage, mTabletteLandscapeMode, false);
			mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();
			if (mCurrentBitmap != null) {
				Log.d(LOG_TAG, "mCurrentBitmap width : " + mCurrentBitmap.getWidth());
				Log.d(LOG_TAG, "mCurrentBitmap height : " + mCurrentBitmap.getHeight());
			}

		} else {
			Log.d(LOG_TAG, "mIsAsynchronousBusy = " + mIsAsynchronousBusy);
		}

		Log.d(LOG_TAG, "end goLoading");

		return mPageCount;

	}

    /**
     * Returns the SDK's page count, bitmap width and bitmap height for the given screen. In
     * portrait (orientation 1) the resource margins are swapped; with margin_x 20 and margin_y 40,
     * portrait would pass 40 and 20.
     */
    public int[] getBookProperties(int widthScreen, int heightScreen, int orientation, int tabletteLandscapeMode) {
		Log.d(LOG_TAG, "start getBookProperties");
		double marginX = getResources().getInteger(R.constants.margin_x);
		double marginY = getResources().getInteger(R.constants.margin_y);

		Log.d(LOG_TAG, "margins book" + marginX + " , " + marginY);
		Log.d(LOG_TAG, "widthScreen, heightScreen " + widthScreen + ", " + heightScreen);
		Log.d(LOG_TAG, "tabletteLandscapeMode " + tabletteLandscapeMode);

		if (orientation == 1) {
			// invert marginX and marginY
			double tmp = marginY;
			marginY = marginX;
			marginX = tmp;
		}

		return RmsdkWrapper.getInstance().getBookProperties(widthScreen, heightScreen, marginX, marginY, orientation, 0, tabletteLandscapeMode);

	}

	// #############################################################################
	// Dialogs for Toc, BookmarksList and Notes

	// For Toc and Bookmarks lists & user notes
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each managed dialog. Android caches a managed dialog per id, which is why callers
		// use removeDialog before showDialog for lists and results, so their contents are rebuilt
		// from current data.
		LayoutInflater factory;
		DiotaAlertDialog.Builder alertDialog;
		DiotaAlertDialog listDialog;

		Dialog dialog;
		switch (id) {
		case PROGRESSDIALOG_KEY1:
			// Loading dialog shown through onShowDialog and hidden in dismissDialog.
			dialog = NumilogUtils.getMyProgressDialog(this,this,this.getString(R.string.loading___));
			break;
		case DIALOG_PANEL:
			dialog = getPanelDialog(R.layout.reader_panel);
			break;

		case SEARCH_DIALOG_LIST_RESULT:

			factory = LayoutInflater.from(this);
			final View searchResultView = factory.inflate(R.layout.search_result_view, (ViewGroup) findViewById(R.id.layout_root));
			final EditText edtxtSearch = (EditText) searchResultView.findViewById(R.id.edit_search);
			edtxtSearch.setText(mSearchString);
			ImageButton mBtnSearch = (ImageButton) searchResultView.findViewById(R.id.btn_search);
			mBtnSearch.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearchString = edtxtSearch.getText().toString();

					if (mSearchString != null && mSearchString.length() > 0) {
						mSearchResult.clear();
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this, false).execute(Constants.LAUNCH_SEARCH, 0);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtxtSearch.getWindowToken(), 0);

						removeDialog(SEARCH_DIALOG_LIST_RESULT);

					}

				}
			});

			mListSearch = (ListView) searchResultView.findViewById(R.id.listing);
			mListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					mSelectedSearch = arg2;
					// The rows are the hits, then the "more results" (or "no result") line that
					// fillDataSearch appends after them.
					if (mSelectedSearch < mSearchResult.size()) {
						// go to the selected result
						mGoLocationType = Constants.GO_LOCATION_SEARCH;
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);
						isModeSearch = true;
					} else if (mSearchResult.size() > 0) {
						// the "more results" line: search the next results
						isModeSearch = true;

						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this, false).execute(Constants.LAUNCH_SEARCH, 0);
					}
					removeDialog(SEARCH_DIALOG_LIST_RESULT);

				}

			});

			if (mSearchResult != null) {
				SimpleCursorAdapter myAdapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_2, mCursorResultString, new String[] { Search.TEXT, Search.PAGE },
						new int[] { android.R.id.text1, android.R.id.text2 });
				mListSearch.setAdapter(myAdapter);

				// Iterate lists to display result corresponding to selected search
				int position = ((mSearchResult.size() - 2) / 10) * 10;// minus add result line
				mListSearch.setSelection(position);
			}
			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.search);
			alertDialog.setView(searchResultView);

			listDialog = alertDialog.create();
			listDialog.setInverseBackgroundForced(true);
			dialog = listDialog;
			break;
		case CHOOSE_BOOKMARK_ID:
			// In two-page mode the user picks a page. Item 0 runs BOOKMARK_ACTION with param 1
			// (left page), and any other item runs it with param 0.
			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.bookmarks_options_title);
			alertDialog.setItems(R.array.list_bookmark_options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which == 0) {
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.BOOKMARK_ACTION, 1);
					} else {
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.BOOKMARK_ACTION, 0);
					}
				}
			});
			dialog = alertDialog.create();
			break;

		case SEARCH_DIALOG:

			factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.search_view, null);
			final EditText edtxtSearch2 = (EditText) textEntryView.findViewById(R.id.edit_search);

			ImageButton mBtnSearch2 = (ImageButton) textEntryView.findViewById(R.id.btn_search);
			mBtnSearch2.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSearchString = edtxtSearch2.getText().toString();
					if (mSearchString != null && mSearchString.length() > 0) {
						mSearchResult.clear();
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this, false).execute(Constants.LAUNCH_SEARCH, 0);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtxtSearch2.getWindowToken(), 0);

						removeDialog(SEARCH_DIALOG);

					}

				}
			});

			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.search);
			alertDialog.setView(textEntryView);

			listDialog = alertDialog.create();
			listDialog.setInverseBackgroundForced(true);
			dialog = listDialog;
			break;

		case SAVE_SELECTION_ID:
			// The dialog depends on the selection type set in prepareSelectionView. NORMAL asks
			// whether to save a highlight, and NOTE asks for note text.
			if (mSelectionView.selectionType == Constants.SELECTION_TYPE_NORMAL) {

				// custom dialog
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.alert_dialog_connection);
				dialog.setCancelable(true);
				TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
				tv_title.setText(getText(R.string.save_selection_title));

				TextView tv_message = (TextView) dialog.findViewById(R.id.message);
				tv_message.setText(getText(R.string.save_selection));

				Button btnOk = (Button) dialog.findViewById(R.id.button1);
				btnOk.setText(getText(R.string.yes));
				final Dialog dialogSaveSelection = dialog;
				btnOk.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves only when both ends of the selection are non-empty. Newlines and
						// tabs in the extracted text become spaces, the page is stored one-based,
						// and LOAD_SELECTION re-renders so the new highlight appears.
						if (mStartLocation != null && mLastEndLocation != null && mStartLocation.equals("") == false && mLastEndLocation.equals("") == false) {
							String text = RmsdkWrapper.getInstance().getText(mStartLocation, mLastEndLocation);
							if (text != null) {
								text = text.replaceAll("\n", " ");
								text = text.replaceAll("\t", " ");

							}
							String chapter = NumilogUtils.getChapterFromLocation(mStartLocation);
							String chapterName = mPageLoader.getChapterNameFromNumber(chapter);
							Log.d(LOG_TAG, "SAVE_SELECTION_ID : chapter = " + chapter + " , mCurrentPagePosition = " + mCurrentPagePosition);
							Log.d(LOG_TAG, "TEXT SELECTION : " + text);

							mMarkerManager.addSelection(new Marker(mBookNumilogId, mBookNumilogId, text, mStartLocation, mLastEndLocation, Constants.MARKER_TYPE_SELECTION,
									mCurrentPagePosition + 1, chapterName != null ? chapterName : ""));
							mMarkerManager.saveSelections(AdobeReaderActivityNewCache.this);

							NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_add_surlignage));
							NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());


							// Load the new selection
							mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.LOAD_SELECTION, 0);

						}
						// Both buttons leave selection mode, whether or not anything was saved.
						isInReadingMode = true;
						mSelectionView.setVisibility(View.GONE);
						mSelectionView.clear();
						mFinishView.setVisibility(View.GONE);
						removeDialog(SAVE_SELECTION_ID);

						dialogSaveSelection.dismiss();

					}
				});
				Button btnCancel = (Button) dialog.findViewById(R.id.button2);
				btnCancel.setText(getText(R.string.no));
				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isInReadingMode = true;
						mSelectionView.setVisibility(View.GONE);
						mSelectionView.clear();
						mFinishView.setVisibility(View.GONE);
						removeDialog(SAVE_SELECTION_ID);

						dialogSaveSelection.dismiss();
					}
				});
				break;
			}
			if (mSelectionView.selectionType == Constants.SELECTION_TYPE_NOTE) {
				factory = LayoutInflater.from(this);
				final View textAddView = factory.inflate(R.layout.add_note, null);

				alertDialog = new DiotaAlertDialog.Builder(this);
				alertDialog.setTitle(R.string.add_note);
				alertDialog.setIcon(0);
				alertDialog.setView(textAddView);
				alertDialog.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						final EditText edtxtAddNote = (EditText) textAddView.findViewById(R.id.et_note);
						mNoteString = edtxtAddNote.getText().toString();
						// With an empty note none of the steps in this block run, so the selection
						// view stays visible.
						if (mNoteString != null && mNoteString.length() > 0) {

							String chapter = NumilogUtils.getChapterFromLocation(mStartLocation);
							String chapterName = mPageLoader.getChapterNameFromNumber(chapter);
							Log.d(LOG_TAG, "SAVE_SELECTION_ID : chapter = " + chapter + " , mCurrentPagePosition = " + mCurrentPagePosition);

							// The marker is added, and LOAD_SELECTION re-renders, only when both
							// selection ends are set.
							if (mStartLocation != null && mLastEndLocation != null && mStartLocation.equals("") == false && mLastEndLocation.equals("") == false) {
								mMarkerManager.addNote(AdobeReaderActivityNewCache.this, new Marker(0, mBookNumilogId, mNoteString, mStartLocation, mLastEndLocation,
										Constants.MARKER_TYPE_NOTE, mCurrentPagePosition + 1, chapterName != null ? chapterName : ""));
								mMarkerManager.saveNotes(AdobeReaderActivityNewCache.this);

							mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.LOAD_SELECTION, 0);

							NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_add_note));
							NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());


							}
							isInReadingMode = true;
							mSelectionView.setVisibility(View.GONE);
							mSelectionView.clear();
							mFinishView.setVisibility(View.GONE);
							removeDialog(SAVE_SELECTION_ID);
						}
					}
				});
				alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						isInReadingMode = true;
						mSelectionView.setVisibility(View.GONE);
						mSelectionView.clear();
						mFinishView.setVisibility(View.GONE);
						removeDialog(SAVE_SELECTION_ID);
					}
				});
				dialog = alertDialog.create();
				break;
			}
			// any other selection type falls through to the note details

		case NOTE_DETAILS_ID:

			// Log start of open a note
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_open_note));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

			// Param mMarkerIdSelected
			Marker marker = MarkerManager.getMarker(this, (int) mMarkerId);
			// Prepare title
			String pageMarker = String.format(getText(R.string.page_marker).toString(), (int) marker.getPage());
			factory = LayoutInflater.from(this);
			final View noteView = factory.inflate(R.layout.view_note, null);
			TextView txtNote = (TextView) noteView.findViewById(R.id.text_note);
			txtNote.setText(marker.getTextAnnotation());
			TitleView titleView = new TitleView(this);
			titleView.setText(pageMarker);
			titleView.setOnTitleViewListener(new TitleView.TitleViewListener() {

				@Override
				public void onTitleViewClick() {
					mGoLocationType = Constants.GO_LOCATION_MARKER;
					mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);
					removeDialog(NOTE_DETAILS_ID);
				}
			});
			
			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setView(noteView).setCustomTitle(titleView);

			alertDialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(NOTE_DETAILS_ID);
					showDialog(NOTES_DIALOG);
				}
			});
			alertDialog.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(NOTE_DETAILS_ID);
					showDialog(NOTES_EDIT_ID);
				}
			});

			dialog = alertDialog.create();
			break;

		case BITMAP_NOT_CREATED_ID:
			// custom dialog
			dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.alert_dialog_error);
			dialog.setCancelable(true);
			TextView tv_message = (TextView) dialog.findViewById(R.id.text);
			tv_message.setText(getString(R.string.error_memory_msg, mBitmapWidth, mBitmapHeight));

			Button btnOk = (Button) dialog.findViewById(R.id.button_id);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;

		case DIALOG_UNMOUNT_SDCARD:
			// custom dialog
			dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.alert_dialog_error);
			dialog.setCancelable(true);
			tv_message = (TextView) dialog.findViewById(R.id.text);
			tv_message.setText(getText(R.string.sdcard_is_unmounted));

			btnOk = (Button) dialog.findViewById(R.id.button_id);
			btnOk.setText(R.string.close);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_UNMOUNT_SDCARD);
					finish();
				}
			});
			break;

		case ERROR_LOADING_PROBLEM_DIALOG:
			// custom dialog
			dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.alert_dialog_error);
			dialog.setCancelable(false);
			tv_message = (TextView) dialog.findViewById(R.id.text);
			String error = RmsdkWrapper.getInstance().getDocumentError();
            String message;
			if (error != null) {
                message = getString(R.string.error_loading_msg, error);
            }
            else {
                message = getString(R.string.error_loading_without_msg);
            }
            tv_message.setText(message);

            btnOk = (Button) dialog.findViewById(R.id.button_id);
			btnOk.setText(R.string.close);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(ERROR_LOADING_PROBLEM_DIALOG);
					finish();
				}
			});
			break;
		case EXCEREPT_DIALOG:

			// Shown at the end of an excerpt. The cover is downloaded only when a URL exists and
			// the network is up; otherwise the default icon is used. The buy button goes through
			// showBookDetail.
			dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.excerpt_end_dialog);

			ImageView myImage = (ImageView) dialog.findViewById(R.id.image);
			ImageDownloader imgImageDownloader =  new ImageDownloader(this, false);
			imgImageDownloader.setMode(ImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);

			if (imageUrl != null)
			{
                if(Helpers.isNetworkAvailable(this)) {
                    imgImageDownloader.download(imageUrl, imageUrl, myImage,true,true);
                }
                else {
                    myImage.setBackgroundResource(R.drawable.default_icon);
                }
			}
			else
			{
				myImage.setBackgroundResource(R.drawable.default_icon);
			}
			 
			Button mBuyBtn  = (Button) dialog.findViewById(R.id.excerpt_go_buy);
			mBuyBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showBookDetail();
				}

			});
			break;
		case BOOKMARK_DIALOG:

			// Position 0 is the header row that adds a bookmark. Any other row jumps to that
			// bookmark's start. getItemAtPosition counts the header, so arg2 can be used directly.
			factory = LayoutInflater.from(this);
			View listView = factory.inflate(R.layout.list_marker, null);
			mListMarker = (ListView) listView.findViewById(R.id.listing);
			TextView tv = (TextView) factory.inflate(R.layout.list_header_add_note, null);
			tv.setText(R.string.add_bookmark);
			mListMarker.addHeaderView(tv);

			SimpleCursorAdapter adapter = NumilogUtils.getMyCursorAdapter(Constants.MARKER_TYPE_BOOKMARK, mBookNumilogId, this);
			adapter.setOnSimpleCursorAdapterListener(this);
			mListMarker.setAdapter(adapter);

			mListMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					if (arg2 > 0) {
						// BOOKMARKS
						Log.d("TAG", "on item click");
						final Cursor curs = (Cursor) mListMarker.getItemAtPosition(arg2);
						mLocationAsString = curs.getString(curs.getColumnIndex("start"));
						curs.close();
						mGoLocationType = Constants.GO_LOCATION_MARKER;
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);

					} else {
						// In two-page mode the user chooses left or right. In single-page mode the
						// bookmark goes on the current screen with param 0.
						if (mTabletteLandscapeMode == 1) {
							showDialog(CHOOSE_BOOKMARK_ID);
						} else {
							mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.BOOKMARK_ACTION, 0);
						}

					}
					removeDialog(BOOKMARK_DIALOG);

				}
			});

			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.bookmarks_options_title);
			alertDialog.setView(listView);

			listDialog = alertDialog.create();
			listDialog.setInverseBackgroundForced(true);
			dialog = listDialog;
			break;
		case SUMMARY_LIST_RESULT:

			// Items come from mSummaryListString, filled by the summary button. The chosen index
			// goes to getTargetLocationForSummary through GO_LOCATION_SUMMARY.
			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.summary);
			alertDialog.setIcon(0);
			alertDialog.setItems(mSummaryListString, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (mSummaryListString.length > 0) {
						mSelectedSummary = which;
						mGoLocationType = Constants.GO_LOCATION_SUMMARY;
						NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_chapitre));
						NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);

					}

				}
			});
			dialog = alertDialog.create();
			break;
		case NOTES_DIALOG:
			// The header row starts a new note selection. Any other row stores its start location
			// and row id and opens the note's details.
			factory = LayoutInflater.from(this);
			listView = factory.inflate(R.layout.list_marker, null);
			mListMarker = (ListView) listView.findViewById(R.id.listing);
			tv = (TextView) factory.inflate(R.layout.list_header_add_note, null);
			mListMarker.addHeaderView(tv);
			adapter = NumilogUtils.getMyCursorAdapter(Constants.MARKER_TYPE_NOTE, mBookNumilogId, this);
			adapter.setOnSimpleCursorAdapterListener(this);
			mListMarker.setAdapter(adapter);

			mListMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					if (arg2 > 0) {
						Log.d(LOG_TAG, "on item click");
						final Cursor curs = (Cursor) mListMarker.getItemAtPosition(arg2);
						mLocationAsString = curs.getString(curs.getColumnIndex("start"));
						mMarkerId = arg3;
						showDialog(NOTE_DETAILS_ID);
					} else {
						prepareSelectionView(Constants.SELECTION_TYPE_NOTE);

					}

					removeDialog(NOTES_DIALOG);

				}
			});

			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.notes);
			alertDialog.setView(listView);

			listDialog = alertDialog.create();
			listDialog.setInverseBackgroundForced(true);
			dialog = listDialog;
			break;
		case SELECTIONS_DIALOG:

			// The header row starts a new highlight selection. Any other row jumps to the
			// highlight's start.
			factory = LayoutInflater.from(this);
			listView = factory.inflate(R.layout.list_marker, null);
			mListMarker = (ListView) listView.findViewById(R.id.listing);
			tv = (TextView) factory.inflate(R.layout.list_header_add_note, null);
			tv.setText(R.string.add_selection);
			mListMarker.addHeaderView(tv);
			adapter = NumilogUtils.getMyCursorAdapter(Constants.MARKER_TYPE_SELECTION, mBookNumilogId, this);
			adapter.setOnSimpleCursorAdapterListener(this);
			mListMarker.setAdapter(adapter);
			mListMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					if (arg2 > 0) {
						Log.d(LOG_TAG, "on item click");
						final Cursor curs = (Cursor) mListMarker.getItemAtPosition(arg2);
						mLocationAsString = curs.getString(curs.getColumnIndex("start"));
						curs.close();
						// GO_TO_LOCATION
						mGoLocationType = Constants.GO_LOCATION_MARKER;
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);
					} else {
						prepareSelectionView(Constants.SELECTION_TYPE_NORMAL);

					}

					removeDialog(SELECTIONS_DIALOG);
				}
			});

			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.surlignages);
			alertDialog.setView(listView);

			listDialog = alertDialog.create();
			listDialog.setInverseBackgroundForced(true);
			dialog = listDialog;

			break;

		case NOTES_EDIT_ID:

			// Param mMarkerIdSelected
			marker = MarkerManager.getMarker(this, (int) mMarkerId);

			factory = LayoutInflater.from(this);
			final View textEditView = factory.inflate(R.layout.add_note, null);
			final EditText edtxtAddNote = (EditText) textEditView.findViewById(R.id.et_note);
			edtxtAddNote.setText(marker.getTextAnnotation());

			alertDialog = new DiotaAlertDialog.Builder(this);
			alertDialog.setTitle(R.string.note_edit);
			alertDialog.setIcon(0);
			alertDialog.setView(textEditView);
			alertDialog.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					mNoteString = edtxtAddNote.getText().toString();
					Log.d("NOTES", "mNoteString = " + mNoteString + ", mMarkerId = " + mMarkerId);

					if (mNoteString != null && mNoteString.length() > 0) {
						// Save,
						mMarkerManager.editNote(AdobeReaderActivityNewCache.this, mMarkerId, mNoteString);
						isInReadingMode = true;
						removeDialog(NOTES_EDIT_ID);
						showDialog(NOTES_DIALOG);

					}
				}
			});
			alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					isInReadingMode = true;
					removeDialog(NOTES_EDIT_ID);
					showDialog(NOTES_DIALOG);
				}
			});
			dialog = alertDialog.create();
			break;

		default:
			// Ids without a case get Activity's default, which is null.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PANEL:
			mHorizontalSlider.setMax(mPageCount);
			mHorizontalSlider.setProgress(((int) Math.floor(mCurrentPagePosition)) + 1);
			onProgressChanged(mHorizontalSlider, mHorizontalSlider.getProgress(), false);
            Button btn_orientation = (Button) dialog.findViewById(R.id.image_orientation);
            if(mUserSettingManager.getmReadMode() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                btn_orientation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.orientation_lock), null, null);
            }
            else {
                btn_orientation.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.orientation), null, null);
            }
			Button btn_landscape_mode = (Button) dialog.findViewById(R.id.image_vis_a_vis);
			if (btn_landscape_mode != null) {

				if (mDisplayMode == 0 && mScreenLarge == 1) {
					if (mTabletteLandscapeMode == 1) {
						btn_landscape_mode.setText(R.string.normal_mode);
                        btn_landscape_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.onepage), null, null);
					} else {
						btn_landscape_mode.setText(R.string.vis_a_vis);
                        btn_landscape_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.visavis), null, null);
					}
				} else {
					btn_landscape_mode.setVisibility(View.GONE);
				}
			}

			break;

		}

	}

	/**
	 * Just ends the activity unless the "book_excerept_from_my_library" extra is set. Otherwise it
	 * opens the book's details and ends. The book id comes from the file name when the id is
	 * negative and the path contains "_excerept.".
	 */
	public void showBookDetail() {
        if (!getIntent().getBooleanExtra("book_excerept_from_my_library", false)) {
            finish();
        }
        else {
            Intent intent = new Intent(this, BookDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (mBookNumilogId < 0 && (filePath != null && filePath.contains("_excerept."))) {
                NumilogUtils.extractBookId(intent, filePath, this);
            }
            else {
                intent.putExtra("book_id", mBookNumilogId);
            }
            startActivityForResult(intent, Constants.REQUEST_CODE);

            finish();
        }
	}

	/**
	 * Enters selection mode. It resets the bounds, clears any drawn path, sizes the overlay to the
	 * current screen and bitmap, records the type that SAVE_SELECTION_ID switches on, and raises
	 * the finish label above the page.
	 */
	private void prepareSelectionView(int type) {
		isInReadingMode = false;
		mStartLocation = "";
		mLastEndLocation = "";

		mSelectionView = (SelectionView) findViewById(R.id.selection_view);
		mSelectionView.setVisibility(View.VISIBLE);
		if (mSelectionView.path != null) {
			mSelectionView.path.reset();
		}
		mSelectionView.invalidate();

		mSelectionView.updateSelectionView(mScreenWidth, mScreenHeight, mBitmapWidth, mBitmapHeight, mTabletteLandscapeMode);
		mSelectionView.selectionType = type;
		mFinishView = (TextView) findViewById(R.id.tv_finish_selection);

		mFinishView.setVisibility(View.VISIBLE);
		mFinishView.bringToFront();
	}

	
	@Override
	public void onShowDialog() {
		// Listener callback that shows the loading dialog.
		showDialog(PROGRESSDIALOG_KEY1);
	}

	@Override
	public void onFinish(int code) {

		// Only ERROR_LOADING_PROBLEM is acted upon; any other code is ignored.
		switch (code) {
		case ERROR_LOADING_PROBLEM:
			showDialog(ERROR_LOADING_PROBLEM_DIALOG);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDeleteClick(long idMarker) {
		Log.d(LOG_TAG, "IMAGE DELETE CLICKED : " + idMarker);

		DataBaseNumilog dbHelper = new DataBaseNumilog(this);
		dbHelper.open();
		if (dbHelper.deleteMarker(idMarker) == false) {
			Log.d(LOG_TAG, "error while deletion");
			dbHelper.close();
			getCustomErrorToast(getString(R.string.error_delete_from_local_db)).show();

		} else {
			Log.d(LOG_TAG, "deletion succeeded");
			dbHelper.close();

			mMarkerManager.getmListNotes().clear();
			mMarkerManager.getmListSelections().clear();
			mMarkerManager.getmListBookMarks().clear();

			mMarkerManager.loadNotes(this);
			mMarkerManager.loadSelections(this);
			mMarkerManager.loadBookMarks(this);

			RmsdkWrapper.getInstance().removeAllHighLight();

			for (int i = 0; i < mMarkerManager.getmListSelections().size(); i++) {
				RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListSelections().get(i).getStart(),
						mMarkerManager.getmListSelections().get(i).getEnd());

			}

			for (int i = 0; i < mMarkerManager.getmListNotes().size(); i++) {
				RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListNotes().get(i).getStart(), mMarkerManager.getmListNotes().get(i).getEnd());

			}

			// Reload
			mLocationAsString = new String(RmsdkWrapper.getInstance().getBookMark(0));
			// REFRESH_PAGE repositions from mCurrentPagePosition, not from mLocationAsString.
			mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
			mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, BOOKMARK_DELETED);

			removeDialog(NOTES_DIALOG);
			removeDialog(SELECTIONS_DIALOG);

			removeDialog(BOOKMARK_DIALOG);

		}

	}

	private Toast getCustomErrorToast(String msg) {
		// Bottom-aligned short toast using the custom toast layout, with msg as its text.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView tvMsg = (TextView) layout.findViewById(R.id.text);

		tvMsg.setText(msg);

		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setView(layout);

		return toast;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.image_summary:
			// A null summary closes the panel and shows a toast instead of the list.
			mSummaryListString = mPageLoader.getSummaryArray();
			if (mSummaryListString != null) {
                try {
                    dismissDialog(DIALOG_PANEL);
                }
                catch (IllegalArgumentException e) {
                    Log.d(LOG_TAG, e.toString());
                }
				removeDialog(SUMMARY_LIST_RESULT);
				showDialog(SUMMARY_LIST_RESULT);
			} else {
                try {
                    dismissDialog(DIALOG_PANEL);
                }
                catch (IllegalArgumentException e) {
                    Log.d(LOG_TAG, e.toString());
                }
				Toast.makeText(this, getString(R.string.no_summary), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.image_my_library:
            // The library screen is restarted with CLEAR_TOP when the intent has extras without
            // "entered_from_library", or when the book came from an outside file. Otherwise
            // finishing returns to the screen underneath.
            if ((getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("entered_from_library", false)) || !mLoadFromNumilog) {
                Intent libraryIntent;

                if (NumilogUtils.testIfSmartphoneScreen(this)) {
                    libraryIntent = new Intent(this, MyLibraryActivityNormal.class);
                } else {
                    libraryIntent = new Intent(this, MyLibraryActivityLarge.class);
                }
                libraryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(libraryIntent);

                finish();
            }
            else {
                finish();
            }
			break;

		case R.id.image_market:
			showBookDetail();
			break;

		// ZOOM
		case R.id.image_zoom_in:
			// Grows the font by one scaled step if the result stays within the maximum. With size
			// 14, step 2 and maximum 24 the size becomes 16, and zoom-out is enabled again because
			// 16 is above the minimum. The size is saved either way, but CHANGE_FONT_SIZE runs
			// only when it actually changed.
			Log.d(LOG_TAG, "zoom in");
			int oldFontSize = mEpubFontSize;
			if ((mEpubFontSize + mUserSettingManager.getEpubFontStep(scale)) <= mUserSettingManager.getEpubMaxFont(scale)) {
				mEpubFontSize = mEpubFontSize + mUserSettingManager.getEpubFontStep(scale);
				// CHECK MIN FONT SIZE
				if (mEpubFontSize > mUserSettingManager.getEpubMinFont(scale)) {
					imgViewZoomOut.setImageResource(R.drawable.zoom_out);
					imgViewZoomOut.setOnClickListener(this);
				} else {
					imgViewZoomOut.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							return;
						}
					});
				}
				// CHECK MAX FONT SIZE
				if (mEpubFontSize >= mUserSettingManager.getEpubMaxFont(scale)) {
					imgViewZoomIn.setImageResource(R.drawable.zoom_in_disable);
				} else {
					imgViewZoomIn.setImageResource(R.drawable.zoom_in);
					imgViewZoomIn.setOnClickListener(this);
				}
			}

			else {
				Log.d(LOG_TAG, "max font reached");
			}
			Log.d(LOG_TAG, "mEpubFontSize " + mEpubFontSize);
			mUserSettingManager.setEpubFontSize(mEpubFontSize);
			mUserSettingManager.saveUserPreferences();

			// Re-load current page

			Log.d("TAG", "++ fsize = " + String.valueOf(mEpubFontSize));
			if (mEpubFontSize != oldFontSize) {
				mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.CHANGE_FONT_SIZE, 0);
			}

            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
			break;

		case R.id.image_zoom_out:
			// Mirror of zoom in. It shrinks by one step only when the result stays at or above the
			// scaled minimum, updates both button states, and re-renders only on change.
			Log.d("TAG", "zoom out");
			oldFontSize = mEpubFontSize;
			if ((mEpubFontSize - mUserSettingManager.getEpubFontStep(scale)) >= mUserSettingManager.getEpubMinFont(scale)) {
				mEpubFontSize = mEpubFontSize - mUserSettingManager.getEpubFontStep(scale);
				// CHECK MAX FONT SIZE
				if (mEpubFontSize < mUserSettingManager.getEpubMaxFont(scale)) {
					imgViewZoomIn.setImageResource(R.drawable.zoom_in);
					imgViewZoomIn.setOnClickListener(this);
				} else {
					imgViewZoomIn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							return;
						}
					});

				}

				// CHECK MIN FONT SIZE
				if (mEpubFontSize <= mUserSettingManager.getEpubMinFont(scale)) {

					imgViewZoomOut.setImageResource(R.drawable.zoom_out_disable);

				} else {

					imgViewZoomOut.setImageResource(R.drawable.zoom_out);
					imgViewZoomOut.setOnClickListener(this);

				}

			}

			else {
				Log.d(LOG_TAG, "min font reached");
			}

			Log.d(LOG_TAG, "mEpubFontSize " + mEpubFontSize);
			mUserSettingManager.setEpubFontSize(mEpubFontSize);
			mUserSettingManager.saveUserPreferences();
			Log.d("TAG", "-- fsize = " + String.valueOf(mEpubFontSize));
			// Re-load current page
			if (mEpubFontSize != oldFontSize) {
				mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.CHANGE_FONT_SIZE, 0);
			}
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
			break;

		case R.id.image_day_night_mode:
			// Toggles day and night mode. Any other stored value is left unchanged. The change is
			// saved and re-rendered through CHANGE_DISPLAY_MODE.
			if (mDayNightMode == Constants.DAY_MODE) {
				mDayNightMode = Constants.NIGHT_MODE;
			} else if (mDayNightMode == Constants.NIGHT_MODE) {
				mDayNightMode = Constants.DAY_MODE;

			}
			mUserSettingManager.setmDayNightMode(mDayNightMode);
			mUserSettingManager.saveUserPreferences();
			mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.CHANGE_DISPLAY_MODE, 0);
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
			break;

		case R.id.image_orientation:

			/*
			 * Orientation: lock the current orientation or follow the sensor
			 */
			if (mUserSettingManager.getmReadMode() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				mUserSettingManager.setmReadMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				if (mDisplayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (mDisplayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				mUserSettingManager.setmReadMode(mDisplayMode);
			}
            mUserSettingManager.saveUserPreferences();

            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }

			break;

		case R.id.image_vis_a_vis:

			// Toggles the two-page mode and re-renders with new bitmap sizes through
			// GO_LOCATION_REFRESH_PAGE. The setting is stored in the settings object and saved on
			// the next saveUserPreferences, for example in onStop.
			if (mTabletteLandscapeMode == 1) {
				mTabletteLandscapeMode = 0;
			} else {
				mTabletteLandscapeMode = 1;
			}
			mUserSettingManager.setTabletteLandscapeMode(mTabletteLandscapeMode);
			mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
			mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
			break;

		case R.id.image_recherche:
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
			removeDialog(SEARCH_DIALOG);
			showDialog(SEARCH_DIALOG);
			// Forces the soft keyboard open for the search field.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			break;

		case R.id.image_signet:
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }

			removeDialog(BOOKMARK_DIALOG);
			showDialog(BOOKMARK_DIALOG);

			break;
		case R.id.image_surlignage:
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_open_menu_surlignage));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }

			removeDialog(SELECTIONS_DIALOG);
			showDialog(SELECTIONS_DIALOG);

			break;

		case R.id.image_note:
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_open_menu_note));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }

			removeDialog(NOTES_DIALOG);
			showDialog(NOTES_DIALOG);

			break;

		}

	}

	/**
	 * Id of the single-page bookmark shown on the current screen.
	 */
	private long getCurrentBookmarkId() {
		return getCurrentBookmarkId(Constants.MARKER_TYPE_BOOKMARK);
	}

	/**
	 * Looks for a marker of type1 and falls back to type2 when none is found, using 0 as the
	 * not-found value.
	 */
	private long getCurrentBookmarkId(int type1, int type2) {

		long id = getCurrentBookmarkId(type1);
		if (id == 0) {
			id = getCurrentBookmarkId(type2);
		}
		return id;
	}

	private long getCurrentBookmarkId(int type) {
		// Returns the id of the first bookmark of the given type whose start the SDK places on the
		// current screen, or 0. Bookmarks of other types on screen are skipped.
		long idMarker = 0;
		Log.d(LOG_TAG, "NUMBER OF BOOKMARKS = " + mMarkerManager.getmListBookMarks().size());
		for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
			Log.d(LOG_TAG, "BOOKMARK " + i + " = " + mMarkerManager.getmListBookMarks().get(i).getStart().toString());
			if (RmsdkWrapper.getInstance().isThisBookmarkInCurrentScreen(mMarkerManager.getmListBookMarks().get(i).getStart().toString(), mTabletteLandscapeMode) == 1) {
				if (mMarkerManager.getmListBookMarks().get(i).getType() == type) {
					idMarker = mMarkerManager.getmListBookMarks().get(i).getIdMarker();
					return idMarker;
				}
			}

		}
		return idMarker;
	}

	// ####################################################################
	// Progress Dialog

	@Override
	public void showProgress(boolean clearCache) {

		// Shows the spinner. With clearCache, the old page is also hidden and the cache dropped,
		// so stale screens are not shown while the new render runs.
		mProgressBar.setVisibility(View.VISIBLE);
		if (clearCache) {
			setClearCurrentScreen();
		}
	}

	@Override
	protected void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
			Log.d(LOG_TAG, "Terminate start");
		}
		if (mPageLoader != null) {
			mPageLoader.clearCache();
			mPageLoader = null;
		}
		terminateAllTask();
		RmsdkWrapper.getInstance().closeBook();
		Log.d("TAG", "AdobeReaderActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Save Last opened page
		final String bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
		if (mBookMarkLocation == null || (bookMarkLocation != null && bookMarkLocation.compareTo(mBookMarkLocation) != 0)) {
			mBookMarkLocation = bookMarkLocation;
			DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, bookMarkLocation);
		}
		if (mUserSettingManager != null)
			mUserSettingManager.saveUserPreferences();

		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getString(R.string.menu));
		menu.add(0, DELETE_MARKER_ID, 0, R.string.txt_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("LISTS", "onContextItemSelected");
		// The row comes from mListMarker, the list of the marker dialog built last. Only the
		// database row is removed; the in-memory marker lists and the SDK highlights are left as
		// they are.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Cursor curs = (Cursor) mListMarker.getItemAtPosition(info.position);
		mIdMarkerSelected = curs.getInt(curs.getColumnIndex("_id"));
		curs.close();
		boolean result = false;

		if (item.getItemId() == DELETE_MARKER_ID) {
			DataBaseNumilog dbHelper = new DataBaseNumilog(this);
			dbHelper.open();
			if (dbHelper.deleteMarker(mIdMarkerSelected) == false) {
				Log.e("TAG", "error while deletion");

			} else {
				Log.d("TAG", "deletion succeeded");
			}
			mListMarker.invalidate();
			dbHelper.close();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.d("LISTS", "on long item click");
		// Records the pressed row's id and returns true, so the normal item click does not also
		// fire.
		final Cursor curs = (Cursor) mListMarker.getItemAtPosition(arg2);
		mIdMarkerSelected = curs.getInt(curs.getColumnIndex("_id"));
		curs.close();
		showDialog(DELETE_MARKER_DIALOG);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		 if(mUserSettingManager.getmReadMode() == ActivityInfo.SCREEN_ORIENTATION_SENSOR && mRotationEnable) {
		    mRotationEnable = false;
			mImgPage.setVisibility(View.INVISIBLE);

			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION " + newConfig.orientation);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mDisplayMode = 1;
				mTabletteLandscapeMode = 0;
			} else {
				mDisplayMode = 0;

				if (mScreenLarge == 1) {
					mTabletteLandscapeMode = mUserSettingManager.getTabletteLandscapeMode();
				}
			}

			terminateAllTask();
			if (mIsAsynchronousBusy) {
				mStartLoadCurrentPage = true;
			} else {
				// relocate the page
				mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
				Log.d(LOG_TAG, "Restart Load");
				mMainTask = new AsynchronousDoActionRMSDK(this).execute(Constants.GO_TO_LOCATION, 0);
			}
		} else {
			Log.d(LOG_TAG, "avoid rotation");

		}
        try {
            dismissDialog(DIALOG_PANEL);
        }
        catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, e.toString());
        }
	}

	@Override
	public void onCancelDialog() {
        // Cancelling the loading dialog ends the activity, or defers the close until the running
        // render finishes.
        if (mIsAsynchronousBusy) {
            mRequestClose = true;
        }
        else {
            finish();
        }
	}

	private void terminateAllTask() {
		// Cancels the pending action task and any preload, and clears the displayed screen.
		if (mMainTask != null) {
			mMainTask.cancel(true);
			mMainTask = null;
		}
		if (mPageLoader != null) {
			mPageLoader.cancelPreload();
			setClearCurrentScreen();

		}
	}

	/* ****** SLIDER LISTENER ******* */

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only updates the panel label while dragging, with 0 shown as page 1. The jump itself
		// happens in onStopTrackingTouch.
		int pageNumer = progress;
		if (pageNumer == 0) {
			pageNumer = 1;
		}
		mPanelTvPage.setText("page: " + String.valueOf(pageNumer) + "/" + String.valueOf(mPageCount));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Jumps to the released slider position through GO_TO_PAGE and closes the panel. While a
		// render is running, the release is ignored.
		if (mIsAsynchronousBusy == false) {
			setProgress(seekBar.getProgress());
			mRequestedPage = seekBar.getProgress();
			if (mRequestedPage == 0) {
				mRequestedPage = 1;
			}
			mMainTask = new AsynchronousDoActionRMSDK(this).execute(Constants.GO_TO_PAGE, 0);
            try {
                dismissDialog(DIALOG_PANEL);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, e.toString());
            }
		} else {
			Log.d(LOG_TAG, "mIsAsynchronousBusy is true");
		}
	}

	@Override
	public void dismissDialog() {

        try {
            // Finishes opening. It hides the loading dialog, shows the corner bookmarks found in
            // goLoading, and shows the first screen or the bitmap error. For an excerpt with 12
            // pages, index 11 gives 12 <= 12, so the end dialog opens at once.
            dismissDialog(PROGRESSDIALOG_KEY1);
        }
        catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, e.toString());
        }

		if (mIsPageMarked) {
			mImgBookmarkRight.setVisibility(View.VISIBLE);
		}

		if (mIsLeftPageMarked) {
			mImgBookmarkLeft.setVisibility(View.VISIBLE);
		}

		// IF BITMAP NOT CREATED
		if (mCurrentBitmap == null) {
			showDialog(BITMAP_NOT_CREATED_ID);
		}
		else {
            try {
                Log.d(LOG_TAG, "setCurrentScreen from dismissDialog");
                setCurrentScreen();
            }
            catch (IndexOutOfBoundsException e) {
                showDialog(BITMAP_NOT_CREATED_ID);
            }

			if (mIsExcerept && mPageCount <= (mCurrentPagePosition+1)) {
				showDialog(EXCEREPT_DIALOG);
			}

			Log.d(LOG_TAG, "Book opened");
			Utils.logNativeHeap();
		}
	}

	/********************************************/
	/* BEGIN ASYNCHRONOUS THREAD FOR OTHER ACTIONS */
	/********************************************/

	@Override
	public Integer doAction(int action, int param) {
		// Runs one rendering action under the busy gate and returns the code passed to
		// dismissProgress. It returns -1 when busy or when nothing was rendered, 0 on most
		// successes, 10 for a successful GO_TO_LOCATION, and BOOKMARK_ADDED or BOOKMARK_DELETED.
		// The gate stays set until onPreLoadPageEnded or onCancel.
		int result = -1;

		if (mIsAsynchronousBusy == false) {

			mIsAsynchronousBusy = true;
			Log.d(LOG_TAG, "doAction : mIsAsynchronousBusy = " + mIsAsynchronousBusy);

			if (mPageLoader == null) {

				mPageLoader = new RmsdkPageLoader(this, mDayNightMode, mBitmapWidth, mBitmapHeight);

			}
			String bookMarkLocation;
			// the given action decides what to do in doAct
			switch (action) {
			case Constants.GO_TO_NEXT_SCREEN:
				// Fallback when the next screen was not cached. loadNextPage already moved the
				// SDK, so this only renders the SDK's current location.
				Log.d(LOG_TAG, "GO_TO_NEXT_SCREEN");
				isModeSearch = false;
				isModeSearchResult = false;
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
				if (bookMarkLocation != null) {
					result = 0;
					searchForBookMarks();

					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

				}

				break;
			case Constants.GO_TO_PREVIOUS_SCREEN:
				// Fallback when the previous screen was not cached. loadPreviousPage already moved
				// the SDK, so only the current location is rendered.
				Log.d(LOG_TAG, "Constants.GO_TO_PREVIOUS_SCREEN");
				isModeSearch = false;
				isModeSearchResult = false;

				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
				if (bookMarkLocation != null) {
					result = 0;
					searchForBookMarks();
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

				}
				break;
			case Constants.CHANGE_FONT_SIZE:
				Log.d(LOG_TAG, "Constants.CHANGE_FONT_SIZE");

				isModeSearch = false;
				isModeSearchResult = false;
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
				// Reflowing with the new size changes pagination, so the page count and bitmap
				// size are read again after rendering.
				RmsdkWrapper.getInstance().setFontSize(mEpubFontSize);
				if (bookMarkLocation != null) {
					result = 0;
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					// Update Page Number
					int[] bookProperties = getBookProperties(mScreenWidth, mScreenHeight, mDisplayMode, mTabletteLandscapeMode);

					Log.d(LOG_TAG, "New N.PAGE = " + bookProperties[0]);

					mPageCount = bookProperties[0];
					mBitmapWidth = bookProperties[1];
					mBitmapHeight = bookProperties[2];

					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

				}
				break;
			case Constants.CHANGE_DISPLAY_MODE:
				Log.d("TAG", "Constants.CHANGE_DISPLAY_MODE");
				isModeSearch = false;
				isModeSearchResult = false;
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
				if (bookMarkLocation != null) {
					result = 0;
					// The loader needs the new mode before rendering, so colours follow it.
					mPageLoader.setNightMode(mDayNightMode);
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
				}
				break;

			case Constants.LOAD_SELECTION:
				Log.d(LOG_TAG, "LOAD_SELECTION");
				isModeSearch = false;
				isModeSearchResult = false;

				// Adds the just-saved range to the SDK and repositions on the current location, so
				// the re-rendered page shows the new highlight.
				int indicator = RmsdkWrapper.getInstance().loadHighLight(mStartLocation, mLastEndLocation);
				Log.d(LOG_TAG, "LOAD_SELECTION : loadHighLight = " + indicator);

				String loc = RmsdkWrapper.getInstance().getBookMark(0);
				Log.d("TAG", "LOAD_SELECTION : Java request of setHostOnLocation");
				RmsdkWrapper.getInstance().setHostOnLocation(loc);

				mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();
				mCurrentBitmap = mPageLoader.loadPage(loc, mTabletteLandscapeMode, false);

				break;
			case Constants.BOOKMARK_ACTION:
				// add a bookmark: param 0 = right corner, otherwise left page
				isModeSearch = false;
				isModeSearchResult = false;
				Log.i(LOG_TAG, "param = " + param);
				// Param 0 bookmarks the current screen's first location as a single or right
				// bookmark. Any other value bookmarks the left page's location (getBookMark(1)) as
				// MARKER_TYPE_BOOKMARK_LEFT. The list is reloaded so the new marker's id is
				// available for deletion.
				if (param == 0) {
					bookMarkLocation = new String(RmsdkWrapper.getInstance().getBookMark(0));
					String chapter = NumilogUtils.getChapterFromLocation(bookMarkLocation);
					String chapterName = mPageLoader.getChapterNameFromNumber(chapter);
					Log.i(LOG_TAG, "bookMarkLocation = " + bookMarkLocation + " , mCurrentPagePosition = " + mCurrentPagePosition + " , chapter = " + chapter);

					Marker m = new Marker(mBookNumilogId, "", bookMarkLocation, "", Constants.MARKER_TYPE_BOOKMARK, mCurrentPagePosition + 1, chapterName != null ? chapterName : "");
					mMarkerManager.addBookMark(m);
					mIsPageMarked = true;
					mMarkerManager.saveBookMarks(AdobeReaderActivityNewCache.this);

					mMarkerManager.getmListBookMarks().clear();
					mMarkerManager.loadBookMarks(this);
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					result = BOOKMARK_ADDED;

				} else {
					// CASE LEFT
					bookMarkLocation = new String(RmsdkWrapper.getInstance().getBookMark(1));
					String chapter = NumilogUtils.getChapterFromLocation(bookMarkLocation);
					String chapterName = mPageLoader.getChapterNameFromNumber(chapter);
					Log.i(LOG_TAG, "bookMarkLocation = " + bookMarkLocation + " , mCurrentPagePosition = " + mCurrentPagePosition + " , chapter = " + chapter);

					Marker m = new Marker(mBookNumilogId, "", bookMarkLocation, "", Constants.MARKER_TYPE_BOOKMARK_LEFT, mCurrentPagePosition + 1, chapterName != null ? chapterName
							: "");
					mMarkerManager.addBookMark(m);
					mIsLeftPageMarked = true;
					mMarkerManager.saveBookMarks(AdobeReaderActivityNewCache.this);

					mMarkerManager.getmListBookMarks().clear();
					mMarkerManager.loadBookMarks(this);
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					result = BOOKMARK_ADDED;

				}

				break;

			case Constants.LAUNCH_SEARCH:
				Log.d(LOG_TAG, "Constants.LAUNCH_SEARCH");
				NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_Search_in_ebook));
				NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
				isModeSearch = true;
				isModeSearchResult = false;
				String locationStartSearch = null;
				// Continues after the end of the last hit, or starts without a location on a new
				// search.
				if (mSearchResult.size() > 0) {
					locationStartSearch = mSearchResult.get(mSearchResult.size() - 1).getmEnd();
				} else {
					mSearchResult.clear();
				}

				int countResultSearch = 0;

				// Collects up to 10 hits per run and stops early when the SDK returns null. A hit
				// with no neighbouring text is skipped, but the search still moves past its end.
				// With 10 hits already stored, a second run can bring the list to 20.
				while (countResultSearch < 10) {

					Object[] searchReturnArray = RmsdkWrapper.getInstance().searchStringFromLocation(locationStartSearch, mSearchString);

					if (searchReturnArray == null) {
						break;
					}

					if (searchReturnArray != null) {
						SearchResult currentSearchResult = new SearchResult();
						currentSearchResult.setmStart(searchReturnArray[0].toString());
						currentSearchResult.setmEnd(searchReturnArray[1].toString());
						// getPageNumberForLocation
						int pageNumber = RmsdkWrapper.getInstance().getPageNumberForLocation(searchReturnArray[0].toString());
						String voisins = RmsdkWrapper.getInstance().searchTextNeighbour(searchReturnArray[0].toString(), searchReturnArray[1].toString());
						// Remove \n in text for the searchResultAdapter
						if (voisins != null) {
							voisins = voisins.replace("\n", " ");
						}

						String text = NumilogUtils.appendTextWithDots(voisins);

						currentSearchResult.setmPage(pageNumber);
						currentSearchResult.setmText(text);
						if (voisins != null) {
							mSearchResult.add(currentSearchResult);
							countResultSearch++;
						}
						locationStartSearch = searchReturnArray[1].toString();
					}
				}

				break;
			case Constants.GO_TO_LOCATION:
				Log.i(LOG_TAG, "GO_TO_LOCATION");
				animation_type = NO_SPECIAL_ACTION;
				String targetLocation = null;

				mIsPageMarked = false;
				mIsLeftPageMarked = false;

				// Picks the target by mGoLocationType. Only the search branch checks its index
				// against the list bounds.
				if (mGoLocationType == Constants.GO_LOCATION_SEARCH) {
					// search result

					if (mSearchResult.size() > 0 && mSelectedSearch < mSearchResult.size() && mSelectedSearch >= 0) {
						targetLocation = mSearchResult.get(mSelectedSearch).getmStart();
						mInedxHighlight = RmsdkWrapper.getInstance().showHighLightSearch(mSearchResult.get(mSelectedSearch).getmStart(),
								mSearchResult.get(mSelectedSearch).getmEnd());
						isModeSearchResult = true;
					}

				} else if (mGoLocationType == Constants.GO_LOCATION_NOTE) {
					// note
					if (mMarkerManager.getmListNotes().size() > 0) {
						targetLocation = mMarkerManager.getmListNotes().get(mSelectedNotes).getStart();

					}

				} else if (mGoLocationType == Constants.GO_LOCATION_SELECTION) {
					// selection
					if (mMarkerManager.getmListSelections().size() > 0) {
						targetLocation = mMarkerManager.getmListSelections().get(mSelectedSelection).getStart();

					}

				} else if (mGoLocationType == Constants.GO_LOCATION_BOOKMARK) {
					// bookmark
					if (mMarkerManager.getmListBookMarks().size() > 0) {
						targetLocation = mMarkerManager.getmListBookMarks().get(mSelectedBookmark).getStart();

					}
				} else if (mGoLocationType == Constants.GO_LOCATION_SUMMARY) {
					// summary
					if (mSummaryListString.length > 0) {
						targetLocation = mPageLoader.getTargetLocationForSummary(mSelectedSummary);
					}
				} else if (mGoLocationType == Constants.GO_LOCATION_MARKER) {
					// marker
					if (mLocationAsString != null) {
						Log.d("TAG", "setHostOnLocation Marker");
						targetLocation = mLocationAsString;
					}
				} else if (mGoLocationType == Constants.GO_LOCATION_REFRESH_PAGE) {
					Log.i(LOG_TAG, "GO_LOCATION_REFRESH_PAGE");
					// After a rotation or a two-page toggle, the bitmap size is recomputed for the
					// new layout and the SDK is repositioned by page index, because a location
					// alone does not fix the new layout.
					mSelectionView.selectionDisplayMode = mDisplayMode;
					// Set the Size of the Image and its Dimensions
					WindowManager w = getWindowManager();
					Display display = w.getDefaultDisplay();
					mScreenWidth = display.getWidth();
					mScreenHeight = display.getHeight();

					if (mDisplayMode == 1) {
						int[] bookProperties = getBookProperties(mScreenWidth, mScreenHeight, mDisplayMode, mTabletteLandscapeMode);
						mBitmapWidth = bookProperties[1];
						mBitmapHeight = bookProperties[2];
						mPageLoader.setWidth(mBitmapWidth);
						mPageLoader.setHeight(mBitmapHeight);
					} else if (mDisplayMode == 0) {
						int[] bookProperties = getBookProperties(mScreenWidth, mScreenHeight, mDisplayMode, mTabletteLandscapeMode);
						mBitmapWidth = bookProperties[1];
						mBitmapHeight = bookProperties[2];
						mPageLoader.setWidth(mBitmapWidth);
						mPageLoader.setHeight(mBitmapHeight);
					}
					RmsdkWrapper.getInstance().setHostOnPage(mCurrentPagePosition);
					targetLocation = RmsdkWrapper.getInstance().getBookMark(0);

				}
				if (targetLocation != null) {

					result = 10;
					Log.d(LOG_TAG, "GO_TO_LOCATION : Java request of setHostOnLocation");
					RmsdkWrapper.getInstance().setHostOnLocation(targetLocation);

					// Writes the position to the database only when it differs from the last one
					// written.
					if (mBookMarkLocation == null || (targetLocation != null && targetLocation.compareTo(mBookMarkLocation) != 0)) {
						mBookMarkLocation = targetLocation;
						DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, targetLocation);
					}

					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();
					searchForBookMarks();
					mCurrentBitmap = mPageLoader.loadPage(targetLocation, mTabletteLandscapeMode, false);
					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

					if (isModeSearch) {
						// The search highlight was active while the page was rendered, so it
						// appears in this bitmap. It is then removed from the SDK.
						RmsdkWrapper.getInstance().removeHighLightForSearch(mInedxHighlight);
						isModeSearch = false;
					}
					if (param == BOOKMARK_DELETED) {
						result = BOOKMARK_DELETED;
					}
				}
				break;

			case Constants.GO_TO_PAGE:
				Log.d(LOG_TAG, "GO_TO_PAGE");
				animation_type = NO_SPECIAL_ACTION;

				isModeSearch = false;
				isModeSearchResult = false;

				mIsPageMarked = false;
				mIsLeftPageMarked = false;

				// The slider is one-based and the SDK zero-based, so page 42 becomes index 41.
				RmsdkWrapper.getInstance().setHostOnPage(mRequestedPage - 1);
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);

				if (bookMarkLocation != null) {
					result = 0;

					searchForBookMarks();
					mCurrentBitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, false);
					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();
					if (mBookMarkLocation == null || (bookMarkLocation != null && bookMarkLocation.compareTo(mBookMarkLocation) != 0)) {
						mBookMarkLocation = bookMarkLocation;
						DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, bookMarkLocation);
					}
					mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

				}
				break;
			}

		}

		// Return our finished value
		return result;
	}

	/**
	 * Only sets the corner flags to true, so callers reset them first. In single-page mode any
	 * bookmark on screen marks the right corner. In two-page mode the bookmark type picks the left
	 * or right corner.
	 */
	private void searchForBookMarks() {
		int i;
		if (mTabletteLandscapeMode == 0) {
			for (i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
				if (RmsdkWrapper.getInstance().isThisBookmarkInCurrentScreen(mMarkerManager.getmListBookMarks().get(i).getStart().toString(), mTabletteLandscapeMode) == 1) {
					mIsPageMarked = true;
					break;

				}
			}
		} else if (mTabletteLandscapeMode == 1) {
			for (i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
				if (RmsdkWrapper.getInstance().isThisBookmarkInCurrentScreen(mMarkerManager.getmListBookMarks().get(i).getStart().toString(), mTabletteLandscapeMode) == 1) {
					int type =  mMarkerManager.getmListBookMarks().get(i).getType();
					if(type == Constants.MARKER_TYPE_BOOKMARK_LEFT) {
						mIsLeftPageMarked = true;
					}
					else if(type == Constants.MARKER_TYPE_BOOKMARK) {
						mIsPageMarked = true;
					}
				}
			}

		}

	}

	@Override
	public void dismissProgress(int result) {
		// Reset the task

		mMainTask = null;
		Log.d(LOG_TAG, "restart ended");

		mSelectionView.invalidate();

		// CHECK ACTION
		if (animation_type == Constants.ANIMATION_PREVIOUS) {
			mImgPage.startAnimation(animationLeft);

		} else if (animation_type == Constants.ANIMATION_NEXT) {
			mImgPage.startAnimation(animationRight);
		}
		// IF BITMAP NOT CREATED
		if (mCurrentBitmap == null) {
			showDialog(BITMAP_NOT_CREATED_ID);

		} else {

			// While the selection view is active the save dialog is offered again.
			if (!isInReadingMode) {
				showDialog(SAVE_SELECTION_ID);
			}

			Log.i(LOG_TAG, "RIGHT CORNER : " + mIsPageMarked);
			if (mIsPageMarked) {

				mImgBookmarkRight.setVisibility(View.VISIBLE);

				// Call Toast
				if (result == BOOKMARK_ADDED) {
					getCustomToast().show();
				}
			} else {

				mImgBookmarkRight.setVisibility(View.GONE);
			}

			Log.i(LOG_TAG, "LEFT CORNER : " + mIsLeftPageMarked);
			if (mIsLeftPageMarked) {
				mImgBookmarkLeft.setVisibility(View.VISIBLE);

				// Call Toast
				if (result == BOOKMARK_ADDED && mTabletteLandscapeMode == 1) {
					getCustomToast().show();
				}
			} else {
				mImgBookmarkLeft.setVisibility(View.GONE);
			}

			// After LAUNCH_SEARCH the results list opens. After jumping to a hit the search panel
			// opens instead, with previous hidden at the first hit and next hidden at the last
			// loaded hit.
			if (isModeSearch && !isModeSearchResult) {
				fillDataSearch();
			}
			if (isModeSearchResult) {
				mSearchPanel = (RelativeLayout) findViewById(R.id.search_panel);
				mSearchPanel.setVisibility(View.VISIBLE);
				mSearchPanel.bringToFront();

				mSearchPrevious = (TextView) findViewById(R.id.tv_search_previous);
				// Check End Selection Search
				if (mSelectedSearch == 0) {
					mSearchPrevious.setVisibility(View.GONE);
				} else {
					mSearchPrevious.setVisibility(View.VISIBLE);
					mSearchPrevious.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mIsLoadPreviousSearchBusy == false) {
								mIsLoadPreviousSearchBusy = true;
								mSelectedSearch--;
								isModeSearch = true;
								mGoLocationType = Constants.GO_LOCATION_SEARCH;
								mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);

							}

						}
					});
				}

				mSearchFinish = (TextView) findViewById(R.id.tv_search_finish);
				mSearchFinish.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing the search hides the panel and re-renders the page, which no
						// longer has the hit highlight.
						isModeSearchResult = false;
						mSearchPanel.setVisibility(View.GONE);
						mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
						mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);

					}

				});

				mSearchNext = (TextView) findViewById(R.id.tv_search_next);
				if (mSelectedSearch == mSearchResult.size() - 1) {
					mSearchNext.setVisibility(View.GONE);
				} else {
					mSearchNext.setVisibility(View.VISIBLE);

					mSearchNext.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mIsLoadNextSearchBusy == false) {
								mIsLoadNextSearchBusy = true;
								mSelectedSearch++;
								isModeSearch = true;
								mGoLocationType = Constants.GO_LOCATION_SEARCH;
								mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.GO_TO_LOCATION, 0);

							}
						}
					});
				}
			}

			if (mDayNightMode == Constants.NIGHT_MODE) {
				mRelativeLayoutReader.setBackgroundResource(R.color.black);
			} else if (mDayNightMode == Constants.DAY_MODE) {
				mRelativeLayoutReader.setBackgroundResource(R.color.white);
			}
			if (mHorizontalSlider != null) {
				mHorizontalSlider.setEnabled(true);
			}
			Log.d(LOG_TAG, "setCurrentScreen from dismissProgress");
			setCurrentScreen(result);
			Log.d(LOG_TAG, "Book Action");
			Utils.logNativeHeap();
		}

	}

	/********************************************/
	/* END ASYNCHRONOUS THREAD FOR OTHER ACTIONS */
	/********************************************/

	// ########################################################################
	// Build MatrixCursor for SearchResults

	/**
	 * Adds a row to the search result {@link MatrixCursor}.
	 * 
	 * @param projection
	 *            the columns of the data to insert.
	 * @param values
	 *            the row buffer to fill and insert.
	 * 
	 */
	private void addValues(String[] projection, Object[] values, String value, int pageNumber, int rowId) {

		// A page of 0 produces an empty page label; fillDataSearch uses it for the trailing rows.
		// A hit on index 4 arrives as 5 and shows "Page 5". Any column other than text or page
		// gets rowId. The caller's values buffer is reused for every row.
		final int sz = projection.length;
		for (int i = 0; i < sz; i++) {
			final String column = projection[i];

			if (Search.TEXT.equals(column)) {
				values[i] = value;
			} else if (Search.PAGE.equals(column)) {
				if (pageNumber == 0)
					values[i] = "";
				else
					values[i] = "Page " + pageNumber;
			} else {
				values[i] = rowId;
			}
		}
		mCursorResultString.addRow(values);
	}

	/**
	 * Static class containing string constant columns used for search.
	 */
	private static class Search {

		/**
		 * "_id" is the id column that CursorAdapter requires.
		 */
		public static String ID = "_id";
		public static String TEXT = "text";
		public static String PAGE = "page";

	}

	/**
	 * Rebuilds the results cursor with one row per hit and then reopens the results dialog. A
	 * positive count that is a multiple of ten adds a "more results" row; 20 hits give 21 rows and
	 * 7 hits give 7. No hits give a single "no result" row.
	 */
	private void fillDataSearch() {
		// build matrix cursor for result search
		String[] PROJECTION;
		PROJECTION = new String[] { Search.ID, Search.TEXT, Search.PAGE };

		mCursorResultString = new MatrixCursor(PROJECTION);

		// Add data to the cursor.
		final Object[] values = new Object[PROJECTION.length];

		if (mSearchResult != null && mSearchResult.size() > 0) {
			for (int i = 0; i < mSearchResult.size(); i++) {
				addValues(PROJECTION, values, mSearchResult.get(i).getmText(), mSearchResult.get(i).getmPage() + 1, i);
			}
		}

		if (mSearchResult.size() != 0 && mSearchResult.size() % 10 == 0) {
			addValues(PROJECTION, values, getString(R.string.add_result), 0, mSearchResult.size());

		} else if (mSearchResult.size() == 0) {
			addValues(PROJECTION, values, getString(R.string.no_result_found), 0, mSearchResult.size());
		}
		removeDialog(SEARCH_DIALOG_LIST_RESULT);
		showDialog(SEARCH_DIALOG_LIST_RESULT);

	}

	// ########################################################################
	// Custom Toast

	private Toast getCustomToast() {
		// Centred short toast for a new bookmark. Its content is only the toast layout.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		Toast toast = new Toast(this);

		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);

		return toast;
	}

	// ########################################################################
	// OnGesture interface
	@Override
	public void onLongPress(MotionEvent ev) {
		Log.i(LOG_TAG, "onLongPress");

	}

	/**
	 * Turns pages on a horizontal fling in reading mode. A right-to-left fling goes forward and a
	 * left-to-right fling goes back, or the turn is queued when busy. Any exception is swallowed.
	 * It always returns false, so flings never count as a detected gesture in onTouch.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (!isInReadingMode) {
			return false;
		}

		// do not call onFling if vertical movement is larger than SWIPE_MAX_OFF_PATH
		// Sometime when user make a swipe, he made a very short vertical movement
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// if swipe right to left
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Next Page
				if (mIsAsynchronousBusy == false && mIsLoadNextPageBusy == false) {
					mIsLoadNextPageBusy = true;
					loadNextPage();
				} else {
					mStartLoadNextPage = true;
				}

				// if swipe left to right
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// Previous Page
				if (mIsAsynchronousBusy == false && mIsLoadPreviousPageBusy == false) {
					mIsLoadPreviousPageBusy = true;
					loadPreviousPage();

				} else {
					mStartLoadPreviousPage = true;
				}

			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		Log.i(LOG_TAG, "onSingleTapUp");
		// Returning true makes the detector report single taps, which routes them into the
		// tap-zone branch of onTouch.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(LOG_TAG, "onDown");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.i(LOG_TAG, "onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(LOG_TAG, "onShowPress");

	}

	// Selection
	public boolean onActionDown(int x, int y) {

		// Hit-tests the converted touch point and snaps it to the start of a word. It returns
		// false when no text is under the finger, and onTouch passes that back to stop the
		// gesture.
		Log.d(LOG_TAG, "onActionDown");

		mStartLocation = RmsdkWrapper.getInstance().getLocationOnTouch(NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x),
				NumilogUtils.convertYtoSDKFormat(AdobeReaderActivityNewCache.this, y), mTabletteLandscapeMode, mScreenWidth, 1);
		Log.d(LOG_TAG, "START LOCATION 1 : " + mStartLocation);

		if (mStartLocation != null) {
			mStartLocation = RmsdkWrapper.getInstance().getWordFromBeginning(mStartLocation);
		}

		if (mStartLocation != null) {
			Log.d(LOG_TAG, "START LOCATION 2 : " + mStartLocation);
			Log.d(LOG_TAG, "REAL VALUES X Y: " + x + " , " + y);
			Log.d(LOG_TAG,
					"CONVERTED VALUES X Y: " + NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x) + " , "
							+ NumilogUtils.convertYtoSDKFormat(AdobeReaderActivityNewCache.this, y));
		} else {

			Log.d(LOG_TAG, "START LOCATION 1 : NULL");
		}

		mSelectionView.invalidate();

		if (mStartLocation == null) {

			return false;
		}

		return true;
	}

	/**
	 * Extends the selection to the word under the finger and rebuilds the highlight rectangles.
	 * With 1 box there is one rectangle. With 2, the boxes are merged if they share a line. With
	 * 3, the first two are handled that way and the third added. With 4 or more there is a first
	 * line, a merged middle block and the last box. Nothing changes while either end is missing.
	 */
	public void onActionMove(int x, int y) {
		Log.d(LOG_TAG, "onActionMove");

		mEndLocation = RmsdkWrapper.getInstance().getLocationOnTouch(NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x),
				NumilogUtils.convertYtoSDKFormat(AdobeReaderActivityNewCache.this, y), mTabletteLandscapeMode, mScreenWidth, 1);

		Log.d(LOG_TAG, "END LOCATION 1 : " + mEndLocation);
		Log.d(LOG_TAG, "REAL VALUES X Y: " + x + " , " + y);
		Log.d(LOG_TAG,
				"CONVERTED VALUES X Y: " + NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x) + " , "
						+ NumilogUtils.convertYtoSDKFormat(AdobeReaderActivityNewCache.this, y));

		if (mStartLocation == null || mEndLocation == null || (mStartLocation != null && mStartLocation.equals(""))
				|| (mEndLocation != null && mEndLocation.equals(""))) {
			Log.d(LOG_TAG, "NULL LOCATION DETECTED");

		} else {

			mLastEndLocation = RmsdkWrapper.getInstance().getWordFromEnd(mEndLocation);
			Log.d(LOG_TAG, "END LOCATION 2 : " + mLastEndLocation);

			int convertedX = NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x);
			int boxesNumber = RmsdkWrapper.getInstance().getBoxesCount(mStartLocation, mLastEndLocation, mTabletteLandscapeMode, convertedX, mScreenWidth);
			Log.d("BOXES", "boxesNumber = " + boxesNumber);

			if (mSelectionView.getListOfRects() != null) {
				mSelectionView.clear();
			}

			listOfRects.clear();

			if (boxesNumber > 0) {

				if (boxesNumber == 1) {

					addRect(0, convertedX);

				} else if (boxesNumber == 2) {
					verify2FirstRects(convertedX);

				} else if (boxesNumber == 3) {

					verify2FirstRects(convertedX);
					addRect(2, convertedX);

				} else {

					double[] firstBoxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, 0, mTabletteLandscapeMode, convertedX, mScreenWidth);
					double[] secondBoxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, 1, mTabletteLandscapeMode, convertedX, mScreenWidth);

					Log.d("BOXES", "BOX 0 :  LEFT : " + (int) firstBoxeRect[0] + ", TOP : " + (int) firstBoxeRect[1] + ", RIGHT : " + (int) firstBoxeRect[2] + ", BOTTOM : "
							+ (int) firstBoxeRect[3]);
					Log.d("BOXES", "BOX 1 :  LEFT : " + (int) secondBoxeRect[0] + ", TOP : " + (int) secondBoxeRect[1] + ", RIGHT : " + (int) secondBoxeRect[2] + ", BOTTOM : "
							+ (int) secondBoxeRect[3]);

					// verify if the first two boxes are on the same line
					if (((int) firstBoxeRect[1] == (int) secondBoxeRect[1]) && ((int) firstBoxeRect[3] == (int) secondBoxeRect[3])) {

						listOfRects.add(new Rect(NumilogUtils.reconvertXtoRealFormat(this, firstBoxeRect[0]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[1]),
								NumilogUtils.reconvertXtoRealFormat(this, secondBoxeRect[2]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[3])));

						Rect middleRect = new Rect();
						secondBoxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, 2, mTabletteLandscapeMode, convertedX, mScreenWidth);
						initMiddleRect(middleRect, secondBoxeRect);
						buildMiddleRect(middleRect, boxesNumber, convertedX);
						addRect(boxesNumber - 1, convertedX);

					} else {

						listOfRects.add(new Rect(NumilogUtils.reconvertXtoRealFormat(this, firstBoxeRect[0]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[1]),
								NumilogUtils.reconvertXtoRealFormat(this, firstBoxeRect[2]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[3])));

						Rect middleRect = new Rect();
						initMiddleRect(middleRect, secondBoxeRect);
						buildMiddleRect(middleRect, boxesNumber, convertedX);
						addRect(boxesNumber - 1, convertedX);

					}
				}
			}

			mSelectionView.handleNewListOfRects(listOfRects);

		}
		mSelectionView.invalidate();
	}

	/**
	 * Adds boxes 0 and 1 as one rectangle when their top and bottom match (same line), otherwise
	 * as two. Boxes come in SDK units and are converted back to screen units.
	 */
	private void verify2FirstRects(int convertedX) {

		double[] firstBoxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, 0, mTabletteLandscapeMode, convertedX, mScreenWidth);
		double[] secondBoxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, 1, mTabletteLandscapeMode, convertedX, mScreenWidth);

		Log.d("BOXES", "BOX 0 :  LEFT : " + (int) firstBoxeRect[0] + ", TOP : " + (int) firstBoxeRect[1] + ", RIGHT : " + (int) firstBoxeRect[2] + ", BOTTOM : " + (int) firstBoxeRect[3]);
		Log.d("BOXES", "BOX 1 :  LEFT : " + (int) secondBoxeRect[0] + ", TOP : " + (int) secondBoxeRect[1] + ", RIGHT : " + (int) secondBoxeRect[2] + ", BOTTOM : " + (int) secondBoxeRect[3]);

		// verify if the first two boxes are on the same line
		if (((int) firstBoxeRect[1] == (int) secondBoxeRect[1]) && ((int) firstBoxeRect[3] == (int) secondBoxeRect[3])) {

			listOfRects.add(new Rect(NumilogUtils.reconvertXtoRealFormat(this, firstBoxeRect[0]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[1]),
					NumilogUtils.reconvertXtoRealFormat(this, secondBoxeRect[2]), NumilogUtils.reconvertYtoRealFormat(this, firstBoxeRect[3])));

		} else {

			addRect(0, convertedX);
			addRect(1, convertedX);

		}
	}

	/**
	 * Adds box i converted to screen units, skipping a null box.
	 */
	private void addRect(int i, int x) {
		double[] boxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, i, mTabletteLandscapeMode, x, mScreenWidth);
		if (boxeRect != null) {
			Log.d("BOXES", "boxeRect " + i + " = [" + boxeRect[0] + "," + boxeRect[1] + "," + boxeRect[2] + "," + boxeRect[3] + "]");
			listOfRects.add(new Rect(NumilogUtils.reconvertXtoRealFormat(this, boxeRect[0]), NumilogUtils.reconvertYtoRealFormat(this, boxeRect[1]), NumilogUtils.reconvertXtoRealFormat(
					this, boxeRect[2]), NumilogUtils.reconvertYtoRealFormat(this, boxeRect[3])));
		}
	}

	/**
	 * Sets left, top and right of the middle block in SDK units. buildMiddleRect fills bottom.
	 */
	private void initMiddleRect(Rect middleRect, double[] boxeRect) {
		if (boxeRect != null) {

			middleRect.left = (int) boxeRect[0];
			middleRect.top = (int) boxeRect[1];
			middleRect.right = (int) boxeRect[2];
		}
	}

	/**
	 * Takes the bottom from box boxesNumber - 2 and widens left and right over boxes 2 to
	 * boxesNumber - 2. It then converts the block to screen units and adds it.
	 */
	private void buildMiddleRect(Rect middleRect, int boxesNumber, int convertedX) {
		double[] boxeRect = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, boxesNumber - 2, mTabletteLandscapeMode, convertedX, mScreenWidth);

		if (boxeRect != null) {
			middleRect.bottom = (int) boxeRect[3];
		}
		for (int i = 2; i < boxesNumber - 1; i++) {

			double[] boxeRect1 = RmsdkWrapper.getInstance().getBox(mStartLocation, mLastEndLocation, i, mTabletteLandscapeMode, convertedX, mScreenWidth);

			int left = (int) boxeRect1[0];
			int right = (int) boxeRect1[2];

			if (middleRect.left > left) {
				middleRect.left = left;
			}
			if (middleRect.right < right) {
				middleRect.right = right;
			}

		}
		listOfRects.add(new Rect(NumilogUtils.reconvertXtoRealFormat(this, middleRect.left), NumilogUtils.reconvertYtoRealFormat(this, middleRect.top), NumilogUtils.reconvertXtoRealFormat(
				this, middleRect.right), NumilogUtils.reconvertYtoRealFormat(this, middleRect.bottom)));

	}

	ArrayList<Rect> listOfRects = new ArrayList<Rect>();
	int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	PointF start = new PointF();

	/**
	 * Reused for each touch. getRealPoint shifts its x from zone-local to screen coordinates.
	 */
	private Point touchPoint = new Point();

	private long mPreviousTouchTime = 0;

	/**
	 * Back-key behaviour. A visible selection view is closed and reading mode resumes. Otherwise
	 * the activity ends, or the close is deferred with mRequestClose while a render runs.
	 */
	private void dismissSelectionViewOrFinish() {
        if (mSelectionView != null) {
            if (mSelectionView.isShown()) {
                isInReadingMode = true;
                mSelectionView.setVisibility(View.GONE);
                mSelectionView.clear();

                mFinishView.setVisibility(View.GONE);
            }
            else {
                if (mIsAsynchronousBusy) {
                    mRequestClose = true;
                }
                else {
                    finish();
                }
            }
        }
        else {
            if (mIsAsynchronousBusy) {
                mRequestClose = true;
            }
            else {
                finish();
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both SDK-version branches act the same. Back during search results reopens the results
		// list. Otherwise back closes the selection or the activity, and Menu opens the panel in
		// reading mode. Every key is reported as handled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isModeSearchResult) {
			removeDialog(SEARCH_DIALOG_LIST_RESULT);
			showDialog(SEARCH_DIALOG_LIST_RESULT);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isModeSearchResult) {
			removeDialog(SEARCH_DIALOG_LIST_RESULT);
			showDialog(SEARCH_DIALOG_LIST_RESULT);

		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Log.d(LOG_TAG, "onKeyDown Called in Android version < 2.0");
				dismissSelectionViewOrFinish();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Log.d(LOG_TAG, "onKeyDown Called in Android version >= 2.0");
				dismissSelectionViewOrFinish();

			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && isInReadingMode) {
				Log.d(LOG_TAG, "onKeyDown Called in Android version < 2.0");
				showDialog(DIALOG_PANEL);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && isInReadingMode) {
				Log.d(LOG_TAG, "onKeyDown Called in Android version >= 2.0");
				showDialog(DIALOG_PANEL);
			}

		}

		return true;

	}

	// ########################################################################
	// Load Next or Previous ViewDouble
	private void loadPreviousPage() {
		// Steps back one screen, or two in two-page mode when not already at the start. A cached
		// screen is shown at once with a left slide; otherwise GO_TO_PREVIOUS_SCREEN renders it
		// asynchronously. At the start it only releases the busy gate and hides the spinner.
		mIsPageMarked = false;
		mIsLeftPageMarked = false;

		isModeSearch = false;
		isModeSearchResult = false;

		int isAtBegining = RmsdkWrapper.getInstance().isAtBeginning();
		Log.d(LOG_TAG, "isAtBegining = " + isAtBegining);
		if (isAtBegining != 1) {

			mProgressBar.setVisibility(View.VISIBLE);

			Log.d("TAG", "Fling Left ");

			mIsPageMarked = false;
			mIsLeftPageMarked = false;

			RmsdkWrapper.getInstance().setHostOnPrevious();
			String bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
			// UPDATE LAST OPENED PAGE IN DATABASE
			if (mBookMarkLocation == null || (bookMarkLocation != null && bookMarkLocation.compareTo(mBookMarkLocation) != 0)) {
				mBookMarkLocation = bookMarkLocation;
				DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, bookMarkLocation);
			}

			if (mTabletteLandscapeMode == 1 && RmsdkWrapper.getInstance().isAtBeginning() != 1) {
				RmsdkWrapper.getInstance().setHostOnPrevious();
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
			}
			// Load the given pages and corresponding locations
			Bitmap bitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, true);
			if (bitmap != null) {
				// The busy gate stays set until the preload started by setCurrentScreen ends.
				mIsAsynchronousBusy = true;

				mCurrentBitmap = bitmap;

				setBookmarksInCurrentScreen();

				mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();
				Log.d(LOG_TAG, "setCurrentScreen from loadPreviousPage");
				setCurrentScreen();
				mImgPage.startAnimation(animationLeft);
				mImgPage.invalidate();
				Log.d(LOG_TAG, "Previous page");
				Utils.logNativeHeap();

			} else if (mCurrentPagePosition > 0) {
				// not cached: load the previous screen on an async thread
				mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this, false).execute(Constants.GO_TO_PREVIOUS_SCREEN, 0);
			}
		} else {
			mIsAsynchronousBusy = false;
			mProgressBar.setVisibility(View.GONE);
		}
		mIsLoadPreviousPageBusy = false;
	}

	/**
	 * Advances one screen, or two in two-page mode, and returns the SDK's end flag (1 at the end).
	 * In two-page mode it first steps forward to test whether the next screen is the end, then
	 * steps back. An excerpt shows its end dialog on its last page or when no page follows.
	 */
	protected int loadNextPage() {

		mIsPageMarked = false;
		mIsLeftPageMarked = false;

		isModeSearch = false;
		isModeSearchResult = false;

		int isAtEnd = RmsdkWrapper.getInstance().isAtEnd();
		Log.d(LOG_TAG, "isAtEnd = " + isAtEnd);

		// In two-page mode, check whether the next screen is at the end
		if (mTabletteLandscapeMode == 1) {
			RmsdkWrapper.getInstance().setHostOnNext();
			isAtEnd = RmsdkWrapper.getInstance().isAtEnd();

			RmsdkWrapper.getInstance().setHostOnPrevious();

		}
		if (isAtEnd != 1) {

			mProgressBar.setVisibility(View.VISIBLE);
			Log.d(LOG_TAG, "Fling Right ");

			mIsPageMarked = false;
			mIsLeftPageMarked = false;

			RmsdkWrapper.getInstance().setHostOnNext();
			String bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
			// UPDATE LAST OPENED PAGE IN DATABASE
			if (mBookMarkLocation == null || (bookMarkLocation != null && bookMarkLocation.compareTo(mBookMarkLocation) != 0)) {
				mBookMarkLocation = bookMarkLocation;
				DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, bookMarkLocation);
			}

			if (mTabletteLandscapeMode == 1 && RmsdkWrapper.getInstance().isAtEnd() != 1) {
				RmsdkWrapper.getInstance().setHostOnNext();
				bookMarkLocation = RmsdkWrapper.getInstance().getBookMark(0);
			}
			Bitmap bitmap = mPageLoader.loadPage(bookMarkLocation, mTabletteLandscapeMode, true);

			if (bitmap != null) {
				mIsAsynchronousBusy = true;
				mCurrentBitmap = bitmap;

				setBookmarksInCurrentScreen();

				mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

				Log.d(LOG_TAG, "setCurrentScreen from loadNextPage");
				setCurrentScreen();
				mImgPage.startAnimation(animationRight);
				mImgPage.invalidate();
				Log.d(LOG_TAG, "Next page");
				Utils.logNativeHeap();

			} else if (mCurrentPagePosition < mPageCount) {
				// not cached: load the next screen on an async thread
				mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this, false).execute(Constants.GO_TO_NEXT_SCREEN, 0);
			}

			if (mIsExcerept && mPageCount <= (mCurrentPagePosition+1)) {
				showDialog(EXCEREPT_DIALOG);
			}

		} else {
			mIsAsynchronousBusy = false;
			mProgressBar.setVisibility(View.GONE);
			if (mIsExcerept) {
				showDialog(EXCEREPT_DIALOG);
			}
		}
		mIsLoadNextPageBusy = false;
		return isAtEnd;
	}

	/**
	 * Recomputes the corner flags and shows or hides both corner images at once for turns served
	 * from the cache.
	 */
	private void setBookmarksInCurrentScreen() {
		searchForBookMarks();

		if (mIsPageMarked) {
			Log.d(LOG_TAG, "mIsPageMarked : " + mIsPageMarked);
			mImgBookmarkRight.setVisibility(View.VISIBLE);
		} else {
			mImgBookmarkRight.setVisibility(View.GONE);
		}

		if (mIsLeftPageMarked) {
			Log.d(LOG_TAG, "mIsLeftPageMarked : " + mIsLeftPageMarked);
			mImgBookmarkLeft.setVisibility(View.VISIBLE);
		} else {
			mImgBookmarkLeft.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the link target under the point, or null. The SDK is hit-tested only when the loader
	 * reports links on the current screen.
	 */
	private String checkIfLinkClicked(int x, int y) {
		String targetLocation = null;
		if (mPageLoader != null) {
			int numberOfLinks = mPageLoader.getNumberOfLinksForCurrentPage(mTabletteLandscapeMode, x, mScreenWidth);
			Log.i(LOG_TAG, "onTouch : numberOfLinks = " + numberOfLinks);
			if (numberOfLinks != 0) {
				String touchLocation = RmsdkWrapper.getInstance().getLocationOnTouch(NumilogUtils.convertXtoSDKFormat(AdobeReaderActivityNewCache.this, x),
						NumilogUtils.convertYtoSDKFormat(AdobeReaderActivityNewCache.this, y), mTabletteLandscapeMode, mScreenWidth, 0);
				Log.i(LOG_TAG, "onTouch : touchLocation = " + touchLocation);
				if (touchLocation != null) {
					targetLocation = mPageLoader.getTargetLocationFromLinks(touchLocation, mTabletteLandscapeMode, x, mScreenWidth);
				}
				Log.i(LOG_TAG, "onTouch : targetLocation = " + targetLocation);
			}
		}
		return targetLocation;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while the spinner shows. A tapped link jumps to its target. Other
        // touches go to the gesture detector: undetected touches drive text selection, and
        // detected taps act by zone. The left zone goes back, or toggles the left bookmark in its
        // top-left corner in two-page mode. The centre opens the panel. The right zone goes
        // forward, or toggles a bookmark in its top-right corner.
        if (mProgressBar.getVisibility() == View.GONE || mProgressBar.getVisibility() == View.INVISIBLE) {
            // Get Offsets on Screen
            RelativeLayout leftView = (RelativeLayout) findViewById(R.id.tap_zone_left);

            int centerZoneOffset = leftView.getWidth();
            FrameLayout centerView = (FrameLayout) findViewById(R.id.tap_zone_center);
            int rightZoneOffset = centerView.getWidth() + centerZoneOffset;

            Log.i(LOG_TAG, "onTouch : view = " + v.toString());
            touchPoint.set((int) event.getX(), (int) event.getY());
            getRealPoint(touchPoint, v.getId(), centerZoneOffset, rightZoneOffset);

            String targetLocation = null;
            // Links are checked only when no render or page turn is running.
            if (!mIsAsynchronousBusy && !mIsLoadPreviousPageBusy && !mIsLoadNextPageBusy) {
                targetLocation = checkIfLinkClicked(touchPoint.x, touchPoint.y);
            }
            Log.i(LOG_TAG, "onTouch : targetLocation = " + targetLocation);
            if (targetLocation != null) {
                Log.d(LOG_TAG, "onTouch : Java request of setHostOnLocation");
                RmsdkWrapper.getInstance().setHostOnLocation(targetLocation);

                mCurrentPagePosition = RmsdkWrapper.getInstance().getCurrentPage();

                mGoLocationType = Constants.GO_LOCATION_REFRESH_PAGE;
                mMainTask = new AsynchronousDoActionRMSDK(this).execute(Constants.GO_TO_LOCATION, 0);

                return true;
            } else {
                boolean isGestureDetected = mGestureDetector.onTouchEvent(event);
                Log.d(LOG_TAG, "mGestureDetector.onTouchEvent(event) = " + isGestureDetected);
                Log.d(LOG_TAG, "isInReadingMode = " + isInReadingMode);
                if (!isGestureDetected) {
                    if (!isInReadingMode) {
                        Log.i(LOG_TAG, "onTouch + selection + " + event.getAction());

                        // only if action is finish
                        if (v.getId() == R.id.tv_finish_selection) {
                            Log.i(LOG_TAG, "finish selection detected");

                            NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_selection_text));
                            NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
                            showDialog(SAVE_SELECTION_ID);

                            return true;

                        }

                        if (!mLastEventLockAccess) {
                            mLastEventLockAccess = true;

                            switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.i(LOG_TAG, "native values : X = " + (int) event.getX() + " , Y = " + (int) event.getY());

                                if (!onActionDown(touchPoint.x, touchPoint.y)) {
                                    // ACTION_DOWN Illegal
                                    if (mSelectionView.findFocus() != null) {
                                        Log.i(LOG_TAG, "findFocus = " + mSelectionView.findFocus().toString());
                                    }

                                    mLastEventLockAccess = false;
                                    // Returning false on ACTION_DOWN tells Android to stop sending
                                    // this gesture's later events to this listener.
                                    return false;

                                } else {

                                    mLastEventLockAccess = false;
                                    return true;
                                }

                            case MotionEvent.ACTION_MOVE:
                                Log.i(LOG_TAG, "native values : X = " + (int) event.getX() + " , Y = " + (int) event.getY());

                                onActionMove(touchPoint.x, touchPoint.y);
                                mLastEventLockAccess = false;
                                return true;
                            case MotionEvent.ACTION_UP:
                                mLastEventLockAccess = false;
                                return true;

                            }
                        }
                    } else {
                        // Selection Mode
                        return true;

                    }
                } else {
                    if (!isInReadingMode || isModeSearchResult) {
                        return true;

                    } else {
                        // Do Swipping only if the touched position does not contain link
                        if (v.getId() == leftView.getId()) {
                            Log.d(LOG_TAG, "mIsAsynchronousBusy = " + mIsAsynchronousBusy);
                            Log.d(LOG_TAG, "mIsLoadPreviousPageBusy = " + mIsLoadPreviousPageBusy);

                            if (mIsAsynchronousBusy || mIsLoadPreviousPageBusy) {
                                mStartLoadPreviousPage = true;

                            } else {
                                // Define active limit on left

                                float xLimit = v.getWidth() * (0.1f);
                                float yLimit = v.getHeight() * (0.05f);
                                Log.i(LOG_TAG, "VIEW : " + v.toString() + ", width*height = " + v.getWidth() + "*" + v.getHeight());
                                Log.i(LOG_TAG, "limit values : xLimit = " + xLimit + " , yLimit = " + yLimit);

                                Log.i(LOG_TAG, "native values : X = " + (int) event.getX() + " , Y = " + (int) event.getY());
                                // top left corner: bookmark the left page
                                if (!(event.getX() > xLimit) && !(event.getY() > yLimit)) {
                                    Log.i(LOG_TAG, "ADD BOOKMARK DETECTED");
                                    if (mTabletteLandscapeMode == 1) {
                                        Log.i(LOG_TAG, "BOOKMARK_ACTION : Mode Tablette Landscape detected");
                                        if (!mIsLeftPageMarked) {
                                            mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.BOOKMARK_ACTION, 1);
                                        } else {
                                            onDeleteClick(getCurrentBookmarkId(Constants.MARKER_TYPE_BOOKMARK_LEFT));
                                        }

                                    }

                                } else {
                                    mIsLoadPreviousPageBusy = true;
                                    loadPreviousPage();
                                }

                            }

                            return true;
                        } else if (v.getId() == centerView.getId()) {
                            // Call Panel
                            if (mPreviousDisplayModeBeforePanel != mDisplayMode) {
                                removeDialog(DIALOG_PANEL);
                                mPreviousDisplayModeBeforePanel = mDisplayMode;
                            }
                            showDialog(DIALOG_PANEL);
                            return true;

                        } else if (v.getId() == R.id.tap_zone_right) {
                            Log.d(LOG_TAG, "mIsAsynchronousBusy = " + mIsAsynchronousBusy);
                            Log.d(LOG_TAG, "mIsLoadNextPageBusy = " + mIsLoadNextPageBusy);

                            // Define active limit on right
                            float xLimit = v.getWidth() * (0.9f);
                            float yLimit = v.getHeight() * (0.05f);
                            Log.i(LOG_TAG, "VIEW : " + v.toString() + ", width*height = " + v.getWidth() + "*" + v.getHeight());
                            Log.i(LOG_TAG, "limit values : xLimit = " + xLimit + " , yLimit = " + yLimit);

                            Log.i(LOG_TAG, "native values : X = " + (int) event.getX() + " , Y = " + (int) event.getY());
                            if (mIsAsynchronousBusy || mIsLoadNextPageBusy) {
                                mStartLoadNextPage = true;
                            } else {
                                // Do a swipe only if clicked position is out of limits
                                if ((event.getY() > yLimit) || (event.getX() < xLimit)) {
                                    mIsLoadNextPageBusy = true;
                                    loadNextPage();

                                } else {
                                    Log.i(LOG_TAG, "ADD BOOKMARK DETECTED, ACTION = " + mIsPageMarked);

                                    if (!mIsPageMarked) {
                                        mMainTask = new AsynchronousDoActionRMSDK(AdobeReaderActivityNewCache.this).execute(Constants.BOOKMARK_ACTION, 0);
                                    } else {
                                        if (mTabletteLandscapeMode == 1) {
                                            onDeleteClick(getCurrentBookmarkId());
                                        } else {
                                            onDeleteClick(getCurrentBookmarkId(Constants.MARKER_TYPE_BOOKMARK, Constants.MARKER_TYPE_BOOKMARK_LEFT));
                                        }

                                    }
                                }

                            }

                            return true;
                        } else {
                            return false;
                        }

                    }

                }
            }
        }
		return true;

	}

	// Get the original value of the TouchPoint according to the zones defined in the layout
	private void getRealPoint(Point point, int viewId, int centerZoneOffset, int rightZoneOffset) {
		// Converts zone-local x to screen x. With a 200 px left zone and a 400 px centre zone, x
		// 50 in the right zone becomes 650. Other views keep their x.
		if (viewId != R.id.tap_zone_left) {
			if (viewId == R.id.tap_zone_center) {
				point.x += centerZoneOffset;
				Log.d(LOG_TAG, "X updated : " + point.x);

			} else if (viewId == R.id.tap_zone_right) {
				point.x += rightZoneOffset;
				Log.d(LOG_TAG, "X updated : " + point.x);

			} else {
				Log.d(LOG_TAG, "VIEW NOT FOUND : " + viewId);
			}

		}

	}

	/*******************************/
	/* ********Panel****************/
	/*******************************/

	protected Dialog getPanelDialog(int id_reader_panel) {
		// Builds the panel and wires every button to onClick and the slider to this activity. The
		// market button is made visible for excerpts. A zoom button at its limit gets the disabled
		// image and no click listener here.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(id_reader_panel, (ViewGroup) findViewById(R.id.layout_root));
		Dialog dialogPanel = new Dialog(this, R.style.MyAlertDialogReaderMode);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		dialogPanel.addContentView(layout, lp);

		// The Views
		mHorizontalSlider = (SeekBar) dialogPanel.findViewById(R.id.slider);
		mHorizontalSlider.setMax(mPageCount);

		mHorizontalSlider.setProgress((int) Math.floor(mCurrentPagePosition) + 1);
		mHorizontalSlider.setOnSeekBarChangeListener(this);

		TextView panelTvTitle = (TextView) dialogPanel.findViewById(R.id.tv_title);
		mPanelTvPage = (TextView) dialogPanel.findViewById(R.id.tv_page);
		mPanelTvPage.setText("page: " + String.valueOf(((int) Math.floor(mCurrentPagePosition)) + 1) + "/" + String.valueOf(mPageCount));
		panelTvTitle.setText(mBookTitle);

		imgViewZoomIn = (ImageView) dialogPanel.findViewById(R.id.image_zoom_in);
		imgViewZoomOut = (ImageView) dialogPanel.findViewById(R.id.image_zoom_out);

		ImageView imgViewDayNightMode = (ImageView) dialogPanel.findViewById(R.id.image_day_night_mode);
		Button btn_select = (Button) dialogPanel.findViewById(R.id.image_surlignage);

		Button btn_summury = (Button) dialogPanel.findViewById(R.id.image_summary);
		Button btn_note = (Button) dialogPanel.findViewById(R.id.image_note);
		Button btn_orientation = (Button) dialogPanel.findViewById(R.id.image_orientation);

		Button btn_bookmark = (Button) dialogPanel.findViewById(R.id.image_signet);
		Button btn_search = (Button) dialogPanel.findViewById(R.id.image_recherche);
		Button btn_landscape_mode = (Button) dialogPanel.findViewById(R.id.image_vis_a_vis);

		if (btn_landscape_mode != null) {
			btn_landscape_mode.setOnClickListener(this);
		}

		btn_select.setOnClickListener(this);
		btn_summury.setOnClickListener(this);

		btn_note.setOnClickListener(this);
		btn_orientation.setOnClickListener(this);
		btn_bookmark.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		imgViewDayNightMode.setOnClickListener(this);

		Button btn_market = (Button) dialogPanel.findViewById(R.id.image_market);
		Button btn_my_library = (Button) dialogPanel.findViewById(R.id.image_my_library);
		btn_market.setOnClickListener(this);
		btn_my_library.setOnClickListener(this);
		
		if (DownloadProvider.bookIsExcerept(getContext(), mBookNumilogId)) {
			btn_market.setVisibility(View.VISIBLE);
		} 
		

		// CHECK FONT SIZE

		if (mEpubFontSize >= mUserSettingManager.getEpubMaxFont(scale)) {

			imgViewZoomIn.setImageResource(R.drawable.zoom_in_disable);

		} else {

			imgViewZoomIn.setImageResource(R.drawable.zoom_in);
			imgViewZoomIn.setOnClickListener(this);

		}

		if (mEpubFontSize <= mUserSettingManager.getEpubMinFont(scale)) {

			imgViewZoomOut.setImageResource(R.drawable.zoom_out_disable);

		} else {

			imgViewZoomOut.setImageResource(R.drawable.zoom_out);
			imgViewZoomOut.setOnClickListener(this);

		}

		return dialogPanel;
	}

	@Override
	public void onCancel() {
		Log.d(LOG_TAG, "Terminate restart");
		mIsAsynchronousBusy = false;
	}
}
