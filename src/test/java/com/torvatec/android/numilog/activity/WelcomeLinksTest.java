/*
 * Checks links from other apps that the welcome activity accepts. Each link is first resolved
 * through the package manager to prove the manifest routes it to that activity, then the activity
 * is built with it. A read link opens the reader for a book already downloaded, or starts the
 * download of an owned book that is missing; a purchases link and a direct excerpt URL open the
 * library once. The download helper polls the downloads provider, because downloads finish on
 * other threads.
 */
package com.torvatec.android.numilog.activity;

import static com.torvatec.android.numilog.activity.store.StoreTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links from other apps, through the welcome activity's intent filters. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLinksTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** The link as the platform routes it: to the activity whose intent filter matches it. */
	private NumilogWelcomeActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Fails here, before building, if the manifest no longer sends this link to the welcome
		// activity.
		assertEquals(NumilogWelcomeActivity.class.getName(),
				mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(NumilogWelcomeActivity.class, intent).setup().get();
	}

	private Cursor download(long bookId) throws InterruptedException {
		// Polls up to 100 times at 100 ms intervals, about ten seconds in all, for a completed
		// status written by the download threads.
		for (int i = 0; i < 100; i++) {
			Cursor c = DownloadProvider.fetchBook(mApp, bookId);
			// Completion alone ends the wait; callers still assert which final status it is.
			if (c.moveToFirst() && Downloads.isStatusCompleted(c.getInt(c.getColumnIndex("status")))) {
				// Idled so main-thread work posted when the download finished runs before the
				// caller continues.
				shadowOf(Looper.getMainLooper()).idle();
				// Returned open at the book's row; the caller must close it.
				return c;
			}
			c.close();
			Thread.sleep(100);
		}
		throw new AssertionError("download of " + bookId + " not done");
	}

	private String server() {
		// Host taken from the app's constants resource, so excerpt URLs point at the same server
		// the app talks to.
		return "http://" + mApp.getString(R.constants.server);
	}

	@Test
	public void readOpensTheEpubReaderForADownloadedEpubOrExcerpt() throws Exception {
		logIn();
		ContentValues book = new ContentValues();
		book.put("ebsid", "1");
		book.put("bookid", 1001);
		// A row with no uri: it is one of the store's books, and download() waits for it to be
		// stored before the read link is opened.
		book.put("bookmode", Downloads.MODE_NO_DRM_EPUB_FREE);
		mApp.getContentResolver().insert(Downloads.getContentUri(mApp), book);
		download(1001).close();

		NumilogWelcomeActivity welcome = open(mApp.getString(R.string.provider) + "://read?product_id=1001");
		Intent reader = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AdobeReaderActivityNewCache.class.getName(), reader.getComponent().getClassName());
		assertEquals(1001, reader.getLongExtra("book_id", 0));
		// Exactly one activity is started, and the welcome screen finishes after handing the link
		// on.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.isFinishing());

		// An EPUB excerpt, as the book details screen downloads it
		ContentValues excerpt = new ContentValues();
		excerpt.put("uri", server() + "/excerpts/1005_excerept.epub");
		excerpt.put("bookid", 1005);
		// Marks the row as an excerpt, which the reader intent reports back through its own extra
		// below.
		excerpt.put("bookisexcerept", 1);
		mApp.getContentResolver().insert(Downloads.getContentUri(mApp), excerpt);
		download(1005).close();

		welcome = open(mApp.getString(R.string.provider) + "://read?product_id=1005");
		reader = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AdobeReaderActivityNewCache.class.getName(), reader.getComponent().getClassName());
		assertTrue(reader.getBooleanExtra("book_excerept_from_my_library", false));
	}

	@Test
	public void readOfAnOwnedBookNotOnTheDeviceDownloadsItInItsMode() throws Exception {
		logIn();
		// Owned on the account but with no local row, so the read link must fetch it instead of
		// opening a reader.
		StoreTestSupport.buy(1006);
		NumilogWelcomeActivity welcome = open(mApp.getString(R.string.provider) + "://read?product_id=1006");
		// No activity is started: the link only queues the download.
		assertNull(shadowOf(welcome).getNextStartedActivity());

		Cursor c = download(1006);
		// The row gets the mode matching the bought book, not a default.
		assertEquals(Downloads.MODE_NO_DRM_PDF_NOT_FREE, c.getInt(c.getColumnIndex("bookmode")));
		assertEquals(Downloads.STATUS_SUCCESS, c.getInt(c.getColumnIndex("status")));
		c.close();
	}

	@Test
	public void purchasesAndBookLinksOpenTheLibraryOnce() throws Exception {
		// No logIn here: these links open the library without an account.
		NumilogWelcomeActivity welcome = open(mApp.getString(R.string.provider) + "://mypurchases");
		assertEquals(MyLibraryActivityNormal.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		String link = server() + "/excerpts/1002_excerept.pdf";
		// A plain HTTP URL to a PDF also matches the welcome activity's filters, and it adds a
		// download row for that URL.
		welcome = open(link);
		assertEquals(MyLibraryActivityNormal.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		Cursor c = DownloadProvider.fetchBooksLocal(mApp);
		// Stays 0 if no row has the link's URL; download(0) would then time out with an
		// AssertionError.
		long bookId = 0;
		while (c.moveToNext()) {
			if (link.equals(c.getString(c.getColumnIndex("uri")))) {
				bookId = c.getLong(c.getColumnIndex("bookid"));
				assertEquals(Downloads.MODE_NO_DRM_PDF_FREE, c.getInt(c.getColumnIndex("bookmode")));
			}
		}
		c.close();
		c = download(bookId);
		assertEquals(Downloads.STATUS_SUCCESS, c.getInt(c.getColumnIndex("status")));
		c.close();
	}
}
