/*
 * Loads the store's list of recent books one page at a time and appends each page to the book list
 * held by MarketActivity. onCreate lets the superclass set up first, then binds the library
 * button, list, empty-list text and progress bar, and reads the user ebsid. onRunNumilogApiRequest
 * is the request hook: it fetches page mCurrentPage for that ebsid, grows mListBookProduct, and
 * copies the total page count from XMLParser.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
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

public class NewsActivity extends MarketActivity {
	/** <b>DEBUG</b> : Enable debug logs. */
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	private static final String LOG_TAG = NewsActivity.class.getSimpleName();

	// CREATE / DESTROY
	// **************************************************

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(icicle);

		// initView sets no layout, so the views it looks up must already be in place when
		// super.onCreate returns; otherwise findViewById returns null and the setOnClickListener
		// calls fail.
		initView();
	}

	private void initView() {
		Log.d(LOG_TAG, "initView");

		this.mLibraryButton = (Button) this.findViewById(R.id.my_library_id);
		this.mLibraryButton.setOnClickListener(this);

		mList = (ListView) findViewById(R.id.listing);
		this.mList.setOnItemClickListener(this);

		this.mEmptyList = (TextView) findViewById(R.id.empty_list);
		this.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The ebsid is read once here and is passed with every page request that follows.
		this.mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	// // LIFECYCLE
	// **************************************************

	@Override
	protected void onNewIntent(Intent intent) {
		if (DEBUG_LOGS_FILE_ENABLED)
			Log.d(LOG_TAG, "onNewIntent");

	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
	}

	// GET NEWS
	// **************************************************

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {

		// A failed call leaves this null, and the method returns null with the list and page count
		// unchanged.
		ListOfBooks mResponseApi = null;

		try {
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooks(
					mUserEbsid, Constants.BOOKS_LIST_TYPE_RECENT, this.mCurrentPage);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "RuntimeException :" + e.getMessage());
		} catch (WebServiceCaller.CallException e) {
			Log.e(LOG_TAG, "network error");
		}

		if (mResponseApi != null) {
			ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			// Pages build up in a single list: if the first call returns 20 books, the list
			// becomes those 20, and a second page of 20 brings it to 40.
			if (this.mListBookProduct == null) {
				this.mListBookProduct = alTemp;
			} else {
				this.mListBookProduct.addAll(alTemp);
			}
			// The page count is read from a static field straight after the call, so it holds
			// whatever the latest parse stored.
			this.mPageCount = XMLParser.sNumberOfPage;
		} else {
			mResponseApi = null;
		}

		return mResponseApi;
	}
}
