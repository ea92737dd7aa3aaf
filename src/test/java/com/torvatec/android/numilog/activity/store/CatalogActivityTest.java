/*
 * Drives the store's catalogue tab from its section list through the genre categories and a
 * theme's sub-themes down to that theme's books. Each screen opens inside the tab group, so after
 * every click the test takes the group's current child with child(tab). It then waits with waitFor
 * until that screen's background load fills its list. StoreTestSupport.setUp runs first so that
 * the web-service replacement and the app's database exist.
 */
package com.torvatec.android.numilog.activity.store;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.child;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.count;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.text;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.tab.CatalogTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChildActivity.class)
public class CatalogActivityTest {

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
	}

	/**
	 * Clicks a row the way a user would: it builds the row's view from the adapter and passes its
	 * position and id, so the item-click listener gets the same id the adapter reports.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void catalogueLeadsThroughCategoriesToAThemesBooks() throws Exception {
		CatalogTabActivity tab = Robolectric.buildActivity(CatalogTabActivity.class).setup().get();
		CatalogActivity catalog = child(tab);
		ListView sections = (ListView) catalog.findViewById(R.id.list_catalog);
		// Position 1 of the section list must be the genres entry, because clicking it is what
		// opens the category screen.
		assertEquals(catalog.getString(R.string.par_genres), sections.getAdapter().getItem(1));

		click(sections, 1);
		CatalogListCategoriesActivity categories = child(tab);
		final ListView categoryList = (ListView) categories.findViewById(R.id.list);
		// The category list fills asynchronously and its adapter may still be null, which count
		// reads as zero, so the wait simply runs until three categories are shown.
		waitFor(() -> count(categoryList.getAdapter()) == 3);

		// "Romans (6)" holds sub-themes.
		click(categoryList, 0);
		CatalogListThemeActivity themes = child(tab);
		// The theme screen's title keeps the category's book count in parentheses.
		assertEquals("Romans (6)", text(themes, R.id.tv_list_title));
		final ListView themeList = (ListView) themes.findViewById(R.id.list);
		waitFor(() -> count(themeList.getAdapter()) == 2);

		click(themeList, 0);
		CatalogListBookActivity books = child(tab);
		// The expected theme name ends with a space, so the comparison holds only if the screen
		// shows the name exactly as the data has it.
		assertEquals("Romans policiers ", text(books, R.id.tv_list_theme));
		final ListView bookList = (ListView) books.findViewById(R.id.listing);
		waitFor(() -> count(bookList.getAdapter()) == 2);
		// The first sub-theme holds two books, checked by id in list order.
		assertEquals(1003, bookList.getAdapter().getItemId(0));
		assertEquals(1004, bookList.getAdapter().getItemId(1));
	}
}
