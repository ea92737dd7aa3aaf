package com.torvatec.android.library.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

	/**
	 * The application's version name, or null when the package info cannot be read.
	 */
	public static String GetAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	/**
	 * The application's version code, or 0 when the package info cannot be read.
	 */
	public static int GetAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra data. NameNotFoundException is checked, so callers get null
			// or 0 instead.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
