package com.solvetra.o2o.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing and formatting in the device's time zone.
 */
public class DateTimeUtil {

	private static final long EIGHT_HOURS = 8 * 60 * 60 * 1000L;
	private static long lastCurrent;

	/**
	 * Returns null when s does not match the pattern.
	 */
	public static Date parse(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String dateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The server's times are UTC ("...'Z'"), parsed as local wall time; this moves them to China
	 * Standard Time (UTC+8).
	 */
	public static Date GMTtoCST(Date date) {
		return new Date(date.getTime() + EIGHT_HOURS);
	}

	/**
	 * The current time in milliseconds, strictly increasing between calls, so it can serve as a
	 * message id.
	 */
	public static synchronized long getStringCurrent() {
		lastCurrent = Math.max(System.currentTimeMillis(), lastCurrent + 1);
		return lastCurrent;
	}
}
