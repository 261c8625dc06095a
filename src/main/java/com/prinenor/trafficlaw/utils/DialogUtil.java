/*
 * Shows a single-button alert that the back key cannot close, and a self-dismissing
 * ToastDialogUtil that is created only when none from this class is on screen.
 */
package com.prinenor.trafficlaw.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

	public static void attentionDialog(final Context context,final String msg) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.setCancelable(false).show();
	}

	public static ToastDialogUtil mAutoDialog;
	public static void autoDismissDialog(final Context context,final String msg) {
		if(mAutoDialog == null || !mAutoDialog.isShowing()){
			mAutoDialog = new ToastDialogUtil(context,msg);
			mAutoDialog.show();
		}
	}
}
