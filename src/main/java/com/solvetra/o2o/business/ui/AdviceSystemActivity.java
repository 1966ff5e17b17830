/*
 * Shows the platform announcements in a list, loading the stored ones from SystemManager on a
 * background thread behind a loading dialog. While the screen exists, it adds announcements that
 * arrive by broadcast to the top of the list. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the isReceiver flag keeps each of those steps from running twice.
 * Every pause passes the announcement label to LinkmanManager.updateNotice, and every stop sends
 * SOCKET_EXIT.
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
import com.solvetra.o2o.business.adapter.AdviceSystemAdapter;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpSystemsBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.SystemManager;
import com.solvetra.o2o.business.uictrl.LoadDialog;

import java.util.List;

public class AdviceSystemActivity extends MyActivity implements View.OnClickListener {
	
	private ImageView exit;
	private ListView listView;
	private AdviceSystemAdapter adapter;
	private SystemManager manager;
	/**
	 * True means the receiver is not registered. RegReceiver sets it to false and UnRegReceiver
	 * sets it back, so repeated calls to either method do nothing.
	 */
	private boolean isReceiver = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_system);
		init();
		RegReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void init() {
		exit = (ImageView) findViewById(R.id.system_exit);
		exit.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.system_list);
		adapter = new AdviceSystemAdapter(this);
		listView.setAdapter(adapter);
		manager = new SystemManager(this);
		// The dialog opened here is closed in SystemTask.onPostExecute, once the stored list has
		// been handed to the adapter.
		LoadDialog.getInstance().showDialog(this);
		new SystemTask().execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_exit:
			finish();
			break;
		}
	}
	
	/**
	 * Runs manager.query off the main thread and gives the result to the adapter on the main
	 * thread. It relies on init having created both manager and adapter before execute is called.
	 */
	class SystemTask extends AsyncTask<Void, Void, List<TcpSystemBean>> {

		@Override
		protected void onPostExecute(List<TcpSystemBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			adapter.SetList(result);
		}

		@Override
		protected List<TcpSystemBean> doInBackground(Void... params) {
			return manager.query();
		}
		
	}
	
protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A single announcement arrives under an extra key equal to its action name. It is
			// dropped if the adapter has not been created yet.
			if (action.equals(Config.ANNOUNCE_NOTIFY)){
				TcpSystemBean bean = (TcpSystemBean) intent.getSerializableExtra(Config.ANNOUNCE_NOTIFY);
				if(adapter != null){
					adapter.addTopBean(bean);//处理tcp发来的平台公告
				}
			}
			
			// A batch of announcements arrives as a TcpSystemsBean. It is added only when its msgs
			// list is non-null.
			if (action.equals(Config.NOTICE_OFFANNOUNCEMSG)){
				TcpSystemsBean ads = (TcpSystemsBean) intent.getSerializableExtra(Config.NOTICE_OFFANNOUNCEMSG);
				if(ads.msgs!=null){
						adapter.addTopList(ads.msgs);//处理tcp发来的平台公告
				}
			}
		}
	};
	
	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ANNOUNCE_NOTIFY);
		filter.addAction(Config.NOTICE_OFFANNOUNCEMSG);
		// Both actions go into one filter, so one receiver handles the single and the batch case.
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

	public void onDestroy(){
		super.onDestroy();
		UnRegReceiver();
	};
	
	public void onPause(){
		super.onPause();
		LinkmanManager manager = new LinkmanManager(this);
		// Runs on every pause, not just on exit, so the notice update also happens when another
		// screen covers this one.
		manager.updateNotice("平台公告");
	};
		
	@Override
	protected void onStop() {
		//send broadcast to disconnect TCP
		super.onStop();
		// The same SOCKET_EXIT intent goes out both system-wide and through LocalBroadcastManager,
		// so receivers registered either way get it.
		Intent intent = new Intent();
		intent.setAction(Config.SOCKET_EXIT);
		sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}
