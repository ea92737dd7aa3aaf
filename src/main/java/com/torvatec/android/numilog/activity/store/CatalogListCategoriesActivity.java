/*
 * Lists the store's theme categories and routes taps into the catalog, inside a
 * DiotaTabGroupActivity host whose startChildActivity opens the catalog screens. onResume calls
 * getList, which starts a NumilogApiTaskRequest when needed. The request callbacks load
 * mListStoreTheme from NumilogApi, and filldata turns the theme names into a simple list. A book
 * theme opens CatalogListBookActivity or its Large variant depending on the portrait test; other
 * kinds open CatalogListThemeActivity. An AdvertGridView runs between onResume and onPause and
 * opens a book or a filtered book list when tapped, and onPause cancels a running request so that
 * the next resume reloads.
 */
package com.torvatec.android.numilog.activity.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.ListOfThemes;
import com.torvatec.android.numilog.models.StoreTheme;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.AdvertGridView;
import com.torvatec.android.numilog.wrapper.add4screen.A4SActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogListCategoriesActivity extends A4SActivity implements AdapterView.OnItemClickListener, View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener, UrlResponse.NoResponseViewListener {

	private final static String LOG_TAG = CatalogListCategoriesActivity.class.getSimpleName();

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	/**
	 * Advert banner; restarted in onResume, stopped in onPause and started after each successful
	 * load.
	 */
	protected AdvertGridView mImgViewAdvert;
	private ListView mList;
	private Button mLibraryButton;
	private TextView mTxtV_title;
	private ProgressBar mProgressBar;
	private TextView mEmptyList;

	/**
	 * Themes from the last successful request; it stays null until then, which makes getList
	 * fetch.
	 */
	ArrayList<StoreTheme> mListStoreTheme = null;
	private String mUserEbsid;
	/**
	 * The current request; onPause and onRetryRequest clear it so that getList will start a new
	 * one.
	 */
	NumilogApiTaskRequest mTask;


	Bitmap mBtmpAdvert;
	protected AlertDialog mProgressDialog1;
	protected String msgDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.n_list_layout);

		mLibraryButton = (Button)findViewById(R.id.my_library_id);
		mLibraryButton.setOnClickListener(this);	

		mTxtV_title = (TextView) findViewById(R.id.tv_list_title);
		mTxtV_title.setText(getText(R.string.themes));
		mTxtV_title.setVisibility(View.VISIBLE);


		mImgViewAdvert = (AdvertGridView) findViewById(R.id.advert_view);
		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {

			@Override
			public void onAdvertGridViewClick(String value, String type) {
				Intent i;
				String id = value;
				// A type containing "BOOK" opens the book details, so value must parse as a long.
				// Any other type opens a book list whose theme id is prefixed for author or editor
				// adverts, so value "42" with type "AUTHOR" gives "author_42".
				if (type != null && type.contains("BOOK")) {					 
					i = new Intent(CatalogListCategoriesActivity.this,BookDetailsActivity.class);
					i.putExtra("book_id", Long.parseLong(value));

				} else {

					if (NumilogUtils.testIfPortraitRender(CatalogListCategoriesActivity.this)) {
						i = new Intent(CatalogListCategoriesActivity.this,CatalogListBookActivity.class);
					} else {
						i = new Intent(CatalogListCategoriesActivity.this,CatalogListBookActivityLarge.class);
					}

					if (type != null && type.contains("AUTHOR")) {
						id = "author_" + value;
					} else if (type != null && type.contains("EDITOR")) {
						id = "editor_" + value;
					}  

					// The same id is also the tab group's child key below.
					i.putExtra("theme_id", id);
				}


				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Assumes a DiotaTabGroupActivity host, since the parent is cast and used without
				// a null check.
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				parentActivity.startChildActivity(id, i);
			}		
		});

		mList = (ListView) findViewById(R.id.list);		
		mList.setOnItemClickListener(this);

		mEmptyList = (TextView) findViewById(R.id.empty_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mUserEbsid = NumilogUtils.getUserEbsid(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches only when getList's guard allows, so returning from a child screen normally
		// keeps the loaded list.
		getList();
		if (mImgViewAdvert != null) {
			mImgViewAdvert.restart();
		}
		// Focus is requested again so that the list regains focus after another screen was on top.
		mList.setFocusable(true);
		mList.setFocusableInTouchMode(true);
		mList.requestFocus();
		mList.requestLayout();
	}

	@Override
	protected void onPause() {

		// Cancelling and clearing a running task lets getList start a fresh one on the next
		// resume.
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
			mTask = null;
		}

		if (mImgViewAdvert != null) {
			mImgViewAdvert.stop();
		}

		super.onPause();
	}	

	protected void startAdvert() {

		if (mImgViewAdvert != null) {
			mImgViewAdvert.start();
		} 
	}

	protected void getList() {
		
		if (Helpers.isNetworkAvailable(this)) {
			
			String libId = NumilogUtils.getUserEbsid(this);

			// Fetches when nothing is loaded, when there is no task or it was cancelled, or when
			// the stored user ebsid has changed since the last fetch.
			if (mListStoreTheme == null || mTask == null || mTask != null && mTask.isCancelled() || !mUserEbsid.equals(libId)) {
				mUserEbsid = libId;

				mTask = new NumilogApiTaskRequest(0, this);
				mTask.execute();
			}

		} else {

			// Offline, the list's empty view shows the no-theme text instead of the progress bar.
			mProgressBar.setVisibility(View.GONE);
			mEmptyList.setVisibility(View.VISIBLE);
			mEmptyList.setText(R.string.no_theme);
			mList.setEmptyView(mEmptyList);
			Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		// Set screen name
        NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_theme));
        // Build & send AppViewBuilder
        NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());	
		
		// The analytics hit above is sent on every tap, even when this position holds no theme.
		if (mListStoreTheme != null && mListStoreTheme.get(position) != null) {
			// Only theme_kind "books" leads straight to a book list; every other kind opens
			// CatalogListThemeActivity with theme type 4.
			if (mListStoreTheme.get(position).theme_kind.equals("books")) {
				Intent intent;
				if (NumilogUtils.testIfPortraitRender(this)) {
					intent = new Intent(this,CatalogListBookActivity.class);
				} else {
					intent = new Intent(this,CatalogListBookActivityLarge.class);
				}
				intent.putExtra("theme_id", mListStoreTheme.get(position).theme_id);
				intent.putExtra("theme_name", mListStoreTheme.get(position).theme_name);
				
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The theme name is the child key in the tab group.
				parentActivity.startChildActivity(mListStoreTheme.get(position).theme_name, intent);
			} else {
				Intent intent = new Intent(this,CatalogListThemeActivity.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("theme_type", 4);
				intent.putExtra("theme_id", mListStoreTheme.get(position).theme_id);
				intent.putExtra("theme_name", mListStoreTheme.get(position).theme_name);
				
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				parentActivity.startChildActivity(mListStoreTheme.get(position).theme_name, intent);	
			}
		}
	}	

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.my_library_id) {
			launchLibrary();
		}
	}	

	@Override
	public UrlResponse onRunNumilogApiRequest(int startId) {
		ListOfThemes mResponseApi = null;
		try {
			// The type list (STORE_THEME_TYPE) is requested with an empty string as the third argument. Failures
			// leave the response null.
			mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfThemes(NumilogUtils.getUserEbsid(this), Constants.STORE_THEME_TYPE, "");
		}catch (RuntimeException e) {
		} catch (WebServiceCaller.CallException e) {
		}
		if (mResponseApi != null) {
			// The list is replaced, not appended; a failed request keeps the previous list.
			mListStoreTheme = mResponseApi.getListStoreTheme();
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
			// one; a null result shows the no-response message.
			if (!result.getCode().equals("OK")) {
				if (getParent() != null)
					result.showErrorMessage(getParent(), this);
				else
					result.showErrorMessage(this, this);
			} else {			
				filldata();
				startAdvert();
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			UrlResponse.noResponseMessage(getParent(), this);
		}
	}

	@Override
	public void onRetryRequest() {
		// Cancelling and nulling first makes getList's guard pass, so a retry always starts a
		// request when the network is available.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		getList();
	}

	@Override
	protected Context getContext() {
		// Returns the hosting parent activity rather than this child as the context.
		return getParent();
	}

	@Override
	public void onStartNumilogApiRequest(int startId) {
		// While loading, the progress bar is the list's empty view, so it shows until an adapter
		// with rows is set.
		mList.setEmptyView(mProgressBar);
	}

	protected void filldata() {
		if (mListStoreTheme != null) {
			if (mListStoreTheme.size() > 0) {

				// Each theme becomes one row map keyed "title", bound to R.id.category_title in
				// simple_list_item_1. The order is kept, so row positions match mListStoreTheme
				// indexes in onItemClick.
				ArrayList<String> listOfTitle = new ArrayList<String>();
				for (int i = 0; i < mListStoreTheme.size(); i++) {
					StoreTheme st = mListStoreTheme.get(i);
					listOfTitle.add(st.theme_name);
				}
				String[] title_array = listOfTitle.toArray(new String []{});
				ArrayList<HashMap<String, String>> alTiltle = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < title_array.length; i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("title", title_array[i]);
					alTiltle.add(hm);
				}

				SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), alTiltle,R.layout.simple_list_item_1 ,
						new String[] {"title"}, new int[] {R.id.category_title});

				mList.setAdapter(adapter);
			} else {
				// An empty or missing theme list shows mEmptyList.
				mList.setEmptyView(mEmptyList);
			}
		}	else {
			mList.setEmptyView(mEmptyList);
		}
	}

	@Override
	public void onNoResponseViewClick() {
		// After a failed request the user is sent to the library and this screen closes.
		launchLibrary(true);
		finish();
	}

	@Override
	public void cancelDialogNoResponse() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtils.onCreateOptionsMenu(this, menu);
		menu.setGroupVisible(R.id.group_market, false);
		menu.setGroupVisible(R.id.group_sort, false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.group_sort, false);
		// The sort group stays hidden, and the menu helper gets sort 0 with ascending false.
		return MenuUtils.onPrepareOptionsMenu(menu, 0, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
	}
}
