/*
 * Runs the provider's pending and running rows one at a time until none is left. Each pass queries
 * both statuses ordered by _id, copies the first row, marks it running, works out its final values
 * with download and writes them back; the loop ends when the query gives no cursor or no row.
 * download streams either the row's own uri or the link the web service gives for the book, and
 * for an ACSM it hands the file to fulfil, which activates the device when needed and asks the
 * engine for the book. A worker queued behind another may find no row and return at once.
 */
package com.torvatec.android.numilog.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.activity.store.payment.ConfirmCBActivity;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AdobeIdResponse;
import com.torvatec.android.numilog.models.BookDownloadResponse;
import com.torvatec.android.numilog.models.SubscriberResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.utils.DeviceManager;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the pending rows of the DownloadProvider, oldest first, until none is left: the row's
 * uri (excerpts, links from other apps) or the path the web service gives for the book; an ACSM is
 * fulfilled by the engine. Each row goes to running, then to success with its file or to an error
 * status with its description. A paid book the service won't give opens the purchase confirmation.
 */
class DownloadWorker implements Runnable {

	private static final String LOG_TAG = DownloadWorker.class.getSimpleName();

	/**
	 * Used as a prefix, so a Content-Type with parameters after the type still marks the response
	 * as an ACSM.
	 */
	private static final String ACSM_MIME_TYPE = "application/vnd.adobe.adept+xml";

	private final Context mContext;

	private final ContentResolver mResolver;

	DownloadWorker(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	@Override
	public void run() {
		Uri contentUri = Downloads.getContentUri(mContext);
		while (true) {
			// Running rows are included so that a row left running by a pass that ended early is
			// taken again; the query is run afresh each pass, so rows inserted meanwhile are seen.
			Cursor c = mResolver.query(contentUri, null, Downloads.COLUMN_STATUS + "=? OR " + Downloads.COLUMN_STATUS + "=?",
					new String[] { String.valueOf(Downloads.STATUS_PENDING), String.valueOf(Downloads.STATUS_RUNNING) }, Downloads._ID);
			if (c == null) {
				return;
			}
			ContentValues row = new ContentValues();
			// The row is copied before the cursor is closed, and the cursor is closed on both
			// paths before any return.
			boolean found = c.moveToFirst();
			if (found) {
				DatabaseUtils.cursorRowToContentValues(c, row);
			}
			c.close();
			if (!found) {
				return;
			}

			// A row URI makes the provider's update add an _id condition, so only this row
			// changes.
			Uri rowUri = ContentUris.withAppendedId(contentUri, row.getAsLong(Downloads._ID));
			ContentValues running = new ContentValues();
			running.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
			// Set before the download starts so that observers of the row see it in progress while
			// the transfer runs.
			mResolver.update(rowUri, running, null, null);

			ContentValues result;
			try {
				// Failures become an error status here so the loop goes on. Without these catches,
				// the exception would end this runnable, the row would stay running, and the rows
				// after it would wait until another insert queues a worker.
				result = download(row);
			} catch (IOException e) {
				result = status(Downloads.STATUS_HTTP_DATA_ERROR, e.toString());
			} catch (RuntimeException e) {
				// the web service calls throw RuntimeException when the server can't be reached
				Log.e(LOG_TAG, "download failed", e);
				result = status(Downloads.STATUS_HTTP_DATA_ERROR, e.toString());
			}
			// Replaces the running status with the final status and description; on success it
			// also carries the file path and any loan columns.
			mResolver.update(rowUri, result, null, null);
		}
	}

	/**
	 * @return the row's final values
	 */
	private ContentValues download(ContentValues row) throws IOException {
		// Unboxed, so a row without a book id throws here; run catches that as a RuntimeException
		// and stores a data error.
		int bookId = row.getAsInteger(Downloads.COLUMN_BOOK_ID);
		Integer bookMode = row.getAsInteger(Downloads.COLUMN_BOOK_MODE);
		// -1 is passed on when the row has no mode.
		int mode = (bookMode == null) ? -1 : bookMode;
		boolean excerept = row.getAsInteger(Downloads.COLUMN_BOOK_IS_EXCEREPT) == Downloads.EXCEREPT_IS_EXCEREPT;
		String ebsid = row.getAsString(Downloads.COLUMN_BOOK_EBSID);
		String url = row.getAsString(Downloads.COLUMN_URI);
		String adobeId = null;
		String copyId = null;
		boolean acsm;

		if (url != null) {
			// For a row's own uri only the .acsm suffix decides here; the Content-Type check below
			// can still turn it on.
			acsm = url.endsWith(".acsm");
		} else {
			NumilogApi api = NumilogApi.getInstance(mContext);
			// Free modes are validated before the links are asked for; the call's result is not
			// read.
			if ((mode == Downloads.MODE_DRM_FREE) || (mode == Downloads.MODE_NO_DRM_PDF_FREE) || (mode == Downloads.MODE_NO_DRM_EPUB_FREE)) {
				String affiliationId = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(Constants.AFFILIATION_ID, null);
				api.validateFreeTransaction(ebsid, bookId, affiliationId);
			}
			BookDownloadResponse links = api.getBookDownloadLinks(ebsid, bookId);
			// NOT_CONNECTED has its own status; any other code but OK becomes the purchase flow
			// for the paid modes and a bad request for the others.
			if ("NOT_CONNECTED".equals(links.getCode())) {
				return status(Downloads.STATUS_NUMILOG_NOT_CONNECTED, links.getError());
			} else if (!"OK".equals(links.getCode())) {
				if ((mode == Downloads.MODE_DRM_NOT_FREE) || (mode == Downloads.MODE_NO_DRM_PDF_NOT_FREE) || (mode == Downloads.MODE_NO_DRM_EPUB_NOT_FREE)) {
					// not bought yet
					return confirmPurchase(row, links);
				}
				return status(Downloads.STATUS_BAD_REQUEST, links.getError());
			}
			url = links.getUrlString();
			// For service links the mode alone decides: only the two DRM modes are ACSM.
			acsm = (mode == Downloads.MODE_DRM_FREE) || (mode == Downloads.MODE_DRM_NOT_FREE);
			adobeId = links.getAdobeId();
			copyId = links.getCopyId();
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode opens the connection; any 4xx or 5xx ends the row as a bad request whose
		// description is the code followed by the url, such as "404 " and the url.
		if (connection.getResponseCode() >= 400) {
			return status(Downloads.STATUS_BAD_REQUEST, connection.getResponseCode() + " " + url);
		}
		String mimeType = connection.getContentType();
		// Can only switch the ACSM case on, never off.
		acsm = acsm || ((mimeType != null) && mimeType.startsWith(ACSM_MIME_TYPE));

		File directory = new File(NumilogUtils.getBookDirectory(mContext));
		// The result of mkdirs is not checked; a directory that can't be made shows up as the
		// FileOutputStream failure below.
		directory.mkdirs();
		String extension = acsm ? "acsm" : extension(url, mode);
		// The name is the book id, then the excerpt suffix or a dot, then the extension; a full
		// epub of book 12 becomes "12.epub", so a new download of the book writes over the former
		// file.
		File file = new File(directory, bookId + (excerept ? Constant.FILENAME_EXCEREPT_SUFFIX : ".") + extension);
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			// Returns before the response body is read, with the path that couldn't be opened as
			// the description.
			return status(acsm ? Downloads.STATUS_NUMILOG_DOWNLOAD_WRITING_ACSM_FILE_FAILED : Downloads.STATUS_NUMILOG_DOWNLOAD_WRITING_NO_DRM_FILE_FAILED, file.getPath());
		}
		InputStream in = connection.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}

		// A null description clears any error text a former attempt left in the row.
		ContentValues done = status(Downloads.STATUS_SUCCESS, null);
		if (acsm) {
			// fulfil writes the path and loan columns into done and returns null, or returns the
			// error values instead.
			ContentValues error = fulfil(file, bookId, ebsid, adobeId, copyId, done);
			if (error != null) {
				return error;
			}
		} else {
			// Without an ACSM the downloaded file is the book itself.
			done.put(Downloads._DATA, file.getAbsolutePath());
		}
		return done;
	}

	/**
	 * Gets the book of the ACSM through the engine and puts its path (and its loan) in done.
	 * 
	 * @return the error values, or null
	 */
	private ContentValues fulfil(File acsmFile, int bookId, String ebsid, String adobeId, String copyId, ContentValues done) {
		// the Adobe ID the copy is bound to, else the user's own, to which the copy is then bound
		boolean bound = (adobeId != null) && (adobeId.length() != 0);
		// An unbound copy is fulfilled with the user's own stored ID.
		if (!bound) {
			adobeId = NumilogUtils.getNumilogUserAdobeId(mContext);
		}
		// An empty ID means the user has none stored, so the row asks for one.
		if (adobeId.length() == 0) {
			return status(Downloads.STATUS_NUMILOG_DEVICE_NEED_ADOBEID, null);
		}
		String password = NumilogUtils.getNumilogUserAdobeIdPassword(adobeId, mContext);
		// No stored password: the service is asked for it, and a call failure, a code other than
		// OK or an empty password all give the same status.
		if (password.length() == 0) {
			password = null;
			try {
				AdobeIdResponse detail = NumilogApi.getInstance(mContext).getAdobeIdDetail(ebsid, adobeId);
				if ("OK".equals(detail.getCode())) {
					password = detail.getPassword();
				}
			} catch (WebServiceCaller.CallException e) {
				Log.e(LOG_TAG, "getAdobeIdDetail failed");
			}
			if ((password == null) || (password.length() == 0)) {
				return status(Downloads.STATUS_NUMILOG_GET_ADOBEID_DETAIL_FAILED, null);
			}
		}

		DeviceManager deviceManager = DeviceManager.sharedManager(mContext);
		RmsdkWrapper rmsdk = RmsdkWrapper.getInstance();
		// Activation runs only for an ID not yet activated; a non-zero result fails, described by
		// the engine's error when it has one.
		if (!deviceManager.isActivated(adobeId) && (deviceManager.activate(adobeId, password) != 0)) {
			String error = rmsdk.getWorkFlowError();
			return (error == null) ? status(Downloads.STATUS_NUMILOG_DEVICE_NOT_ACTIVATED, null) : engineError(error);
		}
		// The copy is bound to the user's ID only when the service gave no ID and did give a copy
		// id; the call's result is not read.
		if (!bound && (copyId != null)) {
			NumilogApi.getInstance(mContext).getSaveAdobeIdForCopy(ebsid, adobeId, password, copyId);
		}
		// A null engine error is passed on as an empty string to be mapped.
		if (rmsdk.runFulfillment(acsmFile.getAbsolutePath(), adobeId, password) != 0) {
			String error = rmsdk.getWorkFlowError();
			return engineError((error == null) ? "" : error);
		}

		String name = rmsdk.getRmsdkFilename(acsmFile.getAbsolutePath());
		File book = null;
		if ((name != null) && (name.length() != 0)) {
			// The engine's name may be an absolute path or a name inside the ACSM's directory.
			book = name.startsWith("/") ? new File(name) : new File(acsmFile.getParentFile(), name);
		}
		if ((book == null) || !book.exists()) {
			return engineError("STATUS_NUMILOG_ACS4_DOCUMENT_CREATE_ERROR");
		}
		// The book is renamed after the book id: an engine file "Title.PDF" for book 12 becomes
		// "12.pdf"; if renaming fails the engine's name is kept.
		File target = new File(acsmFile.getParentFile(), bookId + "." + extension(book.getName(), -1));
		if (!book.equals(target) && book.renameTo(target)) {
			book = target;
		}
		// The ACSM is deleted only once the book file is known to exist.
		acsmFile.delete();
		done.put(Downloads._DATA, book.getAbsolutePath());

		// a loan: "<loan id>|<expiration in ms>"
		String loan = rmsdk.getReturnableBookInfo();
		if ((loan != null) && (loan.length() != 0)) {
			// The pipe is escaped because split takes a regular expression; "L42|5000" gives loan
			// id L42 and expiration 5000, the expiration kept as text.
			String[] parts = loan.split("\\|");
			done.put(Downloads.COLUMN_RETURNABLE, 1);
			done.put(Downloads.COLUMN_LOAN_ID, parts[0]);
			if (parts.length > 1) {
				done.put(Downloads.COLUMN_EXPIRATION, parts[1]);
			}
		}
		// Null tells download that fulfilment succeeded and done is complete.
		return null;
	}

	/**
	 * Opens the purchase confirmation for a paid book not bought yet.
	 * 
	 * @return the subscription status: 443 with a saved card, 444 without
	 */
	private ContentValues confirmPurchase(ContentValues row, BookDownloadResponse links) {
		// the card the app knows, unless the service tells another
		String partialCard = null;
		DataBaseNumilog dbHelper = new DataBaseNumilog(mContext);
		dbHelper.open();
		Cursor user = dbHelper.fetchNumilogUser();
		if (user != null) {
			if (user.moveToFirst()) {
				partialCard = user.getString(user.getColumnIndex(DataBaseNumilog.KEY_USER_PARTIAL_CARD));
			}
			user.close();
		}
		// The local database is closed before the network call, whose failure keeps the local
		// card.
		dbHelper.close();
		try {
			SubscriberResponse subscriber = NumilogApi.getInstance(mContext).getSubscriberInfos(row.getAsString(Downloads.COLUMN_BOOK_EBSID));
			if ("OK".equals(subscriber.getCode())) {
				partialCard = subscriber.getPartialCardNumber();
			}
		} catch (WebServiceCaller.CallException e) {
			Log.e(LOG_TAG, "getSubscriberInfos failed");
		}
		// Any non-empty card counts as subscribed; the flag picks both the screen's extra and the
		// row's status.
		boolean subscribed = (partialCard != null) && (partialCard.length() != 0);

		Intent intent = new Intent(mContext, ConfirmCBActivity.class);
		// Needed because the activity is started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constants.BOOK_ID, row.getAsInteger(Downloads.COLUMN_BOOK_ID).intValue());
		intent.putExtra(Constants.BOOK_TITLE, row.getAsString(Downloads.COLUMN_BOOK_TITLE));
		intent.putExtra(Constants.BOOK_CONTRIBUTORS, row.getAsString(Downloads.COLUMN_BOOK_CONTRIBUTOR));
		intent.putExtra(Constants.BOOK_PUBLISHERS, row.getAsString(Downloads.COLUMN_BOOK_PUBLISHER));
		intent.putExtra(Constants.BOOK_IMAGE_URL, row.getAsString(Downloads.COLUMN_BOOK_IMAGE_URL));
		intent.putExtra(Constants.BOOK_PRICE, row.getAsString(Downloads.COLUMN_BOOK_PRICE));
		// The mode is non-null here, since only the paid modes lead to this method.
		intent.putExtra(Constants.BOOK_MODE, row.getAsInteger(Downloads.COLUMN_BOOK_MODE).intValue());
		intent.putExtra(Constants.BOOK_ADOBEID_NEEDED, links.getAdobeIdNeeded() ? 1 : 0);
		intent.putExtra(Constants.USER_PARTIAL_CODE_NUMBER, partialCard);
		intent.putExtra(Constants.USER_SUBSCRIBED, subscribed);
		mContext.startActivity(intent);

		// The description keeps the service's error text for the row.
		return status(subscribed ? Downloads.STATUS_NUMILOG_CONFIRM_SUBSCRIPTION : Downloads.STATUS_NUMILOG_NOT_SUBSCRIBED, links.getError());
	}

	private ContentValues engineError(String error) {
		// Downloads.getErrorStatus maps the engine's error text to a status and its description.
		Pair<Integer, String> status = Downloads.getErrorStatus(mContext, error);
		return status(status.first, status.second);
	}

	/**
	 * A null description is stored as null, wiping the former one.
	 */
	private static ContentValues status(int status, String description) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		values.put(Downloads.COLUMN_DESCRIPTION, description);
		return values;
	}

	/**
	 * @return the book format of the mode, else the extension of the url's file
	 */
	private static String extension(String url, int mode) {
		// The modes without DRM fix the format whatever the url says.
		if ((mode == Downloads.MODE_NO_DRM_PDF_FREE) || (mode == Downloads.MODE_NO_DRM_PDF_NOT_FREE)) {
			return "pdf";
		} else if ((mode == Downloads.MODE_NO_DRM_EPUB_FREE) || (mode == Downloads.MODE_NO_DRM_EPUB_NOT_FREE)) {
			return "epub";
		}
		// Taking the last path segment drops any query: ".../book.EPUB?x=1" gives "book.EPUB" and
		// so "epub"; a name without a dot is returned whole, lower-cased.
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = url;
		}
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}
}
