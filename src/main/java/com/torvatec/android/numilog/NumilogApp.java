/*
 * Application subclass whose onApplicationCreate gets the GoogleAnalytics instance and builds a
 * Tracker from the ga_trackingId resource. Both are kept in static fields that the rest of the app
 * reads through the static getters.
 */
package com.torvatec.android.numilog;

import com.ad4screen.sdk.A4SApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class NumilogApp extends A4SApplication {
	
	private static GoogleAnalytics analytics;
	 
	private static Tracker tracker;

	public static GoogleAnalytics getAnalytics() {
		return analytics;
	}

	public static void setAnalytics(GoogleAnalytics analytics) {
		NumilogApp.analytics = analytics;
	}

	/**
	 * Returns null until onApplicationCreate or setTracker has run.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	public static void setTracker(Tracker tracker) {
		NumilogApp.tracker = tracker;
	}
	
	@Override
	public void onApplicationCreate() {		
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));

		//exception handling for exception tracking
		tracker.enableExceptionReporting(true);

		//enable advertising id collection
		tracker.enableAdvertisingIdCollection(true);
	
	}
	
}
