package com.prinenor.trafficlaw.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;

/**
 * Upload progress dialog: a title and a progress bar. The views exist from the constructor on, so
 * the setters may be called before show.
 */
public class MyProgressDialog extends Dialog {

    private TextView mTitle;
    private ProgressBar mProgressBar;

    public MyProgressDialog(Context context) {
        // The content is set in the constructor so findViewById works before show.
        super(context, R.style.my_progress_dialog);
        setContentView(R.layout.my_progress_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mProgressBar = (ProgressBar) findViewById(R.id.circle_progress);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setProgressMax(long max) {
        // The value is cast to int, so values above Integer.MAX_VALUE wrap.
        mProgressBar.setMax((int) max);
    }

    public void setProgressValue(long value) {
        mProgressBar.setProgress((int) value);
    }
}
