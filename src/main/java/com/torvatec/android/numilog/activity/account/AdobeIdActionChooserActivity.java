/*
 * Sends the user to the Adobe ID list screen and reports back whether it succeeded. If an Adobe ID
 * is already stored, the list opens at once. If none is stored, a warning dialog offers Add, which
 * opens the list, or Cancel, which closes this screen. Whatever the list returns, this activity
 * then finishes, passing on only a RESULT_OK result.
 */
package com.torvatec.android.numilog.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

public class AdobeIdActionChooserActivity extends A4SOrientationFixedActivity implements DialogInterface.OnCancelListener {

	/**
	 * Dialog id used by showDialog, onCreateDialog and dismissDialog; all three must use the same
	 * value.
	 */
	private static final int USER_HAVENOT_ADOBEID = 3201;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String adobeId = NumilogUtils.getNumilogUserAdobeId(this);
		// A non-empty stored ID skips the warning dialog and opens the list directly.
		if (adobeId.compareTo("") != 0) {
			Intent intent = new Intent(this, AdobeIdListActivity.class);
			// Request code 3 is not checked in onActivityResult, so any returned result is handled
			// the same way.
			startActivityForResult(intent, 3);
		} else {
			showDialog(USER_HAVENOT_ADOBEID);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
			case USER_HAVENOT_ADOBEID:
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.alert_dialog_connection);
				dialog.setCancelable(true);

				// Cancelling with back calls onCancel, which finishes the activity so no empty
				// screen is left behind.
				dialog.setOnCancelListener(this);

				TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
				tv_title.setText(getText(R.string.warning));

				TextView tv_message = (TextView) dialog.findViewById(R.id.message);
				tv_message.setText(getText(R.string.adobe_id_dialog_message));
				Button btnConnect = (Button) dialog.findViewById(R.id.button1);
				btnConnect.setText(getText(R.string.add));
				btnConnect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						Intent intent = new Intent(AdobeIdActionChooserActivity.this, AdobeIdListActivity.class);
						startActivityForResult(intent, 3);
						// The dialog is dismissed after the list is launched; this activity stays
						// open to receive the list's result.
						dismissDialog(USER_HAVENOT_ADOBEID);
					}
				});

				Button btnRegister = (Button) dialog.findViewById(R.id.button2);
				btnRegister.setText(getText(R.string.cancel));
				btnRegister.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						dismissDialog(USER_HAVENOT_ADOBEID);
						finish();
					}
				});

				break;
		}
		return dialog;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is forwarded; any other outcome leaves the caller with Android's default
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
