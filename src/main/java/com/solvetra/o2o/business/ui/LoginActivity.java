/*
 * Phone-and-password login screen for the merchant client. onCreate blanks the stored userId and
 * userTypeId and resets the Config page indexes. onStart prefills the phone number saved by the
 * last successful login. LoginTask sends the credentials through HttpPara.HttpLogin and turns the
 * result code into a message. On success it saves the phone and ids to preferences and Config,
 * reconnects BasicSocket, sets the push alias, then opens MainTabActivity and finishes. A second
 * Back press within two seconds exits the app, and a touch outside the focused EditText hides the
 * keyboard.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.TcpOnlineBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.LoginDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MyInitActivity implements View.OnClickListener {
	private Context context;
	
	private EditText name;
	private EditText password;
	private Button ok;
	private TextView reset;
	private TextView register;
	/**
	 * Read from the "login" extra, which defaults to 1 when absent. The success path opens
	 * MainTabActivity whichever value it holds.
	 */
	int first = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		Log.e("LoginActivity", "LoginActivity  onCreate");
		setContentView(R.layout.main_login);
		context = this;
		init();

		// Because this runs on every creation, the stored user identity stays empty until the next
		// successful login writes it again.
		SharedPreferences sp = getSharedPreferences(
				Config.BUSINESS_SP, Context.MODE_PRIVATE);		
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userId", "");
		edit.putString("userTypeId", "");
		edit.commit();	
		// Both page indexes are reset, so the main tab screen starts on page 0 after login.
		Config.OrderPage=0;	
		Config.MainTabPage=0;
	}

	private void init() {
		name = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		
		ok = (Button) findViewById(R.id.login_ok);
		ok.setOnClickListener(this);
		
		reset = (TextView) findViewById(R.id.login_reset);
		reset.setOnClickListener(this);
		
		register = (TextView) findViewById(R.id.login_register);
		register.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
		Log.e("LoginActivity", "LoginActivity  onStart");
		SharedPreferences lsp = getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
		String phoneStr = lsp.getString("phone", "");
		// Only saved values longer than 10 characters are prefilled, in line with the 11-character
		// check on submit.
		if(phoneStr.length() > 10){
				name.setText(phoneStr);
		}
		first = getIntent().getIntExtra("login", 1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_ok:
			// The trimmed input must be exactly 11 characters and begin with "1". For example, "1"
			// followed by ten digits passes, while 10 characters or a leading "2" shows the
			// phone-number toast.
			if( name.getText().toString().trim().length() == 11 &&
					"1".equals(name.getText().toString().trim().substring(0, 1))){
				if("".equals(password.getText().toString().trim())){
					MyToast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				}else{					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mobile", name.getText().toString().trim());
					map.put("password", password.getText().toString().trim());
					map.put("type", "b");//type 为 b 用户时，是商家客户端
					// The dialog is closed at the start of LoginTask.onPostExecute, whatever the
					// outcome.
					LoadDialog.getInstance().showDialog(context);
					new LoginTask().execute(map);
				}
			}else{
				MyToast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.login_reset:
			Intent intent = new Intent(this, LoginPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_register:
			Intent rintent = new Intent(this, LoginRegisterActivity.class);
			startActivity(rintent);
			break;
		default:
			break;
		}
	}
	
	class LoginTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<LoginBean>> {
		@Override
		protected InvokeResult<LoginBean> doInBackground(Map<String, Object>... params) {
			return HttpPara.HttpLogin(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<LoginBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(LoginActivity.this, R.string.msg0, Toast.LENGTH_LONG)
				.show();
			}else{

				// result.b is checked before the result code, so when it is true the msg1 toast is
				// shown whatever the code is.
				if(result.b){
					MyToast.makeText(LoginActivity.this, R.string.msg1, Toast.LENGTH_LONG)
					.show();
				}else if("3".equals(result.result)){
					MyToast.makeText(LoginActivity.this, "手机号码未注册！", Toast.LENGTH_LONG)
					.show();
				}else if("4".equals(result.result)){
					MyToast.makeText(LoginActivity.this, "密码错误！", Toast.LENGTH_LONG)
					.show();
				}else if("13".equals(result.result)){
					MyToast.makeText(context, "首次登陆需要修改密码！", Toast.LENGTH_LONG)
					.show();
					// Code "13" means the first login requires a password change, so the
					// LoginDialog is opened for it here.
					LoginDialog dialog = new LoginDialog(context, R.style.login_dialog);
					dialog.show();
				}else if("SUCCESS".equals(result.result)){//登陆成功
					//sharedpreferences保存到本地
					SharedPreferences sp = getSharedPreferences(
							Config.BUSINESS_SP, Context.MODE_PRIVATE);		
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("phone", name.getText().toString().trim());
					// The ids are turned into strings by concatenating with "", and the same
					// values go to preferences, TcpOnlineBean and Config.
					edit.putString("userId", ""+result.data._id);
					edit.putString("userTypeId", ""+result.data._typeId);
					edit.commit();
					
					TcpOnlineBean bean = new TcpOnlineBean();
					bean.userId = ""+result.data._id;
					bean.userTypeId = ""+result.data._typeId;
					Config.userId = ""+result.data._id;
					Config.userTypeId=""+result.data._typeId;

					if(!"".equals(""+Config.userId) && !"".equals(Config.userTypeId)){
						BasicSocket msock = BasicSocket.getInstance(getApplicationContext());
						// Quitting before connecting replaces any existing socket connection with
						// one made after the new user id is set in Config.
						msock.quitSocket();
						msock.connect();	
						// The push alias is Config.Alias followed by the user id.
						MiPushClient.setAlias(context, Config.Alias+Config.userId, null);
					}else{
						MyToast.makeText(LoginActivity.this, "返回为空", Toast.LENGTH_LONG).show();
					}	
					
					if(first == -1){
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						startActivity(intent);
					}
					// Finishing removes the login screen, so Back from the main tabs does not
					// return here.
					finish();
					
				}else{
					// Any other result code lands here and clears the password field.
					MyToast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG)
					.show();
					password.setText("");
				}

			}
			
		}

	}
	
	/**
	 * Time of the last Back press that showed the toast. It starts at 0, so the first press always
	 * shows it.
	 */
	long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With a press at time t, a second press at t+1500 ms goes to the home screen and
			// calls System.exit(0). A second press at t+2500 ms shows the toast again and restarts
			// the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);

				System.exit(0);
			}
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent = false;
		// On ACTION_DOWN the keyboard is hidden first if needed, and then normal dispatch runs.
		// Other actions go to the window directly and fall back to onTouchEvent when the window
		// does not consume them.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
		    if (isShouldHideInput(v, ev)) {
		                
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) {
		           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		           }
		          }
			dispatchTouchEvent = super.dispatchTouchEvent(ev);      
		}
		else{
			if(getWindow().superDispatchTouchEvent(ev)){
				dispatchTouchEvent = true;
			}
			else{
				dispatchTouchEvent = onTouchEvent(ev);
			}
		}		
		return dispatchTouchEvent;
	}
	
    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * For example, a field at left 20 and top 100, with width 300 and height 50, keeps the
     * keyboard only for 20 < x < 320 and 100 < y < 150.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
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

	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
