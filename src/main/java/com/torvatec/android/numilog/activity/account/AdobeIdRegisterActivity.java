/*
 * Creates a new Adobe ID from an email and a confirmed password, then activates the device with
 * it. A form that passes the local checks starts a NumilogApiTaskRequest. Its callbacks show a
 * progress dialog, post the registration through NumilogApi with the user's ebsid and, on an "OK"
 * code, run the inherited ActivateDeviceTask with the email only. Once onDeviceActivated runs, the
 * email is saved as the user's default Adobe ID and the screen returns RESULT_OK. The form fields
 * are the only state, read again by each later step.
 */
package com.torvatec.android.numilog.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.NumilogUtils;

import java.util.concurrent.RejectedExecutionException;

public class AdobeIdRegisterActivity extends AdobeIdActivity implements View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener, UrlResponse.NoResponseViewListener {

	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private EditText mEditTextPasswordConfirm;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.adobeid_register);

		((TextView) findViewById(R.id.tv_connection_status)).setText(R.string.adobe_id);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		mEditTextEmail = (EditText) findViewById(R.id.et_login);
		mEditTextPassword = (EditText) findViewById(R.id.et_password);
		mEditTextPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_ok) {
			validateForm();
		} else if (view.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	private void validateForm() {
		// Checks run in order and stop at the first failure: all three fields filled, a valid
		// email, matching passwords, then at least six characters, so "secret" against "secreT"
		// fails on verify_password before the length is checked.
		if ((mEditTextEmail.getText().length() > 0) && (mEditTextPassword.getText().length() > 0) && (mEditTextPasswordConfirm.getText().length() > 0)) {
			if (NumilogUtils.validateEmail(mEditTextEmail.getText().toString())) {
				if (mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {
					if (mEditTextPassword.getText().toString().length() >= 6) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

						// Network is only checked after the form passes, so an offline user still
						// sees field errors first.
						if (Helpers.isNetworkAvailable(this)) {
							try {
								// Task id 0: register the Adobe ID
								new NumilogApiTaskRequest(0, this).execute();
							} catch (RejectedExecutionException e) {
								Log.e("TAG", "task exceed limit");
							}
						} else {
							Toast.makeText(AdobeIdRegisterActivity.this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(AdobeIdRegisterActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AdobeIdRegisterActivity.this, getString(R.string.verify_password), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AdobeIdRegisterActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AdobeIdRegisterActivity.this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStartNumilogApiRequest(int taskId) {
		// PROGRESSDIALOG_KEY: waiting dialog shown while registering
		removeDialog(PROGRESSDIALOG_KEY);
		showDialog(PROGRESSDIALOG_KEY);
	}

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {
		// Null when the call throws a RuntimeException, which onStopNumilogApiRequest reports as
		// no response.
		UrlResponse mUrlResponse = null;
		try {
			// Getting user Id

			String libId = NumilogUtils.getUserEbsid(this);

			// Only the first password field is sent; the confirm field matters only for
			// validation.
			mUrlResponse = NumilogApi.getInstance(getApplicationContext()).RegisterAdobeIdPost(libId, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
		} catch (RuntimeException e) {
		}
		return mUrlResponse;
	}

	@Override
	public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
		try {
			// dismissDialog throws IllegalArgumentException if dialog PROGRESSDIALOG_KEY was never shown, for
			// example after recreation; that case is ignored.
			dismissDialog(PROGRESSDIALOG_KEY);
		} catch (IllegalArgumentException e) {

		}

		if (result != null) {
			if (!result.getCode().equals("OK")) {
				result.showErrorMessage(this, this, true);
			} else {
				// Registration succeeded, so activation runs with the email and no second value.
				this.new ActivateDeviceTask().execute(mEditTextEmail.getText().toString(), null);
			}
		} else {
			UrlResponse.noResponseMessage(this, this);
		}
	}

	/**
	 * Nothing is re-sent on retry; a new request only starts from validateForm.
	 */
	@Override
	public void onRetryRequest() {
	}

	@Override
	protected void onDeviceActivated() {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
		mDbHelper.open();
		// Only the email is stored, while the login screen stores the password as well.
		mDbHelper.updateNumilogUserDefaultAdobeId(mEditTextEmail.getText().toString());
		mDbHelper.close();

		Toast.makeText(this, getString(R.string.register_adobe_id_success), Toast.LENGTH_SHORT).show();

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onNoResponseViewClick() {

	}

	@Override
	public void cancelDialogNoResponse() {

	}

}
