/*
 * Resets an account password using the phone number, a one-time code and a new password. The
 * captcha button asks the server for an SMS or voice code. A broadcast receiver can fill the code
 * field from an incoming SMS intent. The OK button validates the input, then runs ResetTask to
 * check the phone and code. On success, ResetTask chains into PassTask, which sends the new
 * password and closes the screen. The loading dialog shown on OK stays up across both tasks until
 * one of them ends the flow.
 */
package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyCountDownButton;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.SlidPasswordButton;
import com.solvetra.o2o.business.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginPasswordActivity extends MyActivity implements android.view.View.OnClickListener {

	private ImageView exit;

	private EditText phone;

	private MyCountDownButton captcha;

	private EditText code;

	private EditText password;

	private TextView voice_captcha;

	private Button ok;

	private Context context;

	/**
	 * Fragments joined and rendered through Html.fromHtml into voice_captcha when a voice code is
	 * requested.
	 */
	private String htmlPart1;
	private String htmlPart2;
	private String htmlPart3;

	/**
	 * True while the receiver is not registered, so RegReceiver and UnRegReceiver each act at most
	 * once per state change.
	 */
	boolean isReceiver = true;

	/**
	 * Values captured on the OK click and read later by PassTask on its background thread.
	 */
	String passwordStr = "", phoneStr = "";

	int time;

	SlidPasswordButton slid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password);
		context = this;
		init();

		RegReceiver();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.password_exit);
		exit.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.password_phone);
		captcha = (MyCountDownButton) findViewById(R.id.password_captcha);
		captcha.setOnClickListener(this);
		ok = (Button) findViewById(R.id.password_ok);
		ok.setOnClickListener(this);
		code = (EditText) findViewById(R.id.password_code);
		password = (EditText) findViewById(R.id.password_password);
		voice_captcha = (TextView) findViewById(R.id.voice_captcha);
		slid = (SlidPasswordButton) findViewById(R.id.password_slid);
		// A checked slider masks the password, and an unchecked one shows it as plain text.
		slid.SetOnChangedListener(new SlidPasswordButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This local shadows the phoneStr field, so reading preferences here never changes what
		// PassTask sends.
		String phoneStr = getSharedPreferences(Config.BUSINESS_SP, Activity.MODE_PRIVATE).getString("phone", "");
		// A saved value is used only if it has at least 11 characters, so an empty or short entry
		// leaves the field as typed.
		if (phoneStr.length() > 10) {
			phone.setText(phoneStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_exit:
			finish();
			break;
		case R.id.password_ok:
			// Rejects anything not exactly 11 trimmed characters starting with "1". For example,
			// "13800000000" passes, while "2380000000" and "1380000000" fail. Password length is
			// then checked on the trimmed text, from 6 to 20 inclusive.
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(LoginPasswordActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else if (password.getText().toString().trim().length() < 6 || password.getText().toString().trim().length() > 20) {
				MyToast.makeText(context, "密码长度为6-20位!", Toast.LENGTH_LONG).show();
			} else if (code.getText().toString().trim().length() < 1) {
				MyToast.makeText(LoginPasswordActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
			} else {
				// The dialog is not cancelled here. ResetTask or PassTask closes it once the chain
				// stops.
				LoadDialog.getInstance().showDialog(context);
				new ResetTask().execute();

				// Snapshot of the trimmed inputs that PassTask posts as "mobile" and "password".
				passwordStr = password.getText().toString().trim();
				phoneStr = phone.getText().toString().trim();
			}
			break;
		case R.id.password_captcha:
			if (phone.getText().toString().trim().length() != 11
					|| !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else {
				captcha.start();
				// After start(), the button's COUNT_TIME decides the channel: above 1 requests a
				// voice code, otherwise an SMS code.
				if (captcha.COUNT_TIME > 1) {
					htmlPart1 = "<font color=\"#000000\">电话拨打中，请留意</font>";
					htmlPart2 = "<font color=\"#F36334\"  size=\"28dp\"><big>010-5555xxxx</font>";
					htmlPart3 = "<font color=\"#000000\">的电话</font>";
					voice_captcha.setText(Html.fromHtml(htmlPart1 + htmlPart2 + htmlPart3));
					new getVoiceCodeTask().execute();
				} else {
					new CodeTask().execute();
				}
			}
			break;
		}

	}

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.SMS_NUMBER);
		// Prevents a second registerReceiver call, since onCreate is the only caller shown.
		if (isReceiver) {
			registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		// Guards against unregistering a receiver that was never registered, which Android rejects
		// with an exception.
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("boooooooooooooooooooooooooooooo");
			String action = intent.getAction();
			System.out.println("action=" + action);
			// Only Config.SMS_NUMBER is registered, but the action is still checked before the
			// extra is read.
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				// The SMS text from the extra is passed through StringUtil.getNumber, and the
				// result replaces whatever is in the code field.
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with RegReceiver in onCreate so the receiver does not outlive the activity.
		UnRegReceiver();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// 隐藏软键盘
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a touch-down outside the focused EditText hides the keyboard. The event is
			// still dispatched normally afterwards, so the tap reaches its target.
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Non-down events go straight to the window, falling back to the activity's
			// onTouchEvent when no view consumes them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;

	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are exclusive. For an EditText at (40,200) sized 300x50, the box is x 40..340
			// and y 200..250. A tap at (100,230) keeps the keyboard, while one at (100,300) or on
			// the edge x=40 hides it.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 发送验证码
	 */
	class CodeTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals("" + result.result)) {
				MyToast.makeText(LoginPasswordActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(LoginPasswordActivity.this, "" + result.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Reads the phone field at execution time, so the value sent is whatever is typed when
			// the task runs.
			return HttpPara.HttpResetCode("br", "" + phone.getText().toString().trim());
		}

	}

	/**
	 * 语音验证码
	 */
	class getVoiceCodeTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals("" + result.result)) {
				MyToast.makeText(LoginPasswordActivity.this, "语音验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(LoginPasswordActivity.this, "" + result.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpLoginVoiceCaptcha("br", "" + phone.getText().toString().trim());
		}
	}

	/**
	 * 验证code
	 */
	class ResetTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			if (result == null) {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				// The dialog stays open here because PassTask cancels it when it finishes.
				new PassTask().execute();
			} else if ("3".equals(result.result)) {
				// Codes "3", "4" and "9" each get a specific toast. Any other non-SUCCESS value
				// falls to the generic failure branch, and every branch except SUCCESS closes the
				// dialog.
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(context, "手机号码没注册！", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// The server checks the code against the phone. The password is not sent until this
			// returns SUCCESS.
			return HttpPara.HttpReset(phone.getText().toString().trim(), code.getText().toString().trim());
		}
	}

	/**
	 * 修改密码
	 */
	class PassTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			// Only a SUCCESS result is reported as success and closes the screen.
			if (result == null) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(LoginPasswordActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if (!"SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(LoginPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Uses the fields captured on click rather than re-reading the EditTexts, so edits
			// made while the reset runs are not sent.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phoneStr);
			map.put("password", passwordStr);
			return HttpPara.HttpPassword(map);
		}

	}

}
