/*
 * Checks that a DiotaActivity built while the stored preferences mark the application disabled
 * shows a dialog with the stored message under the disable title, and that the dialog's close
 * button finishes the activity that opened it and not a second one built afterwards.
 */
package com.torvatec.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.torvatec.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiotaActivityTest {

	@Test
	public void disabledApplicationShowsStoredMessageAndCloseFinishes() {
		// The file and keys must be those DiotaActivity reads, as the test only passes when the
		// stored message appears in the dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("com.torvatec.library.preferences.application.enabled", false)
				.putString("com.torvatec.library.preferences.application.enabled.message", "Closed for good").commit();

		DiotaActivity activity = Robolectric.buildActivity(DiotaActivity.class).setup().get();
		// Runs the work posted to the main looper so the dialog is up before it is checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The latest dialog is the first activity's, since the second activity is built only
		// afterwards.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Closed for good", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(activity.getString(R.string.title_lm_application_disable),
				((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

		// A screen built later has its own dialog: this Close still finishes this screen only.
		DiotaActivity later = Robolectric.buildActivity(DiotaActivity.class).setup().get();
		// button1 is the close button of the first activity's dialog.
		dialog.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertFalse(later.isFinishing());
	}
}
