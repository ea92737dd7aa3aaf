/*
 * Runs the tiled PDF reader end to end under Robolectric. setUp writes a four-page text PDF into
 * app storage and registers it as a finished download under BOOK_ID, then each test opens the
 * reader and works it through real touch events, the menu-key tools dialog and the dialogs that
 * dialog opens. Rendering happens off the main thread, so open and settle poll with real sleeps
 * and main-looper idles. The pager is read through the activity's static mPager, which each open
 * replaces, and tearDown destroys only the last controller opened.
 */
package com.torvatec.android.numilog.activity.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.store.BookDetailsActivity;
import com.torvatec.android.numilog.activity.store.StoreTestSupport;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdobeReaderTileActivityTest {

	private static final long BOOK_ID = 4242;
	/**
	 * One page per string; only pages 1 and 3 contain apples, which the search test relies on.
	 */
	private static final String[] PAGES = { "First page about apples", "Second page about pears", "Third page about apples and plums",
			"Fourth page about cherries" };

	private Context mContext;
	/**
	 * Some tests rewrite this file before opening, changing the book that the same download row
	 * points at.
	 */
	private File mPdf;
	private ActivityController<AdobeReaderTileActivity> mController;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.setUp();
		mContext = RuntimeEnvironment.getApplication();
		mPdf = new File(mContext.getFilesDir(), "book_" + BOOK_ID + ".pdf");
		// An empty catalog string adds no catalog entries, so the book keeps the default
		// left-to-right direction.
		writePdf(mPdf, "", PAGES);
		ContentValues values = new ContentValues();
		values.put("bookid", BOOK_ID);
		values.put("title", "Fruits");
		values.put("status", Downloads.STATUS_SUCCESS);
		// _data is the file the reader opens for this row.
		values.put("_data", mPdf.getAbsolutePath());
		mContext.getContentResolver().insert(Downloads.getContentUri(mContext), values);
	}

	@After
	public void tearDown() {
		// Only the last controller is torn down here; a test that opens twice destroys the first
		// controller itself.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	@Test
	public void opensOnPageOneAndPagesOn() throws Exception {
		// A user row is stored before opening, and the same database is then read back for the
		// last opened book.
		DataBaseNumilog db = new DataBaseNumilog(mContext);
		db.open();
		db.createUserLoginPassword("1", "lecteur@example.com", "lecture", "Librairie Centrale");
		AdobeReaderTileActivity reader = open().get();
		// One pager item per PDF page.
		assertEquals(PAGES.length, AdobeReaderTileActivity.mPager.getAdapter().getCount());
		// The label is one-based, so the first item reads page: 1/4.
		assertEquals("page: 1/4", pageLabel(reader));
		// Recorded as the last opened book, which the menu's Current book opens.
		Cursor last = db.fetchLastOpenedBook();
		last.moveToFirst();
		assertEquals(BOOK_ID, last.getLong(last.getColumnIndex("last_opened_book")));
		last.close();
		db.close();

		// A tap at this point turns one page forward; x = 10 in other tests turns back.
		tap(reader, 300, 200);
		assertEquals("page: 2/4", pageLabel(reader));
	}

	@Test
	public void sliderGoesToLastPage() throws Exception {
		AdobeReaderTileActivity reader = open().get();
		// Slider value 4 is the last page: pager item 3, label 4/4.
		slideTo(reader, 4);
		assertEquals(3, AdobeReaderTileActivity.mPager.getCurrentItem());
		assertEquals("page: 4/4", pageLabel(reader));
	}

	@Test
	public void tableOfContentsEntryJumps() throws Exception {
		AdobeReaderTileActivity reader = open().get();
		tools(reader).findViewById(R.id.image_summary).performClick();
		idle();
		ListView chapters = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
		// The PDF has no outline, and row 2 of the contents reads Page 3.
		assertEquals("Page 3", ((TextView) chapters.getAdapter().getView(2, null, chapters)).getText().toString());
		chapters.performItemClick(null, 2, 2);
		settle();
		assertEquals("page: 3/4", pageLabel(reader));
	}

	@Test
	public void bookmarkIsAddedListedAndOpened() throws Exception {
		AdobeReaderTileActivity reader = open().get();
		// Moving to page 2 first means the bookmark records page 2.
		tap(reader, 300, 200);
		ListView marks = bookmarks(reader);
		marks.performItemClick(null, 0, 0); // the "add bookmark" header
		settle();

		// x = 10 turns back to page 1, so opening the bookmark has to move the reader.
		tap(reader, 10, 200);
		assertEquals("page: 1/4", pageLabel(reader));
		marks = bookmarks(reader);
		// The add header plus the one bookmark.
		assertEquals(2, marks.getAdapter().getCount());
		View row = marks.getAdapter().getView(1, null, marks);
		assertTrue(((TextView) row.findViewById(R.id.text_marker_presentation)).getText().toString().startsWith("Page 2"));
		// Row 1 is the bookmark; opening it returns to page 2.
		marks.performItemClick(row, 1, 1);
		settle();
		assertEquals("page: 2/4", pageLabel(reader));
	}

	@Test
	public void searchListsHitsOnTheirPages() throws Exception {
		AdobeReaderTileActivity reader = open().get();
		ListView hits = search(reader, "apples");
		// apples appears once on page 1 and once on page 3, nowhere else.
		assertEquals(2, hits.getAdapter().getCount());
		assertEquals("Page 1", text2(hits, 0));
		assertEquals("Page 3", text2(hits, 1));

		// Hit 1 is page 3, which is pager item 2; the search panel stays visible after the jump.
		hits.performItemClick(null, 1, 1);
		settle();
		assertEquals(2, AdobeReaderTileActivity.mPager.getCurrentItem());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.search_panel).getVisibility());
	}

	@Test
	public void positionIsRestoredOnReopening() throws Exception {
		ActivityController<AdobeReaderTileActivity> controller = open();
		// To a page already loaded, then on: the page after is drawn, so its position is kept.
		slideTo(controller.get(), 2);
		tap(controller.get(), 300, 200);
		// The reopened reader must show the page reached before destroy.
		controller.pause().stop().destroy();

		AdobeReaderTileActivity reader = open().get();
		assertEquals("page: 3/4", pageLabel(reader));
	}

	@Test
	public void searchMoreResultsOpensTheHitsPastTheFirstTen() throws Exception {
		// Four pages of three kiwi each gives 12 hits in all.
		writePdf(mPdf, "", new String[] { "kiwi kiwi kiwi", "kiwi kiwi kiwi", "kiwi kiwi kiwi", "kiwi kiwi kiwi" });
		AdobeReaderTileActivity reader = open().get();
		ListView hits = search(reader, "kiwi");
		// The first list holds 10 hits plus a more results row, so 11 rows.
		assertEquals(11, hits.getAdapter().getCount());
		hits.performItemClick(null, 10, 10); // "more results"
		// Waits for a new dialog, not the one already showing, which holds the full list.
		hits = waitForSearchResults(ShadowDialog.getLatestDialog());
		// All 12 hits, with no more results row.
		assertEquals(12, hits.getAdapter().getCount());

		// Hits 0 to 2 are on page 1, 3 to 5 on page 2, 6 to 8 on page 3 and 9 to 11 on page 4, so
		// hit 10 opens pager item 3.
		hits.performItemClick(null, 10, 10);
		settle();
		assertEquals(3, AdobeReaderTileActivity.mPager.getCurrentItem());
	}

	@Test
	public void rightToLeftBookOpensOnItsFirstPageAndGoesToAPage() throws Exception {
		// Direction R2L in the catalog's viewer preferences makes the book right to left.
		writePdf(mPdf, "/ViewerPreferences << /Direction /R2L >>", PAGES);
		AdobeReaderTileActivity reader = open().get();
		// Pages are laid out in reverse, page p at item 4 - p, so page 1 opens at item 3.
		assertEquals(3, AdobeReaderTileActivity.mPager.getCurrentItem());
		assertEquals("page: 1/4", pageLabel(reader));

		// Slider value 2 gives page 2, at item 4 - 2 = 2.
		slideTo(reader, 2);
		assertEquals(2, AdobeReaderTileActivity.mPager.getCurrentItem());
		assertEquals("page: 2/4", pageLabel(reader));
	}

	@Test
	public void excerptEndOffersTheBook() throws Exception {
		// the store's excerpt of a PDF book, as the web service serves it
		try (InputStream in = new URL("http://" + mContext.getString(R.constants.server) + "/excerpts/1002_excerept.pdf").openStream()) {
			// The fetched excerpt replaces the file the download row points at.
			Files.write(mPdf.toPath(), in.readAllBytes());
		}
		ContentValues excerpt = new ContentValues();
		excerpt.put("bookisexcerept", 1);
		// A null selection updates every row; the only row is this book's, which is now marked as
		// an excerpt.
		mContext.getContentResolver().update(Downloads.getContentUri(mContext), excerpt, null, null);
		Intent intent = new Intent(mContext, AdobeReaderTileActivity.class);
		intent.putExtra("book_id", BOOK_ID);
		intent.putExtra("book_excerept_from_my_library", true);
		AdobeReaderTileActivity reader = open(intent).get();
		// a word of the chapter's body, not only its title, is found
		assertEquals("Page 1", text2(search(reader, "navires"), 0));
		ShadowDialog.getLatestDialog().dismiss();

		// Going to page 2 of the excerpt brings up the dialog that offers the full book.
		slideTo(reader, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.excerpt_go_buy).performClick();
		// Its buy button starts the details screen for the same book id.
		Intent details = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(BOOK_ID, details.getLongExtra("book_id", -1));
	}

	@Test
	public void fileLinkAddsTheBookToTheLibraryAndOpensIt() throws Exception {
		File pdf = new File(mContext.getFilesDir(), "from_mail.pdf");
		// A PDF with no download row, opened through a view intent that carries only a file uri
		// and the PDF MIME type.
		writePdf(pdf, "", PAGES);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
		intent.setClass(mContext, AdobeReaderTileActivity.class);
		AdobeReaderTileActivity reader = open(intent).get();
		assertEquals("page: 1/4", pageLabel(reader));

		Cursor row = DownloadProvider.fetchBook(mContext, pdf.getAbsolutePath());
		assertTrue(row.moveToFirst());
		// The file is registered as a free PDF without DRM, with a negative book id.
		assertEquals(Downloads.MODE_NO_DRM_PDF_FREE, row.getInt(row.getColumnIndex("bookmode")));
		assertTrue(row.getLong(row.getColumnIndex("bookid")) < 0);
		row.close();
	}

	// ---------- helpers

	private ActivityController<AdobeReaderTileActivity> open() throws Exception {
		Intent intent = new Intent(mContext, AdobeReaderTileActivity.class);
		intent.putExtra("book_id", BOOK_ID);
		// The same extras the library passes when it opens a downloaded book.
		intent.putExtra("entered_from_library", true);
		return open(intent);
	}

	private ActivityController<AdobeReaderTileActivity> open(Intent intent) throws Exception {
		// setup runs the lifecycle up to visible, but the pager's adapter is only set later, by
		// work off the main thread.
		mController = Robolectric.buildActivity(AdobeReaderTileActivity.class, intent).setup();
		// Polls for up to 10 s, sleeping 20 ms and running main-looper messages each turn, until
		// the adapter exists.
		long end = System.currentTimeMillis() + 10000;
		while (AdobeReaderTileActivity.mPager.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		// Fails the test if the adapter never appeared.
		assertNotNull(AdobeReaderTileActivity.mPager.getAdapter());
		settle();
		return mController;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets the tile threads render and post their tiles */
	private void settle() throws Exception {
		// Fifty turns of 20 ms, about one second of real time, idling the main looper after each
		// so that posted tiles are delivered.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private void tap(AdobeReaderTileActivity reader, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Sent through the activity's dispatchTouchEvent, so the reader's own touch handling
		// decides from x which way to turn.
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the paused main looper's clock by 500 ms so that messages the tap posted with a
		// delay get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	private Dialog tools(AdobeReaderTileActivity reader) {
		// The menu key opens the tools dialog, which is then returned as the latest dialog.
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private String pageLabel(AdobeReaderTileActivity reader) {
		Dialog tools = tools(reader);
		String label = ((TextView) tools.findViewById(R.id.tv_page)).getText().toString();
		// Dismissed so that each read opens a fresh tools dialog.
		tools.dismiss();
		idle();
		return label;
	}

	private void slideTo(AdobeReaderTileActivity reader, int page) throws Exception {
		SeekBar slider = (SeekBar) tools(reader).findViewById(R.id.slider);
		slider.setProgress(page);
		// setProgress does not call onStopTrackingTouch, where the jump is made, so the listener
		// registered on the slider is called directly.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		settle();
	}

	private ListView bookmarks(AdobeReaderTileActivity reader) {
		tools(reader).findViewById(R.id.image_signet).performClick();
		idle();
		// In the bookmark list, row 0 is the add header.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listing);
	}

	private ListView search(AdobeReaderTileActivity reader, String text) throws Exception {
		tools(reader).findViewById(R.id.image_recherche).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_search)).setText(text);
		dialog.findViewById(R.id.btn_search).performClick();
		// Waits for the results dialog that follows this search dialog.
		return waitForSearchResults(dialog);
	}

	private ListView waitForSearchResults(Dialog before) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Loops until a dialog newer than before is showing and holds a listing; the assertion
		// inside fails the test after 10 s.
		while (ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog().findViewById(R.id.listing) == null) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listing);
	}

	private static String text2(ListView list, int position) {
		// Rows are two-line items, and text2 holds the page label, such as Page 1.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2)).getText().toString();
	}

	/** a PDF of one page per text, each page's text in an uncompressed "(..) Tj" content stream */
	private static void writePdf(File file, String catalog, String[] pages) throws Exception {
		// Object numbers: 1 is the catalog and 2 the page tree; page i is 3 + 2i, with its content
		// at 4 + 2i. For four pages the kids are 3, 5, 7, 9 and the contents 4, 6, 8, 10.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int n = pages.length;
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < n; i++) {
			kids.append(3 + 2 * i).append(" 0 R ");
		}
		pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R ").append(catalog).append(" >> endobj\n");
		pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(n).append(" >> endobj\n");
		for (int i = 0; i < n; i++) {
			// Each text sits inside a literal string, so it must not contain unbalanced
			// parentheses; it is drawn in F1 at 12 points from 72, 720.
			String stream = "BT /F1 12 Tf 72 720 Td (" + pages[i] + ") Tj ET";
			pdf.append(3 + 2 * i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents ").append(4 + 2 * i)
					.append(" 0 R >> endobj\n");
			// Length is the character count, which equals the byte count because the output is
			// written in ISO-8859-1, one byte per character.
			pdf.append(4 + 2 * i).append(" 0 obj << /Length ").append(stream.length()).append(" >>\nstream\n").append(stream)
					.append("\nendstream\nendobj\n");
		}
		pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
