/*
 * Shows an order's status history with the newest entry at the top. getView reads the list from
 * its end, so the last bean added is drawn first, with the highlighted dot and text color. Each
 * bean's _id picks a label from statu, and its time is formatted by MathUtil.getOrderDate; for _id
 * 2 the expected arrival, time plus deliveryTime, is appended. setList and addBean change the data
 * and call notifyDataSetChanged so the list redraws.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderStatuBean;
import com.solvetra.o2o.business.util.DateTimeUtil;
import com.solvetra.o2o.business.util.MathUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewOrderTrackAdapter extends BaseAdapter {

	Context context;
	ViewHolder holder;
	List<NewOrderStatuBean> list=new ArrayList<NewOrderStatuBean>();
	Date myDate=new Date();
	String myDateStr="";
	/**
	 * Indexed directly by bean._id, so _id must lie between 0 and 9; entry 0 is blank and any
	 * other value throws.
	 */
	String[] statu={"","已下单","已发货","交易完成","用户取消订单","商家取消订单","交易自动关闭","等待发货","交易关闭"
			,"等待交易完成"};
	public NewOrderTrackAdapter(Context context){
		
		this.context=context;
		myDateStr=DateTimeUtil.dateFormat(myDate, "yyyy-MM-dd HH:mm");
	}
	public NewOrderTrackAdapter(Context context, List<NewOrderStatuBean> list) {
		
		this.context=context;
		this.list=list;
		myDateStr=DateTimeUtil.dateFormat(myDate, "yyyy-MM-dd HH:mm");
	}
	/**
	 * 设置数据
	 * @param list
	 */
	public void setList(List<NewOrderStatuBean> list){
		
		// The old list is cleared before the reference is replaced, so a list the caller handed in
		// earlier is emptied too, unless it is the list given now.
		if (this.list != null && this.list != list) {
			this.list.clear();
		}
		this.list=list;
		notifyDataSetChanged();
	}
	/**
	 * 添加数据
	 * @param bean
	 */
	public void addBean(NewOrderStatuBean bean){
		
		list.add(bean);
		notifyDataSetChanged();
	}
	public int getCount() {
		
		// A null list counts as zero rows instead of failing.
		return list!=null?list.size():0;
	}
	public Object getItem(int position) {
		
		// Uses plain list order, not the reversed order getView draws, so position 0 here is the
		// oldest entry.
		return list.get(position);
	}
	public long getItemId(int position) {
		
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.order_track_adapter, null);
			
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Reverses the order: with three entries, position 0 reads index 2 and position 2 reads
		// index 0.
		NewOrderStatuBean bean=list.get(getCount()-1-position);
		
		holder.time.setText(""+MathUtil.getOrderDate(bean.time));
		holder.type.setText(statu[bean._id]);
		if(bean._id==2){
			
			holder.type.append("  预计"+MathUtil.getOrderDate(bean.time+bean.deliveryTime)+"送达");
		}
		// After the reversal, position 0 is the current status, so only it gets the highlight.
		if(position==0){
			
			holder.oval.setBackgroundResource(R.drawable.order_oval_red_normal);
			holder.type.setTextColor(Color.parseColor("#F36334"));
		}else{
			
			holder.oval.setBackgroundResource(R.drawable.order_oval_red_pressed);
			holder.type.setTextColor(Color.parseColor("#555555"));
		}
			
		return convertView;
	}
	class ViewHolder{
		
		public TextView oval;
		public TextView time;
		public TextView type;
		public LinearLayout layout;
		ViewHolder(View view){
			
			oval=(TextView)view.findViewById(R.id.track_oval);
			time=(TextView)view.findViewById(R.id.track_time);
			type=(TextView)view.findViewById(R.id.track_type);
			layout=(LinearLayout)view.findViewById(R.id.track_layout);
		}
	}
}
