/*
 * Brings A4S SDK calls to a TabActivity, active only while Utils.getA4SApiEnable returns true.
 * onCreate caches the SDK instance in a4s. onResume and onPause tell it the activity started or
 * stopped. trackEvent and setInAppDisplayLocked forward to it. The flag is tested on every call
 * while a4s is used without a null check, so the field must already have been set under the
 * enabled flag.
 */
package com.torvatec.wrapper.add4screen;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.torvatec.android.library.util.Utils;

public class A4STabActivity extends TabActivity {

	private static final String TAG = A4STabActivity.class.getSimpleName();
	/**
	 * Set by getA4S, which onCreate calls only when the flag is on.
	 */
	private A4S a4s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onCreate");
			this.a4s = getA4S();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {

		Log.d(TAG, "onNewIntent");

		super.onNewIntent(newIntent);
		// Makes getIntent return the newly delivered intent rather than the original launch
		// intent.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onResume");
			this.a4s.startActivity(this);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onPause");
			this.a4s.stopActivity(this);
		}
	}

	public void trackEvent(long eventTypeId, String... eventParameters) {

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			a4s.trackEvent(eventTypeId, eventParameters);
		}
	}

	public void setInAppDisplayLocked(boolean inAppDisplayLocked) {

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			a4s.setInAppDisplayLocked(inAppDisplayLocked);
		}
	}

	public A4S getA4S() {

		// Fetches the instance from A4S.get and reassigns the field on each call before returning
		// it.
		this.a4s = A4S.get(this);

		return this.a4s;
	}

}
