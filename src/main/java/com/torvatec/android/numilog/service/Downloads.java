package com.torvatec.android.numilog.service;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Pair;

import com.torvatec.android.numilog.R;

/**
 * Numilog download manager.
 */
public final class Downloads implements BaseColumns
{
	// ------------------------------------------------ PROPERTIES
	/**
	 * @return The content URI for this table.
	 */
	public static Uri getContentUri(Context context)
	{
		return Uri.parse("content://" + context.getString(R.string.provider) + "/download");
	}

	// ------------------------------------------------ METHODS
	/**
	 * Returns whether the status is an informational status.
	 */
	public static boolean isStatusInformational(int status)
	{
		// 100 to 199 inclusive counts as informational. All four in-progress states (190 pending,
		// 191 pending paused, 192 running, 193 running paused) fall in this range, so a paused
		// download is still informational.
		return((status >= 100) && (status < 200));
	}

	/**
	 * Returns whether the status is a suspended status.
	 */
	public static boolean isStatusSuspended(int status)
	{
		// Only the two paused values count as suspended. 190 (pending) and 192 (running) return
		// false even though they share the 19x block.
		return((status == Downloads.STATUS_PENDING_PAUSED) || (status == Downloads.STATUS_RUNNING_PAUSED));
	}

	/**
	 * Returns whether the status is a success status.
	 */
	public static boolean isStatusSuccess(int status)
	{
		// 200 to 299 inclusive. STATUS_HIDDEN (201) counts as success here, the same as
		// STATUS_SUCCESS (200).
		return((status >= 200) && (status < 300));
	}

	/**
	 * Returns whether the status is an error status.
	 */
	public static boolean isStatusError(int status)
	{
		// 400 to 599 inclusive counts as an error. Values of 600 and above return false here, and
		// also in isStatusCompleted.
		return((status >= 400) && (status < 600));
	}

	/**
	 * Returns whether the status is a client error status.
	 */
	public static boolean isStatusClientError(int status)
	{
		// Every application-specific failure code in this class falls in this range: 440 to 452,
		// 470 to 483, and 490 to 499. So they all count as client errors, not server errors.
		return((status >= 400) && (status < 500));
	}

	/**
	 * Returns whether the status is a server error status.
	 */
	public static boolean isStatusServerError(int status)
	{
		// 500 to 599 inclusive. None of the named STATUS_ constants in this class falls here, so
		// only raw server codes stored in COLUMN_STATUS match.
		return((status >= 500) && (status < 600));
	}

	/**
	 * Returns whether the download has completed (either with success or
	 * error).
	 */
	public static boolean isStatusCompleted(int status)
	{
		// Completed means the success range or the error range. For example, 193 gives false, 201
		// gives true, 482 gives true, 300 gives false and 600 gives false. A 3xx value is never
		// completed by this test.
		return(((status >= 200) && (status < 300)) || ((status >= 400) && (status < 600)));
	}

	/**
	 * Returns the associated download error.
	 * 
	 * @param context
	 *            The locale context.
	 * @param exception
	 *            The ACS exception.
	 * @return Pair of <code>status and download error</code>.
	 */
	public static Pair<Integer, String> getErrorStatus(Context context, String exception)
	{
		Pair<Integer, String> status;

		// The branches are tried from top to bottom with String.contains. The first code found
		// anywhere in the text decides the result, and later branches are not looked at. A text
		// that holds several codes maps to whichever one is tested first. Also, a code that
		// contains another tested code is taken by whichever of the two comes first in this chain.
		// exception must not be null, because contains would throw NullPointerException. Text that
		// contains none of the codes falls through to the final else.
		if(exception.contains("E_ADEPT_NOT_READY"))
		{
			// Several codes share status 442 (unknown error with message). The code text passed as
			// the format argument is the only thing that tells them apart. getString formats like
			// String.format, which ignores extra arguments, so the code shows up only if the
			// resource has a placeholder.
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_NOT_READY"));
		}
		else if(exception.contains("E_AUTH_FAILED"))
		{
			// Authentication failure gets its own status, 483, and a fixed message with no format
			// argument, so the matched code is not kept.
			status = Pair.create(STATUS_NUMILOG_ACS4_AUTH_FAILED, context.getString(R.string.status_numilog_asc4_auth_failed));
		}
		else if(exception.contains("E_ADEPT_INCOMPATIBLE_WORKFLOWS"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_INCOMPATIBLE_WORKFLOWS"));
		}
		else if(exception.contains("E_ADEPT_NO_TOKEN"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_NO_TOKEN"));
		}
		else if(exception.contains("E_ADEPT_NO_OPERATOR_URL"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_NO_OPERATOR_URL"));
		}
		else if(exception.contains("E_ADEPT_BAD_USER_CREDENTIALS"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_BAD_USER_CREDENTIALS"));
		}
		else if(exception.contains("E_ADEPT_INTERNAL"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_INTERNAL"));
		}
		else if(exception.contains("E_ADEPT_UNKNOWN"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_UNKNOWN"));
		}
		else if(exception.contains("E_ADEPT_CORE_LICENSE_SIGNATURE"))
		{
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_with_message, "E_ADEPT_CORE_LICENSE_SIGNATURE"));
		}
		else if(exception.contains("E_ADEPT_DOCUMENT_OPEN_ERROR"))
		{
			// The open-error, too-short and empty document codes all map to status 474. The
			// specific code is carried only in the formatted message.
			status = Pair.create(STATUS_NUMILOG_ACS4_DOCUMENT_ERROR, context.getString(R.string.status_numilog_acs4_document_error, "E_ADEPT_DOCUMENT_OPEN_ERROR"));
		}
		else if(exception.contains("E_ADEPT_DOCUMENT_TOO_SHORT"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_DOCUMENT_ERROR, context.getString(R.string.status_numilog_acs4_document_error, "E_ADEPT_DOCUMENT_TOO_SHORT"));
		}
		else if(exception.contains("E_ADEPT_DOCUMENT_EMPTY"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_DOCUMENT_ERROR, context.getString(R.string.status_numilog_acs4_document_error, "E_ADEPT_DOCUMENT_EMPTY"));
		}
		else if(exception.contains("STATUS_NUMILOG_ACS4_DOCUMENT_CREATE_ERROR"))
		{
			// This branch matches the literal text of a status constant name, not an E_ code. It
			// gives status 475 with a message that has no argument.
			status = Pair.create(STATUS_NUMILOG_ACS4_DOCUMENT_CREATE_ERROR, context.getString(R.string.status_numilog_acs4_document_create_error));
		}
		else if(exception.contains("E_IO_CANNOT_CREATE_FILE") || exception.contains("E_IO_NO_UNIQUE_FILE_PATH") || exception.contains("E_IO_TEMP_FILE_WRITE") || exception.contains("E_IO_DOCUMENT_WRITE"))
		{
			// Any of four I/O codes collapses to status 476 and one fixed message. Which of the
			// four occurred is not recorded.
			status = Pair.create(STATUS_NUMILOG_ACS4_IO_ERROR, context.getString(R.string.status_numilog_acs4_io_error));
		}
		else if(exception.contains("E_ADEPT_DOCUMENT_TYPE_UNKNOWN"))
		{
			// The message uses a fixed resource with no argument, so the matched code is not kept.
			status = Pair.create(STATUS_NUMILOG_ACS4_DOCUMENT_UNKNOWN, context.getString(R.string.status_numilog_acs4_document_type_unknow));
		}
		else if(exception.contains("E_ADEPT_NO_PARTITION"))
		{
			// Both partition codes map to status 478. The code is passed into the message to tell
			// them apart.
			status = Pair.create(STATUS_NUMILOG_ACS4_PARTITION_ERROR, context.getString(R.string.status_numilog_acs4_partition_error, "E_ADEPT_NO_PARTITION"));
		}
		else if(exception.contains("E_ADEPT_BAD_PARTITION"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_PARTITION_ERROR, context.getString(R.string.status_numilog_acs4_partition_error, "E_ADEPT_BAD_PARTITION"));
		}
		else if(exception.contains("E_ADEPT_XML_SYNTAX"))
		{
			// Status 479 with a fixed message. The syntax code is not passed along.
			status = Pair.create(STATUS_NUMILOG_ACS4_XML_ERROR, context.getString(R.string.status_numilog_acs4_xml_syntax));
		}
		else if(exception.contains("E_ADEPT_NETWORK"))
		{
			// Status 480 with a fixed message. The network code is not passed along.
			status = Pair.create(STATUS_NUMILOG_ACS4_NETWORK_ERROR, context.getString(R.string.status_numilog_acs4_network_error));
		}
		else if(exception.contains("E_ADEPT_NO_ANONYMOUS_USER"))
		{
			// The three fulfillment codes share status 481 and differ only in the formatted
			// message.
			status = Pair.create(STATUS_NUMILOG_ACS4_FULFILLMENT_ERROR, context.getString(R.string.status_numilog_acs4_fulfillment_error, "E_ADEPT_NO_ANONYMOUS_USER"));
		}
		else if(exception.contains("E_ADEPT_NO_FULFILLMENT_RESULT"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_FULFILLMENT_ERROR, context.getString(R.string.status_numilog_acs4_fulfillment_error, "E_ADEPT_NO_FULFILLMENT_RESULT"));
		}
		else if(exception.contains("E_ADEPT_INVALID_FULFILLMENT_ITEM"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_FULFILLMENT_ERROR, context.getString(R.string.status_numilog_acs4_fulfillment_error, "E_ADEPT_INVALID_FULFILLMENT_ITEM"));
		}
		else if(exception.contains("E_ACT_CERTIFICATE_SYNTAX"))
		{
			// This branch and those up to E_BAD_LOAN_ID all map to status 482. The code is passed
			// into the message, so the message is the only place the exact cause survives. That
			// covers the activation, authentication, licence and loan codes.
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_ACT_CERTIFICATE_SYNTAX"));
		}
		else if(exception.contains("E_AUTH_CERTIFICATE_SYNTAX"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_CERTIFICATE_SYNTAX"));
		}
		else if(exception.contains("E_AUTH_CERTIFICATE_INVALID"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_CERTIFICATE_INVALID"));
		}
		else if(exception.contains("E_AUTH_NOT_READY"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_NOT_READY"));
		}
		else if(exception.contains("E_AUTH_BAD_DEVICE_KEY_OR_PKCS12"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_BAD_DEVICE_KEY_OR_PKCS12"));
		}
		else if(exception.contains("E_AUTH_BAD_SERVER_RESPONSE"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_BAD_SERVER_RESPONSE"));
		}
		else if(exception.contains("E_AUTH_BAD_DEVICE_KEY"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_BAD_DEVICE_KEY"));
		}
		else if(exception.contains("E_AUTH_BAD_DEVICE_KEY_OR_PKCS12"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_AUTH_BAD_DEVICE_KEY_OR_PKCS12"));
		}
		else if(exception.contains("E_LIC_TOO_MANY_LICENSE_URLS"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_TOO_MANY_LICENSE_URLS"));
		}
		else if(exception.contains("E_LIC_INTERNAL_ERROR"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_INTERNAL_ERROR"));
		}
		else if(exception.contains("E_LIC_INVALID_RESPONSE"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_INVALID_RESPONSE"));
		}
		else if(exception.contains("E_LIC_LICENSE_MISSING_OR_MALFORMED"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_LICENSE_MISSING_OR_MALFORMED"));
		}
		else if(exception.contains("E_LIC_CERTIFICATE_INVALID"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_CERTIFICATE_INVALID"));
		}
		else if(exception.contains("E_ACT_NOT_READY"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_ACT_NOT_READY"));
		}
		else if(exception.contains("E_LIC_CERTIFICATE_SYNTAX"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_CERTIFICATE_SYNTAX"));
		}
		else if(exception.contains("E_LIC_MALFORMED_RESPONSE"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_LIC_MALFORMED_RESPONSE"));
		}
		else if(exception.contains("E_BAD_LOAN_ID"))
		{
			status = Pair.create(STATUS_NUMILOG_ACS4_SERVER_ERROR, context.getString(R.string.status_numilog_acs4_server_error, "E_BAD_LOAN_ID"));
		}
		else if(exception.contains("E_ADEPT_REQUEST_EXPIRED"))
		{
			// Status 472 with a fixed message and no code argument.
			status = Pair.create(STATUS_NUMILOG_ACS4_REQUEST_EXPIRED, context.getString(R.string.status_numilog_acs4_request_expired));
		}
		else if(exception.contains("E_ACT_TOO_MANY_ACTIVATIONS"))
		{
			// Status 473 with a fixed message and no code argument.
			status = Pair.create(STATUS_NUMILOG_ACS4_TOO_MANY_ACTIVATIONS, context.getString(R.string.status_numilog_acs4_too_many_activations));
		}
		else if(exception.contains("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER"))
		{
			// Status 471 with a fixed message and no code argument.
			status = Pair.create(STATUS_NUMILOG_ACS4_ALREADY_FULFILLED_BY_ANOTHER_USER, context.getString(R.string.status_numilog_acs4_fulfilled_by_another_user));
		}
		else
		{
			// This is the fallback for text that contains none of the codes above. It gives status
			// 470 and passes the whole exception text into the message, which is why this case is
			// not lumped in with 442.
			status = Pair.create(STATUS_NUMILOG_UNKNOW_ERROR_WITHOUT_MESSAGE, context.getString(R.string.status_numilog_acs4_unknow_error_without_message, exception));
		}

		// The else branch means a pair is always assigned, so this never returns null for a
		// non-null exception.
		return(status);
	}

	// ------------------------------------------------ CONSTANTES
	/**
	 * The DownloadProvider column containing application-specific data
	 */
	public final static String COLUMN_APP_DATA = "entity";

	/**
	 * The DownloadProvider column indicating whether integrity checks are
	 * skipped
	 */
	public static final String COLUMN_NO_INTEGRITY = "no_integrity";

	/**
	 * The DownloadProvider column containing the path for the file expected to
	 * hold the download (filename may be changed to avoid collisions)
	 */
	public final static String _DATA = "_data";

	/**
	 * The DownloadProvider column containing the Uri of the file being
	 * downloaded
	 */
	public final static String COLUMN_URI = "uri";

	/**
	 * The DownloadProvider column indicating the MIME type of the downloading
	 * file
	 */
	public final static String COLUMN_MIME_TYPE = "mimetype";

	/**
	 * The DownloadProvider column indicating the current status of the download
	 * . Contains one of the values in the constants whose name starts with
	 * "STATUS_" inside this class.
	 */
	public final static String COLUMN_STATUS = "status";

	/**
	 * The DownloadProvider column containing the loan id
	 */
	public final static String COLUMN_LOAN_ID = "loan_id";

	/**
	 * The DownloadProvider column containing the cookie data
	 */
	public final static String COLUMN_COOKIE_DATA = "cookiedata";

	/**
	 * The DownloadProvider column indicating the expiration date of the
	 * download
	 */
	public final static String COLUMN_EXPIRATION = "expiration";

	/**
	 * The DownloadProvider column indicating which referer (if any) the initial
	 * request had
	 */
	public final static String COLUMN_REFERER = "referer";

	public final static String COLUMN_OTHER_UID = "otheruid";

	public final static String COLUMN_RETURNABLE = "returnable";

	/**
	 * The DownloadProvider column indicating what user agent (if any) the
	 * initial request had
	 */
	public final static String COLUMN_USER_AGENT = "useragent";

	/**
	 * The DownloadProvider column indicating the total number of bytes of this
	 * download. This will initially be -1 and will be filled in once the
	 * download starts.
	 */
	public final static String COLUMN_TOTAL_BYTES = "total_bytes";

	/**
	 * The DownloadProvider column indicating the total bytes so far of this
	 * download. Note this is not the number of bytes transferred over the
	 * network since it never goes down if a download fails and retries. The
	 * number of bytes will initially be 0 and will be filled in as the download
	 * progresses. The total number of bytes may be -1 if it can't be determined
	 * by the data sent by the server and if the download doesn't terminate for
	 * some other reason.
	 */
	public final static String COLUMN_CURRENT_BYTES = "current_bytes";

	/**
	 * The DownloadProvider column indicating the timestamp for the last time
	 * the status was updated.
	 */
	public final static String COLUMN_LAST_MODIFICATION = "lastmod";

	/**
	 * The DownloadProvider column indicating the destination of the download.
	 */
	public final static String COLUMN_DESTINATION = "destination";

	/**
	 * The DownloadProvider column indicating whether this download is visible
	 * in the file manager UI. A value of {@link #VISIBILITY_VISIBLE} means it
	 * will appear in the UI. A value of {@link #VISIBILITY_HIDDEN} means it
	 * will never appear in the UI.
	 */
	public final static String COLUMN_VISIBILITY = "visibility";

	/**
	 * The DownloadProvider column indicating which notification class should be
	 * used if the application using the download manager wants to put up its
	 * own notifications
	 */
	public final static String COLUMN_NOTIFICATION_CLASS = "notificationclass";

	/**
	 * The DownloadProvider column containing the extras of the notification
	 */
	public final static String COLUMN_NOTIFICATION_EXTRAS = "notificationextras";

	/**
	 * The DownloadProvider column indicating which package to notify for the
	 * download completion
	 */
	public final static String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";

	/**
	 * The DownloadProvider column containing the name of the file to be used as
	 * destination
	 */
	public final static String COLUMN_FILE_NAME_HINT = "hint";

	/**
	 * The DownloadProvider column containing the eBookStore bookid
	 */
	public static final String COLUMN_BOOK_ID = "bookid";

	/**
	 * The DownloadProvider column containing whether it is an excerpt or not
	 */
	public static final String COLUMN_BOOK_IS_EXCEREPT = "bookisexcerept";

	/**
	 * The DownloadProvider column containing the last opened page when user had
	 * been close it
	 */
	public static final String COLUMN_BOOK_LAST_OPENED_PAGE = "lastopenedpage";

	/**
	 * The DownloadProvider column containing the partial code number (ISBN)
	 */
	public static final String COLUMN_BOOK_PARTIALCODENUMBER = "partialcodenumber";

	/**
	 * The DownloadProvider column containing the title
	 */
	public static final String COLUMN_BOOK_TITLE = "title";

	/**
	 * The DownloadProvider column containing the description
	 */
	public static final String COLUMN_DESCRIPTION = "description";

	/**
	 * The DownloadProvider column containing the contributor
	 */
	public static final String COLUMN_BOOK_CONTRIBUTOR = "contributor";

	/**
	 * The DownloadProvider column containing the publisher
	 */
	public static final String COLUMN_BOOK_PUBLISHER = "publisher";

	/**
	 * The DownloadProvider column containing the ebsid
	 */
	public static final String COLUMN_BOOK_EBSID = "ebsid";

	/**
	 * The DownloadProvider column containing the price
	 */
	public static final String COLUMN_BOOK_PRICE = "price";

	/**
	 * The DownloadProvider column containing the currency
	 */
	public static final String COLUMN_BOOK_CURRENCY = "currency";

	/**
	 * The DownloadProvider column containing the url for the image
	 */
	public static final String COLUMN_BOOK_IMAGE_URL = "imageurl";

	/**
	 * Possible values of {@link #COLUMN_VISIBILITY}
	 */
	public final static int VISIBILITY_VISIBLE = 0;
	public final static int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
	public final static int VISIBILITY_HIDDEN = 2;

	/**
	 * Possible excerept values for {@link #COLUMN_BOOK_IS_EXCEREPT}
	 */
	public final static int EXCEREPT_IS_EXCEREPT = 1;
	public final static int EXCEREPT_IS_NOT_EXCEREPT = 0;

	/**
	 * Possible values of the field {@link #COLUMN_BOOK_MODE}.
	 */
	public final static int MODE_DRM_FREE = 0;
	public final static int MODE_DRM_NOT_FREE = 1;
	public final static int MODE_NO_DRM_PDF_FREE = 2;
	public final static int MODE_NO_DRM_EPUB_FREE = 3;
	public final static int MODE_NO_DRM_PDF_NOT_FREE = 4;
	public final static int MODE_NO_DRM_EPUB_NOT_FREE = 5;

	/**
	 * The DownloadProvider column indicating how the download is performing.
	 * Can be set by the app, otherwise the default is normal. Values can be any
	 * of {@link #CONTROL_RUN}, {@link #CONTROL_PAUSED}
	 */
	public final static String COLUMN_CONTROL = "control";

	/**
	 * Possible values of {@link #COLUMN_CONTROL}
	 */
	public final static int CONTROL_RUN = 0;
	public final static int CONTROL_PAUSED = 1;

	/**
	 * The DownloadProvider column containing the book mode
	 */
	public static final String COLUMN_BOOK_MODE = "bookmode";
	/**
	 * This download is allowed to run.
	 */
	public final static int STATUS_PENDING = 190;

	/**
	 * This download is pending and has been paused.
	 */
	public final static int STATUS_PENDING_PAUSED = 191;

	/**
	 * This download is allowed to run.
	 */
	public final static int STATUS_RUNNING = 192;

	/**
	 * This download has successfully completed.
	 */
	public final static int STATUS_SUCCESS = 200;

	/**
	 * This download has been paused by the owning app.
	 */
	public final static int STATUS_RUNNING_PAUSED = 193;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_BAD_REQUEST = 400;

	/**
	 * This download can't be performed because the content type cannot be
	 * handled.
	 */
	public final static int STATUS_NOT_ACCEPTABLE = 406;

	/**
	 * This download cannot be performed because the length cannot be determined
	 * accurately. This is the code for the HTTP error "Length Required", which
	 * is typically used when making requests that require a content length but
	 * don't have one, and it is also used in the client when a response is
	 * received whose length cannot be determined accurately (therefore making
	 * it impossible to know when a download completes).
	 */
	public final static int STATUS_LENGTH_REQUIRED = 411;

	/**
	 * This download was interrupted and cannot be resumed. This is the code for
	 * the HTTP error "Precondition Failed", and it is also used in situations
	 * where the client doesn't have an ETag at all.
	 */
	public final static int STATUS_PRECONDITION_FAILED = 412;

	/**
	 * Canceled with apps request.
	 */
	public final static int STATUS_CANCELED = 490;

	/**
	 * Some possibly transient error occurred, but we can't resume the download.
	 */
	public final static int STATUS_FILE_ERROR = 492;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_UNHANDLED_REDIRECT = 493;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_UNHANDLED_HTTP_CODE = 494;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_HTTP_DATA_ERROR = 495;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_HTTP_EXCEPTION = 496;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_TOO_MANY_REDIRECTS = 497;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * status values that indicate errors in the 400s, 500s, and 600s. This
	 * class does not give them all a name, to avoid needing to prepend "ERROR_"
	 * in front of them.
	 */
	public final static int STATUS_DEVICE_NOT_FOUND_ERROR = 499;

	/**
	 * This download is hidden and should not be notified about by the
	 * notification manager
	 */
	public final static int STATUS_HIDDEN = 201;

	/**
	 * Adept ACS4 unknow error with message.
	 */
	public final static int STATUS_NUMILOG_UNKNOW_ERROR_WITH_MESSAGE = 442;

	/**
	 * Adept ACS4 authentication failed.
	 */
	public final static int STATUS_NUMILOG_ACS4_AUTH_FAILED = 483;

	/**
	 * Adept ACS4 document error
	 */
	public final static int STATUS_NUMILOG_ACS4_DOCUMENT_ERROR = 474;

	/**
	 * Adept ACS4 document create error
	 */
	public final static int STATUS_NUMILOG_ACS4_DOCUMENT_CREATE_ERROR = 475;

	/**
	 * Adept ACS4 IO error
	 */
	public final static int STATUS_NUMILOG_ACS4_IO_ERROR = 476;

	/**
	 * Adept ACS4 document unknown.
	 */
	public final static int STATUS_NUMILOG_ACS4_DOCUMENT_UNKNOWN = 477;

	/**
	 * Adept ACS4 document partition error
	 */
	public final static int STATUS_NUMILOG_ACS4_PARTITION_ERROR = 478;

	/**
	 * Adept ACS4 XML error.
	 */
	public final static int STATUS_NUMILOG_ACS4_XML_ERROR = 479;

	/**
	 * Adept ACS4 network error.
	 */
	public final static int STATUS_NUMILOG_ACS4_NETWORK_ERROR = 480;

	/**
	 * Adept ACS4 fulfillment error.
	 */
	public final static int STATUS_NUMILOG_ACS4_FULFILLMENT_ERROR = 481;

	/**
	 * Adept ACS4 server error.
	 */
	public final static int STATUS_NUMILOG_ACS4_SERVER_ERROR = 482;

	/**
	 * Adept ACS4 unknow error without message.
	 */
	public final static int STATUS_NUMILOG_UNKNOW_ERROR_WITHOUT_MESSAGE = 470;

	/**
	 * Adept ACS4 already fulfilled by another user.
	 */
	public final static int STATUS_NUMILOG_ACS4_ALREADY_FULFILLED_BY_ANOTHER_USER = 471;

	/**
	 * Adept ACS4 expired request.
	 */
	public final static int STATUS_NUMILOG_ACS4_REQUEST_EXPIRED = 472;

	/**
	 * Adept ACS4 too many activations.
	 */
	public final static int STATUS_NUMILOG_ACS4_TOO_MANY_ACTIVATIONS = 473;

	/**
	 * Error during reading ACSM file.
	 */
	public final static int STATUS_NUMILOG_ACSM_READ_FAILED = 451;

	/**
	 * Error during writing ACSM file.
	 */
	public final static int STATUS_NUMILOG_DOWNLOAD_WRITING_ACSM_FILE_FAILED = 450;

	/**
	 * Error during writing no-DRM file.
	 */
	public final static int STATUS_NUMILOG_DOWNLOAD_WRITING_NO_DRM_FILE_FAILED = 452;

	/**
	 * The subscription needs to be confirmed.
	 */
	public final static int STATUS_NUMILOG_CONFIRM_SUBSCRIPTION = 443;

	/**
	 * Not connected.
	 */
	public final static int STATUS_NUMILOG_NOT_CONNECTED = 441;

	/**
	 * The device is not activated.
	 */
	public final static int STATUS_NUMILOG_DEVICE_NOT_ACTIVATED = 440;

	/**
	 * CB request expired.
	 */
	public final static int STATUS_NUMILOG_CB_EXPIRED = 445;
	/**
	 * Not subscribed.
	 */
	public final static int STATUS_NUMILOG_NOT_SUBSCRIBED = 444;
	/**
	 * The device needs an Adobe ID.
	 */
	public final static int STATUS_NUMILOG_DEVICE_NEED_ADOBEID = 446;

	/**
	 * Getting the Adobe ID details failed.
	 */
	public final static int STATUS_NUMILOG_GET_ADOBEID_DETAIL_FAILED = 447;

	/**
	 * Default permission needed in order to access the download manager
	 */
	public final static String PERMISSION_ACCESS = "android.permission.ACCESS_DOWNLOAD_MANAGER";

	/**
	 * Permission needed to access downloader-only column of the download
	 * manager.
	 */
	public final static String PERMISSION_ACCESS_ADVANCED = "android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

	/**
	 * Permission needed in order to use downloads in the cache file system
	 */
	public final static String PERMISSION_CACHE = "android.permission.ACCESS_CACHE_FILESYSTEM";

	/**
	 * Permission needed in order to see all removable external partitions
	 */
	public final static String PERMISSION_SEE_ALL_EXTERNAL = "android.permission.SEE_ALL_EXTERNAL";

	/**
	 * Broadcast intent action sent by the download manager when a download
	 * completes.
	 */
	public final static String ACTION_DOWNLOAD_COMPLETED = "android.intent.action.DOWNLOAD_COMPLETED";

	public final static String PERMISSION_SEND_INTENTS = "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

	/**
	 * Broadcast intent action sent by the download manager when the user clicks
	 * on a running download, either from a system notification or from the
	 * downloads UI.
	 */
	public final static String ACTION_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

	/**
	 * Possible values of {@link #COLUMN_DESTINATION}
	 */
	public final static int DESTINATION_EXTERNAL = 0;

	public final static int DESTINATION_CACHE_PARTITION = 1;

	public final static int DESTINATION_CACHE_PARTITION_PURGEABLE = 2;

	public final static int DESTINATION_CACHE_PARTITION_NOROAMING = 3;

	// ------------------------------------------------ STRUCTS / STRUCTS
	/**
	 * This class contains all the associated information for an ACS4 status.
	 */
	public class ACS4Status extends Pair<Integer, String>
	{
		// ------------------------------------------------ PROPERTIES
		/**
		 * @return The status code.
		 */
		public int getStatusCode()
		{
			// first is an Integer that is unboxed here. An instance built with a null status code
			// throws NullPointerException when this is called.
			return(this.first);
		}

		/**
		 * @return The status error.
		 */
		public String getStatusError()
		{
			// Returns the second element as stored, which may be null if the constructor was given
			// null.
			return(this.second);
		}

		// ------------------------------------------------ CONSTRUCTORS
		/**
		 * Const.
		 * 
		 * @param first
		 *            The status code.
		 * @param second
		 *            The status error.
		 */
		public ACS4Status(Integer first, String second)
		{
			// The values are passed to Pair unchanged. first becomes the status code and second
			// the message, matching the order getErrorStatus uses in its Pair.create calls.
			super(first, second);
		}
	}

	// ------------------------------------------------ CONSTRUCTEURS
	private Downloads()
	{
	}
}
