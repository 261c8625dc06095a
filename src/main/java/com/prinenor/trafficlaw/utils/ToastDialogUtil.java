/*
 * A title-less dialog showing a single padded message. show posts a dismiss on the window's decor
 * view, which closes the dialog 1500 milliseconds later.
 */
package com.prinenor.trafficlaw.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog showing one message; it closes itself shortly after it is shown.
 */
public class ToastDialogUtil extends Dialog {

	public ToastDialogUtil(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView textView = new TextView(context);
		textView.setPadding(40, 30, 40, 30);
		textView.setText(msg);
		setContentView(textView);
	}

	@Override
	public void show() {
		super.show();
		// The dismiss is posted after super.show(), so the window and its decor view already
		// exist.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1500);
	}
}
