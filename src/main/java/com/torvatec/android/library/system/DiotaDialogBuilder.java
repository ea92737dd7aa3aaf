/*
 * Builds the library's alert dialogs from a numeric id and wires every button to a
 * DiotaDialogListener, which decides whether the activity closes or the request is retried. The
 * licence-disabled dialog shows the message that LmIntentService stores in the shared preferences,
 * so that service must have run for a server message to appear. Each built dialog is
 * non-cancelable, so the only way out is a button press and therefore a listener call.
 */
package com.torvatec.android.library.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torvatec.android.library.R;
import com.torvatec.android.library.app.DiotaAlertDialog;

public class DiotaDialogBuilder {

    private DiotaDialogListener mFinishListener = null;

    public DiotaDialogBuilder() {}

    public void setOnfinishListener(DiotaDialogListener dialoglistener) {
        mFinishListener = dialoglistener;
    }

    /**
     * These are the dialog ids that AlertDialogBuild accepts. Any other id yields null.
     */
    public static final int OUT_OF_MEMORY_EXCEPTION = 27;
    public static final int NO_RESPONSE_DIALOG = 101;
    public static final int LICENCEMANAGER_DISABLE_APPLICATION = 100;

    /**
     * Callbacks fired from dialog buttons: one ends the current activity, the other repeats the
     * request that got no response.
     */
    public interface DiotaDialogListener {

        void onFinishActivityDiotaDialogListener();

        void onRetryRequestDiotaDialogListener();
    }

    public static Dialog DialogBuild(int id, final Context ctx, DiotaDialogListener dialoglistener) {
        return null;
    }

    /**
     * dialoglistener must be non-null for any known id, since every button calls it without a
     * check. An unknown id returns null, so callers must test the result before showing it.
     */
    public static DiotaAlertDialog AlertDialogBuild(int id, final Context ctx, final DiotaDialogListener dialoglistener) {
        DiotaAlertDialog dialog;
        switch (id) {

        case OUT_OF_MEMORY_EXCEPTION:
            dialog = new DiotaAlertDialog(ctx);
            dialog.setTitle(R.string.title_out_of_memory);
            dialog.setMessage(ctx.getString(R.string.out_of_memory));
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialoglistener.onFinishActivityDiotaDialogListener();
                    }
                });
            break;

        case LICENCEMANAGER_DISABLE_APPLICATION:
            dialog = new DiotaAlertDialog(ctx);
            dialog.setTitle(R.string.title_lm_application_disable);

            // Reads the same preferences file and key that LmIntentService writes when the server
            // disables the application. If no message is stored, the default disable text is shown
            // instead.
            SharedPreferences prefs = ctx.getSharedPreferences("com.torvatec.library.preferences", Context.MODE_PRIVATE);
            String message = prefs.getString("com.torvatec.library.preferences.application.enabled.message",
                ctx.getString(R.string.lm_application_disable));

            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialoglistener.onFinishActivityDiotaDialogListener();
                    }
                });
            break;

        // This is the only dialog with two buttons: retry calls onRetryRequestDiotaDialogListener,
        // and cancel finishes the activity.
        case NO_RESPONSE_DIALOG:
            dialog = new DiotaAlertDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.warning));
            dialog.setMessage(ctx.getString(R.string.warning_msg));
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialoglistener.onRetryRequestDiotaDialogListener();
                    }
                });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialoglistener.onFinishActivityDiotaDialogListener();
                    }
                });
            break;

        default:
            dialog = null;
            break;
        }
        return dialog;
    }

}
