/*
 * Shows cancel reasons as single-choice check boxes. Tapping one stores its position in
 * selectedIndex and redraws, so only that row comes back checked, and getReason returns the text
 * at that index. With the EditText constructor, drawing the selected row also shows the extra
 * input field when the last reason is chosen and hides it otherwise.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvetra.o2o.business.R;

import java.util.ArrayList;
import java.util.List;

public class NewOrderQuitAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	List<String> vector = new ArrayList<>();
	EditText other;
	/**
	 * Starts at 0, so the first reason is checked before any tap. setList keeps this value, so the
	 * index carries over to a new list.
	 */
	int selectedIndex = 0;

	/**
	 * Leaves vector as an empty list until setList is called.
	 */
	public NewOrderQuitAdapter(Context context, EditText other) {
		super();
		this.context = context;
		this.other = other;
	}
	public NewOrderQuitAdapter(Context context, List<String> vector) {
		super();
		this.context = context;
		this.vector = vector;
	}

	public void setList(List<String> list) {
		this.vector = list;
		notifyDataSetChanged();
	}

	public String getReason(){
		return vector.get(selectedIndex);
	}

	@Override
	public int getCount() {
		return vector.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_order_quit_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String reason = vector.get(position);

		holder.quit.setText("" + reason);
		holder.quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedIndex = position;
				notifyDataSetChanged();
			}
		});

		// The input field's visibility changes only while the selected row is drawn. The redraw
		// after each tap causes that draw, so with 4 reasons, tapping index 3 shows the field and
		// tapping any other index hides it.
		if (position == selectedIndex) {
			holder.quit.setChecked(true);

			// other is set only by the EditText constructor; the list constructor has no input
			// field to show. Only the last reason shows the input field.
			if(other != null){
				if(vector.size() -1 == selectedIndex){
					// 选中最后一个原因时显示其他原因输入框
					other.setVisibility(View.VISIBLE);
				}else{
					other.setVisibility(View.GONE);
				}
			}

		} else {
			holder.quit.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		CheckBox quit;

		ViewHolder(View view) {
			quit = (CheckBox) view.findViewById(R.id.quit);

		}
	}
}
