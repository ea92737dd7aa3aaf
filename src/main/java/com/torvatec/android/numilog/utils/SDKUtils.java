/*
 * Static helpers that build an RGB_565 Bitmap from an int pixel array, with or without a
 * System.gc() call first, and that read a device identifier from system settings. Both bitmap
 * builders record the last requested width and height in shared static fields. They return null
 * instead of throwing when the size is not positive, memory runs out or the array is too short.
 */
package com.torvatec.android.numilog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Static helpers for bitmap creation and device identification.
 */
public class SDKUtils {

    @SuppressWarnings("unused")
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    private static final String LOG_TAG = SDKUtils.class.getSimpleName();

    // [START SHARED]

    static int currentWidth = -1;
    /**
     * Together with currentWidth, holds the size of the most recent bitmap request and is -1 until
     * the first call. Both builders overwrite these values before checking the size, so a rejected
     * zero size is also recorded.
     */
    static int currentHeight = -1;

    /**
     * Returns null for a non-positive width or height. It also returns null, after logging, on
     * OutOfMemoryError or when the array holds fewer than width*height pixels; for example, 100x50
     * needs 5000 entries.
     */
    public static Bitmap getBitmapFromArray(int[] pixelsArray, int width, int height) {
        try {
			if (currentWidth != width || currentHeight != height) {
				currentWidth = width;
				currentHeight = height;
			}
			
			if (width > 0 && height > 0) {
				System.gc();
				return Bitmap.createBitmap(pixelsArray, width, height, Bitmap.Config.RGB_565);
			}
			return null;
		} catch (OutOfMemoryError e) {
			Log.e("TAG", "bitmap not created " + e.toString());
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("TAG", "ArrayIndexOutOfBoundsException " + e.toString());
			return null;
		}
	}
	
	/**
	 * Behaves like getBitmapFromArray but skips the System.gc() call, so repeated calls avoid
	 * forcing a collection each time.
	 */
	public static Bitmap getBitmapFromArrayWithoutGC(int[] pixelsArray, int width, int height) {
		try {
			if (currentWidth != width || currentHeight != height) {
				currentWidth = width;
				currentHeight = height;
			}
			
			if (width > 0 && height > 0) {
				return Bitmap.createBitmap(pixelsArray, width, height, Bitmap.Config.RGB_565);
			}
			return null;
		} catch (OutOfMemoryError e) {
			Log.e("TAG", "bitmap not created " + e.toString());
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("TAG", "ArrayIndexOutOfBoundsException " + e.toString());
			return null;
		}
	}



	/**
	 * Return the device android_id, or the product key on Archos5 devices.
	 * Falls back to a zero id when none is available (e.g. on an emulator).
	 * @param context
	 * @return String
	 */
	public static String getAndroidID(Context context) {
        Log.d(LOG_TAG, "getAndroidID 0");
		String androidId;

        // On the Archos5 model the id comes from a System setting, and on every other model from
        // the Secure android_id setting.
        if (Build.MODEL.equals("Archos5")) {
			androidId = Settings.System.getString(context.getContentResolver(), "archos.product_key");
        } else {
			androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        Log.d(LOG_TAG, "getAndroidID 1");

		// Either lookup can yield null, for example on an emulator, so a fixed fallback string is
		// returned and callers never receive null.
		if (androidId == null) {
			Log.e(LOG_TAG, "WARNING : DRM DO NOT WORK ON EMULATOR");
			androidId = "0000000000000000";
		}
		return androidId;
	}

	// [END SHARED]

}
