package com.torvatec.android.numilog.provider;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.models.Marker;

import java.util.ArrayList;

/**
 * Responsible of retrieving/saving in dbase bookmark, notes and selections
 * 
 *
 */
public class MarkerManager {
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;
	private static final String LOG_TAG = MarkerManager.class.getSimpleName();
	
	long mIdBook;
	
	ArrayList<Marker> mListSelections;
	ArrayList<Marker> mListBookMarks;
	ArrayList<Marker> mListNotes;
	
	/**
	 * Set the id book to allow to save markers for this book id
	 * @param id_book
	 */
	public MarkerManager(long id_book) {
		this.mIdBook = id_book;		
		
		// init markers arraylist
		this.mListSelections = new ArrayList<Marker>();
		this.mListBookMarks = new ArrayList<Marker>();
		this.mListNotes = new ArrayList<Marker>();		
	}

	/**
	 * Save booksmarks in dbase
	 * @param c
	 */
	public void saveBookMarks(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		// Saving replaces rather than merges: every stored bookmark of this book is deleted first,
		// then the whole in-memory list is written again, so a bookmark removed from the list
		// disappears from the database.
		dbHelper.deleteAllBookmarks(mIdBook);
		for (int i=0;i<mListBookMarks.size();i++) {	
			// Pages are stored as whole numbers, so the page is floored before insertion; a page
			// value of 12.7 is stored as 12.
			addMarkerAndSetID(dbHelper, mListBookMarks.get(i), 
					mListBookMarks.get(i).getStart().toString(), 
					"", mListBookMarks.get(i).getTextAnnotation(), 
					mListBookMarks.get(i).getType(), 
					(int)Math.floor(mListBookMarks.get(i).getPage()),
					mListBookMarks.get(i).getChapter());
		}
		dbHelper.close();
	}

	/**
	 * Save booksmarks in dbase
	 * @param c
	 * @param mPageCount 
	 * @param mPageDirection 
	 */
	public void saveBookMarks(Context c, int mPageCount, int mPageDirection) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		// Same full delete-then-rewrite as the other save, but the page count and page direction
		// are also stored with each bookmark.
		dbHelper.deleteAllBookmarks(mIdBook);
		for (int i=0;i<mListBookMarks.size();i++) {	
			addMarkerAndSetID(dbHelper, mListBookMarks.get(i), 
					mListBookMarks.get(i).getStart().toString(), 
					"", 
					mListBookMarks.get(i).getTextAnnotation(), 
					mListBookMarks.get(i).getType(), 
					(int)Math.floor(mListBookMarks.get(i).getPage()),
					mListBookMarks.get(i).getChapter(), 
					mPageCount, 
					mPageDirection);
		}
		dbHelper.close();
	}	
	
	/**
	 * Add marker in dbase and set its new id on the marker when insertion succeeded
	 * @param dbHelper
	 * @param marker
	 * @param start
	 * @param end
	 * @param textAnnotation
	 * @param type
	 * @param page
	 * @param chapter
	 */
	private void addMarkerAndSetID(DataBaseNumilog dbHelper, Marker marker, String start, String end, String textAnnotation, int type, int page, String chapter) {
		long res = dbHelper.addMarker(mIdBook, start, end, textAnnotation, type, page, chapter);
		// A result of zero or less leaves the marker's previous id untouched, so a failed insert
		// is not visible to the caller except through that unchanged id.
		if (res > 0) {
			marker.setIdMarker(res);
		}
	}
	
	/**
	 * Add marker in dbase and set its new id on the marker when insertion succeeded
	 * @param dbHelper
	 * @param marker
	 * @param start
	 * @param end
	 * @param textAnnotation
	 * @param type
	 * @param page
	 * @param chapter
	 * @param mPageCount 
	 * @param mPageDirection 
	 */
	private void addMarkerAndSetID(DataBaseNumilog dbHelper, Marker marker, String start, String end, String textAnnotation, int type, int page, String chapter, int mPageCount, int mPageDirection) {
		long res = dbHelper.addMarker(mIdBook, start, end, textAnnotation, type, page, chapter, mPageCount, mPageDirection);
		if (res > 0) {
			marker.setIdMarker(res);
		}
	}	

	/**
	 * Load bookmarks from db
	 * @param c
	 */
	public void loadBookMarks(Context c) {
		Marker mrk;
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursorContent = dbHelper.fetchBookmarks(mIdBook);
		if (cursorContent != null) {
			// An empty cursor is closed without reading anything; the do/while below relies on
			// this check, since it reads a row before testing moveToNext.
			if (cursorContent.getCount() > 0) {
				cursorContent.moveToFirst();
				int i=0;
				do {
					i++;
					mrk = getMarkerFromCursor(cursorContent);
					mListBookMarks.add(mrk);
				} while (cursorContent.moveToNext());
			} 
			cursorContent.close();			
			// The database is closed only inside the non-null branch, so when fetchBookmarks
			// returns null the helper stays open.
			dbHelper.close();
		}		
	}

	/**
	 * Retrieve marker from current cursor position
	 * @param cursorContent
	 * @return
	 */
	private static Marker getMarkerFromCursor(Cursor cursorContent) {
		long id_marker;
		long id_book;
		String start;
		String end;
		String text_notes;
		int type;
		int page;
		String chapter;
		// Columns are looked up by name with getColumnIndexOrThrow, so a missing column throws
		// IllegalArgumentException instead of yielding a default.
		id_marker = cursorContent.getLong(cursorContent.getColumnIndexOrThrow("_id"));
		id_book = cursorContent.getLong(cursorContent.getColumnIndexOrThrow("id_book"));
		start = cursorContent.getString(cursorContent.getColumnIndexOrThrow("start"));
		end = cursorContent.getString(cursorContent.getColumnIndexOrThrow("end"));
		text_notes = cursorContent.getString(cursorContent.getColumnIndexOrThrow("text_annotation"));
		type = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("marquer_type"));
		page = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("marquer_page"));
		chapter = cursorContent.getString(cursorContent.getColumnIndexOrThrow("marquer_chapitre"));
		
		return new Marker(id_marker, id_book, text_notes, start, end, type, page, chapter);			
	}
	
	public void addBookMark(Marker m) {
		mListBookMarks.add(m);
	}
	
	public void deleteBookMark(Marker m) {
		// ArrayList.remove relies on Marker.equals, so only an element equal to the given one is
		// removed; the database is unchanged until the next save.
		mListBookMarks.remove(m);
	}
	
	
	/**
	 * Saves selection to dbase
	 * @param c
	 */
	public void saveSelections(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		dbHelper.deleteAllSelections(mIdBook);		
		for (int i=0;i<mListSelections.size();i++) {		
			addMarkerAndSetID(dbHelper, 
					mListSelections.get(i), 
					mListSelections.get(i).getStart().toString(), 
					mListSelections.get(i).getEnd().toString(),
					mListSelections.get(i).getTextAnnotation(), 
					Constants.MARKER_TYPE_SELECTION, 
					(int)Math.floor(mListSelections.get(i).getPage()),
					mListSelections.get(i).getChapter());						
		}
		dbHelper.close();	
	}
	
	/**
	 * Saves notes to dbase
	 * @param c
	 */
	public void saveNotes(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		dbHelper.deleteAllNotes(mIdBook);		
		for (int i=0;i<mListNotes.size();i++) {
			addMarkerAndSetID(dbHelper, 
					mListNotes.get(i), 
					mListNotes.get(i).getStart().toString(), 
					mListNotes.get(i).getEnd().toString(), 
					mListNotes.get(i).getTextAnnotation(), 
					Constants.MARKER_TYPE_NOTE, 
					(int)Math.floor(mListNotes.get(i).getPage()),
					mListNotes.get(i).getChapter());
		}		
		dbHelper.close();		
	}	
	
	/**
	 * Load selections from dbase
	 * @param c
	 */
	public void loadSelections(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursorContent = dbHelper.fetchSelections(mIdBook);
		if (cursorContent != null) {
			if (cursorContent.getCount() > 0) {
				Marker mrk;
				cursorContent.moveToFirst();
				int i=0;
				do {
					i++;
					mrk = getMarkerFromCursor(cursorContent);
					mListSelections.add(mrk);				
				} while (cursorContent.moveToNext());
			}
			cursorContent.close();				
			dbHelper.close();
		}		
	}

	public void addSelection(Marker m) {
		mListSelections.add(m);
	}
	
	public void deleteSelection(Marker m) {
		mListSelections.remove(m);
	}
	
	/**
	 * Edit an existing note.
	 * @param context
	 * @param idMarker
	 * @param annotation
	 */
	public void editNote(Context context, long idMarker, String annotation) {
		// search for marker		
		Log.d("NOTES", "mListNotes.size() = "+mListNotes.size());
		Log.d("NOTES", "idMarker = "+idMarker);
		for (int i=0;i<mListNotes.size();i++) {
			Log.d("NOTES", "current id marker = "+mListNotes.get(i).getIdMarker());
			// The match is on the marker id, which is set only after a successful save or a load,
			// so a note added since the last save is not found and nothing is updated.
			if (idMarker == mListNotes.get(i).getIdMarker()) {
				// update in list			
				mListNotes.get(i).setTextAnnotation(annotation);
				// update in dbase
				DataBaseNumilog dbHelper = new DataBaseNumilog(context);
				dbHelper.open();
				int res = dbHelper.editNote(idMarker, annotation);
				Log.d(LOG_TAG, "update note result : "+res);
				dbHelper.close();
				// Only the first note with this id is edited; the database is opened only when a
				// match exists.
				break;
			}
		}				
	}
	
	/**
	 * Load notes from dbase
	 * @param c
	 */
	public void loadNotes(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursorContent = dbHelper.fetchNotes(mIdBook);
		if (cursorContent != null) {
			if (cursorContent.getCount() > 0) {
				Marker mrk;
				cursorContent.moveToFirst();
				int i=0;
				do {
					i++;							
					mrk = getMarkerFromCursor(cursorContent);
					mListNotes.add(mrk);										
				} while (cursorContent.moveToNext());						
			} 
			cursorContent.close();				
			dbHelper.close();
		}		
	}
	
	
	/**
	 * Get marker with given id
	 * @param c
	 * @param markerId
	 * @return Marker
	 */
	public static Marker getMarker(Context c, int markerId) {
		Marker marker = null;
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		// Returns null when no row matches the id.
		Cursor cursorContent = dbHelper.fetchMarker(markerId);
		if (cursorContent != null) {
			if (cursorContent.getCount() > 0) {
				cursorContent.moveToFirst();
				marker = getMarkerFromCursor(cursorContent);
			}
			cursorContent.close();
		}
		dbHelper.close();		
		return marker;
	}
	
	/**
	 * Add a new note to the notes list.
	 * @param context
	 * @param marker
	 */
	public void addNote(Context context, Marker marker) {
		mListNotes.add(marker);		
	}	

	public void deleteNote(Marker m) {
		mListNotes.remove(m);
	}
	/**
	 * Get list of selections.
	 * @return
	 */
	public ArrayList<Marker> getmListSelections() {
		return mListSelections;
	}

	public void setmListSelections(ArrayList<Marker> mListSelections) {
		// The given list is kept by reference, not copied, so later changes by the caller affect
		// what the next save writes.
		this.mListSelections = mListSelections;
	}

	public ArrayList<Marker> getmListBookMarks() {
		return mListBookMarks;
	}

	public void setmListBookMarks(ArrayList<Marker> mListBookMarks) {
		this.mListBookMarks = mListBookMarks;
	}

	public ArrayList<Marker> getmListNotes() {
		return mListNotes;
	}

	public void setmListNotes(ArrayList<Marker> mListNotes) {
		this.mListNotes = mListNotes;
	}

}
