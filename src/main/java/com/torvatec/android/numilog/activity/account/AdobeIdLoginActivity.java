/*
 * Collects an existing Adobe ID's email and password, checks them locally, then runs the inherited
 * ActivateDeviceTask with both values. After onDeviceActivated, the pair is saved as the user's
 * default Adobe ID and the screen returns RESULT_OK, which makes AdobeIdListActivity finish as
 * well.
 */
package com.torvatec.android.numilog.activity.account;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.utils.NumilogUtils;

public class AdobeIdLoginActivity extends AdobeIdActivity implements View.OnClickListener {
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.adobeid_login);

		((TextView) findViewById(R.id.tv_connection_status)).setText(R.string.adobe_id);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		mEditTextEmail = (EditText) findViewById(R.id.et_login);
		mEditTextPassword = (EditText) findViewById(R.id.et_password);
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
		// Checks run in order and stop at the first failure, each with its own toast: both fields
		// non-empty, a valid email, then a password of at least six characters, so "abc12" (five)
		// gets invalid_password.
		if ((mEditTextEmail.getText().length() > 0) && (mEditTextPassword.getText().length() > 0)) {
			if (NumilogUtils.validateEmail(mEditTextEmail.getText().toString())) {
				if (mEditTextPassword.getText().toString().length() >= 6) {

					// Hides the keyboard from both fields before the task starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);

					this.new ActivateDeviceTask().execute(mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
				} else {
					Toast.makeText(AdobeIdLoginActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AdobeIdLoginActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AdobeIdLoginActivity.this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDeviceActivated() {
		DataBaseNumilog mDbHelper = new DataBaseNumilog(this);
		mDbHelper.open();
		// Saves the field values as they are now, which match the submitted ones unless they were
		// edited meanwhile.
		mDbHelper.updateNumilogUserDefaultAdobeId(mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
		mDbHelper.close();

		Toast.makeText(this, getString(R.string.add_adobe_id_success), Toast.LENGTH_SHORT).show();

		setResult(RESULT_OK);
		finish();
	}
}
