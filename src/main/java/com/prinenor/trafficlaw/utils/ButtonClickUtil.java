package com.prinenor.trafficlaw.utils;

public class ButtonClickUtil {
	/**
	 * One timestamp is shared by all buttons, so an accepted click blocks every button for 500 ms.
	 */
	private static long mLastClickTime;

	/**
	 * True when called again within 500 ms of the last accepted click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - mLastClickTime < 500) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}
}
