/*
 * Adds nothing of its own: the constructor hands the context, dialog interface and window
 * unchanged to DiotaAlertController.
 */
package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.torvatec.android.library.app.DiotaAlertController;

/**
 * The alert controller of NumilogAlertDialog, which fills its custom_numilog_alert_dialog_layout.
 */
public class NumilogAlertController extends DiotaAlertController {

    public NumilogAlertController(Context context, DialogInterface dialogInterface, Window window) {
        super(context, dialogInterface, window);
    }
}
