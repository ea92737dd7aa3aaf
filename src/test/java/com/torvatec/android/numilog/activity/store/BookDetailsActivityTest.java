/*
 * Exercises the store's book details screen under Robolectric, mostly hosted as a child of the
 * news tab, so it starts as the store lists start it. Each test waits through
 * StoreTestSupport.waitFor for the price label to fill, then works the price and excerpt buttons.
 * It checks the labels, the download rows, the details shown and which activity is started next.
 * The login and stored-ID helpers are called partway through a test to change which path a
 * purchase takes.
 */
package com.torvatec.android.numilog.activity.store;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.child;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.count;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.logIn;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.storeAdobeId;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.text;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AccountActionChooserActivity;
import com.torvatec.android.numilog.activity.account.AdobeIdActionChooserActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.store.payment.ConfirmCBActivity;
import com.torvatec.android.numilog.activity.store.tab.NewsTabActivity;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChildActivity.class)
public class BookDetailsActivityTest {

	/**
	 * The news tab; detail screens are started inside it and read back with child.
	 */
	private NewsTabActivity mTab;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mTab = Robolectric.buildActivity(NewsTabActivity.class).setup().get();
	}

	/** Opens a book's details inside the tab, as the store lists do. */
	private BookDetailsActivity open(long bookId) throws Exception {
		// Started as a tab child tagged by its book id.
		mTab.startChildActivity(String.valueOf(bookId), new Intent(mTab, BookDetailsActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("book_id", bookId));
		final BookDetailsActivity details = child(mTab);
		// An empty price label means the details have not loaded yet; waitFor polls until the
		// label has text.
		waitFor(() -> text(details, R.id.price_book).length() > 0);
		return details;
	}

	@Test
	public void detailsShowTheBookAndWhatItsBuyersAlsoBought() throws Exception {
		NewsActivity news = child(mTab);
		final ListView list = (ListView) news.findViewById(R.id.listing);
		// Waits for the news list to load before clicking its first row.
		waitFor(() -> count(list.getAdapter()) > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		final BookDetailsActivity details = child(mTab);
		waitFor(() -> text(details, R.id.price_book).length() > 0);

		assertEquals("Programmer pas à pas", text(details, R.id.tv_title));
		assertEquals("Paul Girard, Claire Morel", text(details, R.id.tv_author));
		assertEquals("Atlas et Compagnie", text(details, R.id.tv_publisher));
		// The price is split across two views: the whole part with its comma in one, the cents and
		// currency in the exponent view.
		assertEquals("24,", text(details, R.id.price_book));
		assertEquals("90€", text(details, R.id.price_book_exponent));
		ExpandableListAdapter related = ((ExpandableListView) details.findViewById(R.id.expandable_list)).getExpandableListAdapter();
		// Same author first, then "Buyers also bought".
		assertEquals(details.getString(R.string.header_bought_also), ((Map<?, ?>) related.getGroup(1)).get("name_cat"));
		assertEquals("Petite histoire des cartes", ((Map<?, ?>) related.getChild(1, 0)).get("title"));

		// Filled again (retry, or back from the login with another user): the authors are not added twice.
		details.onRetryRequest();
		waitFor(() -> text(details, R.id.price_book).length() > 0);
		assertEquals("Paul Girard, Claire Morel", text(details, R.id.tv_author));
	}

	@Test
	public void gettingAFreeBookDownloadsIt() throws Exception {
		logIn();
		BookDetailsActivity details = open(1001);
		// A free book shows the free label.
		assertEquals(details.getString(R.string.free), text(details, R.id.price_book));

		// The first click turns the label into the download action; the second asks for
		// confirmation, which button1 accepts.
		details.findViewById(R.id.price_book).performClick();
		assertEquals(details.getString(R.string.download_book), text(details, R.id.price_book));
		details.findViewById(R.id.price_book).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		// Polls the download row for book 1001 until its status is success.
		waitFor(() -> {
			Cursor c = DownloadProvider.fetchBook(details, 1001);
			c.moveToFirst();
			int status = c.getInt(c.getColumnIndex("status"));
			c.close();
			return status == Downloads.STATUS_SUCCESS;
		});
		Cursor c = DownloadProvider.fetchBook(details, 1001);
		c.moveToFirst();
		// Stored as a free EPUB without DRM, with its file present at _data.
		assertEquals(Downloads.MODE_NO_DRM_EPUB_FREE, c.getInt(c.getColumnIndex("bookmode")));
		assertTrue(new File(c.getString(c.getColumnIndex("_data"))).exists());
		c.close();
		// Once the book is stored, the label becomes open.
		waitFor(() -> details.getString(R.string.open).equals(text(details, R.id.price_book)));

		// On the device now: the button opens it in the reader.
		details.findViewById(R.id.price_book).performClick();
		assertEquals(AdobeReaderActivityNewCache.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPaidBookOpenedOverAFreeOneTakesThePaidPath() throws Exception {
		logIn();
		// Built directly, outside the tab, so that a new intent reaches this same activity.
		ActivityController<BookDetailsActivity> controller = Robolectric.buildActivity(BookDetailsActivity.class,
				new Intent(mTab, BookDetailsActivity.class).putExtra("book_id", 1001L)).setup();
		final BookDetailsActivity details = controller.get();
		waitFor(() -> text(details, R.id.price_book).length() > 0);
		// One click leaves the free book in its download state before another book arrives.
		details.findViewById(R.id.price_book).performClick();

		// Outside the store's tabs, a related book comes back to this screen as a new intent.
		controller.pause().newIntent(new Intent(details, BookDetailsActivity.class).putExtra("book_id", 1007L)).resume();
		// price_book still holds the free book's label, so the wait is on the exponent, which only
		// a paid price fills.
		waitFor(() -> text(details, R.id.price_book_exponent).length() > 0);
		details.findViewById(R.id.price_book).performClick();
		// The first click shows buy and the second starts the purchase; already logged in, the ID
		// chooser comes next, started from details itself since it is not in a tab.
		details.findViewById(R.id.price_book).performClick();
		assertEquals(AdobeIdActionChooserActivity.class.getName(),
				shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void excerptIsDownloadedThenRead() throws Exception {
		final BookDetailsActivity details = open(1005);
		details.findViewById(R.id.btn_extrait).performClick();
		// button1 accepts the excerpt download.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		// The reader starts once the excerpt has downloaded; getNextStartedActivity consumes each
		// start it returns, so each poll sees a start only once.
		waitFor(() -> {
			Intent started = shadowOf(details).getNextStartedActivity();
			return started != null && AdobeReaderActivityNewCache.class.getName().equals(started.getComponent().getClassName());
		});
		// The excerpt file is now found in storage.
		assertTrue(MyLibraryActivity.findExcereptOnStorage(details, 1005));

		// Stored now: the button opens it in the same reader.
		details.findViewById(R.id.btn_extrait).performClick();
		assertEquals(AdobeReaderActivityNewCache.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingGoesToTheAccountThenTheAdobeIdThenThePayment() throws Exception {
		BookDetailsActivity details = open(1007);
		// Not logged in: the first click shows buy, and the second starts the account chooser,
		// which is recorded on the tab.
		details.findViewById(R.id.price_book).performClick();
		assertEquals(details.getString(R.string.buy), text(details, R.id.price_book));
		details.findViewById(R.id.price_book).performClick();
		assertEquals(AccountActionChooserActivity.class.getName(),
				shadowOf(mTab).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Logged in, a DRM book wants an Adobe ID first.
		logIn();
		// Robolectric records the chooser without running it, so its successful result is handed
		// to the screen directly.
		details.handleActivityResult(2, BookDetailsActivity.RESULT_OK, null);
		assertEquals(AdobeIdActionChooserActivity.class.getName(),
				shadowOf(mTab).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// With one, the book is asked for; the store wants a payment.
		storeAdobeId();
		details.handleActivityResult(3, BookDetailsActivity.RESULT_OK, null);
		waitFor(() -> {
			// The payment screen's start is recorded on the application, not on the tab or on
			// details.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && ConfirmCBActivity.class.getName().equals(started.getComponent().getClassName());
		});
	}
}
