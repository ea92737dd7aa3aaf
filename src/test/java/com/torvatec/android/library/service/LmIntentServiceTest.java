/*
 * Checks the licence path end to end: creating the main tab activity with a licence-manager extra
 * must start LmIntentService with that extra. Running the service on that intent must store a
 * disabled flag and the server's message in the library preferences, and resuming the activity
 * must then show that message in a dialog. The preferences are the state the service and the
 * activity share, so the steps must run in this order: create, handle the intent, then start and
 * resume.
 */
package com.torvatec.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.R;
import com.torvatec.android.library.activity.DiotaMainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class LmIntentServiceTest {

	@Test
	public void mainTabStartsLicenceCheckAndTheRefusalDisablesWithTheServersMessage() throws Exception {
		// Started before anything else so the licence request made inside onHandleIntent gets an
		// answer.
		WebService.start();
		// Same preferences file and keys the service writes; they are read after onHandleIntent to
		// check what it stored.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);

		Intent launch = new Intent(RuntimeEnvironment.getApplication(), DiotaMainTabActivity.class)
				.putExtra(Constant.EXTRA_LICENCE_MANAGER_NAME, "numilog");
		// Only create() runs here; start and resume are held back until the service has written
		// the refusal, so the dialog check below can see it.
		ActivityController<DiotaMainTabActivity> controller = Robolectric.buildActivity(DiotaMainTabActivity.class, launch).create();

		// getNextStartedService returns the intents the activity started, in order; the first one
		// must be the licence check.
		Intent started = shadowOf(controller.get()).getNextStartedService();
		assertEquals(LmIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("numilog", started.getStringExtra(Constant.EXTRA_LICENCE_MANAGER_NAME));

		// The licence server at the lm_server setting refuses, and its message names the application.
		LmIntentService service = Robolectric.buildService(LmIntentService.class, started).create().get();
		// Called directly on the test thread rather than through the service's worker, so the
		// preferences are written before the next line reads them.
		service.onHandleIntent(started);

		// The default is true, so this passes only if the service wrote false explicitly.
		assertFalse(prefs.getBoolean("com.torvatec.library.preferences.application.enabled", true));
		String message = prefs.getString("com.torvatec.library.preferences.application.enabled.message", null);
		// The message doubles as the assertion text, so a failure prints what the server sent.
		assertTrue(message, message.contains("numilog"));

		controller.start().resume();
		// Idling the main looper runs the posted work, so the dialog shown on resume exists before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text must equal the stored message exactly, not just contain the manager
		// name.
		assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}
}
