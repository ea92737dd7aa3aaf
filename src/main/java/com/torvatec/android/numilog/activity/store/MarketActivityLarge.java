/*
 * Tablet variant of the store screen that shows the same book rows in a GridView, mGrid, instead
 * of the list. It overrides the loading start callback and filldata to target mGrid, logging
 * instead of touching it when it is null. The library button opens MyLibraryActivityLarge, and the
 * grid takes focus on resume. Rows are built as in the parent, except that null contributors
 * anywhere in the list are skipped.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.database.MatrixCursor;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;

import java.util.ArrayList;

public abstract class MarketActivityLarge extends MarketActivity {
	
	private static final String LOG_TAG = MarketActivityLarge.class.getSimpleName();
	/**
	 * Gates the null-grid log messages; fixed to true.
	 */
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
	
	protected GridView mGrid;
	
	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		// After the parent's onResume starts loading, the grid is made focusable in touch mode,
		// takes focus and is re-laid out.
		if(mGrid!=null){
			mGrid.setFocusable(true);
			mGrid.setFocusableInTouchMode(true);
			mGrid.requestFocus();
			mGrid.requestLayout();
		}else{
			if(DEBUG_LOGS_FILE_ENABLED) Log.e(LOG_TAG, "mgrid is null");
		}
	}
	
	@Override
	public void onStartNumilogApiRequest(int startId) {
		// Mirrors the parent, but clears the adapter and sets the progress-bar empty view on
		// mGrid; mList is not touched.
		if(mCurrentPage == 0){
			mListBookProduct = null;
			if(mGrid!=null){
				mGrid.setAdapter(null);
				mGrid.invalidate();
			}else{
				Log.e(LOG_TAG, "mgrid is null");
			}
		}
		mEmptyList.setVisibility(View.GONE);
		if(mGrid!=null)
			mGrid.setEmptyView(mProgressBar);
		else
			Log.e(LOG_TAG, "mgrid is null");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The library button opens MyLibraryActivityLarge directly. Other ids, such as the menu
		// button, fall through to the parent handler.
		if (id == R.id.my_library_id) {
			Intent intent = new Intent(this, MyLibraryActivityLarge.class);
			startActivity(intent);
		} else {
			super.onClick(v); 
		}
	}

	@Override
	protected void filldata() {
		String[] projection = new String[] {
				"_id",
				"bookid",
				"title", 
				"publisher",
				"contributor",
				"imageurl",
				"price",
				"currency",
				PUBLISHING_DATE,
				"returnable",
				"loan_id",
				"expiration",
		};
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] itemRow = new Object[projection.length]; 

		if(mListBookProduct != null){
			if (mListBookProduct.size() > 0) {
				mLastId = mListBookProduct.get(mListBookProduct.size() - 1).getId_book_product();
				String tmp_price;
				for (int i = 0; i < mListBookProduct.size(); i++) {
					tmp_price = mListBookProduct.get(i).getPrice();
					int j = 0;
					int size = projection.length;
					String type;
					for(j = 0; j <size; j++){
						type = projection[j];
						if ("bookid".equals(type)) {
							itemRow[j]=mListBookProduct.get(i).getId_book_product();
						}else if ("_id".equals(type)) {
							itemRow[j]=mListBookProduct.get(i).getId_book_product();
						} else if ("title".equals(type)) {
							itemRow[j]=mListBookProduct.get(i).getTitle();
						} else if ("contributor".equals(type)) {
							String tmp = "";
							ArrayList<Contributor> listContributor = mListBookProduct.get(i).getContributors();
							if (listContributor != null && listContributor.size() > 0 ) {
								for (int k = 0; k < listContributor.size() - 1; k++) {
									if (listContributor.get(k) != null) {
										tmp += listContributor.get(k).getFirstName() + " " + listContributor.get(k).getLastName() + ", ";
									}
								}
								if (listContributor.get(listContributor.size() - 1) != null) {
									tmp += listContributor.get(listContributor.size() - 1).getFirstName() + " " + listContributor.get(listContributor.size() - 1).getLastName();
								}
							}
							itemRow[j] = tmp; 
						}else if ("publisher".equals(type)) {
							String tmp = "";
							ArrayList<String> listEditor = mListBookProduct.get(i).getPublishers();
							if (listEditor !=null && listEditor.size() > 0) {
								for (int k = 0; k < listEditor.size() - 1; k++) {
									tmp += listEditor.get(k) + ", ";
								}
								if (listEditor.get(listEditor.size() - 1) != null) {
									tmp += listEditor.get(listEditor.size() - 1);
								}
							}
							itemRow[j] = tmp;
						}else if ("imageurl".equals(type)) {
							itemRow[j] = NumilogUtils.getUrlImageWithCorrectSize(this, mListBookProduct.get(i).getImage_url());
						}else if ("price".equals(type)) {
							if (tmp_price.equals("0,00"))
							{
								itemRow[j] = getString(R.string.free);
							} else {
								itemRow[j] = tmp_price;
							}
						} else if ("currency".equals(type)) {
							if (tmp_price.equals("0,00"))
							{
								itemRow[j] = "";
							} else {
								if (mListBookProduct.get(i).getDevise().equals("EUR")) {
									itemRow[j] = getString(R.string.euro);
								} else if(mListBookProduct.get(i).getDevise().equalsIgnoreCase("USD")){
									itemRow[j] = getString(R.string.dollar);
								}else{
									itemRow[j]=mListBookProduct.get(i).getDevise();
								}
							}
						} else if (PUBLISHING_DATE.equals(type)) {
							itemRow[j]=mListBookProduct.get(i).getPubDate();
						} 
					}
					cursor.addRow(itemRow);
				}

				if(mAdapter!=null && mCurrentPage!=0){
					mAdapter.changeCursor(cursor);
				} else {
					// The adapter receives this activity as context, where the parent passes the
					// application context.
					mAdapter  = new BookSimpleCursorAdapter(this, cursor, this);
					if(mGrid!=null)
						mGrid.setAdapter(mAdapter);
					else{
						if(DEBUG_LOGS_FILE_ENABLED) Log.d(LOG_TAG, "mGrid is null");
					}
				}
				
			} else {
				// Empty or missing data puts the empty-list view on the grid.
				if(mGrid!=null)
					mGrid.setEmptyView(mEmptyList);
				else{
					if(DEBUG_LOGS_FILE_ENABLED) Log.d(LOG_TAG, "mGrid is null");
				}
			}

		} else {
			if(mGrid!=null)
				mGrid.setEmptyView(mEmptyList);
			else{
				if(DEBUG_LOGS_FILE_ENABLED) Log.d(LOG_TAG, "mGrid is null");
			}
		}

	}
	
	/**
	 * Same as the parent: the no-response view opens the library, and cancelling it finishes the
	 * screen.
	 */
	@Override
	public void onNoResponseViewClick() {
		launchLibrary(true);
	}

	@Override
	public void cancelDialogNoResponse() {
		finish();				
	}
	
	/**
	 * Same menu setup as the parent: the shared items, with the market and sort groups hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtils.onCreateOptionsMenu(this, menu);
		menu.setGroupVisible(R.id.group_market, false);
		menu.setGroupVisible(R.id.group_sort, false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return MenuUtils.onPrepareOptionsMenu(menu, 0, false);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
	}
	
}
