/*
 * Runs a one-to-one chat screen for the contact passed in the "socket" intent extra. It loads
 * stored history from SayManager, merges pending offline messages from OffmsgManager, and sends
 * new messages through the BasicSocket singleton as "say" emits. A receiver registered in onCreate
 * and released in onDestroy updates the contact's status label, appends incoming messages, marks
 * sent messages as delivered when a SAY_STATS acknowledgment with the same msgId arrives, and
 * stores offline batches. Scrolling to the first row runs PullTask to page in older messages,
 * gated by hasMore. InitTask creates sayManager, offmsgManager and linManager in the background,
 * so they are null until it has run.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ChatMsgViewAdapter;
import com.solvetra.o2o.business.bean.AdviceHttpBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgsBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpStatEmitBean;
import com.solvetra.o2o.business.bean.TcpStatsBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.OffmsgManager;
import com.solvetra.o2o.business.database.SayManager;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.util.DateTimeUtil;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.ParseMsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdviceSocketActivity extends MyInitActivity implements
		View.OnClickListener {
	private View view;
	private ListView list;
	/**
	 * Inflated row used as the list's header, showing the paging spinner and text; PullTask adds
	 * its height when restoring the scroll position.
	 */
	public View listBottom;
	public ProgressBar progressbar;
	public TextView foottext;
	private TextView name;
	private TextView onoffline;
	private ImageView exit;
	private EditText edit;
	private Button send;
	private SayManager sayManager;
	private OffmsgManager offmsgManager;
	private LinkmanManager linManager;
	/**
	 * Socket singleton used for every outgoing emit in this screen, both "say" and
	 * "offlineMsg_stat".
	 */
	BasicSocket basicExample;
	private ChatMsgViewAdapter adapter;
	/**
	 * Messages kept for this chat; SAY_STATS looks up msgId here, and onPause and
	 * onSaveInstanceState read its last element.
	 */
	List<TcpSayBean> listBean = new ArrayList<TcpSayBean>();
	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it so neither
	 * registers or unregisters twice in a row.
	 */
	boolean isReceiver = true;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_socket);
		context = this;
		init();
		RegReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetches the shared socket instance again; the returned reference is not kept here.
		BasicSocket.getInstance(this);
	}

	private void init() {
		view = findViewById(R.id.ll_facechoose);
		name = (TextView) findViewById(R.id.socket_name);
		onoffline = (TextView) findViewById(R.id.socket_onoffline);
		exit = (ImageView) findViewById(R.id.socket_exit);
		exit.setOnClickListener(this);
		list = (ListView) findViewById(R.id.socket_list);
		listBottom = LayoutInflater.from(this).inflate(
				R.layout.listview_bottom, null);
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom
				.findViewById(R.id.bottom_progress);
		list = (ListView) findViewById(R.id.socket_list);
		// The header is added before setAdapter is called further down, which older Android
		// versions require for header views.
		list.addHeaderView(listBottom);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("aa","scroo"+view.getFirstVisiblePosition());
				// reaching the top loads older messages
				if(view.getFirstVisiblePosition()==0){
					// hasMore is cleared before the task starts, so repeated scroll-state changes
					// at the top launch only one PullTask until SetFoot sets it again.
					if (hasMore) {
						hasMore = false;
						Log.e("下拉刷新", "拉了");
						new PullTask().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		edit = (EditText) findViewById(R.id.socket_edit);
		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// No key action is checked, so this can run on both key down and key up; the
				// second pass finds the field empty because the text was cleared on the first.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (edit.length() > 0) {
						// The current time becomes msgId, the key that a later SAY_STATS
						// acknowledgment is matched against.
						long dateLong = DateTimeUtil.getStringCurrent();

						TcpSayBean bean = new TcpSayBean();
						// The contact record keeps the local user's id in to and the contact's id
						// in _id, so outgoing messages go from to to _id.
						bean.from = userBean._userId.to;
						bean.to = userBean._userId._id;
						bean.msg = " "
								+ ParseMsgUtil.convertToMsg(
										edit.getEditableText(), context);
						bean.userTypeId = Config.userTypeId;
						bean.onOffLine = "on";
						bean.isComMeg = true;
						bean.imgUrl = userBean._userId.imgUrl;
						bean.msgId = dateLong;
						// load true marks the message as pending; the SAY_STATS branch sets it
						// back to false.
						bean.load = true;
						userBean.chatDate = bean.msgId;
						listBean.add(bean);
						sayManager.addTo(bean);
						// The socket payload repeats the text and ids, with msgId sent as a
						// string.
						AdviceHttpBean mbean = new AdviceHttpBean();
						mbean.from = userBean._userId.to;
						mbean.to = userBean._userId._id;
						mbean.userTypeId = Config.userTypeId;
						mbean.msg = " "
								+ ParseMsgUtil.convertToMsg(
										edit.getEditableText(), context);
						mbean.msgId = "" + dateLong;
						System.out.println("Json=" + JsonUtil.toJSON(mbean));
						System.out.println(JsonUtil.toJSON(mbean));
						basicExample.sendEmit("say", mbean);
						System.out.println("edit=" + edit.getText());
						edit.setText("");
						// The header sits at position 0, so adapter.getCount() is the last
						// message's position; with 5 messages at positions 1–5 this selects 5.
						list.setSelection(adapter.getCount());

					}
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(this);
		basicExample = BasicSocket.getInstance(this);
		userBean = (TcpUsersBean) getIntent().getSerializableExtra("socket");
		name.setText(userBean._userId.nick);
		adapter = new ChatMsgViewAdapter(this);
		list.setAdapter(adapter);
		if ("on".equals(userBean._userId.onOffLine)) {
			onoffline.setText("在线");
			adapter.SetLine(true);
		} else {
			onoffline.setText("离线");
			adapter.SetLine(false);
		}
		LoadDialog.getInstance().showDialog(context);
		new InitTask().execute();
	}

	private TcpUsersBean userBean = new TcpUsersBean();
	private boolean top = false;

	@Override
	public void onClick(View v) {
		System.out
				.println("tue=" + (v.getId() != R.id.socket_edit));
		switch (v.getId()) {
		case R.id.socket_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter,
					R.anim.product_back_exit);
			break;
		case R.id.btn_send:
			top = true;
			// Same steps as the Enter-key handler above: store locally, emit "say", clear the
			// field, scroll to the end.
			if (edit.length() > 0) {
				long dateLong = DateTimeUtil.getStringCurrent();

				TcpSayBean bean = new TcpSayBean();
				bean.from = userBean._userId.to;
				bean.to = userBean._userId._id;
				bean.msg = " "
						+ ParseMsgUtil.convertToMsg(edit.getEditableText(),
								this);
				bean.userTypeId = Config.userTypeId;
				bean.onOffLine = "on";
				bean.isComMeg = true;
				bean.imgUrl = userBean._userId.imgUrl;
				bean.msgId = dateLong;
				bean.load = true;
				listBean.add(bean);
				userBean.chatDate = bean.msgId;
				sayManager.addTo(bean);
				AdviceHttpBean mbean = new AdviceHttpBean();
				mbean.from = userBean._userId.to;
				mbean.to = userBean._userId._id;
				mbean.userTypeId = Config.userTypeId;
				mbean.msg = " "
						+ ParseMsgUtil.convertToMsg(edit.getEditableText(),
								this);
				mbean.msgId = "" + dateLong;
				System.out.println("Json=" + JsonUtil.toJSON(mbean));
				System.out.println(JsonUtil.toJSON(mbean));
				basicExample.sendEmit("say", mbean);
				System.out.println("edit=" + edit.getText());
				edit.setText("");
				list.setSelection(adapter.getCount());

			}
			break;

		default:
			break;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action=" + action + "aaaa=" + intent.getAction());
			// Status updates apply only when the sender is this contact; the OFFLINE branch below
			// does the same with a different bean type.
			if (action.equals(Config.ONLINE)) {
				TcpOffOnLineBean bean = (TcpOffOnLineBean) intent
						.getSerializableExtra(Config.ONLINE);
				if (AdviceSocketActivity.this.userBean._userId._id
						.equals(bean.from)) {
					if ("on".equals(bean.status)) {
						AdviceSocketActivity.this.onoffline.setText("在线");
						AdviceSocketActivity.this.adapter.SetLine(true);
					} else {
						AdviceSocketActivity.this.onoffline.setText("离线");
						AdviceSocketActivity.this.adapter.SetLine(false);
					}
					AdviceSocketActivity.this.adapter.notifyDataSetChanged();
				}

			}
			if (action.equals(Config.LINKMAN)) {

			}

			if (action.equals(Config.SAY)) {
				Log.e("SAY", "socket=SAY");
				TcpSayBean bean = (TcpSayBean) intent
						.getSerializableExtra(Config.SAY);
				Log.e("bean", "bean" + bean.from + "msg=" + bean.msg);
				// Every incoming message takes the contact's avatar URL, but it is shown only when
				// it goes from this contact to the local user; chatDate is updated for any
				// message.
				bean.imgUrl = userBean._userId.imgUrl;
				if (bean.from.equals(userBean._userId._id)
						&& bean.to.equals(userBean._userId.to)) {
					listBean.add(bean);
					adapter.notifyDataSetChanged();
					// Follows the new message only when the last visible row was already at or
					// past the end, so a user reading older history is not pulled down.
					if (list.getLastVisiblePosition() >= adapter.getCount() - 1)
						list.setSelection(adapter.getCount());

				}
				userBean.chatDate = bean.msgId;

			}

			if (action.equals(Config.OFFLINE)) {
				Log.e("OFFLINE", "socket=OFFLINE");
				TcpOnOffLineBean bean = (TcpOnOffLineBean) intent
						.getSerializableExtra(Config.OFFLINE);
				if (AdviceSocketActivity.this.userBean._userId._id
						.equals(bean.from)) {
					if ("on".equals(bean.status)) {
						AdviceSocketActivity.this.onoffline.setText("在线");
						AdviceSocketActivity.this.adapter.SetLine(true);
					} else {
						AdviceSocketActivity.this.onoffline.setText("离线");
						AdviceSocketActivity.this.adapter.SetLine(false);
					}
					AdviceSocketActivity.this.adapter.notifyDataSetChanged();
				}

			}

			if (action.equals(Config.SAY_STATS)) {
				Log.e("SAY_STATS", "socket=SAY_STATS");
				TcpStatsBean bean = (TcpStatsBean) intent
						.getSerializableExtra(Config.SAY_STATS);
				// Finds the first sent message with the acknowledged msgId, stores the server's
				// respDate, clears the pending flag and stops.
				for (TcpSayBean k : listBean) {
					if (k.msgId == bean.msgId) {
						k.respDate = bean.respDate;
						k.load = false;
						Log.e("aaau", "usmsgId=" + k.msgId + "  mmsgId"
								+ bean.msgId);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

			// 处理离线消息
			if (action.equals(Config.OFFLINEMSG)) {
				Log.e("OFFLINMSG", "socket=OFFLINEMSG");
				TcpOffLineMsgBean ads = (TcpOffLineMsgBean) intent
						.getSerializableExtra(Config.OFFLINEMSG);

				// Only the batch from this contact is shown and stored; its count is added to
				// number, and each message gets a fresh time-based msgId.
				for (TcpOffMsgBean bean : ads.msgs) {
					if (userBean._userId._id.equals(bean.from)) {
						userBean._userId.number += bean.msgs.size();
						for (TcpOffMsgsBean msgBean : bean.msgs) {
							TcpSayBean sayBean = new TcpSayBean();
							sayBean.from = bean.from;
							sayBean.to = Config.userId;
							sayBean.msg = msgBean.msg;
							sayBean.respDate = msgBean.date;
							sayBean.msgId = DateTimeUtil.getStringCurrent();
							adapter.addChatMsgEntity(sayBean);
							adapter.notifyDataSetChanged();

							sayManager.addTo(sayBean);
						}

					}
				}
				// The acknowledgment and deletion run even when no batch in the broadcast came
				// from this contact.
				TcpStatEmitBean statEmitBean = new TcpStatEmitBean();
				statEmitBean.from = userBean._userId._id;
				statEmitBean.to = Config.userId;
				basicExample.sendEmit("offlineMsg_stat", statEmitBean);
				offmsgManager.delete(userBean._userId._id, Config.userId);
			}
		}
	};

	/**
	 * Registers with the global broadcast system rather than LocalBroadcastManager, for every
	 * action the receiver handles.
	 */
	void RegReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.ONLINE);
		intentFilter.addAction(Config.LINKMAN);
		intentFilter.addAction(Config.SAY);
		intentFilter.addAction(Config.OFFLINE);
		intentFilter.addAction(Config.SAY_STATS);
		intentFilter.addAction(Config.OFFLINEMSG);
		if (isReceiver) {
			Log.e("AdviceSocket", "注册广播");
			registerReceiver(broadcastReceiver, intentFilter);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the message list for onRestoreInstanceState, then writes chatDate and the last
		// message's text (empty when there are none) to the contact record.
		outState.putSerializable("listBean", (Serializable) listBean);
		linManager.update(userBean._userId._id, userBean.chatDate,
				userBean._userId.to, "0", listBean.size() > 0 ? listBean.get(
						listBean.size() - 1).msg : "");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listBean = (List<TcpSayBean>) savedState.getSerializable("listBean");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The stored time is the last message's respDate, or its msgId when respDate is 0, or 0
		// for an empty list; e.g. a just-sent, unacknowledged message stores its send time.
		if (listBean != null && userBean != null && linManager != null) {
			linManager
					.update(userBean._userId._id,
							listBean.size() > 0 ? (listBean
									.get(listBean.size() - 1).respDate != 0 ? listBean
									.get(listBean.size() - 1).respDate
									: listBean.get(listBean.size() - 1).msgId)
									: 0, userBean._userId.to, "0", listBean
									.size() > 0 ? listBean
									.get(listBean.size() - 1).msg : "");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The same SOCKET_EXIT intent is sent both globally and locally, so receivers registered
		// either way get it.
		Intent intent = new Intent();
		intent.setAction(Config.SOCKET_EXIT);
		context.sendBroadcast(intent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("aaa", "destroy");
		// Paired with RegReceiver in onCreate; the flag check makes a second call harmless.
		UnRegReceiver();
	}

	class InitTask extends AsyncTask<Void, Object, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// With 20 or fewer rows loaded, an older page is fetched right away.
			if (adapter.getCount() <= 20)
				new PullTask().execute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Code 1 replaces the adapter list and sets the contact image; code 2 appends offline
			// messages; any other code does nothing.
			switch ((Integer) values[0]) {
			case 1:
				adapter.setList((List<TcpSayBean>) values[1]);
				adapter.setUserImg((String) values[2]);
				break;
			case 2:
				adapter.addListBottom((List<TcpSayBean>) values[1]);
				break;
			default:
				break;
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			sayManager = new SayManager(AdviceSocketActivity.this);
			offmsgManager = new OffmsgManager(AdviceSocketActivity.this);
			// A message count of 0 is raised to 2, so at least two stored messages are loaded.
			if (userBean._userId.number == 0) {
				userBean._userId.number = 2;
			}
			listBean = sayManager.queryNumber(userBean._userId.number,
					userBean._userId.to, userBean._userId._id);
			// Hands the loaded list to onProgressUpdate on the UI thread, as adapter changes must
			// happen there.
			publishProgress(1, listBean, userBean._userId.imgUrl);
			linManager = new LinkmanManager(AdviceSocketActivity.this);
			List<TcpSayBean> list = offmsgManager.query(userBean._userId._id,
					Config.userId);
			// Offline messages are shown and copied into chat storage before the offline records
			// are deleted below.
			if (list != null && list.size() > 0) {
				publishProgress(2, list);
				sayManager.write(list);
			}

			TcpStatEmitBean statEmitBean = new TcpStatEmitBean();
			statEmitBean.from = userBean._userId._id;
			statEmitBean.to = Config.userId;
			basicExample.sendEmit("offlineMsg_stat", statEmitBean);

			offmsgManager.delete(userBean._userId._id, Config.userId);
			// Code 3 falls to the default branch and changes nothing.
			onProgressUpdate(3);
			linManager.update(userBean._userId._id, userBean.chatDate,
					userBean._userId.to, "0", "");
			return null;
		}
	}

	class PullTask extends AsyncTask<Void, Void, List<TcpSayBean>> {

		@Override
		protected void onPostExecute(List<TcpSayBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				SetFoot(false);
			} else {
				adapter.addList(result);
				// Fewer than 3 results are treated as the last page, which hides the spinner and
				// stops further paging.
				if (result.size() >= 3) {
					SetFoot(true);
				} else {
					SetFoot(false);
				}
				// Keeps the previously top message in place after older rows are inserted above
				// it: if the header was at the top with header height 60 and 10 rows arrived,
				// position 11 is selected 60 pixels down, where that message sat just under the
				// header.
				View v = list.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				int pos = list.getFirstVisiblePosition();
				if (list.getFirstVisiblePosition() == 0) {
					top += listBottom.getHeight();
					pos = pos + 1;
				}
				list.setSelectionFromTop(result.size() + pos, top);
			}

		}

		@Override
		protected List<TcpSayBean> doInBackground(Void... params) {
			// The offset is the number of rows already shown, so each page continues past them.
			List<TcpSayBean> result = sayManager.query(adapter.getCount(),
					userBean._userId._id, userBean._userId.to);
			System.out.println("result=" + JsonUtil.toJSON(result));
			return result;
		}

	}

	public boolean hasMore = true;

	/**
	 * Sets whether scrolling to the top may load another page and updates the header's spinner and
	 * text to match.
	 */
	public void SetFoot(boolean more) {
		hasMore = more;
		if (more) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
		} else {
			progressbar.setVisibility(View.GONE);
			foottext.setText("没有更多");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session resumes here, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
}
