package com.torvatec.android.numilog.activity.store;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's getParent() answers only what a test set; on a device a tab group's child gets its
 * group, which the store screens use to start the next screen inside the tab.
 */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Falls back to the framework's mParent field, so a parent that a test set still wins.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
