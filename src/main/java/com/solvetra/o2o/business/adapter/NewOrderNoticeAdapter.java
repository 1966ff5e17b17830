/*
 * Lists order notices, each with a line naming the event and the order number and a line giving
 * its time, and opens the detail screen for the notice's order when tapped. The notice type
 * indexes two parallel arrays, one for the full event text and one for the short word placed
 * before 时间. setList replaces the backing list and addBean grows it, and both then redraw.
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
import com.solvetra.o2o.business.bean.NewOrderNoticeBean;
import com.solvetra.o2o.business.ui.NewOrderDetailActivity;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单通知列表
 */
public class NewOrderNoticeAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	List<NewOrderNoticeBean> list = new ArrayList<NewOrderNoticeBean>();
	/**
	 * Indexed by notice type, together with statusType at the same index: type 3 gives 用户催单 and
	 * 催单时间. Types 1 to 5 have text, while 0, 6 and 7 give blank text.
	 */
	String[] status = { "", "用户取消订单", "商家取消订单", "用户催单", "用户下单", "交易自动关闭",
			"", "" };
	String[] statusType = { "", "取消", "取消", "催单", "下单", "关闭",
			"", "" };
	public NewOrderNoticeAdapter(Context context) {
		super();
		this.context = context;
	}

	public NewOrderNoticeAdapter(Context context, List<NewOrderNoticeBean> list) {
		super();
		this.context = context;
		// Only a non-empty list is kept, by reference. A null or empty one leaves the field's own
		// new empty list.
		if (list != null && list.size() > 0) {
			this.list = list;
		}
	}

	public void setList(List<NewOrderNoticeBean> list) {
		// The previously held list object is emptied first, even if the new argument is null or
		// empty, but not when it is the list given now.
		if (this.list != list) {
			this.list.clear();
		}
		if (list != null && list.size() > 0) {
			this.list = list;
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds to the list held now. After setList with an empty argument, that is the old list,
	 * emptied.
	 */
	public void addBean(NewOrderNoticeBean bean) {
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
					R.layout.new_order_notice_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewOrderNoticeBean bean = list.get(position);

		holder.id.setText(status[bean.type] + "，订单编号为" + bean._orderId);
		// 时间
		String time = DateTimeUtil.dateFormat(
				DateTimeUtil.GMTtoCST(new Date(bean.createTime)),
				"yyyy-MM-dd HH:mm");
		// createTime is read as milliseconds by Date and passed through DateTimeUtil.GMTtoCST
		// before being formatted as yyyy-MM-dd HH:mm.
		holder.time.setText(statusType[bean.type] +"时间："+time);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						NewOrderDetailActivity.class);
				// Both the order id and the notice id are passed. NewOrderAdapter passes only the
				// order id.
				intent.putExtra("orderId", list.get(position)._orderId);
				intent.putExtra("noticeId", list.get(position)._id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView id;
		public TextView time;
		public LinearLayout layout;

		ViewHolder(View view) {
			id = (TextView) view.findViewById(R.id.order_id);
			time = (TextView) view.findViewById(R.id.order_time);
			layout = (LinearLayout) view.findViewById(R.id.notice_layout);
		}
	}
}
