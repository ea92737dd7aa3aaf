/*
 * Runs a book search against the Numilog API and shows the results in a grid, with an advert strip
 * whose clicks open book or catalog screens. A search starts from the search button, the
 * keyboard's editor action, a resume, a retry or an applied sort; each resets mCurrentPage to 0
 * and calls startSearch. startSearch clears the current list, hides the keyboard, cancels any
 * running task and starts a NumilogApiTaskRequest that calls back into onRunNumilogApiRequest to
 * fetch a page and append its books. Paging, sort, task and list state (mCurrentPage, mSort,
 * mDirectionAsc, mTask, mListBookProduct) are inherited from MarketActivityLarge.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

/**
 * Activity to make a search request and display books already sort in the given parameters
 * 
 */
public class SearchActivityLarge extends MarketActivityLarge implements View.OnClickListener {

	/**
	 * Log Name
	 */
	private final static String LOG_TAG = SearchActivityLarge.class.getSimpleName();
	
	/**
	 * Debug tool
	 */
	private static final boolean			DEBUG_LOGS_FILE_ENABLED	= false;
	
	// view
	private ImageButton		mButtonSearch;		/** Search button */
	private EditText		mEditTextSearch;	/** Search editText */
	/**
	 * Holds the text last submitted, with newlines stripped; onRunNumilogApiRequest sends this
	 * copy, so edits made after submitting don't reach a request until the next startSearch.
	 */
	private String			mSearchedString;	/** Contains all string typed by user for searching */
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// getParent() is the hosting tab group, and is null when the activity is not embedded in
		// one.
		mContext = this.getParent();

		View view = LayoutInflater.from(this).inflate(R.layout.n_search_layout, null);

		setContentView(view);

		mGrid = (GridView) findViewById(R.id.myGrid);
		mGrid.setOnItemClickListener(this);

		mButtonSearch = (ImageButton) findViewById(R.id.btn_search);
		mButtonSearch.setOnClickListener(this);

		mEmptyList = (TextView) findViewById(R.id.empty_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mEditTextSearch = (EditText) findViewById(R.id.edit_text_search);
        mEditTextSearch.setFocusableInTouchMode(true);
        mEditTextSearch.setOnClickListener(this);
        
        // The flags give the keyboard a search key and stop it opening a full-screen edit box in
        // landscape.
        mEditTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only the search key, restarts the search at page 0;
				// returning true consumes it.
				mCurrentPage = 0;
				
				startSearch();
				
				return true;
			}
		});

		mLibraryButton = (Button) findViewById(R.id.my_library_id);
		mLibraryButton.setOnClickListener(this);

		mImgViewAdvert = (AdvertGridView) findViewById(R.id.advert_view);
		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {
			@Override
			public void onAdvertGridViewClick(String id, String type) {
				Intent intent;
				String childId;
				// Types are matched with contains, not equality; the id must parse as a long here
				// or a NumberFormatException is thrown.
				if (type != null && type.contains("BOOK")) {
					intent = new Intent(SearchActivityLarge.this, BookDetailsActivity.class);
					intent.putExtra("book_id", Long.parseLong(id));
					childId = id;
				} else {
					if (NumilogUtils.testIfPortraitRender(SearchActivityLarge.this)) {
						intent = new Intent(SearchActivityLarge.this, CatalogListBookActivity.class);
					} else {
						intent = new Intent(SearchActivityLarge.this, CatalogListBookActivityLarge.class);
					}
					// For type "AUTHOR" and id "42" the theme_id becomes "author_42", and the same
					// string is the child key in the tab group.
					if (type != null && type.contains("AUTHOR")) {
						childId = "author_" + id;
					} else if (type != null && type.contains("EDITOR")) {
						childId = "editor_" + id;
					} else {
						childId = id;
					}

					Log.d(LOG_TAG, "THEME_ID = " + childId);
					intent.putExtra("theme_id", childId);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Inside a tab group the child activity is started with childId as its key.
				// Standalone, a normal start is used.
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				if (parentActivity != null) {
					parentActivity.startChildActivity(childId, intent);
				} else{
					startActivity(intent);
				}
			}
		});
		
		startAdvert();

		// Kept so onResume can tell that the signed-in user changed and rerun the search for the
		// new user.
		mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs; the new intent is neither stored nor used.
		Log.d(LOG_TAG, "onNewIntent");
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		int idView = v.getId();

		if (idView == R.id.btn_search) { // REQUEST TO THE SERVER FOR SHEARCH
			mCurrentPage = 0;
			startSearch();
		} else if (idView == R.id.edit_text_search) // REQUEST FOR OPEN THE VIRTUAL KEYBOARD
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is forced open only when it isn't already active for the search field.
			if (!imm.isActive(mEditTextSearch)) 
			{
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}


		// A separate if, so it is tested after the other branches; the ids are distinct, so at
		// most one branch runs.
		if (idView == R.id.my_library_id) { // REQUEST FOR OPEN THE LIBRARY
			launchLibrary();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		
		// With an empty field, every resume forces the keyboard open so the user can type at once.
		if(mEditTextSearch.getText().length() == 0){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // We activate the virtual keyboard if no search
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
		String userId = NumilogUtils.getUserEbsid(this);
		if(mEditTextSearch.getText().length() > 0){
			// With text present, the search reruns when no task exists, the task was cancelled, or
			// the user id differs from the one last seen.
			if(mTask == null 
					|| (mTask != null 
					&& mTask.isCancelled())
					|| !mUserEbsid.equals(userId)){
				mUserEbsid = userId;
				onRetryRequest();
			}
		}
		
		if(mImgViewAdvert != null){
			mImgViewAdvert.restart();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void getList() {
	}
	
	/**
	 * If no connection start of request
	 */
	@Override
	public void onRetryRequest() {
		// The old task is cancelled before being dropped so a late result can't append to the new
		// list.
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
		
		mCurrentPage = 0;
		
		startSearch();
	}
	
	/**
	 * Fonction who allow to lauch the search
	 */
	private void startSearch() {
		Log.d(LOG_TAG, "startSearch");
		// Cleared first because onRunNumilogApiRequest appends to this list; without it a new
		// search would add to old results.
		if(mListBookProduct != null){
			mListBookProduct.clear();
		}

		if (mEditTextSearch.getText().length() > 0) { // Check if we are in search
			mSearchedString = mEditTextSearch.getText().toString();
			// Only newline characters are removed; other whitespace is sent as typed.
			mSearchedString = mSearchedString.replaceAll("\n", "");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // We desactivate the virtual keyboard
			imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
			// Moving focus to the button takes it off the text field after the keyboard is hidden.
			mButtonSearch.requestFocus();
			if (Helpers.isNetworkAvailable(this))
			{
				// A RejectedExecutionException from execute() is logged and no search is started;
				// the list stays cleared.
				try {
					if (mTask != null) {
						mTask.cancel(true);
					}
					mTask = new NumilogApiTaskRequest(0, this);
					mTask.execute();
				} catch (RejectedExecutionException e) {
					Log.e("TAG", "task exceed limit");
				}
			} else {
				// Offline, the grid shows the empty view (the list was already cleared above) and
				// a toast.
				mEmptyList.setVisibility(View.VISIBLE);
				mGrid.setEmptyView(mEmptyList);
				Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
			}

		} 
		else {
			Toast.makeText(this, getString(R.string.no_searching_string), Toast.LENGTH_SHORT).show(); // Message for no search string entered
		}
	}

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {
		// WE JUST DO THE REQUEST WITH THE GOOD BUNDLE
		ListOfBooks mResponseApi = null;
		try {
			// Both exception types are swallowed, so any failure leaves mResponseApi null.
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooksForThisSearch(mUserEbsid, mSearchedString, Constants.BOOKS_LIST_SEARCH_AUTO, mCurrentPage, mSort, mDirectionAsc); // We pass the search string, the automatic
																																											// search type, and
																																											// the current page to display
		} catch (RuntimeException e) {
		} catch (WebServiceCaller.CallException e) {
		}
		
		if(mResponseApi != null){
			
			final ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			// The first response's list object becomes mListBookProduct itself; once it exists,
			// each later page is added to the end.
			if(mListBookProduct == null){
				mListBookProduct = alTemp;
			}
			else {
				mListBookProduct.addAll(alTemp);
			}
			
			// The page count comes from a static field of XMLParser, not from the response object.
			mPageCount = XMLParser.sNumberOfPage;
		}
		else {
			//TODO afficher une dialogue
			Log.e(LOG_TAG,"TODO AFFICHER UNE DIALOGUE");
		}

		// Returns null on failure, so the caller receives no list.
		return mResponseApi;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The keyboard is hidden and the advert stopped on pause; onResume restarts the advert.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // We desactivate the virtual keyboard
		imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
		
		if(mImgViewAdvert != null){
			mImgViewAdvert.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtils.onCreateOptionsMenu(this, menu);
		
		// The market menu group is hidden on this screen.
		menu.setGroupVisible(R.id.group_market, false);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is prepared from the current sort field and direction.
		return MenuUtils.onPrepareOptionsMenu(menu, mSort, mDirectionAsc);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if(item.getItemId() == R.id.menu_sort){
			// DIALOG_SORT is the dialog id for the sort dialog. Applying it ends in onButtonSortClicked.
			showDialog(DIALOG_SORT);
			handled = true;
		}
		else {
			// Other items go to MenuUtils with the parent passed twice; the parent is null when
			// not in a tab group.
			handled = MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
		}
		
		return handled;
	}

	@Override
	protected void onButtonSortClicked() {
		//override onButtonSortClicked for reset the request if apply sort button on dialog is clicked
		mCurrentPage = 0;
		
		// The page is always reset, but the search reruns only with two or more books loaded,
		// since sorting zero or one changes nothing; the adapter is cleared first.
		if (mListBookProduct != null && mListBookProduct.size() > 1) {
			mAdapter = null;
			startSearch();
		}
	}
	
	
}
