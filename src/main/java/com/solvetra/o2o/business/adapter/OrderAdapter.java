/*
 * Shows one row per OrderBean as a date heading that can expand into a nested list of orders.
 * Tapping the date or the toggle icon flips bean.open, stores the row in num, shows the LoadDialog
 * and starts a TableTask with that day's date. The task fetches the day's table only when the row
 * has no adapter yet, attaches a new OrderTableAdapter to the row and redraws. num is shared by
 * the click handlers and the task, so it holds the row of the latest tap.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.OrderBean;
import com.solvetra.o2o.business.bean.OrderTableBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	Context context;
	ViewHolder holder;
	List<OrderBean> list=new ArrayList<OrderBean>();
	OrderTableAdapter adapter;
	/**
	 * Row whose nested table TableTask loads; both doInBackground and onPostExecute read it.
	 */
	public int num=0;
	public OrderAdapter(Context context, List<OrderBean> list) {
		
		this.context=context;
		this.list=list;
	}
	public void SetList(List<OrderBean> list){
		
		this.list=list;
		notifyDataSetChanged();
	}
	public int getCount() {
		
		return list.size();
	}

	public Object getItem(int position) {
		
		return list.get(position);
	}

	public long getItemId(int position) {
		
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final OrderBean bean=list.get(position);
		
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_order, null);
			holder=new ViewHolder(convertView);
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		
		// The first row hides its top connector and the last row hides its bottom one, so a single
		// row hides both.
		if(position==0){
			
			holder.top.setVisibility(View.INVISIBLE);
		}else{
			holder.top.setVisibility(View.VISIBLE);
		}
		
		if(position==list.size()-1){
			
			holder.bottom.setVisibility(View.INVISIBLE);
		}else{
			holder.bottom.setVisibility(View.VISIBLE);
		}
		
		// Parses the UTC-style timestamp and shows year, month and day without leading zeros.
		String DateStr=DateTimeUtil.dateFormat(DateTimeUtil.parse(bean.createTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "yyyy-M-d");
		holder.time.setText(DateStr);
		
		// Set on every call, for new and reused views alike, so the getTag on reuse finds the
		// holder.
		convertView.setTag(holder);
		holder.time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag flips before loading, so collapsing also runs a task; with an adapter
				// already cached, that task fetches nothing and only redraws.
				list.get(position).open=!list.get(position).open;
				
				
				// The request uses two-digit month and day, unlike the heading.
				String DateStr=DateTimeUtil.dateFormat(DateTimeUtil.parse(list.get(position).createTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "yyyy-MM-dd");
				num=position;
				LoadDialog.getInstance().showDialog(context);
				new TableTask().execute(DateStr);
			}
		});
		holder.open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				list.get(position).open=!list.get(position).open;
				
				
				String DateStr=DateTimeUtil.dateFormat(DateTimeUtil.parse(list.get(position).createTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "yyyy-MM-dd");
				num=position;
				LoadDialog.getInstance().showDialog(context);
				new TableTask().execute(DateStr);
			}
		});
		
		// Until the task finishes, bean.adapter can still be null, so the expanded list shows
		// nothing.
		if(bean.open){
			
			holder.open.setImageResource(R.drawable.order_open_img);
			holder.table.setVisibility(View.VISIBLE);
			holder.list.setAdapter(bean.adapter);
		}else{
			holder.open.setImageResource(R.drawable.order_close_img);
			holder.table.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class TableTask extends AsyncTask<String, Void, List<OrderTableBean>>{

		@Override
		protected void onPostExecute(List<OrderTableBean> result) {
			
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result, whether cached or failed, keeps the row's existing adapter, and the
			// redraw still applies the toggled open flag.
			if(result!=null){
				
				list.get(num).adapter=new OrderTableAdapter(context,result);
			}
			notifyDataSetChanged();
		}

		@Override
		protected List<OrderTableBean> doInBackground(String... params) {
			
			List<OrderTableBean> result=null;
			// Skips the network when the row already has a table.
			if(list.get(num).adapter==null)
				result=HttpPara.HttpOrderTable(params[0]);
			return result;
		}
		
	}
	class ViewHolder{
		
		TextView top;
		TextView bottom;
		TextView time;
		ImageView open;
		LinearLayout table;
		ListView list;
		
		ViewHolder(View view){
			
			top=(TextView)view.findViewById(R.id.order_top);
			bottom=(TextView)view.findViewById(R.id.order_bottom);
			time=(TextView)view.findViewById(R.id.order_time);
			open=(ImageView)view.findViewById(R.id.order_open);
			table=(LinearLayout)view.findViewById(R.id.order_table);
			list=(ListView)view.findViewById(R.id.order_table_list);
		}
	}
}
