/*
 * Abstract base for a paged book-store screen. It builds the store layout with an advert carousel,
 * fetches books through a NumilogApiTaskRequest, and turns each BookProduct into a MatrixCursor
 * row shown by a BookSimpleCursorAdapter. Control runs from onResume to getList, then to the
 * task's start callback, which clears the list on page 0. The stop callback then asks for an
 * update, shows an error, or calls filldata and starts the advert. mListBookProduct, mCurrentPage,
 * mPageCount, mLastId and mTask are shared by these callbacks; when the adapter reports the row
 * with mLastId as displayed, the next page is requested.
 */
package com.torvatec.android.numilog.activity.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.AdvertGridView;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;
import com.torvatec.android.numilog.wrapper.add4screen.A4SActivity;

import java.util.ArrayList;

public abstract class MarketActivity extends A4SActivity implements 
	AdapterView.OnItemClickListener, 
	UrlResponse.NoResponseViewListener, 
	View.OnClickListener, 
	NumilogApiTaskRequest.NumilogApiTaskRequestListener,
	BookSimpleCursorAdapter.BookSimpleCursorAdapterListener {

	static final String LOG_TAG = MarketActivity.class.getSimpleName();

	/**
	 * Dialog id passed to showDialog when the server answers VERSION_OBSOLETE, and matched in
	 * onCreateDialog.
	 */
	protected static final int APPLICATION_NEED_UPDATE = 1899;

	/**
	 * Cursor column name for the publishing date, used in the projection of both filldata
	 * versions.
	 */
	public static final String PUBLISHING_DATE = "publishing_date";

	/**
	 * Books of the current response; this class only reads, clears or nulls it. Null makes getList
	 * start a new request.
	 */
	protected ArrayList<BookProduct> mListBookProduct = null;

	protected ListView mList;

	protected TextView mEmptyList;

	protected ProgressBar mProgressBar;

	/**
	 * The request in flight or last finished; null or cancelled makes getList start a new one.
	 */
	protected NumilogApiTaskRequest mTask;

	protected BookSimpleCursorAdapter mAdapter;

	/**
	 * User id from NumilogUtils.getUserEbsid at the last request; a different id forces a reload
	 * in getList.
	 */
	protected String mUserEbsid;

	/**
	 * Total page count; with the default 0, LaunchRequest never loads another page.
	 */
	protected int mPageCount = 0;

	/**
	 * Zero-based page index; 0 means the next response replaces the list rather than extending the
	 * current adapter.
	 */
	protected int mCurrentPage = 0;

	/**
	 * Book id of the last row built by filldata, -1 until data arrives; its display triggers the
	 * next page load.
	 */
	protected long mLastId = -1;

	protected int mFirstPosition = 0;

	protected Button mLibraryButton;

	protected AdvertGridView mImgViewAdvert;

	Bitmap mBtmpAdvert;
	
	protected ImageButton fabMenu;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(LOG_TAG, "onCreate");
		
		// Lock the orientation unless the device is a 7 to 8 inch tablet
		if((!NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this))
				|| NumilogUtils.testIfSmartphoneScreen(this)){
			NumilogUtils.requestOrientation(this);
		}

		super.onCreate(icicle);
		
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(LOG_TAG, "onNewIntent");
		super.onNewIntent(intent);
		// The pending request is cancelled and dropped, so the next getList sees mTask null and
		// starts a fresh request.
		if (mTask !=null) {
			mTask.cancel(true);
			mTask = null;
		}
          initView();
	}
	
	/**
	 * Inflates n_store_layout and wires the menu button and advert grid. It runs again on new
	 * intents and on configuration changes, so the advert and menu button references are replaced
	 * each time.
	 */
	private void initView() {
		Log.d(LOG_TAG, "initView");
		
		Log.d(LOG_TAG, "load  n_store_layout orientation : " + getResources().getConfiguration().orientation + " LANSCAPE = 0");
			setContentView(R.layout.n_store_layout);

		
		mImgViewAdvert = (AdvertGridView) this.findViewById(R.id.advert_view);
		
		fabMenu = (ImageButton) findViewById(R.id.fab_menu);
		if (fabMenu != null) {
			// The floating menu button is active only on API 19 and later; on older versions it
			// stays in the layout but INVISIBLE, which keeps its space.
			if (Build.VERSION.SDK_INT >= 19) {
				fabMenu.setOnClickListener(this);
			} else {
				fabMenu.setVisibility(View.INVISIBLE);
			}
		}


		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener(){

			@Override
			public void onAdvertGridViewClick(String value, String type) {
				Intent i = null;
				String id = value;
				// Advert types containing BOOK open book details, with value parsed as a long.
				// Other types open a portrait or large catalog list with a theme id prefixed
				// author_ or editor_; for example, type AUTHOR with value 42 gives author_42.
				if(type!=null && type.contains("BOOK")){
					i = new Intent(MarketActivity.this, BookDetailsActivity.class);
					i.putExtra("book_id", Long.parseLong(value));
				}else{
					if(NumilogUtils.testIfPortraitRender(MarketActivity.this)){
						i = new Intent(MarketActivity.this, CatalogListBookActivity.class);
					}else{
						i = new Intent(MarketActivity.this, CatalogListBookActivityLarge.class);
					}
					if(type!=null && type.contains("AUTHOR")){
						id = "author_"+value;
					}else if(type!=null && type.contains("EDITOR")){
						id = "editor_"+value;
					}
					Log.d(LOG_TAG, "THEME_ID = " + id);
					i.putExtra("theme_id", id);

				}
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Inside a DiotaTabGroupActivity the screen is started as a child keyed by id;
				// with no parent it starts normally. A parent of another type raises
				// ClassCastException.
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				if(parentActivity != null){
					parentActivity.startChildActivity(id, i);
				}else{
					startActivity(i);
				}
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Only screens whose orientation is locked rebuild the layout; 7 to 8 inch tablets keep
		// their current views.
		if((!NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this))
				|| NumilogUtils.testIfSmartphoneScreen(this)){
			NumilogUtils.requestOrientation(this);
			initView();
		}
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();

		// The advert rotation restarts, and getList decides whether a new request is needed.
		if (mImgViewAdvert != null) {
			mImgViewAdvert.restart();
		}

		getList();
	}

	@Override
	protected void onPause() {
		Log.d(LOG_TAG, "onPause");
		// Only a running task is cancelled and cleared. A finished task is kept, so on resume
		// getList skips the reload when the data and user are unchanged.
		if (mTask !=null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mImgViewAdvert != null) {
			mImgViewAdvert.stop();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		if (mListBookProduct != null) {
			mListBookProduct.clear();
		}
		super.onDestroy();
	}

	/**
	 * Without network, the spinner is hidden, a toast is shown and no request starts. Otherwise a
	 * request with start id 0 runs when there is no data, no task, a cancelled task or a changed
	 * user id. For example, returning with the same user after a finished load does nothing.
	 */
	protected void getList(){
		if (!Helpers.isNetworkAvailable(this)) {
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(this, this.getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		} else {
			String libId = NumilogUtils.getUserEbsid(this);
			if (mListBookProduct == null || mTask == null || (mTask != null && mTask.isCancelled()) || !mUserEbsid.equals(libId)) {
				mUserEbsid = libId;
				mTask = new NumilogApiTaskRequest(0, this);
				mTask.execute();
			}
		}
	}

	@Override
	public void onRetryRequest() {
		// Clearing mTask makes getList start a new request.
		if (mTask!=null) {
			mTask.cancel(true);
			mTask = null;
		}
		getList();
	}



	@Override
	public void onStartNumilogApiRequest(int startId) {
		// On the first page the old list and adapter are dropped; later pages keep them so that
		// filldata can swap the cursor. The progress bar serves as the empty view while loading.
		if(mCurrentPage == 0){
			mListBookProduct = null;
			mList.setAdapter(null);
			mList.invalidate();
		}

		mEmptyList.setVisibility(View.GONE);
		mList.setEmptyView(mProgressBar);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStopNumilogApiRequest(int startId, UrlResponse result) {
		if(mProgressBar!=null)
			mProgressBar.setVisibility(View.GONE);

		// A null result shows the no-response message with this activity as listener.
		// VERSION_OBSOLETE shows the update dialog, OK fills the list and starts the advert, and
		// any other code shows the response's own error.
		if(result != null){
			if(result.getCode().equals("VERSION_OBSOLETE")){
				showDialog(APPLICATION_NEED_UPDATE);
			}else{
				if(!result.getCode().equals("OK")){
					result.showErrorMessage(this.getParent(), this, false);
				}else{
					filldata();

					startAdvert();
				}
			}
		}else{
			UrlResponse.noResponseMessage(this.getParent(), false, this);
		}
	}

	/**
	 * From the no-response message the library is opened; cancelling that message finishes this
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

	protected void startAdvert() {
		if(mImgViewAdvert!=null)
			mImgViewAdvert.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.my_library_id) {
			launchLibrary();
		} else if (id == R.id.fab_menu) {
				openOptionsMenu();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CODE is checked. After a RESULT_OK from that request, the list is
		// reloaded.
		if(requestCode == Constants.REQUEST_CODE 
				&& resultCode == Activity.RESULT_OK){
			getList();
		} 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Builds a non-cancelable update dialog. Update opens the store page formatted from
	    // market_package_uri and this package name, or shows a toast when no app handles it. Both
	    // buttons end with onFinish; other ids go to the default implementation.
	    switch(id) {
	    case APPLICATION_NEED_UPDATE:
	    	// The dialog is built on the parent activity's window when hosted in a tab group, and
	    	// on this activity otherwise.
	    	dialog = new Dialog(getParent() != null ? getParent() : this, R.style.Theme_CustomDialog);
		    dialog.setContentView(R.layout.alert_dialog_error);
		    dialog.setCancelable(false);
			Button btnUpdate = (Button) dialog.findViewById(R.id.button_id);
			btnUpdate.setText(R.string.update);
			btnUpdate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String packageUri = getString(R.string.market_package_uri, getPackageName());
					Intent intent = null;
					try {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUri));
						MarketActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(
								MarketActivity.this,
								MarketActivity.this.getString(R.string.android_market_not_found),
								Toast.LENGTH_SHORT).show();
					}
					onFinish();
				}
			});
			Button btnQuit = (Button) dialog.findViewById(R.id.button_id2);
			btnQuit.setText(R.string.quit);
			btnQuit.setVisibility(View.VISIBLE);
			// Final copy so that the anonymous listener can dismiss this dialog.
			final Dialog dialogToDismiss = dialog;
			btnQuit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialogToDismiss.dismiss();
					onFinish();
				}
			});
			TextView tvMsg = (TextView) dialog.findViewById(R.id.text);
			tvMsg.setText(R.string.need_update);
	      break;
	  
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	}

	/**
	 * Called by both update-dialog buttons; it finishes by default and subclasses can override it.
	 */
	protected void onFinish() {
		finish();
	}

	/**
	 * Builds one cursor row per book. returnable, loan_id and expiration are in the projection but
	 * never written by the loop, so those columns are always null.
	 */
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
		// One row array is reused for every book, and MatrixCursor.addRow copies its values into
		// the cursor.
		Object[] itemRow = new Object[projection.length]; 

		if(mListBookProduct != null){
			if (mListBookProduct.size() > 0) {
				// The last book's id becomes mLastId, the trigger for loading the next page.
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
							// Contributors are joined as "First Last, First Last", and a null last
							// entry is skipped; two contributors give "A B, C D". Publishers are
							// joined the same way.
							String tmp = "";
							ArrayList<Contributor> listContributor = mListBookProduct.get(i).getContributors();
							if (listContributor != null && listContributor.size() > 0 ) {
								for (int k = 0; k < listContributor.size() - 1; k++) {
									tmp += listContributor.get(k).getFirstName() + " " + listContributor.get(k).getLastName() + ", ";
								}
								if (listContributor.get(listContributor.size() - 1) != null) {
									tmp += listContributor.get(listContributor.size() - 1).getFirstName() + " " + listContributor.get(listContributor.size() - 1).getLastName();
								}
							}
							itemRow[j] = tmp; 
						}else if ("publisher".equals(type)) {
							String tmp = "";
							ArrayList<String> listEditor = mListBookProduct.get(i).getPublishers();
							if (listEditor != null && listEditor.size() > 0) {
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
							// A price of "0,00" shows the free string with a blank currency. EUR,
							// and USD in any case, map to symbol strings; other codes are shown as
							// given.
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

				// Later pages swap the cursor into the existing adapter. The first page, or a
				// missing adapter, gets a new adapter set on the list.
				if(mAdapter!=null && mCurrentPage!=0){
					mAdapter.changeCursor(cursor);
				} else {
					mAdapter  = new BookSimpleCursorAdapter(getApplicationContext(), cursor, this);
					mList.setAdapter(mAdapter);
				}
				
			} else {
				// An empty or null book list shows the empty-list view.
				mList.setEmptyView(mEmptyList);
			}

		} else {
			mList.setEmptyView(mEmptyList);
		}

	}

	/**
	 * Advances the page and starts a request only while pages remain; with mPageCount 5,
	 * mCurrentPage 4 stops here.
	 */
	protected void LaunchRequest() {
		if(mCurrentPage < (mPageCount - 1)){
			mCurrentPage++;
			mTask = new NumilogApiTaskRequest(0, this);
			mTask.execute();
			Log.d("TAG", "end of the list");
		}
	}
	
	@Override
	public void bookSimpleCursorAdapterDisplayed(long bookId) {
		// When the row with mLastId is displayed, the next page loads unless the current task is
		// still pending or running.
		if (mLastId == bookId) {
			if (mTask != null) {
				if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
					LaunchRequest();
				}
			} else {
				LaunchRequest();
			}
		}	
	}
			
	/**
	 * Update, delete and return callbacks do nothing on the store screen.
	 */
	@Override
	public void bookSimpleCursorAdapterUpdate(BookSimpleCursorAdapter.ViewHolder holder, long bookId) {
		
	}

	@Override
	public void bookSimpleCursorAdapterLaunchBookDetail(long id) {
		launchBookDetail(id);
	}
	
	@Override
	public void bookSimpleCursorAdapterDelete(long _id) {
		
	}
	
	@Override
	public void bookSimpleCursorAdapterReturn(String loanId, long _id) {
		
	}
	
	/**
	 * Builds the shared menu, then hides the market and sort groups.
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
		// Menu actions are dispatched with the parent activity passed as both context arguments.
		return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		 launchBookDetail(id);
	}
	
	/**
	 * Opens book details with FLAG_ACTIVITY_SINGLE_TOP, as a tab child keyed by the book id when
	 * hosted in a tab group.
	 */
	protected void launchBookDetail(long id) {
		Intent i = new Intent(this, BookDetailsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("book_id", id);
		DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
		if(parentActivity != null){
			parentActivity.startChildActivity(String.valueOf(id), i);
		}else{
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(LOG_TAG, "onBackPressed");
		super.onBackPressed();
	}

}
