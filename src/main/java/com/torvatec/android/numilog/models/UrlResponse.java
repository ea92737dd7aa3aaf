/*
 * Holds the outcome of a named request (its code, error text and raw response) and builds the
 * warning dialogs shown when a request fails or gets no answer. Each show method funnels into
 * responseDialog, which picks the buttons from the listener and the withoutLibrary flag. The
 * listener then receives the retry, cancel or library clicks. Subclasses in this package set code
 * and error directly.
 */
package com.torvatec.android.numilog.models;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.utils.NumilogUtils;

public class UrlResponse {

	String urlString;
	String code;
	String requestName;
	String error;

	/**
	 * The second argument is stored as urlString, so the parameter order does not match the field
	 * order.
	 */
	public UrlResponse(String requestName, String response, String code,
			String error) {
		this.urlString = response;
		this.code = code;
		this.requestName = requestName;
		this.error = error;
	}

	public UrlResponse() {

	};

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Shows the generic no-response warning, and withoutLibrary true drops the library button.
	 * Nothing is shown when context is null.
	 */
	static public void noResponseMessage(final Context context,
			final boolean withoutLibrary,
			final NoResponseViewListener l) {

		if (context != null) {
			DiotaAlertDialog mAlertDialog = responseDialog(
					context,
					l,
					withoutLibrary,
					context.getString(R.string.warning_msg_bib), null);

			// show() throws BadTokenException when the context's window is no longer valid, as
			// with a finished activity. In that case the dialog is skipped without any notice.
			try {
				mAlertDialog.show();
			} catch (WindowManager.BadTokenException e) {

			}
		}
	}

	/**
	 * Same as the three-argument form with withoutLibrary true, so the dialog offers at most retry
	 * and cancel.
	 */
	static public void noResponseMessage(final Context context,
			final NoResponseViewListener l) {

		if (context != null) {
			DiotaAlertDialog mAlertDialog = responseDialog(context, l, true,
					context.getString(R.string.warning_msg_bib), null);

			try {
				mAlertDialog.show();
			} catch (WindowManager.BadTokenException e) {

			}
		}
	}

	/**
	 * Builds the dialog but does not show it. Retry appears only with a listener, cancel always,
	 * and library only when withoutLibrary is false. For example, a null listener with
	 * withoutLibrary true gives a single cancel button.
	 */
	static private DiotaAlertDialog responseDialog(final Context context,
			final NoResponseViewListener l, boolean withoutLibrary,
			final String message, final String code) {

		DiotaAlertDialog mAlertDialog = new DiotaAlertDialog(context);
		mAlertDialog.setTitle(R.string.warning);
		mAlertDialog
				.setMessage(message);
		mAlertDialog.setCancelable(false);

		if (l != null) {
			mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (l != null)
							{
								
								// on remet a zero la date de derniere connexion
								if (code != null && code.compareTo("NOT_CONNECTED") == 0)
								{
									SharedPreferences settings = context
											.getSharedPreferences(
													"com.torvatec.library.preferences",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putLong("last_user_connect", 0);
									// commit writes synchronously, so the reset is stored before
									// onRetryRequest runs.
									editor.commit();
									
								}
								l.onRetryRequest();
							}
						}
					});
		}

		mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (l != null)
							l.cancelDialogNoResponse();
					}
				});

		if (!withoutLibrary)
			mAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
					context.getString(R.string.library),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (l != null)
								l.onNoResponseViewClick();
						}
					});
		return mAlertDialog;
	}

	/**
	 * Shows the given message with only the cancel button, since it passes no listener and
	 * suppresses the library button.
	 */
	static public void showErrorMessage(final Context context,
			final String message) {

		DiotaAlertDialog mAlertDialog = responseDialog(context, null, true,
				message, null);
		try {
			mAlertDialog.show();
		} catch (WindowManager.BadTokenException e) {

		}
	}

	public void showErrorMessage(final Context context,
			final NoResponseViewListener l) {
		showErrorMessage(context, l, false);
	}

	/**
	 * Looks up a string resource named code_requestName; e.g. code "E1" and request "login" give
	 * "E1_login". getIdentifier returns 0 when no such resource exists, and the UNKNOWN text is
	 * used instead. Either way the message ends with ". (" plus error_msg formatted with the
	 * shortened request name and the error, then ")".
	 */
	public void showErrorMessage(final Context context,
			final NoResponseViewListener l, boolean withoutLibrary) {
		String message;

		int nameID = context
				.getResources()
				.getIdentifier(code + "_" + requestName, "string",
						context.getPackageName());
		if (nameID != 0)
			message = context.getText(nameID)
					+ ". ("
					+ context.getString(R.string.error_msg,
							NumilogUtils.getRequestNameWithoutNumilog(requestName),
							error) + ")";
		else
			message = context.getString(R.string.UNKNOWN) + ". ("
					+ context.getString(R.string.error_msg,
							NumilogUtils.getRequestNameWithoutNumilog(requestName),
							error) + ")";

		// code is passed on so that the retry button can reset the connection time for
		// NOT_CONNECTED.
		DiotaAlertDialog mAlertDialog = responseDialog(context, l,
				withoutLibrary, message, code);
		try {
			mAlertDialog.show();
		} catch (WindowManager.BadTokenException e) {

		}
	}

	/**
	 * Receives the dialog button clicks: library (neutral), cancel (negative) and retry
	 * (positive).
	 */
	public interface NoResponseViewListener {
		public void onNoResponseViewClick();

		public void cancelDialogNoResponse();

		public void onRetryRequest();

	}

}
