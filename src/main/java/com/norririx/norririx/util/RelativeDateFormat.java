/*
 * Measures how long ago the date was against the current clock and returns the first band it falls
 * in; integer division rounds each count down.
 */
package com.norririx.norririx.util;

import java.util.Date;

/**
 * Turns a past time into "time ago" text: 刚刚, N分钟前, N小时前, 昨天, N天前, N个月前, N年前.
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	public static String format(Date date) {
		long delta = System.currentTimeMillis() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		// A month counts as 30 days and a year as 365, so 45 days gives 1个月前 and 400 days gives
		// 1年前. A future date gives a negative delta and so 刚刚.
		long days = delta / ONE_DAY;
		if (days < 30) {
			return days + "天前";
		}
		if (days < 365) {
			return days / 30 + "个月前";
		}
		return days / 365 + "年前";
	}
}
