/*
 * Collects a payment card (number, expiry from two spinners, CVV, holder name) and either saves it
 * to the account through SaveSubscriptionTask or passes it straight to ConfirmDownloadActivity for
 * a single purchase. onCreate reads the book details and mode flags from the launching Intent, and
 * enterNewCB picks the route from the subscription flag and the checkbox. The task calls back into
 * this activity to show the progress dialog, run the save, check the return code and then move on.
 * mSubscriberResponse is shared state: saveSubscriber sets it, and the error, success and
 * delete-confirmation paths later read it.
 */
package com.torvatec.android.numilog.activity.store.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.distant.NumilogApi;
import com.torvatec.android.numilog.models.SubscriberResponse;
import com.torvatec.android.numilog.models.UrlResponse;
import com.torvatec.android.numilog.tasks.SaveSubscriptionTask;
import com.torvatec.android.numilog.utils.CheckTexts;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Works both for an existing subscriber changing the stored card ("user_subscribed" true) and for
 * a user paying without a subscription. When opened from the account screen
 * ("request_change_cb_from_account"), a successful save ends with RESULT_OK instead of going on to
 * a download.
 */
public class ChangeCBActivity extends A4SOrientationFixedActivity
		implements SaveSubscriptionTask.SaveSubscriptionTaskListener, View.OnClickListener,
		UrlResponse.NoResponseViewListener {

	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	private static final String LOG_TAG = ChangeCBActivity.class.getSimpleName();

	private EditText mEditTextCardNumber;
	private Spinner mSpinnerMonth;
	private Spinner mSpinnerYear;
	private EditText mEditTextCVV;
	private EditText mEditTextCardName;
	private Button btnOk;
	private Button btnCancel;
	SubscriberResponse mSubscriberResponse;
	private CheckBox mCheck;

	private static final int PROGRESSDIALOG_KEY_4 = 0;
	private static final int VERIFY_USER_PARAMETERS = 2;
	private static final int CONFIRM_DELETE_SUBS = 3;

	/**
	 * Expiry value passed along as "user_card_date_val". It is rebuilt by
	 * NumilogUtils.formatMyDate whenever either spinner reports a selection, and stays null until
	 * one of them does.
	 */
	private String mDateVal;
	protected int mMonthSelected;
	/**
	 * Starts at the current calendar year so a date can be formatted even if only the month
	 * callback has fired.
	 */
	protected int mYearSelected = Calendar.getInstance().get(Calendar.YEAR);
	private boolean mSubscribedMode;
	/**
	 * Request code for ConfirmDownloadActivity launches; onActivityResult only reacts to this
	 * value.
	 */
	private static int TRANSACTION = 1001;
	private int mId;
	private String mTitle;
	private String mPublisher;
	private String mImageUrl;
	private String mPrice;
	private String mContributors;
	private int mBookMode;
	private int mAdobeIdNeeded;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.enter_infos_subscriber_layout);

		mEditTextCardNumber = (EditText) findViewById(R.id.et_card_number);

		mSpinnerMonth = (Spinner) findViewById(R.id.spinner_month);
		// Date.getMonth is zero-based (January is 0), which matches the spinner position when
		// display_months lists the months in order from January.
		@SuppressWarnings("deprecation")
		int currentMonth = (new Date()).getMonth();
		String[] months = getResources().getStringArray(R.array.display_months);
		ArrayAdapter<String> adapterMonths =
			new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				months
			);
		adapterMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerMonth.setAdapter(adapterMonths);
		mSpinnerMonth.setSelection(currentMonth);
		mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner position is used directly as the month index, so it stays zero-based
				// when handed to formatMyDate.
				mMonthSelected = arg2;
				mDateVal = NumilogUtils.formatMyDate(mYearSelected, mMonthSelected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				mMonthSelected = 0;
				mDateVal = NumilogUtils.formatMyDate(mYearSelected, mMonthSelected);
			}
		});

		mSpinnerYear = (Spinner) findViewById(R.id.spinner_year);
		final String[] years = NumilogUtils.get10NextYears();

		final ArrayAdapter<String> adapterYears =
			new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				years
			);
		adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerYear.setAdapter(adapterYears);

		mSpinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
				final AdapterView<?> adapterView,
				final View view,
				final int position,
				final long i)
			{
				// The year comes from the selected label itself, so the array must hold only
				// numeric strings or parseInt throws NumberFormatException.
				mYearSelected = Integer.parseInt(years[position]);
				mDateVal = NumilogUtils.formatMyDate(mYearSelected, mMonthSelected);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {
				mYearSelected = Integer.parseInt(years[0]);
				mDateVal = NumilogUtils.formatMyDate(mYearSelected, mMonthSelected);
			}
		});

		mEditTextCVV = (EditText) findViewById(R.id.et_cvv);
		mEditTextCardName = (EditText) findViewById(R.id.card_name);

		// Defaults to true, so a caller that omits the extra is treated as a subscriber.
		mSubscribedMode = getIntent().getBooleanExtra("user_subscribed", true);

		mId = getIntent().getIntExtra("book_id", -1);
		mTitle = getIntent().getStringExtra("book_title");
		mBookMode = getIntent().getIntExtra("book_mode", 1);
		mAdobeIdNeeded = getIntent().getIntExtra("adobeid_needed", 0);
		mPublisher = getIntent().getStringExtra("book_publishers");
		mImageUrl = getIntent().getStringExtra("book_image_url");
		mPrice = getIntent().getStringExtra("book_price");
		mContributors = getIntent().getStringExtra("book_contributors");

		mCheck = (CheckBox) findViewById(R.id.check);
		// Only subscriber mode changes the checkbox here: it is hidden when called from the
		// account screen (the card is always saved there), otherwise shown and pre-checked so
		// saving is the default. In non-subscriber mode it keeps its layout state.
		if (mSubscribedMode) {
			if (getIntent().getBooleanExtra("request_change_cb_from_account", false)) {
				mCheck.setVisibility(View.INVISIBLE);
			} else {
				mCheck.setVisibility(View.VISIBLE);
				mCheck.setChecked(true);
			}
		}

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Defined by the View.OnClickListener interface<br/>
	 * Listen to the click event for the ok button save button and the
	 * cancel button. Will save or cancel editing.
	 * @param v the view clicked
	 */
	public void onClick(final View v) {
		int id = v.getId();

		if (id == R.id.btn_ok) {
			enterNewCB();
		} else if (id == R.id.btn_cancel) {
			finish();
		}
	}

	private void enterNewCB() {
		// The && chain stops at the first field for which checkIfNull returns true, so later
		// fields are not checked on that click.
		if (!CheckTexts.checkIfNull(this, mEditTextCardNumber, getString(R.string.card_number_empty))
			&& !CheckTexts.checkIfNull(this, mEditTextCVV, getString(R.string.cvv_empty))
			&& !CheckTexts.checkIfNull(this, mEditTextCardName, getString(R.string.card_name)))
		{
			if (mSubscribedMode) {
				// An unchecked box (outside the account flow) means "use this card once": the card
				// details go straight to the download confirmation with user_subscribed false and
				// nothing is saved.
				if (!mCheck.isChecked() && !getIntent().getBooleanExtra("request_change_cb_from_account", false)) {
					Intent intent = new Intent(this, ConfirmDownloadActivity.class);
					intent.putExtra("book_id", mId);
					intent.putExtra("book_title", mTitle);
					intent.putExtra("book_mode", mBookMode);
					intent.putExtra("adobeid_needed", mAdobeIdNeeded);
					intent.putExtra("book_publishers", mPublisher);
					intent.putExtra("book_contributors", mContributors);
					intent.putExtra("book_image_url", mImageUrl);
					intent.putExtra("book_price", mPrice);
					intent.putExtra("user_card_number", mEditTextCardNumber.getText().toString());
					intent.putExtra("user_card_date_val", mDateVal);
					intent.putExtra("user_card_cvv", mEditTextCVV.getText().toString());
					intent.putExtra("user_card_owner", mEditTextCardName.getText().toString());
					intent.putExtra("user_subscribed", false);
					startActivityForResult(intent, TRANSACTION);
				} else {
					SaveSubscriptionTask task = new SaveSubscriptionTask(this);
					task.execute(
						mEditTextCardNumber.getText().toString(),
						mDateVal,
						mEditTextCVV.getText().toString(),
						mEditTextCardName.getText().toString())
					;
				}
			} else { // no subscription
				// Without a subscription the check works the other way round from the subscriber
				// branch: checked saves the card through the task, unchecked pays once with it.
				if (mCheck.isChecked()) {
					SaveSubscriptionTask task = new SaveSubscriptionTask(this);
					task.execute(
						mEditTextCardNumber.getText().toString(),
						mDateVal,
						mEditTextCVV.getText().toString(),
						mEditTextCardName.getText().toString())
					;
				} else {
					Intent intent = new Intent(this, ConfirmDownloadActivity.class);
					intent.putExtra("book_id", mId);
					intent.putExtra("book_title", mTitle);
					intent.putExtra("book_mode", mBookMode);
					intent.putExtra("adobeid_needed", mAdobeIdNeeded);
					intent.putExtra("book_publishers", mPublisher);
					intent.putExtra("book_contributors", mContributors);
					intent.putExtra("book_image_url", mImageUrl);
					intent.putExtra("book_price", mPrice);
					intent.putExtra("user_card_number", mEditTextCardNumber.getText().toString());
					intent.putExtra("user_card_date_val", mDateVal);
					intent.putExtra("user_card_cvv", mEditTextCVV.getText().toString());
					intent.putExtra("user_card_owner", mEditTextCardName.getText().toString());
					intent.putExtra("user_subscribed", false);
					startActivityForResult(intent, TRANSACTION);
				}

			}
		}
	}

	@Override
	protected void onActivityResult(
		final int requestCode,
		final int resultCode,
		final Intent data)
	{
		if (requestCode == ChangeCBActivity.TRANSACTION) {
			// A cancel from the download confirmation also closes this screen. Any other result
			// leaves it open so the user can edit the card again.
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	public void onShowSaveSubscriberDialog() {
		// Removing the managed dialog first forces onCreateDialog to build a fresh progress dialog
		// rather than reusing the cached instance from an earlier attempt.
		removeDialog(ChangeCBActivity.PROGRESSDIALOG_KEY_4);
		showDialog(ChangeCBActivity.PROGRESSDIALOG_KEY_4);
	}

	/**
	 * params must be in the order the task is executed with in enterNewCB: card number, expiry
	 * value, CVV, holder name. Returns the response code, or null when the API gives no response
	 * or throws a RuntimeException.
	 */
	public String saveSubscriber(final String[] params) {
		String cardNum = params[0];
		String dateVal = params[1];
		String cvv = params[2];
		String owner = params[3];
		String ret = null;
		// Cleared first so a failed call does not leave the response from an earlier attempt for
		// the later callbacks to read.
		mSubscriberResponse = null;
		try {
			mSubscriberResponse = NumilogApi.getInstance(getApplicationContext()).saveSubscriber(
				NumilogUtils.getUserEbsid(this),
				cardNum,
				cvv,
				dateVal,
				owner)
			;
			if (mSubscriberResponse != null) {
				ret = mSubscriberResponse.getCode();
			} else {
				Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "TODO AFFICHER UNE DIALOGUE");
		}
		return ret;
	}

	/**
	 * Returns true only for the code "OK". Any other code shows the response's own error message,
	 * and null (no response or an exception) shows the no-response message with this activity as
	 * listener.
	 */
	public boolean handleSaveSubscriberReturnCode(final String result) {
		boolean success = false;
		try {
			// dismissDialog throws IllegalArgumentException when the dialog was never shown
			// through showDialog, so that case is ignored.
			dismissDialog(ChangeCBActivity.PROGRESSDIALOG_KEY_4);
		} catch (IllegalArgumentException e) {
			// Do nothing.
		}
		if (result != null) {
			if (!result.equals("OK")) { //$NON-NLS-1$
				mSubscriberResponse.showErrorMessage(this, this);
			} else {
				success = true;
			}
		} else {
			UrlResponse.noResponseMessage(this, this);
		}
		return success;
	}

	public void dismissSaveSubscriberDialog() {
		try {
			dismissDialog(ChangeCBActivity.PROGRESSDIALOG_KEY_4);
		} catch (IllegalArgumentException e) {
			// Do nothing.
		}
		// Nothing happens past the dismissal when the save produced no response.
		if (mSubscriberResponse != null) {
			// Stores the masked card number returned by the server. The toast is shown only when
			// updateUserPartialCard returns true.
			if (NumilogUtils.updateUserPartialCard(this, mSubscriberResponse.getPartialCardNumber())) {
				Toast.makeText(this, getString(R.string.user_infos_modified), Toast.LENGTH_SHORT).show();
			}

			if (getIntent().getBooleanExtra("request_change_cb_from_account", false)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Intent intent = new Intent(this, ConfirmDownloadActivity.class);
				intent.putExtra("book_id", mId);
				intent.putExtra("book_title", mTitle);
				intent.putExtra("book_mode", mBookMode);
				intent.putExtra("adobeid_needed", mAdobeIdNeeded);
				intent.putExtra("book_publishers", mPublisher);
				intent.putExtra("book_contributors", mContributors);
				intent.putExtra("book_image_url", mImageUrl);
				intent.putExtra("book_price", mPrice);
				intent.putExtra("user_card_number", mEditTextCardNumber.getText().toString());
				intent.putExtra("user_card_date_val", mDateVal);
				intent.putExtra("user_card_cvv", mEditTextCVV.getText().toString());
				intent.putExtra("user_card_owner", mEditTextCardName.getText().toString());
				// Unlike the one-off paths in enterNewCB, this launch marks the user as subscribed
				// because the card has just been saved.
				intent.putExtra("user_subscribed", true);
				startActivityForResult(intent, TRANSACTION);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
			case PROGRESSDIALOG_KEY_4: {
				dialog = NumilogUtils.getMyProgressDialog(this, getString(R.string.request_subscription));
				break;
			}
			case VERIFY_USER_PARAMETERS: {
				// Not cancellable, so the user has to press the button to close it.
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.alert_dialog_error);
				dialog.setCancelable(false);

				TextView tv_msg = (TextView) dialog.findViewById(R.id.text);
				tv_msg.setText(R.string.parameters_error);

				Button btnOk = (Button) dialog.findViewById(R.id.button_id);
				final Dialog currentDialog = dialog;
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentDialog.dismiss();
					}
				});
				break;
			}
			case CONFIRM_DELETE_SUBS: {
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				dialog.setContentView(R.layout.alert_dialog_connection);
				dialog.setCancelable(true);
				TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
				tv_title.setText(getText(R.string.no_subs));
				TextView tv_message = (TextView) dialog.findViewById(R.id.message);
				tv_message.setText(getText(R.string.no_subs_confirm));

				Button btnOk = (Button) dialog.findViewById(R.id.button1);
				btnOk.setText(getText(android.R.string.ok));
				final Dialog currentDialog = dialog;
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// mSubscriberResponse is set only after a save attempt, so this button
						// relies on a response already being present. The caller receives result
						// code RESULT_SUBS_DELETED.
						intent.putExtra("partial_code_number", mSubscriberResponse.getPartialCardNumber());
						// The result is set before finish so it is the one delivered to the
						// caller. The dialog is then dismissed explicitly.
						setResult(Constants.RESULT_SUBS_DELETED, intent);
						finish();
						currentDialog.dismiss();
					}
				});

				Button btnCancel = (Button) dialog.findViewById(R.id.button2);
				btnCancel.setText(getText(android.R.string.cancel));
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentDialog.dismiss();
					}
				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public void onRetryRequest() { }

	@Override
	public void onNoResponseViewClick() {
		// The no-response view sends the user to the library and closes this screen. Cancelling
		// that dialog only closes it.
		launchLibrary(true);
		this.finish();
	}

	@Override
	public void cancelDialogNoResponse() {
		this.finish();
	}
}
