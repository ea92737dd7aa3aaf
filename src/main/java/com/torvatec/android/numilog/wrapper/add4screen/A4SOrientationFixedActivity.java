/*
 * Adds A4S SDK reporting to OrientationFixedActivity, gated on Utils.getA4SApiEnable. When that
 * flag is true, onCreate caches the SDK instance in a4s. onResume calls startActivity on it and
 * onPause calls stopActivity, each after the superclass call. trackEvent and setInAppDisplayLocked
 * pass their arguments straight through. Each method reads the flag again instead of testing a4s,
 * so the field has to have been set while the flag was on.
 */
package com.torvatec.android.numilog.wrapper.add4screen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.activity.OrientationFixedActivity;

public class A4SOrientationFixedActivity extends OrientationFixedActivity {

	private static final String TAG = A4SOrientationFixedActivity.class.getSimpleName();
	/**
	 * Holds the instance from A4S.get; it is only assigned in getA4S, which onCreate calls when
	 * the flag is on.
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
		// Without this, getIntent would keep returning the intent that first created the activity
		// after a relaunch delivers a new one.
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

	/**
	 * Fetches A4S.get(this) and overwrites the cached field each time, returning that same
	 * instance.
	 */
	public A4S getA4S() {

		this.a4s = A4S.get(this);

		return this.a4s;
	}

}
