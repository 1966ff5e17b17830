/*
 * Shows the settings tab: each start fetches the shop settings, shows the avatar and puts name and
 * mobile together in one text view, and keeps the SetBean to hand to SetAccountActivity as the
 * "set" extra. Rows open the account, shop or system settings screens or the dialer. The bottom
 * bar is bound in onCreate and its receiver unregistered in onDestroy. Back pressed twice within
 * two seconds goes to the home screen and ends the process; Umeng session tracking runs in
 * onResume and onPause.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.BottomView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SetActivity extends MyInitActivity implements View.OnClickListener {
	// 界面控件
	private LinearLayout account, shop, system;
	private AsyncImageView img;
	private TextView text;
	private LinearLayout phone;
	// 上下文内容
	private Context context;
	// 店铺设置
	SetBean bean = new SetBean();
	private List<Integer> noticeList;
	BottomView bottomView;
	boolean isReceiver;
	/**
	 * Time of the last back press; starting at 0 makes the first press always show the toast.
	 */
	long exitTime = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("activity:set");
		isReceiver = true;
		this.context = this;
		
		setContentView(R.layout.main_set);

		init();
		View v_bottom=findViewById(R.id.bottom_layout);
		bottomView=new BottomView(this,v_bottom,3);
	}

	// 控件初始化
	private void init() {
		account = (LinearLayout) findViewById(R.id.set_account);
		account.setOnClickListener(this);
		shop = (LinearLayout) findViewById(R.id.set_shop);
		shop.setOnClickListener(this);
		system = (LinearLayout) findViewById(R.id.set_system);
		system.setOnClickListener(this);
		img = (AsyncImageView) findViewById(R.id.set_img);
		text = (TextView) findViewById(R.id.set_text);
		phone=(LinearLayout)findViewById(R.id.set_phone);
		phone.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Settings are refetched on every start; SetTask cancels the dialog on every outcome.
		LoadDialog.getInstance().showDialog(context);
		new SetTask().execute();

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_account:
			Intent intent = new Intent(SetActivity.this,
					SetAccountActivity.class);
			Bundle b = new Bundle();
			if (this.bean != null) {
				b.putSerializable("set", this.bean);
			}
			intent.putExtras(b);
			startActivity(intent);

			break;

		case R.id.set_shop:
			Intent intent2 = new Intent(SetActivity.this,
					SetShopActivity.class);
			startActivity(intent2);

			break;

		case R.id.set_system:
			Intent intent3 = new Intent(SetActivity.this,
					SetSystemActivity.class);
			startActivity(intent3);

			break;
		case R.id.set_phone:
			Intent intent4 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:000-00000000"));
			startActivity(intent4);
			break;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		bottomView.UnRegReceiver();//反注册广播
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Presses at t and t+1500 ms exit; a second press at t+2500 ms only toasts again and
			// resets the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);  
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				// The home screen is started first, then the whole process is ended.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 下载店铺设置
	class SetTask extends AsyncTask<Void, Void, SetBean> {

		@Override
		protected SetBean doInBackground(Void... params) {
			return HttpPara.HttpSet();
		}

		@Override
		protected void onPostExecute(SetBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			if (result == null) {
				MyToast.makeText(SetActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b == true) {// 访问错误
				MyToast.makeText(SetActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}

			if (result != null) {
				if (result.imgUrl != null && result.imgUrl.length() > 0) {
					img.setUrl(Config.ImgServer + result.imgUrl + Config.ImgLast);
				}
				// The text shows two lines, name then mobile, with a placeholder for each missing
				// value.
				if (result._shopId != null) {
					text.setText(((result._shopId.name == null) ? "暂无店名信息" : (result._shopId.name))
							+ "\n"
							+ ((result.mobile == null) ? "暂无手机号码信息" : (result.mobile)));
				} else {
					text.setText("暂无店名信息\n"
							+ ((result.mobile == null) ? "暂无手机号码信息" : (result.mobile)));
				}

				// Stored only after a non-null, error-free result, so a failed fetch keeps the
				// previous bean.
				bean = result;
			}
		}

	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Umeng's session tracking needs onResume and onPause to be reported in pairs.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    
}
