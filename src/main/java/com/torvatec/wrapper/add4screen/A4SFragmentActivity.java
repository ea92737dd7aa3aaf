/*
 * Wires a support-library FragmentActivity into the A4S SDK when Utils.getA4SApiEnable is true.
 * onCreate caches the SDK instance in mA4S. onResume sends startActivity and onPause sends
 * stopActivity. trackEvent and setInAppDisplayLocked pass their calls through. All of these
 * methods test the flag, not the field, so mA4S must have been filled in onCreate or by getA4S
 * before they run with the flag on.
 */
package com.torvatec.wrapper.add4screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.torvatec.android.library.util.Utils;

public class A4SFragmentActivity extends FragmentActivity {

	private static final String TAG = A4SFragmentActivity.class.getSimpleName();
	/**
	 * Only written by getA4S; stays null if the flag was off during onCreate and getA4S was never
	 * called.
	 */
	private A4S mA4S;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onCreate");
			this.mA4S = getA4S();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onResume");
			this.mA4S.startActivity(this);
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		Log.d(TAG, "onNewIntent");
		// Replaces the stored intent after super has run, so later getIntent calls see this new
		// intent.
		setIntent(newIntent);
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "onPause");
			this.mA4S.stopActivity(this);
		}
	}

	public void trackEvent(long eventTypeId, String... eventParameters) {

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			this.mA4S.trackEvent(eventTypeId, eventParameters);
		}
	}

	public void setInAppDisplayLocked(boolean inAppDisplayLocked) {

		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			this.mA4S.setInAppDisplayLocked(inAppDisplayLocked);
		}
	}

	/**
	 * Calls A4S.get(this) and stores the result, so every call refreshes mA4S as well as returning
	 * it.
	 */
	public A4S getA4S() {

		this.mA4S = A4S.get(this);
		return this.mA4S;
	}

}
