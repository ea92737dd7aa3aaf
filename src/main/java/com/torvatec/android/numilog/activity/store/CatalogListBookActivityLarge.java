/*
 * Shows the books of one catalog theme in a paged grid for tablet-sized landscape screens, using
 * list and paging state inherited from MarketActivityLarge. initView reads the theme id and name
 * from the launching intent and wires up the views. getList starts a NumilogApiTaskRequest whose
 * callbacks fetch a page of books into mListBookProduct, then fill the grid, start the advert and
 * set the title. When the intent has no theme name, the activity runs in mModeAds and takes its
 * title from the first book's theme name. Turning to portrait on a 7–8 inch tablet hands the same
 * theme over to CatalogListBookActivity.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.distant.XMLParser;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.ArrayList;

public class CatalogListBookActivityLarge extends MarketActivityLarge implements View.OnClickListener {

	private final static String LOG_TAG = CatalogListBookActivityLarge.class.getSimpleName();

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	/**
	 * Theme id of the list on screen, read from the "theme_id" extra; onNewIntent compares
	 * incoming intents against it.
	 */
	private String mThemeId;

	protected TextView mTxtV_title;
	/**
	 * True when the intent had no "theme_name" extra; initView sets it to true and never sets it
	 * back to false.
	 */
	protected boolean mModeAds;


	/**
	 * Title used in mModeAds, taken from the first book of the accumulated list.
	 */
	protected String authorName;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(icicle);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(LOG_TAG, "onNewIntent");
		// An intent for the theme already shown skips re-initialisation, so the loaded books and
		// the current page are kept.
		if (mThemeId != null && mThemeId.equals(intent.getStringExtra("theme_id"))) {
			Log.d(LOG_TAG, "probably go from back presse");
		} else {
			super.onNewIntent(intent);
			initView();
		}
	}

	private void initView() {

		Log.d(LOG_TAG, "initView");

		// mContext is set to the hosting parent activity rather than to this one.
		mContext = getParent();
		
		Intent i = getIntent();
		mThemeId = i.getStringExtra("theme_id");
		Log.d(LOG_TAG, "mThemeId = " + mThemeId);
		
		mLibraryButton = (Button)findViewById(R.id.my_library_id);
		mLibraryButton.setOnClickListener(this);

		mGrid = (GridView) findViewById(R.id.myGrid);
		if (mGrid != null) {
			mGrid.setOnItemClickListener(this);
		} else {
			Log.d(LOG_TAG, "mGrid is null");
		}
		
		mEmptyList = (TextView) findViewById(R.id.empty_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		mTxtV_title = (TextView) findViewById(R.id.tv_list_theme);
		mTxtV_title.setVisibility(View.VISIBLE);
		String categoryName = i.getStringExtra("theme_name");
		if (categoryName != null) {
			// The free-books theme keeps its full name; every other theme loses everything from
			// the first "(" onward, so "Romans (120)" becomes "Romans " with its trailing space.
			if (mThemeId != null && !mThemeId.equals(NumilogApi.NUMILOG_URL_API_StoreTheme_Free_Books_URL)) {
				// strip the trailing "(...)" part of the theme name
				int end = categoryName.indexOf("(");
				if (end >= 0) {
					categoryName = categoryName.substring(0, end);
				}
			}
			mTxtV_title.setText(categoryName);
		} else {
			// There is no name to show yet; onStopNumilogApiRequest later fills the title from the
			// loaded books.
			mModeAds = true;
		}

		mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		Log.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		Log.d(LOG_TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);
		// Only portrait on a 7–8 inch tablet switches layouts; the replacement receives the theme
		// id but not the theme name, and this activity finishes.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT 
				&& NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this)) {
			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION_PORTRAIT : "+Configuration.ORIENTATION_PORTRAIT);
			Intent i = new Intent(this,CatalogListBookActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("theme_id", mThemeId);
			DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
			if (parentActivity != null) {
				// The theme id doubles as the child key in the tab group; without a tab-group
				// parent the activity is started directly.
				parentActivity.startChildActivity(mThemeId, i);
			} else {
				startActivity(i);
			}
			finish();
		} else {
			Log.d(LOG_TAG, "onConfigurationChanged not  PORTRAIT : "+newConfig.orientation);
		}
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void getList() {

		if (Helpers.isNetworkAvailable(this)) {
			
			String libId = NumilogUtils.getUserEbsid(this);
			
			// If the stored user ebsid differs from the one captured in initView, the activity
			// finishes instead of loading.
			if (!mUserEbsid.equals(libId)) {
				mUserEbsid = libId;
				finish();
			} else if (mTask == null || mTask != null && mTask.isCancelled()) {				
				mUserEbsid = libId;
				mTask = new NumilogApiTaskRequest(0, this);
				mTask.execute();
			}
		} else {

			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public UrlResponse onRunNumilogApiRequest(int startId) {
		ListOfBooks mResponseApi = null;
		try {
			// Fetches page mCurrentPage with the current sort order; either exception is swallowed
			// and leaves the response null.
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooksByThemeIdentifier(mUserEbsid, mThemeId, mCurrentPage, mSort, mDirectionAsc);
		}catch (RuntimeException e) {
		} catch (WebServiceCaller.CallException e) {
		}
		if (mResponseApi != null) {
			
			ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			// Pages accumulate: the first response's list is used as it is and later pages are
			// appended to it.
			if (mListBookProduct == null) {
				mListBookProduct = alTemp;
			} else {
				mListBookProduct.addAll(alTemp);
			}				
			
			if (mModeAds) {
				if (mListBookProduct.size() > 0 ) {
					authorName = mListBookProduct.get(0).getTheme_name();
				}
			}

			// The page count is read from the static XMLParser.sNumberOfPage field after the
			// request, not from the response object.
			mPageCount = XMLParser.sNumberOfPage;
		} else {

			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
		}
		return mResponseApi;
	}

	@Override
	public void onStopNumilogApiRequest(int startId, UrlResponse result) {

		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		if (result != null) {
			// Any code other than "OK" shows the error through the tab-group parent when there is
			// one; a null result shows the no-response message instead.
			if (!result.getCode().equals("OK")) {
				if (getParent() != null)
					result.showErrorMessage(getParent(), this);
				else
					result.showErrorMessage(this, this);
			} else {
				filldata();
				startAdvert();


				// In mModeAds, an empty or missing author name clears the title rather than
				// leaving the previous text.
				if (mModeAds) {
					mTxtV_title.setVisibility(View.VISIBLE);
					if ( authorName != null && authorName.length() != 0) {
						
						mTxtV_title.setText(authorName);
					} else {
						
						mTxtV_title.setText("");						
					}
				}
			}
		} else {
			UrlResponse.noResponseMessage(getParent(), this);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.my_library_id) {
			Intent intent = new Intent(this, MyLibraryActivityLarge.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtils.onCreateOptionsMenu(this, menu);
		menu.setGroupVisible(R.id.group_market, false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.group_sort, true);
		return MenuUtils.onPrepareOptionsMenu(menu, mSort, mDirectionAsc);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.menu_sort) {
	    	// DIALOG_SORT is the dialog id the sort dialog is expected under.
	    	showDialog(DIALOG_SORT);
	    	result = true;
		} else {
			result = MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
		}
	    return result;
	}
	
	/**
	 * Sorting restarts from page 0 with an emptied list; the new task is not stored in mTask, so
	 * getList's guard does not see it.
	 */
	@Override
	protected void onButtonSortClicked() {
		if (mListBookProduct != null) {
			mListBookProduct.clear();
		}
		mCurrentPage = 0;

		new NumilogApiTaskRequest(0, this).execute();
	}
}
