package com.ad4screen.sdk.common;

import android.content.Context;

/**
 * Stand-in for the Ad4Screen SDK's application helpers (plain): the host application's icon and
 * label.
 */
public final class f {

	private f() {
	}

	/** The application icon, used as the notification's small icon. */
	public static int c(Context context) {
		return context.getApplicationInfo().icon;
	}

	/** The application label, used as the notification's default title. */
	public static String d(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}
}
