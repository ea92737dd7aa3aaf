/*
 * Alert dialog that uses NumilogAlertController and custom_numilog_alert_dialog_layout on top of
 * DiotaAlertDialog, with Theme_CustomDialogAbout as the default style.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.torvatec.android.library.app.DiotaAlertDialog;
import com.torvatec.android.numilog.R;

public class NumilogAlertDialog extends DiotaAlertDialog {

    public NumilogAlertDialog(Context context) {
        this(context, R.style.Theme_CustomDialogAbout);
        mLayout = R.layout.custom_numilog_alert_dialog_layout;
    }

    protected NumilogAlertDialog(Context context, int theme) {
        super(context, theme);

        mAlert = new NumilogAlertController(context, this, getWindow());
        mLayout = R.layout.custom_numilog_alert_dialog_layout;
    }

    /**
     * Applies the cancel settings, then installs the same controller and layout as the themed
     * constructor.
     */
    protected NumilogAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.Theme_CustomDialogAbout);

        setCancelable(cancelable);
        setOnCancelListener(cancelListener);

        mAlert = new NumilogAlertController(context, this, getWindow());
        mLayout = R.layout.custom_numilog_alert_dialog_layout;
    }

}
