package com.torvatec.android.numilog.activity;

import android.os.Bundle;

import com.torvatec.android.numilog.utils.NumilogUtils;

/**
 * This class define the orientation of the activity
 */
public class OrientationFixedActivity extends NumilogActivity {

	/***
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Locks the orientation unless the screen is a 7 to 8 inch tablet that is not a smartphone
		// screen. Unlike the welcome activity, this runs after super.onCreate.
		if (!NumilogUtils.testIfTabletSizeBetweenSevenAndEightInch(this) || NumilogUtils.testIfSmartphoneScreen(this)) {
			NumilogUtils.requestOrientation(this);
		}
	}
	
	/**
	 * Display a dialog with a String message, to notify an error has occured.
	 */
	@Override
	public void showDownloadErrorDialog(final String pMessage) {
		super.showDownloadErrorDialog(pMessage);
	}

}
