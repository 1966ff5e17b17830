/*
 * Turns distances, timestamps and message text into display strings, caching each result in one
 * shared static map under a key prefix for its kind. On a miss, a formatter first empties the map
 * if it holds more than 300 entries, then computes, stores and returns the result. The three date
 * formatters compare the "yyyy-MM-dd" part of the timestamp with today's. They use getDateDays for
 * the day gap that picks a today, yesterday, weekday or dated label.
 */
package com.solvetra.o2o.business.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MathUtil {
	/**
	 * Holds Strings under the D, L, System and Order prefixes and SpannableStringBuilders under S;
	 * the cast on each cache hit relies on the prefix matching the value type.
	 */
	private static Map<String, Object> map = new HashMap<>();

	/**
	 * The input is read as kilometres: 0.05 gives "50" metres and reads "100米以内", 0.4567 rounds to
	 * "457米", and 2.34 gives "2.3公里".
	 */
	public static String getDistance(Double distance) {
		String str = "";
		if (!map.containsKey("D" + distance)) {
			if (map.size() > 300)
				map.clear();
			DecimalFormat df;
			// This if governs the whole if/else below, so a distance of exactly 0 leaves str
			// empty, and that empty string is cached too.
			if (distance != 0)

				if (distance < 1) {
					df = new DecimalFormat("#0.##");
					String metres = df.format(
							new BigDecimal(distance * 1000.0)).toString();
					if (new Double(metres) < 100) {
						str = "100米以内";
					} else {
						df = new java.text.DecimalFormat("0");
						str = df.format(new BigDecimal(distance * 1000.0))
								.toString()
								+ "米";
					}
				} else {
					df = new java.text.DecimalFormat("#0.#");
					str = df.format(new BigDecimal(distance)).toString() + "公里";
				}
			map.put("D" + distance, str);
		} else {
			str = (String) map.get("D" + distance);
		}
		return str;

	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so slot 0 is a
	 * placeholder.
	 */
	static String[] week = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };

	/**
	 * 聊天时间
	 */
	public static String getDate(long chatDate) {
		String str;
		// The result is cached by timestamp and today's date, so a "今天" or "昨天" label is
		// computed afresh on a later day.
		String key = "L" + DateTimeUtil.dateFormat(new Date(), "yyyy-MM-dd") + chatDate;
		if (!map.containsKey(key)) {
			if (map.size() > 300)
				map.clear();
			Date start = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start, "yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			// substring(10) keeps the space before the hour, giving " HH:mm" right after the
			// label.
			String time = startstr.substring(10);
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				str = "今天" + time;
			} else {
				
				int day = getDateDays(endstr.substring(0, 10),
						startstr.substring(0, 10));
				// A gap of 1 calendar day reads as yesterday and 2 to 6 as a weekday name; a
				// negative gap from a future timestamp also lands here.
				if (day < 7) {
					if (day == 1)
						str = "昨天" + time;
					else {
						Calendar c = Calendar.getInstance();
						c.setTime(start);
						int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						str = week[dayOfWeek] + time;
					}
				} else {
					// A week or more back shows "MM-dd HH:mm" within the current year and the full
					// "yyyy-MM-dd HH:mm" otherwise.
					if (startstr.substring(0, 4).equals(
							endstr.subSequence(0, 4))) {
						str = startstr.substring(5, 16);
					} else {
						str = startstr.substring(0, 16);
					}
				}
			}
			map.put(key, str);
		} else {
			str = (String) map.get(key);
		}
		return str;
	}

	/**
	 * 显示表情
	 */
	public static SpannableStringBuilder getMsg(String signature, Context context) {
		SpannableStringBuilder str = new SpannableStringBuilder();
		if (!map.containsKey("S" + signature)) {
			if (map.size() > 300)
				map.clear();
			// The text goes through message conversion, emoji parsing and span conversion in that
			// order; the span object itself is cached, so repeat calls return that same instance.
			String senStr = ParseMsgUtil.convertToMsg(signature, context);
			System.out.println("啊=" + senStr);
			String emojiStr = EmojiParser.getInstance(context).parseEmoji(
					senStr);
			str = ParseMsgUtil.convetToHtml(emojiStr, context);
			map.put("S" + signature, str);
		} else {
			str = (SpannableStringBuilder) map.get("S" + signature);
		}
		return str;
	}

	/**
	 * 清除缓存
	 */
	public static void clreas() {
		map.clear();
	}

	/**
	 * Returns date1 minus date2 in whole days, both parsed as "yyyy-MM-dd"; the millisecond
	 * difference is integer-divided, so dates a week apart give 7, and a parse failure leaves 0.
	 */
	public static int getDateDays(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int days = 0;
		try {
			Date date = sdf.parse(date1);
			Date dateBegin = sdf.parse(date2);
			days = (int) ((date.getTime() - dateBegin.getTime()) / 1000 / 60 / 60 / 24);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return days;
	}

	/**
	 * 系统时间
	 */
	public static String getSystemDate(long chatDate) {
		String str;
		// Keyed by today's date too, as in getDate.
		String key = "System" + DateTimeUtil.dateFormat(new Date(), "yyyy-MM-dd") + chatDate;
		if (!map.containsKey(key)) {
			if (map.size() > 300)
				map.clear();
			Date start = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start, "yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			String time;
			// Index 11 is the first hour digit; a leading zero is dropped, so "09:05" shows as
			// "9:05".
			if(startstr.substring(11, 12).equals("0")){
				time=startstr.substring(12);
			}else{
				time=startstr.substring(11);
			}
			
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				str = "今天\n" + time;
			} else {
				
				int day = getDateDays(endstr.substring(0, 10),
						startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1)
						str = "昨天\n" + time;
					else {
						Calendar c = Calendar.getInstance();
						c.setTime(start);
						int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						str = week[dayOfWeek] + "\n" + time;
					}
				} else {
					// Past a week only the time is shown, with no date.
					str=time;
				}
			}
			map.put(key, str);
		} else {
			str = (String)map.get(key);
		}
		return str;
	}
	/**
	 * 订单时间
	 */
	public static String getOrderDate(long chatDate) {
		String str;
		// Keyed by today's date too, as in getDate.
		String key = "Order" + DateTimeUtil.dateFormat(new Date(), "yyyy-MM-dd") + chatDate;
		if (!map.containsKey(key)) {
			if (map.size() > 300)
				map.clear();
			Date start = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start, "yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			String time = startstr.substring(11);
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				str = "今天 " + time;
			} else {
				int day = getDateDays(endstr.substring(0, 10),
						startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1)
						str = "昨天 " + time;
					else {
						Calendar c = Calendar.getInstance();
						c.setTime(start);
						int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						str = week[dayOfWeek] + " " + time;
					}
				} else {
					// Past a week the full "yyyy-MM-dd HH:mm" string is returned.
					str=startstr;
				}
			}
			map.put(key, str);
		} else {
			str = (String)map.get(key);
		}
		return str;
	}
}
