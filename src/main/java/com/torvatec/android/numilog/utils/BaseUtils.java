/*
 * Maps the default display's density to a drawing scale relative to medium density (160 dpi), so
 * 320 dpi gives 2 and 640 dpi gives 4.
 */
package com.torvatec.android.numilog.utils;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class BaseUtils {

	private static final String LOG_TAG = BaseUtils.class.getSimpleName();

	public static double getScale(WindowManager winMgr) {
		Display display = winMgr.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Stays 1 for any density not matched below (for example 420 dpi), so such screens get
		// medium-density sizing after the error is logged.
		double scale = 1;

		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) { // 120
			scale = 0.75;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) { // 160
			scale = 1;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) { // 213
			// TV density (213) is given 1.5 like high density, not its exact ratio 213 / 160 ≈
			// 1.33.
			scale = 1.5;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) { // 240
			scale = 1.5;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) { // 320
			scale = 2;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) { // 480
			scale = 3;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) { // 640
			scale = 4;
		} else {
			Log.e(LOG_TAG, "density unknown:" + metrics.densityDpi);
		}

		return scale;
	}

}
