/*
 * Main screen: four tab fragments sit in a ViewPager under an underline indicator, and four bottom
 * layouts select pages on click and mirror the current page through setSelectBottom. The chosen
 * page is kept in the static Config.MainTabPage, so a new instance opens on the last tab. onCreate
 * also starts a one-time version check, whose reply may hand off to UpdateManager. onKeyDown turns
 * two back presses within two seconds into leaving for the home screen and ending the process.
 */
package com.solvetra.o2o.business.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.MainTabFragmentAdapter;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.library.bar.SystemBarTintManager;
import com.solvetra.o2o.business.library.viewpagerindicator.PageIndicator;
import com.solvetra.o2o.business.library.viewpagerindicator.UnderlinePageIndicator;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener { 

	private List<Fragment> list;
	private MainTabFragmentAdapter mAdapter;
	private ViewPager mPager ;
	/**
	 * Indexes 0 to 3 match the pager pages, and setSelectBottom indexes this array directly.
	 */
	private LinearLayout[] layout = new LinearLayout[4];
	public PageIndicator indicator;
	
	public TextView num;
	/**
	 * Starts true on each new instance, so the version check runs once per activity instance.
	 */
	private boolean initVersion = true;
	
	/**
	 * Badge text: below 1 hides the badge, 1 to 99 shows the number, and 100 or more shows 99+.
	 * For example, 0 hides it, 42 shows 42 and 150 shows 99+.
	 */
	public void setNum(int number){
		if (number < 1) {
			num.setVisibility(View.GONE);
		}else if (number < 100) {
			num.setVisibility(View.VISIBLE);
			num.setText(number+"");
		}else if (number >= 100) {
			num.setVisibility(View.VISIBLE);
			num.setText("99+");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.main_tab);
		
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 on, hence the version guard.
		if (Build.VERSION.SDK_INT >= 19) { 
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.red);
		
		if (initVersion) {
			new VersionTask().execute();
			initVersion = false;
		}
		
		init();
	}
	
	private void init(){
		
		num = (TextView) findViewById(R.id.main_tab_two_num);
		
		layout[0] = (LinearLayout) findViewById(R.id.main_tab_layout_one);
		layout[0].setOnClickListener(this);
		layout[1] = (LinearLayout) findViewById(R.id.main_tab_layout_two);
		layout[1].setOnClickListener(this);
		layout[2] = (LinearLayout) findViewById(R.id.main_tab_layout_three);
		layout[2].setOnClickListener(this);
		layout[3] = (LinearLayout) findViewById(R.id.main_tab_layout_four);
		layout[3].setOnClickListener(this);
		
		list = new ArrayList<Fragment>();
		list.add(new OrderFragment());
		list.add(new AdviceFragment());
		list.add(new ShopFragment());
		list.add(new SetFragment());
		
		mAdapter = new MainTabFragmentAdapter(getSupportFragmentManager(), list);
		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 keeps all four tab fragments alive whichever page is shown.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		
		indicator = (UnderlinePageIndicator) findViewById(R.id.tab_indicator);
		indicator.setViewPager(mPager);
		((UnderlinePageIndicator)indicator).setFades(false);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			
			public void onPageScrollStateChanged(int arg0) {}  
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			public void onPageSelected(int position) {
				setSelectBottom(position);
			}
		});

		// Restores the tab recorded in Config.MainTabPage: its page and its highlight.
		indicator.setCurrentItem(Config.MainTabPage);
		// Called directly because selecting the page the pager already shows fires no
		// onPageSelected. With old and new index equal, the clear-then-set leaves that layout
		// selected.
		setSelectBottom(Config.MainTabPage);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_layout_one: {
			indicator.setCurrentItem(0);
		} break;
		case R.id.main_tab_layout_two: {
			indicator.setCurrentItem(1);
		} break;
		case R.id.main_tab_layout_three: {
			indicator.setCurrentItem(2);
		} break;
		case R.id.main_tab_layout_four: {
			indicator.setCurrentItem(3);
		} break;
		}
	}
	
	public void setSelectBottom(int page){
		// Config.MainTabPage holds the last highlighted index, so clearing it first and then
		// setting page moves the highlight. For example, going from 1 to 3 clears layout 1,
		// selects layout 3 and stores 3. page must be 0 to 3.
		layout[Config.MainTabPage].setSelected(false);
		layout[page].setSelected(true);
		Config.MainTabPage = page;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tells Umeng analytics when this screen starts and stops being shown.
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	 @TargetApi(19)
	    private void setTranslucentStatus(boolean on) {
	        Window win = getWindow();
	        WindowManager.LayoutParams winParams = win.getAttributes();
	        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	        // Sets or clears only the translucent-status bit and leaves the other window flags as
	        // they were.
	        if (on) {
	            winParams.flags |= bits;
	        } else {
	            winParams.flags &= ~bits;
	        }
	        win.setAttributes(winParams);
	    }
	    
	    /**
	     * Time of the last back press that showed the toast; starting at 0 means the first press
	     * always shows it.
	     */
	    long exitTime = 0;
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean back = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a first press at time t shows the toast. A second press at t+1500 ms
				// exits, while one at t+2500 ms shows the toast again and restarts the window.
				if ((System.currentTimeMillis() - exitTime) > 2000) {  
					MyToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				}
				// Back presses are consumed in both branches; other keys go to the default
				// handling.
				back = true;
			} else {
				back = super.onKeyDown(keyCode, event);
			}
			return back;
		}
				
		//检测版本
		class VersionTask extends AsyncTask<Void, Void, InvokeResult<String>>{
			@Override
			protected void onPostExecute(InvokeResult<String> result) {
				super.onPostExecute(result);
				// A null result shows msg0 and a true b shows msg1; otherwise the result code
				// picks the branch.
				if (result == null) {
					//网络异常
					MyToast.makeText(MainTabActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				} else {
					if (result.b) {
						MyToast.makeText(MainTabActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
					} else {
						// Codes are compared as text, and the empty-string concatenation turns the
						// value into its string form. Codes 6 and 15 both start UpdateManager with
						// the returned data, while 11 and any other code do nothing.
						if ("6".equals(result.result)) {
							UpdateManager mUpdateManager = new UpdateManager(MainTabActivity.this,result.data,""+result.result);
							mUpdateManager.checkUpdate();
						} else if ("11".equals(""+result.result)) {
							//不做更新
						} else if ("15".equals(""+result.result)) {
							UpdateManager mUpdateManager = new UpdateManager(MainTabActivity.this,result.data,""+result.result);
							mUpdateManager.checkUpdate();
						}
					}
				}
			}
			
			@Override
			protected InvokeResult<String> doInBackground(Void... params) {
				InvokeResult<String> result = null;
				PackageManager packageManager = getPackageManager();
				String versionName = "";
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
					// If the package lookup fails, versionName stays empty and the check is still
					// sent.
					versionName = packInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The request runs here, off the main thread, because Android disallows network
				// calls on the main thread.
				result = HttpPara.HttpSetVersion("business",""+versionName);
				return result;
			}
		}
}
