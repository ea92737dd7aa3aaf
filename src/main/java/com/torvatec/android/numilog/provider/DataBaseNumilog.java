/*
 * Stores one user's login and reading preferences and the markers (selections, notes and
 * bookmarks) a reader places in books, in a local SQLite database. A caller builds the object with
 * a Context, calls open() to get a writable database, uses the fetch, add, update and delete
 * methods, then calls close(). The nested DatabaseHelper creates both tables on first use and
 * migrates older schema versions in onUpgrade. Every settings update has no where clause and so
 * writes to every row, while the default Adobe id readers only return a value when exactly one row
 * exists. Marker queries filter on the integer type column, the book id or the marker id.
 */
package com.torvatec.android.numilog.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;

public class DataBaseNumilog {

    public static final String KEY_BOOK_PARENT_ID = "parent_id";
    public static final String KEY_BOOK_TITLE = "title";
    public static final String KEY_BOOK_FORMAT = "format";
    public static final String KEY_BOOK_PAGES = "pages";
    public static final String KEY_BOOK_FILE_PATH = "file_name";
    public static final String KEY_BOOK_ACSM_FILE_PATH = "acsm_file_path";
    public static final String KEY_BOOK_IMAGE_URL = "image_url";
    public static final String KEY_BOOK_ID = "_id";
    public static final String KEY_BOOK_STATUS = "status";
    public static final String KEY_BOOK_PUBLISHERS = "publishers";
    public static final String KEY_BOOK_CONTRIBUTORS = "contributors";
    public static final String KEY_BOOK_VISIBLE = "visible";
    public static final String KEY_BOOK_ERROR_CODE = "error_code";
    public static final String KEY_MARKER_PRESENTATION = "marquer_presentation";
    public static final String KEY_MARKER_PAGE = "marquer_page";
    public static final String KEY_MARKER_CHAPITRE = "marquer_chapitre";

    public static final String KEY_BOOK_IS_EXCEREPT = "is_excerept";
    public static final String KEY_BOOK_LANGUAGE = "language";
    public static final String KEY_EPUB_USER_FONT_SIZE = "epub_font_size";
    public static final String KEY_PDF_USER_FONT_SIZE = "pdf_font_size";
    public static final String KEY_IMAGE_BLOB = "image_blob";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_BOOK_LAST_OPENED_PAGE = "last_opened_page";
    public static final String KEY_USER_LAST_OPENED_BOOK = "last_opened_book";
    /**
     * Holds the same column name as KEY_BOOK_LAST_OPENED_PAGE; in the user settings table it is
     * the page written by updateNumilogUserPreferences.
     */
    public static final String KEY_USER_LAST_OPENED_PAGE = "last_opened_page";
    public static final String KEY_DATE = "date";


    public static final String KEY_USER_ID = "id_user";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_PASSWORD = "password";
    /**
     * Column that receives the ebsid argument of createUserLoginPassword and updateNumilogUser.
     */
    public static final String KEY_USER_LIBRARY = "ebsid";
    public static final String KEY_USER_LIBRARY_NAME = "library_name";
    public static final String KEY_USER_READ_MODE = "read_mode";
    public static final String KEY_USER_TABLETTE_LANDSCAPE_MODE = "tablette_landscape_mode";
    public static final String KEY_USER_SCANNED_SDCARD = "scanned_sdcard";
    public static final String KEY_USER_DAY_NIGHT_MODE = "day_night_mode";
    public static final String KEY_USER_INTERSTITIEL_VIEW_COUNT = "interstitiel_view_count";
	public static final String KEY_USER_PARTIAL_CARD = "partial_card";
    public static final String KEY_USER_DEFAULT_ADOBEID = "default_adobe_id";
    public static final String KEY_USER_DEFAULT_ADOBEID_PASSWORD = "default_adobe_id_password";


    /**
     * Same name as KEY_BOOK_ID; in the marker table it is the autoincrement primary key that
     * fetchMarker, editNote, updateMarker and deleteMarker match on.
     */
    public static final String KEY_MARKER_ID = "_id";
    public static final String KEY_MARKER_BOOK_ID = "id_book";
    public static final String KEY_MARKER_TYPE = "marquer_type";
    public static final String KEY_MARKER_TEXT_ANNOTATION = "text_annotation";
    public static final String KEY_MARKER_START = "start";
    public static final String KEY_MARKER_END = "end";

    public static final String TABLE_BOOK = "book";
    public static final String TABLE_USER_SETTINGS = "user_settings";
    public static final String TABLE_MARKER = "marquer";
    public static final String TABLE_IMAGES = "images";

    private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

    private static final String LOG_TAG = DataBaseNumilog.class.getSimpleName();

    private static final String DATABASE_NAME = "numilog";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when the stored one is lower; the last upgrade block tests oldVersion < 48, so
     * raising this number needs a new block for the new columns.
     */
    private static final int DATABASE_VERSION = 48;

    /**
     * Both stay null until open() runs, so every query, insert, update or delete called before
     * open() fails with a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The two Adobe id columns are NOT NULL with an empty-string default, the same definition
     * onUpgrade adds, so a fresh install and an upgraded one end up with the same columns.
     */
    private static final String TABLE_USER_SETTINGS_CREATE = "create table "
            + TABLE_USER_SETTINGS
            + " ("
            + KEY_USER_ID
            + " integer primary key autoincrement"
            + ", "
            + KEY_USER_EMAIL
            + " text"
            + ", "
            + KEY_USER_PASSWORD
            + " text"
            + ", "
            + KEY_USER_LIBRARY
            + " text"
            + ", "
            + KEY_USER_READ_MODE
            + " integer not null default 4"
            + ", "
            + KEY_USER_TABLETTE_LANDSCAPE_MODE
            + " integer not null default -1"
            + ", "
            + KEY_USER_SCANNED_SDCARD
            + " integer not null default 0" + ", "
            + KEY_USER_DAY_NIGHT_MODE + " integer" + ", "
            + KEY_PDF_USER_FONT_SIZE + " real" + ","
            + KEY_EPUB_USER_FONT_SIZE + " integer" + ","
            + KEY_USER_LAST_OPENED_BOOK + " long" + ", "
            + KEY_USER_LAST_OPENED_PAGE + " integer" + ", "
            + KEY_USER_LIBRARY_NAME + " text, "+ KEY_USER_PARTIAL_CARD + " text,"
            + KEY_USER_DEFAULT_ADOBEID + " text NOT NULL DEFAULT '',"
            + KEY_USER_DEFAULT_ADOBEID_PASSWORD + " text NOT NULL DEFAULT ''"
            + ")";

    // Marker types: 0 = selection, 1 = note, 2 = PDF bookmark, 3 = EPUB bookmark
    private static final String TABLE_MARKER_CREATE = "create table "
            + TABLE_MARKER
            + " ("
            + KEY_MARKER_ID
            + " integer primary key autoincrement "
            + ", "
            + KEY_MARKER_BOOK_ID
            + " long not null"
            + ", "
            + KEY_MARKER_TEXT_ANNOTATION
            + " text"
            + ", "
            + KEY_MARKER_START
            + " text"
            + ", "
            + KEY_MARKER_END
            + " text"
            + ", "
            + KEY_MARKER_TYPE
            + " integer" + ", "
            + KEY_MARKER_PAGE
            + " integer" + ", "
            + KEY_MARKER_CHAPITRE
            + " integer" + ", "
            + KEY_MARKER_PRESENTATION
            + " text "
            + ")";

    /**
     * Lists all nine columns of the marker table in the order TABLE_MARKER_CREATE declares them;
     * the narrower fetch methods below leave out page, chapter and presentation.
     */
    public static final String[] PROJECTION_MARKER = { KEY_MARKER_ID, KEY_MARKER_BOOK_ID, KEY_MARKER_START,
            KEY_MARKER_END, KEY_MARKER_TEXT_ANNOTATION, KEY_MARKER_TYPE, KEY_MARKER_PAGE, KEY_MARKER_CHAPITRE, KEY_MARKER_PRESENTATION };

    private final Context mContext;

    /**
     * Builds a new helper on each call and keeps the writable database it returns;
     * getWritableDatabase runs onCreate or onUpgrade first when needed and throws if the database
     * cannot be opened.
     */
    public DataBaseNumilog open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and with it the database held in mDb, so open() must be called again
     * before any further use.
     */
    public void close() {
        mDbHelper.close();
    }

    public DataBaseNumilog(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Delegates with a null card number, which leaves the partial card column NULL in the new row.
     */
    public long createUserLoginPassword(String ebsid, String email, String password, String libraryName) {
        return createUserLoginPassword(ebsid, email, password, libraryName, null);
    }

    /**
     * Inserts a new settings row rather than replacing one; insert returns the new row id, or -1
     * on failure. Calling it twice leaves two rows, and the default Adobe id readers then return
     * an empty string because they require exactly one row.
     */
    public long createUserLoginPassword(String ebsid, String email, String password, String libraryName, String partial_card_number) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_EMAIL, email);
        initialValues.put(KEY_USER_PASSWORD, password);
        initialValues.put(KEY_USER_LIBRARY, ebsid);
        initialValues.put(KEY_USER_LIBRARY_NAME, libraryName);
        if (partial_card_number != null) {
        	initialValues.put(KEY_USER_PARTIAL_CARD, partial_card_number);
        }
        // Writes the empty string explicitly so the row matches the NOT NULL DEFAULT '' definition
        // of both Adobe id columns.
        initialValues.put(KEY_USER_DEFAULT_ADOBEID, "");
        initialValues.put(KEY_USER_DEFAULT_ADOBEID_PASSWORD, "");
        return mDb.insert(TABLE_USER_SETTINGS, null, initialValues);
    }

    /**
     * Returns null when the query throws, so callers must check for null and close the cursor they
     * get; hasNumilogUser does both.
     */
    public Cursor fetchNumilogUser() {
        Cursor response = null;

        try {
            response = mDb.query(TABLE_USER_SETTINGS, new String[] {
            		KEY_USER_EMAIL, KEY_USER_PASSWORD, KEY_USER_LIBRARY,
            		KEY_USER_LIBRARY_NAME, KEY_USER_PARTIAL_CARD }, null, null, null, null,
            		null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * True as soon as at least one settings row exists, whatever its contents.
     */
    public boolean hasNumilogUser() {
        boolean response = false;

        Cursor cursor = fetchNumilogUser();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                response = true;
            }
            cursor.close();
        }

        return response;
    }

    public boolean updateNumilogUser(String ebsid, String email,
            String password, String libraryName) {
    	return updateNumilogUser(ebsid, email, password, libraryName, null);
    }

    /**
     * Updates every settings row. A null card number is not put into the values, so the stored
     * partial card stays as it was instead of being cleared; resetNumilogUserPartialCard clears
     * it.
     */
    public boolean updateNumilogUser(String ebsid, String email,
                                     String password, String libraryName, String partial_card_number) {
        ContentValues args = new ContentValues();
        args.put(KEY_USER_EMAIL, email);
        args.put(KEY_USER_PASSWORD, password);
        args.put(KEY_USER_LIBRARY, ebsid);
        args.put(KEY_USER_LIBRARY_NAME, libraryName);
        if (partial_card_number != null) {
        	args.put(KEY_USER_PARTIAL_CARD, partial_card_number);
        }

        // update returns the count of changed rows, so false means the table had no rows at all.
        return mDb.update(TABLE_USER_SETTINGS, args, null, null) > 0;
    }

    /**
     * Both values land in every settings row; the one-argument form below stores an empty
     * password.
     */
    public boolean updateNumilogUserDefaultAdobeId(String email, String password) {
        ContentValues args = new ContentValues();
        args.put(KEY_USER_DEFAULT_ADOBEID, email);
        args.put(KEY_USER_DEFAULT_ADOBEID_PASSWORD, password);

        return mDb.update(TABLE_USER_SETTINGS, args, null, null) > 0;
    }

    public boolean updateNumilogUserDefaultAdobeId(String email) {
        return updateNumilogUserDefaultAdobeId(email, "");
    }

    /**
     * Returns the stored id only when the table holds exactly one row; with zero rows, several
     * rows or an exception it returns the empty string, which hasNumilogUserDefaultAdobeId treats
     * as no id.
     */
    public String fetchNumilogUserDefaultAdobeId() {
        String response = "";

        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_USER_SETTINGS, new String[] {
                    KEY_USER_DEFAULT_ADOBEID }, null, null, null, null, null);

            if (cursor != null)
            {
                if (cursor.getCount() == 1)
                {
                    cursor.moveToFirst();

                    response = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_DEFAULT_ADOBEID));
                }
                cursor.close();
            }
        }
        catch (Exception ex)
        {
        }

        return response;
    }

    public String fetchNumilogUserDefaultAdobeIdPassword(String adobeid) {
        String response = "";

        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_USER_SETTINGS, new String[] {
                    KEY_USER_DEFAULT_ADOBEID, KEY_USER_DEFAULT_ADOBEID_PASSWORD }, null, null, null, null, null);

            if (cursor != null)
            {
                if (cursor.getCount() == 1)
                {
                    cursor.moveToFirst();

                    String defaultAdobeid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_DEFAULT_ADOBEID));

                    // A null adobeid makes compareTo throw, which the empty catch below turns into
                    // an empty-string result.
                    if (defaultAdobeid.compareTo(adobeid) == 0)
                    {
                        response = cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_DEFAULT_ADOBEID_PASSWORD));
                    }
                }
                cursor.close();
            }
        }
        catch (Exception ex)
        {
        }

        return response;
    }

    /**
     * Relies on fetchNumilogUserDefaultAdobeId returning "" for both a missing row and a blank id,
     * so either case gives false.
     */
    public boolean hasNumilogUserDefaultAdobeId() {
        boolean response = false;

        String str = fetchNumilogUserDefaultAdobeId();
        if (str.compareTo("") != 0) {
            response = true;
        }

        return response;
    }

    /**
     * Clears the card by writing an empty string rather than NULL, so a later read gets "" instead
     * of null.
     */
    public boolean resetNumilogUserPartialCard() {
        ContentValues args = new ContentValues();
        args.put(KEY_USER_PARTIAL_CARD, "");

        return mDb.update(TABLE_USER_SETTINGS, args, null, null) > 0;
    }

    public boolean updateNumilogUserPartialCard(String card) {
        ContentValues args = new ContentValues();
        args.put(KEY_USER_PARTIAL_CARD, card);

        return mDb.update(TABLE_USER_SETTINGS, args, null, null) > 0;
    }
    
    /**
     * Cursor over the preference columns of every settings row; the caller must close it.
     * fetchLastOpenedBook returns the same columns except the read mode.
     */
    public Cursor fetchNumilogUserPreferences() {
    	return mDb.query(TABLE_USER_SETTINGS, new String[] { KEY_USER_DAY_NIGHT_MODE,
                KEY_PDF_USER_FONT_SIZE, KEY_EPUB_USER_FONT_SIZE, KEY_USER_LAST_OPENED_BOOK,
                KEY_USER_READ_MODE, KEY_USER_TABLETTE_LANDSCAPE_MODE, KEY_USER_LAST_OPENED_PAGE }, null, null, null, null, null);
    }

    /**
     * Overwrites all seven preferences in every settings row at once, so a caller changing one
     * preference must pass the current values of the others.
     */
    public boolean updateNumilogUserPreferences(int tablette_landscape_mode,
    					int read_mode, int day_night, float pdfZoomFactor, int epub_font_size, long last_book_id, int last_book_page) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USER_READ_MODE, read_mode);
        initialValues.put(KEY_USER_TABLETTE_LANDSCAPE_MODE, tablette_landscape_mode);
        initialValues.put(KEY_USER_DAY_NIGHT_MODE, day_night);
        initialValues.put(KEY_EPUB_USER_FONT_SIZE, epub_font_size);
        initialValues.put(KEY_PDF_USER_FONT_SIZE, pdfZoomFactor);
        initialValues.put(KEY_USER_LAST_OPENED_BOOK, last_book_id);
        initialValues.put(KEY_USER_LAST_OPENED_PAGE, last_book_page);
        return mDb.update(TABLE_USER_SETTINGS, initialValues, null, null) > 0;
    }

    /**
     * Stores the page unchanged in both the page column and the presentation text, which is built
     * from the marquer_presentation string resource with the page and chapter as format arguments.
     */
    public long addMarker(long book_id, String start, String end, String text_annotation, int type_marker, int page, String chapter) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MARKER_BOOK_ID, book_id);
        initialValues.put(KEY_MARKER_START, start);
        initialValues.put(KEY_MARKER_END, end);
        initialValues.put(KEY_MARKER_TEXT_ANNOTATION, text_annotation);
        initialValues.put(KEY_MARKER_TYPE, type_marker);
        initialValues.put(KEY_MARKER_PAGE, page);
        initialValues.put(KEY_MARKER_CHAPITRE, chapter);

        String str = mContext.getString(R.string.marquer_presentation, page, chapter);
        initialValues.put(KEY_MARKER_PRESENTATION, str);

        return mDb.insert(TABLE_MARKER, null, initialValues);
    }

    /**
     * Same insert as the seven-argument form, except that the presentation text uses a mirrored
     * page number for right-to-left books.
     */
    public long addMarker(long book_id, String start, String end, String text_annotation, int type_marker, int page, String chapter, int mPageCount, int mPageDirection) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MARKER_BOOK_ID, book_id);
        initialValues.put(KEY_MARKER_START, start);
        initialValues.put(KEY_MARKER_END, end);
        initialValues.put(KEY_MARKER_TEXT_ANNOTATION, text_annotation);
        initialValues.put(KEY_MARKER_TYPE, type_marker);
        initialValues.put(KEY_MARKER_PAGE, page);
        initialValues.put(KEY_MARKER_CHAPITRE, chapter);

        int markerPage = page;
        // Only the displayed text uses the mirrored page; the page column still gets the page as
        // passed. With mPageCount 200, page 1 becomes 200 and page 50 becomes 151.
        if (mPageDirection == AdobeReaderTileActivity.PageProgressionDirection.RIGHT_TO_LEFT.getValue())
        {
            // Calculate opposite page for Right to left progression books
            markerPage = (mPageCount - markerPage) + 1;
        }

        String str = mContext.getString(R.string.marquer_presentation, markerPage, chapter);
        initialValues.put(KEY_MARKER_PRESENTATION, str);

        return mDb.insert(TABLE_MARKER, null, initialValues);
    }

    /**
     * Returns every column and row of the book table, or null if the query throws an
     * SQLiteException, which is only logged.
     */
    public Cursor fetchAllBooks() {
        Cursor response = null;

        try
        {
            response = mDb.query(TABLE_BOOK, null, null, null, null, null, null);
        }
        catch (SQLiteException ex)
        {
            Log.d(LOG_TAG, ex.toString());
        }

        return response;
    }

    /**
     * All markers of every type and book, with the presentation text but without page and chapter
     * columns.
     */
    public Cursor fetchAllMarker() {
        return mDb.query(TABLE_MARKER, new String[] { KEY_MARKER_ID,
                KEY_MARKER_BOOK_ID, KEY_MARKER_TEXT_ANNOTATION,
                KEY_MARKER_START, KEY_MARKER_END, KEY_MARKER_TYPE, KEY_MARKER_PRESENTATION }, null, null, null,
                null, null);
    }

    /**
     * Type 0 rows for every book, without page, chapter or presentation columns.
     */
    public Cursor fetchAllSelections() {
        return mDb.query(TABLE_MARKER, new String[] { KEY_MARKER_ID,
                KEY_MARKER_BOOK_ID, KEY_MARKER_TEXT_ANNOTATION,
                KEY_MARKER_START, KEY_MARKER_END, KEY_MARKER_TYPE }, KEY_MARKER_TYPE +"= 0", null, null,
                null, null);
    }

    /**
     * Both bookmark types, 2 and 3, across every book, with the full marker projection.
     */
    public Cursor fetchAllBookmarks() {
    	return mDb.query(TABLE_MARKER, PROJECTION_MARKER,
                KEY_MARKER_TYPE + " = 2"
                        + " OR " + KEY_MARKER_TYPE + " = 3",
                null, null, null, null);
    }

    /**
     * The parentheses keep the OR inside the book filter; without them any type 2 row of any book
     * would match.
     */
    public Cursor fetchBookmarks(long id_book) {
    	return mDb.query(TABLE_MARKER, PROJECTION_MARKER,
                "(" + KEY_MARKER_TYPE + "= 2"
                        + " OR " + KEY_MARKER_TYPE + " = 3"
                        + ") AND "
                        + KEY_MARKER_BOOK_ID + " = " + id_book, null, null, null, null);
    }

    public Cursor fetchSelections(long id_book) {
    	return mDb.query(TABLE_MARKER, PROJECTION_MARKER,
    			KEY_MARKER_TYPE + " = 0"
                + " AND " + KEY_MARKER_BOOK_ID + " = " + id_book,
                null, null, null, null);
    }

    public Cursor fetchNotes(long id_book) {
    	return mDb.query(TABLE_MARKER, PROJECTION_MARKER,
                KEY_MARKER_TYPE + "= 1"
                        + " AND " + KEY_MARKER_BOOK_ID + " = " + id_book,
                null, null, null, null);
    }

    /**
     * The type test keeps this from changing a selection or bookmark that shares the id; the
     * returned count is 0 or 1 because _id is the primary key.
     */
    public int editNote(long id_note, String annotation) {
        ContentValues values = new ContentValues();
        values.put(KEY_MARKER_TEXT_ANNOTATION, annotation);
        return mDb.update(TABLE_MARKER, values, KEY_MARKER_TYPE + "=1"
                + " AND " + KEY_MARKER_ID + "=" + id_note, null);
    }

    /**
     * Cursor holding at most one row, since the filter is on the primary key.
     */
    public Cursor fetchMarker(long id_marker) {
    	return mDb.query(TABLE_MARKER,  PROJECTION_MARKER,
                KEY_MARKER_ID + " = " + id_marker,
                null, null, null, null);
    }

    public Cursor fetchAllNotes() {
    	return mDb.query(TABLE_MARKER, new String[] { KEY_MARKER_ID,
                KEY_MARKER_BOOK_ID, KEY_MARKER_TEXT_ANNOTATION,
                KEY_MARKER_START, KEY_MARKER_END, KEY_MARKER_TYPE }, KEY_MARKER_TYPE
                + "= 1", null, null, null,
                null);
    }

    /**
     * Selects the same rows as fetchBookmarks but only the six columns without page, chapter and
     * presentation.
     */
    public Cursor fetchAllBookmarksForBook(long id_book) {
    	return mDb.query(TABLE_MARKER, new String[] { KEY_MARKER_ID,
                KEY_MARKER_BOOK_ID, KEY_MARKER_TEXT_ANNOTATION,
                KEY_MARKER_START, KEY_MARKER_END, KEY_MARKER_TYPE }, KEY_MARKER_BOOK_ID + " = " + id_book
                        + " AND (" + KEY_MARKER_TYPE + "= 2"
                        + " OR " + KEY_MARKER_TYPE + "= 3"
                        + ")", null, null, null, null);
    }

    /**
     * The where clause "1" matches every row, so all settings rows go, including the login and
     * preferences; true when at least one row was deleted.
     */
    public boolean deleteCurrentUser() {
        return mDb.delete(TABLE_USER_SETTINGS, "1", null) > 0;
    }

    /**
     * Deletes markers of every type for the book; false when the book had none.
     */
    public boolean deleteAllMarkers(long id_book) {
        return mDb.delete(TABLE_MARKER, KEY_MARKER_BOOK_ID + "=" + id_book, null) > 0;
    }
    
    public boolean deleteMarker(long id_marker) {
        return mDb.delete(TABLE_MARKER, KEY_MARKER_ID + "=" + id_marker, null) > 0;
    }

    /**
     * Removes only types 2 and 3 for the book, keeping its selections and notes.
     */
    public boolean deleteAllBookmarks(long id_book) {
        return mDb.delete(TABLE_MARKER, KEY_MARKER_BOOK_ID + "=" + id_book
                + " AND (" + KEY_MARKER_TYPE + "=2"
                + " OR "
                + KEY_MARKER_TYPE + "=3" + ")", null) > 0;
    }

    public boolean deleteAllSelections(long id_book) {
        return mDb.delete(TABLE_MARKER, KEY_MARKER_BOOK_ID + "=" + id_book + " AND " + KEY_MARKER_TYPE
                + " = 0", null) > 0;
    }

    public boolean deleteAllNotes(long id_book) {
        return mDb.delete(TABLE_MARKER, KEY_MARKER_BOOK_ID + "=" + id_book + " AND " + KEY_MARKER_TYPE
                + " = 1", null) > 0;
    }

    /**
     * Writes the book id into every settings row without touching the other preferences.
     */
    public boolean updateUserLastOpenedBook(long idBook) {
        ContentValues args = new ContentValues();
        args.put(KEY_USER_LAST_OPENED_BOOK, idBook);

        return mDb.update(TABLE_USER_SETTINGS, args, null, null) > 0;
    }

    /**
     * Replaces only the presentation text; the page and chapter columns keep their old values.
     */
    public boolean updateMarker(int id, String text) {
        ContentValues args = new ContentValues();
        args.put(KEY_MARKER_PRESENTATION, text);

        return mDb.update(TABLE_MARKER, args, KEY_MARKER_ID + " = " + id, null) > 0;
    }

    public Cursor fetchLastOpenedBook() {
        return mDb.query(TABLE_USER_SETTINGS, new String[] { KEY_USER_DAY_NIGHT_MODE,
                KEY_PDF_USER_FONT_SIZE, KEY_EPUB_USER_FONT_SIZE, KEY_USER_LAST_OPENED_BOOK,
                KEY_USER_TABLETTE_LANDSCAPE_MODE, KEY_USER_LAST_OPENED_PAGE }, null, null, null, null, null);
    }

    /**
     * The location is passed as a bound argument, so it is matched as a literal string against the
     * start column of bookmark rows of any book.
     */
    public Cursor fetchBookmarkWithLocation(String locationStart)
    {
        return mDb.query(TABLE_MARKER,  PROJECTION_MARKER,
                KEY_MARKER_START + "=? AND (" + KEY_MARKER_TYPE + "=2" +
                " OR " + KEY_MARKER_TYPE + "=3" + ")",
                new String[] { String.valueOf(locationStart) }, null, null, null);
    }

    /**
     * Creates and migrates the schema; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A fresh install gets the full current schema from the create strings, so onUpgrade does
         * not run for it.
         */
        @Override
        public void onCreate(SQLiteDatabase dataBase) {
            dataBase.execSQL(TABLE_MARKER_CREATE);
            dataBase.execSQL(TABLE_USER_SETTINGS_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase dataBase, int oldVersion,
                int newVersion) {
            // The blocks run in order, so a version 35 database passes through this block and then
            // the one below, while versions 36 to 47 only run the one below.
            if (oldVersion == 35)
            {
                // If any statement throws an SQLException it is logged, the transaction ends
                // without being marked successful and this block's changes roll back; onUpgrade
                // then carries on with the next step.
                dataBase.beginTransaction();
                try
                {
                    dataBase.execSQL("ALTER TABLE " + TABLE_USER_SETTINGS + " ADD COLUMN "
                            + KEY_USER_TABLETTE_LANDSCAPE_MODE + " INTEGER NOT NULL DEFAULT -1;");

                    dataBase.execSQL("ALTER TABLE " + TABLE_MARKER + " ADD COLUMN "
                            + KEY_MARKER_PAGE + " INTEGER;");
                    dataBase.execSQL("ALTER TABLE " + TABLE_MARKER + " ADD COLUMN "
                            + KEY_MARKER_CHAPITRE + " INTEGER;");
                    dataBase.execSQL("ALTER TABLE " + TABLE_MARKER + " ADD COLUMN "
                            + KEY_MARKER_PRESENTATION + " TEXT;");

                    ContentValues args = new ContentValues();
                    // Sets the read mode of every existing settings row to the sensor orientation
                    // constant of ActivityInfo.
                    args.put(KEY_USER_READ_MODE, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    boolean updateUserOrientation = (dataBase.update(TABLE_USER_SETTINGS, args, null, null) > 0);
                    Log.d(LOG_TAG, "updateUserOrientation = " + updateUserOrientation);
                    dataBase.setTransactionSuccessful();
                } catch (SQLException sqle) {
                    Log.e(LOG_TAG, sqle.toString());

                } finally {
                    dataBase.endTransaction();
                }

                // Runs after the transaction has ended, so it happens whether or not the column
                // additions succeeded.
                dataBase.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
            }

            if (oldVersion < 48)
            {
                // Adds the two Adobe id columns; an SQLException, for example from a column that
                // already exists, rolls back both additions and is only logged.
                dataBase.beginTransaction();
                try
                {
                    dataBase.execSQL("ALTER TABLE " + TABLE_USER_SETTINGS + " ADD COLUMN "
                            + KEY_USER_DEFAULT_ADOBEID + " TEXT NOT NULL DEFAULT '';");

                    dataBase.execSQL("ALTER TABLE " + TABLE_USER_SETTINGS + " ADD COLUMN "
                            + KEY_USER_DEFAULT_ADOBEID_PASSWORD + " TEXT NOT NULL DEFAULT '';");

                    dataBase.setTransactionSuccessful();

                } catch (SQLException sqle) {
                    Log.e(LOG_TAG, sqle.toString());

                } finally {
                    dataBase.endTransaction();
                }

            }
        }
    }

}
