/*
 * Drives the app's main screen through the phone object against a server that Shops and its /sim/
 * endpoints control. Each test registers a shop, saves the login into shared preferences, starts
 * the app and waits until the conversation list shows the reminder row the server sends after
 * login. The static live connection is torn down before and after every test, so no test inherits
 * another's socket or tab page. The tests cover the tab bar and unread badge, leaving with two
 * presses of back, the backlog on start, a forced logout, the reconnect alarm, the push alias and
 * the version dialogs.
 */
package com.solvetra.o2o.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

import phone.Phone;

/** The main tabs, the live connection and its alarm, the push alias and message, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private Phone phone;
	private LoginBean user;

	/** The live connection is static: each test starts as a fresh process would, with none. */
	@Before
	@After
	public void noConnection() {
		// Listeners come off and reconnection is turned off before the disconnect, so the old
		// socket neither fires handlers into the next test nor connects again on its own.
		if (BasicSocket.socket != null) {
			BasicSocket.socket.off();
			BasicSocket.socket.io().reconnection(false);
			BasicSocket.socket.disconnect();
			BasicSocket.socket = null;
		}
		// Clearing the holder and the tab page together means the next start builds a new
		// connection and opens on the first tab.
		BasicSocket.basicExample = null;
		Config.MainTabPage = 0;
	}

	/** Logs this shop in and saves it as the app does, so a start goes straight to the tabs. */
	private SharedPreferences save(String mobile) {
		user = Shops.login(mobile);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
		// commit writes before it returns, so the values are there when the app reads them on
		// start.
		sp.edit().putBoolean("guide", false).putString("userId", "" + user._id).putString("userTypeId", "" + user._typeId).commit();
		// The phone is built only after the preferences are written, and the preferences are
		// returned so a test can later read what the app stored there.
		phone = new Phone();
		return sp;
	}

	private String start(String mobile) throws Exception {
		save(mobile);
		phone.start();
		// Waiting for this row means every test begins with the conversation list loaded.
		return untilRow("设置提醒");
	}

	/** The rows of the conversation list, off screen too, as JSON. */
	private String rows() {
		android.widget.Adapter adapter = ((android.widget.AdapterView<?>) phone.view("advice_list")).getAdapter();
		StringBuilder sb = new StringBuilder();
		// The null check sits in the loop condition: with no adapter yet the result is an empty
		// string, which untilRow treats as not found.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(com.solvetra.o2o.business.util.JsonUtil.toJSON(adapter.getItem(i)));
		}
		return sb.toString();
	}

	/** Settles until a row of the conversation list holds text. */
	private String untilRow(String text) throws Exception {
		// At most 100 rounds of settle plus a 100 ms sleep, about ten seconds, before failing with
		// whatever rows are there.
		for (int i = 0; i < 100; i++) {
			phone.settle();
			if (rows().contains(text)) {
				return rows();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no row with: " + text + "\n" + rows());
	}

	private static String sim(String path, String form) throws Exception {
		return Shops.sim("POST", path, form);
	}

	@Test
	public void tabsFollowTheBarAndTheBadgeShowsUnreadMessages() throws Exception {
		String mobile = Shops.register();
		for (int i = 0; i < 100; i++) {
			// customerId alternates 1, 2, 1, ... so 100 messages land, 50 from each customer; 100
			// is more than 99, so the badge is expected to read 99+.
			sim("/sim/say", "mobile=" + mobile + "&customerId=" + (1 + i % 2) + "&msg=m" + i);
		}
		start(mobile);
		phone.until("main_tab_two_num: 99+");
		assertTrue((phone.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		phone.step("tap main_tab_layout_three");
		// Pager pages count from zero, so the third tab is page 2.
		assertEquals(2, ((ViewPager) phone.view("pager")).getCurrentItem());
		assertTrue(phone.view("main_tab_layout_three").isSelected());
		assertFalse(phone.view("main_tab_layout_one").isSelected());
	}

	/** Lets System.exit throw instead of ending the test's JVM. */
	private static class NoExit extends SecurityManager {
		/**
		 * Every other permission is allowed so the rest of the test runs with this manager
		 * installed; only exit is turned into an exception.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit");
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		start(Shops.register());
		// The first back only shows a toast; the second back must come within two seconds of it.
		assertTrue(phone.step("back").contains("toast: 再按一次退出程序"));
		System.setSecurityManager(new NoExit());
		try {
			phone.back();
			fail("the app stayed");
		} catch (SecurityException e) {
			// The exception proves System.exit was called; before it the app is expected to have
			// started the home screen.
			Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		} finally {
			// Cleared in finally so later tests run with no manager even when an assertion above
			// fails.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void startWithSavedUserConnectsAndTheBacklogLands() throws Exception {
		String mobile = Shops.register();
		// The message is sent before the app starts, so it can only arrive as backlog once the app
		// connects.
		sim("/sim/say", "mobile=" + mobile + "&customerId=1&msg=hello");
		SharedPreferences sp = save(mobile);
		phone.start();
		assertTrue(untilRow("hello").contains("设置提醒"));
		// Start also stores the server's reminder flags as JSON under OFFSETTINGSMSG.
		assertTrue(sp.getString(Config.OFFSETTINGSMSG, "").contains("\"vetStatus\":1"));
		boolean stored = false;
		for (TcpUsersBean contact : new LinkmanManager(RuntimeEnvironment.getApplication()).query()) {
			// Customer 1 must be in the local contacts with one offline message, the single hello
			// sent above.
			stored |= "1".equals(contact._userId._id) && contact._userId.offnumber == 1;
		}
		assertTrue(stored);
	}

	@Test
	public void loggedInElsewhereGoesToLogin() throws Exception {
		start(Shops.register());
		IO.Options second = new IO.Options();
		// forceNew gives this socket its own manager, so it does not share the connection
		// socket.io would otherwise reuse for the same server URL.
		second.forceNew = true;
		Socket other = IO.socket(Config.ApiServer, second);
		other.connect();
		try {
			// Waits at most 50 times 100 ms for the second connection before emitting.
			for (int i = 0; i < 50 && !other.connected(); i++) {
				Thread.sleep(100);
			}
			// Announces the same user id and type from a second connection; the app's own socket
			// is expected to be told it was logged in elsewhere.
			other.emit("online4mc", "" + user._id, "" + user._typeId);
			phone.until("toast: 被迫下线，帐号已在别处登录！");
			assertEquals(LoginActivity.class, phone.activity().getClass());
			// The saved user id is expected to be emptied, not removed.
			assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE)
					.getString("userId", null));
			assertFalse(BasicSocket.socket.connected());
		} finally {
			// Disconnected in finally so the second connection does not outlive a failing test.
			other.disconnect();
		}
	}

	@Test
	public void theAlarmConnectsOnlyWhenThereIsNoSocket() throws Exception {
		SharedPreferences sp = save(Shops.register());
		// The phone is never started here: the repeating alarm, every 5000 ms, must already be
		// scheduled, and firing it is what connects.
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(5000, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		// The first firing finds no socket and connects; the reminder flags landing in the
		// preferences show login finished, waited for up to about ten seconds.
		for (int i = 0; i < 100 && sp.getString(Config.OFFSETTINGSMSG, "").length() == 0; i++) {
			phone.settle();
			Thread.sleep(100);
		}
		assertTrue(sp.getString(Config.OFFSETTINGSMSG, "").contains("vetStatus"));
		Socket socket = BasicSocket.socket;
		// A second firing while connected must keep the same socket object rather than build
		// another.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		phone.settle();
		assertSame(socket, BasicSocket.socket);
		assertTrue(socket.connected());
	}

	@Test
	public void pushAliasIsReportedAndAPushReopensTheApp() throws Exception {
		String mobile = Shops.register();
		start(mobile);
		JSONObject alias = new JSONObject(Shops.sim("GET", "/sim/alias?mobile=" + mobile, null)).getJSONObject("data");
		assertEquals("business_" + user._id, alias.getString("alias"));
		assertEquals("1.0", alias.getString("version"));
		// The fourth tab is chosen before the push so the reopened screen can be checked for
		// keeping it.
		phone.step("tap main_tab_layout_four");
		Activity tabs = phone.activity();
		phone.step("push 新订单");
		assertEquals(MainTabActivity.class, phone.activity().getClass());
		// The push opens a new tabs activity instance, and it shows page 3, the fourth tab.
		assertNotSame(tabs, phone.activity());
		assertEquals(3, ((ViewPager) phone.view("pager")).getCurrentItem());
		assertTrue(phone.view("main_tab_layout_four").isSelected());
	}

	@Test
	public void versionCheckOffersANewerBuild() throws Exception {
		// The newer build, name 1.1 and code 2, is published before the app starts, so the check
		// at start offers it.
		sim("/sim/version", "name=1.1&code=2");
		try {
			start(Shops.register());
			String screen = phone.until("新版本V1.1");
			// An optional update shows the later button, button2.
			assertTrue(screen.contains("button2: 以后再说"));
			assertTrue(phone.step("tap button1").contains("left the app: android.intent.action.VIEW http://"));
			phone.step("tap main_tab_layout_four");
			phone.step("tap set_system");
			// A forced build, 1.2 code 3, is published while the app runs; the manual check from
			// the system screen then shows it without a later button, and back does not dismiss
			// it.
			sim("/sim/version", "name=1.2&code=3&forced=true");
			screen = phone.step("tap system_version_top");
			assertTrue(screen.contains("新版本V1.2"));
			assertFalse(screen.contains("button2"));
			assertTrue(phone.step("back").contains("新版本V1.2"));
			phone.step("tap button1");
		} finally {
			// An empty name clears the simulated update in finally so other tests see no newer
			// build, even after a failure.
			sim("/sim/version", "name=");
		}
		// With the update cleared, the manual check reports that the app is current.
		assertTrue(phone.step("tap system_version_top").contains("toast: 已是最新版本"));
	}
}
