/*
 * Robolectric tests that drive the shop app's order screens through a Phone helper while a
 * simulated server plays the customer side. Each test first calls open(n), which sets up a fresh
 * approved shop with two products and n orders, then starts the app and waits for its static
 * socket to connect. Tests act either through phone.step commands on the screens or straight
 * through HttpPara and Shops.sim calls. They check results on the screens and on the server
 * through server, status and reason. Config pages and BasicSocket are static, so open resets them
 * before each app start.
 */
package com.solvetra.o2o.business.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.bean.NewOrderDetailBean;
import com.solvetra.o2o.business.bean.NewOrderNoticeBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.database.SayManager;
import com.solvetra.o2o.business.http.ApiHandle;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.NewOrderActivity;
import com.solvetra.o2o.business.ui.NewOrderDetailActivity;
import com.solvetra.o2o.business.ui.OrderActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import phone.Phone;

/** Orders (J8-J17) on a fresh shop that customers order from, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private Phone phone;
	/**
	 * mobile names the shop to the simulated server; apple and banana hold the product ids
	 * returned on publishing, used in the id:quantity item lists that order sends.
	 */
	private String mobile, apple, banana;

	/** A fresh shop the platform has passed, selling 苹果 5.5 and 香蕉 3, with n orders of customer 1, on the order tabs. */
	private void open(int n) throws Exception {
		mobile = Shops.register();
		// The shop is approved through the simulated review before it logs in.
		Shops.sim("POST", "/sim/review", "mobile=" + mobile + "&pass=true");
		LoginBean user = Shops.login(mobile);
		// Stores the logged-in user's ids, with the guide flag false, in the preferences the app
		// reads when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
				.putBoolean("guide", false).putString("userId", "" + user._id).putString("userTypeId", "" + user._typeId).commit();
		Config.MainTabPage = 0; // as in a fresh process
		Config.OrderPage = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "水果");
		// The category id comes back as the data of the reply and is used as cateId for both
		// products.
		String cate = HttpPara.<InvokeResult<String>>HttpClassifyAdd(map).data;
		apple = product("苹果", "5.5", cate);
		banana = product("香蕉", "3", cate);
		// Each order is customer 1 buying two apples and one banana, so open(21) leaves 21
		// identical orders.
		for (int i = 0; i < n; i++) {
			order(1, apple + ":2," + banana + ":1", "");
		}
		if (BasicSocket.socket != null) { // the live connection is static: drop the one an earlier test left
			BasicSocket.socket.disconnect();
			BasicSocket.socket = null;
		}
		// Clears the private static basicExample field by reflection, so nothing from an earlier
		// test stays in it when the app starts.
		Field single = BasicSocket.class.getDeclaredField("basicExample");
		single.setAccessible(true);
		single.set(null, null);
		phone = new Phone();
		phone.start();
		// Polls at most 50 times at 100 ms, about five seconds, for a connected socket, and goes
		// on without failing if none connects.
		for (int i = 0; i < 50 && !(BasicSocket.socket != null && BasicSocket.socket.connected()); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		phone.step("wait 3");
	}

	private String product(String name, String price, String cateId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("price", price);
		map.put("cateId", cateId);
		map.put("status", "on");
		Map<String, File> files = new HashMap<String, File>();
		files.put("imgs_1", Shops.image("img"));
		return HttpPara.<InvokeResult<String>>HttpRelease(map, files).data;
	}

	/** A customer's order through the server's customer side; returns its id. */
	private int order(int customer, String items, String more) throws Exception {
		// items reads like "12:2,13:1" and more is appended raw, so it must start with "&"; the
		// new id is read from data._id of the JSON reply.
		String reply = Shops.sim("POST", "/sim/orders", "mobile=" + mobile + "&customerId=" + customer + "&items=" + items + more);
		return new JSONObject(reply).getJSONObject("data").getInt("_id");
	}

	private static NewOrderDetailBean server(int id) {
		return HttpPara.HttpNewOrderDetail("" + id);
	}

	private static int status(int id) {
		List<com.solvetra.o2o.business.bean.NewOrderStatuBean> s = server(id).status;
		// The last status entry is the current one; the tests expect 2 after shipping, 3 after
		// completing, 5 after cancelling and 6 after closing.
		return s.get(s.size() - 1)._id;
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	/** The views with this id name under root, in layout order. */
	private static List<View> all(View root, String name) {
		// Collects depth first, parent before children, so the list keeps layout order.
		List<View> found = new ArrayList<View>();
		collect(root, Phone.idOf(name), found);
		return found;
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** The order list of tab 0, 1 or 2. */
	private AdapterView<?> tab(int page) {
		// The three tab lists share the id order_one_list, so the page-th match in layout order is
		// that tab's list.
		return (AdapterView<?>) all(phone.activity().getWindow().getDecorView(), "order_one_list").get(page);
	}

	private static int firstId(AdapterView<?> list) {
		return ((NewOrderBean) list.getItemAtPosition(0))._id;
	}

	/** Lets the phone's clock run until the list shows n orders, as the socket's news arrives. */
	private void waitRows(AdapterView<?> list, int n) throws Exception {
		// The adapter holds one row beyond the orders, so count minus one is the order count; at
		// most 40 "wait 1" steps run before the assertion.
		for (int i = 0; i < 40 && list.getAdapter().getCount() - 1 != n; i++) {
			phone.step("wait 1");
		}
		assertEquals(n, list.getAdapter().getCount() - 1);
	}

	private void shipBoth() {
		for (int row = 0; row < 2; row++) {
			Map<String, Object> ship = new HashMap<String, Object>();
			// Ships rows 0 and 1 of the first tab through HTTP, not the screen, so tab 0 must show
			// at least two orders.
			ship.put("orderId", "" + ((NewOrderBean) tab(0).getItemAtPosition(row))._id);
			ship.put("deliveryTime", 0L);
			HttpPara.HttpNewOrderDelivery(ship);
		}
	}

	private void openDetail(int row) throws Exception {
		// Taps the order_layout inside the given row and checks that the detail screen opened.
		phone.step("rowtap order_one_list " + row + " order_layout");
		assertEquals(NewOrderDetailActivity.class, phone.activity().getClass());
	}

	@Test
	public void browsesByStatusLoadsMorePullsAndReloadsOnNews() throws Exception {
		open(21);
		AdapterView<?> one = tab(0);
		// The first page shows 20 of the 21 orders with the footer reading 正在加载, and scrolling
		// loads the 21st.
		assertEquals(20, one.getAdapter().getCount() - 1);
		assertEquals("正在加载", text("bottom_text"));
		phone.step("scroll order_one_list");
		assertEquals(21, one.getAdapter().getCount() - 1);
		int fresh = order(2, banana + ":1", "");
		// News of the new order reloads the first page, so the count falls back to 20 with the new
		// order on top.
		waitRows(one, 20);
		assertEquals(fresh, firstId(one));
		phone.step("wait 3");
		Shops.sim("POST", "/sim/orders/" + fresh + "/cancel", "");
		// The cancelled order shows up at the top of the third tab.
		waitRows(tab(2), 1);
		assertEquals(fresh, firstId(tab(2)));
		assertEquals("已失效", text("order_tab_three"));
		phone.step("wait 3");
		int top = firstId(one);
		Map<String, Object> ship = new HashMap<String, Object>();
		ship.put("orderId", "" + top);
		ship.put("deliveryTime", 600000L);
		HttpPara.HttpNewOrderDelivery(ship); // shipped on another phone: no news comes
		phone.step("pull shop_item_frame");
		assertTrue(phone.screen().contains("order_status: 已发货"));
	}

	@Test
	public void searchesOrdersAndFollowsNewOnes() throws Exception {
		open(2);
		phone.step("tap order_find");
		phone.step("tap find_ok");
		// An empty search leaves the footer blank; the typed search then lists both orders open
		// placed.
		assertEquals("", text("bottom_text"));
		phone.step("type find_edit 张丽");
		phone.step("tap find_ok");
		AdapterView<?> list = (AdapterView<?>) phone.view("find_list");
		assertEquals("共2项", text("bottom_text"));
		int fresh = order(1, apple + ":1", "");
		// A new order arriving while the results show is added to them, first in the list.
		waitRows(list, 3);
		phone.step("rowtap find_list 0 order_layout");
		assertEquals("订单号： " + fresh, text("detail_order"));
	}

	@Test
	public void viewsAnOrderFromItsNoticeAndClearsTheNotice() throws Exception {
		open(0);
		Map<String, Object> act = new HashMap<String, Object>();
		act.put("activityTypeId", 2);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+8")); // the shop's day
		String today = day.format(new Date());
		act.put("beginDate", today);
		act.put("endDate", today);
		// The rule takes 2 off at 10; two apples at 5.5 make 11, so the detail should read 应收: ￥9.
		act.put("rule", "[{\"man\":10,\"song\":2}]");
		HttpPara.HttpActivitiesRelease(act);
		int id = order(2, apple + ":2", "&comments=快点&deliveryTime=18:30");
		waitRows(tab(0), 1);
		phone.step("tap main_tab_layout_two");
		AdapterView<?> contacts = (AdapterView<?>) phone.view("advice_list");
		int row = 0;
		// Walks the message list until the row named Config.TcpNotice, then opens it and its first
		// order.
		while (!Config.TcpNotice.equals(((TextView) contacts.getAdapter().getView(row, null, contacts).findViewById(
				com.solvetra.o2o.business.R.id.advice_name)).getText().toString())) {
			row++;
		}
		phone.step("rowtap advice_list " + row + " advice_layout");
		phone.step("rowtap order_list 0 order_layout");
		assertEquals("李强", text("detail_name"));
		assertEquals("建设大街88号", text("detail_address"));
		assertEquals("快点", text("detail_message"));
		assertEquals("预约 18:30", text("detail_time"));
		assertEquals("满10减2", text("detail_activities_text"));
		List<View> prices = all(phone.activity().getWindow().getDecorView(), "detail_price"); // also in the product rows
		assertEquals("应收: ￥9", ((TextView) prices.get(prices.size() - 1)).getText().toString());
		assertEquals(1, ((AdapterView<?>) phone.view("detail_product_list")).getCount());
		// Viewing the order removes its notice both from the local NoticeManager and from the
		// server's notice list.
		assertNull(new NoticeManager(phone.activity()).queryOne("" + id));
		List<NewOrderNoticeBean> left = HttpPara.<InvokeResult<List<NewOrderNoticeBean>>>HttpNewOrderNotice().data;
		assertTrue(left.isEmpty());
	}

	@Test
	public void shipsAfterADurationIsPicked() throws Exception {
		open(1);
		int id = firstId(tab(0));
		openDetail(0);
		phone.step("tap detail_delivery");
		// Shipping without a picked time is refused with a toast.
		assertTrue(phone.step("tap delivery_delivery").contains("toast: 请先选择预计到达时间！"));
		View picker = phone.view("delivery_picker");
		// A finger on the hour field, then on the minutes' "+" (the picker needs one of its fields focused).
		phone.step("type numberpicker_input 00");
		all(picker, "increment").get(1).performClick();
		// 0 hours and 1 minute are picked, which the server stores as a delivery time of 60000 ms
		// on status entry 1.
		assertEquals("预计0小时1分钟内送达", text("delivery_time"));
		assertTrue(phone.step("tap delivery_delivery").contains("toast: 发货成功！"));
		assertEquals("完成", text("detail_delivery"));
		NewOrderDetailBean shipped = server(id);
		assertEquals(2, shipped.status.get(1)._id);
		assertEquals(60000L, shipped.status.get(1).deliveryTime);
	}

	@Test
	public void completesAShippedOrderUnlessItClosedMeanwhile() throws Exception {
		open(2);
		shipBoth();
		int first = firstId(tab(0)), second = ((NewOrderBean) tab(0).getItemAtPosition(1))._id;
		openDetail(0);
		// Completing a shipped order sets status 3 and hides the button; back on the list only the
		// second order remains.
		assertTrue(phone.step("tap detail_delivery").contains("toast: 交易完成"));
		assertEquals(3, status(first));
		assertEquals(View.GONE, phone.view("detail_delivery").getVisibility());
		phone.step("tap detail_exit");
		waitRows(tab(0), 1);
		openDetail(0);
		// The second order is closed on the server while its detail is open, so completing it
		// fails and it stays at status 6.
		Shops.sim("POST", "/sim/orders/" + second + "/close", "");
		phone.step("tap detail_delivery");
		assertTrue(ShadowToast.showedToast("提交失败")); // the news of the closing toasts too
		assertEquals(6, status(second));
	}

	@Test
	public void cancelsWithTheTypedReasonOrTheLastReasonWhenBlank() throws Exception {
		open(2);
		int first = firstId(tab(0)), second = ((NewOrderBean) tab(0).getItemAtPosition(1))._id;
		for (String typed : new String[] { "今天打烊了", "" }) {
			phone.step("wait 3");
			openDetail(0);
			phone.step("tap detail_quit");
			// Row 4 of the reasons list is picked with the typed text; blank text leaves the
			// server reason as 其他原因 and the second order still leaves the first tab.
			phone.step("rowtap quit_list 4 quit");
			phone.step("type quit_other " + typed);
			phone.step("tap quit_ok");
			assertEquals(View.GONE, phone.view("detail_quit").getVisibility());
			phone.step("tap detail_exit");
			waitRows(tab(0), typed.length() > 0 ? 1 : 0);
		}
		assertEquals("今天打烊了", reason(first));
		assertEquals("其他原因", reason(second));
	}

	/** The reason the server keeps with the order's cancelled status. */
	private static String reason(int id) {
		// Reads the raw order JSON, checks that status entry 1 is the cancelled status 5 and
		// returns its reason.
		JsonObject order = ApiHandle.DoGet("/order/detail/" + id, null, JsonObject.class);
		JsonObject last = order.getAsJsonArray("status").get(1).getAsJsonObject();
		assertEquals(5, last.get("_id").getAsInt());
		return last.get("reason").getAsString();
	}

	@Test
	public void callsAndChatsWithTheBuyer() throws Exception {
		open(1);
		Shops.sim("POST", "/sim/say", "mobile=" + mobile + "&customerId=1&msg=" + URLEncoder.encode("还有苹果吗", "UTF-8"));
		// Waits, at most 40 steps, until the customer's message is stored by SayManager before
		// opening the order.
		for (int i = 0; i < 40 && new SayManager(phone.activity()).query().isEmpty(); i++) {
			phone.step("wait 1");
		}
		openDetail(0);
		// Tapping the phone button leaves the app with a DIAL intent for customer 1's number.
		assertTrue(phone.step("tap detail_phone").contains("left the app: android.intent.action.DIAL tel:13900000001"));
		phone.step("tap detail_advice");
		assertEquals("张女士", text("socket_name"));
		assertTrue(phone.screen().contains("chat_msg: 还有苹果吗")); // the conversation so far
		phone.step("type socket_edit 您好");
		phone.step("tap btn_send");
		String said = Shops.sim("GET", "/sim/messages?customerId=1", null);
		// The server's message log must show the shop's user id sending to customer 1 with the
		// text " 您好", leading space included.
		assertTrue(said, said.contains("\"from\":" + Config.userId + ",\"to\":1,\"msg\":\" 您好\""));
	}

	@Test
	public void oldTimelineOpensADayAnOrderAndChangesItsStatus() throws Exception {
		open(2);
		int older = ((NewOrderBean) tab(0).getItemAtPosition(1))._id;
		shipBoth();
		Map<String, Object> done = new HashMap<String, Object>();
		done.put("id", "" + older);
		done.put("status", "3");
		// Both orders are shipped, then the older one is set to status 3 through the status call.
		HttpPara.HttpOrderSpinner(done); // the day's last row reads 交易完成, the first 已发货
		phone.activity().startActivity(new Intent(phone.activity(), OrderActivity.class));
		phone.settle();
		phone.step("rowtap order_list 0 order_open");
		AdapterView<?> day = (AdapterView<?>) phone.view("order_table_list");
		assertEquals(2, day.getCount());
		phone.step("rowtap order_table_list 0 table_layout");
		assertEquals("名称:苹果", text("details_name"));
		int first = Integer.parseInt(text("table_id"));
		// Opening the timeline day with two rows and tapping the first leaves its status at 2;
		// choosing spinner position 2 sets 3.
		assertEquals(2, status(first)); // drawing the rows changes nothing
		phone.step("row table_spinner 2");
		assertEquals(3, status(first));
		// a status the server refuses goes back on the row
		phone.step("row table_spinner 0");
		assertEquals(3, status(first));
		assertEquals(2, ((AdapterView<?>) phone.view("table_spinner")).getSelectedItemPosition());
		// the second row tapped before the first row's details are in gets its own
		phone.rowTap("order_table_list", 1, "table_layout");
		phone.rowTap("order_table_list", 0, "table_layout");
		phone.settle();
		AdapterView<?> second = (AdapterView<?>) all(day, "table_list").get(1);
		assertEquals(2, second.getAdapter().getCount());
	}

	@Test
	public void oldInboxOpensAnOrderOfATab() throws Exception {
		open(2);
		int newest = firstId(tab(0));
		phone.activity().startActivity(new Intent(phone.activity(), NewOrderActivity.class));
		phone.settle();
		// The unfinished tab of the inbox opens the newest order first.
		phone.step("tap order_unfinish");
		phone.step("rowtap order_list 0 order_layout");
		assertEquals("订单号： " + newest, text("detail_order"));
	}
}
