package com.solvetra.o2o.business.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * The verification code in an SMS: its first run of four or more digits, or "" when there is
	 * none.
	 */
	public static String getNumber(String smsText) {
		if (smsText == null) {
			return "";
		}
		Matcher m = Pattern.compile("\\d{4,}").matcher(smsText);
		return m.find() ? m.group() : "";
	}

	/**
	 * The text without spaces, tabs and line breaks.
	 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}
}
