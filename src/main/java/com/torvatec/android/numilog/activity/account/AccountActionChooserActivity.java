/*
 * Routes the user into the account flow: if NumilogUtils reports a connection it goes straight to
 * AccountLoginActivity, otherwise it shows a dialog offering to connect or register. The chosen
 * screen is started for a result. Whatever that screen returns, this activity then finishes,
 * passing RESULT_OK back to its own caller only when the child returned it. Cancelling the dialog
 * also finishes.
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

public class AccountActionChooserActivity extends A4SOrientationFixedActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog; all three must use the
	 * same value.
	 */
	private static final int USER_NOT_CONNECTED = 3101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (NumilogUtils.userIsConnected(this)) {
			Intent intent = new Intent(this, AccountLoginActivity.class);
			startActivity(intent);
			// Finishing keeps this chooser off the back stack, so returning from login does not
			// land on it.
			finish();
		} else {
			showDialog(USER_NOT_CONNECTED);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case (USER_NOT_CONNECTED): {

			dialog = new Dialog(this, R.style.Theme_CustomDialog);

			dialog.setContentView(R.layout.alert_dialog_connection);
			dialog.setCancelable(true);
			// Cancelling, for example with the back key, reaches onCancel and closes the whole
			// activity.
			dialog.setOnCancelListener(this);

			TextView tv_title = (TextView) dialog
					.findViewById(R.id.alertTitle);
			tv_title.setText(getText(R.string.identification));

			TextView tv_message = (TextView) dialog.findViewById(R.id.message);
			tv_message.setText(getText(R.string.account_question));

			Button btnConnect = (Button) dialog.findViewById(R.id.button1);
			btnConnect.setText(getText(R.string.connect));
			btnConnect.setOnClickListener(this);

			Button btnRegister = (Button) dialog.findViewById(R.id.button2);
			btnRegister.setText(getText(R.string.register));
			btnRegister.setOnClickListener(this);
			break;
		}
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
		// Finishes for every result; when the child did not return RESULT_OK, no result is set
		// here.
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		if (v.getId() == R.id.button1) {
			intent = new Intent(this, AccountLoginActivity.class);
		} else if (v.getId() == R.id.button2) {
			intent = new Intent(this, AccountRegisterActivity.class);
		}

		if (intent != null) {
			startActivityForResult(intent, 2);
			// The dialog is only dismissed, not the activity, so this activity stays alive to
			// receive onActivityResult.
			dismissDialog(USER_NOT_CONNECTED);
		} else
			finish();

	}

}
