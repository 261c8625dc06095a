/*
 * Reports whether the active network is connected, using the application context so no caller
 * context is needed. Having no active network counts as unavailable.
 */
package com.prinenor.trafficlaw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinenor.trafficlaw.MyApplication;

public class NetWorkUtil {

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
