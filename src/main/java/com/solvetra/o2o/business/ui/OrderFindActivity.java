/*
 * Searches orders by the text in find_edit and shows the matches in find_list, with a footer row
 * that reports loading or the match count. A tap on find_ok, or an ORDER or ORDER_ONE broadcast
 * while the activity exists, starts FindTask. Its onPostExecute passes the result to the adapter,
 * or null when the first element's b is true, then sets the footer to show the count. The receiver
 * is registered in onCreate and unregistered in onDestroy, with isReceiver keeping either step
 * from running twice. Umeng analytics is told of each resume and pause.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.OrderOneAdapter;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderFindActivity extends MyInitActivity implements
		View.OnClickListener {

	private EditText edit;
	private OrderOneAdapter adapter;
	private ListView list;
	private TextView foottext;
	private ProgressBar progressbar;

	/**
	 * Both actions rerun the search with the current text, trimmed here unlike in onClick. An
	 * empty field still starts a search, with an empty string.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("订单通知0=" + action);

			if (action.equals(Config.ORDER)) {

				SetFoot(1);
				new FindTask().execute(edit.getText().toString().trim());
			}

			if (action.equals(Config.ORDER_ONE)) {
				SetFoot(1);
				new FindTask().execute(edit.getText().toString().trim());
			}
		}
	};
	/**
	 * True means not registered: RegReceiver sets it false after registering and UnRegReceiver
	 * sets it back, so each call does nothing when already in that state.
	 */
	public boolean isReceiver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_find);
		init();
		RegReceiver();
	}

	private void init() {
		findViewById(R.id.find_exit).setOnClickListener(this);

		list = (ListView) findViewById(R.id.find_list);

		findViewById(R.id.find_ok).setOnClickListener(this);

		View footView = LayoutInflater.from(this).inflate(
				R.layout.listview_bottom, null);

		// The footer is added before setAdapter, so it shows below the rows from the first layout.
		list.addFooterView(footView);
		foottext = (TextView) footView.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) footView.findViewById(R.id.bottom_progress);

		adapter = new OrderOneAdapter(this);
		list.setAdapter(adapter);

		edit = (EditText) findViewById(R.id.find_edit);
		// All three callbacks are empty, so typing alone never starts a search; only find_ok and
		// the broadcasts do.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The footer stays blank until the first search starts.
		SetFoot(0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_ok:
			// The raw text is sent untrimmed. With an empty field no request is made, and the
			// footer is cleared only when the list has no rows, so earlier results and their count
			// stay.
			if (edit.getText().toString().length() > 0) {
				SetFoot(1);
				new FindTask().execute(edit.getText().toString());
			} else {
				if (adapter.getCount() == 0) {
					SetFoot(0);
				}
			}
			break;
		case R.id.find_exit:
			finish();
			break;
		}
	}

	/**
	 * 注册广播
	 */
	void RegReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Config.ORDER);
		intentFilter.addAction(Config.ORDER_ONE);

		if (isReceiver) {
			registerReceiver(broadcastReceiver, intentFilter);
			isReceiver = false;
		}

	}

	/**
	 * 取消注册广播
	 */
	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isReceiver check keeps unregisterReceiver from throwing when the receiver is not
		// registered.
		UnRegReceiver();
	}

	/*********
	 * umeng
	 */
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

	class FindTask extends AsyncTask<String, Void, List<NewOrderBean>> {

		@Override
		protected void onPostExecute(List<NewOrderBean> result) {
			super.onPostExecute(result);
			// A null result leaves the adapter's previous list alone, yet the footer still moves
			// to state 2 and reports the old count.
			if (result != null)
				if (result.get(0).b)
					adapter.setList(null);
				else
					adapter.setList(result);
			SetFoot(2);
		}

		@Override
		protected List<NewOrderBean> doInBackground(String... params) {
			// Only the first parameter is used; each caller passes exactly one string.
			return HttpPara.HttpNewOrderFind(params[0]);
		}
	}

	/**
	 * Holds the last state passed to SetFoot; only SetFoot reads it.
	 */
	private int bottom = 0;

	// 设置listview底部状态 0 啥都不显示 1 显示加载中动画 2 显示结果数量
	public void SetFoot(int bottom) {
		this.bottom = bottom;
		// In state 2 the count comes from OrderOneAdapter itself, so the footer row is not
		// counted. For example, 3 results show "共3项", and an empty adapter shows the no-match text
		// instead.
		if (this.bottom == 0) {
			progressbar.setVisibility(View.GONE);
			foottext.setText("");
		} else if (this.bottom == 1) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
		} else if (this.bottom == 2) {
			progressbar.setVisibility(View.GONE);
			if (adapter.getCount() == 0)
				foottext.setText("没有找到匹配的订单");
			else
				foottext.setText("共" + adapter.getCount() + "项");
		}

	}
}
