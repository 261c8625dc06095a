/*
 * Dialog in the CustomProgressDialog style built from the dialog_wait layout, with the caller's
 * message put into its loading text view; the content has to be set before findViewById can find
 * that view.
 */
package com.prinenor.trafficlaw.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * Spinner dialog with a message.
 */
public class WaitProgressDialog extends Dialog {

    public WaitProgressDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_wait);
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
    }
}
