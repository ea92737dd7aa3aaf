/*
 * Checks the news tab: its list of recent books with paging, and its advert banner, which opens a
 * book's details inside the tab. Each test builds NewsTabActivity and takes the NewsActivity shown
 * in it. It then pumps the main looper with waitFor until the asynchronous loads have filled the
 * views it reads.
 */
package com.torvatec.android.numilog.activity.store;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.child;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.count;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.tab.NewsTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChildActivity.class)
public class MarketActivityTest {

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
	}

	@Test
	public void newsListShowsRecentBooksAndLoadsTheNextPageAtTheEnd() throws Exception {
		NewsTabActivity tab = Robolectric.buildActivity(NewsTabActivity.class).setup().get();
		NewsActivity news = child(tab);
		final ListView list = (ListView) news.findViewById(R.id.listing);
		// The first page arrives in the background and the adapter may still be null until then.
		waitFor(() -> count(list.getAdapter()) > 0);

		// Store 1's books, newest first, a page of four.
		assertEquals(4, list.getAdapter().getCount());
		// Row 0 is built straight from the adapter, so its text fields can be read without laying
		// out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Programmer pas à pas", ((TextView) row.findViewById(R.id.title_book)).getText().toString());
		assertEquals("Paul Girard, Claire Morel", ((TextView) row.findViewById(R.id.author_book)).getText().toString());
		assertEquals("Atlas et Compagnie", ((TextView) row.findViewById(R.id.editor_book)).getText().toString());
		assertEquals("07/09/2015", ((TextView) row.findViewById(R.id.date_parue_book)).getText().toString());
		// The price is split over two views, the integer part with its comma and then the cents
		// with the currency sign: 24,90€ reads as "24," and "90€".
		assertEquals("24,", ((TextView) row.findViewById(R.id.price_book)).getText().toString());
		assertEquals("90€", ((TextView) row.findViewById(R.id.price_book_exponent)).getText().toString());

		// Showing the last row asks for page 2.
		list.setSelection(3);
		// Page 2 adds another four rows, for eight in all, and row 4, the first row of page 2,
		// holds book 1003.
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals(1003, list.getAdapter().getItemId(4));
	}

	@Test
	public void advertTapOpensBookDetails() throws Exception {
		NewsTabActivity tab = Robolectric.buildActivity(NewsTabActivity.class).setup().get();
		NewsActivity news = child(tab);
		ViewGroup advert = (ViewGroup) news.findViewById(R.id.advert_view);
		// Walks the advert view's nested first children down to its image; the test treats a
		// non-null tag on that image as a loaded advert.
		final View image = ((ViewGroup) ((ViewGroup) advert.getChildAt(0)).getChildAt(0)).getChildAt(0);
		waitFor(() -> image.getTag() != null);

		image.performClick();
		// Runs the work posted by the click, so the details screen is started in the tab before
		// child(tab) reads it.
		shadowOf(Looper.getMainLooper()).idle();

		BookDetailsActivity details = child(tab);
		// The details screen receives the advert's book through the book_id extra; -1 would mean
		// the extra is missing.
		assertEquals(1003, details.getIntent().getLongExtra("book_id", -1));
		// The title is filled by a later load, so it is polled rather than read once.
		waitFor(() -> "Le Mystère de la chambre jaune".equals(StoreTestSupport.text(details, R.id.tv_title)));
	}
}
