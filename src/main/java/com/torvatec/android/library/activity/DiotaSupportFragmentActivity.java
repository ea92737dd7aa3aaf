/*
 * Gives the same lifecycle hooks as the plain activity base, built on A4SFragmentActivity. It logs
 * the native heap at create and destroy, checks the enabled preference on each resume, and shows a
 * DiotaDialogBuilder dialog when that preference is false.
 */
package com.torvatec.android.library.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.util.Utils;
import com.torvatec.wrapper.add4screen.A4SFragmentActivity;

public class DiotaSupportFragmentActivity extends A4SFragmentActivity implements DiotaDialogBuilder.DiotaDialogListener {
	
	/** The tag for the logs. */
	protected static String LOG_TAG = DiotaSupportFragmentActivity.class.getSimpleName();
		
	/** Should this activity write to a log file. */
	protected final static boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.logNativeHeap();
	}
	
	@Override
	protected void onResume() {
		SharedPreferences preferences = getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		// A missing key reads as true, so the dialog appears only after something has stored
		// false.
		boolean enabled = preferences.getBoolean("com.torvatec.library.preferences.application.enabled", true);
		if(enabled == false) {
			// Application disabled dialog
			showDialog(100);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logged after super.onDestroy, so the reading is taken once the superclass teardown has
		// run.
		Utils.logNativeHeap();
	}

	@Override
	public void onFinishActivityDiotaDialogListener() {
		// Closing the activity is the only reaction to the dialog; the retry callback below does
		// nothing.
		finish();
	}
	
	@Override
	public void onRetryRequestDiotaDialogListener() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog id and this activity as listener are passed straight to the shared builder.
		return DiotaDialogBuilder.AlertDialogBuild(id, getContext(), this);
	}

	protected Context getContext() {
		return this;
	}
}
