/*
 * Shows order notices. onStart loads the stored notices from NoticeManager in NoticeTask and hands
 * them to the adapter. A receiver registered from onCreate to onDestroy adds live ORDER and
 * NOTICE_OFFORDERMSG broadcasts to the top of the same adapter. Leaving the screen has two side
 * effects: onPause updates the linkman store with Config.TcpNotice, and onStop sends SOCKET_EXIT
 * both as a normal and as a local broadcast.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.AdviceOrderAdapter;
import com.solvetra.o2o.business.bean.TcpDataBean;
import com.solvetra.o2o.business.bean.TcpNoticesBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.uictrl.LoadDialog;

import java.util.List;

/**
 * 订单消息
 */
public class AdviceOrderActivity extends MyActivity implements View.OnClickListener {

	private ListView listView;
	private AdviceOrderAdapter adapter;
	private NoticeManager manager;
	private ImageView exit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_order);
		init();
		RegReceiver();// 注册广播 接收消息并处理
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.order_exit);
		exit.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.order_list);

		adapter = new AdviceOrderAdapter(this);
		listView.setAdapter(adapter);
		// The manager is created in init, before onStart first runs NoticeTask, which depends on
		// it.
		manager = new NoticeManager(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoadDialog.getInstance().showDialog(this);
		// This runs on every start, so returning to the screen reloads the list from the store
		// through SetList.
		new NoticeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_exit:
			finish();
			break;
		}
	}

	private boolean isReceiver = true;
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.ORDER)) {
				TcpNotifyBean bean = (TcpNotifyBean) intent
						.getSerializableExtra(Config.ORDER);
				adapter.addTopBean(bean);
				adapter.notifyDataSetChanged();
			}
			if (action.equals(Config.NOTICE_OFFORDERMSG)) {
				TcpNoticesBean notices = (TcpNoticesBean) intent
						.getSerializableExtra(Config.NOTICE_OFFORDERMSG);
				// Each offline entry is wrapped as a notify bean whose type is the entry's status
				// id. The list is refreshed once after the loop, not once per entry.
				for (TcpDataBean dbean : notices.msgs) {
					TcpNotifyBean nbean = new TcpNotifyBean();
					nbean.type = dbean.status._id;
					nbean.data = dbean;
					adapter.addTopBean(nbean);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ORDER);
		filter.addAction(Config.NOTICE_OFFORDERMSG);

		// isReceiver is true while the receiver is unregistered, so a repeated call does nothing.
		if (isReceiver) {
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
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A separate LinkmanManager is opened here; the field named manager is the NoticeManager.
		LinkmanManager manager = new LinkmanManager(this);
		manager.updateNotice(Config.TcpNotice);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Intent sendIntent = new Intent();
		sendIntent.setAction(Config.SOCKET_EXIT);
		sendBroadcast(sendIntent);
		// The same intent goes out on both the global and the local broadcast channel, so it
		// reaches receivers registered either way.
		LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
	}

	class NoticeTask extends AsyncTask<Void, Void, List<TcpNotifyBean>> {
		@Override
		protected void onPostExecute(List<TcpNotifyBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			adapter.SetList(result);
		}

		@Override
		protected List<TcpNotifyBean> doInBackground(Void... params) {
			return manager.query();
		}
	}

}
