/*
 * Lists strings with an editable price and an on/off status for each, and keeps both in maps keyed
 * by the row's string. getView seeds missing entries with the default price and "on", so drawing a
 * row fills the maps. Editing a price stores it and calls the activity's showprice. Tapping the
 * status flips it between "on" and "off" and redraws. setList replaces everything and invalidates
 * the view; setnoList replaces the list and maps without notifying, so the caller must refresh.
 * The getters return the same map and list objects the rows edit.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.ui.ProductParameterActivity;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置商品价格：列表每项显示名称、价格和上下架状态
 */
public class ProductPriceAdapter extends BaseAdapter {
	Context context;
	String price = "";
	Map<String,String> pricemap = new HashMap<String, String>();
	Map<String,String> statusmap = new HashMap<String, String>();
	List<String> list = new ArrayList<String>();
	ViewHolder holder;

	public ProductPriceAdapter(Context context) {
		this.context = context;
	}
	
	public void setList (
			String price, List<String> list, Map<String, String> pricemap, Map<String, String> statusmap) {
		this.price = price;
		this.list = list;
		this.pricemap = pricemap;
		this.statusmap = statusmap;
		// Invalidating rather than only notifying a change, whereas setnoList below sends no
		// notification at all.
		notifyDataSetInvalidated();
	}
	
	public void setnoList(
			List<String> list ,Map<String,String> pricemap,Map<String,String> statusmap){
		this.list = list;
		this.pricemap = pricemap;
		this.statusmap = statusmap;
	}
	
	public List<String> getList(){
		return list;
	}
	
	public Map<String,String> getPriceMap(){
		return pricemap;
	}
	
	public Map<String,String> getStatusMap(){
		return statusmap;
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product_price, null);
		holder = new ViewHolder(convertView);
		convertView.setTag(holder);
		// The watcher is attached before the price text is set further down, so filling the row
		// fires it. That writes the same price back into pricemap and calls showprice while the
		// row is being drawn.
		holder.price.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("price="+JsonUtil.toJSON(pricemap));
				// Keys are the row strings, so two rows with equal strings share one price and one
				// status.
				pricemap.put(list.get(position), s.toString());
				System.out.println("price="+JsonUtil.toJSON(pricemap));
		        ProductParameterActivity activity = (ProductParameterActivity) context;
		        activity.showprice();
			}
		});
		String bean = list.get(position);
		holder.shelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the exact value "on" counts as on; anything else, including a missing
				// entry, becomes "on" on tap.
				if("on".equals(statusmap.get(list.get(position)))){
					statusmap.put(list.get(position), "off");
				}else{
					statusmap.put(list.get(position), "on");
				}
				notifyDataSetChanged();
			}
		});
		holder.name.setText(bean);
		// Only keys with no entry take the default price. Example: with price "9.9", a new key
		// gets "9.9", while a key already mapped keeps its own value.
		if(!pricemap.containsKey(list.get(position))){
			pricemap.put(list.get(position), price);
		}
		holder.price.setText(pricemap.get(list.get(position)));
		// New keys start as "on", so a row drawn for the first time shows the on label in orange.
		if(!statusmap.containsKey(list.get(position))){
			statusmap.put(list.get(position),"on");
		}
		if("on".equals(statusmap.get(list.get(position)))){
			holder.shelf.setText("已上架");
			holder.shelf.setTextColor(Color.parseColor("#F36334"));
		}else{
			holder.shelf.setText("已下架"); 
			holder.shelf.setTextColor(Color.parseColor("#777777"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView shelf;

		ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.price_name);
			price = (TextView) v.findViewById(R.id.price_price);
			shelf = (TextView) v.findViewById(R.id.price_shelf);
		}
	}

}
