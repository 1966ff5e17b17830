/*
 * Shows the stored contact list, which a background task reads from LinkmanManager, and keeps it
 * current from broadcasts. Status changes and messages edit entries of userList in place and
 * refresh the adapter, while contact and socket-exit events reload the whole list. The receiver is
 * registered in onActivityCreated and removed in onDestroy, and isReceiver stops a second
 * registration or removal. A footer under the list reports loading, empty and error states through
 * SetFoot, whose state 2 reads the adapter and so needs init to have run.
 */
package com.solvetra.o2o.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.AdviceTwoAdapter;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询二
 *
 */
public class AdviceTwoFragment extends Fragment implements View.OnClickListener {

	private View view;   
	private AdviceTwoAdapter adapter;
	
	private ListView list;
	private View listBottom;
	public TextView foottext;
	public ProgressBar progressbar;
	private LinkmanManager manager;
	/**
	 * True while the receiver is not registered; RegReceiver sets it false and UnRegReceiver sets
	 * it back to true.
	 */
	private boolean isReceiver = true;
	
	/**
	 * Replaced by each InitTask result; the receiver searches and reorders this list, so
	 * broadcasts handled before the first load find nothing to match.
	 */
	private List<TcpUsersBean> userList = new ArrayList<TcpUsersBean>();
	private String TAG = "AdviceTwoFragment";
	
	private String[] types = new String[]{"","用户下单","已发货","交易完成","用户取消订单","商家取消订单","交易自动关闭","用户催单","交易关闭","等待交易完成"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.advice_tab_one, null);
		return view;
	}
  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);
		// Registering before manager exists does no harm: onReceive runs on the main thread, so no
		// broadcast is handled until this method returns.
		RegReceiver();
		manager = new LinkmanManager(getActivity());
		init();
		
	}
 
	private void init(){
		list = (ListView) view.findViewById(R.id.advice_list);
		listBottom = LayoutInflater.from(getActivity()).inflate(R.layout.listview_bottom,null);
		// The footer is added before setAdapter, which older ListView versions require.
		list.addFooterView(listBottom);
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
		// State 1 only touches the footer views; state 2 would read adapter, which is not created
		// until the next line.
		SetFoot(1);
		adapter = new AdviceTwoAdapter(getActivity());
		list.setAdapter(adapter);
		new InitTask().execute();
	}   
	
	class InitTask extends AsyncTask<Void, Void, List<TcpUsersBean>>{
		@Override
		protected void onPostExecute(List<TcpUsersBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			adapter.SetList(result);
			SetFoot(2);
			System.out.println("AdviceTwoFragment="+JsonUtil.toJSON(result));
		}
		
		@Override
		protected List<TcpUsersBean> doInBackground(Void... params) {
			// Runs off the main thread; the field is reassigned so that later broadcasts act on
			// the fresh rows.
			userList = manager.queryOnLine();
			return userList;
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	
	void RegReceiver(){ 
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(Config.ONLINE);
		filter.addAction(Config.LINKMAN);
		filter.addAction(Config.SAY);
		filter.addAction(Config.OFFLINE);
		filter.addAction(Config.SAY_STATS); 
		filter.addAction(Config.OFFLINEMSG);
		filter.addAction(Config.LINKMAN_ADD);
		filter.addAction(Config.SOCKET_EXIT);
		if (isReceiver) {
			Log.e(TAG,"注册广播");
			getActivity().registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}
	
	void UnRegReceiver(){
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("聊天通知2="+action);
			// Sets onOffLine from bean.status on the first entry whose user id equals the sender,
			// then stops searching.
			if (action.equals(Config.ONLINE)) {
				//知道自己链接上线，修改状态
				TcpOffOnLineBean bean = (TcpOffOnLineBean)intent.getSerializableExtra(Config.ONLINE);
				for (TcpUsersBean userBean : userList) {
					if (bean.from != null && userBean._userId != null && userBean._userId._id != null && bean.from.equals(userBean._userId._id)) {
						userBean._userId.onOffLine = bean.status;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			 
			// Contact-list and socket-exit events both reload the list from LinkmanManager.
			if (action.equals(Config.LINKMAN)) {
				new InitTask().execute();
			}
			
			if (action.equals(Config.SOCKET_EXIT)) {
				new InitTask().execute();
			}
			 
			//发送消息
			if (action.equals(Config.SAY)) {
				//修改人的顺序，提到前面
				TcpSayBean bean = (TcpSayBean)intent.getSerializableExtra(Config.SAY);
				TcpUsersBean mbean = null;
				// The match is only remembered here and moved after the loop, because changing
				// userList inside the for-each would throw ConcurrentModificationException.
				// Example: with rows [A, B, C], a message from C gives C one more unread count and
				// sets its signature to the message, and the order becomes [C, A, B].
				for (TcpUsersBean userBean : userList) {
					if (userBean._userId != null && userBean._userId._id != null && userBean._userId._id.equals(bean.from)) {
						mbean = new TcpUsersBean();
						mbean = userBean;
						mbean._userId.number ++;
						mbean._userId.signature = bean.msg;
						break;
					}
				}
				if(mbean != null){
					userList.remove(mbean);
					userList.add(0, mbean);
					adapter.notifyDataSetChanged();
				}
			}  
			
			if (action.equals(Config.OFFLINE)) {
				TcpOnOffLineBean bean = (TcpOnOffLineBean)intent.getSerializableExtra(Config.OFFLINE);
				for (TcpUsersBean userBean : userList) {
					if (userBean._userId != null && userBean._userId._id != null && userBean._userId._id.equals(bean.from)) {
						userBean._userId.onOffLine = bean.status;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} 
			
			if (action.equals(Config.SAY_STATS)) {
			} 
			
			//监听离线消息
			if (action.equals(Config.OFFLINEMSG)) {
				// Each offline group adds its message count to every entry with the sender's id,
				// and there is no break, so duplicate entries all grow. Example: a group of 3
				// messages from A raises A's number by 3. The adapter refreshes once, after all
				// groups.
				TcpOffLineMsgBean ads = (TcpOffLineMsgBean)intent.getSerializableExtra(Config.OFFLINEMSG);
				if (ads.msgs != null) {
					for (TcpOffMsgBean bean : ads.msgs) {
						for (TcpUsersBean userBean : userList) {
							if (userBean._userId != null && userBean._userId._id != null && bean.from.equals(userBean._userId._id)) {
								//此处可以判断，时间，然后调整顺序
								userBean._userId.number += bean.msgs.size();
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} 
			
			if (action.equals(Config.LINKMAN_ADD)) {
				// Adds the contact only if no entry shares its id, and two null ids count as
				// equal. The bean goes to the adapter, and userList itself is not changed here.
				TcpUsersBean bean = (TcpUsersBean)intent.getSerializableExtra(Config.LINKMAN_ADD);  
				boolean isNew = true;
				if (adapter != null) {
					
					if (userList != null) {
						for (TcpUsersBean uBean : userList) {
							if (uBean._userId._id == null ? bean._userId._id == null : uBean._userId._id.equals(bean._userId._id)) {
								isNew = false;
							}
						}
						
					}
					
					if (isNew) {
						adapter.addBean(bean);
					}
				}
			}
			 
			//设置网络问题解决提示
			SetFoot(2);
		}  
	};
	
	/**
	 * Footer state: 0 is blank, 1 is loading, 2 is loaded and 3 is error. Other values leave the
	 * footer shown as it was.
	 */
	private int bottom = 0;
	public void SetFoot(int bottom){
		listBottom.setVisibility(View.VISIBLE);
		this.bottom = bottom;
		if (this.bottom == 0) {
			progressbar.setVisibility(View.GONE);
			foottext.setText("");
		}else if (this.bottom == 1) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
		}else if (this.bottom == 2) {
			progressbar.setVisibility(View.GONE);
			// After loading, an empty adapter shows the no-messages text, and a non-empty one
			// hides the whole footer.
			if (adapter.getCount() == 0) {
				foottext.setText("暂无消息");
			}else {
				listBottom.setVisibility(View.GONE);
			}
			
		}else if (this.bottom == 3) {
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络或服务器异常");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to Umeng analytics session tracking.
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
}
