/*
 * Search screen of the store. It looks up books for the text typed in a search box and shows the
 * results in a list, with an advert strip on the same screen. Pressing the search button or the
 * keyboard's search key calls startSearch. startSearch cancels the running task, clears the old
 * results, and starts a NumilogApiTaskRequest. That task's hook, onRunNumilogApiRequest, fetches
 * page mCurrentPage with the current sort settings and appends it to mListBookProduct. onResume
 * runs the search again when there is text and either no live task or a different user ebsid.
 * onPause hides the keyboard and stops the adverts.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.distant.XMLParser;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.AdvertGridView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class SearchActivity extends MarketActivity {

	/** <b>DEBUG</b> : Enable debug logs. */
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	private static final String LOG_TAG = SearchActivity.class.getSimpleName();

	/**
	 * The query with newlines removed, kept so that each later page request sends the same text.
	 */
	private String mSearchedString;
	private ImageButton mButtonSearch;
	private EditText mEditTextSearch;

	// CREATE / DESTROY
	// **************************************************

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(icicle);

		// mContext is the parent activity, which is null when this screen is not hosted in a
		// group.
		mContext = getParent();

		this.setContentView(R.layout.n_search_layout);

		mList = (ListView) this.findViewById(R.id.listing);
		mList.setOnItemClickListener(this);

		this.mEmptyList = (TextView) findViewById(R.id.empty_list);
		this.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		this.mUserEbsid = NumilogUtils.getUserEbsid(this);

		mButtonSearch = (ImageButton) this.findViewById(R.id.btn_search);
		mButtonSearch.setOnClickListener(this);
		mEditTextSearch = (EditText) this.findViewById(R.id.edit_text_search);
		mEditTextSearch.setOnClickListener(this);
		mEditTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// The keyboard's search key sets the page back to 0 but leaves mSort as it is, whereas the
		// search button also resets mSort to 0.
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mCurrentPage = 0;
				startSearch();
				return true;
			}
		});

		this.mLibraryButton = (Button) this.findViewById(R.id.my_library_id);
		this.mLibraryButton.setOnClickListener(this);

		this.mImgViewAdvert = (AdvertGridView) this.findViewById(R.id.advert_view);
		// Clicking an advert opens a book detail screen if the type contains BOOK. Otherwise it
		// opens a catalog list whose id is prefixed by type: an AUTHOR advert with value 12 gives
		// author_12, and any other type uses the value unchanged.
		this.mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {
			@Override
			public void onAdvertGridViewClick(String value, String type) {
				Intent intent = new Intent(SearchActivity.this, BookDetailsActivity.class);

				// Specific book ID
				if (null != type && type.contains("BOOK")) {
					intent.putExtra("book_id", Long.parseLong(value));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, Constants.REQUEST_CODE);
				}
				// Catalog
				else {
					intent = new Intent(SearchActivity.this, CatalogListBookActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					String id = value;

					// Specify AUTHOR
					if (null != type && type.contains("AUTHOR")) {
						id = "author_" + value;
					}
					// Specify EDITOR
					else if (null != type && type.contains("EDITOR")) {
						id = "editor_" + value;
					}

					intent.putExtra("theme_id", id);

					// Inside a DiotaTabGroupActivity the catalog opens as a child keyed by its id.
					// Without a parent it is started as a normal activity.
					DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
					if (null != parentActivity) {
						parentActivity.startChildActivity(id, intent);
					} else {
						startActivity(intent);
					}
				}
			}
		});

		this.startAdvert();
	}

	// // LIFECYCLE
	// **************************************************

	@Override
	protected void onNewIntent(Intent intent) {
		if (DEBUG_LOGS_FILE_ENABLED)
			Log.d(LOG_TAG, "onNewIntent");

	}

	/**
	 * The first switch handles the search controls. The library button is matched in a separate
	 * switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			this.mSort = 0;
			this.mCurrentPage = 0;
			this.startSearch();
			break;

		// Open soft input software
		case R.id.edit_text_search:
			// The keyboard is forced open only when it is not already active for the search box,
			// so it is not toggled shut by mistake.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (!imm.isActive(mEditTextSearch)) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			break;
		}

		switch (v.getId()) {
		case R.id.my_library_id:
			launchLibrary();
			break;
		}
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		if (DEBUG_LOGS_FILE_ENABLED)
			Log.i(LOG_TAG, "SEARCH ONRESUME");
		// An empty search box brings the keyboard up as soon as the screen shows.
		if (mEditTextSearch.getText().length() == 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		String libId = NumilogUtils.getUserEbsid(this);

		// Results are reloaded only when there is text and either no task, a cancelled task, or a
		// user ebsid that has changed since the last search. This stops a plain resume from
		// fetching the same results again.
		if (mEditTextSearch.getText().length() > 0
				&& (mTask == null || mTask != null && mTask.isCancelled() || !this.mUserEbsid.equals(libId))) {
			// Save the user id for next getList
			this.mUserEbsid = libId;

			onRetryRequest();
		}
		if (null != mImgViewAdvert) {
			this.mImgViewAdvert.restart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(LOG_TAG, "onPause");

		// hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden when the screen loses focus, so it does not stay open over the
		// next screen.
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);

		if (null != mImgViewAdvert) {
			this.mImgViewAdvert.stop();
		}
	}

	// OPTIONS MENU
	// **************************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtils.onCreateOptionsMenu(SearchActivity.this, menu);

		// Disable market menu options
		menu.setGroupVisible(R.id.group_market, false);

		// Returning true shows the menu, with the market group hidden.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The sort entries are marked from the current mSort and mDirectionAsc.
		return MenuUtils.onPrepareOptionsMenu(menu, mSort, mDirectionAsc);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_sort) {
			showDialog(DIALOG_SORT);
			return true;
		}

		// Any other item is handled by MenuUtils, which is given the parent activity for both of
		// its first two arguments.
		return MenuUtils.onOptionsItemSelected(this.getParent(), this.getParent(), item.getItemId());
	}

	/**
	 * A no-op, so resuming or paging through the superclass triggers no fetch before a search
	 * exists.
	 */
	@Override
	protected void getList() {
		// Overriding because we want to wait for the ENTER
		// key to start searching

		// still nothing to do here
	}

	// IMPLEMENTATION
	// **************************************************

	@Override
	public void onRetryRequest() {
		// startSearch cancels the old task.
		this.mCurrentPage = 0;
		this.startSearch();
	}

	/**
	 * Call search when user fill input text in search activity
	 */
	private void startSearch() {
		// This must run on the UI thread, because it reads the edit text, shows toasts and starts
		// the task. An empty box only shows a toast, and the old results stay cleared.
		Log.d(LOG_TAG, "startSearch");

		// Any earlier task is cancelled so its pages are not appended to the new search's list.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		// Cleared before the new task starts so the first page of the new search replaces, rather
		// than extends, the previous results.
		if (mListBookProduct != null) {
			mListBookProduct.clear();
		}
		if (mEditTextSearch.getText().length() > 0) {
			mSearchedString = mEditTextSearch.getText().toString();
			// Newlines are removed before sending, so a query typed as abc, new line, def is sent
			// as abcdef.
			mSearchedString = mSearchedString.replaceAll("\n", "");

			// hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);

			// Moving focus to the button takes it off the text field once the query is submitted.
			mButtonSearch.requestFocus();

			if (Helpers.isNetworkAvailable(this)) {
				// The task gets id 0, which is the taskId passed back to onRunNumilogApiRequest.
				// That method fetches whatever page mCurrentPage holds at that moment.
				mTask = new NumilogApiTaskRequest(0, this);
				try {
					mTask.execute();
				} catch (RejectedExecutionException e) {
					// A task the executor rejects is only logged, so no results arrive for that
					// search.
					Log.e("TAG", "task exceed limit");
				}
			} else {
				// With no network the spinner is hidden and a toast is shown, and mTask stays
				// null.
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(this, this.getString(R.string.no_connexion), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.no_searching_string), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs for each task started by startSearch. It sends the query, page, sort and direction, and
	 * adds the returned books to the list.
	 */
	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {

		if (DEBUG_LOGS_FILE_ENABLED)
			Log.d(LOG_TAG, "USER EBSID = " + this.mUserEbsid);

		ListOfBooks mResponseApi = null;

		try {
			mResponseApi = NumilogApi.getInstance(getApplicationContext())
					.getListOfBooksForThisSearch(this.mUserEbsid, this.mSearchedString, Constants.BOOKS_LIST_SEARCH_AUTO,
							this.mCurrentPage, this.mSort, this.mDirectionAsc);
		} catch (RuntimeException e) {

		} catch (WebServiceCaller.CallException e) {

		}

		if (mResponseApi != null) {
			ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			if (this.mListBookProduct == null) {
				this.mListBookProduct = alTemp;
			} else {
				this.mListBookProduct.addAll(alTemp);
			}
			// The page count is read from the parser's static field straight after the call.
			this.mPageCount = XMLParser.sNumberOfPage;
		} else {
			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
			mResponseApi = null;
		}

		return mResponseApi;
	}

	/**
	 * The search is rerun only when more than one book is loaded, since re-sorting zero or one
	 * result changes nothing. Setting mAdapter to null lets the re-sorted results be shown afresh.
	 */
	@Override
	protected void onButtonSortClicked() {
		mCurrentPage = 0;
		if (mListBookProduct != null && mListBookProduct.size() > 1) {
			mAdapter = null;

			// Restart the search if any
			startSearch();
		}

	}
}
