/*
 * Checks that DiotaTabGroupActivity shows the child last started through startChildActivity and
 * that back finishes it and shows the one before. Group is a concrete subclass the test can build,
 * and Page shows its "page" extra as text; shownPage reads that text back out of the group's
 * content to tell which child is on screen.
 */
package com.torvatec.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.android.numilog.activity.store.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiotaTabGroupActivityTest {

	public static class Group extends DiotaTabGroupActivity {
	}

	public static class Page extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView text = new TextView(this);
			text.setText(getIntent().getStringExtra("page"));
			setContentView(text);
		}
	}

	/** The text of the child activity the group shows. */
	private static String shownPage(Activity group) {
		// The group's content must hold exactly one view, the current child's window; the text is
		// then read from that child's own content.
		ViewGroup content = (ViewGroup) group.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		ViewGroup childContent = (ViewGroup) content.getChildAt(0).findViewById(android.R.id.content);
		return ((TextView) childContent.getChildAt(0)).getText().toString();
	}

	@Test
	public void childIsShownAndBackReturnsToPrevious() throws Exception {
		StoreTestSupport.setUp();
		// Registers Page with the package manager so the group's intents for it resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), Page.class));
		Group group = Robolectric.buildActivity(Group.class).setup().get();

		group.startChildActivity("first", new Intent(group, Page.class).putExtra("page", "first"));
		group.startChildActivity("second", new Intent(group, Page.class).putExtra("page", "second"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", shownPage(group));

		Activity second = group.getLocalActivityManager().getCurrentActivity();
		group.onBackPressed();
		// Back in the group finishes the current child, here the second one.
		assertTrue(second.isFinishing());
		// On a device a child's finish() hands over to its group; Robolectric's finish() does not.
		group.finishFromChild(second);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("first", shownPage(group));
		// The group itself stays open because a previous child is left to show.
		assertFalse(group.isFinishing());
	}
}
