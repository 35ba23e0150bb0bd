/*
 * Thin date helpers over Android's DateUtils and Time for grouping timestamps by calendar day.
 */
package com.pelleria.share.log;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

public class DateTimeUtils {

	public static String formatDateTime(Context pContext, long pTime) {
		return DateUtils.formatDateTime(pContext, pTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}
	
	public static boolean isToday(long pTime) {
		return DateUtils.isToday(pTime);
	}
	
	public static boolean isYesterday(long pTime) {
		// Shifting the time forward one day makes a moment from yesterday land inside today.
		return DateUtils.isToday(pTime + 24 * 60 * 60 * 1000);
	}
	
	/**
	 * Compares year, month and day of month in the default time zone and ignores the time of day.
	 */
	public static boolean isSameDay(long pTimeA, long pTimeB) {
		Time time = new Time();
		time.set(pTimeA);
		int y = time.year;
		int m = time.month;
		int d = time.monthDay;
		time.set(pTimeB);
		return y == time.year && m == time.month && d == time.monthDay;
	}
}
