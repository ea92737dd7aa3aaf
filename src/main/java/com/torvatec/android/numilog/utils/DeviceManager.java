/*
 * Lazily creates one process-wide manager that initialises RmsdkWrapper with the book directory,
 * the files directory and the Android ID, runs device activation through it, and records each id's
 * result in private shared preferences. sharedManager must be called first because it stores the
 * Context that the constructor and the instance methods read. activate writes the keys that
 * isActivated and getUserId later read back. cleanActivation drops the instance so the next
 * sharedManager call builds a new one and runs init again.
 */
package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DeviceManager {

	private static final String LOG_TAG = DeviceManager.class.getSimpleName();

	/**
	 * Device - rights management
	 */

	private volatile static DeviceManager instance;

	private static Context mContext;

	public DeviceManager(Context context) {
		RmsdkWrapper.getInstance().init(NumilogUtils.getBookDirectory(context), context.getFilesDir().getAbsolutePath(), SDKUtils.getAndroidID(mContext));
	}

	/**
	 * Singleton pattern : get or set the instance of this class
	 * 
	 * @return
	 */
	public static DeviceManager sharedManager(Context context) {
		// Double-checked locking on the volatile field: the outer test skips the lock once an
		// instance exists, and the inner test stops two threads that both saw null from
		// constructing twice.
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					// Assigned before construction because the constructor passes mContext, not
					// its own argument, to SDKUtils.getAndroidID.
					mContext = context;
					instance = new DeviceManager(context);
				}
			}
		}
		return instance;
	}

	public boolean isActivated(String adobeId) {
		boolean bActivated = false;
		// Retrieve activation state in preferences
		SharedPreferences sharedPreference = mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		// False when activate has never stored a result for this id.
		bActivated = sharedPreference.getBoolean("com.numilog.activated." + adobeId, false);
		return bActivated;
	}

	public String getUserId(String adobeId) {
		String userId = "";
		// Retrieve user id in preferences
		SharedPreferences sharedPreference = mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		// Empty when activate has never run for this id, and also after a failed activation, which
		// stores an empty user id.
		userId = sharedPreference.getString("com.numilog.userid." + adobeId, "");
		return userId;
	}

	/**
	 * To perform activation
	 *
	 * @param adobeID
	 * @param password
	 * @return error code
	 */
	public int activate(String adobeID, String password) {

		int errorCode = 0;
		String userId = "";
		boolean activated = false;

		// Activate the device with ADOBEID and Password if no error
		Log.i(LOG_TAG, "runActivation adobeId" + adobeID);
		errorCode = RmsdkWrapper.getInstance().runActivation(adobeID, password);

		// Zero from runActivation means success; any other code is stored as not activated and
		// returned unchanged to the caller.
		if (errorCode == 0) {
			Log.i(LOG_TAG, "Device activation went fine...");
			activated = true;
			userId = RmsdkWrapper.getInstance().getLastUserIdActivated(adobeID);
		} else {
			Log.i(LOG_TAG, "Device activation failed!");
		}

		Log.i(LOG_TAG, "com.numilog.adobeid. " + adobeID);
		Log.i(LOG_TAG, "com.numilog.userid. " + userId);
		Log.i(LOG_TAG, "com.numilog.activated. " + activated);

		SharedPreferences sharedPreference = mContext.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		// All three keys are written whether or not activation succeeded, so a failed attempt
		// overwrites an earlier success for the same id.
		editor.putString("com.numilog.adobeid." + adobeID, adobeID);
		editor.putString("com.numilog.userid." + adobeID, userId);
		editor.putBoolean("com.numilog.activated." + adobeID, activated);
		// commit writes synchronously, so isActivated and getUserId see the new values as soon as
		// this returns.
		editor.commit();

		return errorCode;
	}

	/**
	 * To clean the singleton
	 */
	public static void cleanActivation() {
		// Only the instance is cleared; mContext keeps the old Context until the next
		// sharedManager call replaces it.
		instance = null;
	}

}
