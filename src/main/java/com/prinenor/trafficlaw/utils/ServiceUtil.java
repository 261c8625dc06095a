/*
 * Checks whether a service is running by comparing the given fully qualified class name with each
 * running service that ActivityManager reports.
 */
package com.prinenor.trafficlaw.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

	/**
	 * Whether the service with this full class name is running.
	 */
	public static boolean checkServiceRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a capped number.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
