/*
 * Lists the merchant's chat contacts from the local LinkmanManager store and keeps them current
 * from broadcasts. onCreate registers the receiver before building the views. onStart highlights a
 * tab, opens a new LinkmanManager and runs InitTask, which queries the store off the main thread
 * and installs a new AdviceAdapter over the result. The receiver edits entries of userList in
 * place, changing online state, unread count and last message, or it replaces or extends the list;
 * the tab clicks and InitTask reassign userList, so they decide which list those edits reach.
 * Pressing back twice within two seconds leaves the app.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.AdviceAdapter;
import com.solvetra.o2o.business.bean.TcpLinkmanBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.uictrl.BottomView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 咨询好友
 */
public class AdviceActivity extends MyActivity implements View.OnClickListener {
	private String TAG = "AdviceActivity";
	private Context context;
	private TextView recent;
	private TextView attention;
	private ListView list;
	private AdviceAdapter adapter;

	LinkmanManager manager;
	BottomView bottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_advice);

		context = this;

		// The receiver is registered in onCreate and released only in onDestroy, so updates keep
		// arriving while the screen is in the background.
		RegReceiver();// 注册广播 接收消息并处理

		System.out.println("activity:advice");
		init();// 初始化窗体

		// 底部导航
		View view = findViewById(R.id.bottom_layout);
		bottomView = new BottomView(this, view, 1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// manager is created here and not in onCreate; the tab clicks and InitTask both use it.
		manager = new LinkmanManager(this);
		// number picks the tab. A value of 0 highlights recent and loads manager.query(); any
		// other value highlights attention and loads manager.queryOnLine(). InitTask checks the
		// same field.
		if (number == 0) {
			// 参与的 高亮
			recent.setTextColor(Color.parseColor("#F36334"));
			recent.setBackgroundColor(Color.parseColor("#FFFFFF"));

			attention.setTextColor(Color.parseColor("#FFFFFF"));
			attention.setBackgroundResource(R.drawable.shape_tab_select);
		} else {
			// 全部 高亮
			recent.setTextColor(Color.parseColor("#FFFFFF"));
			recent.setBackgroundResource(R.drawable.shape_tab_select);
			attention.setTextColor(Color.parseColor("#F36334"));
			attention.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// 加载数据
		LoadDialog.getInstance().showDialog(context);
		new InitTask().execute();
	}

	/**
	 * 初始化窗体
	 */
	private void init() {
		recent = (TextView) findViewById(R.id.advice_recent);// 参与的
		recent.setOnClickListener(this);
		attention = (TextView) findViewById(R.id.advice_attention);// 最近的
		attention.setOnClickListener(this);
		list = (ListView) findViewById(R.id.advice_list);
		// Broadcasts can come before InitTask ends, so the list has an adapter from the start.
		adapter = new AdviceAdapter(this, userList);
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_recent:// 参与的 高亮
			// Tab clicks query on the main thread and pass the new userList to the adapter, so
			// later broadcasts edit the rows now shown.
			userList = manager.query();
			adapter.SetList(userList);
			recent.setTextColor(Color.parseColor("#F36334"));
			recent.setBackgroundColor(Color.parseColor("#FFFFFF"));

			attention.setBackgroundResource(R.drawable.shape_tab_select);
			attention.setTextColor(Color.parseColor("#FFFFFF"));

			break;
		case R.id.advice_attention:// 全部 高亮
			userList = manager.queryOnLine();
			adapter.SetList(userList);
			recent.setTextColor(Color.parseColor("#FFFFFF"));
			recent.setBackgroundResource(R.drawable.shape_tab_select);

			attention.setTextColor(Color.parseColor("#F36334"));
			attention.setBackgroundColor(Color.parseColor("#FFFFFF"));

			break;
		}
	}

	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it, so a
	 * repeated call of either does nothing.
	 */
	private boolean isReceiver = true;
	private List<TcpUsersBean> userList = new ArrayList<TcpUsersBean>();
	private int number = 0;
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each branch matches _userId._id against the sender id in the broadcast extra. The
			// ONLINE, SAY and OFFLINE branches stop at the first match, so duplicate ids update
			// only the first entry.
			if (action.equals(Config.ONLINE)) {
				// 在线用户
				TcpOffOnLineBean mbean = (TcpOffOnLineBean) intent
						.getSerializableExtra(Config.ONLINE);
				for (TcpUsersBean tcb : userList) {
					if (tcb._userId._id.equals(mbean.from)) {
						tcb._userId.onOffLine = mbean.status;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (action.equals(Config.LINKMAN)) {
				TcpLinkmanBean tcp = (TcpLinkmanBean) intent
						.getSerializableExtra(Config.LINKMAN);
				// The shown list is the one the other broadcasts update.
				userList = tcp.users;
				adapter.SetList(userList);
			}
			if (action.equals(Config.SAY)) {
				TcpSayBean bean = (TcpSayBean) intent
						.getSerializableExtra(Config.SAY);
				for (TcpUsersBean ubean : userList) {
					if (ubean._userId._id.equals(bean.from)) {
						// A chat message raises the contact's unread count by one and shows the
						// message text as its signature line.
						ubean._userId.number++;
						ubean._userId.signature = bean.msg;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (action.equals(Config.OFFLINE)) {
				// 下线更新好友状态
				TcpOnOffLineBean bean = (TcpOnOffLineBean) intent
						.getSerializableExtra(Config.OFFLINE);
				for (TcpUsersBean mBean : userList) {
					if (mBean._userId._id.equals(bean.from)) {
						mBean._userId.onOffLine = bean.status;
						adapter.notifyDataSetChanged();
						// After an offline status change, InitTask reloads the list from the store
						// and replaces the adapter when it ends.
						new InitTask().execute();
						break;
					}
				}
			}
			if (action.equals(Config.SAY_STATS)) {
			}
			if (action.equals(Config.OFFLINEMSG)) {
				// 离线消息通知
				TcpOffLineMsgBean ads = (TcpOffLineMsgBean) intent
						.getSerializableExtra(Config.OFFLINEMSG);

				if (ads.msgs != null) {
					// Each contact whose id matches a batch gains that batch's message count; e.g.
					// batches of 3 and 2 from one sender add 5. There is no break, so every
					// duplicate of a contact gets the count.
					for (TcpOffMsgBean bean : ads.msgs) {
						for (TcpUsersBean ubean : userList) {
							if (bean.from.equals(ubean._userId._id)) {
								ubean._userId.number += bean.msgs.size();
							}
						}
					}
				}
			}
			if (action.equals(Config.LINKMAN_ADD)) {
				TcpUsersBean mbean = (TcpUsersBean) intent
						.getSerializableExtra(Config.LINKMAN_ADD);
				// The contact is added only if no entry has the same id; TextUtils.equals counts
				// two null ids as equal.
				if (adapter != null) {
					boolean isNew = true;
					if (userList != null) {
						for (TcpUsersBean mb : userList) {
							if (TextUtils.equals(mb._userId._id, mbean._userId._id)) {
								isNew = false;
							}
						}
					}
					if (isNew) {
						adapter.addBean(mbean);
					}
				}
			}
		}
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ONLINE);
		filter.addAction(Config.LINKMAN);
		filter.addAction(Config.SAY);
		filter.addAction(Config.OFFLINE);
		filter.addAction(Config.SAY_STATS);
		filter.addAction(Config.OFFLINEMSG);
		filter.addAction(Config.LINKMAN_ADD);

		if (isReceiver) {
			android.util.Log.e(TAG, "注册广播");
			registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
		// The bottom bar holds its own receiver, which is released here along with this one.
		bottomView.UnRegReceiver();
	}

	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// exitTime starts at 0, so the first press shows the hint. A second press 1500 ms
			// later exits; one 2500 ms later only shows the hint again and restarts the two-second
			// window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The home screen is brought up before System.exit(0) ends the process.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				System.exit(0);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	class InitTask extends AsyncTask<Void, Void, List<TcpUsersBean>> {
		@Override
		protected void onPostExecute(List<TcpUsersBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			// A new adapter is built on each run, and from then on the adapter field used by the
			// receiver and the tab clicks refers to it.
			adapter = new AdviceAdapter(AdviceActivity.this, result);
			list.setAdapter(adapter);
			bottomView.SetAdvice(0);
		}

		@Override
		protected List<TcpUsersBean> doInBackground(Void... params) {
			if (number == 0) {
				// 参与的
				userList = manager.query();
			} else {
				// 全部 高亮
				userList = manager.queryOnLine();
			}
			return userList;

		}
	}

}
