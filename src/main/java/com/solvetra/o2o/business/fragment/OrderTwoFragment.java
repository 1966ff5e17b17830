/*
 * Shows an order list that reloads by pull-to-refresh or broadcast and pages in more rows when
 * scrolled to the bottom. init wires the list, footer, refresh header and scroll listener, then
 * schedules a first automatic refresh. Both refresh and paging go through updateData into
 * ItemTask, whose result replaces or extends the adapter list. The shared loadState field ties
 * these together: the scroll listener fetches only when it is 0, and ItemTask and SetFoot set it
 * from each response. A broadcast receiver is registered once when the activity is created and
 * removed in onDestroy.
 */
package com.solvetra.o2o.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.OrderOneAdapter;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.library.ptr.PtrDefaultHandler;
import com.solvetra.o2o.business.library.ptr.PtrFrameLayout;
import com.solvetra.o2o.business.library.ptr.PtrHandler;
import com.solvetra.o2o.business.library.ptr.header.MaterialHeader;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderTwoFragment extends Fragment implements View.OnClickListener {

	private View view;
	private OrderOneAdapter adapter;
	private ListView list;
	private PtrFrameLayout frame;
	/**
	 * Footer state: 0 means more pages may exist, 1 means all loaded, 2 means the load failed, and
	 * 4 marks a page request in flight so further scroll events do not start duplicates.
	 */
	private int loadState = 0;
	public TextView foottext;
	public ProgressBar progressbar;
	/**
	 * Sent as the first argument of every HttpNewOrderX1 request; it is never changed here.
	 */
	private int page = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_tab_one, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RegReceiver();
		init();
	}


	@SuppressWarnings("deprecation")
	private void init() {
		list = (ListView) view.findViewById(R.id.order_one_list);
		View listBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_bottom, null);
		// The footer counts as the list's last position, so reaching the bottom means the footer
		// is visible.
		list.addFooterView(listBottom);
		adapter = new OrderOneAdapter(getActivity());
		list.setAdapter(adapter);
		frame = (PtrFrameLayout) view.findViewById(R.id.shop_item_frame);
		// header
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setPtrFrameLayout(frame);
		// Keeps the refresh header open for at least 1000 ms, then takes another 1000 ms to close
		// it.
		frame.setLoadingMinTime(1000);
		frame.setDurationToCloseHeader(1000);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		// Delays the first refresh by 100 ms so the frame has a layout; autoRefresh ends in
		// onRefreshBegin and loads page one.
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				frame.autoRefresh(false);
			}
		}, 100);
		frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Calls updateData with id 0, so the response replaces the whole list.
				updateData();
			}
		});
		// 滚动事件
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (loadState == 0) {
						loadState = 4;
						// Asks for the rows after the adapter's bottom id; the response is
						// appended.
						updateData(adapter.getBottomId());
					}
				}
			}

		});

		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom
				.findViewById(R.id.bottom_progress);
		// The footer stays blank until the first response calls SetFoot.
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	/**
	 * True while no receiver is registered, so repeated RegReceiver or UnRegReceiver calls do
	 * nothing.
	 */
	public boolean isReceiver = true;
	/**
	 * 广播
	 * */
	void RegReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Config.ORDER);
		iFilter.addAction(Config.ORDER_TWO);
		if (isReceiver) {
			getActivity().registerReceiver(broadcastReceiver, iFilter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("订单通知0="+action);
			// Both actions scroll to the top and start a pull refresh, which reloads from id 0.
			if (action.equals(Config.ORDER)) {
				list.setSelection(0);
				frame.autoRefresh();
			}
			if (action.equals(Config.ORDER_TWO)) {
				list.setSelection(0);
				frame.autoRefresh();
			}
		}
	};

	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	};

	// 设置底部状态栏
	public void SetFoot(int state) {
		loadState = state;
		switch (loadState) {
		// 正在加载
		case 0:
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		// 加载结束
		case 1:
			progressbar.setVisibility(View.GONE);
			// The item count is read after the adapter has been updated, so it includes the page
			// just added.
			foottext.setText("共" + adapter.getCount() + "项");
			break;
		// 加载失败
		case 2:
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
			break;
		}
	}

	/**
	 * Posts to the frame so the AsyncTask is created and started on the UI thread, which execute
	 * requires.
	 */
	private void updateData(final int orderId) {
		frame.post(new Runnable() {
			@Override
			public void run() {
				new ItemTask(page, orderId).execute();
			}
		});
	}

	private void updateData() {
		updateData(0);
	}

	/**
	 * Fetches one page of orders in the background and merges it into the adapter on the UI
	 * thread.
	 */
	class ItemTask extends AsyncTask<Void, Void, List<NewOrderBean>> {

		int status = 0;
		int orderId = 0;

		/**
		 * Needs at least two values: params[0] is the status sent to the server and params[1] is
		 * the order id.
		 */
		ItemTask(Integer... params) {
			status = params[0];
			orderId = params[1];
		}

		@Override
		protected List<NewOrderBean> doInBackground(Void... params) {
			return HttpPara.HttpNewOrderX1(status, orderId);
		}

		@Override
		protected void onPostExecute(List<NewOrderBean> result) {
			super.onPostExecute(result);
			// A null result counts as a network failure, and an empty list is passed on in its
			// place.
			if (result == null) {
				MyToast.makeText(getActivity(), R.string.msg0,
						Toast.LENGTH_LONG).show();
				loadState = 2;
				result = new ArrayList<NewOrderBean>();
			} else if (result.get(0).b) {
				loadState = 1;
				result = new ArrayList<NewOrderBean>();
			} else if (result != null && result.size() >= 20) {
				loadState = 0;
			} else {
				loadState = 1;
			}
			if (orderId == 0) {
				adapter.setList(result);
			} else {
				adapter.addList(result);
			}
			SetFoot(loadState);
			// Runs on every path, so the refresh header always closes.
			frame.refreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPause(getActivity());
	}

}
