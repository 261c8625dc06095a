/*
 * builder() inflates the alert layout once and keeps its views in fields, so every setter and
 * show() depends on builder() having run first. Each setter fills in a view and makes it visible;
 * parts that are never set keep the visibility they have in the layout. Both buttons go through
 * setButton, which wraps the caller's listener so the dialog is dismissed after it runs, and shows
 * the divider once both buttons are visible.
 */
package com.prinenor.trafficlaw.view.ios;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * Alert dialog built in steps: builder(), then the setters, then show(). Only the parts that were
 * set are shown; with one button set, that button takes the whole row.
 */
public class IosAlertDialog {

    private Context mContext;
    private Dialog mDialog;
    private TextView mTitle, mMsg;
    private Button mNegButton, mPosButton;
    private View mLine;
    private CheckBox mCheckBox;

    public IosAlertDialog(Context context) {
        mContext = context;
    }

    public IosAlertDialog builder() {
        // A throwaway FrameLayout parent lets the root's layout params from the layout file be
        // read without attaching the view anywhere.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialog, new FrameLayout(mContext), false);
        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mMsg = (TextView) view.findViewById(R.id.txt_msg);
        mNegButton = (Button) view.findViewById(R.id.btn_neg);
        mPosButton = (Button) view.findViewById(R.id.btn_pos);
        mLine = view.findViewById(R.id.img_line);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_extra);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        // Passing those params keeps the root's layout size inside the dialog.
        mDialog.setContentView(view, view.getLayoutParams());
        return this;
    }

    public IosAlertDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public IosAlertDialog setCheckBoxTxt(String text, CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setText(text);
        // The caller's listener receives every change of the check box.
        mCheckBox.setOnCheckedChangeListener(listener);
        mCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPosButton, text, listener);
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegButton, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, and the dialog then closes whatever the
                // listener did.
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
        // Checked after each button is set, so the divider appears when the second of the two
        // buttons is set, in either order.
        if (mNegButton.getVisibility() == View.VISIBLE && mPosButton.getVisibility() == View.VISIBLE) {
            mLine.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        mDialog.show();
    }
}
