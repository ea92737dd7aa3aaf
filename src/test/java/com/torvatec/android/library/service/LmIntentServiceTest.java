package com.torvatec.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvatec.android.library.Constant;
import com.torvatec.android.library.activity.DiotaMainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LmIntentServiceTest {

	@Test
	public void mainTabStartsLicenceCheckAndNoAnswerKeepsAccess() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("com.torvatec.library.preferences.application.enabled", false).commit();

		Intent launch = new Intent(RuntimeEnvironment.getApplication(), DiotaMainTabActivity.class)
				.putExtra(Constant.EXTRA_LICENCE_MANAGER_NAME, "numilog");
		DiotaMainTabActivity activity = Robolectric.buildActivity(DiotaMainTabActivity.class, launch).create().get();

		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(LmIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("numilog", started.getStringExtra(Constant.EXTRA_LICENCE_MANAGER_NAME));

		// The licence host does not resolve here: no answer, so access is given back.
		LmIntentService service = Robolectric.buildService(LmIntentService.class, started).create().get();
		service.onHandleIntent(started);

		assertTrue(prefs.getBoolean("com.torvatec.library.preferences.application.enabled", false));
	}
}
