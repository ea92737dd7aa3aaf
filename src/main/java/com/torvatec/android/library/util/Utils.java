package com.torvatec.android.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.torvatec.android.library.Constant;

public class Utils {

	private static final String LOG_TAG = Utils.class.getSimpleName();

	/**
	 * Whether the manifest enables the A4S API (meta-data Constant.A4S_API_ENABLE); false when it
	 * is not declared.
	 */
	public static boolean getA4SApiEnable(PackageManager packageManager, Context context) {
		Bundle metaData = getMetaData(packageManager, context);
		// metaData is null when the manifest declares no meta-data at all.
		return metaData != null && metaData.getBoolean(Constant.A4S_API_ENABLE, false);
	}

	/**
	 * Activates the Facebook application declared in the manifest (meta-data
	 * Constant.FACEBOOK_API_ID). This build has no Facebook SDK, so the activation is only logged.
	 */
	public static void activeFacebookApp(PackageManager packageManager, Context context) {
		Bundle metaData = getMetaData(packageManager, context);
		// Only presence is checked, so an id declared as a number or as a string both count.
		if (metaData != null && metaData.get(Constant.FACEBOOK_API_ID) != null) {
			Log.d(LOG_TAG, "activeFacebookApp " + metaData.get(Constant.FACEBOOK_API_ID));
		}
	}

	/**
	 * Logs the native heap size, allocated and free, in kB.
	 */
	public static void logNativeHeap() {
		// The Debug sizes are in bytes. Integer division truncates, so 1,572,863 bytes log as 1535
		// kB.
		Log.d(LOG_TAG, "native heap " + (Debug.getNativeHeapSize() / 1024) + " kB, allocated "
				+ (Debug.getNativeHeapAllocatedSize() / 1024) + " kB, free " + (Debug.getNativeHeapFreeSize() / 1024) + " kB");
	}

	private static Bundle getMetaData(PackageManager packageManager, Context context) {
		try {
			// Without GET_META_DATA, metaData would come back null.
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
