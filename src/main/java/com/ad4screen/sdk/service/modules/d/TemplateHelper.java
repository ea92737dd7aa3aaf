package com.ad4screen.sdk.service.modules.d;

import android.app.PendingIntent;
import android.content.Context;

import com.ad4screen.sdk.R;
import com.ad4screen.sdk.a.a.e;
import com.ad4screen.sdk.a.a.g;
import com.ad4screen.sdk.common.a.h;
import com.ad4screen.sdk.common.f;

/**
 * Helper class for templates
 */
public final class TemplateHelper {

    /**
     * Callback passed on to the notification builder
     */
    public interface Callback {

        void onComplete();
    }

    /**
     * Creates an interstitial template
     *
     * @param context the context
     * @param messageStruct a MessageStruct instance
     */
    public static e createInterstitial(Context context, com.ad4screen.sdk.service.modules.d.a.a messageStruct) {
        e i = null;
        // A null d_2 means the message is not an interstitial, so the method returns null and
        // callers must handle that.
        if (messageStruct.d_2 != null) //Check that it is an interstitial before creating it
        {
            i = new e();

            i.g = messageStruct.b;
            i.b = messageStruct.c;

            i.a_4 = new com.ad4screen.sdk.a.a.b();
            i.a_4.c = messageStruct.d_2;
            // Layout resource name resolved elsewhere by string, so renaming the layout file
            // breaks interstitial display.
            i.a_4.d = "com_ad4screen_sdk_template_interstitial";
        }
        return i;
    }

    /**
     * Creates a popup template pattern with clicks
     *
     * @param context the current context
     * @param messageStruct the MessageStruct
     * @param defaultOptionPressAction the templates default press action
     */
    public static g createPopup(Context context, com.ad4screen.sdk.service.modules.d.a.a messageStruct, com.ad4screen.sdk.a.a.d defaultOptionPressAction) {
        g p = new g();
        p.g = messageStruct.b;
        p.b = messageStruct.i;
        // Exactly two buttons: index 0 dismisses with no press action, index 1 opens and carries
        // defaultOptionPressAction.
        p.c = new g.a[2];

        p.c[0] = new g.a();
        p.c[0].a = "0";
        // A null label falls back to the localized resource, but an empty string is kept and shows
        // a blank button.
        p.c[0].b = ((messageStruct.n == null) ? context.getString(R.string.a4s_popup_dismiss) : messageStruct.n);

        p.c[1] = new g.a();
        p.c[1].a = "1";
        p.c[1].b = ((messageStruct.m == null) ? context.getString(R.string.a4s_popup_open) : messageStruct.m);
        p.c[1].c = defaultOptionPressAction;

        return p;
    }

    /**
     * Creates a notification to show in the notification bar
     *
     * @param context the current context
     * @param pendingIntent the pending intent to launch when the user presses the notification
     * @param messageStruct the messagestruct
     * @param callback a callback
     */
    public static void showNotification(final Context context, PendingIntent pendingIntent, final com.ad4screen.sdk.service.modules.d.a.a messageStruct, final Callback callback) {
        // Icon and default title both come from the application context, so they follow the host
        // app rather than the message.
        int smallIcon = f.c(context);
        String defaultTitle = f.d(context);
        // The i field fills two parameter slots, and a null or empty h falls back to the
        // application default title.
        h.i.a(
                context,
                messageStruct.o,
                messageStruct.f,
                smallIcon,
                messageStruct.g,
                messageStruct.i,
                messageStruct.i,
                messageStruct.j,
                (messageStruct.h != null && messageStruct.h.length() > 0 ? messageStruct.h : defaultTitle),
                f.d(context),
                (messageStruct.k != null ? messageStruct.k : null),
                (messageStruct.l != null ? messageStruct.l : null),
                pendingIntent,
                callback);
    }

}
