/*
 * Shows platform announcements as list rows of time and text. SetList replaces the backing list,
 * while addTopBean and addTopList insert at index 0. Each of these calls notifyDataSetChanged so
 * the list view re-reads getCount and getView. getView reuses recycled rows through a ViewHolder
 * kept as the view's tag, and formats createTime with MathUtil.getSystemDate.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform notices, newest first.
 */
public class AdviceSystemAdapter extends BaseAdapter {

	/**
	 * Shared by every getView call, it holds the holder of the row bound most recently.
	 */
	ViewHolder holder;
	Context context;
	List<TcpSystemBean> list = new ArrayList<TcpSystemBean>();

	public AdviceSystemAdapter(Context context) {
		this.context = context;
	}

	public void SetList(List<TcpSystemBean> list) {
		// A null argument becomes an empty list, so later adds and get calls find a list. Any
		// other list is kept by reference, not copied.
		this.list = list == null ? new ArrayList<TcpSystemBean>() : list;
		notifyDataSetChanged();
	}

	public void addTopBean(TcpSystemBean bean) {
		list.add(0, bean);
		notifyDataSetChanged();
	}

	/** The beans come oldest first, so each goes on top in turn. */
	public void addTopList(List<TcpSystemBean> beans) {
		// Each bean goes to index 0, so the order flips. With beans [a, b] on [x], a gives [a, x],
		// then b gives [b, a, x].
		for (TcpSystemBean bean : beans) {
			list.add(0, bean);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_system, null);
			holder = new ViewHolder(convertView);
			// The tag lets a recycled convertView return its holder without calling findViewById
			// again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TcpSystemBean bean = list.get(position);
		holder.time.setText(MathUtil.getSystemDate(bean.createTime));
		holder.msg.setText(bean.msg);
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView msg;

		ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.system_time);
			msg = (TextView) view.findViewById(R.id.system_msg);
		}
	}
}
