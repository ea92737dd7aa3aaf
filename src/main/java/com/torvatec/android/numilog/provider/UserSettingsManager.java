/*
 * Holds one reader's display settings in fields: orientation and read modes, day/night mode, PDF
 * zoom factor, EPUB font size, and the last opened book and page. The constructor fills them, and
 * saveUserPreferences writes them back. NumilogUtils.userIsConnected picks the store: when it is
 * true, DataBaseNumilog is used; otherwise a private SharedPreferences file with the same key
 * names. Setters only change the fields, so a change is kept only once saveUserPreferences runs.
 * The zoom and font helpers derive their values from integer resources.
 */
package com.torvatec.android.numilog.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.util.Log;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.utils.NumilogUtils;

/**
 * Responsible of retrieving/saving in dbase or shared preferences the following parameters :
 * 
 * - readMode 
 * - light/night
 * -read font
 * -last opened book id
 * 
 *
 */
public class UserSettingsManager {
	private static final String LOG_TAG = UserSettingsManager.class.getSimpleName();
	
	int mTabletteLandscapeMode;
	int mReadMode;
	int mDayNightMode;
	float mPdfZoomFactor;
	int mEpubFontSize;
	long mLastOpenedBookId;
	int mLastOpenedPage;
	
	Context mContext;
	
	/**
	 * Screen scale factor; only loadUserPreferences reads it, as the multiplier for the default
	 * EPUB font size when no shared preference is stored.
	 */
	private double scale;
	
	/**
	 * No empty constructor to force context specification.
	 * 
	 */
	@SuppressWarnings("unused")
	private UserSettingsManager(){		
	}
	
	
	
	
	/**
	 * Mandatory constructor that loads user preferences. Settings can then be accessed.
	 * @param c
	 * @param scale 
	 */
	public UserSettingsManager(Context c, double scale) {
		this.mContext = c;
		this.scale = scale;
		// Must come after both assignments, because the shared-preferences branch reads mContext
		// and passes scale to getEpubMinFont for its default.
		loadUserPreferences();
	}


	/**
	 * Write settings in dbase if the user is connected, otherwise in shared preferences.
	 */
	public void saveUserPreferences() {
		// Connection state is checked again at save time, so if it changed since loading, values
		// are written to the other store than the one they came from.
		if (NumilogUtils.userIsConnected(mContext)) {
			//Save in dbase
			DataBaseNumilog dbHelper = new DataBaseNumilog(mContext);
			dbHelper.open();
                        dbHelper.updateNumilogUserPreferences(
                                mTabletteLandscapeMode,
				mReadMode,
				mDayNightMode,
				mPdfZoomFactor,
				mEpubFontSize,
				mLastOpenedBookId,
				mLastOpenedPage);						
			dbHelper.close();
		}
		else {
			SharedPreferences prefs = mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();			
                        editor.putInt("tablette_landscape_mode", mTabletteLandscapeMode);
                        editor.putInt("read_mode", mReadMode);
                        editor.putInt("day_night_mode", mDayNightMode );
                        // The zoom factor is stored under the key "pdf_font_size", the same key
                        // loadUserPreferences reads it from.
                        editor.putFloat("pdf_font_size", mPdfZoomFactor);
                        editor.putInt("epub_font_size", mEpubFontSize);
                        editor.putLong("last_opened_book", mLastOpenedBookId);
                        editor.putInt("last_opened_page", mLastOpenedPage);
                        // commit writes synchronously and returns a success flag, which is ignored
                        // here.
                        editor.commit();
			
		}
		
	}
	
	
	/**
	 * Load settings from dbase if the user is connected, otherwise from shared preferences. If a shared preference is not set, loads a default value.
	 */
	private void loadUserPreferences() {
		if (NumilogUtils.userIsConnected(mContext)) {
			DataBaseNumilog dbHelper = new DataBaseNumilog(mContext);
			dbHelper.open();
			
			Cursor cursorContent = dbHelper.fetchNumilogUserPreferences();
			// If the cursor is null or has no rows, no field is assigned, so each keeps its Java
			// default (0). This differs from the shared-preferences branch, which applies explicit
			// defaults.
			if (cursorContent != null) {
				if (cursorContent.getCount() > 0) {
					cursorContent.moveToFirst();
					// Each row overwrites every field, so with several rows the last one wins.
					do {
                                                mDayNightMode = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("day_night_mode"));
                                                mLastOpenedBookId = cursorContent.getLong(cursorContent.getColumnIndexOrThrow("last_opened_book"));
                                                mPdfZoomFactor = cursorContent.getFloat(cursorContent.getColumnIndexOrThrow("pdf_font_size"));
                                                mEpubFontSize = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("epub_font_size"));
                                                mReadMode = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("read_mode"));
                                                mTabletteLandscapeMode = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("tablette_landscape_mode"));
						mLastOpenedPage = cursorContent.getInt(cursorContent.getColumnIndexOrThrow("last_opened_page"));						
					} while (cursorContent.moveToNext());	
				} 
				cursorContent.close();				
			}
			dbHelper.close();	
		}
		else {
			SharedPreferences prefs = mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
			// When the key is missing, the landscape mode defaults to -1, the read mode to sensor
			// orientation, and the day/night mode, last book and last page to 0.
			mTabletteLandscapeMode = prefs.getInt("tablette_landscape_mode", -1);
			mReadMode = prefs.getInt("read_mode", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			mDayNightMode = prefs.getInt("day_night_mode", 0);
			// When no zoom is stored, the default is the first zoom resource divided by 10.
			mPdfZoomFactor = prefs.getFloat("pdf_font_size", getPdfZoomFactor1());
			// When no size is stored, the default is the scaled minimum font, e.g. a resource of
			// 12 with scale 1.5 gives 18.
			mEpubFontSize = prefs.getInt("epub_font_size", getEpubMinFont(scale));
			mLastOpenedBookId = prefs.getLong("last_opened_book", 0);
			mLastOpenedPage = prefs.getInt("last_opened_page", 0);
		}
	}
	
	/**
	 * Resources hold zoom levels as integers in tenths, so a resource value of 15 yields 1.5f.
	 */
	private float getPdfZoomFactor(int id) {
		int value = mContext.getResources().getInteger(id);		
		return value/10.0f;
	}
		
	public float getPdfZoomFactor1() {
		return getPdfZoomFactor(R.constants.pdf_zoom_1);
	}

	public float getPdfZoomFactor2() {
		return getPdfZoomFactor(R.constants.pdf_zoom_2);
	}
	
	public float getPdfZoomFactor3() {
		return getPdfZoomFactor(R.constants.pdf_zoom_3);
	}
	
	public float getPdfZoomFactor4() {
		return getPdfZoomFactor(R.constants.pdf_zoom_4);
	}
	
	
	/**
	 * Uses the scale argument, not the field, and intValue truncates toward zero, e.g. 12 × 1.33 =
	 * 15.96 gives 15. The max and step helpers below compute their results the same way.
	 */
	public int getEpubMinFont(double scale) {
		int minFontSize = mContext.getResources().getInteger(R.constants.epub_font_size_min);
		Double minFontScaled = minFontSize * scale;
		Log.d(LOG_TAG, "getEpubMinFont : "+minFontSize+" scale : "+scale+" minFontScaled "+minFontScaled);
		return minFontScaled.intValue();
	}
	
	public int getEpubMaxFont(double scale) {
		int maxFontSize = mContext.getResources().getInteger(R.constants.epub_font_size_max);
		Double maxFontScaled = maxFontSize * scale;
		Log.d(LOG_TAG, "getEpubMaxFont : "+maxFontSize+" scale : "+scale+" maxFontScaled "+maxFontScaled);
		return maxFontScaled.intValue();
	}
	
	public int getEpubFontStep(double scale) {
		int stepFontSize = mContext.getResources().getInteger(R.constants.epub_font_size_step);
		Double stepFontScaled = stepFontSize * scale;
		Log.d(LOG_TAG, "getEpubFontStep : "+stepFontSize+" scale : "+scale+" stepFontScaled "+stepFontScaled);
		return stepFontScaled.intValue();
	}
	
	public int getmReadMode() {
		return mReadMode;
	}

	public void setmReadMode(int mReadMode) {
		this.mReadMode = mReadMode;
	}

	public int getTabletteLandscapeMode() {
		return mTabletteLandscapeMode;
	}

	public void setTabletteLandscapeMode(int tabletteLandscapeMode) {
		this.mTabletteLandscapeMode = tabletteLandscapeMode;
	}
	
	

	public int getmDayNightMode() {
		return mDayNightMode;
	}

	public void setmDayNightMode(int mDayNightMode) {
		this.mDayNightMode = mDayNightMode;
	}	
	
	/**
	 * Returns the loaded or last set value; use getPdfZoomFactor1 through 4 to read the resource
	 * levels.
	 */
	public float getPdfZoomFactor() {
		return mPdfZoomFactor;
	}

	public int getEpubFontSize() {
		return mEpubFontSize;
	}

	public void setPdfZoomFactor(float pdfZoomFactor) {
		this.mPdfZoomFactor = pdfZoomFactor;
	}

	public void setEpubFontSize(int epubFontSize) {
		this.mEpubFontSize = epubFontSize;
	}




	public long getmLastOpenedBookId() {
		return mLastOpenedBookId;
	}




	public void setmLastOpenedBookId(long mLastOpenedBookId) {
		this.mLastOpenedBookId = mLastOpenedBookId;
	}
	
	
}
