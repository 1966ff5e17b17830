/*
 * Drives the promotion screens through Phone steps and checks both the screen text and what the
 * server stores. openPromotions, called first by every test, registers and logs in a new shop,
 * stores its ids, seeds two categories and three products, and only then starts the phone on the
 * promotions screen. Tests then either seed promotions with release and browse, preview or delete
 * them, or fill the newer or the older add form.
 */
package com.solvetra.o2o.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.ActivitiesBean;
import com.solvetra.o2o.business.bean.ActivitiesRequest;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.ActivitiesActivity;
import com.solvetra.o2o.business.ui.ActivitiesAddNewActivity;
import com.solvetra.o2o.business.ui.ActivitiesPreviewActivity;
import com.solvetra.o2o.business.ui.ProductPreActivity;
import com.solvetra.o2o.business.uictrl.ActivitiesPromotionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.Phone;

/** Promotions (J35-J38) on a fresh shop, driven through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesJobsTest {

	private Phone phone;
	/** Product ids: 可乐 5 and 雪碧 4.5 in 饮料, 薯片 8 in 零食. */
	private String cola, chips;

	/** A fresh shop with two categories and three products, signed in, on the promotions screen. */
	private void openPromotions() throws Exception {
		// Shops.login keeps the session with the app, so cate and product below run as this shop.
		LoginBean user = Shops.login(Shops.register());
		// Stored before phone.start(), so the launch reaches the main tabs, where main_activities
		// is tapped.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
				.putBoolean("guide", false).putString("userId", "" + user._id).putString("userTypeId", "" + user._typeId).commit();
		String drinks = cate("饮料"), snacks = cate("零食");
		cola = product("可乐", "5", drinks);
		product("雪碧", "4.5", drinks);
		chips = product("薯片", "8", snacks);
		phone = new Phone();
		phone.start();
		step("tap main_activities");
	}

	private String cate(String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		// data is the new category's id, passed to product as cateId.
		return HttpPara.<InvokeResult<String>>HttpClassifyAdd(map).data;
	}

	private String product(String name, String price, String cateId) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("price", price);
		map.put("cateId", cateId);
		map.put("cateTypeId", 0);
		map.put("status", "on");
		Map<String, File> files = new HashMap<String, File>();
		files.put("imgs_1", Shops.image("product"));
		return HttpPara.<InvokeResult<String>>HttpRelease(map, files).data;
	}

	/** Adds a promotion from days from now to days to now: a discount on productIds, else rules. */
	private void release(int from, int to, String rebate, String productIds, String rule) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null rule makes a discount on named products, type 1; a rule makes a spend-and-save
		// set, type 2.
		map.put("activityTypeId", rule == null ? 1 : 2);
		map.put("beginDate", day(from, "yyyy-MM-dd"));
		map.put("endDate", day(to, "yyyy-MM-dd"));
		if (rule == null) {
			map.put("name", "早鸟折扣");
			// rebate is text: "8.5" shows as 8.5折 and takes a price of 5 to 4.25.
			map.put("rebate", rebate);
			map.put("productIds", productIds);
		} else {
			// Each man and song pair lists as 满{man}减{song}: {"man":30,"song":3} shows as 满30减3.
			map.put("rule", rule);
		}
		assertEquals("SUCCESS", HttpPara.<InvokeResult<String>>HttpActivitiesRelease(map).result);
	}

	private static String day(int days, String format) {
		Calendar c = Calendar.getInstance();
		// Negative days count back, so release(-5, 5) covers today and runs, while release(-20,
		// -15) has ended.
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/** Day d of the month after tomorrow's, the second month the date picker shows. */
	private static String pickerDay(int d, String format) {
		Calendar c = Calendar.getInstance();
		// Counting from tomorrow: on a month's last day tomorrow is already in the next month, so
		// the picked day moves a month further.
		c.add(Calendar.DATE, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	private String step(String line) throws Exception {
		// Returns the screen after the step as indented name: value lines, which the asserts
		// search.
		return phone.step(line);
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	private int rows(String id) {
		return ((AdapterView<?>) phone.view(id)).getCount();
	}

	private static List<ActivitiesBean> listed(String tab) {
		// Read from the server; by the dates used, tab "1" holds promotions not yet started and
		// "2" running ones.
		return HttpPara.<ActivitiesRequest>HttpActivities(tab).activitys;
	}

	private void pickDates(int first, int last) throws Exception {
		step("tap add_date");
		// Row 1 of calendar_view is the second month shown, so first and last are pickerDay days.
		step("rowtap calendar_view 1 " + first);
		step("rowtap calendar_view 1 " + last);
		// button3 ends the picking; with no day tapped add_date stays empty.
		step("tap button3");
	}

	@Test
	public void browsesByStateAndDeletesOneNotStarted() throws Exception {
		openPromotions();
		// One promotion per state, not started, running and ended, so each tab lists one row.
		release(10, 12, "9", cola, null);
		release(-5, 5, null, null, "[{\"man\":30,\"song\":3}]");
		release(-20, -15, null, null, "[{\"man\":60,\"song\":6}]");
		String running = step("tap activities_go");
		// The screen text is the failure message; running rows have no delete button.
		assertTrue(running, running.contains("activities_title: 满30减3") && !running.contains("activities_delete"));
		assertTrue(step("tap activities_end").contains("activities_title: 满60减6"));
		String notStarted = step("tap activities_begin");
		// Dates show as yyyy.M.d without padding, joined by "--".
		assertTrue(notStarted, notStarted.contains("activities_title: 早鸟折扣\n    activities_time: "
				+ day(10, "yyyy.M.d") + "--" + day(12, "yyyy.M.d") + "\n    activities_delete: 删除"));

		step("rowtap activities_list 0 activities_delete");
		assertEquals(0, rows("activities_list"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Only the not-started promotion is gone; the running one stays under "2".
		assertEquals(0, listed("1").size());
		assertEquals(1, listed("2").size());
	}

	@Test
	public void viewsADiscountWithItsProductsAndARuleSet() throws Exception {
		openPromotions();
		// 可乐 at 5 and 薯片 at 8 become 4.25 and 6.8, each price times 0.85.
		release(10, 12, "8.5", cola + "," + chips, null);
		release(20, 21, null, null, "[{\"man\":100,\"song\":20},{\"man\":200,\"song\":50}]");
		step("tap activities_begin");

		String discount = step("rowtap activities_list 0 activities_layout");
		assertEquals(ActivitiesPreviewActivity.class, phone.activity().getClass());
		// preview_price is the discounted price, preview_rebate_price the original.
		assertTrue(discount, discount.contains("preview_name: 早鸟折扣") && discount.contains("preview_content: 8.5折")
				&& discount.contains("preview_text: 可乐\n    preview_price: ￥4.25\n    preview_rebate_price: ￥5")
				&& discount.contains("preview_text: 薯片\n    preview_price: ￥6.8"));
		// Row 1 is 薯片, second in productIds, and opens its product page.
		step("rowtap preview_list 1 preview_layout");
		assertEquals(ProductPreActivity.class, phone.activity().getClass());
		assertEquals("薯片", text("preview_name"));

		step("back");
		step("back");
		// The rule set, starting at 20 days, is row 1; it covers all products, so no product list
		// shows.
		String rules = step("rowtap activities_list 1 activities_layout");
		assertTrue(rules, rules.contains("preview_content: 满100减20 满200减50")
				&& rules.contains("参与商品：   全部产品") && !rules.contains("preview_list"));
	}

	@Test
	public void createsADiscountOverAPickedDateRange() throws Exception {
		openPromotions();
		step("tap activities_add");
		step("type add_rate 8.5");
		step("type add_name 周末折扣");
		// add_add_layout opens the product picker; row 0 of 饮料 is 可乐, and jia_ok returns the pick.
		step("tap add_add_layout");
		step("rowtap product_list 0 jia_layout");
		step("tap jia_ok");
		pickDates(3, 9);
		// The form joins yyyy-MM-dd dates with " -- ", unlike the list's yyyy.M.d and "--".
		assertEquals(pickerDay(3, "yyyy-MM-dd") + " -- " + pickerDay(9, "yyyy-MM-dd"), text("add_date"));

		step("tap add_release");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivitiesActivity.class, phone.activity().getClass());
		String begin = step("tap activities_begin");
		assertTrue(begin, begin.contains("activities_title: 周末折扣\n    activities_time: "
				+ pickerDay(3, "yyyy.M.d") + "--" + pickerDay(9, "yyyy.M.d")));
		String preview = step("rowtap activities_list 0 activities_layout");
		assertTrue(preview, preview.contains("preview_text: 可乐\n    preview_price: ￥4.25") && !preview.contains("雪碧"));
	}

	@Test
	public void createsSpendAndSaveRulesAndRefusesOverlappingDates() throws Exception {
		openPromotions();
		step("tap activities_add");
		// Row 1 of add_type switches to spend-and-save rules, edited in add_promotions.
		step("row add_type 1");
		step("rowtap add_promotions 0 promotions_layout");
		step("type dialog_man 100");
		step("type dialog_song 0");
		// A rule taking 0 off is not accepted: the dialog stays open until song is 20.
		step("tap dialog_right");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ActivitiesPromotionsDialog && ShadowDialog.getLatestDialog().isShowing());
		step("type dialog_song 20");
		step("tap dialog_right");
		// One rule gives two rows, so the list holds a row besides the rules.
		assertEquals(2, rows("add_promotions"));
		pickDates(5, 5);
		step("tap add_release");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		step("tap activities_add");
		step("row add_type 1");
		step("rowtap add_promotions 0 promotions_layout");
		step("type dialog_man 50");
		step("type dialog_song 5");
		step("tap dialog_right");
		// Days 2 to 5 include day 5, already used by the first set, so this one is refused.
		pickDates(2, 5);
		step("tap add_release");
		assertEquals("与已有活动时间有重叠!", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivitiesAddNewActivity.class, phone.activity().getClass());
		assertEquals(1, listed("1").size());
	}

	@Test
	public void discountFormChecksEachFieldInTurn() throws Exception {
		openPromotions();
		step("tap activities_add");
		// Each add_release reports only the first field still wrong: rate, name, date, products,
		// then rules.
		step("tap add_release");
		assertEquals("请输入折扣!", ShadowToast.getTextOfLatestToast());
		step("type add_rate 10");
		step("tap add_release");
		assertEquals("折扣只能在0.1--9.9之间!", ShadowToast.getTextOfLatestToast());
		step("type add_rate .");
		step("tap add_release");
		assertEquals("折扣只能在0.1--9.9之间!", ShadowToast.getTextOfLatestToast());
		step("type add_rate .55");
		// The field rewrites ".55" to "0.5": a leading zero and one decimal.
		assertEquals("0.5", text("add_rate"));
		step("tap add_release");
		assertEquals("请输入活动名称!", ShadowToast.getTextOfLatestToast());
		step("type add_name 半价");
		step("tap add_date");
		step("tap button3");
		// Closing the picker without a day leaves the date unset.
		assertEquals("", text("add_date"));
		step("tap add_release");
		assertEquals("请选择活动日期!", ShadowToast.getTextOfLatestToast());
		pickDates(1, 2);
		step("tap add_release");
		assertEquals("请添加活动产品!", ShadowToast.getTextOfLatestToast());
		// With rules chosen the product check gives way to the rule check.
		step("row add_type 1");
		step("tap add_release");
		assertEquals("请添加满就减活动!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, listed("1").size());
	}

	@Test
	public void picksProductsAcrossCategoriesResetsAndReturnsThem() throws Exception {
		openPromotions();
		step("tap activities_add");
		String jia = step("tap add_add_layout");
		// The picker lists both categories and opens on 饮料, whose products include 雪碧.
		assertTrue(jia, jia.contains("menu_text: 饮料\n    menu_text: 零食") && jia.contains("jia_text: 雪碧"));
		step("rowtap product_list 0 jia_layout");
		step("rowtap product_list 1 jia_boo");
		step("rowtap product_menu 1 menu_text");
		assertTrue(step("rowtap product_list 0 jia_layout").contains("jia_boo:  [on]\n    jia_img: [image]\n    jia_text: 薯片"));
		// jia_reset clears picks in every category: back in 饮料, 雪碧 is off.
		step("tap jia_reset");
		assertTrue(step("rowtap product_menu 0 menu_text").contains("jia_boo:  [off]\n    jia_img: [image]\n    jia_text: 雪碧"));
		step("rowtap product_list 1 jia_layout");
		String back = step("tap jia_ok");
		// Only 雪碧, picked after the reset, comes back.
		assertTrue(back, back.contains("add_product: 1 rows\n    add_img: [image]\n    add_title: 雪碧"));
		// The picker opens again with the products picked before.
		assertTrue(step("tap add_add_layout").contains("jia_boo:  [on]\n    jia_img: [image]\n    jia_text: 雪碧"));
	}

	@Test
	public void olderFormPicksProductsPreviewsAndPublishes() throws Exception {
		openPromotions();
		step("open .ui.ActivitiesAddActivity");
		assertEquals(View.VISIBLE, phone.view("add_discount_layout").getVisibility());
		step("type add_name 老式折扣");
		step("row add_type 1");
		step("tap add_jia");
		step("rowtap product_list 0 jia_layout");
		assertTrue(step("tap jia_ok").contains("add_list: 1 rows\n    add_img: [image]\n    add_title: 可乐"));
		// The types reload on return and keep the chosen one.
		assertEquals(1, ((AdapterView<?>) phone.view("add_type")).getSelectedItemPosition());
		assertTrue(step("tap add_jia").contains("jia_boo:  [on]\n    jia_img: [image]\n    jia_text: 可乐"));
		step("back");
		// button1 keeps the dialog's preset day; the preview shows the begin date as today.
		step("tap add_date_begin");
		step("tap button1");
		step("tap add_date_end");
		Calendar end = Calendar.getInstance();
		// The end dialog is set directly to three days ahead before button1 confirms it.
		end.add(Calendar.DATE, 3);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
				end.get(Calendar.DAY_OF_MONTH));
		step("tap button1");
		// A type the server refuses (spend-and-save rules without rules) is no success.
		step("tap add_ok");
		assertEquals("满减规则格式错误", ShadowToast.getTextOfLatestToast());
		step("row add_type 0");
		// Row 14 of add_discount is the 8.5 the preview shows as 8.5折.
		step("row add_discount 14");

		String preview = step("tap add_preview");
		assertTrue(preview, preview.contains("preview_name: 老式折扣") && preview.contains("preview_content: 8.5折")
				&& preview.contains("preview_time: " + day(0, "yyyy-MM-dd") + "--" + day(3, "yyyy-MM-dd"))
				&& preview.contains("preview_text: 可乐\n    preview_price: ￥4.25"));
		step("back");
		step("tap add_ok");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// It starts today, so the server lists it as running, under "2".
		assertEquals("老式折扣", listed("2").get(0).name);
	}

	@Test
	public void olderFormWithoutTypesRefusesToPublish() throws Exception {
		openPromotions();
		step("open .ui.ActivitiesAddActivity");
		// A product is picked first, with the server reachable, so the form reopened below lacks
		// only its types.
		step("tap add_jia");
		step("rowtap product_list 0 jia_layout");
		step("tap jia_ok");
		step("back");
		String server = Config.ApiServer;
		// The form's requests now go to another base path, and it opens with no activity types, as
		// the final toast expects.
		Config.ApiServer = server + "/down";
		try {
			step("open .ui.ActivitiesAddActivity");
			step("type add_name 断网折扣");
			step("tap add_date_begin");
			step("tap button1");
			step("tap add_date_end");
			step("tap button1");
			step("tap add_ok");
		} finally {
			// Restored in finally so a failing step cannot leave later requests and tests on the
			// wrong base.
			Config.ApiServer = server;
		}
		assertEquals("活动类型不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, listed("2").size());
		// The picked products stay with the form until it publishes: leave none for later tests.
		step("tap add_jia");
		step("tap jia_reset");
		step("tap jia_ok");
	}
}
