/*
 * Drives the app's start screens through Robolectric: the launcher intent to the splash and on to
 * the welcome tabs and the library, the tablet library list, the disabled-start dialog, the
 * one-time loading of promo books, and the store menu with its about dialog. Each test starts from
 * StoreTestSupport.setUp. Screens hand over through intents that are read back with
 * getNextStartedActivity and then built by hand, since Robolectric records started activities
 * instead of launching them. Preferences and the downloads provider carry state between the
 * screens under test.
 */
package com.torvatec.android.numilog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.activity.store.tab.BestSellersTabActivity;
import com.torvatec.android.numilog.activity.store.tab.CatalogTabActivity;
import com.torvatec.android.numilog.activity.store.tab.NewsTabActivity;
import com.torvatec.android.numilog.activity.store.tab.SearchTabActivity;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.util.concurrent.TimeUnit;

/** The start: launcher, splash, welcome tabs, library, first-start promo books, the shared menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Set in setUp after StoreTestSupport.setUp, so each test sees the prepared application.
	 */
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void launcherShowsSplashThenWelcomeTabsThenLibrary() throws Exception {
		// Resolved from the manifest's launcher entry, so a change of launcher activity is caught
		// by the instanceof check below.
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(splash instanceof SplashscreenActivity);

		// The splash waits between one and two seconds: nothing is started after the first second,
		// and the welcome activity is started after the second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(NumilogWelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		NumilogWelcomeActivity welcome = Robolectric.buildActivity(NumilogWelcomeActivity.class, next).setup().get();
		// The TabHost shadow gives access to each tab's spec by its tag.
		ShadowTabHost tabs = shadowOf((TabHost) welcome.findViewById(android.R.id.tabhost));
		// Parallel arrays: entry i pairs a tab's tag, which is also its shown label, with the
		// activity group that tab hosts.
		String[] labels = { "News", "Best sellers", "Search", "Catalog" };
		Class<?>[] groups = { NewsTabActivity.class, BestSellersTabActivity.class, SearchTabActivity.class, CatalogTabActivity.class };
		for (int i = 0; i < labels.length; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(labels[i]);
			// Each tab's content is an intent naming its group activity, not a view.
			assertEquals(groups[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			assertEquals(labels[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title)).getText().toString());
		}
		// News is the selected tab on arrival.
		assertEquals("News", tabs.getCurrentTabSpec().getTag());

		// Building the welcome screen also starts the library at once, flagged as entered from the
		// bookstore.
		Intent library = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MyLibraryActivityNormal.class.getName(), library.getComponent().getClassName());
		assertTrue(library.getBooleanExtra("ENTERED_FROM_BOOKSTORE", false));
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-large-port-hdpi")
	public void sevenInchTabletInPortraitOpensTheLibraryThatListsItsBooks() {
		// On a 600dp-wide portrait screen the welcome screen still starts the normal list library,
		// not the large one.
		Intent library = shadowOf(Robolectric.buildActivity(NumilogWelcomeActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(MyLibraryActivityNormal.class.getName(), library.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(MyLibraryActivityNormal.class, library).setup().get().findViewById(R.id.listing);
		// The adapter is set once the books are loaded, so the test waits for it before counting
		// rows.
		StoreTestSupport.waitFor(() -> list.getAdapter() != null);
		int books = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only Cursor items are book rows; section headers are other objects and are not
			// counted.
			books += (list.getAdapter().getItem(i) instanceof Cursor) ? 1 : 0;
		}
		assertEquals(2, books); // the promo books, under their section headers
	}

	@Test
	public void disabledStartShowsTheStoredMessageAndCloseEndsIt() {
		// Writes the two preferences the licence service stores on a refusal, so the splash starts
		// as if the licence had been refused.
		mApp.getSharedPreferences("com.torvatec.library.preferences", Application.MODE_PRIVATE).edit()
				.putBoolean("com.torvatec.library.preferences.application.enabled", false)
				.putString("com.torvatec.library.preferences.application.enabled.message", "Closed for good").commit();
		// setup() runs create through resume, so the dialog already exists when it is read.
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Closed for good", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		dialog.findViewById(R.id.button1).performClick();
		// Three seconds is past the splash delay, so the null check below shows that the close
		// button stopped the hand-over, not that the timer had not fired yet.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void firstStartPutsPromoBooksInDownloadsOnce() {
		// The first welcome start clears the first-launch flag and loads the two promo books.
		Robolectric.buildActivity(NumilogWelcomeActivity.class).setup();
		assertFalse(NumilogUtils.isFirstApplicationLaunch(mApp));
		assertEquals(2, promoBooks("Le Tour du monde en quatre-vingts jours", "Vingt mille lieues sous les mers"));

		// A second start must not add the books again; a duplicate row would raise the count above
		// 2.
		Robolectric.buildActivity(NumilogWelcomeActivity.class).setup();
		assertEquals(2, promoBooks("Le Tour du monde en quatre-vingts jours", "Vingt mille lieues sous les mers"));
	}

	/** Counts the completed local books with those titles whose file is on storage. */
	private int promoBooks(String... titles) {
		int found = 0;
		Cursor c = DownloadProvider.fetchBooksLocal(mApp);
		while (c.moveToNext()) {
			String title = c.getString(c.getColumnIndex("title"));
			long bookId = c.getLong(c.getColumnIndex("bookid"));
			// A row counts only if its title is one of those given, its download status is success
			// and its file is found on storage; each matching row counts once, so duplicates are
			// visible to the caller.
			if (java.util.Arrays.asList(titles).contains(title) && c.getInt(c.getColumnIndex("status")) == Downloads.STATUS_SUCCESS
					&& com.torvatec.android.numilog.activity.library.MyLibraryActivity.findBookOnStorage(mApp, bookId)) {
				found++;
			}
		}
		c.close();
		return found;
	}

	@Test
	public void storeMenuShowsItsItemsAndInfoShowsTheVersion() {
		NewsTabActivity group = Robolectric.buildActivity(NewsTabActivity.class).setup().get();
		// Idled so the group's local activity manager has created its current child activity.
		shadowOf(Looper.getMainLooper()).idle();
		Activity news = group.getLocalActivityManager().getCurrentActivity();

		// The platform sets a group's child's parent; Robolectric's activity shadow keeps its own
		shadowOf(news).setParent(group);
		// The PopupMenu only supplies an empty Menu object to pass to the activity's menu
		// callbacks.
		Menu menu = new PopupMenu(news, news.getWindow().getDecorView()).getMenu();
		news.onCreateOptionsMenu(menu);
		// Both callbacks run in the platform's order before any item's visibility is read.
		news.onPrepareOptionsMenu(menu);
		for (int id : new int[] { R.id.menu_current_book, R.id.menu_library, R.id.menu_acount, R.id.menu_info }) {
			assertTrue(menu.findItem(id).isVisible());
		}
		// These items exist in the shared menu but are hidden on the store screens.
		for (int id : new int[] { R.id.menu_catalogue, R.id.menu_sort, R.id.menu_download_all }) {
			assertFalse(menu.findItem(id).isVisible());
		}

		// clickMenuItem returns true when the activity handled the item.
		assertTrue(shadowOf(news).clickMenuItem(R.id.menu_info));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// Checked as whole strings, label included, as the about dialog shows them.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.numilog_version)).getText().toString());
		assertEquals("Build 1", ((TextView) about.findViewById(R.id.numilog_copy_build)).getText().toString());
	}
}
