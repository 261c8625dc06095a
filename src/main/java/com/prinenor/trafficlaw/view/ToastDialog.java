/*
 * Dialog whose whole content is one padded text view built in code, white text on a translucent
 * black background. show() also posts a dismiss that runs SHOW_TIME milliseconds later.
 */
package com.prinenor.trafficlaw.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * Dialog that shows a short text and closes itself after a moment.
 */
public class ToastDialog extends Dialog {

    /**
     * Milliseconds between show and the automatic dismiss.
     */
    private static final long SHOW_TIME = 2000;

    private TextView mTextView;

    public ToastDialog(Context context, String msg) {
        super(context, R.style.my_progress_dialog);
        mTextView = new TextView(context);
        mTextView.setText(msg);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(15);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setBackgroundColor(0xcc000000);
        // 16dp of padding converted to pixels with the screen density; e.g. 32 pixels at density
        // 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        setContentView(mTextView);
    }

    @Override
    public void show() {
        super.show();
        // Posted on each show call, so the timer counts from the most recent show.
        mTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }
}
