/*
 * Shows the library on normal layouts and hands off to the large screen when needed. When the
 * device turns to landscape and testIfSmartphoneScreen is false, it starts MyLibraryActivityLarge
 * with ENTERED_FROM_BOOKSTORE and FLAG_ACTIVITY_CLEAR_TOP, then finishes. On a smartphone, or in
 * any other orientation, it stays in place and only logs.
 */
package com.torvatec.android.numilog.activity.library;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.torvatec.android.numilog.utils.NumilogUtils;

public class MyLibraryActivityNormal extends MyLibraryActivity {

	protected static final String LOG_TAG = MyLibraryActivityNormal.class.getSimpleName();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);  

		Log.d(LOG_TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !NumilogUtils.testIfSmartphoneScreen(this)) {
			Log.d(LOG_TAG, "onConfigurationChanged ORIENTATION_LANDSCAPE: " + Configuration.ORIENTATION_LANDSCAPE);



			Intent newIntent = new Intent(MyLibraryActivityNormal.this, MyLibraryActivityLarge.class);

			newIntent.putExtra("ENTERED_FROM_BOOKSTORE", true);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(newIntent);

			// Finishing right after the start leaves only the large screen, mirroring its own
			// portrait switch back to this class.
			finish();

		} else {
			Log.d(LOG_TAG, "onConfigurationChanged not landscape: " + newConfig.orientation);

		}

	}

}
