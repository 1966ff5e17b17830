/*
 * Lists orders as cards showing the number, current status or booked time, time of the latest
 * status, distance, item count and total. Tapping a card opens NewOrderDetailActivity with that
 * order's id. Callers fill it through setList, addList or addBean; getTopTime and getBottomId read
 * the first and last orders, and reomveList empties it.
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
import com.solvetra.o2o.business.util.MathUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderOneAdapter extends BaseAdapter {

	Context context;
	ViewHolder holder;
	List<NewOrderBean> list=new ArrayList<NewOrderBean>();
	/**
	 * Indexed by the _id of an order's last status, which must lie between 0 and 8.
	 */
	String[] status={"","已下单","已发货","交易完成","用户取消订单","商家取消订单","交易自动关闭","",""};
	/**
	 * df2 pads minutes to two digits; df1 prints hours unpadded.
	 */
	DecimalFormat df2=new DecimalFormat("####00");
	DecimalFormat df1=new DecimalFormat("#####0");
	public OrderOneAdapter(Context context){
		
		this.context=context;
	}
	public OrderOneAdapter(Context context, List<NewOrderBean> list) {
		
		this.context=context;
		// A null or empty argument is not kept, so the adapter keeps its own ArrayList and later
		// adds leave the caller's list alone.
		if(list!=null&&list.size()>0){
			
			this.list=list;
		}else{
			
			this.list.clear();
		}
	}
	/**
	 * 设置数据
	 * @param list
	 */
	public void setList(List<NewOrderBean> list){
		
		// Null becomes an empty list, so getCount, addList and addBean keep working.
		this.list=list==null?new ArrayList<NewOrderBean>():list;
		notifyDataSetChanged();
	}
	/**
	 * 添加数据
	 * @param list
	 */
	public void addList(List<NewOrderBean> list){
		
		list=list==null?new ArrayList<NewOrderBean>():list;
		// Appends to the current list, which after setList may be the caller's own list.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 添加数据
	 * @param bean
	 */
	public void addBean(NewOrderBean bean){
		
		list.add(bean);
		notifyDataSetChanged();
	}
	public int getCount() {
		
		return list!=null?list.size():0;
	}
	

	public Object getItem(int position) {
		
		return list.get(position);
	}

	public long getItemId(int position) {
		
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.order_one_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		
		NewOrderBean bean=list.get(position);
		
		holder.id.setText("订单编号："+bean._id);
		// The last status in the list is taken as current; the status text is set only when at
		// least one exists.
		if(bean.status!=null&&bean.status.size()>0){
			
			// deliveryTime is read as seconds: 36000 gives 36000/60/60 = 10 hours and 36000/60%60
			// = 0 minutes, shown as "预约 10:00".
			if(bean.deliveryTime!=0&&bean.status.get(bean.status.size()-1)._id==1){
				
				holder.status.setText("预约 "+df1.format(bean.deliveryTime/60/60)+":"+df2.format(bean.deliveryTime/60%60));
			}else{
				
				holder.status.setText(status[(bean.status.get(bean.status.size()-1))._id]);
			}
		}
		// With no status, MathUtil.getDate gets 0.
		holder.time.setText(MathUtil.getDate(bean.status!=null&&bean.status.size()>0?(bean.status.get(bean.status.size()-1)).time:0));
		DecimalFormat df=new DecimalFormat("#####0.0");
		// distance is in kilometres. 2.34 shows as "2.3千米", 0.5 shows as "500米", and anything up
		// to 0.1 shows the within-100-metres text. Exactly 1 falls to the metre branch as 1000米.
		if(bean.distance>1){
			
			holder.distance.setText(" 距您:"+df.format(bean.distance)+"千米");
		}else if(bean.distance*1000>100){
			
			holder.distance.setText(" 距您:"+(int)(bean.distance*1000)+"米");
		}else{
			
			holder.distance.setText("100米以內");
		}
		holder.number.setText("数量： "+bean.num+"件");
		holder.price.setText("总价 ¥"+bean.price);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context, NewOrderDetailActivity.class);
				// Reads the order at click time by position, so the id matches the current data.
				intent.putExtra("orderId", list.get(position)._id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		
		public TextView id;
		public TextView status;
		public TextView time;
		public TextView distance;
		public TextView number;
		public TextView price;
		public LinearLayout layout;
		
		ViewHolder(View view){
			
			id=(TextView)view.findViewById(R.id.order_id);
			status=(TextView)view.findViewById(R.id.order_status);
			time=(TextView)view.findViewById(R.id.order_time);
			distance=(TextView)view.findViewById(R.id.order_distance);
			number=(TextView)view.findViewById(R.id.order_number);
			price=(TextView)view.findViewById(R.id.order_price);
			layout=(LinearLayout)view.findViewById(R.id.order_layout);
		}
	}
	/**
	 * Time of the first order's latest status, or 0 when the list or its status list is empty.
	 */
	public long getTopTime(){
		
		long time=0;
		if(list!=null&&list.size()>0){
			
			if(list.get(0).status!=null&&list.get(0).status.size()>0)
				time=list.get(0).status.get(list.get(0).status.size()-1).time;
		}
		return time;
	}
	/**
	 * Does not call notifyDataSetChanged; the caller must redraw.
	 */
	public void reomveList(){
		
		if(list!=null)
			list.clear();
	}
	/**
	 * Id of the last order, or 0 when there are none.
	 */
	public int getBottomId(){
		
		return getCount()>0?list.get(getCount()-1)._id:0;
	}
}
