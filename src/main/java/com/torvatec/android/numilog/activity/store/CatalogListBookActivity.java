/*
 * Lists the books of one catalog entry, named by the theme_id extra, page by page, with a sort
 * option. initView reads the intent, binds views and sets the title from theme_name. If theme_name
 * is missing it switches to ads mode, where the title is later taken from the first loaded book.
 * getList starts a NumilogApiTaskRequest only when a fetch is needed. onRunNumilogApiRequest then
 * fetches a page with the current sort and appends it, and onStopNumilogApiRequest hides the
 * progress bar and either shows an error or fills the list and adverts. On a landscape
 * non-smartphone screen it replaces itself with the large variant. While it is visible it keeps
 * CatalogActivity.sIsMenuWithSort true.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.distant.XMLParser;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * <p>
 * Lists the books of a theme, author or publisher.
 * </p>
 */
public class CatalogListBookActivity extends MarketActivity {
	 private static final String LOG_TAG = CatalogListBookActivity.class.getSimpleName();
     private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
	private String mThemeId;
	private TextView mTxtV_title;
	protected String authorName;
	/**
	 * True when the intent has no theme_name, as with the ids CatalogActivity's advert banner
	 * sends.
	 */
	protected boolean mModeAds;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(icicle);
		initView();
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		Log.d(LOG_TAG, "onNewIntent");
        // A repeated theme id is treated as a return to this screen, so the loaded list is kept;
        // any other id runs the superclass handling and rebuilds state through initView.
        if (mThemeId != null && mThemeId.equals(paramIntent.getStringExtra("theme_id"))) {
            Log.d(LOG_TAG, "probably go from back presse");
        } else {
            super.onNewIntent(paramIntent);
            initView();
        }
	}

	private void initView() {
		Log.d(LOG_TAG, "initView");
		// The inherited context is the parent tab group, which getContext also returns.
		mContext = getParent();

		Intent i = getIntent();
		mThemeId = i.getStringExtra("theme_id");
		Log.d(LOG_TAG, "mThemeId = " + mThemeId);

		mLibraryButton = (Button) findViewById(R.id.my_library_id);
		mLibraryButton.setOnClickListener(this);

		mList = (ListView) findViewById(R.id.listing);
        mList.setOnItemClickListener(this);

		mEmptyList = (TextView) findViewById(R.id.empty_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mTxtV_title = (TextView) findViewById(R.id.tv_list_theme);
		mTxtV_title.setVisibility(View.VISIBLE);
        String categoryName = i.getStringExtra("theme_name");
        if (categoryName != null) {
            // Every title except the free-books one is cut at the first "(", so "Poetry (12)"
            // becomes "Poetry ". A name without "(" is kept whole.
            if(!mThemeId.equals(NumilogApi.NUMILOG_URL_API_StoreTheme_Free_Books_URL)){
                int end = categoryName.indexOf("(");

    		    if (end >= 0) categoryName = categoryName.substring(0, end);
            }
            mTxtV_title.setText(categoryName);
        } else {
            // With no name to show yet, ads mode lets onStopNumilogApiRequest set the title once
            // books arrive.
            mModeAds = true;
        }
        mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);
		// Only landscape on a non-smartphone screen switches activities. Only theme_id is passed
		// on, not theme_name, and this instance finishes after starting the replacement.
		if((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)&&(!NumilogUtils.testIfSmartphoneScreen(this))) {
			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION_PORTRAIT : "+Configuration.ORIENTATION_PORTRAIT);
			Intent i = new Intent(this, CatalogListBookActivityLarge.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("theme_id", mThemeId);
            DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
            // Without a tab-group parent, the replacement is started as a normal activity.
            if (parentActivity != null) {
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
	public UrlResponse onRunNumilogApiRequest(int startId) {
		ListOfBooks mResponseApi = null;
		
		try {
			// Fetches page mCurrentPage with the current sort field and direction; any failure
			// leaves the response null.
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfBooksByThemeIdentifier(mUserEbsid, mThemeId, mCurrentPage,
	                            mSort, mDirectionAsc);
		} catch(WebServiceCaller.CallException e) {
		} catch (RuntimeException e) {
		}
		if(mResponseApi != null) {
			ArrayList<BookProduct> alTemp = mResponseApi.getBooks();
			if(mListBookProduct == null) {
				mListBookProduct = alTemp;
			} else {
				mListBookProduct.addAll(alTemp);
			}
            // In ads mode the title comes from the first book of the accumulated list, so it is
            // set from page 0 and stays the same after later pages.
            if (mModeAds && mListBookProduct.size() > 0) {
                authorName = mListBookProduct.get(0).getTheme_name();
            }
			mPageCount = XMLParser.sNumberOfPage;
		} else {
			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
            mResponseApi = null;
		}
		return mResponseApi;
	}

	@Override
	public void onStopNumilogApiRequest(int startId, UrlResponse result) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if(result != null) {
			// Any code other than "OK" shows the error message, attached to the parent when there
			// is one.
			if(!result.getCode().equals("OK")) {
	
	            if (getParent() != null) {
	            	result.showErrorMessage(getParent(), this);
	            }
	            else {
	            	result.showErrorMessage(this, this);
	            }
			} else {
				// On success the list is filled first, then adverts start, then the ads-mode title
				// is set (an empty string if there is no name).
				filldata();
				startAdvert();
                if (mModeAds) {
                    mTxtV_title.setVisibility(View.VISIBLE);
                    if (authorName != null && authorName.length() != 0) {
                        mTxtV_title.setText(authorName);
                    } else {
                        mTxtV_title.setText("");
                    }
                }
			}
		} else {
			// A null result means no response at all; this is reported through the parent
			// activity.
			UrlResponse.noResponseMessage(getParent(), this);
		}	
	}
	
	@Override
	protected Context getContext(){
		return getParent();
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
        super.onResume();
        // Turns the sort-menu flag on while this screen is showing; onStop and onItemClick turn it
        // off.
        CatalogActivity.sIsMenuWithSort = true;
        if (mTask != null) {
            Log.i(LOG_TAG, "TASK STATUS : " + mTask.getStatus().toString());
        }
        Log.i(LOG_TAG, "ONRESUME");
	}
	
	@Override
	protected void getList(){
		if (Helpers.isNetworkAvailable(this)) {
            String libId = NumilogUtils.getUserEbsid(this);
		    // A new task starts only when there is no list or task yet, the last task was
		    // cancelled, or the user's ebsid changed. Returning with the same user and a loaded
		    // list fetches nothing, and an executor rejection is only logged.
		    if (mListBookProduct ==null || mTask == null || (mTask != null && mTask.isCancelled()) || !mUserEbsid.equals(libId)) {
	            mUserEbsid = libId;
	            mTask = new NumilogApiTaskRequest(0, this);
	            try {
	                mTask.execute();
	            } catch (RejectedExecutionException e) {
	                Log.e("TAG","task exceed limit");
	            }
		    }
		} else {
			// Offline, the progress bar is hidden and a short toast is shown instead of a request.
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStop() {
		Log.d(LOG_TAG, "onStop");
		super.onStop();
		CatalogActivity.sIsMenuWithSort = false; 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long bookId) {
        // The flag is cleared before the superclass handles the click.
        CatalogActivity.sIsMenuWithSort = false;
		super.onItemClick(parent, view, position, bookId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuUtils.onCreateOptionsMenu(this, menu);
        menu.setGroupVisible(R.id.group_market, false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The sort group is shown every time the menu is prepared, with entries matched to the
        // current sort and direction.
        menu.setGroupVisible(R.id.group_sort, true);
		return MenuUtils.onPrepareOptionsMenu(menu, mSort, mDirectionAsc);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The sort item opens the sort dialog instead of going through MenuUtils.
        if (item.getItemId() == R.id.menu_sort) {
            // id of the sort dialog
            showDialog(DIALOG_SORT);
            return true;
        }
        return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
	}

    @Override
    protected void onButtonSortClicked() {
        if (mListBookProduct != null) {
            mListBookProduct.clear();
        }
        mCurrentPage = 0;
        mAdapter = null;
        try {
            new NumilogApiTaskRequest(0, this).execute();
        } catch (RejectedExecutionException e) {
            Log.e("TAG","task exceed limit");
        }
    }

}
