/*
 * Turns dates and millisecond values into text with a caller-supplied SimpleDateFormat pattern.
 * formatUTC is for durations rather than clock times.
 */
package cn.solretec.healthmanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化工具
 */
public class DateFormatUtils {

	public static String format(Date date, String pattern) {
		// A new formatter is made on each call, so no formatter instance is shared between
		// threads; it uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	/** 按UTC时区格式化，用于时长（如录音时长 mm:ss） */
	public static String formatUTC(long millis, String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		// With UTC, a value of 65000 ms and pattern "mm:ss" gives "01:05" whatever the device's
		// time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
