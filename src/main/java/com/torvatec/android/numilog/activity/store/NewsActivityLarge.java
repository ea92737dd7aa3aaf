/*
 * Grid version of the recent-books screen for large screens. It loads its pages the same way as
 * NewsActivity. onCreate binds the library button, grid, empty-list text and progress bar after
 * the superclass setup. onRunNumilogApiRequest appends each fetched page to mListBookProduct and
 * stores the page count. When the screen turns to portrait on a 7 to 8 inch tablet,
 * onConfigurationChanged swaps this screen for NewsActivity.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.distant.XMLParser;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.ArrayList;

public class NewsActivityLarge extends MarketActivityLarge implements View.OnClickListener,
		UrlResponse.NoResponseViewListener {
	/** <b>DEBUG</b> : Enable debug logs. */
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	private static final String LOG_TAG = NewsActivityLarge.class.getSimpleName();

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(icicle);

		this.mLibraryButton = (Button) this.findViewById(R.id.my_library_id);
		this.mLibraryButton.setOnClickListener(this);

		this.mGrid = (GridView) findViewById(R.id.myGrid);
		// A layout without myGrid leaves mGrid null, so the item listener is attached only when
		// the grid exists, and the null case is just logged.
		if (null != mGrid) {
			this.mGrid.setOnItemClickListener(this);
		} else {
			Log.d(LOG_TAG, "mGrid is null");
		}
		this.mEmptyList = (TextView) findViewById(R.id.empty_list);
		this.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	// // LIFECYCLE
	// **************************************************

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(LOG_TAG, "onNewIntent");

	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
	}

	/**
	 * Because this screen handles configuration changes itself, rotation reaches this method and
	 * does not recreate the activity. The test below decides whether the grid screen stays.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);

		// check that orientation is portrait and screen
		// is either a 7"or 8", in this case, we switch to portrait mode
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				&& NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this)) {
			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION_PORTRAIT : "
					+ Configuration.ORIENTATION_PORTRAIT);
			// The list version takes over in portrait, and the extra tells it how it was entered.
			Intent intent = new Intent(this, NewsActivity.class);

			// mark the portrait activity as entered from the bookstore
			intent.putExtra("ENTERED_FROM_BOOKSTORE", true);

			// CLEAR_TOP clears any activities above an existing NewsActivity in the task instead
			// of stacking a second one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing here ensures only the portrait screen is left, so Back does not return to
			// the grid.
			finish();
		} else {
			Log.d(LOG_TAG, "onConfigurationChanged not  PORTRAIT : " + newConfig.orientation);
		}
	}

	// IMPLEMENTATION
	// **************************************************

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {

		ListOfBooks mResponseApi = null;

		// Both exceptions are caught silently, so any failed call ends with a null return and the
		// loaded list left untouched.
		try {
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooks(
					mUserEbsid, Constants.BOOKS_LIST_TYPE_RECENT, this.mCurrentPage);
		} catch (RuntimeException e) {
		} catch (WebServiceCaller.CallException e) {
		}

		// New books go after those already loaded, so paging through results keeps extending a
		// single list.
		if (mResponseApi != null) {
			ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			if (this.mListBookProduct == null) {
				this.mListBookProduct = alTemp;
			} else {
				this.mListBookProduct.addAll(alTemp);
			}
			// The page count comes from a static field that the parser fills during the call
			// above.
			this.mPageCount = XMLParser.sNumberOfPage;
		} else {
			mResponseApi = null;
		}

		return mResponseApi;
	}
}
