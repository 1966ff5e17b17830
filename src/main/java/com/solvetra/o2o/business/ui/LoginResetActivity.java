/*
 * Verifies a phone number with an SMS code before a password reset. onStart prefills the phone
 * from the number saved in Config.BUSINESS_SP. The code button runs CodeTask to request a code,
 * and the submit button runs ResetTask to check phone and code, opening LoginPasswordActivity with
 * the phone on success. Both tasks handle results the same way: null shows msg0, a set b flag
 * shows msg1, and otherwise the result text decides between success and the server's msg.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyCountDownButton;
import com.solvetra.o2o.business.uictrl.MyToast;

public class LoginResetActivity extends MyActivity implements View.OnClickListener {
	private Context context;
	private ImageView exit;
	private EditText phone;
	private EditText check;
	private Button ok;
	private MyCountDownButton code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reset);

		context = this;

		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.reset_exit);
		exit.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.reset_phone);
		check = (EditText) findViewById(R.id.reset_check);
		ok = (Button) findViewById(R.id.reset_ok);
		ok.setOnClickListener(this);
		code = (MyCountDownButton) findViewById(R.id.reset_code);
		code.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sp = getSharedPreferences(Config.BUSINESS_SP,
				Context.MODE_PRIVATE);
		String phoneStr = sp.getString("phone", "");
		if (phoneStr.length() > 10) {
			phone.setText(phoneStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_exit:
			// Exit returns to LoginActivity and closes this screen.
			Intent ex = new Intent(LoginResetActivity.this,
					LoginActivity.class);
			startActivity(ex);
			finish();
			break;
		case R.id.reset_ok:
			// The trimmed number must be 11 chars and start with "1". The length test runs first,
			// so a wrong length short-circuits the prefix check.
			if (phone.getText().toString().trim().length() != 11
					|| !"1".equals(phone.getText().toString().trim()
							.substring(0, 1))) {
				MyToast.makeText(LoginResetActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG)
						.show();
			} else if (check.getText().toString().trim().length() < 1) {
				MyToast.makeText(LoginResetActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
			} else {
				LoadDialog.getInstance().showDialog(context);
				new ResetTask().execute();
			}
			break;

		case R.id.reset_code:
			// The button background is set to white on every tap, before the phone is validated.
			code.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// Same phone rule as the submit button.
			if (phone.getText().toString().trim().length() == 11
					&& "1".equals(phone.getText().toString().trim()
							.subSequence(0, 1))) {
				LoadDialog.getInstance().showDialog(context);
				new CodeTask().execute();
			} else {
				MyToast.makeText(LoginResetActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	int time;

	/**
	 * Reads phone and code again when the task runs and trims them the same way as the checks in
	 * onClick.
	 */
	class ResetTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpReset(phone.getText()
					.toString().trim(), check.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(LoginResetActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(LoginResetActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else if (!("" + result.result).equals("SUCCESS")) {
				MyToast.makeText(LoginResetActivity.this, "" + result.msg, Toast.LENGTH_LONG)
						.show();
			} else {
				// Only the trimmed phone is passed on; LoginPasswordActivity receives no code.
				Intent intent = new Intent(LoginResetActivity.this,
						LoginPasswordActivity.class);
				intent.putExtra("phone", phone.getText().toString().trim());
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * This task only requests the code, and the screen stays open whatever the outcome.
	 */
	class CodeTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpResetCode("br", phone.getText()
					.toString().trim());
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(LoginResetActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(LoginResetActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else if (("" + result.result).equals("SUCCESS")) {
				MyToast.makeText(LoginResetActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG)
						.show();
			} else {
				MyToast.makeText(LoginResetActivity.this, "" + result.msg, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Touches exactly on the field's edge count as outside, because all four comparisons are
		// strict.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
