package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Ad4Screen marketing SDK entry point (plain): one instance per process that
 * takes the calls the app makes and logs them; nothing is sent anywhere.
 */
public class A4S {

	private static final String LOG_TAG = "A4S";

	private static A4S sInstance;

	private A4S() {
	}

	public static synchronized A4S get(Context context) {
		if (sInstance == null) {
			sInstance = new A4S();
		}
		return sInstance;
	}

	public void startActivity(Activity activity) {
		Log.d(LOG_TAG, "startActivity " + activity.getClass().getSimpleName());
	}

	public void stopActivity(Activity activity) {
		Log.d(LOG_TAG, "stopActivity " + activity.getClass().getSimpleName());
	}

	/**
	 * Parameters are ignored here; the SDK's trackEvent sends them with the event.
	 */
	public void trackEvent(long eventTypeId, String... eventParameters) {
		Log.d(LOG_TAG, "trackEvent " + eventTypeId);
	}

	public void setInAppDisplayLocked(boolean inAppDisplayLocked) {
		Log.d(LOG_TAG, "setInAppDisplayLocked " + inAppDisplayLocked);
	}

	public void setPushNotificationLocked(boolean pushNotificationLocked) {
		Log.d(LOG_TAG, "setPushNotificationLocked " + pushNotificationLocked);
	}
}
