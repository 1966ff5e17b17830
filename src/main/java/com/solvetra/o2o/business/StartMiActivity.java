/*
 * Launch screen that loads the saved user ids from shared preferences into Config and then routes
 * at once to one of three screens, finishing itself each time so it leaves no back-stack entry. A
 * true 'guide' flag, which is the default when the key is absent, opens the guide. Otherwise
 * stored ids mean a logged-in user: the main socket is restarted, the push alias is bound and the
 * main tabs open. Without ids the login screen opens. Resume and pause report the session to
 * analytics.
 */
package com.solvetra.o2o.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.fragment.MainTabActivity;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.ui.GuideActivity;
import com.solvetra.o2o.business.ui.LoginActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.util.SoundUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class StartMiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("activity:start");
		setContentView(R.layout.main_start);
		// 各种参数初始化
		SharedPreferences sp = getSharedPreferences(Config.BUSINESS_SP,
				Context.MODE_PRIVATE);
		// Missing keys default to the empty string, which the routing check below treats as not
		// logged in.
		Config.userId = sp.getString("userId", "");
		Config.userTypeId = sp.getString("userTypeId", "");
		System.out.println("id=" + Config.userId + "  TypeId="
				+ Config.userTypeId);
		// Obtains the shared sound helper here, at startup, and discards the reference.
		SoundUtil.getInstance();
		boolean showGuide = sp.getBoolean("guide", true);

		if (showGuide) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (!"".equals("" + Config.userId)
					&& !"".equals(Config.userTypeId)) {
				// 连接主socket
				BasicSocket basicSocket = BasicSocket
						.getInstance(getApplicationContext());
				// Quitting first drops a connection left from an earlier run before a fresh one is
				// opened.
				basicSocket.quitSocket();
				basicSocket.connect();
				MiPushClient.setAlias(this, Config.Alias + Config.userId, null);
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("login", -1);
				startActivity(intent);
				finish();
			}
		}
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

	class StartTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
		}
	}

}
