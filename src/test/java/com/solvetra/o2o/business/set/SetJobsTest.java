/*
 * Exercises the settings and learning screens against the simulated server. Each test registers a
 * fresh shop, saves it as logged in with a chosen user type, resets the static connection and
 * database singletons, starts the app, waits for the reminder flags and moves to the settings tab.
 * Steps are given to the phone as text commands such as tap, type, row and position. Results are
 * read from views, the latest toast, the saved reminder flags and HttpPara calls to the server.
 * The flags are JSON under OFFSETTINGSMSG, so a test that saves a setting expects its flag to read
 * 0.
 */
package com.solvetra.o2o.business.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.DBHelper;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.LeaningActivity;
import com.solvetra.o2o.business.ui.LoginActivity;
import com.solvetra.o2o.business.ui.SetAccountActivity;
import com.solvetra.o2o.business.ui.SetActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import phone.Phone;

/** Settings and learning articles (J39-J53) on a fresh shop, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SetJobsTest {

	private Phone phone;
	/**
	 * The registered shop's number, used to build the expected shop name and to log in again.
	 */
	private String mobile;

	private static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
	}

	/** A fresh shop, logged in and saved as a user of this type. */
	private void login(String userTypeId) throws Exception {
		mobile = Shops.register();
		LoginBean user = Shops.login(mobile);
		// The saved userTypeId is the argument, not the server's value, so a test can run as type
		// 1 or 2.
		sp().edit().putBoolean("guide", false).putString("userId", "" + user._id).putString("userTypeId", userTypeId).commit();
	}

	/** Starts the app and waits for the server's setup reminders; ends on the settings tab. */
	private void start() throws Exception {
		// The tab page is static too and would otherwise reopen on the tab an earlier test left.
		Config.MainTabPage = 0;
		if (BasicSocket.socket != null) { // the live connection and the database helper are static: drop an earlier test's
			BasicSocket.socket.disconnect().off();
			BasicSocket.socket = null;
		}
		// Both singletons, DBHelper's instance and BasicSocket's basicExample, are cleared by
		// reflection, so the app builds them again in this test rather than reusing an earlier
		// test's.
		for (Class<?> c : new Class<?>[] { BasicSocket.class, DBHelper.class }) {
			Field single = c.getDeclaredField(c == DBHelper.class ? "instance" : "basicExample");
			single.setAccessible(true);
			single.set(null, null);
		}
		// Removing the old flags makes the wait below end only when this start has stored its own.
		sp().edit().remove(Config.OFFSETTINGSMSG).commit();
		phone = new Phone();
		phone.setShotDir(new File(System.getProperty("java.io.tmpdir"), "set-jobs")); // drawing the screen moves a page being scrolled
		phone.start();
		// Waits at most 100 times 50 ms and does not fail on timeout; flag would then throw, since
		// an empty string is not valid JSON.
		for (int i = 0; i < 100 && sp().getString(Config.OFFSETTINGSMSG, "").length() == 0; i++) {
			Thread.sleep(50);
		}
		phone.step("tap main_tab_layout_four");
	}

	private void open() throws Exception {
		login("1");
		start();
	}

	/** A setup reminder flag as the app keeps it (1: still to set). */
	private static int flag(String name) throws Exception {
		// Reads the stored JSON afresh on each call, so it sees flags the app has updated since
		// start.
		return new JSONObject(sp().getString(Config.OFFSETTINGSMSG, "")).getInt(name);
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	private static String toast() {
		// Only the most recent toast is seen, so each check must follow the step that shows it.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void settingsTabShowsTheAccountAndDialsSupport() throws Exception {
		open();
		// The shop name is a fixed prefix plus mobile.substring(7), the last four digits of an
		// 11-digit number, with the number itself on the next line.
		assertEquals("店" + mobile.substring(7) + "\n" + mobile, text("set_text"));
		assertTrue(phone.step("tap set_phone").contains("left the app: android.intent.action.DIAL tel:000-55501234"));
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndClearsItsReminder() throws Exception {
		login("1");
		Map<String, Object> address = new HashMap<String, Object>();
		address.put("lat", "39.98");
		address.put("lng", "116.31");
		address.put("full", "中关村大街27号");
		// Setting the address on the server before start makes that flag 0 while the avatar flag
		// is still 1, so only the avatar flag should change.
		HttpPara.HttpSetAddress(address);
		start();
		assertEquals(0, flag("address"));
		assertEquals(1, flag("imgUrl"));
		// The last step hands the gallery pick an image file from Shops.
		phone.steps("tap set_account", "tap accout_head", "tap tou_photo", "photo " + Shops.image("head").getPath());
		assertEquals("头像更换成功!", toast());
		assertEquals(0, flag("imgUrl"));
		// The server's settings then carry a non-empty image URL.
		assertTrue(HttpPara.<SetBean>HttpSet().imgUrl.length() > 0);
	}

	@Test
	public void phoneChangesWithTheCaptchaAndThePassword() throws Exception {
		open();
		String fresh = Shops.newMobile();
		// The captcha has to be requested for the new number before Shops.captcha can return the
		// code to type.
		phone.steps("tap set_account", "tap account_mobile", "type phone_phone " + fresh, "tap phone_captcha");
		phone.steps("type phone_code " + Shops.captcha(fresh), "type phone_password " + Shops.PASSWORD, "tap phone_ok");
		assertEquals(SetAccountActivity.class, phone.activity().getClass());
		assertEquals(fresh, text("account_phone"));
		assertEquals(fresh, sp().getString("phone", ""));
		// Two backs return to the settings tab, whose name keeps the original number's suffix
		// while the second line shows the new number.
		phone.steps("back", "back");
		assertEquals("店" + mobile.substring(7) + "\n" + fresh, text("set_text"));
	}

	@Test
	public void passwordChangesAndTheNewOneLogsIn() throws Exception {
		open();
		phone.steps("tap set_account", "tap account_pass", "type password_old " + Shops.PASSWORD, "type password_first newpass1",
				"type password_again newpass1", "tap password_ok");
		assertEquals("重设密码成功", toast());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", "newpass1");
		map.put("type", "b");
		// The same login call with the new password must return SUCCESS.
		assertEquals("SUCCESS", HttpPara.<InvokeResult<LoginBean>>HttpLogin(map).result);
	}

	@Test
	public void accountFormsRejectMistakes() throws Exception {
		open();
		// Asking for a captcha for the current number is refused before any code is sent.
		phone.steps("tap set_account", "tap account_mobile", "type phone_phone " + mobile, "tap phone_captcha");
		assertEquals("已是该手机号码！", toast());
		String fresh = Shops.newMobile();
		// Fields keep their text between steps: from here the number stays fresh and only the
		// password or the code changes, so each toast points at one wrong field.
		phone.steps("type phone_phone " + fresh, "tap phone_captcha", "type phone_password wrong123");
		phone.steps("type phone_code " + Shops.captcha(fresh), "tap phone_ok");
		assertEquals("密码错误！", toast());
		// An x in front turns the right code into a wrong one while the password is right again.
		phone.steps("type phone_password " + Shops.PASSWORD, "type phone_code x" + Shops.captcha(fresh), "tap phone_ok");
		assertEquals("验证码错误！", toast());
		phone.steps("back", "tap account_pass", "tap password_ok");
		assertEquals("旧密码不能为空", toast());
		// A three-letter new password gets the same message as an empty one.
		phone.steps("type password_old " + Shops.PASSWORD, "type password_first abc", "tap password_ok");
		assertEquals("新密码不能为空", toast());
		phone.steps("type password_first newpass1", "type password_again newpass2", "tap password_ok");
		assertEquals("再次输入新密码不一致", toast());
		// password_first still holds newpass1 from the step above, so with matching new fields
		// only the wrong old password is left to report.
		phone.steps("type password_old wrong123", "type password_again newpass1", "tap password_ok");
		assertEquals("旧密码不正确", toast());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		open();
		phone.steps("tap set_account", "tap account_quit");
		assertEquals(LoginActivity.class, phone.activity().getClass());
		// The default x would show if the key were gone; the empty string shows it was
		// overwritten.
		assertEquals("", sp().getString("userId", "x"));
		// After logout the settings call returns no mobile.
		assertNull(HttpPara.<SetBean>HttpSet().mobile);
	}

	@Test
	public void shopSyncRowAnswersForUserType2() throws Exception {
		// Type 2 is what makes the data sync row visible on the shop screen.
		login("2");
		start();
		phone.steps("tap set_shop");
		assertEquals(View.VISIBLE, phone.view("shop_data").getVisibility());
		phone.steps("tap shop_data");
		assertEquals("数据同步成功", toast());
	}

	@Test
	public void openingHoursAndStatusAreSaved() throws Exception {
		open();
		// Turns the business switch on and picks the start and end rows by index before saving.
		phone.steps("tap set_shop", "tap shop_business", "tap business_sild", "row business_begin 18", "row business_end 44", "tap business_ok");
		assertEquals("营业中", text("shop_operating"));
		assertEquals("09:00--22:00", text("shop_time"));
		assertEquals(0, flag("traffic"));
	}

	@Test
	public void deliveryTiersByRadiusAreSaved() throws Exception {
		open();
		// Arcs: distance 0..16 km and price 0..100 yuan around the circle from the top, clockwise.
		phone.steps("tap set_shop", "tap shop_take", "tap take_false", "tap take_layout", "tap take_one_seekarc 0.78 0.4",
				"tap tack_price", "wait 1", "tap take_one_seekarc 0.593 0.215");
		// the second tier starts at the first one's 3 km: 8 km is 125 degrees along its arc
		phone.steps("tap take_layout", "tap tack_distance", "wait 1", "tap take_one_seekarc 0.562 0.207",
				"tap tack_price", "wait 1", "tap take_one_seekarc 0.68 0.26", "tap take_ok");
		// Two tiers are saved, 3 km then 8 km, and the range label shows the last.
		assertEquals("外送设置成功", toast());
		assertEquals("自己配送", text("shop_take_price"));
		assertEquals("配送范围：8公里", text("shop_take_time"));
		assertEquals(0, flag("delivery"));
		// Reopening shows the first tier's distance as saved.
		phone.steps("tap shop_take");
		assertEquals("3公里以内", ((TextView) phone.view("take_distance")).getText().toString());
		// Choosing the other delivery mode and saving again changes the label without new tiers.
		phone.steps("tap take_true", "tap take_ok");
		assertEquals("秒兔配送", text("shop_take_price"));
	}

	@Test
	public void addressComesFromThePhonesPosition() throws Exception {
		open();
		// The position command supplies a latitude, a longitude and address parts, which the
		// screen shows joined with spaces.
		phone.steps("tap set_shop", "tap shop_address", "tap address_satellite",
				"position 39.9834 116.3162 北京市 北京市 海淀区 中关村大街 27号");
		assertEquals("北京市 北京市 海淀区 中关村大街 27号", text("address_address"));
		// The street is edited by hand before saving, and the saved address is the edited text.
		phone.steps("type address_address 中关村大街27号3层", "tap address_ok");
		assertEquals("中关村大街27号3层", text("shop_addr"));
		assertEquals(0, flag("address"));
	}

	@Test
	public void addressLocatesAndKeepsTheStreetAfterLeavingTheScreen() throws Exception {
		open();
		// Another activity is opened and closed before locating and again after typing, so the
		// position and the typed street must survive the screen going to the background.
		phone.steps("tap set_shop", "tap shop_address", "open .ui.AdviceSetActivity", "back", "tap address_satellite",
				"position 39.9834 116.3162 北京市 北京市 海淀区 中关村大街 27号");
		assertEquals("北京市 北京市 海淀区 中关村大街 27号", text("address_address"));
		phone.steps("type address_address 中关村大街27号3层", "open .ui.AdviceSetActivity", "back", "tap address_ok");
		assertEquals("中关村大街27号3层", text("shop_addr"));
	}

	@Test
	public void shopCategoryIsPickedFromTheSecondLevel() throws Exception {
		open();
		// Each rowtap picks row 1 of a list through its type_layout child, first level then
		// second; picking on the second level saves at once.
		phone.steps("tap set_shop", "tap shop_type", "rowtap type_one 1 type_layout", "rowtap type_two 1 type_layout");
		assertEquals("设置店铺所属分类成功！", toast());
		assertEquals("水果生鲜", text("shop_type_one"));
		assertEquals(0, flag("shopCate"));
	}

	@Test
	public void shopFormsRejectMistakes() throws Exception {
		open();
		// Saving with no mode or tiers chosen is refused.
		phone.steps("tap set_shop", "tap shop_take", "tap take_ok");
		assertEquals("自己配送需要设置配送距离与起送价", toast());
		phone.steps("tap take_false", "tap take_layout", "tap take_one_seekarc 0.49999 0.01", "tap take_ok"); // the arc's far end: 16 km
		// 16 km is over the 15 km limit, so the tiers are refused.
		assertEquals("外送设置失败配送范围需递增且不超过15公里", toast());
		phone.steps("back", "tap shop_address", "tap address_ok");
		// Saving the address before any position arrives is refused.
		assertEquals("请先定位", toast());
		// Here the position arrives before the satellite tap, and the street is typed as a single
		// space, which counts as no street.
		phone.steps("position 39.9834 116.3162 北京市 北京市 海淀区 中关村大街 27号", "tap address_satellite", "type address_address  ",
				"tap address_ok");
		assertEquals("请手动输入街道地址", toast());
	}

	@Test
	public void feedbackIsSentAndTheMarketOpensForRating() throws Exception {
		open();
		// An empty opinion is refused before anything is sent.
		phone.steps("tap set_system", "tap system_advice_top", "tap system_advice_ok");
		assertEquals("意见不能为空", toast());
		phone.steps("type system_advice_text 订单提醒的声音能否调大一些", "tap system_advice_ok");
		assertTrue(toast().startsWith("意见提交成功"));
		assertTrue(phone.step("tap system_score_top").contains("left the app: android.intent.action.VIEW market://details?id="));
	}

	@Test
	public void learningArticlesOpenInTheWebView() throws Exception {
		open();
		// Index 1 of the image strip is expected to load article 2 in this screen's own web view.
		phone.steps("tap main_tab_layout_three", "tap main_learning", "row leaning_img 1");
		WebView web = (WebView) phone.view("leaning_web");
		assertEquals(Config.ApiServer + "/article/2", web.getUrl());
		phone.steps("back");
		// Back hides the web view and stays on the screen, so the same WebView object is checked
		// again below.
		assertEquals(View.GONE, web.getVisibility());
		phone.steps("rowtap leaning_list 2 leaning_layout");
		assertEquals(Config.ApiServer + "/article/3", web.getUrl());
		// The exit button closes the article and leaves the learning screen in front.
		phone.steps("tap leaning_exit");
		assertEquals(LeaningActivity.class, phone.activity().getClass());
	}

	@Test
	public void olderSettingsFormsWorkWhenStarted() throws Exception {
		open();
		// Opens the screen by class name relative to the app package instead of through the tabs.
		phone.steps("open .ui.SetActivity");
		assertEquals(SetActivity.class, phone.activity().getClass());
		assertEquals("店" + mobile.substring(7) + "\n" + mobile, text("set_text"));
		// The older delivery form takes a switch, a start row, and a price and a range typed as
		// numbers.
		phone.steps("open .ui.SetTakeActivity", "tap take_slid", "row take_begin 16", "type take_price 20", "type take_range 3", "tap take_ok");
		assertEquals("外送设置成功", toast());
	}
}
