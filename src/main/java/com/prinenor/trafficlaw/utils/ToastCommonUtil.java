/*
 * Shows a short toast whose view is common_toast_layout, with the message set in its tvMsg text
 * view.
 */
package com.prinenor.trafficlaw.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prinenor.trafficlaw.R;

public class ToastCommonUtil {

	/** 显示自定义样式的Toast */
	public static void showCommonToast(Context context, String msg) {
		// The view is inflated with no parent because the Toast places it in its own window.
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast_layout, null);
		((TextView) view.findViewById(R.id.tvMsg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
