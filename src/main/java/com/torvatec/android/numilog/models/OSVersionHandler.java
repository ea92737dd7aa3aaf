package com.torvatec.android.numilog.models;

import android.content.Context;
import android.os.Build;
import android.widget.TabWidget;

/**
 * Override behavior for different OS versions. We define a generic class representing
 * OS behavior and then override for each real version.
 * 
 * <p>
 * To use this feature call the static method getInstance()
 * </p> 
 */
public abstract class OSVersionHandler {
	/**
	 * Built lazily and not synchronized, so two threads racing on first use may each create an
	 * instance.
	 */
	private static OSVersionHandler sInstance = null;
	// Package.toString() yields "package <name>", so the result starts with "package "
	public static String getClassName(String name) {
		return OSVersionHandler.class.getPackage() + "." + name;
	}
	
	/**
	 * Use this method to get the OS specific class.
	 */
	public static OSVersionHandler getInstance() {
		if (sInstance == null) {
			String className = null;
			// Selects the specific implementation based on OS version
			if (Build.VERSION.SDK_INT < 8) {
				className = "OSVersionHandlerOldApi";
			} else {
				className = "OSVersionHandlerNewApi";
			}


			try {
				// substring(8) strips the leading "package " prefix
				Class<? extends OSVersionHandler> clazz = Class.forName(getClassName(className).substring(8)).asSubclass(OSVersionHandler.class);
				sInstance = clazz.newInstance();
			} catch (Exception e) {
				// Any loading or construction failure is rethrown unchecked, and sInstance stays
				// null.
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}


	public abstract void setTabWidgets(Context context,  TabWidget tw);


}
