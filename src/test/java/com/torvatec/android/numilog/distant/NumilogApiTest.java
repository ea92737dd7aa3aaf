/*
 * Tests the API client's parsing, first against the web-service replacement for store 1 and then
 * on a hand-written response fed straight to XMLParser. setUp starts the service through
 * StoreTestSupport before NumilogApi.getInstance hands out the client. ids flattens a parsed list
 * into book ids, so that a whole list can be compared as a single string.
 */
package com.torvatec.android.numilog.distant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The API client's parsers, against the web-service replacement, store "1". */
@RunWith(RobolectricTestRunner.class)
public class NumilogApiTest {

	/**
	 * The store identifier passed as the first argument of every API call here.
	 */
	private static final String EBSID = "1";

	private NumilogApi mApi;

	@Before
	public void setUp() throws Throwable {
		StoreTestSupport.setUp();
		mApi = NumilogApi.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Keeps the order of getBooks, so comparing the resulting string also checks the order of the
	 * books.
	 */
	private static List<Long> ids(ListOfBooks list) {
		List<Long> ids = new ArrayList<Long>();
		for (BookProduct b : list.getBooks()) {
			ids.add(b.getId_book_product());
		}
		return ids;
	}

	@Test
	public void bookDetailsWithRelatedAndAlsoBoughtBooks() throws Throwable {
		// The details of book 1005 carry their contributors and related books as lists; a list's
		// toString gives the bracketed form compared below.
		BookProduct details = mApi.getListOfBookDetails(EBSID, "1005");
		assertEquals("Les Misérables, tome 1", details.getTitle());
		assertEquals("2,99", details.getPrice());
		assertEquals("EPUB_NODRM", details.getFormat());
		assertEquals("[Victor Hugo]", details.getContributors().toString());
		// the first related book has its own author and publisher only
		BookProduct related = details.getOther_books().get(0);
		assertEquals(Long.valueOf(1001), related.getId_book_product());
		assertEquals("[Jules Verne]", related.getContributors().toString());
		assertEquals("[Éditions du Domaine]", related.getPublishers().toString());

		// The buyers-also-bought list for the same book is compared as ids in order: 1001, then
		// 1006.
		assertEquals("[1001, 1006]", ids(mApi.getListOfBookBuyersAlsoBought(EBSID, "1005")).toString());
	}

	@Test
	public void themeListKeepsAlreadyBoughtFlag() {
		// the list parser copies each product
		String xml = "<result><code>OK</code><count>2</count><page_count>1</page_count><list>"
				+ "<product><productidentifier><b244>1003</b244></productidentifier><alreadyboughtbyuser>true</alreadyboughtbyuser></product>"
				+ "<product><productidentifier><b244>1004</b244></productidentifier><alreadyboughtbyuser>false</alreadyboughtbyuser></product>"
				+ "</list></result>";
		// Two product elements, each with its id in b244 under productidentifier and its own
		// alreadyboughtbyuser flag.
		ListOfBooks list = XMLParser.getListOfBooksWithThemeIdentifierParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// The two rows carry different flags, so each row must keep its own value rather than one
		// value shared across the list.
		assertTrue(list.getBooks().get(0).getAlredyBoughtByUser());
		assertFalse(list.getBooks().get(1).getAlredyBoughtByUser());
	}
}
