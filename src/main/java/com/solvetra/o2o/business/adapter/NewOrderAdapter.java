/*
 * Lists orders with their number, latest status, time of that status, distance, item count and
 * price, and opens the order detail screen when a row is tapped. Status and time both come from
 * the last entry of each order's status list; the status text is looked up by that entry's _id in
 * the status array. setList and addBean change the backing list and redraw, and getView reads that
 * list on each draw and again on each tap.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.ui.NewOrderDetailActivity;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewOrderAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	List<NewOrderBean> list = new ArrayList<NewOrderBean>();
	/**
	 * Indexed by a status _id: _id 3 gives 交易完成. Index 0 and the last two entries are blank.
	 */
	String[] status = { "", "已下单", "已发货", "交易完成", "用户取消订单", "商家取消订单", "交易自动关闭",
			"", "" };

	public NewOrderAdapter(Context context) {
		super();
		this.context = context;
	}

	public NewOrderAdapter(Context context, List<NewOrderBean> list) {
		super();
		this.context = context;
		// A non-empty list is kept by reference. Otherwise the field's own new empty list stays.
		if (list != null && list.size() > 0) {
			this.list = list;
		} else {
			this.list.clear();
		}
	}

	public void setList(List<NewOrderBean> list) {
		// clear() empties the list object held so far, which may be one a caller passed earlier, but
		// not when it is the list given now. A null or empty argument leaves that emptied list in place.
		if (this.list != list) {
			this.list.clear();
		}
		if (list != null && list.size() > 0) {
			this.list = list;
		} else {
			this.list.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to whichever list is held now, which may be the caller's list from setList or the
	 * constructor.
	 */
	public void addBean(NewOrderBean bean) {
		this.list.add(bean);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_order_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewOrderBean bean = list.get(position);

		holder.id.setText("订单编号：" + bean._id);
		// Uses the last status entry. With a null or empty status list the status text is blank
		// and the time falls back to Date(0).
		holder.status
				.setText(bean.status != null && bean.status.size() > 0 ? status[bean.status
						.get(bean.status.size() - 1)._id]
						: "");
		// 时间
		String time = DateTimeUtil.dateFormat(
				new Date(
						bean.status != null && bean.status.size() > 0 ? bean.status
								.get(bean.status.size() - 1).time * 1l : 0l),
				"时间： yyyy-MM-dd HH:mm");
		// The status time is widened to long by * 1l before Date reads it as milliseconds.
		holder.time.setText(time);
		// At least one integer digit and exactly one decimal place.
		DecimalFormat df = new DecimalFormat("#####0.0");
		// Above 1 the distance is shown in 千米, otherwise in whole 米. For example, 2.36 gives
		// 2.4千米. A value of 1.0 fails the first test and gives 1000米, 0.25 gives 250米, and 0.05
		// gives 50, which is not over 100, so it shows 少于100米.
		if (bean.distance > 1d) {
			holder.distance.setText(" 距您:" + df.format(bean.distance) + "千米");
		} else if (bean.distance * 1000d > 100d) {
			holder.distance.setText(" 距您:"
					+ (int) (bean.distance * 1000d) + "米");
		} else {
			holder.distance
					.setText(" 距您:少于100米");
		}
		holder.number.setText("数量： " + bean.num + "件");
		holder.price.setText(" ¥" + bean.price);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						NewOrderDetailActivity.class);
				// The order is looked up in the list at tap time, not captured when the row was
				// drawn.
				intent.putExtra("orderId", list.get(position)._id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView id;
		public TextView status;
		public TextView time;
		public TextView distance;
		public TextView number;
		public TextView price;
		public LinearLayout layout;

		ViewHolder(View view) {
			id = (TextView) view.findViewById(R.id.order_id);
			status = (TextView) view.findViewById(R.id.order_status);
			time = (TextView) view.findViewById(R.id.order_time);
			distance = (TextView) view.findViewById(R.id.order_distance);
			number = (TextView) view.findViewById(R.id.order_number);
			price = (TextView) view.findViewById(R.id.order_price);
			layout = (LinearLayout) view.findViewById(R.id.order_layout);
		}
	}
}
