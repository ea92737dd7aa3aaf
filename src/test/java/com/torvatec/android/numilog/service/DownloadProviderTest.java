package com.torvatec.android.numilog.service;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.logIn;
import static com.torvatec.android.numilog.activity.store.StoreTestSupport.storeAdobeId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.activity.store.payment.ConfirmCBActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.utils.NumilogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Rows inserted as the screens insert them, downloaded by the provider's worker from the web-service
 * replacement (store "1"), DRM books through the engine shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

	private Application mContext;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** The keys BookDetailsActivity puts in mBookValuesBought. */
	private void insertBook(long bookId, String title, String price, int mode) {
		ContentValues values = new ContentValues();
		values.put("ebsid", "1");
		values.put("bookid", bookId);
		values.put("title", title);
		values.put("price", price);
		values.put("contributor", "Victor Hugo");
		values.put("publisher", "Éditions du Domaine");
		values.put("imageurl", "http://127.0.0.1/cover");
		values.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
		values.put("notificationpackage", mContext.getPackageName());
		values.put("bookmode", mode);
		assertNotNull(mContext.getContentResolver().insert(Downloads.getContentUri(mContext), values));
	}

	/** @return the book's row, once its download has ended */
	private ContentValues waitForBook(long bookId) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Cursor c = DownloadProvider.fetchBook(mContext, bookId);
			ContentValues row = new ContentValues();
			if (c.moveToFirst()) {
				DatabaseUtils.cursorRowToContentValues(c, row);
			}
			c.close();
			if (row.size() > 0 && Downloads.isStatusCompleted(row.getAsInteger(Downloads.COLUMN_STATUS))) {
				shadowOf(Looper.getMainLooper()).idle();
				return row;
			}
			Thread.sleep(50);
		}
		fail("download of " + bookId + " did not end");
		return null;
	}

	private static void assertBookFile(ContentValues row, String name) throws Exception {
		assertEquals(Downloads.STATUS_SUCCESS, row.getAsInteger(Downloads.COLUMN_STATUS).intValue());
		File file = new File(row.getAsString(Downloads._DATA));
		assertEquals(name, file.getName());
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(name.endsWith(".pdf") ? "%PDF" : "PK\u0003\u0004", new String(bytes, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void freeEpubEndsInBookDirectory() throws Exception {
		insertBook(1001, "Le Tour du monde en quatre-vingts jours", "0,00", Downloads.MODE_NO_DRM_EPUB_FREE);
		ContentValues row = waitForBook(1001);
		assertBookFile(row, "1001.epub");
		assertEquals(new File(NumilogUtils.getBookDirectory(mContext)), new File(row.getAsString(Downloads._DATA)).getParentFile());
	}

	@Test
	public void paidBookNotBoughtOpensPurchaseConfirmation() throws Exception {
		logIn();
		insertBook(1005, "Les Misérables, tome 1", "2,99", Downloads.MODE_NO_DRM_EPUB_NOT_FREE);
		assertEquals(Downloads.STATUS_NUMILOG_NOT_SUBSCRIBED, waitForBook(1005).getAsInteger(Downloads.COLUMN_STATUS).intValue());
		Intent confirm = shadowOf(mContext).getNextStartedActivity();
		assertEquals(ConfirmCBActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(1005, confirm.getIntExtra("book_id", -1));
		assertEquals("Les Misérables, tome 1", confirm.getStringExtra("book_title"));
		assertEquals("Victor Hugo", confirm.getStringExtra("book_contributors"));
		assertEquals("Éditions du Domaine", confirm.getStringExtra("book_publishers"));
		assertEquals("2,99", confirm.getStringExtra("book_price"));
		assertEquals(Downloads.MODE_NO_DRM_EPUB_NOT_FREE, confirm.getIntExtra("book_mode", -1));
		assertEquals(0, confirm.getIntExtra("adobeid_needed", -1));
		assertFalse(confirm.getBooleanExtra("user_subscribed", true));

		// with a saved card the row asks to confirm the subscription
		assertEquals("OK", NumilogApi.getInstance(mContext).saveSubscriber("1", "4970100000001234", "123", "1229", "Jean Lecteur").getCode());
		insertBook(1005, "Les Misérables, tome 1", "2,99", Downloads.MODE_NO_DRM_EPUB_NOT_FREE);
		assertEquals(Downloads.STATUS_NUMILOG_CONFIRM_SUBSCRIPTION, waitForBook(1005).getAsInteger(Downloads.COLUMN_STATUS).intValue());
		confirm = shadowOf(mContext).getNextStartedActivity();
		assertEquals("XXXX XXXX XXXX 1234", confirm.getStringExtra("partial_code_number"));
		assertTrue(confirm.getBooleanExtra("user_subscribed", false));
	}

	@Test
	public void excerptRowDownloadsTheExcerpt() throws Throwable {
		// as BookDetailsActivity's excerpt dialog: the details' excerpt URL, no mode
		ContentValues values = new ContentValues();
		values.put("uri", NumilogApi.getInstance(mContext).getListOfBookDetails("1", "1004").getExcerpt_url());
		values.put("bookid", 1004);
		values.put("title", "Arsène Lupin, gentleman cambrioleur");
		values.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
		values.put("notificationpackage", mContext.getPackageName());
		values.put("bookisexcerept", 1);
		mContext.getContentResolver().insert(Downloads.getContentUri(mContext), values);
		assertBookFile(waitForBook(1004), "1004_excerept.pdf");
		assertTrue(DownloadProvider.bookIsExcerept(mContext, 1004));
	}

	@Test
	public void drmBookGoesThroughTheAcsm() throws Exception {
		logIn();
		storeAdobeId();
		insertBook(1009, "Contes du soir", "0,00", Downloads.MODE_DRM_FREE);
		ContentValues row = waitForBook(1009);
		assertBookFile(row, "1009.epub");
		assertFalse(new File(new File(row.getAsString(Downloads._DATA)).getParentFile(), "1009.acsm").exists());
		// the copy is now bound to the Adobe ID it was fulfilled with
		assertEquals("lecteur.adobe@example.com", NumilogApi.getInstance(mContext).getBookDownloadLinks("1", 1009).getAdobeId());
	}
}
