/*
 * Lists parameter beans, each row holding an editable name, a nested value grid driven by
 * ProductGridviewAdapter, and a delete image. The grid adapter receives bean.values by reference,
 * so values typed in the grid edit the bean directly. getList strips empty values before returning
 * the beans. Deleting a row asks the activity to recompute the list height and the price.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.ui.ProductParameterActivity;
import com.solvetra.o2o.business.uictrl.MyGridView;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductParameterAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares one list; the list-taking constructor and setList replace
	 * it for all of them.
	 */
	public static List<ProductParameterBean> list = new ArrayList<ProductParameterBean>();
	List<ProductGridviewAdapter> aList = new ArrayList<ProductGridviewAdapter>();
	Context context;
	ViewHolder holder;
	ProductParameterActivity activity;
	int pos = -1;
	
	public ProductParameterAdapter(Context context) {
		this.context = context;
		this.activity = (ProductParameterActivity) context;
	}
	
	public ProductParameterAdapter(Context context , List<ProductParameterBean> list) {
		this.context = context;
		this.activity = (ProductParameterActivity) context;
		this.list = list;
	}
	
	/**
	 * A null or empty argument clears the current list in place instead of replacing it, so any
	 * other holder of that list sees it emptied.
	 */
	public void setList(List<ProductParameterBean> list){
		if(list!=null&&list.size()>0){
			this.list = list;
		}else{
			this.list.clear();
			aList.clear();
		}
		notifyDataSetChanged();
	}
	
	// 去掉每个参数中未填写的值后返回
	public List<ProductParameterBean> getList(){
		// Walks each values list backwards so a removal never shifts an index not yet visited.
		// Example: ["a","","","b"] with j from 3 to 0 keeps "b", removes both blanks, keeps "a",
		// giving ["a","b"].
		for (int i = 0; i < list.size(); i++) {
			int size=list.get(i).values.size();
			for (int j = size-1; j >= 0; j--) {
				if(list.get(i).values.get(j).length()<1){
					list.get(i).values.remove(j);
				}
			}
		}
		notifyDataSetChanged();
		return list;
	}

	public void addBean(ProductParameterBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}
	
	/**
	 * True only when there is at least one bean and the last bean's prop is non-empty.
	 */
	public boolean getBottom(){
		return list.size() > 0 && list.get(list.size()-1).prop.length() > 0;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A new view and a new grid adapter are created on every call, with the grid adapter bound
		// to this bean's values list.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product_parameter, null);
		holder = new ViewHolder(convertView);
		final ProductParameterBean bean = list.get(position);
		holder.name.setText(bean.prop);
		ProductGridviewAdapter adapter = new ProductGridviewAdapter(context, bean.values, holder.gridview);
		holder.gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		holder.name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Writes the name into the bean at the position this view was built for.
				list.get(position).prop = s.toString();
				System.out.println("list="+JsonUtil.toJSON(list));
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by equals rather than by index, then refreshes the row heights and the
				// price in the activity.
				list.remove(bean);
				notifyDataSetChanged();
				ProductParameterActivity activity = (ProductParameterActivity) context;
				activity.SetListHeight();
				activity.setPrice();
			}
		});
		return convertView;
	}

	class ViewHolder {
		EditText name;
		MyGridView gridview;
		ImageView delete;

		ViewHolder(View v) {
			name = (EditText) v.findViewById(R.id.parameter_name);
			gridview = (MyGridView) v.findViewById(R.id.parameter_gridview);
			delete = (ImageView) v.findViewById(R.id.parameter_delete);
		}
	}

}
