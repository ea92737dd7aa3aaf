/*
 * Exercises the library screen against the store prepared by StoreTestSupport: listing owned
 * books, downloading one after an account ID is chosen and opening it in the reader, hiding a
 * book, sorting, the offline view, retrying a failed link from another app, the switch to the grid
 * on a tablet in landscape, and rotation. Most tests log in and buy books 1003 and 1006, then open
 * the library through openLibrary, which waits for the list adapter. Rows are found by the title
 * in their view holder, so the helpers idle the main looper first to get laid-out children.
 * Download status is read from the downloads provider and polled with waitFor.
 */
package com.torvatec.android.numilog.activity.library;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.buy;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.logIn;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.storeAdobeId;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AdobeIdActionChooserActivity;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.widget.BookSimpleCursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryActivityTest {

	/**
	 * Titles of the store's books; the expected list orders below are written with these
	 * constants.
	 */
	private static final String MYSTERE = "Le Mystère de la chambre jaune";
	private static final String NOTRE_DAME = "Notre-Dame de Paris";
	private static final String TOUR_DU_MONDE = "Le Tour du monde en quatre-vingts jours";
	private static final String VINGT_MILLE = "Vingt mille lieues sous les mers";

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mApp = RuntimeEnvironment.getApplication();
	}

	private int status(long bookId) {
		Cursor c = DownloadProvider.fetchBook(mApp, bookId);
		// -1 stands for no row for that book in the provider.
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
		c.close();
		return status;
	}

	/** The library as NumilogActivity.launchLibrary starts it, once its list is filled. */
	private ActivityController<MyLibraryActivityNormal> openLibrary() throws InterruptedException {
		ActivityController<MyLibraryActivityNormal> controller = Robolectric.buildActivity(MyLibraryActivityNormal.class,
				new Intent(mApp, MyLibraryActivityNormal.class).putExtra("ENTERED_FROM_BOOKSTORE", true)).setup();
		// Until the adapter is set, titles() would see an empty list, so openLibrary waits for it.
		waitFor(() -> list(controller.get()).getAdapter() != null);
		return controller;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listing);
	}

	/** The titles of the list's book rows, in order. */
	private static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		ListView list = list(activity);
		// A null adapter gives an empty list rather than an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Only Cursor items are book rows; header items are skipped.
			if (list.getAdapter().getItem(i) instanceof Cursor) {
				Cursor c = (Cursor) list.getAdapter().getItem(i);
				titles.add(c.getString(c.getColumnIndex("title")));
			}
		}
		return titles;
	}

	/** The row showing this title, laid out. */
	private static View row(Activity activity, String title) {
		ListView list = list(activity);
		// Idled first so the list lays out its rows; only rows on screen are children, so a title
		// scrolled out of view is not found.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			// Rows from BookSimpleCursorAdapter carry a ViewHolder tag with the title view; rows
			// with any other tag are passed over.
			if (tag instanceof BookSimpleCursorAdapter.ViewHolder
					&& title.equals(((BookSimpleCursorAdapter.ViewHolder) tag).title_book.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void click(Activity activity, String title) {
		ListView list = list(activity);
		View row = row(activity, title);
		// The adapter position is looked up from the view, because child index and adapter
		// position differ once headers or scrolling come in.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BookSimpleCursorAdapter.ViewHolder holder(Activity activity, String title) {
		return (BookSimpleCursorAdapter.ViewHolder) row(activity, title).getTag();
	}

	private static void clickDialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicks a button by view id in the most recently shown dialog, then idles so work posted
		// by its handler runs.
		dialog.findViewById(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signedInUserSeesTheBooksTheyOwn() throws Exception {
		logIn();
		buy(1003, 1006);
		MyLibraryActivityNormal activity = openLibrary().get();

		// Only the two bought books appear, in title order.
		assertEquals(Arrays.asList(MYSTERE, NOTRE_DAME), titles(activity));
		// Visible before the download; the next test shows it turning invisible once the book is
		// stored.
		assertEquals(View.VISIBLE, holder(activity, MYSTERE).bookStatusDisable.getVisibility());
		// The create-account block is hidden because the user is logged in.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_create_account).getVisibility());
	}

	@Test
	public void downloadingABookShowsItReadyAndOpensItInTheEpubReader() throws Exception {
		logIn();
		buy(1003, 1006);
		MyLibraryActivityNormal activity = openLibrary().get();

		// a DRM book and no Adobe ID yet: the chooser
		click(activity, MYSTERE);
		// The chooser is started for a result, which receiveResult answers below.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdobeIdActionChooserActivity.class.getName(), chooser.getComponent().getClassName());

		// The ID is stored before the result is delivered, so the activity finds it when the
		// download starts.
		storeAdobeId();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		// RESULT_OK lets the download go ahead; waitFor polls the provider until the status
		// completes.
		waitFor(() -> Downloads.isStatusCompleted(status(1003)));
		assertEquals(Downloads.STATUS_SUCCESS, status(1003));
		// Idled so the list refreshes from the changed provider before the row is read.
		shadowOf(Looper.getMainLooper()).idle();

		BookSimpleCursorAdapter.ViewHolder holder = holder(activity, MYSTERE);
		// All four status marks hidden means the row shows the book as ready.
		assertEquals(View.INVISIBLE, holder.bookStatusDisable.getVisibility());
		assertEquals(View.INVISIBLE, holder.bookStatusFailed.getVisibility());
		assertEquals(View.INVISIBLE, holder.bookStatusWait.getVisibility());
		assertEquals(View.INVISIBLE, holder.bookStatusDownload.getVisibility());

		// A second click on the downloaded book opens the reader instead of the chooser.
		click(activity, MYSTERE);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdobeReaderActivityNewCache.class.getName(), reader.getComponent().getClassName());
		assertEquals(1003L, reader.getLongExtra("book_id", 0));
	}

	@Test
	public void deletingABookHidesIt() throws Exception {
		logIn();
		buy(1003, 1006);
		// Adds the two promo books; the list is in title order, so they fall between the bought
		// ones.
		NumilogUtils.loadPromoBooks(mApp);
		MyLibraryActivityNormal activity = openLibrary().get();
		assertEquals(Arrays.asList(MYSTERE, TOUR_DU_MONDE, NOTRE_DAME, VINGT_MILLE), titles(activity));

		// On this row the price view leads to the delete confirmation dialog.
		holder(activity, TOUR_DU_MONDE).price_book.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickDialogButton(com.torvatec.android.library.R.id.button1);

		assertEquals(Arrays.asList(MYSTERE, NOTRE_DAME, VINGT_MILLE), titles(activity));
		// The row is flagged hidden in the provider, not only dropped from the list.
		assertTrue(DownloadProvider.bookIsHidden(mApp, -1));
		assertEquals(activity.getString(R.string.delete_file_success, TOUR_DU_MONDE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortByTitleOrdersTheList() throws Exception {
		logIn();
		buy(1003, 1006);
		MyLibraryActivityNormal activity = openLibrary().get();
		assertEquals(Arrays.asList(MYSTERE, NOTRE_DAME), titles(activity));

		sort(activity, 1, 1); // title, descending
		assertEquals(Arrays.asList(NOTRE_DAME, MYSTERE), titles(activity));
		sort(activity, 0, -1); // none: the order stays
		assertEquals(Arrays.asList(NOTRE_DAME, MYSTERE), titles(activity));
		sort(activity, 1, 0); // title, ascending
		assertEquals(Arrays.asList(MYSTERE, NOTRE_DAME), titles(activity));
	}

	/**
	 * criterion and order are item positions in the sort dialog's two lists; a negative order
	 * leaves the order list untouched.
	 */
	private static void sort(Activity activity, int criterion, int order) {
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView criteria = (ListView) dialog.findViewById(R.id.lv_criteria);
		// A null view is enough, since the click is handled by position and id.
		criteria.performItemClick(null, criterion, criterion);
		if (order >= 0) {
			ListView orders = (ListView) dialog.findViewById(R.id.lv_order);
			orders.performItemClick(null, order, order);
		}
		clickDialogButton(com.torvatec.android.library.R.id.button1);
	}

	@Test
	public void offlineShowsOnlyDownloadedBooks() throws Exception {
		logIn();
		buy(1003, 1006);
		NumilogUtils.loadPromoBooks(mApp);
		// No active network, so the library can only show what is already stored.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyLibraryActivityNormal activity = openLibrary().get();

		// Only the stored promo books remain; the bought books, never downloaded, are left out.
		assertEquals(Arrays.asList(TOUR_DU_MONDE, VINGT_MILLE), titles(activity));
		assertEquals(activity.getString(R.string.no_connexion_in_library), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acsmLinkFromAnotherAppAddsARowAndItsRetryFulfilsTheLinkAgain() throws Exception {
		logIn();
		buy(1003, 1006);
		// an Adobe ID the account doesn't know: the first download fails
		DataBaseNumilog db = new DataBaseNumilog(mApp);
		db.open();
		db.updateNumilogUserDefaultAdobeId("inconnu@example.com");
		db.close();
		// The download link the store gives for book 1003, opened below as another app would open
		// it.
		String link = NumilogApi.getInstance(mApp).getBookDownloadLinks("1", 1003).getUrlString();
		MyLibraryAccessActivity access = Robolectric.buildActivity(MyLibraryAccessActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();

		assertTrue(access.isFinishing());
		Intent library = shadowOf(access).getNextStartedActivity();
		assertEquals(MyLibraryActivityNormal.class.getName(), library.getComponent().getClassName());
		// The row for the link is stored under book id -1, which the later status checks poll.
		Cursor c = DownloadProvider.fetchBook(mApp, -1);
		assertTrue(c.moveToFirst());
		assertEquals(link, c.getString(c.getColumnIndex("uri")));
		c.close();
		waitFor(() -> Downloads.isStatusCompleted(status(-1)));
		// Fails at the account ID step, because of the unknown address set above.
		assertEquals(Downloads.STATUS_NUMILOG_GET_ADOBEID_DETAIL_FAILED, status(-1));

		MyLibraryActivityNormal activity = Robolectric.buildActivity(MyLibraryActivityNormal.class, library).setup().get();
		waitFor(() -> list(activity).getAdapter() != null);
		// The two bought books plus the link's row.
		assertEquals(3, titles(activity).size());
		storeAdobeId();
		// The link's row shows an empty title, so it is clicked by that.
		click(activity, "");
		// Confirms the retry; the stored ID is now one the account knows, so the same link
		// succeeds.
		clickDialogButton(com.torvatec.android.library.R.id.button1);
		waitFor(() -> Downloads.isStatusCompleted(status(-1)));
		assertEquals(Downloads.STATUS_SUCCESS, status(-1));
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-large-port-hdpi")
	public void sevenInchTabletTurnedToLandscapeSwitchesToTheGrid() throws Exception {
		logIn();
		buy(1003, 1006);
		ActivityController<MyLibraryActivityNormal> normal = openLibrary();

		// A leading plus adds to the current qualifiers, so the tablet size is kept and only the
		// orientation changes.
		RuntimeEnvironment.setQualifiers("+land");
		normal.configurationChange(mApp.getResources().getConfiguration());
		// The normal library answers the landscape tablet configuration by starting the grid
		// activity and finishing itself.
		Intent large = shadowOf(normal.get()).getNextStartedActivity();
		assertEquals(MyLibraryActivityLarge.class.getName(), large.getComponent().getClassName());
		assertTrue(normal.get().isFinishing());

		GridView grid = (GridView) Robolectric.buildActivity(MyLibraryActivityLarge.class, large).setup().get().findViewById(R.id.myGrid);
		waitFor(() -> grid.getAdapter() != null);
		// The grid's count equals the two bought books.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void rotatingThePhoneKeepsTheBooksListedAndLeavesNoDownloadObserverBehind() throws Exception {
		logIn();
		buy(1003, 1006);
		ActivityController<MyLibraryActivityNormal> controller = openLibrary();

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(mApp.getResources().getConfiguration());
		// controller.get() returns the activity as it stands after the change, so the list is
		// checked there.
		assertEquals(Arrays.asList(MYSTERE, NOTRE_DAME), titles(controller.get()));
		controller.pause();
		// Zero observers after pause: neither the activity from before the rotation nor the one
		// after it is still listening to the downloads URI.
		assertEquals(0, shadowOf(mApp.getContentResolver()).getContentObservers(Downloads.getContentUri(mApp)).size());
	}
}
