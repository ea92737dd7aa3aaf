/*
 * Connects an activity to the A4S SDK, but only while Utils.getA4SApiEnable reports it as enabled
 * for this package. onCreate stores the SDK instance in a4s. onResume and onPause then report the
 * activity's start and stop to that instance, and trackEvent and setInAppDisplayLocked forward to
 * it. Every SDK call rechecks the flag and then uses a4s directly, so each one relies on onCreate
 * or getA4S having filled the field under the same flag.
 */
package com.torvatec.android.numilog.wrapper.add4screen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.activity.NumilogActivity;

public class A4SActivity extends NumilogActivity {

	private static final String TAG = A4SActivity.class.getSimpleName();
	/**
	 * Filled by onCreate when the flag is on, or by any getA4S call; otherwise it keeps its
	 * default null.
	 */
	private A4S a4s;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		// Stores the new intent so later getIntent calls return the latest launch intent instead
		// of the one the activity was created with.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onResume");
			// Runs after super.onResume so the SDK is told about the activity only once the base
			// class has resumed it; onPause makes the matching stopActivity call.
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

	/**
	 * Fetches the instance bound to this context through A4S.get and caches it on each call, so
	 * calling it from outside onCreate also refreshes a4s.
	 */
	public A4S getA4S() {

		this.a4s = A4S.get(this);

		return this.a4s;
	}
}
