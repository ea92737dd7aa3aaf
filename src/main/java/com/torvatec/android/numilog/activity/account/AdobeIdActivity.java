/*
 * Activates the device for an Adobe ID and reports either success or a readable error.
 * ActivateDeviceTask shows a progress dialog and, when no password is given, fetches it from
 * NumilogApi using the user's ebsid. It then calls activateAdobeId, which returns null on success
 * and otherwise an error description. On success the onDeviceActivated hook runs, which subclasses
 * override. On failure the text is stored in mResult and shown in the error dialog.
 */
package com.torvatec.android.numilog.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Pair;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AdobeIdResponse;
import com.torvatec.android.numilog.service.Downloads;
import com.torvatec.android.numilog.utils.DeviceManager;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.utils.RmsdkWrapper;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

public class AdobeIdActivity extends A4SOrientationFixedActivity {
	protected static final int DISPLAY_DOWNLOAD_ERROR_DIALOG = 7889;
	protected static final int PROGRESSDIALOG_KEY = 110;
	/**
	 * Error text read by onCreateDialog; it must be set before the error dialog is shown.
	 */
	private String mResult;

	/**
	 * Returns null when the ID is already activated or activate returns 0; otherwise returns the
	 * mapped workflow error, or a generic message containing the numeric result.
	 */
	public String activateAdobeId(final String adobeId, String password) {

		String errorDescription = null;
		if (!DeviceManager.sharedManager(this).isActivated(adobeId)) {
			int activateResult = DeviceManager.sharedManager(this).activate(adobeId, password);
			// give the workflow a moment to report its error
			if (activateResult != 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// Display the returned error.
				String error = RmsdkWrapper.getInstance().getWorkFlowError();
				if (error != null) {
					// Converts the workflow error string into a status pair; only its description,
					// the second element, is used.
					Pair<Integer, String> acs4StatusError = Downloads.getErrorStatus(this, error);
					errorDescription = acs4StatusError.second;
				} else {
					errorDescription = getString(R.string.status_numilog_acs4_unknow_error_without_message, String.valueOf(activateResult));
				}
			}
		}
		return errorDescription;
	}

	/**
	 * Creates the progress dialog and the activation error dialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
			case PROGRESSDIALOG_KEY:
				dialog = NumilogUtils.getMyProgressDialog(this, getString(R.string.loading___));
				break;
			case DISPLAY_DOWNLOAD_ERROR_DIALOG:
				DiotaAlertDialog alertDialog = new DiotaAlertDialog(this);
				alertDialog.setTitle(R.string.dialog_adobe_id_tilte_failed);
				alertDialog.setMessage(mResult);
				alertDialog.setCancelable(false);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				});
				dialog = alertDialog;
				break;
			default:
				// Any other dialog ids fall through to the parent class.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Called once the device has been activated; subclasses override it.
	 */
	protected void onDeviceActivated() {
	}

	public class ActivateDeviceTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// The old dialog is removed first so a fresh progress dialog is built each time.
			removeDialog(PROGRESSDIALOG_KEY);
			showDialog(PROGRESSDIALOG_KEY);
		}

		@Override
		protected String doInBackground(final String... params) {
			// params[0] is the Adobe ID and params[1] the password, which may be null; at least
			// two params must be passed.
			String password = params[1];
			if (password == null) {
				try {
					String ebsid = NumilogUtils.getUserEbsid(AdobeIdActivity.this);
					AdobeIdResponse adobeIdResponse = NumilogApi.getInstance(AdobeIdActivity.this).getAdobeIdDetail(ebsid, params[0]);
					// The fetched password is used only when the response code is "OK". Call and
					// runtime failures are swallowed, so password stays null and the detail-failed
					// message is returned.
					if (adobeIdResponse.getCode().equals("OK")) {
						password = adobeIdResponse.getPassword();
					}
				} catch (WebServiceCaller.CallException e) {
				} catch (RuntimeException e) {
				}
			}
			return (password == null ? getString(R.string.download_status_adobeid_detail_failed) : activateAdobeId(params[0], password));
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				// dismissDialog throws IllegalArgumentException if the dialog is not currently
				// managed, so this is ignored.
				dismissDialog(PROGRESSDIALOG_KEY);
			} catch (IllegalArgumentException e) {
			}
			if (result != null) {
				mResult = result;
				// The error dialog is removed and rebuilt so it shows the new mResult instead of a
				// cached message.
				removeDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);
				showDialog(DISPLAY_DOWNLOAD_ERROR_DIALOG);
			} else {
				onDeviceActivated();
			}
		}
	}

}
