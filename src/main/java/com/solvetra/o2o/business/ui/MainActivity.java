/*
 * Shows the shop home screen: three entry tiles each open their own screen, and a shared bottom
 * bar is built over bottom_layout. onCreate inflates the layout, wires the tiles in init, then
 * creates the BottomView. onDestroy unregisters that bar's receiver. A first back press only
 * warns, and a second press within two seconds sends the user home and ends the process. Resume
 * and pause are forwarded to MobclickAgent for analytics sessions.
 */
package com.solvetra.o2o.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.uictrl.BottomView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends MyInitActivity implements View.OnClickListener {

	public LinearLayout manager;
	public ImageView managerImg;
	public TextView managerText;

	public LinearLayout activities;
	public ImageView activitiesImg;
	public TextView activitiesText;

	public LinearLayout learning;
	public ImageView learningImg;
	public TextView learningText;

	/**
	 * Time in ms of the last warning back press. Starting at 0 means the first press always lands
	 * in the warning branch.
	 */
	long exitTime = 0;

	BottomView bottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("activity:shop");
		setContentView(R.layout.main_shop);
		init();

		View bottom = findViewById(R.id.bottom_layout);
		// Kept in a field because onDestroy must unregister its receiver.
		bottomView = new BottomView(this, bottom, 2);

	}

	/**
	 * Only the three containers get the click listener, so every tap reaches onClick through them.
	 */
	private void init() {

		manager = (LinearLayout) findViewById(R.id.main_manager);
		manager.setOnClickListener(this);

		managerImg = (ImageView) findViewById(R.id.main_manager_img);

		managerText = (TextView) findViewById(R.id.main_manager_text);

		activities = (LinearLayout) findViewById(R.id.main_activities);
		activities.setOnClickListener(this);
		activitiesImg = (ImageView) findViewById(R.id.main_activities_img);

		activitiesText = (TextView) findViewById(R.id.main_activities_text);

		learning = (LinearLayout) findViewById(R.id.main_learning);
		learning.setOnClickListener(this);
		learningImg = (ImageView) findViewById(R.id.main_learning_img);

		learningText = (TextView) findViewById(R.id.main_learning_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.main_manager:

			Intent intent = new Intent(this, ManagerActivity.class);
			startActivity(intent);

			break;

		case R.id.main_activities:

			Intent activitiesIntent = new Intent(this,
					ActivitiesActivity.class);
			startActivity(activitiesIntent);

			break;

		case R.id.main_learning:

			Intent learningIntent = new Intent(this, LeaningActivity.class);
			startActivity(learningIntent);

			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bottomView.UnRegReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a warning at t=10000 stores exitTime. A press at 11500 is 1500 ms later and
			// exits. A press at 12500 is 2500 ms later, so it warns again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				handled = true;
			} else {
				// The home screen is launched before System.exit(0) ends the process, so the user
				// lands on the launcher.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startMain);
				System.exit(0);
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
