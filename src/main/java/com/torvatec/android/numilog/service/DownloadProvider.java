package com.torvatec.android.numilog.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The downloads table (URI {@link Downloads#getContentUri}): one row per book of the library. A row
 * inserted without a status is pending and is downloaded by a {@link DownloadWorker} on the
 * provider's own background thread; rows inserted with status 200 (promo books, files opened from
 * other apps) are kept as they are. Inserting a row for a book replaces the book's former row.
 */
public class DownloadProvider extends ContentProvider {

	private static final String LOG_TAG = DownloadProvider.class.getSimpleName();

	private static final String DATABASE_NAME = "downloads.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_DOWNLOAD = "download";

	/**
	 * The defaults mean a row inserted with none of these columns reads as pending, not an
	 * excerpt, not returnable and visible.
	 */
	private static final String TABLE_DOWNLOAD_CREATE = "create table " + TABLE_DOWNLOAD + " ("
			+ Downloads._ID + " integer primary key autoincrement, "
			+ Downloads._DATA + " text, "
			+ Downloads.COLUMN_URI + " text, "
			+ Downloads.COLUMN_STATUS + " integer not null default " + Downloads.STATUS_PENDING + ", "
			+ Downloads.COLUMN_DESCRIPTION + " text, "
			+ Downloads.COLUMN_BOOK_ID + " integer, "
			+ Downloads.COLUMN_BOOK_IS_EXCEREPT + " integer not null default " + Downloads.EXCEREPT_IS_NOT_EXCEREPT + ", "
			+ Downloads.COLUMN_BOOK_LAST_OPENED_PAGE + " text, "
			+ Downloads.COLUMN_BOOK_TITLE + " text, "
			+ Downloads.COLUMN_BOOK_CONTRIBUTOR + " text, "
			+ Downloads.COLUMN_BOOK_PUBLISHER + " text, "
			+ Downloads.COLUMN_BOOK_EBSID + " text, "
			+ Downloads.COLUMN_BOOK_PRICE + " text, "
			+ Downloads.COLUMN_BOOK_IMAGE_URL + " text, "
			+ Downloads.COLUMN_BOOK_MODE + " integer, "
			+ Downloads.COLUMN_LOAN_ID + " text, "
			+ Downloads.COLUMN_EXPIRATION + " text, "
			+ Downloads.COLUMN_RETURNABLE + " integer not null default 0, "
			+ Downloads.COLUMN_VISIBILITY + " integer not null default " + Downloads.VISIBILITY_VISIBLE + ", "
			+ Downloads.COLUMN_NOTIFICATION_CLASS + " text, "
			+ Downloads.COLUMN_NOTIFICATION_PACKAGE + " text)";

	private SQLiteOpenHelper mOpenHelper;

	/** One thread runs the downloads, one row after the other. */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// A daemon thread does not keep the process alive. Every pending insert queues one
			// more worker, but each worker drains all pending rows, so the extra ones find nothing
			// and return.
			Thread thread = new Thread(r, LOG_TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(TABLE_DOWNLOAD_CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// A version bump drops the table, and with it every row of the library.
				db.execSQL("drop table if exists " + TABLE_DOWNLOAD);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either the table or a row URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The caller's values are copied, so adding the default status leaves them unchanged.
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(Downloads.COLUMN_STATUS)) {
			row.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// a new download of a book (retry, purchase after the excerpt) takes the place of its old row
		if (row.containsKey(Downloads.COLUMN_BOOK_ID)) {
			// This keeps one row per book. The new row gets a new _id (autoincrement never reuses
			// one), so any held URI of the old row no longer matches.
			db.delete(TABLE_DOWNLOAD, Downloads.COLUMN_BOOK_ID + "=?", new String[] { row.getAsString(Downloads.COLUMN_BOOK_ID) });
		}
		long id = db.insert(TABLE_DOWNLOAD, null, row);
		// db.insert returns -1 on failure. The caller then gets null and no worker is started.
		if (id < 0) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(Downloads.getContentUri(getContext()), id);
		// Observers are told of the pending row before the worker can change it.
		getContext().getContentResolver().notifyChange(rowUri, null);

		// Only pending rows are downloaded. A row inserted with any other status, such as 200, is
		// left as given.
		if (row.getAsInteger(Downloads.COLUMN_STATUS) == Downloads.STATUS_PENDING) {
			mExecutor.execute(new DownloadWorker(getContext()));
		}
		return rowUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_DOWNLOAD, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Row URIs are descendants of the table URI, so a cursor on the table is also refreshed by
		// a change to one of its rows.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_DOWNLOAD, values, where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are not woken when no row matched.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_DOWNLOAD, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * A row URI (.../download/12) narrows the selection to that row.
	 */
	private static String where(Uri uri, String selection) {
		// The table URI has one path segment and a row URI has two. For example, .../download/12
		// with selection "a=? OR b=?" gives "_id=? AND (a=? OR b=?)". The parentheses keep the OR
		// from escaping the id test.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return Downloads._ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		// The id goes first because "_id=?" comes first in the clause built by where.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	// ------------------------------------------------ STATIC HELPERS

	/**
	 * @return the rows of the book, or null when the provider can't be reached
	 */
	public static Cursor fetchBook(Context context, long bookId) {
		// The caller closes the cursor.
		return query(context, Downloads.COLUMN_BOOK_ID + "=?", String.valueOf(bookId));
	}

	/**
	 * @return the rows whose file is at this path
	 */
	public static Cursor fetchBook(Context context, String path) {
		return query(context, Downloads._DATA + "=?", path);
	}

	/**
	 * @return the downloaded books that are not hidden
	 */
	public static Cursor fetchBooksSucceed(Context context) {
		return query(context, Downloads.COLUMN_STATUS + "=? AND " + Downloads.COLUMN_VISIBILITY + "<>?",
				String.valueOf(Downloads.STATUS_SUCCESS), String.valueOf(Downloads.VISIBILITY_HIDDEN));
	}

	/**
	 * @return the books that don't come from the store (their ids are negative)
	 */
	public static Cursor fetchBooksLocal(Context context) {
		// The column's integer affinity makes "0" compare as a number, so only negative book ids
		// match.
		return query(context, Downloads.COLUMN_BOOK_ID + "<?", "0");
	}

	/**
	 * @return the book's row, its columns as strings; empty when there is none
	 */
	private static ContentValues bookRow(Context context, long bookId) {
		// cursorRowToContentValues stores the columns as strings, which is why the callers compare
		// against String.valueOf of the constants.
		ContentValues row = new ContentValues();
		Cursor c = fetchBook(context, bookId);
		if (c != null) {
			if (c.moveToFirst()) {
				DatabaseUtils.cursorRowToContentValues(c, row);
			}
			c.close();
		}
		return row;
	}

	public static boolean bookIsExcerept(Context context, long bookId) {
		// A book with no row counts as not an excerpt.
		return String.valueOf(Downloads.EXCEREPT_IS_EXCEREPT).equals(bookRow(context, bookId).getAsString(Downloads.COLUMN_BOOK_IS_EXCEREPT));
	}

	/**
	 * @return true when the book was downloaded but its file is gone
	 */
	public static boolean bookIsSuccessButNotFound(Context context, long bookId) {
		// A book with no row gives false, because its status is null.
		ContentValues row = bookRow(context, bookId);
		String path = row.getAsString(Downloads._DATA);
		return String.valueOf(Downloads.STATUS_SUCCESS).equals(row.getAsString(Downloads.COLUMN_STATUS))
				&& (path == null || !new File(path).exists());
	}

	public static boolean bookIsHidden(Context context, long bookId) {
		return String.valueOf(Downloads.VISIBILITY_HIDDEN).equals(bookRow(context, bookId).getAsString(Downloads.COLUMN_VISIBILITY));
	}

	/**
	 * This matches by book id, so every row of the book is updated.
	 */
	public static void updateBookVisibilityHidden(Context context, int bookId, boolean hidden) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_VISIBILITY, hidden ? Downloads.VISIBILITY_HIDDEN : Downloads.VISIBILITY_VISIBLE);
		context.getContentResolver().update(Downloads.getContentUri(context), values, Downloads.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(bookId) });
	}

	/**
	 * @param id the row's _id
	 */
	public static void updateBookLastPageOpened(Context context, int id, String location) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_BOOK_LAST_OPENED_PAGE, location);
		// This matches by _id through the row URI, not by book id.
		context.getContentResolver().update(ContentUris.withAppendedId(Downloads.getContentUri(context), id), values, null, null);
	}

	/**
	 * Stores the title and author read from the file; a null value keeps the stored one.
	 */
	public static void updateMetaData(Context context, int bookId, String title, String author) {
		ContentValues values = new ContentValues();
		if (title != null) {
			values.put(Downloads.COLUMN_BOOK_TITLE, title);
		}
		if (author != null) {
			values.put(Downloads.COLUMN_BOOK_CONTRIBUTOR, author);
		}
		// When both values are null, no update is made and observers are not notified.
		if (values.size() > 0) {
			context.getContentResolver().update(Downloads.getContentUri(context), values, Downloads.COLUMN_BOOK_ID + "=?",
					new String[] { String.valueOf(bookId) });
		}
	}

	private static Cursor query(Context context, String selection, String... selectionArgs) {
		return context.getContentResolver().query(Downloads.getContentUri(context), null, selection, selectionArgs, null);
	}
}
