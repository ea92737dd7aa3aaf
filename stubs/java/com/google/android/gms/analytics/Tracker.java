package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK tracker (plain): it keeps the screen name, logs each hit
 * with it and sends nothing.
 */
public class Tracker {

	private static final String LOG_TAG = "Tracker";

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/**
	 * Ignored here; the SDK's tracker reports uncaught exceptions.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.d(LOG_TAG, mTrackingId + " " + mScreenName + " " + params);
	}
}
