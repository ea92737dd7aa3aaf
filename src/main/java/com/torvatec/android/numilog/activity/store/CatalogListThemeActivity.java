/*
 * Shows a store catalogue list of themes, editors, authors or the sub-themes of one theme, chosen
 * by the "theme_type" and "theme_id" extras, inside a tab group parent activity. Each onResume
 * calls fillTable, which may start a NumilogApiTaskRequest. That task drives three callbacks here:
 * onStartNumilogApiRequest shows the progress bar, onRunNumilogApiRequest fetches the list into
 * mListStoreTheme, and onStopNumilogApiRequest builds a MatrixCursor from that list for
 * ThemeCursorAdapter when the response code is "OK". Row taps and advert taps open either a book
 * list or another instance of this activity one level deeper, always through the parent's
 * startChildActivity so they stay inside the tab.
 */
package com.torvatec.android.numilog.activity.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.library.util.ImageDownloader;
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
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * Implements the listener interfaces so that list taps, the library button, the API task callbacks
 * and the no-response dialog callbacks all come back to this activity.
 */
public class CatalogListThemeActivity extends A4SOrientationFixedActivity implements AdapterView.OnItemClickListener, View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener ,UrlResponse.NoResponseViewListener {
	
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
	
	private static final String LOG_TAG = CatalogListThemeActivity.class.getSimpleName();
	
	/**
	 * Column names of the MatrixCursor built in filldata; ID_THEME is "_id" because CursorAdapter
	 * requires a column with that name.
	 */
	private static final String TITLE_Theme = "title_theme";
	private static final String ID_THEME = "_id";
	private static final String IMAGE_THEME = "IMAGE_theme";
	private static final String DESC_Theme = "desc_theme";
	/**
	 * Stays null until a request succeeds; filldata's cursor rows and onItemClick positions both
	 * index into it in the same order.
	 */
	ArrayList<StoreTheme> mListStoreTheme = null ;
    protected AlertDialog mProgressDialog1;
	protected static final int PROGRESSDIALOG_KEY = 0;
	
    private TextView mTxtV_title;
    private TextView mEmptyList;
	protected ProgressBar mProgressBar;
	
	private ListView mList;
	protected ThemeCursorAdapter mAdapter;
	
	protected String msgDialog;
	/**
	 * User id of the last fetch; fillTable compares it with the current one so that a change of
	 * user forces a new request.
	 */
	protected String mUserEbsid;
	
	/**
	 * The current request; onPause cancels and clears it only while it is running, so onResume
	 * then starts a fresh one.
	 */
	NumilogApiTaskRequest mTask;
	/**
	 * 1 = themes, 2 = editors, 3 = authors, 4 = sub-themes of mThemeId; -1 when the extra is
	 * absent, which onRunNumilogApiRequest handles like 4.
	 */
	int mRequestType = 0 ;
	String mThemeId ="";
	
	final int NO_RESULT_FOUND = 99;
	private Button mLibraryButton;
	protected AdvertGridView mImgViewAdvert;
	protected boolean mBusy;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.n_list_layout);

		mList = (ListView) findViewById(R.id.list);
		mList.setOnItemClickListener(this);
		mTxtV_title = (TextView)findViewById(R.id.tv_list_title);
		mTxtV_title.setVisibility(View.VISIBLE);
		
		mLibraryButton = (Button) findViewById(R.id.my_library_id);
        mLibraryButton.setOnClickListener(this);
		
		mEmptyList = (TextView)findViewById(R.id.empty_list);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		mImgViewAdvert = (AdvertGridView) findViewById(R.id.advert_view);
		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {
			
			@Override
			public void onAdvertGridViewClick(String value, String type) {
				Intent intent2Launch;
				// A "BOOK" advert opens the book details directly; Long.parseLong throws
				// NumberFormatException if value is not numeric.
				if (type != null && type.contains("BOOK")) {
					intent2Launch = new Intent(CatalogListThemeActivity.this, BookDetailsActivity.class);
					intent2Launch.putExtra("book_id", Long.parseLong(value));
				} else {
					if (NumilogUtils.testIfPortraitRender(CatalogListThemeActivity.this)) {
						intent2Launch = new Intent(CatalogListThemeActivity.this, CatalogListBookActivity.class);
					} else  {
						intent2Launch = new Intent(CatalogListThemeActivity.this, CatalogListBookActivityLarge.class);
					}
					// The prefix marks the kind of id sent as theme_id, e.g. an AUTHOR value "42"
					// becomes "author_42"; other types are sent unchanged.
					if (type != null && type.contains("AUTHOR")) {
						value = "author_" + value;
					} else  if (type != null && type.contains("EDITOR")) {
						value = "editor_" + value;
					}
					intent2Launch.putExtra("theme_id", value);
				}
				intent2Launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The cast assumes this activity is hosted in a DiotaTabGroupActivity; value is
				// also used as the child activity's id.
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				parentActivity.startChildActivity(value, intent2Launch);
			}
		});
		
    	Intent i = getIntent();
		mRequestType = i.getIntExtra("theme_type", -1);
		mThemeId = i.getStringExtra("theme_id");
		
		// Only types 2, 3 and 4 set a title; type 1 keeps the title from the layout.
		if (mRequestType == 2) {
			mTxtV_title.setText(R.string.theme_list_editor);
		} else if (mRequestType == 3) {
			mTxtV_title.setText(R.string.theme_list_author);
		} else if (mRequestType == 4) {
			String categoryName = i.getStringExtra("theme_name");
			mTxtV_title.setText(categoryName);
		}
		
        mUserEbsid = NumilogUtils.getUserEbsid(this);
	}
	

	protected void onPause() {
		// A finished task is kept, not cleared, so the next onResume does not refetch a list that
		// is already loaded.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
		// The advert view is stopped while paused and restarted in onResume.
		if (mImgViewAdvert != null) mImgViewAdvert.stop();
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(LOG_TAG, "onResume");

		// Runs on every resume, but fillTable only starts a request when its conditions call for
		// one.
		fillTable(mRequestType);
		
		if (mImgViewAdvert != null) mImgViewAdvert.restart();
		// give the focus to the list
		mList.setFocusable(true);
		mList.setFocusableInTouchMode(true);
		mList.requestFocus();
		mList.requestLayout();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "onStart");
	}
	
	private void fillTable(int requestType) {
		
		if (Helpers.isNetworkAvailable(this)) {
			String libId = NumilogUtils.getUserEbsid(this);
			// A new request is made when no list was loaded, no task exists, the last task was
			// cancelled, or the user id changed; otherwise the loaded list stays as it is.
			if (mListStoreTheme == null || mTask == null || (mTask != null && mTask.isCancelled()) || !mUserEbsid.equals(libId)) {
				mUserEbsid = libId;
            	mTask = new NumilogApiTaskRequest(0, this);
                mTask.execute(new String[0]);
			}
		} else {
            // Offline, no request is sent: the empty view shows the "no theme" text and a toast
            // reports the missing connection.
            mEmptyList.setVisibility(View.VISIBLE);
            mEmptyList.setText(R.string.no_theme);
            mList.setEmptyView(mEmptyList);
			Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * position indexes mListStoreTheme directly, which holds because filldata adds exactly one
	 * cursor row per entry in list order. Each tap sends an analytics screen view. A kind other
	 * than "books" or "themes" does nothing, and a null kind throws.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Log.d("TAG","item position = "+position);
       String themeKind =mListStoreTheme.get(position).theme_kind;
       Log.d("TAG","theme_kind = "+themeKind);
       NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_theme));
       NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
       Intent intent2Launch;
    if (themeKind.equals("books")){
    
		// Portrait devices get the regular book list, others the large variant.
		if (NumilogUtils.testIfPortraitRender(this)) {
			intent2Launch = new Intent(this, CatalogListBookActivity.class);
		} else  {
			intent2Launch = new Intent(this, CatalogListBookActivityLarge.class);
		}
		intent2Launch.putExtra("theme_id", mListStoreTheme.get(position).theme_id);
       	intent2Launch.putExtra("theme_name", mListStoreTheme.get(position).theme_name);
       	
       	intent2Launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
       	DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
		parentActivity.startChildActivity(mListStoreTheme.get(position).theme_name, intent2Launch);    
	}else if(themeKind.equals("themes")){
				
		// Reopens this same activity with theme_type 4, so the child fetches the sub-themes of the
		// tapped theme id and shows its name as title.
		intent2Launch = new Intent(this, CatalogListThemeActivity.class);
		intent2Launch.putExtra("theme_type", 4);
		intent2Launch.putExtra("theme_id", mListStoreTheme.get(position).theme_id);
       	intent2Launch.putExtra("theme_name", mListStoreTheme.get(position).theme_name);
       	
       	intent2Launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
       	DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
		parentActivity.startChildActivity(mListStoreTheme.get(position).theme_name, intent2Launch);    
		}
	}

	
	public void onClick(View v) {

        switch (v.getId()) {
        case R.id.my_library_id :
            launchLibrary();
             break;

	}
	}
	
	
    /**
     * Builds one cursor row per theme and installs a new adapter. With a null or empty list it
     * only sets mEmptyList as the empty view and leaves any adapter already set in place.
     */
    protected void filldata() {
        String[] projection = new String[] {
        		ID_THEME,
        		TITLE_Theme,
        		IMAGE_THEME,
        		DESC_Theme
        };
        MatrixCursor c = new MatrixCursor(projection);
        Object[] os = new Object[projection.length];
       
        
        if (mListStoreTheme != null) {
        	
        	if (mListStoreTheme.size() > 0) {
        		
		        for (int i = 0; i < mListStoreTheme.size(); i++) {

		        	Object[] values = new Object[projection.length];
		        	int count = projection.length;
		        	for (int j = 0; j < count; j++) {
		        		String column = projection[j];
		        		// When theme_name is null every column of the row stays null, including
		        		// _id.
		        		String themeNameDesc = mListStoreTheme.get(i).theme_name;
		        		if (themeNameDesc != null) {
		        			// a name like "Title (description)" is split into title and description
		        			if (themeNameDesc.contains("(")) {
		        				// E.g. "Romans (policier)" has "(" at index 7, giving title
		        				// "Romans" (the character just before "(" is dropped) and desc
		        				// "(policier)". Names without "(" leave desc null, so bindView
		        				// shows the title alone.
		        				int index = themeNameDesc.indexOf("(");
		        				String name = themeNameDesc.substring(0, index-1);
		        				String desc = themeNameDesc.substring(index);
		        				
		        				if (ID_THEME.equals(column)) {
		        					// _id is the row's list position.
		        					values[j] = i ;
		        				} else if (TITLE_Theme.equals(column)) {
		        					values[j] = name ;
		        				} else if (DESC_Theme.equals(column)) {
		        					values[j] = desc;
		        				} else if (IMAGE_THEME.equals(column)) {
		        					values[j] = mListStoreTheme.get(i).theme_image;
		        				}
		        			} else {
		        				if (ID_THEME.equals(column)) {
		        					values[j] = i ;
		        				} else if (TITLE_Theme.equals(column)) {
		        					values[j] = mListStoreTheme.get(i).theme_name ;
		        				} else if (IMAGE_THEME.equals(column)) {
		        					values[j] = mListStoreTheme.get(i).theme_image;
		        				}
		        			}
		        		}
		        	}
		        	c.addRow(values);
		        }
	
		        // create the adapter that displays each row
		        mAdapter = new ThemeCursorAdapter(this,
		                R.layout.list_item_theme,
		                c,
		                projection,
		                new int[] {R.id.title_theme, R.id.img_theme} );
		 
		        mList.setAdapter(mAdapter);
        	} else {
        		
        		mList.setEmptyView(mEmptyList);
        	}
        } else {
    		
    		mList.setEmptyView(mEmptyList);
		}
    }

	/**
	 * Picks the query from mRequestType. Call and runtime exceptions are swallowed, so any failure
	 * returns null instead of throwing.
	 */
	public UrlResponse onRunNumilogApiRequest(int startId) {
		
		ListOfThemes mResponseApi = null;
		
		try {
			switch (mRequestType) {
						case 1:
							mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfThemes(NumilogUtils.getUserEbsid(this), Constants.STORE_THEME_TYPE, "");
							break;
						case 2:
							mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfThemes(NumilogUtils.getUserEbsid(this), Constants.STORE_THEME_EDITOR, "");
							break;
						case 3:
							mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfThemes(NumilogUtils.getUserEbsid(this), Constants.STORE_THEME_AUTHOR, "");
							break;
						default:
							// Covers type 4 and the -1 default; both query the children of
							// mThemeId.
							mResponseApi = NumilogApi.getInstance(getApplicationContext()).getListOfThemes(NumilogUtils.getUserEbsid(this), Constants.STORE_THEME_IDENTIFIER, mThemeId);
							break;
					}
		} catch (WebServiceCaller.CallException e) {
		} catch (RuntimeException err) {
		}
		
		if (mResponseApi != null) {
			// Stored before returning so that filldata and onItemClick read the fetched list.
			mListStoreTheme = mResponseApi.getListStoreTheme() ;
			for (int i = 0; i < mListStoreTheme.size(); i++) {
				String tmpThemeImg = mListStoreTheme.get(i).theme_image;
				// image ids are turned into full URLs
				if (tmpThemeImg != null && !tmpThemeImg.contains("http:")) {
					tmpThemeImg = NumilogApi.getInstance(getApplicationContext()).getUrlImageForThisId(tmpThemeImg);
					mListStoreTheme.get(i).theme_image = tmpThemeImg;
				}
			}
			
			// The ListOfThemes doubles as the UrlResponse whose code onStopNumilogApiRequest
			// checks.
			return mResponseApi;
		} else {
			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
		}
		
		return null;
	}
	
	protected void startAdvert() {
		if (mImgViewAdvert != null) mImgViewAdvert.start();
	}

	/**
	 * Hides the progress bar first. A code other than "OK" shows the server's error, using the tab
	 * parent as context when there is one. "OK" fills the list and starts the advert. A null
	 * result shows the no-response message with this activity as listener.
	 */
	public void onStopNumilogApiRequest(int startId, UrlResponse result) {
		if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
		
		if (result != null) {
			if (!result.getCode().equals("OK")) {
				if (getParent() != null) {
					result.showErrorMessage(getParent(), this);
				} else {
					result.showErrorMessage(this, this);
				}                		
			} else {
				filldata();
				startAdvert();
			}
		} else {
			UrlResponse.noResponseMessage(getParent(), this);
		}
	}

	@Override
	public void onRetryRequest() {
		// Clearing mTask makes fillTable's mTask == null check true, so a new request always
		// starts.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		fillTable(mRequestType);
	}
	
	@Override
	protected Context getContext() {
		// Gives the base class the tab group parent rather than this activity as context.
		return getParent();
	}

	public void onStartNumilogApiRequest(int startId) {
		// The progress bar stands in as the empty view while loading; onStopNumilogApiRequest
		// hides it.
		mList.setEmptyView(mProgressBar);
	}

	@Override
	public void onNoResponseViewClick() {
		// Leaves the store for the library and closes this screen.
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
		// Market and sort groups are hidden here, and onPrepareOptionsMenu hides sort again each
		// time the menu is shown.
		menu.setGroupVisible(R.id.group_market, false);
		menu.setGroupVisible(R.id.group_sort, false);
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.group_sort, false);
		return MenuUtils.onPrepareOptionsMenu(menu, 0, false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions are handled with the tab parent as context.
		return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item.getItemId());
	}


	/**
	 * Binds rows by hand in bindView, so the from and to arrays passed to the superclass are not
	 * relied on for display.
	 */
	private class ThemeCursorAdapter extends SimpleCursorAdapter {
		
		private final LayoutInflater mInflater;
		private ImageDownloader imageDownloader = new ImageDownloader(CatalogListThemeActivity.this, false);
		
		protected ThemeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Views and column indexes are looked up once per inflated row and cached in the
			// holder; recycled rows only go through bindView.
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(R.layout.list_item_theme, parent, false);
			holder.title_book = (TextView) view.findViewById(R.id.title_theme) ;
			holder.image_book = (ImageView) view.findViewById(R.id.img_theme) ;

			holder.titleIndex = cursor.getColumnIndexOrThrow(TITLE_Theme);
			holder.descIndex = cursor.getColumnIndexOrThrow(DESC_Theme);
			holder.imageIndex = cursor.getColumnIndexOrThrow(IMAGE_THEME);
			
			holder.defaultDrawable = context.getResources().getDrawable(R.drawable.default_icon);

			view.setTag(holder);

			return view;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// Set the title
			String title = cursor.getString(holder.titleIndex);
			String desc = cursor.getString(holder.descIndex);
			String imageUrl = cursor.getString(holder.imageIndex);

			// The capitalize flag upper-cases the title only; the description is appended
			// unchanged.
			if (getResources().getBoolean(R.bool.capitalize)) title = title.toUpperCase();
			
			if(desc != null) {
				holder.title_book.setText(title + " " + desc);
			} else {
				holder.title_book.setText(title);
			}
			
			// A URL containing "UrlImage=0" hides the image view completely.
			if (imageUrl != null && imageUrl.contains("UrlImage=0")) {
				holder.image_book.setVisibility(View.GONE);
				
            } else if (imageUrl != null && !imageUrl.contains("UrlImage=0")) {
            	holder.image_book.setVisibility(View.VISIBLE);

            	// If no id can be extracted, the view is left with whatever image it showed
            	// before.
            	String imageID = NumilogUtils.getImageIdFromURL(imageUrl);
                if (imageID != null) {
                    // download the image only if it differs from the previous tag or was never downloaded
                    String prevTag = (String)holder.image_book.getTag();
                    // A recycled view still tagged with another image id has its pending download
                    // cancelled; a matching id means this image is already loading or loaded, so
                    // nothing is redone.
                    if (prevTag != null && prevTag.compareTo(imageID)!=0) {
                        ImageDownloader.cancelTask(holder.image_book);
                        prevTag = null;
                    }
                    if (prevTag == null) {
                        // The tag records the id before the download starts, so later binds can
                        // tell which image the view holds.
                        holder.image_book.setBackgroundDrawable(holder.defaultDrawable);
                        holder.image_book.setTag(imageID);
                        imageDownloader.download(imageID, imageUrl, holder.image_book, true);
                    }
                } 
                
			} else  {
                // A null URL cancels any pending download, shows the default icon and clears the
                // tag, so a later row with a URL downloads again.
                String prevTag = (String)holder.image_book.getTag();
                if (prevTag != null) {
                    ImageDownloader.cancelTask(holder.image_book);
                    prevTag = null;
                }
                if (prevTag == null) {
                	holder.image_book.setVisibility(View.VISIBLE);
                    holder.image_book.setBackgroundDrawable(holder.defaultDrawable);
                    holder.image_book.setImageDrawable(holder.defaultDrawable);
                    holder.image_book.setTag(null);
                }
			}
		}
		
	}
	
	
	/**
	 * Per-row cache of child views, cursor column indexes and the default drawable, stored as the
	 * row view's tag.
	 */
	static class ViewHolder {
		TextView title_book;
		ImageView image_book;

		int titleIndex;
		int descIndex;
		int imageIndex;

		Drawable defaultDrawable;
	}
	

}
