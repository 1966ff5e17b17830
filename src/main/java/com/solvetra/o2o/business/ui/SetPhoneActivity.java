/*
 * Changes the account's phone number: the user types a new number, requests a captcha and submits
 * it together with the account password. The captcha button starts a countdown and sends either a
 * voice or an SMS captcha request. A receiver registered in onCreate and removed in onDestroy
 * fills the code field from Config.SMS_NUMBER broadcasts. The ok button validates the fields and
 * runs PhoneTask, which maps the HttpSetPhone result codes to toasts. On "SUCCESS" PhoneTask saves
 * the number, opens SetAccountActivity, broadcasts Config.SET_ACCOUNT and finishes.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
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
import com.solvetra.o2o.business.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SetPhoneActivity extends MyActivityTouch implements View.OnClickListener {

	private Context context;
    private ImageView exit;                         //返回按钮
    private TextView voice_captcha;
    private EditText phone;							//手机号
    private EditText code;							//验证码
    private MyCountDownButton captcha;						//获取验证码
    private Button ok;								//下一步
    private EditText password;						//账户密码
    private String phoneStr;	//原手机号码，新号码不可与之相同
    
    private String htmlPart1;                      //拨打电话的提示
    private String htmlPart2;
    private String htmlPart3;
    
    /**
     * True means the receiver is not registered; RegReceiver and UnRegReceiver flip it so each
     * register is matched by at most one unregister.
     */
    boolean isReceiver=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_phone);
		context = this;
		init();
		RegReceiver();

	}
	private void init() {
		exit = (ImageView)findViewById(R.id.phone_exit);
		exit.setOnClickListener(this);
		phone = (EditText)findViewById(R.id.phone_phone);
		code = (EditText)findViewById(R.id.phone_code);
		password = (EditText)findViewById(R.id.phone_password);
		captcha = (MyCountDownButton)findViewById(R.id.phone_captcha);
		captcha.setOnClickListener(this);
		voice_captcha = (TextView)findViewById(R.id.voice_captcha);
		
		ok = (Button)findViewById(R.id.phone_ok);
		ok.setOnClickListener(this);
		// The "phone" extra is required, since both click paths call equals on phoneStr.
		phoneStr=getIntent().getStringExtra("phone");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.phone_exit:
			finish();
			break;
		case R.id.phone_ok:
			
			// This compares against the untrimmed text, so " 13800000000" with a leading space is
			// not caught here even when it matches the old number once trimmed.
			if(phoneStr.equals(phone.getText().toString())){
				MyToast.makeText(SetPhoneActivity.this, "已是该手机号码！", Toast.LENGTH_LONG).show();
			break;
			}
			
			
			// A number needs exactly 11 characters and a leading "1", both checked on the trimmed
			// text. The password must be 6 to 20 characters untrimmed, and the captcha only needs
			// one non-blank character.
			if(!(phone.getText().toString().trim().length()==11) || !"1".equals(phone.getText().toString().trim().substring(0,1))){
				MyToast.makeText(SetPhoneActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				break;
			}
			if (password.getText().toString().length()<6 || password.getText().toString().length()>20) {
				MyToast.makeText(context, "密码长度为6-20位!", Toast.LENGTH_LONG).show();
				break;
			}
			if(code.getText().toString().trim().length()<1){
				MyToast.makeText(SetPhoneActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
				break;
			}
			// The dialog shown here is closed in PhoneTask.onPostExecute.
			LoadDialog.getInstance().showDialog(context);
			new PhoneTask().execute();
			break;
		case R.id.phone_captcha:
			if(phoneStr.equals(phone.getText().toString())){
				MyToast.makeText(SetPhoneActivity.this, "已是该手机号码！", Toast.LENGTH_LONG).show();
			break;
			}
			
			// Same number rule as the ok path: "13800000000" passes, while "23800000000" fails on
			// its first character.
			if(phone.getText().toString().trim().length()==11 && "1".equals(phone.getText().toString().trim().substring(0, 1))){
				captcha.start();
				//倒计时未结束时获取语音验证码，否则获取短信验证码
				if(captcha.COUNT_TIME>1){
					htmlPart1 = "<font color=\"#000000\">电话拨打中，请留意</font>";
					htmlPart2 = "<font color=\"#F36334\"  size=\"28dp\">010-5550xxxx</font>";
					htmlPart3 = "<font color=\"#000000\">的电话</font>";
					// The three HTML fragments are joined and rendered through Html.fromHtml as
					// the calling hint.
					voice_captcha.setText(Html.fromHtml(htmlPart1+htmlPart2+htmlPart3));
					new getVoiceCodeTask().execute();
				}else{
				new CodeTask().execute();
				}
			}else
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			break;
		}
	}
	//短信验证码广播接收器
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action="+action);
			// The filter admits only Config.SMS_NUMBER, so this check holds for every broadcast
			// this receiver is registered for.
			if(action.equals(Config.SMS_NUMBER)){
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				// The SMS text from the extra goes through StringUtil.getNumber, and the result
				// replaces whatever is in the code field.
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		  }
	};

	/**
	 * 注册短信验证码广播
	 */
	void RegReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.SMS_NUMBER);
		if(isReceiver){
			registerReceiver(broadcastReceiver, intentFilter);
			isReceiver=false;
		}
	}
	/**
	 * 取消广播
	 */
	void UnRegReceiver(){
		if(!isReceiver){
			unregisterReceiver(broadcastReceiver);
			isReceiver=true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isReceiver flag guards this call, so unregisterReceiver only runs if RegReceiver
		// actually registered the receiver.
		UnRegReceiver();
	}
	
	class CodeTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg0,Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg1,Toast.LENGTH_LONG).show();
			}else{
				// Concatenating with "" turns a null result into "null", which takes the else
				// branch. That branch likewise shows "null" when msg is null.
				if("SUCCESS".equals(""+result.result)){
					MyToast.makeText(SetPhoneActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
				}else{
					MyToast.makeText(SetPhoneActivity.this, ""+result.msg,Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// "bm" is the same type value PhoneTask sends in its map.
			return HttpPara.HttpResetCode("bm",""+phone.getText().toString().trim());
		}
	}
	
	class PhoneTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg0,Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg1,Toast.LENGTH_LONG).show();
			}else if("2".equals(result.result)){
				MyToast.makeText(SetPhoneActivity.this, "手机号码无效！", Toast.LENGTH_LONG).show();
			}else if("3".equals(result.result)){
				MyToast.makeText(context, "密码错误！", Toast.LENGTH_LONG).show();
			}else if("6".equals(result.result)){
				MyToast.makeText(SetPhoneActivity.this,"手机号码已被占用！", Toast.LENGTH_LONG).show();
			}else if("4".equals(result.result)){
				MyToast.makeText(SetPhoneActivity.this, "验证码错误！", Toast.LENGTH_LONG).show();
			}else if("9".equals(result.result)){
				MyToast.makeText(SetPhoneActivity.this, "验证码过期！", Toast.LENGTH_LONG).show();
			}else{
				if("SUCCESS".equals(result.result)){
					// commit writes the new number synchronously on the UI thread, before
					// SetAccountActivity is started.
					SharedPreferences sp=getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("phone", phone.getText().toString().trim());
					editor.commit();
					Intent intent = new Intent(SetPhoneActivity.this,SetAccountActivity.class);
					intent.putExtra("phone", phone.getText().toString().trim());
					startActivity(intent);
					MyToast.makeText(context, "更换手机号码成功", Toast.LENGTH_LONG).show();
					Intent setAccount = new Intent();
					setAccount.setAction(Config.SET_ACCOUNT);
					sendBroadcast(setAccount);
					LocalBroadcastManager.getInstance(SetPhoneActivity.this).sendBroadcast(setAccount);
					finish();
				}else{
					MyToast.makeText(context, "更换手机号码失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			// The password is trimmed here, but its length was checked untrimmed: "abcdef " passes
			// as 7 characters and is sent as "abcdef".
			map.put("password", password.getText().toString().trim());
			map.put("type", "bm");
			return HttpPara.HttpSetPhone(map);
		}
	}
	
	class getVoiceCodeTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg0,Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetPhoneActivity.this, R.string.msg1,Toast.LENGTH_LONG).show();
			}else{
				if("SUCCESS".equals(""+result.result)){
					MyToast.makeText(SetPhoneActivity.this, "语音验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
				}else{
					MyToast.makeText(SetPhoneActivity.this, ""+result.msg,Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// The voice request uses the same "bm" type and trimmed number as the SMS request.
			return HttpPara.HttpLoginVoiceCaptcha("bm",""+phone.getText().toString().trim());
		}
	}
}
