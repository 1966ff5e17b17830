/*
 * A phone-number registration form: it checks the phone, verification code and password on the
 * device, asks the server for an SMS or voice code, then submits the phone and code through
 * RegisterTask. When the server answers SUCCESS with data "true", the form values go as intent
 * extras to LoginRegisterOkActivity and this screen closes. onPostCreate reads the same four extra
 * keys to prefill the form. A receiver registered in onCreate and unregistered in onDestroy fills
 * in the code from an SMS_NUMBER broadcast. A touch outside the focused text field hides the soft
 * keyboard.
 */
package com.solvetra.o2o.business.ui;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class LoginRegisterActivity extends MyActivity implements View.OnClickListener {
	/**
	 * check holds the recommendation code, which is forwarded as "recommCode"; code holds the
	 * verification code, which is sent to the server as "captcha".
	 */
	private EditText phone, password, check, code;
	private MyCountDownButton captcha;
	private ImageView exit;
	/**
	 * The recommendation section. Its visibility decides whether "on" or "off" is forwarded as
	 * isRecommended after a successful registration.
	 */
	private LinearLayout layout;
	private TextView voice_captcha;
	private SlidPasswordButton slid;
	private RadioButton trueradio, falseradio;
	private Button ok;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register);
		context = this;
		// Views are bound here, before onPostCreate runs, because onPostCreate writes the intent
		// extras into these fields.
		init();
		RegReceiver();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.register_exit);
		exit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.register_ok);
		ok.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.register_phone);
		captcha = (MyCountDownButton) findViewById(R.id.register_captcha);
		captcha.setOnClickListener(this);
		voice_captcha = (TextView) findViewById(R.id.voice_captcha);
		password = (EditText) findViewById(R.id.register_password);
		slid = (SlidPasswordButton) findViewById(R.id.register_slid);
		layout = (LinearLayout) findViewById(R.id.register_layout);
		slid.SetOnChangedListener(new SlidPasswordButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// A true slider state masks the password; false shows it as plain text.
				if (checkState) {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		check = (EditText) findViewById(R.id.register_check);
		trueradio = (RadioButton) findViewById(R.id.register_true);
		trueradio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each radio listener acts only when its button becomes checked, so the last radio
				// checked decides whether the recommendation section is shown.
				if (isChecked)
					layout.setVisibility(View.VISIBLE);
			}
		});
		falseradio = (RadioButton) findViewById(R.id.register_false);
		falseradio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					layout.setVisibility(View.GONE);
			}
		});
		code = (EditText) findViewById(R.id.register_code);
	}

	String phoneStr = "", passwordStr = "", isRecommended = "", recommCode = "";

	/**
	 * This runs once, when the screen is created, so what the user types stays when the screen
	 * comes back to the foreground.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On a first open these extras may be absent. "on".equals tolerates a null isRecommended
		// and falls through to falseradio, which hides the recommendation section.
		phoneStr = getIntent().getStringExtra("phone");
		passwordStr = getIntent().getStringExtra("password");
		isRecommended = getIntent().getStringExtra("isRecommended");
		recommCode = getIntent().getStringExtra("recommCode");
		phone.setText(phoneStr);
		password.setText(passwordStr);
		// Checking a radio here fires its listener, so the section's visibility follows the
		// restored value.
		if ("on".equals(isRecommended)) {
			trueradio.setChecked(true);
		} else {
			falseradio.setChecked(true);
		}
		check.setText(recommCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_exit:
			finish();
			break;
		case R.id.register_ok:
			// The trimmed phone must be exactly 11 characters and start with "1": "13800000000"
			// passes, "23800000000" fails. The length test comes first, so substring is never
			// reached on a short or empty string.
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else if (code.getText().toString().equals("")) {
				MyToast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else if (password.getText().toString().trim().length() < 6 || password.getText().toString().trim().length() > 20) {
				MyToast.makeText(context, "密码长度为6-20位", Toast.LENGTH_LONG).show();
			} else  {
				// The button stays disabled until RegisterTask.onPostExecute re-enables it, so
				// repeated taps cannot start parallel registrations.
				ok.setEnabled(false);
				new RegisterTask().execute();
			}
			break;
		case R.id.register_captcha:
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else {	
				// COUNT_TIME is read after start(). Above 1, a voice code is requested and a
				// notice is shown; otherwise an SMS code is requested.
				captcha.start();
				if (captcha.COUNT_TIME > 1) {	
					htmlPart1 = "<font color=\"#000000\">电话拨打中，请留意</font>";
					htmlPart2 = "<font color=\"#F36334\" size=\"28dp\">010-5550xxxx</font>";
					htmlPart3 = "<font color=\"#000000\">的电话</font>";
			        // The three font-tagged pieces are joined and rendered as styled text with
			        // Html.fromHtml.
			        voice_captcha.setText(Html.fromHtml(htmlPart1 + htmlPart2 + htmlPart3));	
					new getVoiceCaptchaTask().execute();
				} else {
					new CaptchaTask().execute();	
				}
			}
			break;
		}

	}
	private  String htmlPart1,htmlPart2,htmlPart3;
	private int time = 0, count = 0;

	/**
	 * true means the receiver is not registered. The flag lets RegReceiver and UnRegReceiver run
	 * more than once without registering twice, or calling unregisterReceiver when nothing is
	 * registered, which would throw.
	 */
	boolean isReceiver = true;

	void RegReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.SMS_NUMBER);
		if (isReceiver) {
			this.registerReceiver(broadcastReceiver, intentFilter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			this.unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("boooooooooooooooooooooooooooooo");
			String action = intent.getAction();
			System.out.println("action=" + action);
			// The filter holds only SMS_NUMBER, so this branch matches each delivered broadcast.
			// The text StringUtil.getNumber takes from the message replaces the code field.
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取短信验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Posts mobile, type "bz" and captcha, then maps the reply. SUCCESS with data "true" moves on;
	 * SUCCESS with other data means the number is taken; "4", "7" and "9" get their own messages;
	 * any other code shows nothing.
	 */
	class RegisterTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("type", "bz");
			map.put("captcha", code.getText().toString().trim());
			return HttpPara.HttpLoginRegister(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// The dialog is cancelled and the button re-enabled before the result is examined, so
			// this happens on every outcome, null included.
			LoadDialog.getInstance().cancelDialog();
			ok.setEnabled(true);
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				if ("true".equals(result.data)) {
					Intent intent = new Intent(LoginRegisterActivity.this, LoginRegisterOkActivity.class);
					intent.putExtra("phone", phone.getText().toString().trim());
					intent.putExtra("password", password.getText().toString().trim());
					// Derived from the section's visibility rather than from the radios directly;
					// the radio listeners keep the two in step.
					intent.putExtra("isRecommended", layout.getVisibility() == View.VISIBLE ? "on" : "off");
					intent.putExtra("recommCode", check.getText().toString().trim());
					startActivity(intent);
					finish();
				} else {
					MyToast.makeText(context, "手机号码已被注册", Toast.LENGTH_LONG).show();
				}
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "短信验证码错误", Toast.LENGTH_LONG).show();
			} else if ("7".equals(result.result)) {
				MyToast.makeText(context, "手机号码无效", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "短信验证码已过期", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Requests an SMS code for the trimmed phone with type "bz". Codes "3", "4", "9" and "10" get
	 * their own messages, SUCCESS confirms sending, and any other code reports failure.
	 */
	class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			
			return HttpPara.HttpLoginCaptcha("bz", phone.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (null == result) {
				MyToast.makeText(LoginRegisterActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
			} else if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else if ("10".equals(result.result)) {
				MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			}  else {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(LoginRegisterActivity.this, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
				} else {
					MyToast.makeText(LoginRegisterActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Same reply mapping as CaptchaTask, but it calls the voice-code request and words its
	 * messages for a phone call.
	 */
	class getVoiceCaptchaTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			
			return HttpPara.HttpLoginVoiceCaptcha("bz", phone.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (null == result) {
				MyToast.makeText(LoginRegisterActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
			} else if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else if ("10".equals(result.result)) {
				MyToast.makeText(context, "通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(LoginRegisterActivity.this, "语音验证码发送成功，请注意接听！", Toast.LENGTH_LONG).show();
				} else {
					MyToast.makeText(LoginRegisterActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			// isShouldHideInput returns false for a null view, so v is non-null when its window
			// token is read below.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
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
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// When no view has focus, or the focused view is not an EditText, the keyboard is left as
		// it is.
		return false;
	}
}
