/*
 * Static helpers for the reader app that wrap the local user table, shared preferences, screen
 * geometry, expiry arithmetic, promotional book setup and cover generation. Each database helper
 * creates its own DataBaseNumilog, opens it, reads or writes one thing and closes it again, so
 * callers never hold a connection. connectUser and deleteCurrentUser share the "last_user_connect"
 * timestamp: a successful login sets it, and deleting the user resets it to 0 so the next
 * connectUser call reconnects at once. getBookDirectory is the common storage root for
 * loadPromoBooks, extractBookId and generateCoverFromBook. The progress-dialog builders share two
 * static fields, a retry counter and the cancel listener.
 */
package com.torvatec.android.numilog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.system.DeviceInfo;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AccountResponseApi;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.Downloads;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumilogUtils {

	private static final String LOG_TAG = NumilogUtils.class.getSimpleName();

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	/**
	 * Opens a helper just for this update and returns the boolean reported by
	 * updateNumilogUserPartialCard.
	 */
	public static boolean updateUserPartialCard(Context c, String partialCodeNumber) {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(c);
		mDbHelper.open();
		boolean result = mDbHelper.updateNumilogUserPartialCard(partialCodeNumber);
		mDbHelper.close();
		return result;
	}

	/**
	 * Reads the "email" column of the first user row; returns null when there is no row or the
	 * column is null, closing the cursor and helper on both paths.
	 */
	public static String getUserLogin(Context c) {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(c);
		mDbHelper.open();
		Cursor cursorUserDetail = mDbHelper.fetchNumilogUser();
		if (cursorUserDetail.getCount() > 0) {
			cursorUserDetail.moveToFirst();
			String email = cursorUserDetail.getString(cursorUserDetail.getColumnIndex("email"));
			if (email != null) {
				cursorUserDetail.close();
				mDbHelper.close();
				return email;
			}
		}
		cursorUserDetail.close();
		mDbHelper.close();
		return null;
	}

	/**
	 * The ebsid is read first through getUserEbsid, which opens and closes its own helper, so it
	 * falls back to the default library resource when no user is stored.
	 */
	public static void connectUser(Context context) {
		String ebsid = getUserEbsid(context);
		// get connexion parameter
		DataBaseNumilog mDbHelper = new DataBaseNumilog(context);
		mDbHelper.open();
		Cursor cursorUserDetail = mDbHelper.fetchNumilogUser();
		if ((cursorUserDetail != null) && (cursorUserDetail.getCount() != 0)) {
			SharedPreferences prefs = context.getSharedPreferences("com.torvatec.library.preferences",
					Context.MODE_PRIVATE);
			// A stored value of 0 means no login has been recorded, either never or since
			// deleteCurrentUser reset it.
			long lastUserConnect = prefs.getLong("last_user_connect", 0);
			// on peut automatiquement se connecter si le temps écoulé depuis le
			// dernier login est supérieur à 1 minute
			if ((lastUserConnect < System.currentTimeMillis() - (60 * 1000)) || (lastUserConnect == 0)) {
				cursorUserDetail.moveToFirst();
				String email = cursorUserDetail.getString(cursorUserDetail.getColumnIndex("email"));
				String password = cursorUserDetail.getString(cursorUserDetail.getColumnIndex("password"));
				try {
					AccountResponseApi connect = NumilogApi.getInstance(context).connectToNumilogAPIPost(ebsid,
							email, password);
					// Only an "OK" code refreshes the timestamp, so a rejected login is retried on
					// the next call instead of waiting a minute; a RuntimeException from the API
					// call or from a null code is logged and leaves the timestamp unchanged.
					if (connect.getCode().equals("OK")) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("last_user_connect", System.currentTimeMillis());
						editor.commit();
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, String.valueOf(e.getMessage()), e);
				}
			}
		}
		if (cursorUserDetail != null) {
			cursorUserDetail.close();
		}
		mDbHelper.close();
	}

	/**
	 * A user counts as connected when the first stored row has a non-null email; the server is not
	 * contacted.
	 */
	public static boolean userIsConnected(Context c) {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(c);
		mDbHelper.open();
		Cursor cursorUserDetail = mDbHelper.fetchNumilogUser();
		if (cursorUserDetail.getCount() > 0) {
			cursorUserDetail.moveToFirst();
			String login = cursorUserDetail.getString(cursorUserDetail.getColumnIndex("email"));
			if (login != null) {
				cursorUserDetail.close();
				mDbHelper.close();
				return true;
			}
		}
		cursorUserDetail.close();
		mDbHelper.close();
		return false;
	}

	/**
	 * Deletes only when exactly one user row exists; zero or several rows return false and leave
	 * the table untouched.
	 */
	public static boolean deleteCurrentUser(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchNumilogUser();
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				boolean deleteUser = dbHelper.deleteCurrentUser();
				cursor.close();
				dbHelper.close();
				// The helper is already closed here, so the preference reset happens after the
				// database work and only when the delete reported success.
				if (deleteUser) {
					// reset du last_connect_user à 0 pour bentoriser une
					// nouvelle connextion
					SharedPreferences preferences = c.getSharedPreferences("com.torvatec.library.preferences",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("last_user_connect", 0);
					editor.commit();
					return true;
				} else {
					return false;
				}

			} else {
				cursor.close();
			}
		}
		dbHelper.close();
		return false;
	}

	/**
	 * Falls back to the default_library resource both when no user row exists and when the row's
	 * ebsid column is null, so the result is never null.
	 */
	public static String getUserEbsid(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchNumilogUser();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String ebsid = cursor.getString(cursor.getColumnIndex("ebsid"));
				cursor.close();
				dbHelper.close();
				if (ebsid != null) {
					return ebsid;
				} else {
					return c.getString(R.constants.default_library);
				}
			} else {
				cursor.close();
			}
		}
		dbHelper.close();
		return c.getString(R.constants.default_library);
	}

	/**
	 * Same lookup pattern as getUserEbsid, with the literal "NumilogEbooks" as the fallback for a
	 * missing row or a null library_name.
	 */
	public static String getUserNameLibrary(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchNumilogUser();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String libraryName = cursor.getString(cursor.getColumnIndex("library_name"));
				cursor.close();
				dbHelper.close();
				if (libraryName != null) {
					return libraryName;
				} else {
					return "NumilogEbooks";
				}
			} else {
				cursor.close();
			}
		}
		dbHelper.close();
		return "NumilogEbooks";
	}

	/**
	 * Adds the selection_dx dimension in pixels after truncating x toward zero; it undoes
	 * convertXtoSDKFormat, e.g. with an offset of 10, 105 becomes 95 there and 95 comes back here
	 * as 105.
	 */
	public static int reconvertXtoRealFormat(Context context, double x) {
		return (int) x + context.getResources().getDimensionPixelSize(R.dimen.selection_dx);
	}

	public static int reconvertYtoRealFormat(Context context, double y) {
		return (int) y + context.getResources().getDimensionPixelSize(R.dimen.selection_dy);
	}

	/**
	 * Subtracts the selection_dx offset so view coordinates line up with the coordinates used by
	 * the reading engine; the Y pair works the same way with selection_dy.
	 */
	public static int convertXtoSDKFormat(Context context, int x) {
		return x - context.getResources().getDimensionPixelSize(R.dimen.selection_dx);
	}

	public static int convertYtoSDKFormat(Context context, int y) {
		return y - context.getResources().getDimensionPixelSize(R.dimen.selection_dy);
	}

	// permuter la liste reçue
	public static ArrayList<BookProduct> permuterProduct(ArrayList<BookProduct> listProduct) {
		// Builds a new list in reverse order without touching the input; a null input yields an
		// empty list rather than null.
		ArrayList<BookProduct> listBookTmp = new ArrayList<BookProduct>();
		if (listProduct != null) {
			for (int i = listProduct.size() - 1; i >= 0; i--) {
				listBookTmp.add(listProduct.get(i));
			}
			return listBookTmp;
		} else {
			return listBookTmp;
		}

	}

	/**
	 * Counts OutOfMemoryError retries for the progress dialog; the public overloads reset it to 0
	 * before each build.
	 */
	private static int sCountMemoryException = 0;

	/**
	 * Public entry point that resets the retry counter and builds a cancelable dialog.
	 */
	public static Dialog getMyProgressDialog(Activity c, String msg) {
		sCountMemoryException = 0;
		return getMyProgressDialog(c, msg, true);
	}

	/**
	 * On OutOfMemoryError the method forces a collection and calls itself once; the counter is
	 * then above 0, so a second failure stops recursion and returns whatever dialog exists, which
	 * may be null.
	 */
	private static Dialog getMyProgressDialog(Activity c, String msg, boolean cancelable) {
		Dialog dialog = null;
		try {
			dialog = new Dialog(c, R.style.Theme_CustomDialog);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.progress_dialog);

			TextView tv_title = (TextView) dialog.findViewById(R.id.text);
			tv_title.setText(msg);

			dialog.setCancelable(cancelable);
		} catch (OutOfMemoryError e) {
			if (sCountMemoryException < 1) {
				System.gc();
				sCountMemoryException++;
				sCountMemoryException++;
				dialog = getMyProgressDialog(c, msg, cancelable);
			}
		}

		return dialog;
	}

	/**
	 * Same as the plain builder, but routes cancellation to the given listener.
	 */
	public static Dialog getMyProgressDialog(final DialogListener l, Activity c, String msg) {
		sCountMemoryException = 0;
		return getMyProgressDialog(l, c, msg, true);
	}

	private static Dialog getMyProgressDialog(final DialogListener l, Activity c, String msg, boolean cancelable) {
		// The listener is stored in a static field shared by every dialog from this overload, so a
		// cancel on an older dialog notifies whichever listener was registered last.
		mDialogListener = l;

		Dialog mDialog = getMyProgressDialog(c, msg, cancelable);

		// Cancelling by the back key dismisses the dialog before the listener runs.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mDialogListener.onCancelDialog();

			}
		});

		return mDialog;
	}

	/**
	 * Fetches selections, notes or bookmarks of one book depending on typeMarker; an unrecognised
	 * type leaves the cursor null and the adapter is built without data.
	 */
	public static SimpleCursorAdapter getMyCursorAdapter(int typeMarker, long idBook, Context c) {
		Cursor mMarkerCursor = null;
		switch (typeMarker) {

		case Constants.MARKER_TYPE_SELECTION:

			DataBaseNumilog dbHelper = new DataBaseNumilog(c);
			dbHelper.open();
			mMarkerCursor = dbHelper.fetchSelections(idBook);
			Log.d("TAG", "selections Cursor " + mMarkerCursor.getCount());
			dbHelper.close();

			break;

		case Constants.MARKER_TYPE_NOTE:

			DataBaseNumilog dbHelpernote = new DataBaseNumilog(c);
			dbHelpernote.open();
			mMarkerCursor = dbHelpernote.fetchNotes(idBook);
			Log.d("TAG", "MarkerCursor " + mMarkerCursor.getCount());
			dbHelpernote.close();

			break;

		case Constants.MARKER_TYPE_BOOKMARK:

			DataBaseNumilog dbHelperbookmark = new DataBaseNumilog(c);
			dbHelperbookmark.open();
			mMarkerCursor = dbHelperbookmark.fetchBookmarks(idBook);
			Log.d("TAG", "bookmark Cursor " + mMarkerCursor.getCount());
			dbHelperbookmark.close();

			break;
		}

		// The three column names map in order to the marker text, the delete image and the
		// presentation text views of list_item_marker.
		return new SimpleCursorAdapter(c, R.layout.list_item_marker, mMarkerCursor, new String[] { "text_annotation",
				"_id", "marquer_presentation" }, new int[] { R.id.text_marker, R.id.img_delete,
				R.id.text_marker_presentation });
	}

	/**
	 * 
	 * @return time
	 */
	public static String getTimeStmp() {
		// Drops the last three digits of the millisecond clock, which gives whole seconds as text,
		// e.g. "12345678" becomes "12345".
		String millisecond = String.valueOf(System.currentTimeMillis());
		return millisecond.substring(0, millisecond.length() - 3);
	}

	/**
	 * Check if the email enter respect a good email structure
	 * 
	 * @param email
	 *            : email of the user select
	 * @return true : if the email is ok, false else
	 */
	public static boolean validateEmail(final String email) {
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Get the current password for the current user
	 * 
	 * @return String password
	 */
	public static String getCurrentUserPassword(Context c) {
		DataBaseNumilog dbHelper = new DataBaseNumilog(c);
		dbHelper.open();
		Cursor cursor = dbHelper.fetchNumilogUser();
		if (cursor != null) {
			// Unlike getUserLogin, which takes the first of any number of rows, this returns a
			// password only when exactly one user row exists and null otherwise.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				String password = cursor.getString(cursor.getColumnIndex("password"));
				cursor.close();
				dbHelper.close();
				return password;
			} else {
				cursor.close();
			}
		}
		dbHelper.close();
		return null;
	}

	/**
	 * 
	 * @param c
	 * @return true if it is the first launch of the application else false
	 */
	public static boolean isFirstApplicationLaunch(Context c) {
		// Defaults to true, so the launch counts as the first until setFirstApplicationLaunchFalse
		// has committed false.
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("isFirstApplicationLaunch", true);
	}

	public static void setFirstApplicationLaunchFalse(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirstApplicationLaunch", false);
		editor.commit();
	}

	public static boolean isPromoBooksLoaded(Context c) {
		// Defaults to false until setPromoBooksLoaded stores a value.
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("isPromoBooksLoaded", false);
	}

	public static void setPromoBooksLoaded(Context c, boolean promoBookLoaded) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPromoBooksLoaded", promoBookLoaded);
		editor.commit();
	}

	/**
	 * Returns the current calendar year followed by the nine next years as strings, in ascending
	 * order.
	 */
	public static String[] get10NextYears() {
		String[] years = new String[10];

		int currentYear = Calendar.getInstance().get(Calendar.YEAR);

		for (int i = 0; i < 10; i++) {
			years[i] = String.valueOf(currentYear++);
		}

		return years;
	}

	/*
	 * Utilitaires sur la date d'expiration
	 */
	public static String formatMyDate(int year, int month) {
		// Output is the two-digit month then two-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("MMyy");

		// The deprecated Date setters read the year as an offset from 1900 and the month as
		// zero-based, so the arguments are taken that way; the time of day stays that of the
		// current moment.
		Date date = new Date();
		date.setDate(1);
		date.setMonth(month);
		date.setYear(year);

		return formatter.format(date);
	}

	/**
	 * Reads the two characters after the first "ch" as the chapter number, e.g. "ch05#p3" gives 5;
	 * without "ch" it returns 0.
	 */
	public static int getChapterNumberFromLocation(String bookMarkLocation) {
		boolean hasChapter = bookMarkLocation.contains("ch");
		int ch = 0;
		String chapter = "";
		if (hasChapter) {
			// Fewer than two characters after "ch" makes substring throw, since only
			// NumberFormatException is caught below.
			chapter = bookMarkLocation.split("ch")[1].substring(0, 2);
			ch = 1;
		} else {
			return ch;
		}

		// When the two characters are not digits, the parse fails and 1 is returned, which marks a
		// chapter that is present but unreadable.
		try {
			ch = Integer.valueOf(chapter);
		} catch (NumberFormatException e) {
		}
		return ch;
	}

	public static String getChapterFromLocation(String bookMarkLocation) {

		// Returns the text before the first "#", or the whole string when there is none; split can
		// give an empty array for input such as "#", and then "" is returned.
		String[] chap = bookMarkLocation.split("#");
		if (chap.length > 0) {
			return chap[0];
		} else {
			return "";
		}
	}

	/**
	 * Always ends with "/", so callers append a file name directly.
	 */
	public static String getBookDirectory(Context context) {
		// init Book directory
		String path = null;
		// The two named device models store books on /mnt/flash only when it is writable; other
		// devices use external storage only when it is mounted.
		if ((DeviceInfo.GetDeviceModel().compareTo("CT1002") == 0) || (DeviceInfo.GetDeviceModel().compareTo("PTT726") == 0)) {
			File flashFile = new File("/mnt/flash/");
			if (flashFile.canWrite()) {
				path = "/mnt/flash/" + context.getString(R.string.provider) + "/";
			}
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory().toString() + "/"
						+ context.getString(R.string.provider) + "/";
			}
		}
		// Both preferred locations failing falls back to the app's internal files directory.
		if (path == null) {
			path = context.getFilesDir().toString() + "/";
		}

		Log.d(LOG_TAG, "getBookDirectory " + path);
		return path;
	}

	/**
	 * Goes two levels deep: files in the directory, then for each subdirectory its direct files
	 * followed by the subdirectory itself; File.delete returns false for a directory that still
	 * has contents, so deeper trees are left in place.
	 */
	public static void deleteAllFile(String path) {
		// Walk a directory path to delete all subfile and subdirectory
		// and delete at the end the directory
		if (path != null) {
			File file = new File(path);
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					File f = new File(file, children[i]);
					if (f.isFile()) {
						f.delete();
					} else if (f.isDirectory()) {
						// travérse des sous dossiers
						String[] children2 = f.list();
						for (int j = 0; j < children2.length; j++) {
							File f2 = new File(f, children2[j]);
							if (f2.isFile()) {
								f2.delete();
							}
						}
						f.delete();
					}
				}
				file.delete();
			}

		}

	}

	/**
	 * append the param to the dots
	 * 
	 * @param voisins
	 * @return
	 */
	public static String appendTextWithDots(String voisins) {
		// A null argument yields just "..."; otherwise the text is wrapped on both sides, e.g.
		// "abc" becomes "...abc...".
		String dots = new String("...");
		if (voisins != null) {
			dots = dots.concat(voisins).concat("...");
		}
		return dots;
	}

	/**
	 * Returns the text after "UrlImage=" when that marker is present, otherwise the text after the
	 * covers host prefix; a URL without either part returns null, and a null URL throws.
	 */
	public static String getImageIdFromURL(String url) {
		String s = null;
		if (url.contains("UrlImage")) {
			String[] images = url.split("UrlImage=");
			if (images != null) {
				if (images.length > 1) {
					s = images[1];
				}
			}
		} else {
			String[] images = url.split("http://covers.example/");
			if (images != null) {
				if (images.length > 1) {
					s = images[1];
				}
			}
		}
		return s;
	}

	public static String getRequestNameWithoutNumilog(String requestName) {
		String s = "";
		if (requestName != null) {
			// The argument to split is a regular expression, so the leading dot matches any
			// character; "books.numilog.xml" gives "books", and a null name gives "".
			String[] values = requestName.split(".numilog");
			// An empty array results when the input consists only of a match, and the capitalised
			// spelling is then tried as the delimiter.
			if (values.length == 0) {
				values = requestName.split(".Numilog");
			}
			s = values[0];
		}
		return s;
	}

	/**
	 * Reads the size class from the configuration; only the small and normal classes return true,
	 * and large or bigger screens return false.
	 */
	public static boolean testIfSmartphoneScreen(Context context) {
		final int screenLayout = context.getResources().getConfiguration().screenLayout;
		boolean largeScreen = false;
		boolean normalScreen = false;
		boolean smallScreen = false;
		boolean exception = false;

		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			normalScreen = true;
		}

		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			smallScreen = true;
		}

		if ((largeScreen || normalScreen || smallScreen) && !exception) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Smartphone-class screens always render as portrait; a 6.2 to 8 inch device also does when
	 * its configuration orientation equals the portrait constant.
	 */
	public static boolean testIfPortraitRender(Activity act) {
		boolean isSmartPhoneScreen = testIfSmartphoneScreen(act);
		if (testIfTabletSizeBetweenSevenAndEightInch(act)) {
			if (act.getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				isSmartPhoneScreen = true;
			}
		}
		return isSmartPhoneScreen;
	}

	/**
	 * The metrics filled here are not read; the bounds test calls tabletSize, which measures the
	 * display again on each call.
	 */
	public static boolean testIfTabletSizeBetweenSevenAndEightInch(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.d(LOG_TAG, "Tablet diagonalInches is :" + tabletSize(act));
		return (tabletSize(act) >= 6.2) && (tabletSize(act) <= 8.0);
	}

	/**
	 * Diagonal in inches from pixel size over dpi on each axis, e.g. 1280 by 800 pixels at 213 dpi
	 * gives about 6.01 by 3.76 inches and a diagonal near 7.09, which falls in the 6.2 to 8.0
	 * band; any failure is logged and returns 0.
	 */
	public static double tabletSize(Activity act) {
		Log.d(LOG_TAG, "tabletSize");
		double size = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);

			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		} catch (Throwable t) {
			Log.e(LOG_TAG, "tabletSize throw eception : " + t.getMessage());
		}
		return size;

	}

	/**
	 * Leaves the URL unchanged when the configured size is already "PETITE" or the URL is not
	 * http(s); otherwise every "PETITE" in it is replaced by the configured size.
	 */
	public static String getUrlImageWithCorrectSize(Context context, String imageUrl) {
		String correctSize = context.getResources().getString(R.constants.img_size);

		if ((correctSize.equals("PETITE")) || (imageUrl.toLowerCase().startsWith("http") == false)) {
			return imageUrl;
		} else {
			return imageUrl.replace("PETITE", correctSize);
		}
	}

	/**
	 * Callback invoked when a progress dialog from the listener overload is cancelled.
	 */
	public static interface DialogListener {
		void onCancelDialog();
	}

	private static DialogListener mDialogListener;

	/**
	 * Opens a helper only for this lookup and returns whatever fetchNumilogUserDefaultAdobeId
	 * yields.
	 */
	public static String getNumilogUserAdobeId(Context context) {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(context);
		mDbHelper.open();
		String adobeId = mDbHelper.fetchNumilogUserDefaultAdobeId();
		mDbHelper.close();

		return adobeId;
	}

	/**
	 * Looks up the password stored for the given id through the same open, fetch and close
	 * sequence.
	 */
	public static String getNumilogUserAdobeIdPassword(String adobeId, Context context) {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(context);
		mDbHelper.open();
		String password = mDbHelper.fetchNumilogUserDefaultAdobeIdPassword(adobeId);
		mDbHelper.close();

		return password;
	}

	public static void startDownload() {
	}

	/**
	 * Takes the last "/" segment, upper-cases its first letter and strips a trailing ".pdf" or
	 * ".epub", e.g. "/sdcard/dir/myBook.epub" gives "MyBook"; null returns null.
	 */
	public static String getFileNameFromPath(String filePath) {
		String s = filePath;
		if (s != null) {
			String[] splitter = filePath.split("/");
			if (splitter != null && splitter.length > 0) {
				String filename = splitter[splitter.length - 1];
				if (filename != null && filename.length() > 0) {
					String firstLetter = filename.subSequence(0, 1).toString().toUpperCase();
					s = firstLetter + filename.substring(1);
					if (s.endsWith(".pdf")) {
						s = s.substring(0, s.length() - 4);
					}
					if (s.endsWith(".epub")) {
						s = s.substring(0, s.length() - 5);
					}
				}
			}
		}
		return s;
	}

	/**
	 * Hands out ids by decrementing a counter kept in the "book_details" preferences, so the first
	 * call returns -1, the next -2, and so on; each call commits the new value before returning.
	 */
	public static int getBookId(Context context) {
		int lastBookId;

		SharedPreferences prefs = context.getSharedPreferences("book_details",
				Context.MODE_PRIVATE);
		lastBookId = prefs.getInt("last_book_id", 0);
		lastBookId -= 1;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_book_id", lastBookId);
		editor.commit();

		return lastBookId;
	}

	/**
	 * Locks the activity to the orientation that matches its screen class.
	 */
	public static void requestOrientation(Activity activity) {
		Log.d(LOG_TAG, "start requestOrientation for :" + activity.getComponentName().flattenToString());
		Display d1;
		int mScreenWidth, mScreenHeight;

		WindowManager w = activity.getWindowManager();
		d1 = w.getDefaultDisplay();
		mScreenWidth = d1.getWidth();
		mScreenHeight = d1.getHeight();

		int sdk = android.os.Build.VERSION.SDK_INT;
		// Below SDK 8 there is no rotation query, so orientation is fixed only when the current
		// width and height contradict the screen class.
		if (sdk < 8) {
			if (NumilogUtils.testIfSmartphoneScreen(activity)) {
				if (mScreenWidth > mScreenHeight) {
					Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_PORTRAIT");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				if (mScreenWidth < mScreenHeight) {
					Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_LANDSCAPE");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		} else {
			// android > 2.1 has methode getRotation
			int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
			// Smartphone-class screens keep portrait; a 180 degree rotation maps to reverse
			// portrait on SDK 9 and later and to plain portrait before that.
			if (NumilogUtils.testIfSmartphoneScreen(activity)) {
				activity.getWindowManager().getDefaultDisplay().getRotation();
				if (orientation == Surface.ROTATION_180) {

					if (sdk < 9) {
						Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_PORTRAIT");
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_REVERSE_PORTRAIT");
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}
				} else {
					Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_PORTRAIT");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				// Larger screens use landscape the same way, with reverse landscape only for a 180
				// degree rotation on SDK 9 and later.
				if (orientation == Surface.ROTATION_180) {
					if (sdk < 9) {
						Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_LANDSCAPE");
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_LANDSCAPE");
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				} else {
					Log.d(LOG_TAG, "fixe orientation to  SCREEN_ORIENTATION_LANDSCAPE");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

		}
	}

	/**
	 * expirationDate is epoch milliseconds as text; a non-numeric value throws from Long.valueOf.
	 */
	public static String getTimeRemaining(String expirationDate, Context context) {
		Calendar expireCal = Calendar.getInstance();
		expireCal.setTimeInMillis(Long.valueOf(expirationDate));
		Date expiration = expireCal.getTime();

		Date now = Calendar.getInstance().getTime();

		long diff = expiration.getTime() - now.getTime();

		// Minutes and hours are the remainders inside the hour and day, e.g. a diff of 95,400,000
		// ms gives 1 day, 26 % 24 = 2 hours and 1590 % 60 = 30 minutes, shown as "1 days 2 hours
		// 30 minutes" with localized unit names.
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		int diffInDays = (int) ((expiration.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
		String returnedString = "";
		if (diffInDays > 0) {
			returnedString = diffInDays + " " + context.getString(R.string.days);
			if (diffHours > 0) {
				returnedString = returnedString + " " + diffHours + " " + context.getString(R.string.hours);
			}
			if (diffMinutes > 0) {
				returnedString = returnedString + " " + diffMinutes + " " + context.getString(R.string.minutes);
			}
		} else {
			if (diffHours > 0) {
				returnedString = returnedString + diffHours + " " + context.getString(R.string.hours);
			}
			if (diffMinutes > 0) {
				returnedString = returnedString + " " + diffMinutes + " " + context.getString(R.string.minutes);
			}
		}
		// A past expiry makes every part negative, and less than a minute left makes every part
		// zero; in both cases nothing is appended and the expired text is returned instead.
		if (returnedString.equals("")) {
			returnedString = " " + context.getString(R.string.expired);
		}
		Log.d(LOG_TAG, "getTimeRemaining : " + returnedString);
		return returnedString;

	}

	/**
	 * True when the expiry instant is now or already past.
	 */
	public static boolean isBookExpired(String expirationDate, Context context) {
		Calendar expireCal = Calendar.getInstance();
		expireCal.setTimeInMillis(Long.valueOf(expirationDate));
		Date expiration = expireCal.getTime();

		Date now = Calendar.getInstance().getTime();

		long diff = expiration.getTime() - now.getTime();
		Log.d(LOG_TAG, "isBookExpired : " + (diff <= 0));
		return diff <= 0;
	}

	/**
	 * Subtracting one day makes this true whenever expiry is within the next 24 hours or already
	 * past, not only on the same calendar day.
	 */
	public static boolean isExpireToday(String expirationDate, Context context) {
		Calendar expireCal = Calendar.getInstance();
		expireCal.setTimeInMillis(Long.valueOf(expirationDate));
		Date expiration = expireCal.getTime();

		Date now = Calendar.getInstance().getTime();

		long diff = expiration.getTime() - now.getTime();
		diff = diff - (1000 * 60 * 60 * 24);
		Log.d(LOG_TAG, "isExpireToday : " + (diff <= 0));
		return diff <= 0;
	}

	/**
	 * Queries the DATA column of the content URI and returns its value from the first row.
	 */
	public static String getRealPathFromURI(Uri contentUri, Context context) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		// loadInBackground runs the query on the calling thread, so this blocks until the result
		// is available.
		Cursor cursor = cursorLoader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Registers each book from the bundled local list as an already completed download and copies
	 * the matching asset file into the book directory, so the books appear without any network
	 * transfer.
	 */
	public static void loadPromoBooks(Context context) {
		NumilogApi api = NumilogApi.getInstance(context.getApplicationContext());
		ListOfBooks listOfBooks = api.getBookDetailsFromLocalFile(context);

		File numilogDirectory = new File(getBookDirectory(context));
		try {
			numilogDirectory.mkdirs();
		} catch (SecurityException e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		// taille du réservé pour l'écriture d'un buffer
		byte[] buf = new byte[1024];

		// The 1 KB buffer above is reused for every book's copy.
		for (BookProduct bookProduct : listOfBooks.getBooks()) {
			// fake insertion aupres du downloadmanager
			ContentValues values = new ContentValues();
			// Formats other than "PDF_NO_DRM" and "EPUB_NODRM", including null, are logged and
			// treated as the non-DRM PDF mode.
			String desc = bookProduct.getFormat();
			Integer mode = 0;
			if (desc != null && desc.equals("PDF_NO_DRM"))
				mode = Downloads.MODE_NO_DRM_PDF_NOT_FREE;
			else if (desc != null && desc.equals("EPUB_NODRM"))
				mode = Downloads.MODE_NO_DRM_EPUB_NOT_FREE;
			else {
				Log.e(LOG_TAG, "wrong bookProduct.getFormat() =" + bookProduct.getFormat()
						+ "  force to Downloads.MODE_NO_DRM_PDF_NOT_FREE");
				mode = Downloads.MODE_NO_DRM_PDF_NOT_FREE;
			}
			// The extension is "epub" when the format starts with "epub" in any case, otherwise
			// "pdf", so the file name and the asset name agree.
			String type = "pdf";
			if (desc != null && desc.toLowerCase().startsWith("epub"))
				type = "epub";
			String ebsid = NumilogUtils.getUserEbsid(context);
			// use same ebsid for all books
			values.put("ebsid", ebsid);
			// getBookId is called per book, so each inserted row gets its own negative id.
			values.put("bookid", NumilogUtils.getBookId(context));
			// the file name matches the asset copied below
			String fileName = bookProduct.getId_book_product() + "." + type;
			// Books with an excerpt URL use the "_excerept" suffix in their file name, and that is
			// also the asset name copied below.
			if (bookProduct.getExcerpt_url() != null) {
				fileName = bookProduct.getId_book_product() + "_excerept." + type;
			}
			String path = getBookDirectory(context) + fileName;
			values.put("_data", path);
			// Strips the first and last character of the text form, e.g. "[A, B]" becomes "A, B".
			values.put("contributor",
					bookProduct.getContributors().toString()
							.substring(1, bookProduct.getContributors().toString().length() - 1));
			values.put("publisher",
					bookProduct.getPublishers().toString()
							.substring(1, bookProduct.getPublishers().toString().length() - 1));
			values.put("imageurl", bookProduct.getImage_url());
			values.put("bookmode", mode);
			// The row is inserted with success status, so the download provider treats the book as
			// already fetched.
			values.put("status", Downloads.STATUS_SUCCESS);
			values.put("title", bookProduct.getTitle());
			values.put("notificationclass", "com.torvatec.android.numilog.service.DownloadReceiver");
			values.put("notificationpackage", context.getPackageName());
			if (bookProduct.getExcerpt_url() != null) {
				values.put("bookisexcerept", Downloads.EXCEREPT_IS_EXCEREPT);
			}

			Log.e(LOG_TAG, "insert download uri =" + Downloads.getContentUri(context).toString() + " values : "
					+ values.toString());
			// The row is inserted before the copy and is kept even if the asset is missing or the
			// copy fails.
			context.getContentResolver().insert(Downloads.getContentUri(context), values);

			AssetManager assets = context.getAssets();
			// When the directory is not writable the book is still registered but no file is
			// written.
			if (numilogDirectory.canWrite()) {
				InputStream in;
				try {
					in = assets.open(fileName);
					if (in != null) {
						File outFile = new File(numilogDirectory, fileName);
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
					} else {
						Log.e(LOG_TAG, fileName + "not in asset");
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, e.getMessage());
				}
			}
		}

	}

	/**
	 * True only when this app's package is listed in promo_book_enabled and the device brand and
	 * device name both match the configured values, ignoring case.
	 */
	public static boolean isSelectedDevice(Context context) {
		boolean deviceEnable = false;
		boolean appEnable = false;

		PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}

		// test to see if current package is enabled
		final String[] promoBookAppListArray = context.getResources().getStringArray(R.array.promo_book_enabled);
		if (ai != null && promoBookAppListArray.length > 0) {
			for (String packageName : promoBookAppListArray) {
				if (packageName.equals(ai.packageName)) {
					appEnable = true;
					break;
				}
			}
		}
		// test to see if current device is enabled
		if (Build.BRAND.equalsIgnoreCase(context.getResources().getString(R.string.promo_book_brand_enable))
				&& Build.DEVICE.equalsIgnoreCase(context.getResources().getString(R.string.promo_book_device_enable)))
			deviceEnable = true;

		return (deviceEnable && appEnable);
	}

	/**
	 * Expects a path of the form book directory plus "<id>_...", e.g. "<dir>123_excerept.pdf" puts
	 * 123 under "book_id"; a path without "_" or with a non-numeric prefix shows the wrong_book_id
	 * toast and adds no extra.
	 */
	public static void extractBookId(Intent intent, String filePath, Context context) {
		String bookId = filePath.replace(getBookDirectory(context), "");
		int index = bookId.indexOf("_");
		try {
			String s = bookId.substring(0, index);
			long id = Long.parseLong(s);
			intent.putExtra("book_id", id);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.wrong_book_id), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Renders the first page of an epub or pdf through the reading engine, scales it to a quarter
	 * of the portrait screen size and writes it as "<bookId>.png" in the book directory, returning
	 * that path or null when loading fails.
	 */
	public static String generateCoverFromBook(String mFilePath, Context context, int bookId) {
		Bitmap bitmap = null;
		String pth = getBookDirectory(context);
		Display d1;
		int mScreenWidth, mScreenHeight;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		d1 = wm.getDefaultDisplay();
		mScreenWidth = d1.getWidth();
		mScreenHeight = d1.getHeight();
		// Width and height are swapped when needed so the render always uses portrait proportions.
		if (d1.getWidth() > d1.getHeight()) {
			mScreenWidth = d1.getHeight();
			mScreenHeight = d1.getWidth();
		}

		// init ebook sdk
		int init = RmsdkWrapper.getInstance().init(pth, context.getFilesDir().getAbsolutePath(),
				SDKUtils.getAndroidID(context));
		// A zero result from engine initialisation ends the call with null before any file is
		// opened.
		if (init == 0) {
			return null;
		}

		// Any path ending in neither "epub" nor "pdf" returns null.
		if (mFilePath.endsWith("epub")) {
			int maxFontSize = context.getResources().getInteger(R.constants.epub_font_size_max);
			int resultLoading = RmsdkWrapper.getInstance().loadandgethost("file://" + mFilePath, maxFontSize);
			if (resultLoading == 0)
				return null;

			RmsdkWrapper.getInstance().setFontSize(maxFontSize);

			RmsdkWrapper.getInstance().setHostAtBegining();
			String mLastOpenedPage = RmsdkWrapper.getInstance().getBookMark(0);
			// Elements 1 and 2 of the returned array are used as the page bitmap's width and
			// height.
			int[] NPWH = RmsdkWrapper.getInstance().getBookProperties(mScreenWidth, mScreenHeight, 0.0, 0.0, 1, 0, 0);
			int i = NPWH[0];
			int mBitmapWidth = NPWH[1];
			int mBitmapHeight = NPWH[2];
			int dayNightMode = 0;
			RmsdkPageLoader mPageLoader = new RmsdkPageLoader(context, dayNightMode, mBitmapWidth, mBitmapHeight);
			bitmap = mPageLoader.loadPage(mLastOpenedPage, 0, false);

		} else if (mFilePath.endsWith("pdf")) {
			// openPdf
			RmsdkWrapper.getInstance().loadFile("file://" + mFilePath);

			// The pdf branch renders a screen-sized tile from the top of the first page into an
			// int array of width times height pixels.
			RmsdkWrapper.getInstance().setHostOnPage(0.0);
			// get tile from sdk
			int[] mArrayTilePixels = new int[mScreenWidth * mScreenHeight];
			// set day/night mode
			int dayNightMode = 0;
			double scaleFactor = 1.0;
			// retrieve position on the book
			RmsdkWrapper.getInstance().getBookMark(0);

			// Get tiled bigger surface area bitmap of the page (x, y, w, h)
			int result = RmsdkWrapper.getInstance().getTile(dayNightMode, 0, 0, mScreenWidth, mScreenHeight,
					mScreenWidth, mScreenHeight, scaleFactor, mArrayTilePixels);
			// Only a result of 1 turns the pixel array into a bitmap; any other result leaves the
			// bitmap null.
			if (result == 1) {
				bitmap = SDKUtils.getBitmapFromArray(mArrayTilePixels, mScreenWidth, mScreenHeight);
			}

		} else {
			return null;
		}
		FileOutputStream pngOut = null;
		String imageFileName = null;
		try {
			// The file name is chosen before any write, so it is returned even when scaling or
			// writing throws; such exceptions are printed and the stream is still closed in
			// finally.
			imageFileName = pth + bookId + ".png";
			pngOut = new FileOutputStream(imageFileName);
			// resize to 1/4
			bitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth / 4, mScreenHeight / 4, false);
			// writing image to file
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pngOut != null) {
				try {
					pngOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageFileName;
	}

}
