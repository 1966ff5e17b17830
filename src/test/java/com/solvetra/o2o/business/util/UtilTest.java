/*
 * Exercises the app's formatting helpers under Robolectric, which supplies the Android application
 * context: distance labels, chat, system and order times, UTC to China time, JSON of the online
 * bean, SMS codes and the cache folder.
 */
package com.solvetra.o2o.business.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvetra.o2o.business.bean.TcpOnlineBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * 86,400,000 ms; the relative-time tests subtract whole days from the current clock.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	@Test
	public void distanceShowsMetresBelowOneKilometre() {
		// Input is in kilometres: 0.35 becomes 350 metres, 2.36 rounds to one decimal, and zero
		// gives an empty string.
		assertEquals("100米以内", MathUtil.getDistance(0.05));
		assertEquals("350米", MathUtil.getDistance(0.35));
		assertEquals("2.4公里", MathUtil.getDistance(2.36));
		assertEquals("", MathUtil.getDistance(0.0));
	}

	@Test
	public void chatTimeNamesRecentDays() {
		long now = System.currentTimeMillis();
		long yesterday = now - DAY;
		assertEquals("昨天 " + format(yesterday, "HH:mm"), MathUtil.getDate(yesterday));
		long threeDays = now - 3 * DAY;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(threeDays);
		// Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		String[] week = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		assertEquals(week[c.get(Calendar.DAY_OF_WEEK)] + " " + format(threeDays, "HH:mm"), MathUtil.getDate(threeDays));
	}

	@Test
	public void systemTimeDropsTheHoursLeadingZero() {
		Calendar c = Calendar.getInstance();
		// Only the hour and minute change, so the time stays today; the expected 9:05 has no
		// leading zero.
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 5);
		assertEquals("今天\n9:05", MathUtil.getSystemDate(c.getTimeInMillis()));
	}

	@Test
	public void orderTimeOlderThanAWeekIsTheFullDate() {
		long old = System.currentTimeMillis() - 30 * DAY;
		assertEquals(format(old, "yyyy-MM-dd HH:mm"), MathUtil.getOrderDate(old));
	}

	@Test
	public void serverUtcTimeIsShownInChinaTime() {
		Date date = DateTimeUtil.parse("2015-06-30T20:00:00.000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The expected 1 July shows that the conversion moves 20:00 on 30 June past midnight.
		assertEquals("2015.7.1", DateTimeUtil.dateFormat(DateTimeUtil.GMTtoCST(date), "yyyy.M.d"));
		// A text that does not fit the pattern yields null rather than an exception.
		assertNull(DateTimeUtil.parse("2015/06/30", "yyyy-MM-dd"));
	}

	@Test
	public void onlineEmitSplitsIntoUserIdThenType() {
		TcpOnlineBean bean = new TcpOnlineBean();
		bean.userId = "7";
		bean.userTypeId = "2";
		assertEquals("{\"userId\":\"7\",\"userTypeId\":\"2\"}", JsonUtil.toJSON(bean));
	}

	@Test
	public void smsCodeIsTheFirstLongDigitRun() {
		assertEquals("123456", StringUtil.getNumber("【O2O】您的验证码为123456，请在5分钟内使用"));
		assertEquals("", StringUtil.getNumber("无验证码"));
	}

	@Test
	public void cachePathTakesTheFileNameWithOrWithoutSlash() {
		String dir = FileUtil.GetCachePath(RuntimeEnvironment.getApplication(), "solvetra_business_tou");
		// File compares normalised paths, so these two match only if GetCachePath returns a path
		// ending in a separator.
		assertEquals(new File(dir + "photo.png"), new File(dir + "/photo.png"));
		assertEquals(true, new File(dir).isDirectory());
	}
}
