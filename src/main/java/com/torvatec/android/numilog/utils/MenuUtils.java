/*
 * Static helpers that activities call from their option-menu callbacks. One inflates the shared
 * menu, one logs and accepts each prepare call, and onOptionsItemSelected dispatches on the menu
 * item id. The current-book item reads the last opened book from the database, checks that its
 * file is still on storage, and opens it in the tile reader or the cached reader depending on a
 * resource flag and the file name. The info item builds the about dialog from version data and a
 * stored affiliation id, and the account and library items start their activities.
 */
package com.torvatec.android.numilog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.system.AppInfo;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.activity.account.AccountActionChooserActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivity;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityLarge;
import com.torvatec.android.numilog.activity.library.MyLibraryActivityNormal;
import com.torvatec.android.numilog.activity.reader.AdobeReaderActivityNewCache;
import com.torvatec.android.numilog.activity.reader.AdobeReaderTileActivity;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.service.DownloadProvider;
import com.torvatec.android.numilog.widget.NumilogAlertDialog;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Shared method between other activities
 *
 */
public class MenuUtils {

	private static final String LOG_TAG = MenuUtils.class.getSimpleName();

	// Keep debug logs activated in Stable releases for debugging chrash
	// Enable only for debugging...
	private static final boolean DEBUG_LOGS_FILE_ENABLED = true;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private MenuUtils() {

	}

	/**
	 * Empty body; the activity passed in is ignored.
	 */
	public static void setContext(Activity activity) {
	}

	public static void onCreateOptionsMenu(Activity activity, Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.xml, menu);
	}

	/**
	 * Returns true on every call so the menu is shown; only currentSort is logged, and neither
	 * sort argument changes the menu.
	 */
	public static boolean onPrepareOptionsMenu(Menu menu, int currentSort, boolean sortAscending) {

		Log.i(LOG_TAG, "onPrepareOptionsMenu");
		Log.i(LOG_TAG, "currentSort = " + currentSort);

		return true;
	}

	/**
	 * Handle click options
	 *
	 * @param activity
	 * @param context
	 * @param iItemSelected
	 * @return true if the item was handled
	 */
	public static boolean onOptionsItemSelected(Activity activity, Context context, int iItemSelected) {

		boolean handled = false;

		// A null activity returns false before any preferences or database access.
		if (activity == null) {
			return handled;
		}

		// The book_details file is read by the current-book item (media flag) and by the info item
		// (affiliation id).
		SharedPreferences sharedPreference = activity.getSharedPreferences("book_details", Context.MODE_PRIVATE);

		if (iItemSelected == R.id.menu_catalogue) {
			activity.finish();
			handled = true;
		} else if (iItemSelected == R.id.menu_current_book) {

			// Check if SDCard is mounted
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Only a mounted card resets MEDIA_UNMOUNTED to false; an unmounted card leaves
				// the stored flag as it is.
				Log.i(LOG_TAG, "SDCard is mounted");
				SharedPreferences.Editor editor = sharedPreference.edit();
				editor.putBoolean("MEDIA_UNMOUNTED", false);
				editor.commit();
			}

			// Open DB
			DataBaseNumilog mDbHelper = new DataBaseNumilog(activity);
			mDbHelper.open();
			Cursor curs = mDbHelper.fetchLastOpenedBook();
			// An empty result shows no message, but the cursor and database are still closed
			// below.
			if (curs.getCount() > 0) {
				curs.moveToFirst();
				long iLastBook = curs.getLong(curs.getColumnIndex("last_opened_book"));

				// A zero id means no book is currently opened
				if (iLastBook != 0) {

					// Check first if the book exists on external storage
					// (may be removed or unmounted)
					if (MyLibraryActivity.findBookOnStorage(activity, iLastBook)) {

						// We get the last book opened
						Cursor c = DownloadProvider.fetchBook(activity, iLastBook);
						// The book id passed findBookOnStorage just before this call; the _data
						// column gives the file name tested below.
						c.moveToFirst();

						String sFileName = c.getString(c.getColumnIndex("_data"));
						c.close();

						// PDF files use the tile reader when it is enabled
						Intent intent;
						if (activity.getResources().getBoolean(
								R.bool.enable_tile_reader)) {

							// A substring test, so any name containing pdf anywhere, such as
							// book_pdf.epub, goes to the tile reader when it is enabled.
							if (sFileName != null
									&& sFileName.contains("pdf")) {
								intent = new Intent(activity, AdobeReaderTileActivity.class);
							} else {
								intent = new Intent(activity, AdobeReaderActivityNewCache.class);
							}

						} else {
							intent = new Intent(activity, AdobeReaderActivityNewCache.class);
						}

						// Link book Id to intent
						intent.putExtra("book_id", iLastBook);
						System.gc();
						// SINGLE_TOP reuses a reader already at the top of the stack instead of
						// stacking another; its result comes back under REQUEST_CODE_READER.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						activity.startActivityForResult(intent, Constants.REQUEST_CODE_READER);

					} else if (DownloadProvider.bookIsSuccessButNotFound(activity, iLastBook)) {
						// Reached when the file is missing from storage; the retry toast appears
						// only if the provider reports the download as successful, otherwise
						// nothing is shown.
						Toast.makeText(activity, activity.getString(R.string.book_not_found_retry_toast),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// bring out the toast to warn that there is no book currently
					Toast.makeText(activity, R.string.no_current_book, Toast.LENGTH_SHORT).show();
				}
			}

			// Closed on every path through this item, including an empty result and a zero id.
			curs.close();
			mDbHelper.close();

			handled = true;

		} else if (iItemSelected == R.id.menu_info) {

			// Mark the screen as Analytics
			NumilogApp.getTracker().setScreenName(context.getString(R.string.google_analytics_screen_name_about));
			// The about screen view is reported before the dialog is built.
			NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout;
			layout = inflater.inflate(R.layout.n_about_layout,
					null);

			NumilogAlertDialog builder = new NumilogAlertDialog(context);
			builder.setView(layout);

			// Get version name
			String versionName = AppInfo.GetAppVersion(activity).replace("%20", " ");

			// Get build number
			int versionCode = AppInfo.GetAppVersionCode(activity);

			TextView textPrivacyPolicy = (TextView) layout.findViewById(R.id.numilog_privacy_policy);

			textPrivacyPolicy.setText(Html.fromHtml(activity.getString(R.string.privacy_policy)));
			// privacy_policy holds HTML, and LinkMovementMethod makes its links tappable in the
			// dialog.
			textPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

			TextView textVersion = (TextView) layout.findViewById(R.id.numilog_version);
			TextView textCopyBuild = (TextView) layout.findViewById(R.id.numilog_copy_build);

			String txtAbtVersion = activity.getString(R.string.version_name, versionName);
			String txtAbtCopyBuild = activity.getString(R.string.version_code, String.valueOf(versionCode));

			textVersion.setText(txtAbtVersion);

			// Get the affiliation_id if exists
			String sAffiliatedIdAbout = sharedPreference.getString("affiliation_id", null);

			// A null or empty affiliation id leaves the build line unchanged; otherwise the id is
			// appended after " - ".
			if (sAffiliatedIdAbout != null && sAffiliatedIdAbout.length() > 0) {
				txtAbtCopyBuild = txtAbtCopyBuild + " - " + sAffiliatedIdAbout;
			}

			textCopyBuild.setText(txtAbtCopyBuild);

			builder.setCancelable(true);
			builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
			handled = true;

		} else if (iItemSelected == R.id.menu_acount) {

			Intent intent = new Intent(activity, AccountActionChooserActivity.class);
			activity.startActivityForResult(intent, Constants.GO_TO_CONNECT_CODE);
			handled = true;

		} else if (iItemSelected == R.id.menu_library) {

			Intent iLibrary;
			// Phone-sized screens open the normal library layout, and all others the large one.
			if (NumilogUtils.testIfSmartphoneScreen(activity)) {
				iLibrary = new Intent(activity, MyLibraryActivityNormal.class);
			} else {
				iLibrary = new Intent(activity, MyLibraryActivityLarge.class);
			}

			activity.startActivity(iLibrary);
			handled = true;
		}
		// False for a null activity or any unrecognised item id, so the caller can fall back to
		// its own handling.
		return handled;
	}

}
