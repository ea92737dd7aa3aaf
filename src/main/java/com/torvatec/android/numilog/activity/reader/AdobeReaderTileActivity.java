/*
 * Displays a book file as a horizontally paged reader. Each pager item is a fragment that draws
 * one page, or a two-page spread, with tile views fed by a rendering wrapper singleton. onCreate
 * resolves the book row and starts a load task, and only when that task reports success does
 * onStopNumilogApiRequest build a BookAdapter. The adapter's item count depends on the static
 * display mode: one item per page in the single-page modes, one per spread in double-page mode.
 * Taps, pinches, tool dialog actions and search navigation switch modes by converting
 * mCurrentPagerPage between a page index and a spread index and then rebuilding the adapter. The
 * static fields are shared with the nested adapter and fragments, which read the mode, position,
 * bookmark list and tap zones and write back page locations.
 */
package com.torvatec.android.numilog.activity.reader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.ivity.android.tiledscrollview.TiledScrollViewWorker;

import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.NumilogFragmentActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.store.BookDetailsActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.torvatec.android.numilog.models.Marker;
import com.torvatec.android.numilog.models.SearchResult;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.provider.MarkerManager;
import com.torvatec.android.numilog.provider.UserSettingsManager;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.BaseUtils;
import com.torvatec.android.numilog.utils.ImageLoader;
import com.torvatec.android.numilog.utils.NumilogDialogFragment;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkWrapper;
import com.torvatec.android.numilog.utils.SDKUtils;
import com.torvatec.android.numilog.view.NumilogViewPager;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the load-task callbacks, both pager listener interfaces and the listeners of every
 * reader dialog, so each action chosen in the tools, summary, bookmark, search, progress or
 * excerpt dialogs calls back into this activity.
 */
public class AdobeReaderTileActivity extends NumilogFragmentActivity implements NumilogUtils.DialogListener
                                                                          , NumilogApiTaskRequest.NumilogApiTaskRequestListener
                                                                          , ViewPager.OnPageChangeListener, NumilogViewPager.OnPageChangeListener
                                                                          , NumilogDialogFragment.ToolsDialogListener, NumilogDialogFragment.ExcereptDialogListener, NumilogDialogFragment.SummaryDialogListener, NumilogDialogFragment.BookmarkDialogListener, NumilogDialogFragment.SearchDialogListener, NumilogDialogFragment.ProgressDialogListener, NumilogDialogFragment.SearchResultDialogListener {

    private static final String LOG_TAG = AdobeReaderTileActivity.class.getSimpleName();
    /**
     * Task ids passed to the shared request task. Only TASK_ID_LOAD_FILE does work;
     * TASK_ID_LOAD_TILE falls through to the no-op default in every task callback.
     */
    public static final int TASK_ID_LOAD_FILE       = 1;
    public static final int TASK_ID_LOAD_TILE       = 2;
    /**
     * Id of the dialog built in onCreateDialog. It is shown when the stored path does not contain
     * "pdf", when the path is null, or when the load task returns code "0".
     */
    private static final int ERROR_LOADING_PROBLEM_DIALOG = 300900;
    /**
     * Single taps are ignored while the mode is READER_MODE_SEARCH, the menu key opens the tools
     * only in READER_MODE_READING, and onProgressDialogCanceled acts only in search mode.
     */
    private static final int READER_MODE_READING = 0;
    private static final int READER_MODE_SEARCH = 1;
    private static final int READER_MODE_SEARCH_RESULT = 1;
    /**
     * Maps a 0-based page number to the location string reported when that page's tiles loaded.
     * addBookmark needs an entry here to create a marker, and the last-opened-page saves read from
     * it. The map is static, so it outlives a single activity instance; onConfigurationChanged
     * clears it.
     */
    protected static HashMap<Integer, String> mMapPageNumberToBookMark= new HashMap<Integer, String>();
    /**
     * Direction values are compared with the value the wrapper reports for the book. Only
     * RIGHT_TO_LEFT changes behaviour in this activity: the pager then opens at its last item.
     */
    public static enum PageProgressionDirection {
        DEFAULT(0),
        LEFT_TO_RIGHT(1),
        RIGHT_TO_LEFT(2);

        private int value;

        private PageProgressionDirection(int value) {
            this.setValue(value);
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Static so the search task, key handling and tap handling all see one value.
     * setCurrentReaderMode is its only writer.
     */
    private static int mCurrentReaderMode;
    /**
     * One of the BookAdapter MODE_ constants. It is static because BookAdapter.getCount and
     * PageFragment read it directly, so it must be set before an adapter is built or asked for its
     * count. Every rebuild in this activity calls setCurrentDisplayMode first for that reason.
     */
    private static int mCurrentDisplayMode;
    /**
     * Set to true by the fragment whose tile view matches the current position when it starts
     * filling tiles. Until then, other fragments only prepare. Every adapter rebuild resets it to
     * false so the page at the new position fills first.
     */
    private static boolean mFirstTilesStarted;
    /**
     * In the single-page modes this is a 0-based page index; in double-page mode it is a spread
     * index. Every mode switch converts it between the two before the new adapter is set, using
     * the parity of mPageCount.
     */
    private static int mCurrentPagerPage;
    /**
     * The book's database row id. It is used when saving the last-opened location from
     * onPageSelected and PageFragment.onPageLoaded.
     */
    private static int mBookDatabaseId;
    /**
     * Holds the book's bookmarks, selections and notes. Fragments scan its bookmark list when they
     * build their views, to decide which pages show a bookmark indicator.
     */
    private static MarkerManager mMarkerManager;
    /**
     * Static so PageFragment can enable or disable paging while a page is zoomed, and can make the
     * pager visible once the first spread starts filling.
     */
    protected static NumilogViewPager mPager;

    /* Bookmark tap zone size and screen edges of the center tap zone. */
    private static int mBookmarkTapzoneSize;
    /**
     * X coordinates at 30% and 70% of the screen width, written by every fragment view. Taps left
     * of the first go back, taps right of the second go forward, and taps between them open the
     * tools. Example: a width of 1000 gives 300 and 700.
     */
    private static int mXLeftEdgeCenterZone;
    private static int mXRightEdgeCenterZone;

    /* Minimum pinch distance change, in pixels, to switch the display mode. */
    private static final float ZOOMJUMP = 15;

    private static final String TAG = AdobeReaderTileActivity.class.getSimpleName();
    /**
     * Screen rectangles of the bookmark tap zones at the top corners of the displayed page or
     * spread. Each fragment view recomputes them from the page placement. Every fragment of one
     * mode writes the same values, because all fragments get the same image size and screen.
     */
    private static Rect mRectBookmarkLeft = new Rect();
    private static Rect mRectBookmarkRight = new Rect();
    /**
     * Passed to the tools dialog as BUNDLE_TOOLS_ZOOM_OUT_ENABLED. setCurrentDisplayMode and
     * PageFragment.onPageZoomed write it.
     */
    public static boolean mEnableZoomOut = false;

    /**
     * The book load task. onDestroy cancels it and drops the reference.
     */
    private NumilogApiTaskRequest mTask;

    /* Book information */
    private String mFilePath;
    private String mBookTitle;
    private String mLastOpenedPage;
    /**
     * True only when the stored path contains the substring "pdf"; every other file stops at the
     * error dialog.
     */
    protected boolean mIsPdfFormat;
    /**
     * Set from the wrapper after a successful load. Its parity decides every conversion between
     * page and spread indices.
     */
    private int mPageCount;
    private int mPageDirection;
    /**
     * True when the row's bookisexcerept column is 1. Reaching the last pager item then opens the
     * READER_EXCEREPT dialog.
     */
    private boolean mIsExcerept;
    /**
     * Comes from the found or inserted row when the book was opened by MIME type, otherwise from
     * the book_id extra, which defaults to -1.
     */
    protected long mBookNumilogId;

    /**
     * Set while a pinch runs over a zoomed page in fit-width mode and cleared when one finger of
     * the pinch lifts. While set, pinching in does not fall back to spreads.
     */
    private boolean mDisableBackToModeDoublePage;
    /**
     * Finger distance at the last pinch baseline. A change of more than ZOOMJUMP from it triggers
     * or blocks a mode switch, and the baseline then moves to the new distance.
     */
    private float mOrigSeparation;

    /**
     * Created lazily in onResume and released and nulled in onPause, so each resume gets a fresh
     * lock.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * In landscape, true when a single page fills the width instead of a two-page spread.
     * Smartphone screens start with it set. Double tap, pinch and the zoom buttons toggle it, and
     * onGoToSearch clears it.
     */
    boolean mLandscapeIsInSimplePageMode = false;
    /**
     * Page size as an image, width then height, scaled to a height of 1600 pixels. The same array
     * is passed to every BookAdapter and from there into each fragment's arguments.
     */
    private double[] mPageAsImageSize = new double[2];
    /**
     * The last known orientation, portrait or landscape. blockOrientation uses it to lock the
     * screen to the current side.
     */
    private int mOrientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    private boolean mNightMode = false;
    /**
     * Display scale from BaseUtils. It is only handed to UserSettingsManager.
     */
    private double scale;

    /* Dialogs management */
    private NumilogDialogFragment mProgressDialog;
    private NumilogDialogFragment mSummaryDialog;
    private NumilogDialogFragment mBookmarksDialog;
    private NumilogDialogFragment mBookmarkChooserDialog;
    private NumilogDialogFragment mSearchDialog;
    protected NumilogDialogFragment mToolsDialog;

    /* Summary dialog objects. */
    private RmsdkSearch mTaskSeach;
    /**
     * Search hits flattened four strings per hit for the results dialog. Each run of the search
     * task rebuilds it from the whole hit list.
     */
    public String mSearchResultArray[];
    /**
     * Raw summary from the wrapper: titles at even indices, each followed by its target location.
     */
    private Object[] mSummaryList;
    private String[] mSummaryListString;
    /**
     * Maps a summary target location to its title, built from mSummaryList once the book has
     * loaded.
     */
    private HashMap<String, String> mSummaryLinks;

    /**
     * Hits accumulated across search runs. newSearch clears it and moreSearch keeps it, so the
     * next run continues after the end of the last hit.
     */
    private ArrayList<SearchResult> mSearchResult = new ArrayList<SearchResult>();
    /**
     * Set when the search panel is closed. The next confirmed single tap only clears it, so that
     * tap neither turns the page nor opens the tools.
     */
    protected boolean mSearchResultModeJustDisabled;
    /**
     * False when the activity was opened on a file with a MIME type. startLibrary then always
     * opens the library before finishing.
     */
    private boolean mLoadFromNumilog;
    /**
     * Index into mSearchResult of the hit being shown. The previous and next controls move it past
     * all hits on the same page.
     */
    int mSelectedSearch = -1;

    public NumilogDialogFragment mSearchResultDialog;
    /**
     * True when this package name appears in the interstitiel_enabled string array. It enables the
     * READER_INTERSTITIEL dialog and makes edge taps scroll within a tall page before turning it.
     */
    private boolean enableInterstitiel = false;
    private NumilogDialogFragment interstitielDialog;
    /**
     * True while exactly two pointers are down during a pinch in dispatchTouchEvent.
     */
    private boolean inZoomMode = false;
    /**
     * Set when one finger of a pinch lifts. The remaining finger's events are then swallowed until
     * ACTION_UP.
     */
    private boolean ignoreLastFinger = false;

    private UserSettingsManager mUserSettingManager;

    /**
     * Gets each event first through dispatchTouchEvent. When a handler here returns true,
     * dispatchTouchEvent stops, and the event never reaches the pager or the tile views.
     */
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isPortrait(AdobeReaderTileActivity.this)) {
                return super.onDoubleTap(e);
            }

            // Converts the single page back to the spread that contains it. Example with 10 pages:
            // page 3 or 4 gives spread 2, which shows pages 3 and 4. With 9 pages, page 2 or 3
            // gives spread 1, which shows pages 2 and 3.
            if (mLandscapeIsInSimplePageMode) {
                //Back to double page mode
                if (mPageCount % 2 == 0) {
                    if (mCurrentPagerPage % 2 == 0) {
                        mCurrentPagerPage = mCurrentPagerPage / 2;
                    } else {
                        mCurrentPagerPage = (mCurrentPagerPage + 1) / 2;
                    }
                } else {
                    if (mCurrentPagerPage % 2 == 0) {
                        mCurrentPagerPage = mCurrentPagerPage / 2;
                    } else {
                        mCurrentPagerPage = (mCurrentPagerPage - 1) / 2;
                    }
                }

                // The mode is set before the adapter is built because BookAdapter.getCount reads
                // the static mode.
                setCurrentDisplayMode(BookAdapter.MODE_DOUBLE_PAGE_CENTER);
                BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                mFirstTilesStarted = false;
                mPager.setPagingEnabled(true);
                mPager.setAdapter(mAdapter, mCurrentPagerPage);
                mLandscapeIsInSimplePageMode = false;
            } else {
                //Zoom on the tapped page
                float x = getScreenWidth(AdobeReaderTileActivity.this)/2.0f;
                FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
                // instantiateItem returns the fragment already held for this position or creates
                // one. A fragment without a view is skipped, because its tile views do not exist
                // yet.
                PageFragment pageFragment = (PageFragment) pagerAdapter.instantiateItem(AdobeReaderTileActivity.mPager, mCurrentPagerPage);

                if (pageFragment != null && pageFragment.getView() != null) {
                    if (e.getX() <= x) {
                        if (pageFragment.leftPageIsVisible()) {
                            setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                            mFirstTilesStarted = false;
                            mPager.setPagingEnabled(true);
                            // Left page of spread k: 2k-1 with an even page count, 2k with an odd
                            // count. Example: 10 pages, spread 3 gives page 5; 9 pages, spread 3
                            // gives page 6.
                            if (mPageCount % 2 == 0) {
                                mCurrentPagerPage = mCurrentPagerPage * 2 - 1;
                            } else {
                                mCurrentPagerPage = mCurrentPagerPage * 2;
                            }
                            mPager.setAdapter(mAdapter, mCurrentPagerPage);
                            mLandscapeIsInSimplePageMode = true;
                        }
                    } else {
                        if (pageFragment.rightPageIsVisible()) {
                            setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                            mFirstTilesStarted = false;
                            mPager.setPagingEnabled(true);
                            // Right page of spread k: 2k with an even count, 2k+1 with an odd
                            // count. Example: 10 pages, spread 3 gives page 6; 9 pages, spread 3
                            // gives page 7.
                            if (mPageCount % 2 == 0) {
                                mCurrentPagerPage = mCurrentPagerPage * 2;
                            } else {
                                mCurrentPagerPage = mCurrentPagerPage * 2 + 1;
                            }
                            mPager.setAdapter(mAdapter, mCurrentPagerPage);
                            mLandscapeIsInSimplePageMode = true;
                        }
                    }

                    // The READER_INTERSTITIEL dialog is shown only while the count kept in shared
                    // preferences is below the configured integer, and only in landscape on a
                    // screen that is not a smartphone. Each showing increments and commits the
                    // count.
                    SharedPreferences prefs = getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
                    int interstitielViewCount = prefs.getInt("interstitiel_view_count", 0);

                    if (enableInterstitiel && interstitielViewCount < getResources().getInteger(R.integer.interstitiel_view_count)) {
                        if (!isPortrait(AdobeReaderTileActivity.this) && !NumilogUtils.testIfSmartphoneScreen(AdobeReaderTileActivity.this)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_INTERSTITIEL);
                            interstitielDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);

                            //Save the number of times the interstitiel is shown
                            SharedPreferences.Editor editor = prefs.edit();
                            interstitielViewCount = interstitielViewCount + 1;
                            editor.putInt("interstitiel_view_count", interstitielViewCount);
                            editor.commit();
                        }
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int currentPage = mCurrentPagerPage;

            // In a spread, currentPage becomes the left page number. The exception is spread 0
            // with an even count, which maps to page 0, its only visible page. Example: 10 pages,
            // spread 3 gives 5; 9 pages, spread 3 gives 6.
            if (!isPortrait(AdobeReaderTileActivity.this) && !mLandscapeIsInSimplePageMode) {
                if (mPageCount % 2 == 0) {
                    if (currentPage != 0) {
                        currentPage = currentPage * 2 - 1;
                    } else {
                        currentPage = 0;
                    }
                } else {
                    currentPage = currentPage * 2;
                }
            }

            if (!mSearchResultModeJustDisabled && mCurrentReaderMode != READER_MODE_SEARCH) {
                // Double-page layout: the left and right corners map to different pages of the
                // spread.
                if (mCurrentDisplayMode != BookAdapter.MODE_SIMPLE_PAGE_CENTER
                        && mCurrentDisplayMode != BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                    boolean consumeLeftBookmark = false;

                    // The left zone is ignored only on spread 0 with an even count, which has no
                    // left page. With an odd count, spread 0 shows page 0 on the left, so
                    // currentPage 0 still counts there.
                    if (mRectBookmarkLeft.contains((int) e.getX(), (int) e.getY()) && currentPage != 0) {
                        consumeLeftBookmark = true;
                    } else if (mRectBookmarkLeft.contains((int) e.getX(), (int) e.getY()) && mPageCount % 2 != 0) {
                        consumeLeftBookmark = true;
                    }

                    if (consumeLeftBookmark) {
                        PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

                        if (pageFragment != null) {
                            // A hidden indicator adds a bookmark; a visible one deletes every
                            // marker stored for that page. Markers store 1-based pages, so the
                            // left page's stored number is currentPage + 1.
                            if (pageFragment.getBookMarkLeftVisibility() != View.VISIBLE) {
                                addBookmark(currentPage);
                                return true;
                            }

                            for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
                                Marker m = mMarkerManager.getmListBookMarks().get(i);

                                if (m.getPage() == currentPage + 1) {
                                    deleteBookmark(m.getIdMarker());
                                }
                            }
                        }

                        return true;
                    }

                    // The right zone is ignored when the left page is already the last page,
                    // because the right side is then past the end. Its page is currentPage + 1,
                    // except on spread 0 with an even count, where the right page is page 0.
                    if (mRectBookmarkRight.contains((int) e.getX(), (int) e.getY()) && currentPage != mPageCount - 1) {
                        PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

                        if (pageFragment != null) {
                            if (pageFragment.getBookMarkRightVisibility() != View.VISIBLE) {
                                if (currentPage == 0 && mPageCount % 2 == 0) {
                                    addBookmark(currentPage);
                                    return true;
                                }

                                addBookmark(currentPage + 1);
                                return true;
                            }

                            if (currentPage == 0 && mPageCount % 2 == 0) {
                                for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
                                    Marker m = mMarkerManager.getmListBookMarks().get(i);

                                    if (m.getPage() == currentPage + 1) {
                                        deleteBookmark(m.getIdMarker());
                                    }
                                }

                                return true;
                            }

                            // The right page is currentPage + 1 as a 0-based number, so its stored
                            // 1-based number is currentPage + 2. Example: left page 5 gives stored
                            // page 7 for page 6.
                            for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
                                Marker m = mMarkerManager.getmListBookMarks().get(i);

                                if (m.getPage() == currentPage + 2) {
                                    deleteBookmark(m.getIdMarker());
                                }
                            }
                        }

                        return true;
                    }
                } else if (mRectBookmarkRight.contains((int) e.getX(), (int) e.getY())) {
                    PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

                    if (pageFragment != null) {
                        if (pageFragment.getBookMarkVisibility() != View.VISIBLE) {
                            addBookmark(mCurrentPagerPage);
                            return true;
                        }

                        for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
                            Marker m = mMarkerManager.getmListBookMarks().get(i);

                            if (m.getPage() == mCurrentPagerPage + 1) {
                                deleteBookmark(m.getIdMarker());
                            }
                        }
                    }

                    return true;
                }

                if (e.getX() < mXLeftEdgeCenterZone) {
                    //Left edge: scroll up or go to previous page
                    FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
                    PageFragment pageFragment = (PageFragment) pagerAdapter.instantiateItem(AdobeReaderTileActivity.mPager, mCurrentPagerPage);

                    // With the interstitiel flag set, a left-edge tap first scrolls the page up by
                    // a third of its on-screen height. It turns to the previous item only once the
                    // view is already at the top.
                    if (enableInterstitiel && pageFragment.mTiledScrollView != null
                            && pageFragment.mTiledScrollView.getScrollY() > 0) {
                        pageFragment.mTiledScrollView.smoothScrollTo(0, pageFragment.mTiledScrollView.getScrollY() - pageFragment.mTiledScrollView.mPageOnScreenHeight / 3);
                    } else {
                        mPager.setCurrentItem(mCurrentPagerPage - 1);
                    }
                } else if (e.getX() > mXRightEdgeCenterZone) {
                    //Right edge: scroll down or go to next page
                    FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
                    PageFragment pageFragment = (PageFragment) pagerAdapter.instantiateItem(AdobeReaderTileActivity.mPager, mCurrentPagerPage);

                    // A page shorter than the screen turns at once. Otherwise each right-edge tap
                    // scrolls down by a third of the page height until the bottom of the page is
                    // on screen, and only then does the next tap turn the page.
                    if (enableInterstitiel && pageFragment.mTiledScrollView != null
                            && pageFragment.mTiledScrollView.mPageOnScreenHeight < pageFragment.screenHeight) {
                        mPager.setCurrentItem(mCurrentPagerPage + 1);
                    } else if (enableInterstitiel && pageFragment.mTiledScrollView != null
                            && pageFragment.mTiledScrollView.getScrollY() + pageFragment.screenHeight < pageFragment.mTiledScrollView.mPageOnScreenHeight) {
                        int scrollY = pageFragment.mTiledScrollView.getScrollY() + pageFragment.mTiledScrollView.mPageOnScreenHeight / 3;
                        pageFragment.mTiledScrollView.smoothScrollTo(0, scrollY);
                    } else {
                        mPager.setCurrentItem(mCurrentPagerPage + 1);
                    }
                } else {
                    showToolDialog();
                }
            } else {
                // This consumes the flag set when the search panel closed; the tap does nothing
                // else.
                mSearchResultModeJustDisabled = false;
            }

            return true;
        }
    };

    /**
     * Fed from dispatchTouchEvent before any other handling, so taps are handled even over the
     * tile views.
     */
    GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        scale = BaseUtils.getScale(getWindowManager());

        setContentView(R.layout.reader_tile_view);
        mBookmarkTapzoneSize = getResources().getDimensionPixelSize(R.dimen.bookmark_tapzone_size);
        mEnableZoomOut = false;

        Cursor c = null;
        Intent intent = getIntent();
        String mimeType = intent.getType();

        // Defaults to true, meaning the book was opened from inside the app and its id comes from
        // the book_id extra.
        mLoadFromNumilog = true;

        // A MIME type means the activity was opened on a file from outside. The book is looked up
        // by its path and added to the library when no row matches.
        if (mimeType != null) {
            mLoadFromNumilog = false;
            String realPathFromURI = intent.getData().toString();

            if (realPathFromURI.startsWith("file://")) {
                realPathFromURI = realPathFromURI.substring(7, realPathFromURI.length());
            } else if (realPathFromURI.startsWith("content://")) {
                realPathFromURI = NumilogUtils.getRealPathFromURI(Uri.parse(realPathFromURI), this.getContext());
            }

            c = DownloadProvider.fetchBook(this, realPathFromURI);

            // A known book is marked as not hidden, so it shows in the library again.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                mBookNumilogId = c.getLong(c.getColumnIndexOrThrow("bookid"));
                DownloadProvider.updateBookVisibilityHidden(getContext(), (int) mBookNumilogId, false);
            } else {
                //Add to database
                ContentValues values = new ContentValues();
                // A new row takes the file name as its title and a fresh book id. bookmode is
                // chosen by comparing the MIME type with the PDF and EPUB type strings. The row is
                // then read back by path to learn its id.
                values.put("title", NumilogUtils.getFileNameFromPath(realPathFromURI));
                values.put("contributor", "");
                values.put("status", 200);
                values.put("_data", realPathFromURI);
                values.put("bookid", NumilogUtils.getBookId(this));

                if (mimeType.equals(this.getString(R.string.mime_type_pdf))) {
                    values.put("bookmode", 2);
                } else if (mimeType.equals(this.getString(R.string.mime_type_epub))) {
                    values.put("bookmode", 3);
                }

                // Inserted through the content resolver so the download provider's queries can
                // find the row by path right after.
                this.getContentResolver().insert(Downloads.getContentUri(this), values);

                Toast.makeText(this, R.string.book_added_to_your_library, Toast.LENGTH_SHORT).show();
                Cursor newBookCursor = DownloadProvider.fetchBook(this, realPathFromURI);
                newBookCursor.moveToFirst();
                mBookNumilogId = newBookCursor.getLong(newBookCursor.getColumnIndexOrThrow("bookid"));
                newBookCursor.close();
            }

            if (c != null) {
                c.close();
            }
        } else {
            //Link from inside numilog application
            mBookNumilogId = intent.getLongExtra("book_id", -1);
        }

        //Load from database
        c = DownloadProvider.fetchBook(this, mBookNumilogId);
        c.moveToFirst();

        // The row's _id is kept for the last-opened-page updates, while the book id is used for
        // markers and settings.
        mBookDatabaseId = c.getInt(c.getColumnIndex("_id"));
        mFilePath = c.getString(c.getColumnIndex("_data"));
        mBookTitle = c.getString(c.getColumnIndex("title"));
        // A location string. It is only used when longer than 3 characters once the book has
        // loaded.
        mLastOpenedPage = c.getString(c.getColumnIndex("lastopenedpage"));
        mIsExcerept = false;

        if (c.getInt(c.getColumnIndex("bookisexcerept")) == 1) {
            mIsExcerept = true;
        }

        c.close();

        // Google Analytics
        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_reader));
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

        this.mIsPdfFormat = false;

        // The format test is a substring match on the whole path, so any path containing "pdf"
        // passes.
        if (mFilePath != null && mFilePath.contains("pdf")) {
            this.mIsPdfFormat = true;
        }

        if (!this.mIsPdfFormat) {
            showDialog(ERROR_LOADING_PROBLEM_DIALOG);
        } else {
            //Load BookMarks, Selections and Notes from database.
            mMarkerManager = new MarkerManager(this.mBookNumilogId);
            // Markers are loaded before the book is. onStopNumilogApiRequest replays selections
            // and notes as highlights, and fragments read the bookmark list when their views are
            // built.
            mMarkerManager.loadBookMarks(this);
            mMarkerManager.loadSelections(this);
            mMarkerManager.loadNotes(this);

            //Load user settings
            mUserSettingManager = new UserSettingsManager(this, scale);
            mUserSettingManager.setmLastOpenedBookId(this.mBookNumilogId);

            // With the sensor setting, the initial orientation is taken from the current display
            // shape. A fixed setting locks the activity to it. Either way mOrientationMode holds
            // portrait or landscape for blockOrientation.
            if (mUserSettingManager.getmReadMode() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Display display = getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();

                if (screenWidth < screenHeight) {
                    mOrientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    mOrientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else {
                mOrientationMode = mUserSettingManager.getmReadMode();

                if (mOrientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mOrientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            int nightMode = mUserSettingManager.getmDayNightMode();

            // Night mode is only read here and in toggleNightMode. Adapters pass it to fragments
            // as 0 or 1.
            if (nightMode == Constants.NIGHT_MODE) {
                mNightMode = true;
            }

            String bookDirectory = NumilogUtils.getBookDirectory(getBaseContext());

            // The wrapper is initialised with the book directory, the files directory and the
            // device id before the load task asks it to open the file.
            RmsdkWrapper.getInstance().init(bookDirectory, this.getContext().getFilesDir().getAbsolutePath(), SDKUtils.getAndroidID(this));

            if (this.mFilePath != null) {
                if (!this.mFilePath.startsWith("file:///")) {
                    this.mFilePath = "file://" + this.mFilePath;
                }

                this.mFilePath = this.mFilePath.replaceAll("'", "");
                this.mFilePath = this.mFilePath.substring(7, this.mFilePath.length());

                // Clear the ImageLoader image cache
                ImageLoader.getInstance().clearCache();

                // The pager exists before the load completes, but it has no adapter until
                // onStopNumilogApiRequest.
                mPager = (NumilogViewPager) findViewById(R.id.pager);
                mPager.setOnPageChangeListener(this);
                // The task calls back three times: onStartNumilogApiRequest shows the progress
                // dialog, onRunNumilogApiRequest loads the file, and onStopNumilogApiRequest
                // builds the pager.
                mTask = new NumilogApiTaskRequest(TASK_ID_LOAD_FILE, this);

                // A rejected execution is only logged. The pager then never gets an adapter.
                try {
                    mTask.execute(new String[0]);
                } catch (RejectedExecutionException e) {
                    Log.e("TAG", "task exceed limit");
                }

                PackageManager pm = getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;

                // A missing package info leaves ai null, which keeps the interstitiel flag false.
                try {
                    ai = pm.getApplicationInfo(this.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }

                String[] appListArray =  getResources().getStringArray(R.array.interstitiel_enabled);

                if (ai != null && appListArray.length > 0) {
                    for (String packageName : appListArray) {
                        if (packageName.equals(ai.packageName)) {
                            enableInterstitiel = true;
                            break;
                        }
                    }
                }
            } else {
                showDialog(ERROR_LOADING_PROBLEM_DIALOG);
            }
        }
    }

    @Override
    protected void onNewIntent  (Intent intent){
        if (!MyLibraryActivity.findBookOnStorage(this, this.mBookNumilogId)) {
            NumilogDialogFragment.showDialogUmountSdcard(this);
        }
    }

    @Override
    protected void onResume() {
        //Check that the book is still on the storage
        if (!MyLibraryActivity.findBookOnStorage(this, this.mBookNumilogId)) {
            NumilogDialogFragment.showDialogUmountSdcard(this);
        }

        if (this.mWakeLock == null) {
            // lazy loading: first call, create mWakeLock via PowerManager.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen and keyboard light on. The log tag is used as the
            // lock's tag.
            this.mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, LOG_TAG);
        }

        this.mWakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releasing and dropping the reference keeps each acquire in onResume paired with exactly
        // one release.
        if (this.mWakeLock != null) {
            this.mWakeLock.release();
            this.mWakeLock = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("TAG", "TraceDestroy : AdobeReaderActivity onDestroy");
        ImageLoader.getInstance().cancel();

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        cancelTaskRmsdkSearch();
        RmsdkWrapper.getInstance().closeBook();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Button btnOk;
        TextView tv_message;

        switch (id) {
            case ERROR_LOADING_PROBLEM_DIALOG:
                dialog = new Dialog(this, R.style.Theme_CustomDialog);
                dialog.setContentView(R.layout.alert_dialog_error);
                dialog.setCancelable(false);
                tv_message = (TextView) dialog.findViewById(R.id.text);

                String error = RmsdkWrapper.getInstance().getDocumentError();
                String message = null;

                if (error != null) {
                    message = getString(R.string.error_loading_msg, error);
                } else {
                    message = getString(R.string.error_loading_without_msg);
                }

                tv_message.setText(message);

                btnOk = (Button) dialog.findViewById(R.id.button_id);
                btnOk.setText(R.string.close);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(ERROR_LOADING_PROBLEM_DIALOG);
                        finish();
                    }
                });

                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onCancelDialog() {
        finish();
    }

    @Override
    public void onStartNumilogApiRequest(int taskId) {
        switch (taskId) {
            case TASK_ID_LOAD_FILE:
                mProgressDialog = NumilogDialogFragment.showProgressDialog(this);
                mProgressDialog.setProgressDialogListener(this);
                break;
            case TASK_ID_LOAD_TILE:
            default:
                break;
        }
    }

    @Override
    public UrlResponse onRunNumilogApiRequest(int taskId) {
        UrlResponse ret = null;
        int result = 0;

        switch (taskId) {
            case TASK_ID_LOAD_FILE:
                ret = new UrlResponse();
                result = RmsdkWrapper.getInstance().loadFile("file://" + mFilePath);
                ret.setCode(String.valueOf(result));
                break;
            case TASK_ID_LOAD_TILE:
            default:
                break;
        }

        return ret;

    }

    @Override
    public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
        this.dismissProgressDialog();

        switch (taskId) {
            case TASK_ID_LOAD_FILE:
                if (result != null) {
                    // Code "0" means the load failed; any other code counts as success.
                    if (result.getCode().compareTo("0") == 0) {
                        showDialog(ERROR_LOADING_PROBLEM_DIALOG);
                    } else {
                        // Update last opened book in user profile
                        DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
                        mDbHelper.open();
                        mDbHelper.updateUserLastOpenedBook(mBookNumilogId);
                        mDbHelper.close();

                        this.mPageCount = RmsdkWrapper.getInstance().getPageCount();
                        this.mPageDirection = RmsdkWrapper.getInstance().getDirection();
                        double[] pageAsImageSizeTmp = RmsdkWrapper.getInstance().getPageSize();

                        //Summary links
                        this.getSummaryLinks();

                        //Add selections and Notes
                        for (int i = 0; i < mMarkerManager.getmListSelections().size(); i++) {
                            // Each stored selection and note is drawn as a highlight before any
                            // page renders, so tiles include them from the first fill.
                            RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListSelections().get(i).getStart(), mMarkerManager.getmListSelections().get(i).getEnd());
                        }

                        for (int i = 0; i < mMarkerManager.getmListNotes().size(); i++) {
                            RmsdkWrapper.getInstance().loadHighLight(mMarkerManager.getmListNotes().get(i).getStart(), mMarkerManager.getmListNotes().get(i).getEnd());
                        }

                        // Scale the page to a fixed image height
                        int targetImageHeight = 1600;
                        // Scales width by the same factor that brings the height to 1600. Example:
                        // a 595x842 page gives a factor of about 1.900, so the width is
                        // floor(1130.6) = 1130 and the height is 1600.
                        double vScale = targetImageHeight / pageAsImageSizeTmp[1];
                        pageAsImageSizeTmp[0] = Math.floor(pageAsImageSizeTmp[0] * vScale);
                        pageAsImageSizeTmp[1] = Math.floor(targetImageHeight);

                        this.mPageAsImageSize[0] = pageAsImageSizeTmp[0];
                        this.mPageAsImageSize[1] = pageAsImageSizeTmp[1];
                        this.setCurrentReaderMode(READER_MODE_READING);
                        // Portrait always starts in centred single-page mode. Landscape starts in
                        // fit-width on smartphone screens and in double-page mode elsewhere.
                        this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_CENTER);

                        if (NumilogUtils.testIfSmartphoneScreen(this)) {
                            mLandscapeIsInSimplePageMode = true;
                        } else {
                            mLandscapeIsInSimplePageMode = false;
                        }

                        if (!isPortrait(this) && mLandscapeIsInSimplePageMode) {
                            this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                        } else if (!isPortrait(this)) {
                            this.setCurrentDisplayMode(BookAdapter.MODE_DOUBLE_PAGE_CENTER);
                        }

                        // Built after the mode is set, so its count already matches the layout.
                        BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                        mFirstTilesStarted = false;
                        mPager.setPagingEnabled(true);

                        int currentPage = 0;

                        // Right-to-left books open at the last pager item. getCount already
                        // reflects the mode just set.
                        if (this.mPageDirection == PageProgressionDirection.RIGHT_TO_LEFT.getValue()) {
                            currentPage = mAdapter.getCount() - 1;
                        }

                        if (mLastOpenedPage != null && mLastOpenedPage.length() > 3) {
                            currentPage = RmsdkWrapper.getInstance().getPageNumberForLocation(mLastOpenedPage, this.mPageCount, this.mPageDirection);

                            // The stored location maps to a page, which a landscape spread layout
                            // converts to its spread. Example: 10 pages, page 5 becomes 6 and then
                            // spread 3, which shows pages 5 and 6; 9 pages, page 5 gives spread 2,
                            // which shows pages 4 and 5.
                            if (!isPortrait(this) && !mLandscapeIsInSimplePageMode) {
                                if (this.mPageCount % 2 == 0) {
                                    if (currentPage % 2 != 0) {
                                        currentPage ++;
                                    }

                                    currentPage = currentPage / 2;
                                } else {
                                    currentPage = currentPage / 2;
                                }
                            }
                        }

                        mCurrentPagerPage = currentPage;

                        // The target position goes to the pager's setAdapter and is then set as
                        // the current item.
                        mPager.setAdapter(mAdapter, mCurrentPagerPage);
                        mPager.setCurrentItem(mCurrentPagerPage);
                    }
                }
                break;
            case TASK_ID_LOAD_TILE:
            default:
                break;
        }
    }

    private void setCurrentReaderMode(int readerMode) {
        mCurrentReaderMode = readerMode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.dismissToolsDialog();
        this.dismissInterstitielDialog();

        int currentMode = mCurrentDisplayMode;
        int currentPage = mCurrentPagerPage;

        // Cleared on every call. onPageLoaded refills it as pages report their locations.
        mMapPageNumberToBookMark.clear();

        if (!isPortrait(this)) {
            mOrientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            if (mLandscapeIsInSimplePageMode) {
                this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
            } else {
                this.setCurrentDisplayMode(BookAdapter.MODE_DOUBLE_PAGE_CENTER);

                // Same page-to-spread rule as elsewhere. Example: 10 pages, page 7 gives spread 4;
                // 9 pages, page 7 gives spread 3.
                if (this.mPageCount % 2 == 0) {
                    if (currentPage % 2 == 0) {
                        currentPage = currentPage / 2;
                    } else {
                        currentPage = (currentPage + 1) / 2;
                    }
                } else {
                    if (currentPage % 2 == 0) {
                        currentPage = currentPage / 2;
                    } else {
                        currentPage = (currentPage - 1) / 2;
                    }
                }
            }
        } else {
            mOrientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_CENTER);

            // Only a spread position needs conversion. A fit-width position is already a page
            // index. Example: 10 pages, spread 3 gives page 5, and spread 0 gives page 0.
            if (!mLandscapeIsInSimplePageMode) {
                if (this.mPageCount % 2 == 0) {
                    if (currentPage != 0) {
                        currentPage = currentPage * 2 - 1;
                    } else {
                        currentPage = 0;
                    }
                } else {
                    currentPage = currentPage * 2;
                }
            }
        }

        // Example: a smartphone with the landscape flag set goes from centred to fit-width on
        // rotation, so the adapter is rebuilt; rotating with an unchanged mode keeps the current
        // fragments.
        if (currentMode != mCurrentDisplayMode) {
            mCurrentPagerPage = currentPage;

            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
            mFirstTilesStarted = false;
            mPager.setPagingEnabled(true);

            mPager.setAdapter(mAdapter, mCurrentPagerPage);
            mPager.setCurrentItem(mCurrentPagerPage);
        }
    }

    /**
     * Compares the default display's width and height. A square screen counts as portrait.
     */
    protected static boolean isPortrait(FragmentActivity activity) {
        WindowManager w = activity.getWindowManager();
        Display d = w.getDefaultDisplay();

        int screenWidth;
        int screenHeight;

        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        if (screenWidth <= screenHeight) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    protected static int getScreenWidth(FragmentActivity activity) {
        Point size = new Point();
        WindowManager w = activity.getWindowManager();
        int screenWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
        } else {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
        }

        return screenWidth;
    }

    @SuppressLint("NewApi")
    protected static int getScreenHeight(FragmentActivity activity) {
        Point size = new Point();
        WindowManager w = activity.getWindowManager();
        int screenHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            Display d = w.getDefaultDisplay();
            //substract action bar height
            screenHeight = d.getHeight() - 48;
        } else {
            Display d = w.getDefaultDisplay();
            screenHeight = d.getHeight();
        }

        return screenHeight;
    }

    @SuppressLint("NewApi")
    protected static double getScaleToCenter(FragmentActivity activity, double pageWidth, double pageHeight) {
        Point size = new Point();
        WindowManager w = activity.getWindowManager();

        int screenWidth;
        int screenHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
            //subtract actionbar height
            screenHeight = d.getHeight() - 48;
        } else {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        double hScale = screenWidth / pageWidth;
        double vScale = (double) screenHeight / pageHeight;

        if (hScale < vScale) {
            return hScale;
        }

        return vScale;
    }

    protected static double getScaleToFitX(FragmentActivity activity, double pageWidth, double pageHeight) {
        // Uses only the width ratio, so the page may be taller than the screen and scroll
        // vertically. Example: an 800-wide screen and a 1130-wide page give about 0.708, and a
        // 1600 height becomes about 1133.
        int screenWidth = getScreenWidth(activity);
        return screenWidth / pageWidth;
    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		Log.d(LOG_TAG, "onPageScrolled position:" + position + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
		
		PageFragment pageFragment;

		if ((mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) && (positionOffsetPixels == 0)) {

            if (position-1 >= 0) {
                pageFragment = getPagerPageAt(position - 1);

                if (pageFragment != null) {
                    pageFragment.fitScreen();
                }
            }

            pageFragment = getPagerPageAt(position+1);

            if (pageFragment != null) {
                pageFragment.fitScreen();
            }
		}

	}

    private PageFragment getPagerPageAt(int position) {
        // Returns the fragment for a position only when its view exists. instantiateItem hands
        // back the fragment the adapter already holds, or creates one that has no view yet.
        FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();

        PageFragment pageFragment = (PageFragment) pagerAdapter.instantiateItem(mPager, position);

        if (pageFragment == null || pageFragment.getView() == null) {
            pageFragment = null;
        }

        return pageFragment;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPagerPage = position;
        PageFragment pageFragment = getPagerPageAt(position);

        if (pageFragment != null) {
            if (pageFragment.isZoomed()) {
                pageFragment.fitScreen();
            }
        }

        //Final update of lastopenedpage
        if (mCurrentPagerPage == 0 && mMapPageNumberToBookMark.containsKey(mCurrentPagerPage)) {
            DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, mMapPageNumberToBookMark.get(mCurrentPagerPage));
        }
        // At the last spread the saved location is that of its left page: 2k-1 with an even count,
        // 2k with an odd count. Example: 10 pages, spread 5 gives page 9; 9 pages, spread 4 gives
        // page 8.
        if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER && mPageCount % 2 == 0 && mCurrentPagerPage == mPageCount / 2) {
            DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, mMapPageNumberToBookMark.get(mCurrentPagerPage * 2 - 1));
        }
        if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER && mPageCount % 2 != 0 && mCurrentPagerPage == mPageCount / 2) {
            DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, mMapPageNumberToBookMark.get(mCurrentPagerPage * 2));
        }
        if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                || mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
            // In single-page layouts, the last page saves its own location.
            if (mCurrentPagerPage == mPageCount - 1) {
                DownloadProvider.updateBookLastPageOpened(this, mBookDatabaseId, mMapPageNumberToBookMark.get(mCurrentPagerPage));
            }
        }

        // The dialog receives the cover image URL read from the book row, and this activity as its
        // listener.
        if (mIsExcerept && mPager.getAdapter().getCount() == position + 1) {
            //Add link to finish excerept
            Bundle bundle = new Bundle();
            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_EXCEREPT);
            bundle.putString(NumilogDialogFragment.BUNDLE_EXCEREPT_IMAGE_URL, getImageUrlForCurrentBook());

            NumilogDialogFragment dialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
            dialog.setExcereptDialogListener(this);
        }
    }

    private String getImageUrlForCurrentBook() {
        // Returns the row's imageurl column, or null when the cursor is null or empty.
        String url = null;

        Cursor c = DownloadProvider.fetchBook(this.getContext(), mBookNumilogId);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                url = c.getString(c.getColumnIndex("imageurl"));
            }

            c.close();
        }

        return url;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;

        if (!gestureDetector.onTouchEvent(ev)){

            if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
                // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP compare equal for any finger.
                int action = (ev.getAction() & MotionEvent.ACTION_MASK);

                // A pinch means exactly two pointers. Any other count, including the single finger
                // left after a pinch, leaves zoom mode.
                if (ev.getPointerCount() == 2) {
                    inZoomMode = true;
                } else {
                    inZoomMode = false;
                }

                if (inZoomMode) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            //Get first finger start
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN: //2 fingers appear
                            mOrigSeparation = TiledScrollViewWorker.calculateSeparation(ev);
                            break;
                        case MotionEvent.ACTION_POINTER_UP: //One finger leaves
                            // After one finger of the pinch lifts, the remaining finger's events
                            // are swallowed until ACTION_UP, so they never reach the pager as a
                            // swipe.
                            this.ignoreLastFinger = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float newSeparation = TiledScrollViewWorker.calculateSeparation(ev);

                            // Fingers spreading by more than ZOOMJUMP pixels switch to fit-width
                            // on the page under the first pointer. Converging only moves the
                            // baseline. Example: with a baseline of 200, a separation of 216
                            // switches, and 184 only rebaselines.
                            if (newSeparation - mOrigSeparation > ZOOMJUMP) {
                                float x = getScreenWidth(this)/2.0f;
                                PageFragment pageFragment;
                                FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();

                                pageFragment = (PageFragment) pagerAdapter.instantiateItem(AdobeReaderTileActivity.mPager, mCurrentPagerPage);

                                if (pageFragment != null && pageFragment.getView() != null) {
                                    if (ev.getX() <= x) {
                                        if (pageFragment.leftPageIsVisible()){
                                            this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                                            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                                            mFirstTilesStarted = false;
                                            mPager.setPagingEnabled(true);
                                            if (this.mPageCount % 2 == 0) {
                                                mCurrentPagerPage = mCurrentPagerPage * 2 - 1;
                                            } else {
                                                mCurrentPagerPage = mCurrentPagerPage * 2;
                                            }
                                            mPager.setAdapter(mAdapter, mCurrentPagerPage);
                                            mLandscapeIsInSimplePageMode = true;
                                        }
                                    } else {
                                        if (pageFragment.rightPageIsVisible()) {
                                            this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                                            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                                            mFirstTilesStarted = false;
                                            mPager.setPagingEnabled(true);
                                            if (this.mPageCount % 2 == 0) {
                                                mCurrentPagerPage = mCurrentPagerPage * 2;
                                            } else {
                                                mCurrentPagerPage = mCurrentPagerPage * 2 + 1;
                                            }
                                            mPager.setAdapter(mAdapter, mCurrentPagerPage);
                                            mLandscapeIsInSimplePageMode = true;
                                        }
                                    }

                                    SharedPreferences prefs = this.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
                                    int interstitielViewCount = prefs.getInt("interstitiel_view_count", 0);

                                    if (this.enableInterstitiel && interstitielViewCount < this.getResources().getInteger(R.integer.interstitiel_view_count)) {
                                        if (!isPortrait(this) && !NumilogUtils.testIfSmartphoneScreen(this)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_INTERSTITIEL);
                                            interstitielDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);

                                            //Save the number of times the interstitiel is shown
                                            SharedPreferences.Editor editor = prefs.edit();
                                            interstitielViewCount = interstitielViewCount + 1;
                                            editor.putInt("interstitiel_view_count", interstitielViewCount);
                                            editor.commit();
                                        }
                                    }
                                }

                                // The baseline moves after a switch, so further spreading in the
                                // same gesture needs another 15 pixels before anything more
                                // happens.
                                mOrigSeparation = newSeparation;
                            } else if (mOrigSeparation - newSeparation > ZOOMJUMP) {
                                mOrigSeparation = newSeparation;
                            }
                            break;
                        default:
                            break;
                    }

                    // Pinch events are consumed here and never reach the pager.
                    return true;
                }

                if (this.ignoreLastFinger) {
                    if (action == MotionEvent.ACTION_UP) {
                        this.ignoreLastFinger = false;
                    }

                    return true;
                }

            } else if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                // In fit-width mode, pinch handling applies only while the page is at its fitted
                // zoom. A zoomed page lets events through to its views.
                PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

                if (pageFragment != null) {
                    if (!pageFragment.isZoomed()) {
                        int action = (ev.getAction() & MotionEvent.ACTION_MASK);

                        if (ev.getPointerCount() == 2) {
                            inZoomMode = true;
                        } else {
                            inZoomMode = false;
                        }

                        if (inZoomMode) {
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    //Get first finger start
                                    break;
                                case MotionEvent.ACTION_POINTER_DOWN: //2 fingers appear
                                    mOrigSeparation = TiledScrollViewWorker.calculateSeparation(ev);
                                    break;
                                case MotionEvent.ACTION_POINTER_UP: //One finger leaves
                                    this.mDisableBackToModeDoublePage = false;
                                    this.ignoreLastFinger = true;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float newSeparation = TiledScrollViewWorker.calculateSeparation(ev);

                                    // Here spreading only moves the baseline. Converging by more
                                    // than ZOOMJUMP returns to the spread containing the page,
                                    // unless the gesture began on a zoomed page.
                                    if (newSeparation - mOrigSeparation > ZOOMJUMP) {
                                        mOrigSeparation = newSeparation;
                                    } else if (mOrigSeparation - newSeparation > ZOOMJUMP) {
                                        if (!this.mDisableBackToModeDoublePage) {
                                            if (this.mPageCount % 2 == 0) {
                                                if (mCurrentPagerPage % 2 == 0) {
                                                    mCurrentPagerPage = mCurrentPagerPage / 2;
                                                } else {
                                                    mCurrentPagerPage = (mCurrentPagerPage + 1) / 2;
                                                }
                                            } else {
                                                if (mCurrentPagerPage % 2 == 0) {
                                                    mCurrentPagerPage = mCurrentPagerPage / 2;
                                                } else {
                                                    mCurrentPagerPage = (mCurrentPagerPage - 1) / 2;
                                                }
                                            }

                                            this.setCurrentDisplayMode(BookAdapter.MODE_DOUBLE_PAGE_CENTER);
                                            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                                            mFirstTilesStarted = false;
                                            mPager.setPagingEnabled(true);
                                            mPager.setAdapter(mAdapter, mCurrentPagerPage);
                                            mLandscapeIsInSimplePageMode = false;
                                            mOrigSeparation = newSeparation;

                                            // Returning here keeps this event away from the views
                                            // of the adapter that was just replaced.
                                            return true;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (this.ignoreLastFinger) {
                            if (action == MotionEvent.ACTION_UP) {
                                this.ignoreLastFinger = false;
                            }

                            return true;
                        }

                    } else {
                        // While the page is zoomed, this flag blocks a fall-back to spreads until
                        // a finger of the pinch lifts.
                        this.mDisableBackToModeDoublePage = true;
                    }
                }
            }

            ret = super.dispatchTouchEvent(ev);


        } else {
            ret = true;
        }

        return ret;
    }

    @Override
    public void goToPage(int page) {
        int currentPage = page -1;

        if (!isPortrait(this) && !mLandscapeIsInSimplePageMode) {
            if (this.mPageCount % 2 == 0) {
                if (currentPage % 2 != 0) {
                    currentPage ++;
                }

                currentPage = currentPage / 2;
            } else {
                currentPage = currentPage / 2;
            }
        }

        mCurrentPagerPage = currentPage;

        // A page number of 0 or less would give a negative position, so the position is clamped to
        // 0.
        if (mCurrentPagerPage < 0) {
            mCurrentPagerPage = 0;
        }

        // A page already loaded (the current one or a neighbour) is not created again, which would set it back
        if (Math.abs(mCurrentPagerPage - mPager.getCurrentItem()) > mPager.getOffscreenPageLimit()) {
            // A jump beyond the offscreen limit lands on freshly created fragments, so the flag is
            // reset to let the target page fill first.
            mFirstTilesStarted = false;
        }
        mPager.setCurrentItem(mCurrentPagerPage, false);

        this.dismissToolsDialog();
    }

    private void dismissProgressDialog() {
        // Clears the field after dismissing, so repeated calls do nothing. A NullPointerException
        // thrown during dismiss is swallowed, and the field then keeps its reference. The other
        // dismiss helpers below follow the same pattern.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissInterstitielDialog() {
        try {
            if (interstitielDialog != null) {
                interstitielDialog.dismiss();
                interstitielDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissToolsDialog() {
        try {
            if (mToolsDialog != null) {
                mToolsDialog.dismiss();
                mToolsDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissSummaryDialog() {
        try {
            if (mSummaryDialog != null) {
                mSummaryDialog.dismiss();
                mSummaryDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissBookmarksDialog() {
        try {
            if (mBookmarksDialog != null) {
                mBookmarksDialog.dismiss();
                mBookmarksDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissBookmarkChooserDialog() {
        try {
            if (mBookmarkChooserDialog != null) {
                mBookmarkChooserDialog.dismiss();
                mBookmarkChooserDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissSearchDialog() {
        try {
            if (mSearchDialog != null) {
                mSearchDialog.dismiss();
                mSearchDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    private void dismissSearchResultDialog() {
        try {
            if (mSearchResultDialog != null) {
                mSearchResultDialog.dismiss();
                mSearchResultDialog = null;
            }
        } catch (NullPointerException e) {
            // Ignored
        }
    }

    @Override
    public void startLibrary() {

        if ((this.getIntent().getExtras() != null && !this.getIntent().getExtras().getBoolean("entered_from_library", false)) || !mLoadFromNumilog) {
            Intent i;

            if (NumilogUtils.testIfSmartphoneScreen(this)) {
                i = new Intent(this, MyLibraryActivityNormal.class);
            } else {
                i = new Intent(this, MyLibraryActivityLarge.class);
            }

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.startActivity(i);
        }

        this.finish();
    }

    @Override
    public void buyBook() {
        if (!this.getIntent().getBooleanExtra("book_excerept_from_my_library", false)) {

            this.finish();
        } else {
            Intent intent = new Intent(this, BookDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // A negative id means the book_id extra was missing. The id is then taken from the
            // excerpt file path instead.
            if (this.mBookNumilogId < 0 && this.mFilePath != null && this.mFilePath.contains("_excerept.")) {
                //Book was loaded directly from storage: extract its id from the excerept file path
                NumilogUtils.extractBookId(intent, this.mFilePath, this);
            } else {
                intent.putExtra("book_id", this.mBookNumilogId);
            }

            startActivityForResult(intent, Constants.REQUEST_CODE);
            this.finish();
        }
    }

    private void setCurrentDisplayMode(int currentMode) {
        // Also sets the zoom-out flag: spreads cannot be zoomed out, while a fit-width page can
        // fall back to spreads. The centred single-page mode leaves the flag as it was.
        mCurrentDisplayMode = currentMode;

        Log.d(LOG_TAG, "TraceOrientation mode = " + currentMode);

        if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
            this.mEnableZoomOut = false;
        } else if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
            this.mEnableZoomOut = true;
        }
    }

    @Override
    public void blockOrientation() {
        if (mUserSettingManager.getmReadMode() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mUserSettingManager.setmReadMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (mOrientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (mOrientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mUserSettingManager.setmReadMode(mOrientationMode);
        }

        mUserSettingManager.saveUserPreferences();
        this.dismissToolsDialog();
    }

    private void getSummaryLinks() {
        // Pairs each title with the location that follows it, keyed by location. Example:
        // ["Intro", "a", "Ch1", "b"] gives {"a": "Intro", "b": "Ch1"}. Pairs with a null title or
        // location are skipped.
        mSummaryLinks = new HashMap<String, String>();
        mSummaryList = RmsdkWrapper.getInstance().getSummary();

        if (mSummaryList != null) {
            for (int i = 0; i < mSummaryList.length; i += 2) {
                String key = null;
                String value = null;

                if (mSummaryList[i] != null) {
                    key = mSummaryList[i].toString();
                }

                if (mSummaryList[i + 1] != null) {
                    value = mSummaryList[i + 1].toString();
                }

                if (key != null && value != null) {
                    mSummaryLinks.put(value, key);
                }
            }
        }
    }

    private String[] getSummaryArray() {
        // Returns the titles at even indices in an array half the summary's length, or null when
        // the wrapper returned no summary. Null titles leave their slots unfilled.
        String[] returnArray;
        int returnArrayIndex;

        if (mSummaryList != null) {
            returnArray = new String[mSummaryList.length/2];
            returnArrayIndex = 0;

            for (int i = 0; i < mSummaryList.length; i += 2) {
                if (mSummaryList[i] != null) {
                    returnArray[returnArrayIndex++] = mSummaryList[i].toString();
                }
            }
        } else {
            returnArray = null;
        }

        return returnArray;
    }

    public String getTargetLocationForSummary(int summaryIndex) {
        // The title at list index i has its location at summary element 2i+1. summaryIndex must be
        // below half the summary length.
        String returnString;

        if (mSummaryList[(summaryIndex*2)+1] != null) {
            returnString = mSummaryList[(summaryIndex*2)+1].toString();
        } else {
            returnString = null;
        }

        return returnString;
    }

    @Override
    public void viewSummary() {
        mSummaryListString = this.getSummaryArray();

        if (mSummaryListString == null || mSummaryListString.length <= 0) {
            this.dismissToolsDialog();
            //No summary
            Toast.makeText(this, getString(R.string.no_summary), Toast.LENGTH_SHORT).show();

        } else {
            this.dismissToolsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_SUMMARY);
            bundle.putStringArray(NumilogDialogFragment.BUNDLE_TOOLS_BOOK_SUMMARY, mSummaryListString);

            mSummaryDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
            mSummaryDialog.setSummaryDialogListener(this);
        }
    }

    @Override
    public void goToChapter(int position) {
        if (mSummaryListString.length > 0) {
            String bookMarkLocation = this.getTargetLocationForSummary(position);

            //Pause the ImageLoader while RmsdkWrapper computes the page number
            ImageLoader.getInstance().pause();
            int currentPage = RmsdkWrapper.getInstance().getPageNumberForLocation(bookMarkLocation, this.mPageCount, this.mPageDirection);
            // The loader is paused while the wrapper computes the page number, and resumed with
            // the page count and direction.
            ImageLoader.getInstance().resume(this.mPageCount, this.mPageDirection);

            // Same page-to-spread conversion as goToPage, applied only to a landscape spread
            // layout.
            if (!isPortrait(this) && !mLandscapeIsInSimplePageMode) {
                if (this.mPageCount % 2 == 0) {
                    if (currentPage % 2 != 0) {
                        currentPage ++;
                    }

                    currentPage = currentPage / 2;
                } else {
                    currentPage = currentPage / 2;
                }
            }

            mCurrentPagerPage = currentPage;

            mPager.setCurrentItem(currentPage, false);
        }

        this.dismissSummaryDialog();

    }

    public String getChapterNameFromNumber(String chapter) {
        // Returns the title stored under the given key in the location-to-title map, or null.
        // addBookmark turns null into an empty chapter name.
        return mSummaryLinks.get(chapter);
    }

    @Override
    public void viewBookmarks() {

        this.dismissToolsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_BOOKMARK);
        bundle.putLong(NumilogDialogFragment.BUNDLE_BOOK_ID, mBookNumilogId);

        mBookmarksDialog =  NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
        mBookmarksDialog.setBookmarkDialogListener(this);
    }

    @Override
    public void goToBookmark(String locationAsString) {

        //Pause the ImageLoader while RmsdkWrapper computes the page number
        ImageLoader.getInstance().pause();
        int currentPage = RmsdkWrapper.getInstance().getPageNumberForLocation(locationAsString, this.mPageCount, this.mPageDirection);
        ImageLoader.getInstance().resume(this.mPageCount, this.mPageDirection);

        if (!isPortrait(this) && !mLandscapeIsInSimplePageMode) {
            if (this.mPageCount % 2 == 0) {
                if (currentPage % 2 != 0) {
                    currentPage ++;
                }

                currentPage = currentPage / 2;
            } else {
                currentPage = currentPage / 2;
            }
        }

        mCurrentPagerPage = currentPage;

        mPager.setCurrentItem(currentPage, false);
        this.dismissBookmarksDialog();

    }

    @Override
    public void addBookmark() {
        if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                || mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
            this.addBookmark(mCurrentPagerPage);
        } else if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
            //Ask the user to choose page
            int currentPage = mCurrentPagerPage;

            // Left page of the current spread. Example: 10 pages, spread 3 gives page 5, and the
            // chooser then offers pages 5 and 6. The result is clamped to the book's pages.
            if (this.mPageCount % 2 == 0) {
                currentPage = currentPage * 2 - 1;
            } else {
                currentPage = currentPage * 2;
            }

            if (currentPage < 0) {
                currentPage = 0;
            }

            if (currentPage >= mPageCount) {
                currentPage = mPageCount - 1;
            }

            this.dismissToolsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_BOOKMARK_CHOOSER);

            // Spread 0 with an even count shows only page 0, and a spread whose left page is the
            // last page shows only that page. Either way the single page is bookmarked without
            // asking.
            if ((currentPage == 0 && mPageCount % 2 == 0)
                    || currentPage == mPageCount - 1) {
                //Only one page is shown: bookmark it directly
                this.addBookmark(currentPage);
            } else {
                //Show the dialog to choose which page
                bundle.putInt(NumilogDialogFragment.BUNDLE_BOOKMARK_CHOOSER_LEFT_PAGE, currentPage);
                bundle.putInt(NumilogDialogFragment.BUNDLE_BOOKMARK_CHOOSER_RIGHT_PAGE, currentPage + 1);
                mBookmarkChooserDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
                mBookmarkChooserDialog.setBookmarkDialogListener(this);
            }
        }
        // Any open bookmark list closes after this call, whichever branch ran.
        this.dismissBookmarksDialog();
    }

    @Override
    public void addBookmark(int pageNumber) {
        boolean bookmarkFound = false;

        //Find if the bookmark already exists
        for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++) {
            Marker m = mMarkerManager.getmListBookMarks().get(i);

            if (m.getPage() == pageNumber + 1) {
                //Stored page numbers begin at 1 rather than 0
                bookmarkFound = true;
            }
        }

        // The location comes from the page's last tile load. A page that has not reported one yet
        // cannot be bookmarked, and the call then does nothing.
        String bookMarkLocation = mMapPageNumberToBookMark.get(pageNumber);

        if (bookMarkLocation != null && bookmarkFound == false) {
            String chapter = NumilogUtils.getChapterFromLocation(bookMarkLocation);
            String chapterName = this.getChapterNameFromNumber(chapter);

            Marker m = new Marker(this.mBookNumilogId, "", bookMarkLocation, "", Constants.MARKER_TYPE_BOOKMARK, pageNumber + 1, chapterName != null ? chapterName : ""); //Page is saved with 1 delta for the start page

            // Saved with the page count and direction, then the list is cleared and reloaded from
            // storage, so each entry carries the id that deleteBookmark looks up.
            mMarkerManager.addBookMark(m);
            mMarkerManager.saveBookMarks(this, this.mPageCount, this.mPageDirection);
            mMarkerManager.getmListBookMarks().clear();
            mMarkerManager.loadBookMarks(this);

            // In single-page layouts the indicator belongs to the fragment at that page index. In
            // spreads it is on whichever side of the current spread holds the page.
            if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                    || mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                PageFragment pageFragment = getPagerPageAt(pageNumber);

                if (pageFragment != null) {
                    pageFragment.setBookMarkVisibility(View.VISIBLE);
                }
            } else if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
                PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);
                if (pageFragment != null) {
                    if (pageFragment.getLeftPageNumber() == pageNumber) {
                        pageFragment.setBookMarkLeftVisibility(View.VISIBLE);
                    }

                    if (pageFragment.getRightPageNumber() == pageNumber) {
                        pageFragment.setBookMarkRightVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void deleteBookmark(long bookmarkId) {
        DataBaseNumilog mDbHelper = new DataBaseNumilog(this);

        mDbHelper.open();

        // Stays -1 when the id is not in the loaded list. The database delete still runs, but no
        // indicator changes.
        double bookMarkPageNumber = -1;

        for (int i=0; i < mMarkerManager.getmListBookMarks().size(); i++ ) {

            Marker m = mMarkerManager.getmListBookMarks().get(i);

            if (m.getIdMarker() == bookmarkId) {
                //Stored page numbers begin at 1 rather than 0
                bookMarkPageNumber = m.getPage();
            }
        }

        if (!mDbHelper.deleteMarker(bookmarkId)) {
            mDbHelper.close();
            getCustomErrorToast(getString(R.string.error_delete_from_local_db)).show();
        } else {
            mDbHelper.close();

            mMarkerManager.getmListBookMarks().clear();
            mMarkerManager.loadBookMarks(this);

            if (bookMarkPageNumber >= 0) {
                if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                        || mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                    // Stored pages are 1-based, so stored page 7 hides the indicator on the
                    // fragment at index 6.
                    PageFragment pageFragment = getPagerPageAt((int)bookMarkPageNumber - 1);

                    if (pageFragment != null) {
                        pageFragment.setBookMarkVisibility(View.GONE);
                    }
                } else if (mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
                    PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);
                    if (pageFragment != null) {
                        if (pageFragment.getLeftPageNumber() == bookMarkPageNumber - 1) {
                            pageFragment.setBookMarkLeftVisibility(View.GONE);
                        }

                        if (pageFragment.getRightPageNumber() == bookMarkPageNumber - 1) {
                            pageFragment.setBookMarkRightVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        this.dismissBookmarksDialog();
    }

    private Toast getCustomErrorToast(String msg) {
        // Inflates the shared toast layout with the message and shows it at the bottom of the
        // screen.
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
    public void toggleNightMode() {
        mNightMode = !mNightMode;

        if (mNightMode == true) {
            mUserSettingManager.setmDayNightMode(Constants.NIGHT_MODE);
        } else {
            mUserSettingManager.setmDayNightMode(Constants.DAY_MODE);
        }

        mUserSettingManager.saveUserPreferences();

        BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
        mFirstTilesStarted = false;
        mPager.setPagingEnabled(true);

        mPager.setAdapter(mAdapter, mCurrentPagerPage);
        mPager.setCurrentItem(mCurrentPagerPage);

        this.dismissToolsDialog();
    }

    @Override
    public void zoomIn() {
        PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

        if (pageFragment != null) {
            if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER) {
                pageFragment.zoomIn();
            } else if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                pageFragment.zoomIn();
            } else {
                if (pageFragment.leftPageIsVisible()){
                    this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                    BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                    mFirstTilesStarted = false;
                    mPager.setPagingEnabled(true);
                    if (this.mPageCount % 2 == 0) {
                        mCurrentPagerPage = mCurrentPagerPage * 2 - 1;
                    } else {
                        mCurrentPagerPage = mCurrentPagerPage * 2;
                    }
                    mPager.setAdapter(mAdapter, mCurrentPagerPage);
                    mLandscapeIsInSimplePageMode = true;
                } else {
                    this.setCurrentDisplayMode(BookAdapter.MODE_SIMPLE_PAGE_FIT_X);
                    BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                    mFirstTilesStarted = false;
                    mPager.setPagingEnabled(true);
                    if (this.mPageCount % 2 == 0) {
                        mCurrentPagerPage = mCurrentPagerPage * 2;
                    } else {
                        mCurrentPagerPage = mCurrentPagerPage * 2 + 1;
                    }
                    mPager.setAdapter(mAdapter, mCurrentPagerPage);
                    mLandscapeIsInSimplePageMode = true;
                }
            }
        }

        this.dismissToolsDialog();
    }

    @Override
    public void zoomOut() {
        PageFragment pageFragment = getPagerPageAt(mCurrentPagerPage);

        if (pageFragment != null) {
            if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER) {
                pageFragment.zoomOut();
            } else if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                //Try to zoomOut, if a view cannot be zoomedout anymore fallback to double page mode
                boolean zoomedBeforeZoom = pageFragment.isZoomed();

                if (!pageFragment.zoomOut() && !zoomedBeforeZoom) {
                    if (this.mPageCount % 2 == 0) {
                        if (mCurrentPagerPage % 2 == 0) {
                            mCurrentPagerPage = mCurrentPagerPage / 2;
                        } else {
                            mCurrentPagerPage = (mCurrentPagerPage + 1) / 2;
                        }
                    } else {
                        if (mCurrentPagerPage % 2 == 0) {
                            mCurrentPagerPage = mCurrentPagerPage / 2;
                        } else {
                            mCurrentPagerPage = (mCurrentPagerPage - 1) / 2;
                        }
                    }

                    this.setCurrentDisplayMode(BookAdapter.MODE_DOUBLE_PAGE_CENTER);
                    BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                    mFirstTilesStarted = false;
                    mPager.setPagingEnabled(true);
                    mPager.setAdapter(mAdapter, mCurrentPagerPage);
                    mLandscapeIsInSimplePageMode = false;
                }
            }
        }

        this.dismissToolsDialog();
    }

    @Override
    public double getcurrentZoom() {
        PageFragment pageFragment;
        FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();

        pageFragment = (PageFragment) pagerAdapter.instantiateItem(AdobeReaderTileActivity.mPager, mCurrentPagerPage);

        if (pageFragment != null && pageFragment.mTiledScrollView != null) {
            return pageFragment.mTiledScrollView.getCurrentZoom();
        }

        return 0;
    }

    @Override
    public void viewSearch() {
        this.dismissToolsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_SEARCH);
        mSearchDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
        mSearchDialog.setSearchDialogListener(this);
    }

    @Override
    public void newSearch(String search) {
        this.dismissSearchResultDialog();
        this.dismissSearchDialog();
        mSearchResult.clear();
        //Fire search and display
        this.launchTaskRmsdkSearch(search);
    }

    @Override
    public void moreSearch(String search) {
        this.dismissSearchResultDialog();
        this.launchTaskRmsdkSearch(search);
    }

    private void launchTaskRmsdkSearch(String search) {
        // Any running search is cancelled before a new task starts, so only one search task
        // updates the shared hit list at a time.
        this.cancelTaskRmsdkSearch();
        mTaskSeach = new RmsdkSearch();
        mTaskSeach.execute(search);

        // Google Analytics
        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_Search_in_ebook));
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
    }

    private void cancelTaskRmsdkSearch() {
        // Only a running task is cancelled and dropped. A task that has not started or has already
        // finished keeps its reference.
        if (mTaskSeach != null && mTaskSeach.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskSeach.cancel(true);
            mTaskSeach = null;
        }
    }

    @Override
    public void onProgressDialogCanceled() {
        // Handle dialog cancel button
        if (mCurrentReaderMode == READER_MODE_SEARCH) {
            // Checked before cancelling, because a cancelled AsyncTask skips onPostExecute, which
            // is where the loader would otherwise resume.
            boolean searchRunning = mTaskSeach != null && mTaskSeach.getStatus() == AsyncTask.Status.RUNNING;
            this.cancelTaskRmsdkSearch();

            if (searchRunning) {
                ImageLoader.getInstance().resume(this.mPageCount, this.mPageDirection);
            }
            this.setCurrentReaderMode(READER_MODE_READING);
        }
    }

    @Override
    public void onGoToSearch(int position) {
        if (mSearchResult.size() > 0 && position < mSearchResult.size()) {
            mSelectedSearch = position;

            //Mode search result
            this.setCurrentReaderMode(READER_MODE_SEARCH);

            //Display pages
            //Pause the ImageLoader while RmsdkWrapper sets the highlights
            ImageLoader.getInstance().pause();
            // Each hit is highlighted once. Hits already marked as highlighted are skipped on
            // later calls.
            for (int i = 0; i < mSearchResult.size(); i++) {
                //Set highlight
                if (mSearchResult.get(i).isHighLight() == false) {
                    mSearchResult.get(i).setHighLightIndex(RmsdkWrapper.getInstance().showHighLightSearch(mSearchResult.get(i).getmStart(), mSearchResult.get(i).getmEnd()));
                }
            }

            ImageLoader.getInstance().resume(this.mPageCount, this.mPageDirection);
            int currentPage;
            currentPage = mSearchResult.get(position).getmPage();

            // Converts the hit's page to a spread in any landscape layout. Fit-width is then
            // replaced by spreads, so the converted index matches the new mode.
            if (!isPortrait(this)) {
                if (this.mPageCount % 2 == 0) {
                    if (currentPage % 2 != 0) {
                        currentPage ++;
                    }

                    currentPage = currentPage / 2;
                } else {
                    currentPage = currentPage / 2;
                }
            }


            // Assigned directly rather than through setCurrentDisplayMode, so the zoom-out flag
            // keeps its value.
            if (mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                mCurrentDisplayMode = BookAdapter.MODE_DOUBLE_PAGE_CENTER;
                mLandscapeIsInSimplePageMode = false;
            }

            mCurrentPagerPage = currentPage;

            // A new adapter makes every page render again with the search highlights.
            BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), this.mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
            mFirstTilesStarted = false;
            mPager.setPagingEnabled(true);

            mPager.setAdapter(mAdapter, mCurrentPagerPage);
            mPager.setCurrentItem(mCurrentPagerPage);

            //TOP PANEL
            final RelativeLayout searchPanel = (RelativeLayout) this.findViewById(R.id.search_panel);
            // Brought to front so the panel stays above the pager's pages.
            searchPanel.setVisibility(View.VISIBLE);
            searchPanel.bringToFront();
            TextView mSearchPrevious = (TextView) this.findViewById(R.id.tv_search_previous);
            //if first result
            if (mSearchResult.get(position).getmPage() == mSearchResult.get(0).getmPage()) {
                // Hidden when the selected hit is on the same page as the first hit, since no
                // earlier page has a hit.
                mSearchPrevious.setVisibility(View.GONE);
            } else {
                mSearchPrevious.setVisibility(View.VISIBLE);
                mSearchPrevious.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int currentPage = mSearchResult.get(mSelectedSearch).getmPage();
                        // Steps back past every hit on the current page. Example: hits on pages
                        // [3, 3, 5] with index 2 selected move to index 1, on page 3. The loop
                        // stops at -1 when no earlier page has a hit.
                        while (mSelectedSearch >= 0 && mSearchResult.get(mSelectedSearch).getmPage() == currentPage) {
                            mSelectedSearch--;
                        }

                        if (mSelectedSearch >= 0) {
                            onGoToSearch(mSelectedSearch);
                        }
                    }
                });
            }

            TextView mSearchFinish = (TextView) this.findViewById(R.id.tv_search_finish);
            // Removes the search highlights while the loader is paused, hides the panel, returns
            // to reading mode, and rebuilds the pager so pages render without highlights.
            mSearchFinish.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageLoader.getInstance().pause();
                    RmsdkWrapper.getInstance().removeAllHighLightForSearch();
                    ImageLoader.getInstance().resume(mPageCount, mPageDirection);
                    searchPanel.setVisibility(View.GONE);
                    AdobeReaderTileActivity.this.setCurrentReaderMode(READER_MODE_READING);
                    // The next confirmed single tap only clears this flag, so the tap on the
                    // finish control has no other effect.
                    AdobeReaderTileActivity.this.mSearchResultModeJustDisabled = true;
                    BookAdapter mAdapter = new BookAdapter(getSupportFragmentManager(), mPageCount, mPageAsImageSize, mCurrentDisplayMode, mNightMode, mPageDirection);
                    mFirstTilesStarted = false;
                    mPager.setPagingEnabled(true);

                    mPager.setAdapter(mAdapter, mCurrentPagerPage);
                    mPager.setCurrentItem(mCurrentPagerPage);
                }
            });

            TextView mSearchNext = (TextView) this.findViewById(R.id.tv_search_next);

            //if last result
            if (mSearchResult.get(position).getmPage() == mSearchResult.get(mSearchResult.size()-1).getmPage()) {
                // Hidden when the selected hit is on the same page as the last hit.
                mSearchNext.setVisibility(View.GONE);
            } else {
                mSearchNext.setVisibility(View.VISIBLE);
                mSearchNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int currentPage = mSearchResult.get(mSelectedSearch).getmPage();
                        // Steps forward past every hit on the current page. Example: hits on pages
                        // [3, 3, 5] with index 0 selected move to index 2, on page 5. The loop
                        // stops at the list size when no later page has a hit.
                        while (mSelectedSearch < mSearchResult.size() && mSearchResult.get(mSelectedSearch).getmPage() == currentPage) {
                            mSelectedSearch++;
                        }

                        if (mSelectedSearch < mSearchResult.size()) {
                            onGoToSearch(mSelectedSearch);
                        }
                    }
                });
            }
        }

        // The results dialog is dismissed whether or not the position was valid.
        this.dismissSearchResultDialog();
    }

    @Override
    public void onCancelSearchResult() {
        this.setCurrentReaderMode(READER_MODE_READING);
    }

    /**
     * Runs one batch of the text search in the background. It shows the progress dialog and pauses
     * image loading before starting, then shows the results dialog when done.
     */
    class RmsdkSearch extends AsyncTask<String, Void, Void> {
        String mSearchString;

        @Override
        protected void onPreExecute() {
            //Display animation
            mProgressDialog = NumilogDialogFragment.showProgressDialog(AdobeReaderTileActivity.this);
            mProgressDialog.setProgressDialogListener(AdobeReaderTileActivity.this);
            AdobeReaderTileActivity.this.setCurrentReaderMode(READER_MODE_SEARCH);

            ImageLoader.getInstance().pause();
        }

        @Override
        protected Void doInBackground(String... search) {
            mSearchString = search[0];

            String locationStartSearch = null;
            int countResultSearch = 0;

            if (mSearchResult.size() > 0) {
                //Mode next
                locationStartSearch = mSearchResult.get(mSearchResult.size()-1).getmEnd();
            } else {
                //Reset results
                mSearchResult.clear();
            }

            // Collects up to 10 hits with surrounding text per run, and stops early when the
            // wrapper returns null.
            while (countResultSearch < 10) {
                Object[] searchReturnArray = RmsdkWrapper.getInstance().searchStringFromLocation(locationStartSearch, search[0]);

                if (searchReturnArray == null) {
                    break;
                }

                if (searchReturnArray != null) {

                    SearchResult currentSearchResult = new SearchResult();
                    currentSearchResult.setmStart(searchReturnArray[0].toString());
                    currentSearchResult.setmEnd(searchReturnArray[1].toString());

                    int pageNumber = RmsdkWrapper.getInstance().getPageNumberForLocation(searchReturnArray[0].toString(), AdobeReaderTileActivity.this.mPageCount, AdobeReaderTileActivity.this.mPageDirection);
                    // The neighbour text has its newlines turned into spaces, so it fits on one
                    // dialog line.
                    String neighbours = RmsdkWrapper.getInstance().searchTextNeighbour(searchReturnArray[0].toString(), searchReturnArray[1].toString());

                    if (neighbours != null) {
                        neighbours = neighbours.replace("\n", " ");
                    }

                    String text = NumilogUtils.appendTextWithDots(neighbours);

                    currentSearchResult.setmPage(pageNumber);
                    currentSearchResult.setmText(text);

                    // A hit without neighbour text is dropped, but the search still moves past its
                    // end.
                    if (neighbours != null) {
                        mSearchResult.add(currentSearchResult);
                        countResultSearch++;
                    }

                    locationStartSearch = searchReturnArray[1].toString();
                }
            }

            if (mSearchResult != null) {
                // Flattens the results into four strings each: start, end, book page (as shown)
                // and text. Example: 3 results give 12 entries.
                mSearchResultArray = new String[mSearchResult.size()*4];
                int j = 0;

                for (int i = 0; i < mSearchResult.size(); i++) {
                    if (mSearchResult.get(i) != null) {
                        mSearchResultArray[j++] = mSearchResult.get(i).getmStart();
                        mSearchResultArray[j++] = mSearchResult.get(i).getmEnd();
                        mSearchResultArray[j++] = String.valueOf(RmsdkWrapper.getInstance().getPageNumberForLocation(mSearchResult.get(i).getmStart()));
                        mSearchResultArray[j++] = mSearchResult.get(i).getmText();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            ImageLoader.getInstance().resume(AdobeReaderTileActivity.this.mPageCount, AdobeReaderTileActivity.this.mPageDirection);
            AdobeReaderTileActivity.this.setCurrentReaderMode(READER_MODE_READING);
            AdobeReaderTileActivity.this.dismissProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_SEARCH_RESULT);
            bundle.putString(NumilogDialogFragment.BUNDLE_SEARCH_RESULT_SEARCH, mSearchString);
            bundle.putStringArray(NumilogDialogFragment.BUNDLE_SEARCH_RESULT_RESULTS, mSearchResultArray);

            mSearchResultDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
            mSearchResultDialog.setSearchResultDialogListener(AdobeReaderTileActivity.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                this.finish();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                this.finish();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && AdobeReaderTileActivity.mCurrentReaderMode == READER_MODE_READING) {
                this.showToolDialog();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && AdobeReaderTileActivity.mCurrentReaderMode == READER_MODE_READING) {
                this.showToolDialog();
            }
        }

        return true;
    }

    private void showToolDialog() {
        // The dialog receives the left page of a spread, or page 0 for spread 0 with an even
        // count. It also gets the title, page count, excerpt flag, orientation setting and
        // zoom-out flag.
        int currentPage = mCurrentPagerPage;

        if (!isPortrait(this) && !mLandscapeIsInSimplePageMode) {
            if (this.mPageCount % 2 == 0) {
                if (currentPage != 0) {
                    currentPage = currentPage*2 - 1;
                } else {
                    currentPage = 0;
                }
            } else {
                currentPage = currentPage*2;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt(NumilogDialogFragment.BUNDLE_DIALOG_ID, NumilogDialogFragment.READER_TOOLS);
        bundle.putString(NumilogDialogFragment.BUNDLE_TOOLS_BOOK_TITLE, mBookTitle);
        bundle.putInt(NumilogDialogFragment.BUNDLE_TOOLS_PAGE_COUNT, this.mPageCount);
        bundle.putInt(NumilogDialogFragment.BUNDLE_TOOLS_CURRENT_PAGE_NUMBER, currentPage);
        bundle.putBoolean(NumilogDialogFragment.BUNDLE_TOOLS_IS_EXCEREPT, this.mIsExcerept);
        bundle.putInt(NumilogDialogFragment.BUNDLE_TOOLS_ORIENTATION_MODE, mUserSettingManager.getmReadMode());
        bundle.putBoolean(NumilogDialogFragment.BUNDLE_TOOLS_ZOOM_OUT_ENABLED, this.mEnableZoomOut);

        mToolsDialog = NumilogDialogFragment.showDialog(getSupportFragmentManager(), bundle);
        mToolsDialog.setToolsDialogListener(this);
        mToolsDialog.setExcereptDialogListener(this);
    }

    /**
     * Creates a fresh PageFragment for each pager position. Each mode change or night-mode toggle
     * rebuilds the adapter instead of updating it, because its count and its fragments' layout
     * depend on the static display mode.
     */
    public static class BookAdapter extends FragmentStatePagerAdapter
    {

        public static String BOOK_TAG = BookAdapter.class.getSimpleName();
        /**
         * Display modes: 1 is a single page fitted whole, 2 is a two-page spread, 3 is a single
         * page fitted to the screen width.
         */
        public static int MODE_SIMPLE_PAGE_CENTER = 1;
        public static int MODE_DOUBLE_PAGE_CENTER = 2;
        public static int MODE_SIMPLE_PAGE_FIT_X = 3;

        private int mPageCount;

        private double[] mPageSize;

        /**
         * Night mode as 0 or 1, the form stored in the fragment arguments.
         */
        private int mNightMode;
        private int mPageDirection;

        public BookAdapter(FragmentManager fm, int pageCount, double[] size, int mode, boolean nightMode, int pageDirection)
        {

            super(fm);

            this.mPageCount = pageCount;
            this.mPageDirection = pageDirection;

            this.mPageSize = size;
            mNightMode = 0;
            if(nightMode == true)
            {
                mNightMode = 1;
            }
        }

        @Override
        public int getCount()
        {
            if(AdobeReaderTileActivity.mCurrentDisplayMode == MODE_SIMPLE_PAGE_CENTER
                    || AdobeReaderTileActivity.mCurrentDisplayMode == MODE_SIMPLE_PAGE_FIT_X) {
                return this.mPageCount;
            } else {
                return this.mPageCount/2 + 1;
            }
        }

        @Override
        public Fragment getItem(int position)
        {
            Log.d(LOG_TAG, "TraceImageLoader get page " + position);

            return PageFragment.newInstance(position, mPageSize, mPageCount, mNightMode, mPageDirection);
        }
    }

    /**
     * Builds one pager item: a single tile view in the single-page modes, or two side-by-side tile
     * views in spreads. It also recomputes the shared tap zones, fills tiles in the order set by
     * mFirstTilesStarted, and reports page locations back to the activity's map.
     */
    public static class PageFragment extends Fragment implements TiledScrollViewWorker.OnTileWorkerListener
    {
        private static final String PAGE_TAG = PageFragment.class.getSimpleName();
        int mPagerPosition;
        double mPageAsImageWidth;
        double mPageAsImageHeight;
        private int mPageCount;
        private int mPageDirection;
        int mNightMode;
        public TiledScrollViewWorker mTiledScrollView;
        private TiledScrollViewWorker mLeftTiledScrollView;
        private TiledScrollViewWorker mRightTiledScrollView;

        final static PageFragment newInstance(int pagerPosition, double[] pageSize, int pageCount, int nightMode, int pageDirection)
        {
            final PageFragment result = new PageFragment();

            Bundle arguments = new Bundle();
            arguments.putInt("night_mode", nightMode);
            arguments.putInt("pager_position", pagerPosition);
            arguments.putDouble("page_width", pageSize[0]);
            arguments.putDouble("page_as_image_width", pageSize[0]);
            arguments.putDouble("page_as_image_height", pageSize[1]);
            arguments.putInt("page_count", pageCount);
            arguments.putInt("page_direction", pageDirection);
            result.setArguments(arguments);

            return result;
        }

        @Override
        public void onCreate(Bundle arguments)
        {

            super.onCreate(arguments);

            this.mNightMode = getArguments() != null ? getArguments().getInt("night_mode") : 0;
            this.mPagerPosition = getArguments() != null ? getArguments().getInt("pager_position") : 0;

            this.mPageAsImageWidth = getArguments() != null ? getArguments().getDouble("page_as_image_width") : 0;
            this.mPageAsImageHeight = getArguments() != null ? getArguments().getDouble("page_as_image_height") : 0;

            this.mPageCount = getArguments() != null ? getArguments().getInt("page_count") : 0;
            this.mPageDirection = getArguments() != null ? getArguments().getInt("page_direction") : 0;
        }

        /**
         * Measured each time the view is built. Edge taps compare scroll positions against
         * screenHeight.
         */
        public int screenWidth;
        public int screenHeight;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments)
        {

            double scale;

            this.mTiledScrollView = null;
            this.mLeftTiledScrollView = null;
            this.mRightTiledScrollView = null;

            View result = inflater.inflate(R.layout.reader_tile_pager, container, false);
            RelativeLayout mainLayout = (RelativeLayout) result.findViewById(R.id.page);
            double pageOnScreenWidth ;
            double pageOnScreenHeight ;

            if (this.mNightMode == 0) {
                mainLayout.setBackgroundColor(Color.WHITE);
            } else {
                mainLayout.setBackgroundColor(Color.BLACK);
            }

            screenWidth = getScreenWidth(getActivity()) ;
            screenHeight = getScreenHeight(getActivity()) ;

            if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                    || AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X)
            {

                scale = 1;

                if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER) {
                    scale = getScaleToCenter(getActivity(), mPageAsImageWidth, mPageAsImageHeight);
                }

                if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                    scale = getScaleToFitX(getActivity(), mPageAsImageWidth, mPageAsImageHeight);
                }

                // Example in centred mode: an 800x1280 screen and a 1130x1600 image give a scale
                // of 0.708, so the page shows at 800x1133.
                pageOnScreenWidth = mPageAsImageWidth * scale;
                pageOnScreenHeight = mPageAsImageHeight * scale;

                // The tile view receives the image size and the on-screen size. It always uses the
                // right-side bookmark indicator.
                this.mTiledScrollView = new TiledScrollViewWorker(getActivity(), mPagerPosition, mPageAsImageWidth, mPageAsImageHeight, pageOnScreenWidth, pageOnScreenHeight, mNightMode, mPageCount, mPageDirection);
                this.mTiledScrollView.setOnTiledScrollViewWorkerListener(this);
                this.mTiledScrollView.setBookmarkMode(TiledScrollViewWorker.BOOKMARK_MODE_RIGHT);
                mainLayout.addView(this.mTiledScrollView);

                for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++ ) {
                    Marker m = mMarkerManager.getmListBookMarks().get(i);

                    // Markers store 1-based pages, so the page at position p matches stored page p
                    // + 1.
                    if (m.getPage() == mPagerPosition+1) {
                        this.mTiledScrollView.setBookmarVisibility(View.VISIBLE);
                    }
                }

                // Horizontal and vertical margins of the centred page. Example: 800 wide on an
                // 800x1280 screen gives 0 and (1280 - 1133) / 2, about 73. The top margin stays 0
                // when the page is taller than the screen.
                double leftStartPage = (screenWidth - pageOnScreenWidth) / 2;
                double topStartPage = 0;

                if (pageOnScreenHeight < screenHeight) {
                    topStartPage = (screenHeight - pageOnScreenHeight) / 2;
                }

                // The tap zones are squares of the configured size, pushed inward and down by the
                // page margins to the page's top corners.
                mRectBookmarkLeft.set(0, 0, (int)(mBookmarkTapzoneSize + leftStartPage), (int)(mBookmarkTapzoneSize + topStartPage));
                double rightEndPage = screenWidth - leftStartPage;
                mRectBookmarkRight.set((int)(rightEndPage - mBookmarkTapzoneSize), 0, screenWidth, (int)(mBookmarkTapzoneSize + topStartPage));

            } else if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER)
            {
                // Scaled to fit two pages side by side. Example: a 1280x800 screen and a 1130x1600
                // image give ratios 0.566 and 0.5, so 0.5. The width becomes 565, rounded up to
                // even as 566, and the height 800.
                scale = getScaleToCenter(getActivity(), mPageAsImageWidth*2, mPageAsImageHeight);
                pageOnScreenWidth = Math.floor(mPageAsImageWidth * scale);
                pageOnScreenHeight = Math.floor(mPageAsImageHeight * scale);

                //Ensure that pageOnScreen Width is an even number
                if (pageOnScreenWidth % 2 != 0) {
                    pageOnScreenWidth ++;
                }

                LinearLayout pageLayout = new LinearLayout(getActivity().getBaseContext());
                pageLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Odd page counts pair pages 2k and 2k+1. Even counts pair 2k-1 and 2k, and spread
                // 0 gets a left page number equal to mPageCount, which is past the end.
                int leftPageNumber = mPagerPosition*2;
                int rightPageNumber = mPagerPosition*2 + 1;

                //Even page count: the first spread shows page 0 on the right only,
                //then left page is position*2 - 1 and right page is position*2
                if (this.mPageCount % 2 == 0) {
                    if (mPagerPosition == 0) {
                        leftPageNumber = mPageCount;
                        rightPageNumber = 0;
                    } else {
                        leftPageNumber = mPagerPosition*2 - 1;
                        rightPageNumber = mPagerPosition*2;
                    }
                }

                // In spreads both tile views are given the on-screen size as their image size too.
                this.mLeftTiledScrollView = new TiledScrollViewWorker(getActivity(), leftPageNumber, pageOnScreenWidth, pageOnScreenHeight, pageOnScreenWidth, pageOnScreenHeight, mNightMode, mPageCount, mPageDirection);
                this.mLeftTiledScrollView.setOnTiledScrollViewWorkerListener(this);
                this.mLeftTiledScrollView.setBookmarkMode(TiledScrollViewWorker.BOOKMARK_MODE_LEFT);

                this.mRightTiledScrollView = new TiledScrollViewWorker(getActivity(), rightPageNumber, pageOnScreenWidth, pageOnScreenHeight, pageOnScreenWidth, pageOnScreenHeight, mNightMode, mPageCount, mPageDirection);
                this.mRightTiledScrollView.setOnTiledScrollViewWorkerListener(this);
                this.mRightTiledScrollView.setBookmarkMode(TiledScrollViewWorker.BOOKMARK_MODE_RIGHT);

                // Any side whose page number is past the end is made invisible. That is the left
                // side of spread 0 with an even count, and the right side of a last spread that
                // has only one page.
                if (leftPageNumber >= this.mPageCount) {
                    this.mLeftTiledScrollView.setVisibility(View.INVISIBLE);
                }
                if (rightPageNumber >= this.mPageCount) {
                    this.mRightTiledScrollView.setVisibility(View.INVISIBLE);
                }

                pageLayout.addView(this.mLeftTiledScrollView);
                pageLayout.addView(this.mRightTiledScrollView);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mainLayout.addView(pageLayout, lp);

                for (int i = 0; i < mMarkerManager.getmListBookMarks().size(); i++ ) {
                    Marker m = mMarkerManager.getmListBookMarks().get(i);

                    if (m.getPage() == leftPageNumber + 1) {
                        this.mLeftTiledScrollView.setBookmarVisibility(View.VISIBLE);
                    }

                    if (m.getPage() == rightPageNumber + 1) {
                        this.mRightTiledScrollView.setBookmarVisibility(View.VISIBLE);
                    }
                }

                // Example: two 566-wide pages on a 1280-wide screen leave a 74-pixel margin on
                // each side. With a page height of 800 the top margin is 0.
                double leftStartPage = (screenWidth - pageOnScreenWidth *2) / 2;
                double topStartPage = (screenHeight - pageOnScreenHeight) / 2;

                mRectBookmarkLeft.set(0, 0, (int)(mBookmarkTapzoneSize + leftStartPage), (int)(mBookmarkTapzoneSize + topStartPage));
                double rightEndPage = screenWidth - leftStartPage;
                mRectBookmarkRight.set((int)(rightEndPage - mBookmarkTapzoneSize), 0, screenWidth, (int)(mBookmarkTapzoneSize + topStartPage));
            }

            // Rewritten by every fragment view. Every view measures the same screen width, so the
            // values do not depend on which fragment ran last.
            mXLeftEdgeCenterZone = (int) (screenWidth * 30 / 100.0f);
            mXRightEdgeCenterZone = (int) (screenWidth * 70 / 100.0f);

            return result;
        }

        @Override
        public void onActivityCreated(Bundle arguments) {
            super.onActivityCreated(arguments);

            if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER
                    || AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {

                this.mTiledScrollView.enableSimplePageZoom();

                if (mTiledScrollView.getPageNumber() == AdobeReaderTileActivity.mCurrentPagerPage) {
                    AdobeReaderTileActivity.mFirstTilesStarted = true;
                    mTiledScrollView.startFillTiles();
                } else if (AdobeReaderTileActivity.mFirstTilesStarted) {
                    mTiledScrollView.fillTiles();
                } else {
                    mTiledScrollView.prepareFillTiles();
                }
            } else {
                // The left and right page numbers of the current spread, computed with the same
                // parity rule as onCreateView. Example: 10 pages, spread 3 gives 5 and 6.
                int pageTriggerLeft = AdobeReaderTileActivity.mCurrentPagerPage*2;
                int pageTriggerRight = AdobeReaderTileActivity.mCurrentPagerPage*2 + 1;

                if (mPageCount % 2 == 0) {
                    pageTriggerLeft = AdobeReaderTileActivity.mCurrentPagerPage * 2 - 1;
                    pageTriggerRight = AdobeReaderTileActivity.mCurrentPagerPage * 2;
                }

                if (mLeftTiledScrollView != null) {
                    if (mLeftTiledScrollView.getPageNumber() == pageTriggerLeft) {
                        AdobeReaderTileActivity.mFirstTilesStarted = true;
                        mLeftTiledScrollView.startFillTiles();
                    } else if (AdobeReaderTileActivity.mFirstTilesStarted) {
                        mLeftTiledScrollView.fillTiles();
                    } else {
                        mLeftTiledScrollView.prepareFillTiles();
                    }
                }

                if (mRightTiledScrollView != null) {
                    if (mRightTiledScrollView.getPageNumber() == pageTriggerRight) {
                        AdobeReaderTileActivity.mFirstTilesStarted = true;
                        // The pager is made visible when the current spread's right page starts
                        // filling.
                        AdobeReaderTileActivity.mPager.setVisibility(View.VISIBLE);
                        mRightTiledScrollView.startFillTiles();
                    } else if (AdobeReaderTileActivity.mFirstTilesStarted) {
                        mRightTiledScrollView.fillTiles();
                    } else {
                        mRightTiledScrollView.prepareFillTiles();
                    }
                }
            }
        }

        @Override
        public void onDestroyView() {
            if (this.mTiledScrollView != null) {
                this.mTiledScrollView.stopFillTiles();
                this.mTiledScrollView = null;
            }

            if (this.mLeftTiledScrollView != null) {
                this.mLeftTiledScrollView.stopFillTiles();
                this.mLeftTiledScrollView = null;
            }

            if (this.mRightTiledScrollView != null) {
                this.mRightTiledScrollView.stopFillTiles();
                this.mRightTiledScrollView = null;
            }

            super.onDestroyView();
        }

        public boolean isZoomed() {
            // False in spreads, where the single tile view does not exist.
            if (this.mTiledScrollView != null) {
                return this.mTiledScrollView.isZoomed();
            }

            return false;
        }

        public void fitScreen() {
            // Resets the zoom and scrolls to the top-left, so the page shows from its start.
            if (this.mTiledScrollView != null) {
                this.mTiledScrollView.fitScreen();
                this.mTiledScrollView.fullScroll(View.FOCUS_UP, View.FOCUS_LEFT);
            }
        }

        @Override
        public void onPageZoomed(double currentZoom) {
            if (currentZoom == 1f) {
                mPager.setPagingEnabled(true);
            } else {
                mPager.setPagingEnabled(false);
            }

            mEnableZoomOut = true;

            if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_FIT_X) {
                mEnableZoomOut = true;
            } else if (currentZoom == 1f && mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
                mEnableZoomOut = false;
            } else if (currentZoom == 1f && mCurrentDisplayMode == BookAdapter.MODE_SIMPLE_PAGE_CENTER) {
                mEnableZoomOut = false;
            }
        }

        /**
         * Callers must be in spread mode; in single-page modes the left view is null.
         */
        public boolean leftPageIsVisible() {
            return this.mLeftTiledScrollView.getVisibility() == View.VISIBLE;
        }

        public boolean rightPageIsVisible() {
            return this.mRightTiledScrollView.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onPageLoaded(int pageNumber, String bookmark) {
            int currentPage = AdobeReaderTileActivity.mCurrentPagerPage;

            if (AdobeReaderTileActivity.mCurrentDisplayMode == BookAdapter.MODE_DOUBLE_PAGE_CENTER) {
                if (mPageCount % 2 == 0) {
                    currentPage = currentPage * 2 - 1;
                } else {
                    currentPage = currentPage * 2;
                }

                if (currentPage < 0) {
                    currentPage = 0;
                }

                if (currentPage >= mPageCount) {
                    currentPage = mPageCount - 1;
                }
            }

            if (mMapPageNumberToBookMark.containsKey(currentPage)) {
                DownloadProvider.updateBookLastPageOpened(this.getActivity(), mBookDatabaseId, mMapPageNumberToBookMark.get(currentPage));
            }

            // An earlier location for the same page is replaced.
            mMapPageNumberToBookMark.put(pageNumber, bookmark);
        }

        public void setBookMarkVisibility(int visibility) {
            // Showing an indicator also shows the bookmark toast; hiding one does not.
            if (this.mTiledScrollView != null) {
                this.mTiledScrollView.setBookmarVisibility(visibility);
            }

            if (visibility == View.VISIBLE) {
                this.showBookmarkToast();
            }
        }

        public int getLeftPageNumber() {
            // Returns -1 when there is no left view, which never equals a real page number.
            if (this.mLeftTiledScrollView != null) {
                return this.mLeftTiledScrollView.getPageNumber();
            }

            return -1;
        }

        public void setBookMarkLeftVisibility(int visibility) {
            if (this.mLeftTiledScrollView != null) {
                this.mLeftTiledScrollView.setBookmarVisibility(visibility);
            }

            if (visibility == View.VISIBLE) {
                this.showBookmarkToast();
            }
        }

        public int getRightPageNumber() {
            if (this.mRightTiledScrollView != null) {
                return this.mRightTiledScrollView.getPageNumber();
            }

            return -1;
        }

        public void setBookMarkRightVisibility(int visibility) {
            if (this.mRightTiledScrollView != null) {
                this.mRightTiledScrollView.setBookmarVisibility(visibility);
            }

            if (visibility == View.VISIBLE) {
                this.showBookmarkToast();
            }
        }

        private void showBookmarkToast() {
            // Inflates the shared toast layout with no parent and shows it centred.
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, null);

            Toast toast = new Toast(this.getActivity());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.setView(layout);

            toast.show();
        }

        public int getBookMarkVisibility() {

            if (this.mTiledScrollView != null) {

                return this.mTiledScrollView.getBookmarVisibility();
            }

            return View.VISIBLE;
        }

        public int getBookMarkRightVisibility() {

            if (this.mRightTiledScrollView != null) {

                return this.mRightTiledScrollView.getBookmarVisibility();
            }

            return View.VISIBLE;
        }

        public int getBookMarkLeftVisibility() {

            if (this.mLeftTiledScrollView != null) {

                return this.mLeftTiledScrollView.getBookmarVisibility();
            }

            return View.VISIBLE;
        }

        public boolean zoomIn() {
            // Returns true when there is no single tile view.
            if (this.mTiledScrollView != null) {
                return this.mTiledScrollView.zoomIn();
            }

            return true;
        }

        public boolean zoomOut() {
            // Returns true when there is no single tile view. In fit-width mode that blocks the
            // fall-back to spreads.
            if (this.mTiledScrollView != null) {
                return this.mTiledScrollView.zoomOut();
            }

            return true;
        }
    }
}
