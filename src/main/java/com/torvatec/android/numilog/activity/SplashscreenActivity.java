package com.torvatec.android.numilog.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvatec.android.library.util.Utils;
import com.torvatec.android.numilog.R;
import com.torvatec.android.numilog.wrapper.add4screen.A4SOrientationFixedActivity;

/**
 * Shows the splash for SPLASHTIME, then hands off to the welcome activity. Push and in-app
 * displays stay locked while the splash is visible and are unlocked again in
 * NumilogWelcomeActivity.
 */
public class SplashscreenActivity extends A4SOrientationFixedActivity {
	/* Attributes.
	 **********************************************************/
	protected static final String TAG = SplashscreenActivity.class.getSimpleName();

	/* Constants.
	 **********************************************************/
	// Duration of wait
	private static final long SPLASHTIME = 2000;
	/**
	 * Message code for the delayed hand-off. The back press and the dialog close remove it, so the
	 * welcome screen never starts after the user has left.
	 */
	private static final int STOPSPLASH = -999;

	public static final String ANALYTICS_ACTION_ANDROIDVERSION = "AndroidVersion";
	public static final String ANALYTICS_ACTION_ANDROIDSCREENINFO = "ActivityScreenInfo";
	public static final String ANALYTICS_ACTION_ANDROIDMODEL = "AndroidModel";
	public static final String ANALYTICS_ACTION_ANDROIDDENSITY = "AndroidDensity";
	public static final String ANALYTICS_ACTION_ANDROIDLAYOUTSIZE = "AndroidLayoutSize";
	public static final String ANALYTICS_ACTION_ANDROIDSCREENSIZE = "AndroidScreenSize";
	public static final String ANALYTICS_ACTION_APPPACKAGENAME = "ApplicationPackageName";
	public static final String ANALYTICS_ACTION_APPLICATIONVERSION = "ApplicationVersion";
	public static final String ANALYTICS_ACTION_LAUNCHACTIVITY = "ActivityLaunch";
	public static final String ANALYTICS_CATEGORY_SYSTEM = "System";

	/**
	 * Handler handling the splashscreen display
	 */
	private Handler splashHandler = new Handler() {
		/**
		 * Gets called on every message that is received
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				// Remove SplashScreen from view
				Intent intent = new Intent(SplashscreenActivity.this, NumilogWelcomeActivity.class);
				// CLEAR_TOP drops any instances stacked above an existing welcome activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SplashscreenActivity.this.startActivity(intent);

				SplashscreenActivity.this.finish();

				// Animate fading to the next screen
				SplashscreenActivity.this.overridePendingTransition(R.anim.fade, 0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");

		// Reset the last user connection time
		final SharedPreferences preferences = this.getSharedPreferences("com.torvatec.library.preferences", MODE_PRIVATE);        
		final SharedPreferences.Editor editor = preferences.edit();
		// Committed synchronously before super.onCreate runs.
		editor.putLong("last_user_connect", 0);
		editor.commit();

		super.onCreate(icicle);

		// Setup splash screen background. No other background required
		// splashscreen background : set it progamatically to fit each resolution
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 bitmap takes about 8.3 MB.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.splash_back, opts);
		getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));

		// ##########################################################
		// Wait
		// ##########################################################
		// Show splash screen layout
		setContentView(R.layout.splash_layout);

		//##########################################################
		// Perform some settings to allow push notification management
		//##########################################################
		if (Utils.getA4SApiEnable(getPackageManager(), this)) {
			// Lock push / in-app display
			getA4S().setPushNotificationLocked(true);
			getA4S().setInAppDisplayLocked(true);
		}

		// Postpones the message
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// The hand-off fires 2000 ms after onCreate unless the message is removed first.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);	        
	}

	/**
	 * Called when user presses hardware back button
	 */
	@Override
	public void onBackPressed() {
		// Remove any pending message to the handler
		splashHandler.removeMessages(STOPSPLASH);

		// Finish the app
		finish();
	}

	/**
	 * Called when the user closes the application disabled dialog
	 */
	@Override
	public void onFinishActivityDiotaDialogListener() {
		// Remove any pending message to the handler
		splashHandler.removeMessages(STOPSPLASH);

		super.onFinishActivityDiotaDialogListener();
	}

	/**
	 * Called when the activity enters "Started" state (visible to user)
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
