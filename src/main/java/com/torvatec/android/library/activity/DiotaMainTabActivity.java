/*
 * Main tab activity that, when created, passes the licence manager name from its launch intent to
 * LmIntentService, and on each resume reads a stored enabled flag and shows the disable dialog
 * when that flag is false. Its dialogs come from DiotaDialogBuilder, with this activity as their
 * listener; the finish callback closes the activity.
 */
package com.torvatec.android.library.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.service.LmIntentService;
import com.torvatec.android.library.system.DiotaDialogBuilder;
import com.torvatec.android.library.util.Utils;
import com.torvatec.wrapper.add4screen.A4STabActivity;

/**
 * The application's main tab activity. It starts the licence check for the name passed to the
 * launcher (Constant.EXTRA_LICENCE_MANAGER_NAME).
 */
public class DiotaMainTabActivity extends A4STabActivity implements DiotaDialogBuilder.DiotaDialogListener {

	/** The tag for the logs. */
	protected static String LOG_TAG = DiotaMainTabActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.logNativeHeap();

		// Without the extra no service is started; with it, the name is passed on unchanged.
		String lmName = getIntent().getStringExtra(Constant.EXTRA_LICENCE_MANAGER_NAME);
		if (lmName != null) {
			Intent lmIntent = new Intent(this, LmIntentService.class);
			lmIntent.putExtra(Constant.EXTRA_LICENCE_MANAGER_NAME, lmName);
			startService(lmIntent);
		}
	}

	@Override
	protected void onResume() {
		SharedPreferences preferences = getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		// A missing flag counts as enabled, so only an explicit false under this key shows the
		// dialog, and the check runs again on every resume.
		boolean enabled = preferences.getBoolean("com.torvatec.library.preferences.application.enabled", true);
		if(enabled == false) {
			// Application disabled dialog
			showDialog(DiotaDialogBuilder.LICENCEMANAGER_DISABLE_APPLICATION);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.logNativeHeap();
	}

	@Override
	public void onFinishActivityDiotaDialogListener() {
		finish();
	}

	@Override
	public void onRetryRequestDiotaDialogListener() {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With showDialog, the platform calls this once per id and reuses the dialog it returns on
		// later calls.
		return DiotaDialogBuilder.AlertDialogBuild(id, this, this);
	}
}
