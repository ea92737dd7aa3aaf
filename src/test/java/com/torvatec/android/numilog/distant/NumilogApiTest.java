package com.torvatec.android.numilog.distant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvatec.android.numilog.models.BookDownloadResponse;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.models.StoreResponse;
import com.torvatec.android.numilog.models.SubscriberResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import webservice.WebService;

/**
 * The API client against the web-service replacement, store "1". NumilogApi is a singleton with a
 * static cookie store: reset() drops every session, so each test signs in itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NumilogApiTest {

	private static final String EBSID = "1";

	private NumilogApi mApi;

	@Before
	public void setUp() throws Throwable {
		WebService.start();
		WebService.reset();
		mApi = NumilogApi.getInstance(RuntimeEnvironment.getApplication());
	}

	private static List<Long> ids(ListOfBooks list) {
		List<Long> ids = new ArrayList<Long>();
		for (BookProduct b : list.getBooks()) {
			ids.add(b.getId_book_product());
		}
		return ids;
	}

	private void login() {
		assertEquals("OK", mApi.connectToNumilogAPIPost(EBSID, "lecteur@example.com", "lecture").getCode());
	}

	@Test
	public void storesAndRecentBooksPageByPage() throws Throwable {
		List<String> stores = new ArrayList<String>();
		for (StoreResponse s : mApi.getListOfCatalogs().getCatalogs()) {
			stores.add(s.getValue() + " " + s.getName());
		}
		assertEquals("[1 Librairie Centrale, 2 Médiathèque du Port, 3 Campus Livres]", stores.toString());

		ListOfBooks first = mApi.getListOfBooks(EBSID, 0, 0);
		assertEquals("OK", first.getCode());
		assertEquals(3, XMLParser.sNumberOfPage);
		assertEquals("[1008, 1007, 1005, 1009]", ids(first).toString());
		assertEquals("Programmer pas à pas", first.getBooks().get(0).getTitle());
		assertEquals("[1003, 1004, 1001, 1002]", ids(mApi.getListOfBooks(EBSID, 0, 1)).toString());
	}

	@Test
	public void searchByAuthorAndSearchWithoutMatch() throws Throwable {
		ListOfBooks hugo = mApi.getListOfBooksForThisSearch(EBSID, "Victor Hugo", 1, 0, 2, true);
		assertEquals("[1005, 1006]", ids(hugo).toString());
		assertEquals("[Victor Hugo]", hugo.getBooks().get(1).getContributors().toString());

		ListOfBooks none = mApi.getListOfBooksForThisSearch(EBSID, "Proust", 0, 0, 0, true);
		assertEquals("OK", none.getCode());
		assertTrue(none.getBooks().isEmpty());
	}

	@Test
	public void themeBooksSortedByTitle() throws Throwable {
		assertEquals("[1001, 1005, 1006, 1002]", ids(mApi.getListOfBooksByThemeIdentifier(EBSID, "12", 0, 2, true)).toString());
		assertEquals("[1002, 1006, 1005, 1001]", ids(mApi.getListOfBooksByThemeIdentifier(EBSID, "12", 0, 2, false)).toString());
	}

	@Test
	public void bookDetailsWithRelatedAndAlsoBoughtBooks() throws Throwable {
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

		assertEquals("[1001, 1006]", ids(mApi.getListOfBookBuyersAlsoBought(EBSID, "1005")).toString());
	}

	@Test
	public void registerLoginUserBooksLogout() throws Throwable {
		assertEquals("OK", mApi.RegisterToNumilogAPIPost(EBSID, "nouveau@example.com", "secret").getCode());
		assertEquals("OK", mApi.connectToNumilogAPIPost(EBSID, "nouveau@example.com", "secret").getCode());
		assertTrue(mApi.getUserListOfBooksPost(EBSID).getBooks().isEmpty());

		assertFalse("OK".equals(mApi.connectToNumilogAPIPost(EBSID, "lecteur@example.com", "faux").getCode()));
		login();
		assertTrue(mApi.getUserListOfBooksPost(EBSID).getBooks().isEmpty());

		assertEquals("OK", mApi.logoutNumilogAPIPost().getCode());
		assertEquals("NOT_CONNECTED", mApi.getUserListOfBooksPost(EBSID).getCode());
	}

	@Test
	public void cardSavedAndDeletedAndAdobeIdsListed() throws Throwable {
		login();
		SubscriberResponse saved = mApi.saveSubscriber(EBSID, "4970 1000 0000 1234", "123", "1229", "Jean Lecteur");
		assertEquals("OK", saved.getCode());
		assertEquals("XXXX XXXX XXXX 1234", mApi.getSubscriberInfos(EBSID).getPartialCardNumber());
		assertEquals("OK", mApi.requestSubscriberDelete(EBSID).getCode());
		assertNull(mApi.getSubscriberInfos(EBSID).getPartialCardNumber());

		assertEquals("[lecteur.adobe@example.com]", mApi.getListOfAdobeId(EBSID).getAdobeIdList().toString());
	}

	@Test
	public void paymentRefusedUnlessAccepted() throws Throwable {
		login();
		PaymentAuthorization refused = mApi.requestPaymentAuthorization(EBSID, 1008, null);
		assertEquals("PAYMENT_REFUSED", refused.getCode());

		WebService.setPaymentsAccepted(true);
		PaymentAuthorization auth = mApi.requestPaymentAuthorization(EBSID, 1008, "4970100000001234", "1229", "123", "Jean Lecteur", null);
		assertEquals("OK", auth.getCode());
		assertEquals("OK", mApi.requestPaymentCapture(EBSID, "1008", "lecture", auth.getNumAppel(), auth.getNumTrans(), auth.getReference(),
				"4970100000001234", "1229", "123", null).getCode());
		// the bought book keeps both its authors in the user's list
		ListOfBooks mine = mApi.getUserListOfBooksPost(EBSID);
		assertEquals("[1008]", ids(mine).toString());
		assertEquals("[Paul Girard, Claire Morel]", mine.getBooks().get(0).getContributors().toString());
	}

	@Test
	public void downloadLinkForFreeBookNotForPaidBookNotBought() throws Throwable {
		login();
		BookDownloadResponse free = mApi.getBookDownloadLinks(EBSID, 1001);
		assertEquals("OK", free.getCode());
		assertTrue(free.getUrlString().endsWith(".epub"));
		assertFalse(free.getAdobeIdNeeded());

		BookDownloadResponse paid = mApi.getBookDownloadLinks(EBSID, 1005);
		assertEquals("NOT_BOUGHT", paid.getCode());
		assertNull(paid.getUrlString());
	}

	@Test
	public void themeListKeepsAlreadyBoughtFlag() {
		// the list parser copies each product
		String xml = "<result><code>OK</code><count>2</count><page_count>1</page_count><list>"
				+ "<product><productidentifier><b244>1003</b244></productidentifier><alreadyboughtbyuser>true</alreadyboughtbyuser></product>"
				+ "<product><productidentifier><b244>1004</b244></productidentifier><alreadyboughtbyuser>false</alreadyboughtbyuser></product>"
				+ "</list></result>";
		ListOfBooks list = XMLParser.getListOfBooksWithThemeIdentifierParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertTrue(list.getBooks().get(0).getAlredyBoughtByUser());
		assertFalse(list.getBooks().get(1).getAlredyBoughtByUser());
	}
}
