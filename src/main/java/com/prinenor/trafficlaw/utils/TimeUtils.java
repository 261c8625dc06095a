/*
 * Formats and parses time strings with SimpleDateFormat in the Chinese locale, creating a new
 * formatter on each call, and renders a duration in seconds as days, hours and minutes.
 */
package com.prinenor.trafficlaw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_TIME = "HH:mm";
	/** 界面显示及上传服务器的时间格式 */
	public static final String DEFAULT_DATE_MIN_FORMAT = "yyyy-MM-dd HH:mm";

	public static String getTime(long timeInMillis) {
		return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
	}

	public static String getTime(long timeInMillis, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeInMillis));
	}

	/**
	 * Time between two moments given in seconds, e.g. "1天2小时5分".
	 */
	public static String timeDifference(long startSec, long endSec) {
		// For a diff of 93900 seconds: 93900/86400 gives 1 day, 93900%86400 = 7500 gives 2 hours,
		// and 93900%3600 = 300 gives 5 minutes, so the result is "1天2小时5分". Minutes are always
		// appended, so anything under a minute gives "0分".
		long diff = endSec - startSec;
		StringBuilder text = new StringBuilder();
		if (diff >= 86400) {
			text.append(diff / 86400).append("天");
		}
		if (diff % 86400 >= 3600) {
			text.append(diff % 86400 / 3600).append("小时");
		}
		text.append(diff % 3600 / 60).append("分");
		return text.toString();
	}

	/**
	 * Milliseconds of a DEFAULT_DATE_MIN_FORMAT text, 0 when it does not parse.
	 */
	public static long getTimeStampFromString(String time) {
		try {
			// The parse reads from the start and stops after the minutes, so trailing text such as
			// ":ss" is ignored.
			return new SimpleDateFormat(DEFAULT_DATE_MIN_FORMAT, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
