package com.prinenor.trafficlaw.utils;

public class MathUtils {

	/**
	 * False for a null, empty or blank string.
	 */
	public static boolean isStringLegal(String str) {
		// trim() drops spaces and control characters, so "  " is not legal.
		return str != null && str.trim().length() > 0;
	}
}
