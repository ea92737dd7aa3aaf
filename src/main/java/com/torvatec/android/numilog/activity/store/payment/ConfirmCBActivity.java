/*
 * Shows a confirmation screen for buying a book: title in quotes, contributors, formatted price
 * and, for subscribers, the masked card on file. Book details arrive as Intent extras and are
 * forwarded unchanged to whichever screen comes next. The three buttons either open
 * ChangeCBActivity to enter or replace a card, go on to ConfirmDownloadActivity, or log a
 * cancellation event and close. onActivityResult refreshes the shown card number and the stored
 * copy when a card change returns one.
 */
package com.torvatec.android.numilog.activity.store.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvatec.android.numilog.Constants;
import com.torvatec.android.numilog.NumilogApp;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.utils.NumilogUtils;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;
import com.google.android.gms.analytics.HitBuilders;

public class ConfirmCBActivity
	extends A4SOrientationFixedActivity
	implements View.OnClickListener
{
	private int mId;
	private String mTitle;
	private String mImageUrl;
	private String mPublisher;
	private String mPartialCodeNumber;
	private String mPrice;
	private String mContributors;
	private int mBookMode;
	private int mAdobeIdNeeded;

	private TextView mTvTitle;
	private TextView mTvContributors;
	private TextView mTvPrice;
	private Button mBtnChange;
	private Button mBtnOk;
	private Button mBtnCancel;
	/**
	 * Read with a default of true. It decides whether the card row is visible and where the OK
	 * button leads.
	 */
	private boolean mSubscribedMode;
	private TextView mTvUsedCB;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.confirm_cb);
		Intent intent = getIntent();

		mId = intent.getIntExtra("book_id", -1);
		mTitle = intent.getStringExtra("book_title");
		mAdobeIdNeeded = intent.getIntExtra("adobeid_needed", 0);
		mPublisher = intent.getStringExtra("book_publishers");
		mImageUrl = intent.getStringExtra("book_image_url");
		mPrice = intent.getStringExtra("book_price");
		mBookMode = intent.getIntExtra("book_mode", 1);
		mContributors = intent.getStringExtra("book_contributors");
		mPartialCodeNumber = intent.getStringExtra("partial_code_number");
		mSubscribedMode = intent.getBooleanExtra("user_subscribed", true);

		// Stores the masked card number received from the caller before the screen is filled in.
		NumilogUtils.updateUserPartialCard(this, mPartialCodeNumber);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvContributors = (TextView) findViewById(R.id.tv_contributors);
		mTvPrice = (TextView) findViewById(R.id.tv_msg_price);
		mTvUsedCB = (TextView) findViewById(R.id.tv_cb_used_number);

		mBtnChange = (Button) findViewById(R.id.btn_change_cb_id);
		mBtnChange.setOnClickListener(this);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		mTvTitle.setText("\"" + mTitle + "\"");
		mTvContributors.setText(mContributors);
		// The price string resource is a format pattern into which the raw price extra is inserted
		// as given.
		mTvPrice.setText(String.format(getText(R.string.price_book).toString(), mPrice));

		// Non-subscribers have no saved card, so the change button and card label are hidden
		// rather than left showing an empty number.
		if (!mSubscribedMode) {
			mBtnChange.setVisibility(View.INVISIBLE);
			TextView tvUsedCB = (TextView) findViewById(R.id.tv_cb_used);
			tvUsedCB.setVisibility(View.INVISIBLE);
		} else {
			mTvUsedCB.setText(mPartialCodeNumber);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Defined by the View.OnClickListener interface<br/>
	 * Listen to the click event for the change card button, the ok button
	 * and the cancel button.
	 * @param v the view clicked
	 */
	public void onClick(final View v) {
		int id = v.getId();

		if (id == R.id.btn_change_cb_id) {
			Intent intent = new Intent(this, ChangeCBActivity.class);
			intent.putExtra("book_id", mId);
			intent.putExtra("book_title", mTitle);
			intent.putExtra("adobeid_needed", mAdobeIdNeeded);
			intent.putExtra("book_publishers", mPublisher);
			intent.putExtra("book_contributors", mContributors);
			intent.putExtra("book_image_url", mImageUrl);
			intent.putExtra("book_price", mPrice);
			intent.putExtra("book_mode", mBookMode);
			// No "request_change_cb_from_account" extra is sent, so for a subscriber
			// ChangeCBActivity shows the save checkbox pre-checked and continues to a download
			// after saving.
			intent.putExtra("user_subscribed", mSubscribedMode);
			// This screen is finished after ChangeCBActivity starts, so the REQUEST_CODE result
			// handled below is never returned by this launch.
			startActivity(intent);
			finish();
		} else if (id == R.id.btn_ok) {
			// A subscriber pays with the card on file, so no card details are forwarded. A
			// non-subscriber is sent to card entry with user_subscribed false.
			if (mSubscribedMode) {
				Intent intent = new Intent(this, ConfirmDownloadActivity.class);
				intent.putExtra("book_id", mId);
				intent.putExtra("book_title", mTitle);
				intent.putExtra("adobeid_needed", mAdobeIdNeeded);
				intent.putExtra("book_publishers", mPublisher);
				intent.putExtra("book_contributors", mContributors);
				intent.putExtra("book_image_url", mImageUrl);
				intent.putExtra("book_price", mPrice);
				intent.putExtra("book_mode", mBookMode);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ChangeCBActivity.class);
				intent.putExtra("book_id", mId);
				intent.putExtra("book_title", mTitle);
				intent.putExtra("adobeid_needed", mAdobeIdNeeded);
				intent.putExtra("book_publishers", mPublisher);
				intent.putExtra("book_contributors", mContributors);
				intent.putExtra("book_image_url", mImageUrl);
				intent.putExtra("book_price", mPrice);
				intent.putExtra("book_mode", mBookMode);
				intent.putExtra("user_subscribed", false);
				startActivity(intent);
			}
			finish();
		} else if (id == R.id.btn_cancel) {
			// Records the cancelled payment in Google Analytics, using the book id as label and a
			// value of 1, before closing.
			NumilogApp.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.google_analytics_category_purchase_in_apps))
					.setAction(getString(R.string.google_analytics_action_payment_cancelled))
					.setLabel(String.valueOf(mId))
					.setValue(1L)
					.build()
				)
			;
		    finish();
		}
	}

	@Override
	protected void onActivityResult(
		final int requestCode,
		final int resultCode,
		final Intent i)
	{
		if (requestCode == Constants.REQUEST_CODE) {
			// Only a successful result that carries data updates the label and the stored masked
			// card number. Other results are ignored.
			if (resultCode == RESULT_OK && i != null) {
				String partialCode = i.getStringExtra("partial_code_number");
				mTvUsedCB.setText(partialCode);
				NumilogUtils.updateUserPartialCard(this, partialCode);
			}
		}
	}
}
