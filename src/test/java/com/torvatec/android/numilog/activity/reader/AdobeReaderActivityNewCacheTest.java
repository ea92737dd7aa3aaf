/*
 * Drives the reflowing EPUB reader end to end under Robolectric. setUp writes a three-chapter EPUB
 * into the book directory and registers it as a finished download, then each test opens the reader
 * with the library's extras. The tests act through simulated taps, the centre panel and the
 * dialogs it opens, and check results through the engine singleton's page and bookmark, views,
 * preferences or provider rows. Background AsyncTasks go to one single-thread executor, so settle
 * can drain them before idling the main looper. Each UI helper settles after acting, so the next
 * assertion sees the finished state.
 */
package com.torvatec.android.numilog.activity.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The EPUB reader, opened as the library opens it on a downloaded book: a three-chapter EPUB made
 * here, its download row (status 200, _data the file). Pages come from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdobeReaderActivityNewCacheTest {

	/**
	 * Written into the download row and passed as the book_id extra, so the reader finds the row
	 * and the _data path it holds.
	 */
	private static final long BOOK_ID = 1001;

	/**
	 * One worker thread runs tasks in submission order, which lets settle wait for every earlier
	 * task by waiting on one empty task.
	 */
	private final ExecutorService mBackground = Executors.newSingleThreadExecutor();
	private Context mContext;
	private ActivityController<AdobeReaderActivityNewCache> mController;
	private AdobeReaderActivityNewCache mActivity;

	@Before
	public void setUp() throws Exception {
		// Every AsyncTask the reader starts runs on mBackground, so settle can wait for it.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
		mContext = RuntimeEnvironment.getApplication();
		// The file is placed where the library keeps books; the reader reaches it through the
		// _data path stored below.
		File book = new File(NumilogUtils.getBookDirectory(mContext), "book_1001.epub");
		book.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
		// The EPUB format requires mimetype as the archive's first entry, so it is written before
		// any other.
		put(zip, "mimetype", "application/epub+zip");
		// Spine order c1, c2, c3 makes the reading order one, two, three, so chapter three's text
		// comes last; the title here is what the file-import test expects to find in its new row.
		put(zip, "OEBPS/content.opf", "<package><metadata><dc:title>Trois chapitres</dc:title></metadata><manifest>"
				+ "<item id=\"c1\" href=\"one.xhtml\"/><item id=\"c2\" href=\"two.xhtml\"/><item id=\"c3\" href=\"three.xhtml\"/>"
				+ "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
		// Chapter one opens with a link to chapter three, which linkOpensItsTarget taps. Chapter
		// three ends with the only occurrence of needle, so the search test expects exactly one
		// hit.
		put(zip, "OEBPS/one.xhtml", chapter("Chapter One", "<a href=\"three.xhtml\">to the end</a>", "alpha", ""));
		put(zip, "OEBPS/two.xhtml", chapter("Chapter Two", "", "beta", ""));
		put(zip, "OEBPS/three.xhtml", chapter("Chapter Three", "", "gamma", "needle"));
		zip.close();

		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_BOOK_ID, BOOK_ID);
		values.put(Downloads.COLUMN_BOOK_TITLE, "Trois chapitres");
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_SUCCESS);
		values.put(Downloads._DATA, book.getAbsolutePath());
		// Inserted through the resolver so the reader's own provider queries see the row.
		mContext.getContentResolver().insert(Downloads.getContentUri(mContext), values);
	}

	@After
	public void tearDown() {
		// Stops the worker so no reader task carries over into the next test.
		mBackground.shutdownNow();
	}

	/** the first words given, 600 words (about 5,400 characters: three pages at the first font size), the last one given */
	private static String chapter(String title, String first, String word, String last) {
		// Layout per chapter: title, heading, then one paragraph of first, 600 numbered words and
		// last. For example, chapter("Chapter Two", "", "beta", "") gives beta0 up to beta599 with
		// nothing around them.
		StringBuilder b = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + first + " ");
		for (int i = 0; i < 600; i++) {
			b.append(word).append(i).append(' ');
		}
		return b.append(last).append("</p></body></html>").toString();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		// Writes the text as UTF-8 under name; closeEntry ends it so the next putNextEntry starts
		// a new entry.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** Runs the queued background tasks, then the main looper, a few rounds (an ending task starts the next). */
	private void settle() {
		for (int i = 0; i < 10; i++) {
			try {
				// get returns only once the empty task has run, and so every task queued before it
				// on the single thread.
				mBackground.submit(() -> { }).get();
			} catch (Exception e) {
				// A failure or interruption while waiting fails the test instead of being
				// swallowed.
				throw new AssertionError(e);
			}
			// Runs what the finished tasks posted to the main thread, such as their result
			// delivery.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open() {
		Intent intent = new Intent(mContext, AdobeReaderActivityNewCache.class);
		// The same extras the library passes when it opens a downloaded book.
		intent.putExtra("entered_from_library", true);
		intent.putExtra("book_id", BOOK_ID);
		// setup takes the activity through create, start, resume and visible, so the reader has
		// begun loading.
		mController = Robolectric.buildActivity(AdobeReaderActivityNewCache.class, intent).setup();
		mActivity = mController.get();
		settle();
		// A visible page image is the sign that the first page has rendered.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.img_page).getVisibility());
	}

	private void close() {
		// Full teardown, then a settle, so work started while closing finishes before the next
		// open; positionIsRestoredOnReopening depends on this.
		mController.pause().stop().destroy();
		settle();
	}

	private static int page() {
		// Reads the zero-based current page from the engine singleton rather than from the UI,
		// narrowed to int.
		return (int) RmsdkWrapper.getInstance().getCurrentPage();
	}

	/** a tap (down, up) in the middle of one of the reader's tap zones */
	private void tap(int zone) {
		View v = mActivity.findViewById(zone);
		// Touch coordinates are relative to the zone view, so its centre is half its width and
		// half its height.
		tap(zone, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private void tap(int zone, float x, float y) {
		View v = mActivity.findViewById(zone);
		// Both events share down time t. The up comes 50 ms later, well under the platform's
		// long-press timeout, so it reads as a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private Dialog panel() {
		// A tap on the centre zone opens the reading panel dialog.
		tap(R.id.tap_zone_center);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Android prepares a managed dialog at each showDialog, Robolectric only at the first
		mActivity.onPrepareDialog(AdobeReaderActivityNewCache.DIALOG_PANEL, dialog);
		return dialog;
	}

	private void clickInPanel(int id) {
		// Opens the panel anew and clicks one of its buttons; any dialog that button shows becomes
		// the latest dialog.
		panel().findViewById(id).performClick();
		settle();
	}

	private static ListView list(Dialog dialog, int id) {
		ListView list = (ListView) dialog.findViewById(id);
		// populateItems lays out the list's rows, so row views and item clicks act as they would
		// on a device.
		shadowOf(list).populateItems();
		return list;
	}

	private static void clickRow(ListView list, int position) {
		// Builds the row view from the adapter and passes it with its position and id, as a touch
		// on that row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private int pageCount() {
		// Only the part after the slash is kept: a label ending in "/9" gives a count of 9.
		String label = ((TextView) panel().findViewById(R.id.tv_page)).getText().toString();
		// Dismissed so that each call starts from a fresh panel and dialogs do not pile up.
		ShadowDialog.getLatestDialog().dismiss();
		return Integer.parseInt(label.substring(label.indexOf('/') + 1));
	}

	@Test
	public void firstPageShowsAndNextMovesToPageTwo() {
		open();
		// Pages are zero-based, so the first page is 0, and the current location is the start of
		// the first chapter file.
		assertEquals(0, page());
		assertEquals("OEBPS/one.xhtml#0", RmsdkWrapper.getInstance().getBookMark(0));

		// The right zone moves one page forward and the left zone one page back.
		tap(R.id.tap_zone_right);
		assertEquals(1, page());
		tap(R.id.tap_zone_left);
		assertEquals(0, page());
	}

	@Test
	public void sliderGoesToThePageAsked() {
		open();
		SeekBar slider = (SeekBar) panel().findViewById(R.id.slider);
		// Progress is one-based and pages are zero-based: progress 4 gives page 3.
		slider.setProgress(4);
		// The jump is expected only after onStopTrackingTouch, which setProgress does not call, so
		// the test calls it on the activity.
		mActivity.onStopTrackingTouch(slider);
		settle();

		assertEquals(3, page());
	}

	@Test
	public void tableOfContentsEntryOpensItsChapter() {
		open();
		// image_summary opens the table of contents as a list dialog built from the library
		// module's layout.
		clickInPanel(R.id.image_summary);
		Dialog toc = ShadowDialog.getLatestDialog();
		ListView entries = list(toc, com.torvatec.android.library.R.id.select_dialog_listview);
		// Row 2 is the third spine chapter, labelled by its title.
		assertEquals("Chapter Three", entries.getAdapter().getItem(2).toString());

		clickRow(entries, 2);
		settle();

		// Choosing the row moves to the start of three.xhtml.
		assertEquals("OEBPS/three.xhtml#0", RmsdkWrapper.getInstance().getBookMark(0));
	}

	@Test
	public void bookmarkAddedIsListedAndReopensItsPage() {
		open();
		// Two steps forward reach page 2.
		tap(R.id.tap_zone_right);
		tap(R.id.tap_zone_right);
		clickInPanel(R.id.image_signet);
		// Row 0 of the bookmark list adds a bookmark for the current page.
		clickRow(list(ShadowDialog.getLatestDialog(), R.id.listing), 0);
		settle();
		// The right-hand marker shows that the current page is bookmarked.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.img_bookmark_right).getVisibility());

		tap(R.id.tap_zone_left);
		tap(R.id.tap_zone_left);
		assertEquals(0, page());
		clickInPanel(R.id.image_signet);
		ListView bookmarks = list(ShadowDialog.getLatestDialog(), R.id.listing);
		// Two rows: the add row and the single bookmark.
		assertEquals(2, bookmarks.getAdapter().getCount());
		// The presentation is one-based: page index 2 shows as page 3, together with the chapter
		// it lies in.
		assertEquals(mActivity.getString(R.string.marquer_presentation, 3, "Chapter One"),
				((Cursor) bookmarks.getAdapter().getItem(1)).getString(((Cursor) bookmarks.getAdapter().getItem(1)).getColumnIndex("marquer_presentation")));
		clickRow(bookmarks, 1);
		settle();

		// Opening the bookmark returns to index 2 and shows its marker again.
		assertEquals(2, page());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.img_bookmark_right).getVisibility());
	}

	@Test
	public void searchListsItsHitsAndTheFirstOpensItsPage() {
		open();
		clickInPanel(R.id.image_recherche);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edit_search)).setText("needle");
		// needle occurs only at the end of chapter three, so one hit is expected.
		search.findViewById(R.id.btn_search).performClick();
		settle();

		ListView hits = list(ShadowDialog.getLatestDialog(), R.id.listing);
		assertEquals(1, hits.getAdapter().getCount());
		clickRow(hits, 0);
		settle();

		// The expected page comes from the engine's own search from the start of the book, so the
		// assertion does not depend on how many pages chapters one and two take.
		assertEquals(RmsdkWrapper.getInstance().getPageNumberForLocation(RmsdkWrapper.getInstance().searchStringFromLocation(null, "needle")[0].toString()), page());
		assertEquals("OEBPS/three.xhtml", NumilogUtils.getChapterFromLocation(RmsdkWrapper.getInstance().getBookMark(0)));
		// The search panel stays shown after jumping to a hit.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.search_panel).getVisibility());
	}

	@Test
	public void biggerFontGivesMorePages() {
		open();
		int pages = pageCount();
		clickInPanel(R.id.image_zoom_in);

		// Larger text fits less on each page, so the count grows; the panel label must also match
		// the engine's count.
		assertTrue(pageCount() > pages);
		assertEquals(pageCount(), RmsdkWrapper.getInstance().getPageCount());
	}

	@Test
	public void nightModeIsStoredAndUsed() {
		open();
		clickInPanel(R.id.image_day_night_mode);
		// The mode is stored as 1 under day_night_mode; the 0 passed here is what getInt returns
		// if the key is absent.
		assertEquals(1, mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE).getInt("day_night_mode", 0));
		// Closing and reopening checks that the stored mode is applied when the reader starts, not
		// only on the click.
		close();

		open();
		Bitmap page = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.img_page)).getDrawable()).getBitmap();
		// In night mode the page's top-left pixel is opaque black (ARGB 0xFF000000).
		assertEquals(0xFF000000, page.getPixel(0, 0));
	}

	@Test
	public void positionIsRestoredOnReopening() {
		open();
		// Three steps forward reach page index 3.
		tap(R.id.tap_zone_right);
		tap(R.id.tap_zone_right);
		tap(R.id.tap_zone_right);
		close();

		open();
		// The reopened reader returns to index 3 instead of page 0.
		assertEquals(3, page());
	}

	@Test
	public void linkOpensItsTarget() {
		open();
		// the link text is on the first line, characters 12 to 22 of 40 (7 pixels each at the first font size)
		tap(R.id.tap_zone_left, 100, 3);

		assertEquals("OEBPS/three.xhtml#0", RmsdkWrapper.getInstance().getBookMark(0));
	}

	@Test
	public void fileFromAnotherAppIsAddedToTheLibraryAndOpened() throws Exception {
		// A copy under another name outside the book directory, as a file handed over by another
		// app would be.
		File other = new File(mContext.getCacheDir(), "Roman.epub");
		Files.copy(new File(NumilogUtils.getBookDirectory(mContext), "book_1001.epub").toPath(), other.toPath());
		// A plain view intent with a file uri and the EPUB MIME type, and none of the library's
		// extras.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(mContext, AdobeReaderActivityNewCache.class);
		intent.setDataAndType(Uri.fromFile(other), "application/epub+zip");
		mController = Robolectric.buildActivity(AdobeReaderActivityNewCache.class, intent).setup();
		mActivity = mController.get();
		settle();

		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.img_page).getVisibility());
		// The reader must have added a download row keyed by the file's path.
		Cursor row = DownloadProvider.fetchBook(mContext, other.getAbsolutePath());
		assertTrue(row.moveToFirst());
		// The new row gets a negative book id, finished status and the title read from the book's
		// metadata.
		assertTrue(row.getLong(row.getColumnIndex(Downloads.COLUMN_BOOK_ID)) < 0);
		assertEquals(Downloads.STATUS_SUCCESS, row.getInt(row.getColumnIndex(Downloads.COLUMN_STATUS)));
		assertEquals("Trois chapitres", row.getString(row.getColumnIndex(Downloads.COLUMN_BOOK_TITLE)));
		row.close();
	}
}
