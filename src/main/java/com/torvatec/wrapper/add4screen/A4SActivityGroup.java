/*
 * Adds A4S SDK reporting to an ActivityGroup whenever Utils.getA4SApiEnable returns true. onCreate
 * stores the SDK instance. onResume and onPause report start and stop, each after the matching
 * superclass call. trackEvent and setInAppDisplayLocked forward to the stored instance. Each call
 * rechecks the flag rather than testing for null, so it depends on a4s having been set while the
 * flag was on.
 */
package com.torvatec.wrapper.add4screen;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.torvatec.android.library.util.Utils;

public class A4SActivityGroup extends ActivityGroup {

	private static final String TAG = A4SActivityGroup.class.getSimpleName();
	/**
	 * Assigned only through getA4S; left null when onCreate runs with the flag off.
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
		// Keeps getIntent in step with the most recent intent delivered to this group.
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
			this.a4s.trackEvent(eventTypeId, eventParameters);
		}
	}

	public void setInAppDisplayLocked(boolean inAppDisplayLocked) {
		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			this.a4s.setInAppDisplayLocked(inAppDisplayLocked);
		}
	}

	/**
	 * Looks up A4S.get for this context and refreshes the cached field on every call.
	 */
	public A4S getA4S() {
		this.a4s = A4S.get(this);
		return this.a4s;
	}

}
