/*
 * Shows a grid of editable text cells bound to a caller's list of strings, plus one extra cell at
 * the end that holds an add image. Typing writes each cell's text back into the list at that
 * cell's position. When a cell loses focus, its value is compared with the others; a duplicate is
 * cleared and its index is stored in pos so the next redraw focuses it again. Tapping the add
 * image appends an empty string and sets focusLast, unless the loop first meets an empty value or
 * finds that the last focused cell (inpos) duplicates another.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.ui.ProductParameterActivity;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.ViewHeightUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductGridviewAdapter  extends BaseAdapter {
	
	Context context;
	public GridView gridView;
	ViewHolder holder;
	List<String> list = new ArrayList<String>();
	ProductParameterActivity activity;
	/**
	 * focusLast asks for focus on the newly added last cell. pos is a cell to refocus after its
	 * duplicate value was cleared. inpos is the last focused cell, or -1 if none.
	 */
	boolean focusLast = false;
	int pos = -1;
	int inpos = -1;

	/**
	 * The list is held by reference, so every edit lands in the caller's list. The cast throws
	 * ClassCastException unless the context is a ProductParameterActivity.
	 */
	public ProductGridviewAdapter(Context context , List<String> list , GridView gridView) {
		this.context = context;
		activity = (ProductParameterActivity) context;
		this.list = list;
		this.gridView=gridView;
	}
	
	public void setList(List<String> list){
		this.list = list;
		System.out.println("produtgridviewadapter="+JsonUtil.toJSON(list));
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying, so the grid redraws only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addBean(String bean) {
		list.add(bean);
	}

	// 多出的一项为末尾的添加按钮
	@Override
	public int getCount() {
		System.out.println("lsizie="+list.size());
		return list.size()+1;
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
		// convertView is ignored and a new view is inflated on every call, so each call's
		// listeners belong to a fresh view; holder always points at the latest one.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.adapter_product_gridview, null);
		holder = new ViewHolder(convertView);
		convertView.setTag(holder);
		String bean;
		// position == list.size() is the add cell, which gets empty text.
		if (position < list.size()) {
			bean = list.get(position);
		}else{
			bean = "";
		}
		holder.value.setText(bean);
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Rejects the add at the first empty value it meets, or at the first other cell
				// equal to inpos's value. Example: list ["a","b","a"] with inpos 2; at i=0 the
				// values match and 2 != 0, so cell 2 is cleared, pos becomes 2, and the redraw
				// refocuses it.
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).length()<1){
						MyToast.makeText(context, "有参数未填写！", Toast.LENGTH_LONG).show();
						return ;
					}
					System.out.println("inpos="+inpos+"i="+i);
					if(inpos>=0){
						if(list.size()>i&&list.get(inpos).equals(list.get(i))){
							if(inpos!=i){
								MyToast.makeText(context, "参数重复，请重新输入！", Toast.LENGTH_LONG).show();
								list.set(inpos,"");
								pos = inpos;
								notifyDataSetChanged();
								return;
							}
						}
					}
				}
				// The new empty cell becomes index list.size()-1, which getView focuses because
				// focusLast is set.
				list.add("");
				focusLast = true;
				notifyDataSetChanged();
				System.out.println("设置高度了吗");
				// The check runs after the append, so it fires when the count reaches 5, 10 and so
				// on. The grid height is then recomputed with 5 passed to ViewHeightUtil, and the
				// activity recomputes its own list height.
				if(list.size()%5==0){
					System.out.println("gridView="+(gridView==null));
					if(gridView!=null){
						ViewHeightUtil.setGridViewHeightBasedOnChildren(gridView, 5);
					}
					ProductParameterActivity activity = (ProductParameterActivity) context;
					activity.SetListHeight();
				}
			}
		});
		// Value cells show the EditText and the add cell shows only the image.
		if (list.size()>position) {
			holder.img.setVisibility(View.GONE);
			holder.value.setVisibility(View.VISIBLE);
		}else {
			holder.img.setVisibility(View.VISIBLE);
			holder.value.setVisibility(View.GONE);
		}
		holder.value.setHint("参数"+position);
		holder.value.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The add cell's position equals list.size(), so this guard keeps its watcher from
				// writing past the end.
				if (list.size() > position) {
					list.set(position, s.toString());
					System.out.println("pricelist="+JsonUtil.toJSON(list));
				}
			}
		});
		holder.value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				System.out.println("position="+position+"hasFocus="+hasFocus);
				if(hasFocus){
					inpos=position;
				}
				// On blur, a non-empty value is compared with every other cell; the first match
				// clears this cell and marks it for refocus.
				if(list.size()>position){
					if(!hasFocus){
						if(list.get(position).length()>0){
							for (int i = 0; i < list.size(); i++) {
								if(list.get(position).equals(list.get(i))){
									if(position!=i){
										MyToast.makeText(context, "参数重复，请重新输入！", Toast.LENGTH_LONG).show();
										list.set(position,"");
										pos = position;
										notifyDataSetChanged();
										return;
									}
								}
							}
						}
					}
				}
			}
		});
		// Each flag is reset once it is used, so only one cell asks for focus per redraw; a new
		// last cell takes priority over a cleared duplicate.
		if(focusLast&&position==list.size()-1){
			holder.value.requestFocus();
			focusLast = false;
		}else if(pos==position){
			holder.value.requestFocus();
			pos = -1;
		}
		return convertView;
	}

	class ViewHolder {
		EditText value;
		ImageView img;

		ViewHolder(View v) {
			value = (EditText) v.findViewById(R.id.parameter_value);
			img = (ImageView) v.findViewById(R.id.parameter_img);
		}
	}
}
