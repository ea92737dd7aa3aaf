/*
 * Builds the catalog's home screen. It shows a list of section labels (authors, themes,
 * publishers, free books) and an advert banner. In onCreate, each label goes into an array slot
 * whose index comes from a pos_* resource integer. onItemClick compares the clicked position with
 * those same integers to pick the screen to open. Every screen is opened as a child of the parent
 * DiotaTabGroupActivity, and analytics views are sent for authors, themes and free books. The
 * banner starts in onCreate, restarts in onResume (it is started again first if the user's ebsid
 * changed) and stops in onPause.
 */
package com.torvatec.android.numilog.activity.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.torvatec.android.library.activity.DiotaTabGroupActivity;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.utils.MenuUtils;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.AdvertGridView;
import com.torvatec.android.numilog.wrapper.add4screen.A4SActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

/**
 * <p>
 * Lists the catalog sections (authors, themes, publishers, free books) and
 * shows the advert banner.
 * </p>
 */
public class CatalogActivity extends A4SActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set to the instance in onCreate, so it refers to the most recently created catalog screen.
	 */
	public static CatalogActivity group;
	private String[] mCatalogSectionNames;
	/**
	 * CatalogListBookActivity sets this true in onResume and false in onStop and onItemClick.
	 */
	public static boolean sIsMenuWithSort = false;
	
	private ListView mCatalogList;
	private Button mLibraryButton;
	private String mUserEbsid;
	/**
	 * Holds the inflated root view, which onCreate adds as its first and only entry.
	 */
	private ArrayList<View> history;

	protected AdvertGridView mImgViewAdvert;
    Bitmap mBtmpAdvert;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LayoutInflater li = LayoutInflater.from(this);
 		View vw = li.inflate(R.layout.catalog_layout, null);
 		setContentView(vw);
 		history = new ArrayList<View>();
		group = this;
		history.add(vw);
		
		mCatalogList = (ListView) findViewById(R.id.list_catalog);
		int indexItem = 0;
		// The array length comes from catalog_count. Slots of disabled sections stay null, and
		// every pos_* value used must be below that length or the assignment throws.
		mCatalogSectionNames = new String[getResources().getInteger(R.integer.catalog_count)];
		if(getResources().getBoolean(R.bool.display_author)){
		}
		// the author section is filled whatever the display_author flag
		indexItem = getResources().getInteger(R.integer.pos_author);
		mCatalogSectionNames[indexItem] = getString(R.string.par_auteurs);
		if(getResources().getBoolean(R.bool.display_theme)){
		    indexItem = getResources().getInteger(R.integer.pos_theme);
			mCatalogSectionNames[indexItem] = getString(R.string.par_genres);
		}
		if(getResources().getBoolean(R.bool.display_publisher)){
		    indexItem = getResources().getInteger(R.integer.pos_publisher);
			mCatalogSectionNames[indexItem] = getString(R.string.par_editeurs);
		}
		if(getResources().getBoolean(R.bool.display_free_book)){
		    indexItem = getResources().getInteger(R.integer.pos_free_book);
            mCatalogSectionNames[indexItem] = getString(R.string.par_livres_gratuit);
		}
		
		// The adapter shows the labels in array order, so a row's position equals the pos_*
		// integer its label was written at.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_catalog, R.id.text, mCatalogSectionNames);
		mCatalogList.setAdapter(adapter);
	    mCatalogList.setOnItemClickListener(this);

		mLibraryButton = (Button) findViewById(R.id.my_library_id);
		mLibraryButton.setOnClickListener(this);

		mUserEbsid = NumilogUtils.getUserEbsid(this);
		
		mImgViewAdvert = (AdvertGridView)findViewById(R.id.advert_view);
		mImgViewAdvert.setOnAdvertGridViewListener(new AdvertGridView.AdvertGridViewListener() {
			@Override
			public void onAdvertGridViewClick(String value, String type) {
				Intent i;
				// A type containing "BOOK" opens book details and parses value as a long, so a
				// non-numeric value throws NumberFormatException.
				if(type != null && type.contains("BOOK")) {
					i = new Intent(CatalogActivity.this, BookDetailsActivity.class);
					i.putExtra("book_id", Long.parseLong(value));
				} else {
					// Any other type opens a book list, picking the list or grid activity by
					// orientation.
					if(NumilogUtils.testIfPortraitRender(CatalogActivity.this)) {
						i = new Intent(CatalogActivity.this, CatalogListBookActivity.class);
					} else {
						i = new Intent(CatalogActivity.this, CatalogListBookActivityLarge.class);
					}
					// Author and editor ids get a prefix: type "AUTHOR" with value "42" becomes
					// theme_id "author_42". A value of any other type passes through unchanged.
					if(type != null && type.contains("AUTHOR")) {
						value = "author_" + value;
					} else
					if(type != null && type.contains("EDITOR")) {
						value = "editor_" + value;
					}
					i.putExtra("theme_id", value);
				}
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The parent must be a DiotaTabGroupActivity, or the cast fails. The possibly
				// prefixed value also serves as the child activity's id.
				DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
				parentActivity.startChildActivity(value, i);	
			}
		});
		mImgViewAdvert.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String libId = NumilogUtils.getUserEbsid(this);
		// When the stored ebsid differs from the current one, the banner is started again for the
		// new user before the restart below.
		if (!mUserEbsid.equals(libId)){
			mUserEbsid = libId;
			mImgViewAdvert.start();
		}
		if (mImgViewAdvert != null) {
			mImgViewAdvert.restart();
		}
		// The list takes focus again on every resume and is laid out again.
		mCatalogList.setFocusable(true);
		mCatalogList.setFocusableInTouchMode(true);
		mCatalogList.requestFocus();
		mCatalogList.requestLayout();
	}
	
	@Override
	protected void onPause() {
	    if (mImgViewAdvert != null) {
	        // Adverts are stopped before super.onPause so the banner is not left running after the
	        // pause.
	        mImgViewAdvert.stop();
	    }
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (R.id.my_library_id == v.getId()) {
            launchLibrary();
        }

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Authors and publishers both open CatalogListThemeActivity, told apart by the theme_type
		// extra (3 for authors, 2 for publishers).
		if(position == getResources().getInteger(R.integer.pos_author)){
			Intent i = new Intent(CatalogActivity.this, CatalogListThemeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("theme_type", 3);
			// Each section's child id ("Author", "Theme", "Editor", or the free-books label) is
			// the key passed to the tab group.
			DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
			parentActivity.startChildActivity("Author", i);
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_auteurs));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
		} else if (position == getResources().getInteger(R.integer.pos_theme)){
			Intent i = new Intent(CatalogActivity.this, CatalogListCategoriesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
			parentActivity.startChildActivity("Theme", i);
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_collections));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
		} else if (position == getResources().getInteger(R.integer.pos_publisher)){
			Intent i = new Intent(CatalogActivity.this, CatalogListThemeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("theme_type", 2);
			DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
			parentActivity.startChildActivity("Editor", i);
		} else if (position == getResources().getInteger(R.integer.pos_free_book)){
            Intent i;
			if(NumilogUtils.testIfPortraitRender(CatalogActivity.this)){
				i = new Intent(CatalogActivity.this, CatalogListBookActivity.class);
			} else {
				i = new Intent(CatalogActivity.this, CatalogListBookActivityLarge.class);
			}
			i.putExtra("theme_id", NumilogApi.NUMILOG_URL_API_StoreTheme_Free_Books_URL);
			i.putExtra("theme_name", getString(R.string.par_livres_gratuit));
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			DiotaTabGroupActivity parentActivity = (DiotaTabGroupActivity) getParent();
			parentActivity.startChildActivity(getString(R.string.par_livres_gratuit), i);	
			NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_gratuits));
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuUtils.onCreateOptionsMenu(this, menu);
		// The market and sort groups are hidden here; returning true lets the menu show.
		menu.setGroupVisible(R.id.group_market, false);
		menu.setGroupVisible(R.id.group_sort, false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Passes sort 0 and ascending false, since this screen has no sort state of its own.
		return MenuUtils.onPrepareOptionsMenu(menu, 0, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent is passed as both activity arguments, so menu actions run from the tab group.
		return MenuUtils.onOptionsItemSelected(getParent(), getParent(), item
				.getItemId());
	}

}
