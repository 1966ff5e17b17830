/*
 * Drives the running app through its messages tab with Robolectric, while /sim/ calls through
 * Shops.sim act as customers, orders, reviews and announcements. startShop registers and logs in a
 * new shop and stores its ids in the business preferences so the launcher opens as that user. It
 * then waits for the 设置提醒 row before any step. Helpers post customer lines and announcements, drop
 * and restore the BasicSocket connection, and read back what the server stored. noConnection runs
 * before and after every test, because the socket and the BasicSocket instance are both static and
 * would otherwise carry over between tests.
 */
package com.solvetra.o2o.business.advice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.ClassifyBean;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.AdviceActivity;
import com.solvetra.o2o.business.ui.AdviceOrderActivity;
import com.solvetra.o2o.business.ui.AdviceSetActivity;
import com.solvetra.o2o.business.ui.AdviceSignActivity;
import com.solvetra.o2o.business.ui.AdviceSocketActivity;
import com.solvetra.o2o.business.ui.AdviceSystemActivity;
import com.solvetra.o2o.business.ui.LoginRegisterOkActivity;
import com.solvetra.o2o.business.ui.ManagerProductActivity;
import com.solvetra.o2o.business.ui.SetTypeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.Phone;

/** Chat, the conversation list and the notice screens (J18-J23), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class AdviceJobsTest {

	/**
	 * Set fresh by startShop for each test; userId is what messages() uses to keep only this
	 * shop's lines.
	 */
	private Phone phone;
	private String mobile;
	private int userId;

	/**
	 * The live connection is static: each test starts and ends with none, as a fresh process. socket.io
	 * hands out the same socket again, so its listeners go too.
	 */
	@After
	public void noConnection() throws Exception {
		if (BasicSocket.socket != null) {
			BasicSocket.socket.disconnect().off();
			BasicSocket.socket = null;
		}
		// The private static basicExample instance is cleared by reflection, so the next
		// getInstance call cannot hand back the one left by the previous test.
		Field single = BasicSocket.class.getDeclaredField("basicExample");
		single.setAccessible(true);
		single.set(null, null);
	}

	/** A fresh shop with a saved user, started from the launcher, its live connection's backlog in. */
	@Before
	public void startShop() throws Exception {
		// Also called here, so a connection left by another test class is gone before the shop
		// starts.
		noConnection();
		// A new mobile per test keeps each test's chats, orders and reviews on the server apart
		// from other shops'.
		mobile = Shops.register();
		LoginBean user = Shops.login(mobile);
		userId = user._id;
		// guide=false skips the guide, and userId and userTypeId are those of the shop just logged
		// in. commit() writes synchronously, so the values are in place before phone.start()
		// launches the app.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
				.putBoolean("guide", false).putString("userId", "" + user._id)
				.putString("userTypeId", "" + user._typeId).commit();
		phone = new Phone();
		phone.start();
		// Waiting for the 设置提醒 row means the conversation list has been filled before any test
		// step runs.
		phone.until("设置提醒");
	}

	/**
	 * The sim helpers here all POST a form body; messages() calls Shops.sim with GET and a null
	 * body instead.
	 */
	private String sim(String path, String form) throws Exception {
		return Shops.sim("POST", path, form);
	}

	private void say(int customer, String msg) throws Exception {
		// The line is URL-encoded because it is Chinese text inside a form body. mobile picks the
		// shop and customerId the sender, so say(1, ...) arrives from customer 1.
		sim("/sim/say", "mobile=" + mobile + "&customerId=" + customer + "&msg=" + URLEncoder.encode(msg, "UTF-8"));
	}

	private void announce(String msg) throws Exception {
		sim("/sim/announce", "msg=" + URLEncoder.encode(msg, "UTF-8"));
	}

	/** The live connection drops; reconnect() brings it back, with the backlog. */
	private void drop() throws Exception {
		// quitSocket closes the link, and the one-second sleep lets the disconnect take effect, so
		// the lines sent next are sent while the shop is offline.
		BasicSocket.getInstance(RuntimeEnvironment.getApplication()).quitSocket();
		Thread.sleep(1000);
	}

	private void reconnect() {
		BasicSocket.getInstance(RuntimeEnvironment.getApplication()).connect();
	}

	/** What the server holds of a customer's chat with this shop. */
	private JSONArray messages(int customer) throws Exception {
		// The server returns every stored line for the customer. Only those from or to this shop's
		// userId are kept, so other shops chatting with the same customer id are not counted.
		JSONArray all = new JSONObject(Shops.sim("GET", "/sim/messages?customerId=" + customer, null)).getJSONArray("data");
		JSONArray ours = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getInt("from") == userId || m.getInt("to") == userId) {
				ours.put(m);
			}
		}
		return ours;
	}

	private ListView list(String id) {
		return (ListView) phone.view(id);
	}

	/** The unread count on the messages tab. */
	private int badge() {
		TextView num = (TextView) phone.view("main_tab_two_num");
		// A hidden badge counts as zero; when it is shown its text is parsed, so "3" gives 3.
		return num.getVisibility() == View.VISIBLE ? Integer.parseInt(num.getText().toString()) : 0;
	}

	/** The row of the conversation list with this name. */
	private int rowOf(String nick) {
		ListView list = list("advice_list");
		// Rows are matched on the nick of each row's _userId. Null items are skipped, and no match
		// fails the test instead of returning -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TcpUsersBean row = (TcpUsersBean) list.getAdapter().getItem(i);
			if (row != null && nick.equals(row._userId.nick)) {
				return i;
			}
		}
		throw new AssertionError("no row " + nick);
	}

	private int count(String screen, String text) {
		// text acts as a regular expression, and limit -1 keeps trailing empty pieces. So the
		// piece count minus one is the number of hits: "a甲b甲" split on 甲 gives "a", "b" and "",
		// three pieces, count 2.
		return screen.split(text, -1).length - 1;
	}

	@Test
	public void chatShowsHistorySendsAndIsAcknowledged() throws Exception {
		say(1, "老板在吗");
		phone.until("老板在吗");
		phone.step("rowtap advice_list 0 advice_layout");
		assertEquals(AdviceSocketActivity.class, phone.activity().getClass());
		String screen = phone.until("老板在吗");
		// Customer 1 exists here only through /sim/say calls and has no socket, so the label reads
		// offline.
		assertTrue(screen.contains("socket_onoffline: 离线"));
		phone.step("type socket_edit 有货");
		phone.step("tap btn_send");
		phone.step("enter socket_edit");
		phone.step("type socket_edit 今天送");
		phone.step("enter socket_edit");
		ListView chat = list("socket_list");
		int rows = chat.getAdapter().getCount();
		TcpSayBean last = (TcpSayBean) chat.getAdapter().getItem(rows - 1);
		// load stays true until the acknowledgement arrives. The loop polls up to 50 times at 100
		// ms, about five seconds, and settles the UI on each round.
		for (int i = 0; i < 50 && last.load; i++) {
			phone.settle();
			Thread.sleep(100);
		}
		assertFalse("say_stats marks it delivered", last.load);
		// The expected text starts with a space, and the server copies below are matched with the
		// same space.
		assertEquals(" 今天送", last.msg);
		// the Enter on the empty field sent nothing: the chat holds the customer's line and the two sent
		String server = messages(1).toString();
		assertTrue(server.contains(" 有货") && server.contains(" 今天送"));
		// Three lines: the customer's opening line plus the two sent, counted for this shop only.
		assertEquals(3, messages(1).length());
	}

	@Test
	public void onlineLabelFollowsTheCustomer() throws Exception {
		say(2, "在吗");
		phone.until("在吗");
		phone.step("rowtap advice_list 0 advice_layout");
		phone.until("socket_onoffline: 离线");
		IO.Options own = new IO.Options();
		own.forceNew = true;
		final Socket customer = IO.socket(Config.ApiServer, own);
		customer.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			public void call(Object... args) {
				// Emitted inside the connect listener, so online4mc with customer id "2" goes out
				// on an open connection.
				customer.emit("online4mc", "2", "c");
			}
		});
		customer.connect();
		try {
			phone.until("socket_onoffline: 在线");
		} finally {
			customer.disconnect();
		}
		phone.until("socket_onoffline: 离线");
	}

	@Test
	public void offlineMessagesReachAnOpenChatOnceAndAreAcknowledged() throws Exception {
		say(1, "你好");
		phone.until("你好");
		phone.step("rowtap advice_list 0 advice_layout");
		// The chat stays open on screen while the connection is down.
		drop();
		say(1, "离线甲");
		say(1, "离线乙");
		reconnect();
		phone.until("离线乙");
		JSONArray server = messages(1);
		for (int i = 0; i < server.length(); i++) {
			assertTrue("offlineMsg_stat marked it read", server.getJSONObject(i).getBoolean("read"));
		}
		phone.step("back");
		phone.step("rowtap advice_list 0 advice_layout");
		// Reopening loads the chat again, and a count of 1 means the offline line was not stored
		// twice.
		assertEquals(1, count(phone.until("离线乙"), "离线甲"));
	}

	@Test
	public void olderMessagesLoadWhenScrolledToTheTop() throws Exception {
		for (int i = 1; i <= 25; i++) {
			say(2, "第" + i + "条");
		}
		phone.until("第25条");
		// read once, so the next visit starts from the newest two and the page before them
		phone.step("rowtap advice_list 0 advice_layout");
		phone.step("back");
		phone.step("rowtap advice_list 0 advice_layout");
		ListView chat = list("socket_list");
		// 2 + 20 = 22 of the 25 lines are shown, leaving 3 to load. Header views are subtracted
		// because the adapter counts them.
		assertEquals(22, chat.getAdapter().getCount() - chat.getHeaderViewsCount());
		// Each round is one downward drag near the top of the list, repeated until all 25 lines
		// are in or 20 rounds have passed.
		for (int drag = 0; drag < 20 && chat.getAdapter().getCount() - chat.getHeaderViewsCount() < 25; drag++) {
			long t = SystemClock.uptimeMillis();
			float x = chat.getWidth() / 2f;
			// All events share downTime t, so they form one gesture: down at y=20, ten moves of 40
			// px reaching y=420 by 200 ms, then up at 600 ms.
			chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
			for (int i = 1; i <= 10; i++) {
				chat.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
			}
			chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 420, 0));
			phone.settle();
		}
		assertEquals(25, chat.getAdapter().getCount() - chat.getHeaderViewsCount());
		// The first item after the headers must be the oldest line, so older pages are inserted
		// above the newer ones and not appended.
		assertEquals("第1条", ((TcpSayBean) chat.getAdapter().getItem(chat.getHeaderViewsCount())).msg);
	}

	@Test
	public void conversationListCountsUnreadAndLongPressDeletes() throws Exception {
		// base holds any unread count already on the tab, so the checks count only what this test
		// adds.
		int base = badge();
		say(1, "一号来了");
		say(2, "二号来了");
		phone.until("二号来了");
		assertEquals(base + 2, badge());
		// reading a chat clears its count
		phone.step("rowtap advice_list " + rowOf("张女士") + " advice_layout");
		phone.step("back");
		// Reading one chat removes that chat's count: 2 unread across two chats become 1.
		assertEquals(base + 1, badge());
		say(1, "一号又来");
		phone.until("一号又来");
		assertEquals(base + 2, badge());
		// The long press brings up the row's advice_delete control, which the next rowtap hits.
		phone.step("longrow advice_list " + rowOf("张女士"));
		phone.step("rowtap advice_list " + rowOf("张女士") + " advice_delete");
		assertEquals(base + 1, badge());
		// The delete also removes the contact from the local store, so customer 1 can no longer be
		// found there.
		assertEquals(null, new LinkmanManager(RuntimeEnvironment.getApplication()).queryOne("1", null));
	}

	@Test
	public void orderNoticesListAndFollowLiveNotices() throws Exception {
		sim("/sim/review", "mobile=" + mobile + "&pass=true");
		Map<String, Object> cate = new HashMap<String, Object>();
		cate.put("name", "水果");
		HttpPara.HttpClassifyAdd(cate);
		// The category just added is taken as the first one returned; this shop is new and has no
		// other.
		int cateId = ((List<ClassifyBean>) HttpPara.HttpClassify()).get(0)._id;
		Map<String, Object> product = new HashMap<String, Object>();
		product.put("name", "苹果");
		product.put("price", "5");
		product.put("cateTypeId", 0);
		product.put("cateId", cateId);
		product.put("desc", "");
		product.put("status", "on");
		// These property fields are sent as the JSON text of an empty array.
		product.put("mulitiProps", "[]");
		product.put("combProps", "[]");
		product.put("props", "[]");
		HttpPara.HttpRelease(product, Collections.singletonMap("imgs_1", Shops.image("product")));
		List<ProductBean> products = HttpPara.HttpProduct(cateId);
		int productId = products.get(0)._id;
		int[] orders = new int[2];
		for (int i = 0; i < 2; i++) {
			// Order i comes from customer i+1, with items pairing the product id with i+1. The new
			// order's id is read from data._id.
			orders[i] = new JSONObject(sim("/sim/orders", "mobile=" + mobile + "&customerId=" + (i + 1)
					+ "&items=" + productId + ":" + (i + 1))).getJSONObject("data").getInt("_id");
		}
		phone.until("订单编号为" + orders[1]);
		phone.step("rowtap advice_list 0 advice_layout");
		assertEquals(AdviceOrderActivity.class, phone.activity().getClass());
		String screen = phone.screen();
		assertTrue(screen.contains("已下单:" + orders[0]) && screen.contains("已下单:" + orders[1]));
		sim("/sim/orders/" + orders[0] + "/urge", "");
		screen = phone.until("用户催单:" + orders[0]);
		// After the urge, order 0's entry must sit above order 1's.
		assertTrue(screen.indexOf("用户催单:" + orders[0]) < screen.indexOf("已下单:" + orders[1]));
		// The urge replaced order 0's entry instead of adding one, so there are still two rows.
		assertEquals("one row per order", 2, list("order_list").getAdapter().getCount());
	}

	@Test
	public void announcementsShowNewestFirstLiveAndAfterAReconnect() throws Exception {
		announce("公告甲" + mobile);
		phone.until("公告甲" + mobile);
		phone.step("rowtap advice_list 0 advice_layout");
		assertEquals(AdviceSystemActivity.class, phone.activity().getClass());
		announce("公告乙" + mobile);
		phone.until("公告乙" + mobile);
		drop();
		announce("公告丙" + mobile);
		announce("公告丁" + mobile);
		reconnect();
		phone.until("公告丁" + mobile);
		ListView list = list("system_list");
		String[] newestFirst = { "丁", "丙", "乙", "甲" };
		// Positions 0 to 3 must hold 丁, 丙, 乙 and 甲 in that order, so the two backlog items sit
		// above the one that arrived live.
		for (int i = 0; i < 4; i++) {
			assertEquals("公告" + newestFirst[i] + mobile, ((TcpSystemBean) list.getAdapter().getItem(i)).msg);
		}
	}

	@Test
	public void setupRemindersOpenTheSettingToFix() throws Exception {
		phone.step("rowtap advice_list " + rowOf("设置提醒") + " advice_layout");
		assertEquals(AdviceSetActivity.class, phone.activity().getClass());
		// A new shop's settings reminders fill six rows. Row 0 leads to SetTypeActivity and row 5,
		// the last, to ManagerProductActivity.
		assertEquals(6, list("notice_list").getAdapter().getCount());
		phone.step("rowtap notice_list 0 notice_layout");
		assertEquals(SetTypeActivity.class, phone.activity().getClass());
		phone.step("back");
		phone.step("rowtap notice_list 5 notice_layout");
		assertEquals(ManagerProductActivity.class, phone.activity().getClass());
		phone.step("back");
		// The list is rebuilt on return, so the reminder for the setting just visited is gone.
		assertEquals("the product reminder is cleared", 5, list("notice_list").getAdapter().getCount());
	}

	@Test
	public void reviewStatusUnderReviewThenRejected() throws Exception {
		int row = rowOf("审核提醒");
		phone.step("rowtap advice_list " + row + " advice_layout");
		assertEquals(AdviceSignActivity.class, phone.activity().getClass());
		// step returns the screen text, which must show the [审核中] status of row 0.
		assertTrue(phone.step("rowtap notice_list 0 notice_layout").contains("[审核中]"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在审核"));
		phone.step("back");
		// Rejecting through /sim/review pushes the notice that the list then shows as 您的店铺审核失败.
		sim("/sim/review", "mobile=" + mobile + "&pass=false&reason=x");
		phone.until("您的店铺审核失败");
		phone.step("rowtap advice_list " + row + " advice_layout");
		phone.step("rowtap notice_list 0 notice_layout");
		assertEquals(LoginRegisterOkActivity.class, phone.activity().getClass());
		assertEquals("two", phone.activity().getIntent().getStringExtra("registerok"));
	}

	@Test
	public void olderContactListWorksWhenStarted() throws Exception {
		say(1, "旧列表");
		phone.until("旧列表");
		phone.activity().startActivity(new Intent(phone.activity(), AdviceActivity.class));
		String screen = phone.settle();
		assertEquals(AdviceActivity.class, phone.activity().getClass());
		assertTrue(screen.contains("advice_name: 张女士"));
		say(1, "旧列表二");
		screen = phone.until("旧列表二");
		// Two lines from customer 1 are unread now, so the row's number reads 2.
		assertTrue(screen.contains("advice_number: 2"));
		drop();
		reconnect(); // the contact list comes again
		// The sleep and settle let the contact list sent on reconnect be applied before the next
		// line, which must still reach the screen.
		Thread.sleep(1500);
		phone.settle();
		say(1, "旧列表三");
		phone.until("旧列表三");
	}
}
