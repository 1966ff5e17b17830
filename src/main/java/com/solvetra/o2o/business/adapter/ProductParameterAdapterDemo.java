/*
 * Lists parameter beans showing only an editable name per row, and recycles row views. A
 * ViewHolder stored in each view's tag carries the position the view currently shows. The single
 * watcher attached at inflation uses that position to write edits into the right bean. The static
 * list is shared by every instance. getList returns the list without filtering, and getBottom
 * always reports true.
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

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.uictrl.MyGridView;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductParameterAdapterDemo extends BaseAdapter {

	/**
	 * Static and shared by every instance. Both the list-taking constructor and setList replace
	 * it, and it can be set to null, in which case getCount returns 0.
	 */
	public static  List<ProductParameterBean> list = new ArrayList<ProductParameterBean>();
	Context context;
	ViewHolder holder;
	
	public ProductParameterAdapterDemo(Context context) {
		this.context = context;
	}
	
	public ProductParameterAdapterDemo(Context context,List<ProductParameterBean> list) {
		this.context = context;
		ProductParameterAdapterDemo.list = list;
	}
	
	public void setList(List<ProductParameterBean> list){
		ProductParameterAdapterDemo.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		System.out.println("size="+(list!=null?list.size():0));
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
		
		// The bean is read first; recycling below only decides which view shows it.
		final ProductParameterBean bean = list.get(position);
		// The view is inflated and its watcher attached only when there is no recycled view. A
		// recycled view reuses the holder from its tag, and the watcher writes to the holder's
		// current position.
		if (convertView == null) {
			System.out.println("null");
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product_parameter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			final ViewHolder rowHolder = holder;
			holder.name.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					System.out.println("po"+rowHolder.position);
					// the row this view shows now, which is not the one it was made for once recycled
					list.get(rowHolder.position).prop = s.toString();
					System.out.println("list="+JsonUtil.toJSON(list));
				}
			});
		}else{
			System.out.println("!null");
			holder = (ViewHolder)convertView.getTag();
		}
		System.out.println("nnull");
		// The position must be updated before setText, because setText fires the watcher. With
		// this order, that write puts the new bean's own name back into itself; reversed, a
		// recycled view would copy this bean's name into the bean it showed before.
		holder.position = position;
		holder.name.setText(bean.prop);
		System.out.println("positio="+position);
		System.out.println("list="+JsonUtil.toJSON(list));
		return convertView;
	}
	
	public void addBean(ProductParameterBean bean){
		list.add(bean);
		notifyDataSetChanged();		
	}
	/**
	 * Always true, whatever the list holds.
	 */
	public boolean getBottom(){
		return true;
	}
	
	/**
	 * Returns the shared list as it is, including empty names.
	 */
	public List<ProductParameterBean> getList(){
		return list;
	}

	class ViewHolder {
		EditText name;
		MyGridView gridview;
		int position;

		ViewHolder(View v) {
			gridview = (MyGridView) v.findViewById(R.id.parameter_gridview);
			name = (EditText) v.findViewById(R.id.parameter_name);
		}
	}

}
