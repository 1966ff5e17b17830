/*
 * Lets the user change the account password. onClick checks the three fields in order and stops at
 * the first failure with a toast; only when all checks pass does it show the loading dialog and
 * start PassTask. PassTask sends the old and new passwords through HttpPara.HttpSetPass. Its
 * onPostExecute closes the dialog and turns the InvokeResult into a toast. On "SUCCESS" it
 * announces Config.SET_ACCOUNT and finishes.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.HashMap;
import java.util.Map;

public class SetPassActivity extends MyActivity implements View.OnClickListener {

	private Context context;                        //上下文
    private EditText old;							//旧密码
    private EditText first;							//新密码
    private EditText again;							//再次输入新密码
    private Button ok;								//保存按钮
    private ImageView exit;                         //返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		context = this;
		init();
	}
	
	private void init(){
		old = (EditText)findViewById(R.id.password_old);
		first = (EditText)findViewById(R.id.password_first);
		again = (EditText)findViewById(R.id.password_again);
		ok = (Button)findViewById(R.id.password_ok);
		ok.setOnClickListener(this);
		exit = (ImageView)findViewById(R.id.password_exit);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.password_exit:
			finish();
			break;
		case R.id.password_ok:
			// The old password is only checked for being empty and is not trimmed, so a field of
			// spaces passes this check.
			if("".equals(old.getText().toString())){
				MyToast.makeText(SetPassActivity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// The new password must be 6 to 20 characters counted untrimmed; for example 5 or 21
			// characters stop here.
			if(first.getText().toString().length()>20 || first.getText().toString().length()<6){
				MyToast.makeText(SetPassActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// The match is made on trimmed text, so "abcdef " and "abcdef" count as equal.
			if(!first.getText().toString().trim().equals(again.getText().toString().trim())){
				MyToast.makeText(SetPassActivity.this, "再次输入新密码不一致", Toast.LENGTH_LONG).show();
				break;
			}
			LoadDialog.getInstance().showDialog(context);
			new PassTask().execute();
			break;
		}
	}
	
	class PassTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result gives msg0 and a set b flag gives msg1. Otherwise only "SUCCESS"
			// counts as success, and any other result string is reported as a wrong old password.
			if(result == null){
				MyToast.makeText(SetPassActivity.this, R.string.msg0,Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetPassActivity.this, R.string.msg1,Toast.LENGTH_LONG).show();
			}else{
				if("SUCCESS".equals(result.result)){
					MyToast.makeText(SetPassActivity.this, "重设密码成功", Toast.LENGTH_LONG).show();
					Intent setAccount = new Intent();
				  	setAccount.setAction(Config.SET_ACCOUNT);
				  	sendBroadcast(setAccount);
				  	// The same intent goes out both as a system broadcast and through
				  	// LocalBroadcastManager, so receivers registered either way get SET_ACCOUNT.
				  	LocalBroadcastManager.getInstance(SetPassActivity.this).sendBroadcast(setAccount);
					finish();
				}else{
					MyToast.makeText(SetPassActivity.this, "旧密码不正确", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Newlines become spaces before trimming, so an inner newline is sent as a space.
			map.put("password", old.getText().toString().replace('\n', ' ').trim());
			// The confirmation field is sent as the new password; onClick already required its
			// trimmed text to equal the first field's.
			map.put("newPassword", again.getText().toString().replace('\n', ' ').trim());
			return HttpPara.HttpSetPass(map);
		}
		
	}
}
