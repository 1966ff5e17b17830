/*
 * Drives a four-tab bottom bar (order, advice, shop, settings). It wires a click listener on each
 * tab, highlights the selected tab, and shows numeric badges for orders, advice and settings.
 * Badge counts and the selected tab live in static Config fields, so they carry over between the
 * activities that each build their own BottomView. The constructor registers a broadcast receiver,
 * which the owner releases with UnRegReceiver. It then reads the badges, binds the views, calls
 * SetPage and may start three AsyncTasks that refresh the badges from local storage and the
 * server.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderNoticeBean;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.AdviceActivity;
import com.solvetra.o2o.business.ui.MainActivity;
import com.solvetra.o2o.business.ui.NewOrderActivity;
import com.solvetra.o2o.business.ui.SetActivity;

import java.util.List;

public class BottomView implements OnClickListener {

	/**
	 * The four tab containers in the order order, advice, shop, settings; the index is the tab
	 * number used by SetPage and Config.currentTab.
	 */
	private LinearLayout layout[] = new LinearLayout[4];

	/**
	 * Indices 0-3 hold each tab's underline and 4-7 its label, so tab n's label is text[n + 4].
	 */
	private TextView text[] = new TextView[8];

	/**
	 * Tab icons, indexed by tab number.
	 */
	private ImageView img[] = new ImageView[4];

	/**
	 * Read by position: 0-3 are normal icons and 4-7 pressed icons (tab n pressed is id[n + 4]).
	 * Index 8 is the idle underline colour, 9 (length - 2) the selected colour for both underline
	 * and label, and 10 (length - 1) the idle label colour. Adding entries shifts the length-based
	 * indices.
	 */
	private int id[] = new int[] { R.drawable.bottom_order_normal,
			R.drawable.bottom_advice_normal, R.drawable.bottom_shop_normal,
			R.drawable.bottom_set_normal, R.drawable.bottom_order_pressed,
			R.drawable.bottom_advice_pressed, R.drawable.bottom_shop_pressed,
			R.drawable.bottom_set_pressed, R.color.CDCDCD, R.color.red,
			R.color.black0 };

	/**
	 * Each badge is shown with its count when the count is above zero and set to GONE otherwise.
	 */
	private TextView orderNum;
	private TextView adviceNum;
	private TextView setNum;

	private View view;
	private Context context;

	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it so each
	 * acts at most once per cycle.
	 */
	boolean isReceiver = true;

	/**
	 * Tab to highlight on construction; it must be 0-3.
	 */
	private int page = 0;

	/**
	 * view must contain all the bottom-bar ids, and context must be an Activity for tab navigation
	 * to work.
	 */
	public BottomView(Context context, View view, int page) {
		this.view = view;
		this.context = context;
		this.page = page;
		RegReceiver();

		init();
	}

	private void init() {
		orderNum = (TextView) view.findViewById(R.id.bottom_order_number);
		adviceNum = (TextView) view.findViewById(R.id.bottom_advice_number);
		setNum = (TextView) view.findViewById(R.id.bottom_set_number);

		// Badges start from the counts left in Config by earlier screens, so switching tabs keeps
		// them without a new query.
		if (Config.OrderNum > 0) {
			orderNum.setText(Config.OrderNum + "");
			orderNum.setVisibility(View.VISIBLE);
		} else {
			orderNum.setVisibility(View.GONE);
		}

		if (Config.adviceNum > 0) {
			adviceNum.setText(Config.adviceNum + "");
			adviceNum.setVisibility(View.VISIBLE);
		} else {
			adviceNum.setVisibility(View.GONE);
		}

		if (Config.setNum > 0) {
			setNum.setText(Config.setNum + "");
			setNum.setVisibility(View.VISIBLE);
		} else {
			setNum.setVisibility(View.GONE);
		}

		// Each tab block binds the three arrays at the same index; the listener sits on the
		// layout, which is why onClick switches on the layout ids.
		layout[0] = (LinearLayout) (view.findViewById(R.id.bottom_order_layout));
		layout[0].setOnClickListener(this);
		text[0] = (TextView) view.findViewById(R.id.bottom_order_line);
		text[4] = (TextView) view.findViewById(R.id.bottom_order_text);
		img[0] = (ImageView) view.findViewById(R.id.bottom_order_img);

		layout[1] = (LinearLayout) (view
				.findViewById(R.id.bottom_advice_layout));
		layout[1].setOnClickListener(this);
		text[1] = (TextView) view.findViewById(R.id.bottom_advice_line);
		text[5] = (TextView) view.findViewById(R.id.bottom_advice_text);
		img[1] = (ImageView) view.findViewById(R.id.bottom_advice_img);

		layout[2] = (LinearLayout) (view.findViewById(R.id.bottom_shop_layout));
		layout[2].setOnClickListener(this);
		text[2] = (TextView) view.findViewById(R.id.bottom_shop_line);
		text[6] = (TextView) view.findViewById(R.id.bottom_shop_text);
		img[2] = (ImageView) view.findViewById(R.id.bottom_shop_img);

		layout[3] = (LinearLayout) (view.findViewById(R.id.bottom_set_layout));
		layout[3].setOnClickListener(this);
		text[3] = (TextView) view.findViewById(R.id.bottom_set_line);
		text[7] = (TextView) view.findViewById(R.id.bottom_set_text);
		img[3] = (ImageView) view.findViewById(R.id.bottom_set_img);

		// This must run after all four tabs are filled in, because it indexes the arrays by
		// Config.currentTab and page.
		SetPage(page);

		// Clearing the flag before starting the tasks makes later BottomView instances reuse the
		// Config counts instead of querying again, until something sets Config.Bottom back to
		// true.
		if (Config.Bottom) {
			Config.Bottom = false;
			new NoticeTask().execute();
			new AdviceTask().execute();
			new SetTask().execute();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_order_layout:
			// Config.currentTab holds the current screen's tab index. Tapping the current tab does
			// nothing. Any other tab starts its screen and finishes this one, so context must be
			// an Activity.
			if (Config.currentTab != 0) {
				Intent intent = new Intent(context, NewOrderActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			break;
		case R.id.bottom_advice_layout:
			if (Config.currentTab != 1) {
				Intent intent = new Intent(context, AdviceActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			break;
		case R.id.bottom_shop_layout:
			if (Config.currentTab != 2) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			break;
		case R.id.bottom_set_layout:
			if (Config.currentTab != 3) {
				Intent intent = new Intent(context, SetActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			break;
		}
	}

	/**
	 * Listens for the Config ORDER, SET and ADVICE actions; the isReceiver guard keeps a second
	 * call from registering the same receiver twice.
	 */
	void RegReceiver() {
		System.out.println("aaaaaaaaaaaaaaaaaaaajjjjjjj");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.ORDER);
		intentFilter.addAction(Config.SET);
		intentFilter.addAction(Config.ADVICE);

		if (isReceiver) {
			context.registerReceiver(broadcastReceiver, intentFilter);
			isReceiver = false;
		}
	}

	/**
	 * After this runs, RegReceiver can register again.
	 */
	public void UnRegReceiver() {
		if (!isReceiver) {
			context.unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}

	}

	/**
	 * Stores the order count in Config so later screens start with it; zero or a negative value
	 * hides the badge.
	 */
	public void SetOrder(int order) {
		Config.OrderNum = order;
		if (Config.OrderNum > 0) {
			orderNum.setText(Config.OrderNum + "");
			orderNum.setVisibility(View.VISIBLE);
		} else {
			orderNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes Config.setNum so the next BottomView shows the same count.
	 */
	public void SetSet(int set) {
		Config.setNum = set;
		// The badge shows for any pending setting.
		if (set > 0) {
			setNum.setText(Config.setNum + "");
			setNum.setVisibility(View.VISIBLE);
		} else {
			setNum.setVisibility(View.GONE);
		}
	}

	/**
	 * The argument is not used: AdviceTask recomputes the count from the stored contacts and
	 * writes it to Config.adviceNum.
	 */
	public void SetAdvice(int advice) {
		new AdviceTask().execute();
	}

	/**
	 *
	 * 跳转过去隐藏对方
	 *
	 *
	 * 然后找到自己
	 */
	public void SetPage(int number) {
		// First restores the previously selected tab (Config.currentTab) to the CDCDCD line, black0
		// label and normal icon, then marks tab number in red with its pressed icon. number must
		// be 0-3. For example, switching from tab 1 to tab 3 resets text[1], text[5] and img[1],
		// then sets text[3], text[7] and img[3] = id[7].
		text[Config.currentTab].setBackgroundColor(context.getResources()
				.getColor(id[8]));
		text[Config.currentTab + 4].setTextColor(context.getResources().getColor(
				id[id.length - 1]));
		img[Config.currentTab].setImageResource(id[Config.currentTab]);

		text[number].setBackgroundColor(context.getResources().getColor(
				id[id.length - 2]));
		text[number + 4].setTextColor(context.getResources().getColor(
				id[id.length - 2]));
		img[number].setImageResource(id[number + 4]);
		// Recording the new tab last makes it the one reset on the next call and the one onClick
		// treats as current.
		Config.currentTab = number;

	}

	/**
	 * Only ADVICE changes the UI: each broadcast pre-increments Config.adviceNum and shows it,
	 * e.g. 2 becomes 3. ORDER and SET broadcasts leave the badges as they are.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action" + action);
			if (action.equals(Config.ADVICE)) {
				adviceNum.setVisibility(View.VISIBLE);
				adviceNum.setText(++Config.adviceNum + "");
			} else if (action.equals(Config.ORDER)) {

			} else if (action.equals(Config.SET)) {

			}
		}
	};

	// 查询新消息
	class AdviceTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the UI thread and sums number and offnumber over every stored contact, e.g.
			// two contacts with 3+1 and 0+2 give 6. A null or empty list gives 0.
			LinkmanManager linkmanManager = new LinkmanManager(context);
			List<TcpUsersBean> users = linkmanManager.query();
			if (users != null && users.size() > 0) {
				int number = 0;
				for (int i = 0; i < users.size(); i++) {
					number += users.get(i)._userId.number;
					number += users.get(i)._userId.offnumber;
				}
				return number;
			} else {
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Overwrites any count the receiver incremented, so the badge follows the stored
			// totals.
			Config.adviceNum = result;
			if (result == 0) {
				adviceNum.setVisibility(View.GONE);
			} else {
				adviceNum.setVisibility(View.VISIBLE);
				adviceNum.setText(Config.adviceNum + "");
			}

		}

	}

	// 获取新订单数量
	class NoticeTask extends
			AsyncTask<Void, Void, InvokeResult<List<NewOrderNoticeBean>>> {
		@Override
		protected InvokeResult<List<NewOrderNoticeBean>> doInBackground(
				Void... params) {
			return HttpPara
					.HttpNewOrderNotice();
		}

		@Override
		protected void onPostExecute(InvokeResult<List<NewOrderNoticeBean>> result) {
			super.onPostExecute(result);
			// The badge updates only when result is non-null and result.b is false, showing the
			// size of the returned list. A null or empty list hides the badge but leaves
			// Config.OrderNum unchanged.
			if (result != null && !result.b) {
				if (result.data != null && result.data.size() > 0) {
					Config.OrderNum = result.data.size();
					orderNum.setText(Config.OrderNum + "");
					orderNum.setVisibility(View.VISIBLE);
				} else {
					orderNum.setVisibility(View.GONE);
				}
			}
		}
	}

	// 获取设置页待处理项数量
	class SetTask extends
			AsyncTask<Void, Void, InvokeResult<NewOrderPointeBean>> {
		@Override
		protected InvokeResult<NewOrderPointeBean> doInBackground(
				Void... params) {
			return HttpPara
					.HttpNewOrderPointe();
		}

		@Override
		protected void onPostExecute(InvokeResult<NewOrderPointeBean> result) {
			super.onPostExecute(result);

			// Dismisses the shared loading dialog whether or not the request succeeded.
			LoadDialog.getInstance().cancelDialog();
			if (result != null && "SUCCESS".equals(result.result)) {
				// vetStatus 1 or 2 counts once, and each of shopCate, traffic, delivery and
				// address counts when it equals 1. For example, vetStatus 2 with traffic 1 and the
				// rest 0 gives 2; the maximum is 5.
				int number = 0;
				if (1 == result.data.vetStatus) {
					number += 1;
				} else if (2 == result.data.vetStatus) {
					number += 1;
				}
				if (1 == result.data.shopCate) {
					number += 1;
				}
				if (1 == result.data.traffic) {
					number += 1;
				}
				if (1 == result.data.delivery) {
					number += 1;
				}
				if (1 == result.data.address) {
					number += 1;
				}

				Config.setNum = number;
				if (number > 0) {
					setNum.setVisibility(View.VISIBLE);
					setNum.setText(Config.setNum + "");
				} else {
					setNum.setVisibility(View.GONE);
				}

			}

		}

	}
}
