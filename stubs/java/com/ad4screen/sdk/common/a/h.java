package com.ad4screen.sdk.common.a;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.ad4screen.sdk.service.modules.d.TemplateHelper;

/**
 * Stand-in for the Ad4Screen SDK's notification builder (plain): it shows nothing, logs the title
 * and reports completion to the callback.
 */
public class h {

	public static final h i = new h();

	public void a(Context context, String o, String f, int smallIcon, String g, String text, String bigText, String j,
			String title, String appName, String k, String l, PendingIntent pendingIntent, TemplateHelper.Callback callback) {
		Log.d("A4S", "notification " + title);
		if (callback != null) {
			callback.onComplete();
		}
	}
}
