/*
 * Carries the extras this splash activity was launched with over to the activity it starts next.
 * Every overridden start variant first passes its outgoing intent or intents through addExtras and
 * then delegates to the superclass version, so startActivityIfNeeded returns whatever the
 * superclass returns. Copying happens only while Utils.getA4SApiEnable is true. When the flag is
 * off, the intents are started exactly as the caller built them.
 */
package com.torvatec.android.numilog.wrapper.add4screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.activity.OrientationFixedActivity;

public class A4SSplashActivity extends OrientationFixedActivity {

	private static final String TAG = A4SSplashActivity.class.getSimpleName();

	// Forwards the extras of the launching intent to the started activities
	private void addExtras(Intent... intents) {
		// The flag is read on every start call, so turning it off stops the forwarding without any
		// other change.
		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			Log.d(TAG, "addExtras");
			for (Intent intent : intents) {
				// Copies every extra of getIntent() into the target, and a key the caller already
				// set is overwritten by the launch value. An empty array simply skips the loop.
				intent.putExtras(getIntent());
			}
		}
	}

	/**
	 * TargetApi only tells lint which API level to check against; it adds no runtime version test,
	 * so callers must respect the level themselves.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		// The extras are added before super runs, because the intents are handed off there and
		// changes made afterwards would not reach the started activities.
		addExtras(intents);
		super.startActivities(intents, options);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivities(Intent[] intents) {
		addExtras(intents);
		super.startActivities(intents);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivity(Intent intent, Bundle options) {
		addExtras(intent);
		super.startActivity(intent, options);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivity(Intent intent) {
		addExtras(intent);
		super.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		addExtras(intent);
		super.startActivityForResult(intent, requestCode, options);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		addExtras(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		addExtras(intent);
		super.startActivityFromChild(child, intent, requestCode, options);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		addExtras(intent);
		super.startActivityFromChild(child, intent, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		addExtras(intent);
		super.startActivityFromFragment(fragment, intent, requestCode, options);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		addExtras(intent);
		super.startActivityFromFragment(fragment, intent, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		addExtras(intent);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}

	/**
	 * This overload has no TargetApi mark but still forwards the extras in the same way as the
	 * others.
	 */
	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		addExtras(intent);
		return super.startActivityIfNeeded(intent, requestCode);
	}

}
