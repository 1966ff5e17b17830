package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.OrderDetailsBean;
import com.solvetra.o2o.business.bean.OrderTableBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTableAdapter extends BaseAdapter {

	Context context;
	ViewHolder holder;
	List<OrderTableBean> vector=new ArrayList<OrderTableBean>();
	ArrayAdapter<String> adapter;
	int num=0;
	/**
	 * Spinner position p maps to status code p+1, so codes 1..3 are the only ones representable.
	 */
	private String[] SPINNER_STATUS=new String[] {"已下单","已发货","交易完成"};
	public OrderTableAdapter(Context context, List<OrderTableBean> list) {
		
		this.context=context;
		this.vector=list;
		// Created once and shared by every row's spinner.
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, 
				SPINNER_STATUS);
		// 为适配器设置下拉列表下拉时的菜单样式。  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	public void setList(List<OrderTableBean> list){
		
		vector=list;
		notifyDataSetChanged();
	}
	public int getCount() {
		
		return vector.size();
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_order_table, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		
		final OrderTableBean bean=vector.get(position);
		holder.id.setText(bean._id+"");
		holder.time.setText(DateTimeUtil.dateFormat(DateTimeUtil.parse(bean.createTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), "HH:mm"));
		holder.number.setText(bean.num);
		holder.price.setText(bean.price);
		holder.spinner.setAdapter(adapter);  
		holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int p, long id) {
				
				
				// A request is sent only when the chosen position differs from this row's status.
				if(Integer.parseInt(bean.status)-1 != p){
					
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("id", bean._id+"");
					// Sends the status as p+1, e.g. the third entry sends "3". bean.status is
					// updated right after the task starts, and set back if the server does not take it.
					map.put("status", (p+1)+"");
					LoadDialog.getInstance().showDialog(context);
					new SpinnerTask(bean, parent).execute(map);
					bean.status=(p+1)+"";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Set after this row's listener, so that no listener of a row this view showed before takes it.
		// bean.status must be a numeric string from 1 to 3. parseInt throws on other text, and the
		// position is status minus 1.
		holder.spinner.setSelection(Integer.parseInt(bean.status)-1);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// num is shared; each DetailsTask keeps the row num points to when it starts.
				num=position;
				bean.open=!bean.open;
				LoadDialog.getInstance().showDialog(context);
				new DetailsTask().execute(bean._id+"");
			}
		});
		if(bean.open)
			holder.list.setVisibility(View.VISIBLE);
		else
			holder.list.setVisibility(View.GONE);
		// Set on every bind, even to null, so a recycled view does not keep another row's details.
		holder.list.setAdapter(bean.adapter);
		return convertView;
	}
	public class SpinnerTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>>{

		OrderTableBean bean;
		String status;
		AdapterView<?> spinner;

		SpinnerTask(OrderTableBean bean, AdapterView<?> spinner) {
			this.bean = bean;
			this.status = bean.status;
			this.spinner = spinner;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The local status was already changed when the request started; it and the row's
			// spinner go back when the server did not store the new one.
			if (result == null || !"SUCCESS".equals(result.result)) {
				bean.status = status;
				spinner.setSelection(Integer.parseInt(status)-1);
				MyToast.makeText(context, result == null ? R.string.msg0 : R.string.msg1, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			
			return HttpPara.HttpOrderSpinner(params[0]);
		}
		
	}
	public class DetailsTask extends AsyncTask<String, Void, OrderDetailsBean>{

		OrderTableBean row = vector.get(num);

		@Override
		protected void onPostExecute(OrderDetailsBean result) {
			
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result!=null){
				row.adapter=new OrderDetailsAdapter(context, result.products);
			}
			notifyDataSetChanged();
		}

		@Override
		protected OrderDetailsBean doInBackground(
				String... params) {
			
			OrderDetailsBean result=null;
			// Fetches only when the row has no details yet. A null result then only triggers a
			// refresh so the open toggle shows.
			if(row.adapter==null){
				result=HttpPara.HttpOrderDetails(params[0]);
			}
			return result;
		}
		
	}
	class ViewHolder{
		
		TextView id;
		TextView time;
		TextView number;
		TextView price;
		Spinner spinner;
		LinearLayout layout;
		ListView list;
		
		ViewHolder(View view){
			
			id=(TextView)view.findViewById(R.id.table_id);
			time=(TextView)view.findViewById(R.id.table_time);
			number=(TextView)view.findViewById(R.id.table_number);
			price=(TextView)view.findViewById(R.id.table_price);
			spinner=(Spinner)view.findViewById(R.id.table_spinner);
			layout=(LinearLayout)view.findViewById(R.id.table_layout);
			list=(ListView)view.findViewById(R.id.table_list);
		}
	}
}
