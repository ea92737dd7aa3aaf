package com.torvatec.android.library.system;

import android.content.Context;

import com.torvatec.android.numilog.utils.SystemCheck;

public class Helpers {

	/**
	 * Whether a network is connected; the check itself is SystemCheck.checkConnection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Any change to the connection check belongs in SystemCheck.checkConnection.
		return SystemCheck.checkConnection(context);
	}
}
