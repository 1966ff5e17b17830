/*
 * Runs the guide, login, password reset and registration screens under Robolectric against
 * accounts made through Shops. Checks look at toasts, the activity in front, stored preferences
 * and the server's own login result. loginScreen marks the guide as seen before starting the app
 * so the login screen comes first, while the first test starts without that flag to pass through
 * the guide. Phone steps type, tap, wait and pick photos by view id; text() and toast() read back
 * what the checks compare.
 */
package com.solvetra.o2o.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.LoginNameBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.AdviceSignActivity;
import com.solvetra.o2o.business.ui.GuideActivity;
import com.solvetra.o2o.business.ui.LoginActivity;
import com.solvetra.o2o.business.ui.LoginRegisterActivity;
import com.solvetra.o2o.business.ui.LoginRegisterOkActivity;
import com.solvetra.o2o.business.ui.LoginResetActivity;
import com.solvetra.o2o.business.uictrl.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import phone.Phone;

/** The guide, logging in, first-login and forgotten passwords, registering a shop and resubmitting it (J1-J6). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
	}

	/** Starts the app with the guide already seen, on the login screen. */
	private static Phone loginScreen() {
		// commit() writes before phone.start(), so the app finds the flag at launch.
		prefs().edit().putBoolean("guide", false).commit();
		Phone phone = new Phone();
		phone.start();
		assertEquals(LoginActivity.class, phone.activity().getClass());
		return phone;
	}

	private static String toast() {
		// Only the latest toast is read, so each check must directly follow the step that should
		// raise it.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private static String text(Phone phone, String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	private static void logIn(Phone phone, String mobile, String password) throws Exception {
		phone.steps("type login_name " + mobile, "type login_password " + password, "tap login_ok");
	}

	/** The server's result code for a login with this password, as the app sends it. */
	private static String loginResult(String mobile, String password) {
		// Logs in over HTTP without the UI; the tests compare the result with SUCCESS and with
		// "4".
		return Shops.login(mobile, password).result;
	}

	@Test
	public void guideThenLogInOpensMainTabs() throws Exception {
		String mobile = Shops.register();
		Phone phone = new Phone();
		phone.start();
		assertEquals(GuideActivity.class, phone.activity().getClass());
		phone.step("tap guide_ok");
		logIn(phone, mobile, Shops.PASSWORD);
		assertEquals(MainTabActivity.class, phone.activity().getClass());
		assertFalse(prefs().getBoolean("guide", true));
		assertEquals(mobile, prefs().getString("phone", ""));
		assertEquals(Config.userId, prefs().getString("userId", ""));
		assertFalse(Config.userId.isEmpty());
		// Polls up to 50 times at 100 ms, about five seconds, for the static socket to exist and
		// connect after login.
		for (int i = 0; i < 50 && !(BasicSocket.socket != null && BasicSocket.socket.connected()); i++) {
			Thread.sleep(100);
		}
		assertTrue(BasicSocket.socket.connected());
	}

	@Test
	public void loginChecksAndServerReplies() throws Exception {
		String mobile = Shops.register();
		Phone phone = loginScreen();
		// This number fails the phone check, so the toast is about the number and not about the
		// empty password.
		phone.steps("type login_name 2391234567", "tap login_ok");
		assertEquals("请输入正确的手机号码", toast());
		phone.steps("type login_name " + mobile, "tap login_ok");
		assertEquals("请输入密码", toast());
		// An unregistered number and then a wrong password each get the server's own message back.
		logIn(phone, Shops.newMobile(), Shops.PASSWORD);
		assertEquals("手机号码未注册！", toast());
		logIn(phone, mobile, "wrong99");
		assertEquals("密码错误！", toast());
		// The first back press only warns; the login screen stays in front.
		phone.step("back");
		assertEquals("再按一次退出程序", toast());
		assertEquals(LoginActivity.class, phone.activity().getClass());
	}

	@Test
	public void firstLoginSetsNewPassword() throws Exception {
		String mobile = Shops.register();
		// The server sets the password to temp123, and logging in with it brings up LoginDialog.
		Shops.sim("POST", "/sim/reset-password", "mobile=" + mobile + "&password=temp123");
		Phone phone = loginScreen();
		logIn(phone, mobile, "temp123");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// abc has 3 characters, below the 6 to 20 range, so the dialog stays open.
		phone.steps("type first_password abc", "tap first_ok");
		assertEquals("密码长度为6-20位！", toast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// new&pass1 has 9 characters including &, and the later login with it must succeed.
		phone.steps("type first_password new&pass1", "tap first_ok");
		assertEquals("登陆密码修改成功！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The temporary password no longer works; the server answers "4".
		assertEquals("4", loginResult(mobile, "temp123"));
		logIn(phone, mobile, "new&pass1");
		assertEquals(MainTabActivity.class, phone.activity().getClass());
	}

	@Test
	public void resetForgottenPasswordBySms() throws Exception {
		String mobile = Shops.register();
		Phone phone = loginScreen();
		phone.steps("tap login_reset", "type password_phone " + mobile, "tap password_captcha");
		assertEquals("验证码已发送，请注意查收", toast());
		// Shops.captcha gives the code the server issued for this mobile, so the real code is
		// typed.
		phone.steps("type password_code " + Shops.captcha(mobile), "type password_password newpass2", "tap password_ok");
		assertEquals("修改密码成功", toast());
		assertEquals(LoginActivity.class, phone.activity().getClass());
		assertEquals("SUCCESS", loginResult(mobile, "newpass2"));
	}

	@Test
	public void resetRejectionsAndVoiceCode() throws Exception {
		String mobile = Shops.register();
		Phone phone = loginScreen();
		phone.steps("tap login_reset", "type password_phone " + Shops.newMobile(), "tap password_captcha");
		assertEquals("手机号码未注册", toast());
		// After 61 seconds a second request sends a voice code, as the toast shows.
		phone.steps("type password_phone " + mobile, "wait 61", "tap password_captcha");
		assertEquals("语音验证码已发送，请注意查收", toast());
		phone.steps("type password_password abc", "type password_code 1", "tap password_ok");
		assertEquals("密码长度为6-20位!", toast());
		String code = Shops.captcha(mobile);
		// A wrong code is any six digits other than the real one: 111111 if the real code is
		// 000000, otherwise 000000.
		phone.steps("type password_password newpass3", "type password_code " + (code.equals("000000") ? "111111" : "000000"),
				"tap password_ok");
		assertEquals("验证码错误！", toast());
		phone.steps("type password_code " + code, "tap password_ok");
		assertEquals("SUCCESS", loginResult(mobile, "newpass3"));
		// LoginResetActivity is opened directly; the code x1 is rejected and the screen stays.
		phone.steps("open .ui.LoginResetActivity", "type reset_phone " + mobile, "tap reset_code", "type reset_check x1",
				"tap reset_ok");
		assertEquals("验证码错误", toast());
		assertEquals(LoginResetActivity.class, phone.activity().getClass());
	}

	@Test
	public void registerShopStepOneThenStepTwoWithPhotos() throws Exception {
		String mobile = Shops.newMobile();
		Phone phone = loginScreen();
		phone.steps("tap login_register", "type register_phone " + mobile, "tap register_captcha");
		assertEquals("验证码发送成功，请注意查收！", toast());
		// register_true turns on the recommendation, which reaches step two as isRecommended "on"
		// together with the typed code R1234.
		phone.steps("type register_code " + Shops.captcha(mobile), "type register_password secret2", "tap register_true",
				"type register_check R1234", "tap register_ok");
		assertEquals(LoginRegisterOkActivity.class, phone.activity().getClass());
		assertEquals("on", phone.activity().getIntent().getStringExtra("isRecommended"));
		assertEquals("R1234", phone.activity().getIntent().getStringExtra("recommCode"));

		// Step two checks the name, then the ID photo, then the licence photo, with one toast
		// each.
		phone.step("tap registerok_ok");
		assertEquals("店铺名不能为空", toast());
		phone.steps("type registerok_name 小张便利店", "tap registerok_ok");
		assertEquals("您需要上传身份证照片", toast());
		// Each photo slot is opened from its text view and filled with a file from Shops.image,
		// through tou_play for this one and tou_photo for the next.
		phone.steps("tap registerok_text1", "tap tou_play", "photo " + Shops.image("idCard").getPath(), "tap registerok_ok");
		assertEquals("您需要上传营业执照照片", toast());
		phone.steps("tap registerok_text3", "tap tou_photo", "photo " + Shops.image("licence").getPath(), "tap registerok_ok");
		// Success returns to the login screen with the new mobile filled in, and the server
		// accepts the password set in step one.
		assertEquals("提交注册成功！将在1-2天内审核完毕，届时将会发短信通知您！", toast());
		assertEquals(LoginActivity.class, phone.activity().getClass());
		assertEquals(mobile, text(phone, "login_name"));
		assertEquals("SUCCESS", loginResult(mobile, "secret2"));
	}

	@Test
	public void registerStepOneRejectionsVoiceCodeAndBackArrow() throws Exception {
		String taken = Shops.register();
		String mobile = Shops.newMobile();
		Phone phone = loginScreen();
		phone.steps("tap login_register", "tap register_ok");
		assertEquals("请输入正确的手机号码！", toast());
		// The code request goes through for the taken number, and the empty code field is the
		// first thing rejected.
		phone.steps("type register_phone " + taken, "tap register_captcha", "tap register_ok");
		assertEquals("验证码不能为空", toast());
		phone.steps("type register_code 1", "type register_password abc", "tap register_ok");
		assertEquals("密码长度为6-20位", toast());
		String code = Shops.captcha(taken);
		phone.steps("type register_password secret1", "type register_code " + (code.equals("000000") ? "111111" : "000000"),
				"tap register_ok");
		assertEquals("短信验证码错误", toast());
		// With the right code and a valid password, the taken number is the only thing left to
		// refuse.
		phone.steps("type register_code " + code, "tap register_ok");
		assertEquals("手机号码已被注册", toast());

		phone.steps("type register_phone " + mobile, "wait 61", "tap register_captcha");
		assertEquals("语音验证码发送成功，请注意接听！", toast());
		// registerok_exit goes back to step one, where the number and password typed earlier are
		// still shown.
		phone.steps("type register_code " + Shops.captcha(mobile), "tap register_ok", "tap registerok_exit");
		assertEquals(LoginRegisterActivity.class, phone.activity().getClass());
		assertEquals(mobile, text(phone, "register_phone"));
		assertEquals("secret1", text(phone, "register_password"));
	}

	@Test
	public void registerFormKeepsWhatWasTypedWhenItComesBack() throws Exception {
		Phone phone = loginScreen();
		// Leaving for another activity and coming back must keep the text in both fields.
		phone.steps("tap login_register", "type register_phone 13912345678", "type register_password secret2",
				"open .ui.AdviceSetActivity", "back");
		assertEquals("13912345678", text(phone, "register_phone"));
		assertEquals("secret2", text(phone, "register_password"));
	}

	@Test
	public void resubmitAfterRejectedReview() throws Exception {
		String mobile = Shops.register();
		// The shop's review is rejected with reason unclear before the login.
		Shops.sim("POST", "/sim/review", "mobile=" + mobile + "&pass=false&reason=unclear");
		Phone phone = loginScreen();
		logIn(phone, mobile, Shops.PASSWORD);
		int row = -1;
		// Up to 50 rounds: each shows the screen and scans every row's advice_name for 审核提醒. row
		// stays -1 if none appears.
		for (int i = 0; i < 50 && row < 0; i++) {
			phone.step("show"); // the review reminder comes over the socket
			ListView advice = (ListView) phone.view("advice_list");
			for (int r = 0; r < advice.getAdapter().getCount(); r++) {
				// Each row is built through getView so its advice_name text can be read.
				TextView name = (TextView) advice.getAdapter().getView(r, null, advice).findViewById(R.id.advice_name);
				if (name != null && "审核提醒".equals(name.getText().toString())) {
					row = r;
				}
			}
		}
		phone.steps("rowtap advice_list " + row + " advice_layout", "rowtap notice_list 0 notice_layout");
		assertEquals(LoginRegisterOkActivity.class, phone.activity().getClass());
		// The form comes prefilled with 店 plus the mobile's last four digits, so 13912345678 gives
		// 店5678.
		assertEquals("店" + mobile.substring(7), text(phone, "registerok_name"));
		phone.steps("type registerok_name 张记小吃", "tap registerok_text1", "tap tou_photo", "photo " + Shops.image("idCard").getPath(),
				"tap registerok_text3", "tap tou_play", "photo " + Shops.image("licence").getPath(), "tap registerok_ok");
		// The resubmission ends on AdviceSignActivity, and the server then holds the new name
		// while the status shows 审核中.
		assertEquals(AdviceSignActivity.class, phone.activity().getClass());
		InvokeResult<LoginNameBean> name = HttpPara.HttpLoginName();
		assertEquals("张记小吃", name.data.name);
		assertTrue(text(phone, "notice_name").contains("审核中"));
	}
}
