/*
 * Lists the products of one order, each with its name, unit price times quantity, and line total.
 * DetailsTask in OrderTableAdapter builds it from the fetched order details and puts it into an
 * expanded row's nested list.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.OrderDetailBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {

	Context context;
	ViewHolder holder;
	List<OrderDetailBean> vector=new ArrayList<OrderDetailBean>();
	
	public OrderDetailsAdapter(Context context, List<OrderDetailBean> vector) {
		
		this.context=context;
		this.vector=vector;
	}
	public void setList(List<OrderDetailBean> list){
		
		this.vector=list;
		notifyDataSetChanged();
	}
	public int getCount() {
		
		// vector must not be null; the constructor and setList store whatever they are given.
		return vector.size();
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_order_details, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		
		OrderDetailBean bean=vector.get(position);
		// Each bean must carry a snapshot, or this line throws.
		holder.name.setText("名称:"+bean.snapshot.name);
		// The line total is price times num, computed as BigDecimal instead of floating point and
		// shown unrounded.
		BigDecimal decimal=new BigDecimal(bean.price).multiply(new BigDecimal(bean.num));
		String prices=decimal.toString();
		holder.price.setText("价格:￥"+bean.price+"×"+bean.num);
		holder.prices.setText("￥"+prices);
		return convertView;
	}
	class ViewHolder{
		
		TextView name;
		TextView price;
		TextView prices;
		AsyncImageView img;
		
		ViewHolder(View view){
			
			name=(TextView)view.findViewById(R.id.details_name);
			price=(TextView)view.findViewById(R.id.details_price);
			prices=(TextView)view.findViewById(R.id.details_prices);
			img=(AsyncImageView)view.findViewById(R.id.leaning_img);
		}
	}
}
