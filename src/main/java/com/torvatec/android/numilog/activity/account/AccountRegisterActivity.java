/*
 * Runs the account sign-up screen: the user picks a library, enters an email and a password twice,
 * and submits. The library comes either from a spinner filled from a catalog list that
 * GetListOfCatalogs loads, or, when the display_spinner_library flag is off, from a fixed ebsid
 * and the library_name string. validateField and launchRegistrationTask check the input and then
 * start a NumilogApiTaskRequest with this activity as its listener. Its run callback registers and
 * then logs in. Its stop callback saves the user to the local database and finishes with
 * RESULT_OK. ebsid and libraryName are set by the spinner and list callbacks and read by the
 * request, and onPause cancels any task still running.
 */
package com.torvatec.android.numilog.activity.account;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.library.system.Helpers;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.AccountResponseApi;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.provider.DataBaseNumilog;
import com.torvatec.android.numilog.tasks.GetListOfCatalogs;
import com.torvatec.android.numilog.tasks.NumilogApiTaskRequest;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class AccountRegisterActivity extends AccountActivity implements View.OnClickListener, NumilogApiTaskRequest.NumilogApiTaskRequestListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final String LOG_TAG = AccountRegisterActivity.class.getSimpleName();
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	private Button mLoginButton;
	private Button mCancelButton;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private EditText mEditTextPasswordConfirm;
	private Spinner mSpinner;
	private TextView mConnectTo;
	private LinearLayout mRlConnection;
	/**
	 * Spinner labels. When display_default_library is off, index 0 holds the choose_library
	 * placeholder, so each spinner position is one past its index in mListCatalogs. It stays null
	 * until dismissDialog runs, and validateField treats null as fixed-library mode.
	 */
	private ArrayList<String> mListCatalogNames;

	/**
	 * Library identifier sent with registration, login and the local user row. Null means no
	 * library has been chosen, which validateField rejects.
	 */
	private String ebsid;
	private String libraryName;

	/* TASKS */
	AsyncTask<String, String, UrlResponse> mTask = null;

	protected String msgDialog;
	protected ListView mListLibs;

	final int NO_RESULT_FOUND = 99;
	private String[] lv_arr = {};
	AlertDialog mListDialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.account_register);

		mLoginButton = (Button) findViewById(R.id.btn_ok);
		mLoginButton.setOnClickListener(this);
		mConnectTo = (TextView) findViewById(R.id.tv_connect_to);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mCancelButton.setOnClickListener(this);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mRlConnection = (LinearLayout) findViewById(R.id.rl_connection);
		mEditTextEmail = (EditText) findViewById(R.id.et_login);
		mEditTextPassword = (EditText) findViewById(R.id.et_password);
		mEditTextPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		mEditTextEmail.setHint(R.string.email);

		// In spinner mode the connection layout is not made visible here but in dismissDialog,
		// once the catalog names are in the spinner.
		if (getResources().getBoolean(R.bool.display_spinner_library)) {
			try {
				// If the executor rejects the task, only a log line is written and the spinner
				// stays empty.
				mTaskRequestLibrary = new GetListOfCatalogs(this).execute();
			} catch (RejectedExecutionException e) {
				Log.e("TAG", "task exceed limit");
			}
		} else {
			ebsid = NumilogUtils.getUserEbsid(this);
			libraryName = getString(R.string.library_name);
			mRlConnection.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.GONE);
			mConnectTo.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				validateField();
				break;

			case R.id.btn_cancel:
				finish();
				break;

		}

	}

	private void validateField() {

		if (ebsid != null) {
			if (mListCatalogNames != null) {
				// Blocks submission while the spinner shows the placeholder entry, which
				// onItemSelected never maps to a catalog.
				if (!(mListCatalogNames.get(mSpinner.getSelectedItemPosition()).equals(getString(R.string.choose_library)))) {
					launchRegistrationTask();
				} else {
					Toast.makeText(this, getString(R.string.empty_library), Toast.LENGTH_SHORT).show();
				}
			} else {
				launchRegistrationTask();
			}
		} else {
			Toast.makeText(this, getString(R.string.empty_library), Toast.LENGTH_SHORT).show();
		}
	}

	private void launchRegistrationTask() {
		// Checks run in this order and the first failure shows its toast: all three fields
		// non-empty, email format, matching passwords, then length. For example, "abc12" typed
		// twice passes the match but fails the six-character minimum.
		if (mEditTextEmail.getText().length() > 0 && mEditTextPassword.getText().length() > 0 && mEditTextPasswordConfirm.getText().length() > 0) {
			if (NumilogUtils.validateEmail(mEditTextEmail.getText().toString())) {
				if (mEditTextPassword.getText().toString().equals(mEditTextPasswordConfirm.getText().toString())) {
					if (mEditTextPassword.getText().toString().length() >= 6) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
						if (Helpers.isNetworkAvailable(this)) {
							try {
								// The same activity gets the start, run and stop callbacks below,
								// each given this task id.
								mTask = new NumilogApiTaskRequest(4, this).execute();
							} catch (RejectedExecutionException e) {
								Log.e("TAG", "task exceed limit");
							}
						} else {
							Toast.makeText(this, getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.verify_password), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStartNumilogApiRequest(int taskId) {
		// The dialog is removed before it is shown so a fresh progress dialog is built instead of
		// a cached one being reused.
		removeDialog(PROGRESSDIALOG_KEY);
		showDialog(PROGRESSDIALOG_KEY);
	}

	@Override
	public UrlResponse onRunNumilogApiRequest(int taskId) {
		UrlResponse mUrlResponse = null;
		try {
			AccountResponseApi connect;
			// Registration is followed by a login with the same credentials. SENDMAIL_ERROR counts
			// as a successful registration too. If registration throws, null is returned and
			// onStopNumilogApiRequest shows the no-response message. A failed login does not
			// change the returned registration result.
			mUrlResponse = NumilogApi.getInstance(getApplicationContext()).RegisterToNumilogAPIPost(ebsid, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
			if (mUrlResponse.getCode().equals("OK") || mUrlResponse.getCode().equals("SENDMAIL_ERROR")) {
				try {
					connect = NumilogApi.getInstance(getApplicationContext()).connectToNumilogAPIPost(ebsid, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
					if (connect.getCode().equals("OK")) {
						// The last-connection time is saved only when the login code is OK.
						SharedPreferences prefs = getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("last_user_connect", System.currentTimeMillis());
						editor.commit();
					}
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "RuntimeException");
				}
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "RuntimeException");
		}
		return mUrlResponse;
	}

	@Override
	public void onStopNumilogApiRequest(int taskId, UrlResponse result) {
		// Tags the current request as a registration so that onRetryRequest ignores retries for
		// it.
		mGettingListOfCatalogs = RequestType.REGISTER;

		try {
			// dismissDialog throws IllegalArgumentException when the progress dialog was never
			// shown, so that case is swallowed.
			dismissDialog(PROGRESSDIALOG_KEY);
		} catch (IllegalArgumentException e) {
		}

		if (result != null) {
			if (result.getCode().equals("OK") || result.getCode().equals("SENDMAIL_ERROR")) {

				DataBaseNumilog mDbHelper;
				mDbHelper = new DataBaseNumilog(this);
				mDbHelper.open();

				NumilogApp.getTracker().setScreenName(getString(R.string.google_analytics_screen_name_register));
				// Send a screen view.
				NumilogApp.getTracker().send(new HitBuilders.AppViewBuilder().build());

				// Only one local user is kept: it is created on first registration and overwritten
				// with the new credentials and library afterwards.
				if (!mDbHelper.hasNumilogUser()) {
					mDbHelper.createUserLoginPassword(ebsid, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString(), libraryName);
				} else {
					mDbHelper.updateNumilogUser(ebsid, mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString(), libraryName);
				}

				mDbHelper.close();

				Toast.makeText(this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				// A duplicate account is spotted by a substring match of the server error against
				// the duplicate_user_name_key resource. Any other error goes to the response's own
				// message display.
				if ((result != null) && ((result.getError() != null) && (result.getError().contains(getResources().getString(R.string.duplicate_user_name_key)))))
					UrlResponse.showErrorMessage(this, getResources().getString(R.string.error_duplicate_user_name_msg));
				else
					result.showErrorMessage(this, this, true);
			}
		} else {
			UrlResponse.noResponseMessage(this, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only tasks still RUNNING are cancelled, with interruption. The fields are cleared so
		// onPause will not cancel the same task again.
		if ((mTaskRequestLibrary != null) && (mTaskRequestLibrary.getStatus() == AsyncTask.Status.RUNNING)) {
			mTaskRequestLibrary.cancel(true);
			mTaskRequestLibrary = null;
		}
		if ((mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mTask.cancel(true);
			mTask = null;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditTextPasswordConfirm.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Positions from the list dialog index mListCatalogs directly, without the placeholder
		// offset that onItemSelected applies.
		ebsid = mListCatalogs.get(position).getValue();
		libraryName = mListCatalogs.get(position).getName();
		mListDialog.dismiss();
	}

	@Override
	public void onRetryRequest() {
		// Only a failed catalog fetch is retried through the parent class. A failed registration
		// is not resubmitted automatically.
		if (mGettingListOfCatalogs == RequestType.GET_LIST_CATALOGS) {
			super.onRetryRequest();
		}
	}

	@Override
	public void dismissDialog() {
		mRlConnection.setVisibility(View.VISIBLE);
		// Builds the spinner contents from the loaded catalogs, adding the placeholder at the top
		// when no default library is configured.
		mListCatalogNames = getListOfNames(mListCatalogs);
		if (!getResources().getBoolean(R.bool.display_default_library)) {
			mListCatalogNames.add(0, getString(R.string.choose_library));
		}
		int position = 0;
		if (getResources().getBoolean(R.bool.display_default_library)) {
			// Finds the index of the catalog whose value equals the default_library constant. If
			// none matches, position stays 0.
			for (int i = 0; i < mListCatalogs.size(); i++) {
				if (mListCatalogs.get(i).getValue().equals(getResources().getString(R.constants.default_library))) {
					position = i;
					// Setting i to the names list size ends the search at the first match,
					// provided that list is at least as long as mListCatalogs.
					i = mListCatalogNames.size();
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mListCatalogNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		// The listener is attached before setSelection, so the initial selection reaches
		// onItemSelected and sets ebsid.
		mSpinner.setOnItemSelectedListener(this);
		mSpinner.setSelection(position);
		libraryName = mListCatalogs.get(position).getName();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Maps a spinner position to a catalog index. With the placeholder, position 3 reads
		// mListCatalogs[2], and position 0 leaves ebsid and libraryName as they were. Without it,
		// the two indexes match.
		if (!getResources().getBoolean(R.bool.display_default_library)) {
			if (pos != 0) {
				ebsid = mListCatalogs.get(pos - 1).getValue();
				libraryName = mListCatalogs.get(pos - 1).getName();
			}
		} else {
			ebsid = mListCatalogs.get(pos).getValue();
			libraryName = mListCatalogs.get(pos).getName();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
