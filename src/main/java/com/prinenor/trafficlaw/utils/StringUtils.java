package com.prinenor.trafficlaw.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Only null and length 0 count as empty, so " " is not empty here, unlike with
		// MathUtils.isStringLegal.
		return str == null || str.length() == 0;
	}

	/**
	 * The value, or the fallback when the value is null or empty.
	 */
	public static String getVauleString(String value, String fallback) {
		return isEmpty(value) ? fallback : value;
	}

	/**
	 * The plain text followed by the orange text.
	 */
	public static CharSequence orangeColorText(String plain, String orange) {
		// The colour starts at plain.length(). For example, ("罚款", "200") colours only "200".
		SpannableString text = new SpannableString(plain + orange);
		text.setSpan(new ForegroundColorSpan(0xFFF55D29), plain.length(), text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
