/*
 * Exercises the search tab: a query by author, the toast on an empty query, re-sorting from the
 * options menu, and restarting paging on a new search. setUp builds the tab for each test and
 * keeps the search screen, its query field and its result list in fields that the tests share.
 * Each search runs in the background, so its results are awaited with waitFor.
 */
package com.torvatec.android.numilog.activity.store;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.child;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.count;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.tab.SearchTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChildActivity.class)
public class SearchActivityTest {

	private SearchActivity mSearch;
	private EditText mQuery;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		SearchTabActivity tab = Robolectric.buildActivity(SearchTabActivity.class).setup().get();
		mSearch = child(tab);
		mQuery = (EditText) mSearch.findViewById(R.id.edit_text_search);
		mList = (ListView) mSearch.findViewById(R.id.listing);
	}

	@Test
	public void searchFindsBooksByAuthorAndEmptyQueryToasts() throws Exception {
		mQuery.setText("verne");
		// onEditorAction submits the query as the keyboard's action key would, the other path
		// besides the search button.
		mQuery.onEditorAction(0);
		waitFor(() -> count(mList.getAdapter()) == 2);
		assertEquals(1001, mList.getAdapter().getItemId(0));
		assertEquals(1002, mList.getAdapter().getItemId(1));

		mQuery.setText("");
		// The empty query is refused at once with a toast, so the assertion follows the click with
		// no wait.
		mSearch.findViewById(R.id.btn_search).performClick();
		assertEquals(mSearch.getString(R.string.no_searching_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortFromTheMenuSearchesAgainInTheChosenOrder() throws Exception {
		mQuery.setText("verne");
		mQuery.onEditorAction(0);
		waitFor(() -> count(mList.getAdapter()) == 2);

		// Opens the sort dialog. The test then picks entry 1 of the criteria list and entry 1 of
		// the order list, that is by title and descending as the wait below expects, and confirms
		// with button1.
		mSearch.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click((ListView) dialog.findViewById(R.id.lv_criteria), 1);
		click((ListView) dialog.findViewById(R.id.lv_order), 1);
		dialog.findViewById(R.id.button1).performClick();

		// By title, descending: "Vingt mille lieues..." before "Le Tour du monde...".
		waitFor(() -> count(mList.getAdapter()) == 2 && mList.getAdapter().getItemId(0) == 1002);
	}

	/**
	 * The same row click as in the catalogue test: the view, the position and the id all come from
	 * the adapter.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void searchButtonStartsAgainAtTheFirstPage() throws Exception {
		// Every book of the store holds an "e": three pages; the end of the list loads page 2.
		mQuery.setText("e");
		mSearch.findViewById(R.id.btn_search).performClick();
		// Four rows is one page of results.
		waitFor(() -> count(mList.getAdapter()) == 4);
		// Selecting the last row of page 1 asks for page 2, which brings the list to eight rows.
		mList.setSelection(3);
		waitFor(() -> count(mList.getAdapter()) == 8);

		mQuery.setText("Leroux");
		// A new search from the button must drop the eight rows already loaded and start again at
		// page 1. The only match for Leroux is book 1003, so the list must shrink to that one row.
		mSearch.findViewById(R.id.btn_search).performClick();
		waitFor(() -> count(mList.getAdapter()) == 1);
		assertEquals(1003, mList.getAdapter().getItemId(0));
	}
}
