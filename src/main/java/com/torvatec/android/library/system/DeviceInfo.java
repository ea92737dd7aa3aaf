/*
 * Static helpers that describe the device as short strings: an identifier, the model, the screen
 * density bucket, the pixel size and the layout size class. The identifier and the model have
 * spaces turned into %20 so they can be put straight into a URL. Each helper falls back to a fixed
 * placeholder string when the platform gives nothing usable.
 */
package com.torvatec.android.library.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class DeviceInfo {

    private static final boolean DEBUG_LOGS_ENABLED = false;
    private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

    private static final String LOG_TAG = DeviceInfo.class.getSimpleName();

    /**
     * The private constructor keeps the class static-only, so it is never instantiated.
     */
    private DeviceInfo() {
    }

    /**
     * Picks the ID source in this order: the product key setting on the Archos5 model, then the
     * telephony device ID below FROYO, otherwise Settings.Secure.ANDROID_ID. Whatever happens, the
     * result is never null, because a missing ID is replaced by a model-based placeholder.
     */
    public static String GetDeviceId(Context appContext) {
        // VERSION.SDK is a string here; FROYO (8) is the API level the comments below call 2.2.
        int sdkVersion = new Integer(android.os.Build.VERSION.SDK).intValue();
        String deviceId = null;

        if (android.os.Build.MODEL.equals("Archos5")) {
            // Archos
            deviceId = android.provider.Settings.System.getString(appContext.getContentResolver(),
                "archos.product_key");
        } else if (sdkVersion < android.os.Build.VERSION_CODES.FROYO) {
            // Moins de 2.2
            TelephonyManager telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);

            // This call needs the READ_PHONE_STATE permission. On devices without telephony it
            // yields null, which falls through to the model-based fallback below.
            deviceId = telephonyManager.getDeviceId();
        } else {
            // Android 2.2 et plus
            deviceId = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        }

        // On remplace les espaces
        if (deviceId != null) {
            deviceId = deviceId.replace(" ", "%20");
        } else {
            // Si on a rien -> on prend le model device
            if (android.os.Build.MODEL != null) {
                // Example: a device with model "Nexus One" that gives no ID yields
                // "no_id_Nexus_One". Here spaces become underscores rather than %20.
                deviceId = "no_id_" + android.os.Build.MODEL.replace(" ", "_");
            } else {
                deviceId = "no_id_no_model";
            }
        }

        return deviceId;
    }

    public static String GetDeviceModel() {
        String model = null;

        if (android.os.Build.MODEL == null) {
            // Emulateur
            model = "emulator";
        } else {
            model = android.os.Build.MODEL;
        }

        // Example: the model "Nexus One" becomes "Nexus%20One".
        model = model.replace(" ", "%20");

        return model;
    }

    public static String GetDeviceDisplayDensity(Activity activity) {
        String deviceDensity = "no_density";
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(metrics);
            // Only the four densities listed get a name. Any other dpi value, such as 480, leaves
            // "no_density".
            switch (metrics.densityDpi) {
            case android.util.DisplayMetrics.DENSITY_LOW:
                deviceDensity = "ldpi";
                break;
            case android.util.DisplayMetrics.DENSITY_MEDIUM:
                deviceDensity = "mdpi";
                break;
            case android.util.DisplayMetrics.DENSITY_HIGH:
                deviceDensity = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                deviceDensity = "xhdpi";
                break;
            }
        }
        return deviceDensity;
    }

    public static String GetDeviceDisplaySize(Activity activity) {
        String displaySize = "no_size";
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display != null) {
            // Gives the width, then the height, in pixels as the default display reports them, for
            // example "480x800".
            displaySize = "" + display.getWidth() + "x" + display.getHeight();
        }
        return displaySize;
    }

    public static String GetDeviceDisplayLayoutSize(Context context) {
        String displayLayoutSize = "no_layoutsize";
        // The mask keeps only the size bits of screenLayout. An undefined or unlisted size class
        // leaves "no_layoutsize".
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            displayLayoutSize = "small";
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            displayLayoutSize = "normal";
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            displayLayoutSize = "large";
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            displayLayoutSize = "xlarge";
        }

        return displayLayoutSize;
    }

}
