/*
 * Lists strings as rows in a popup. Each bound row's text view gets a click listener that copies
 * that row's string into the spinner view, when it is a TextView, and then dismisses the popup.
 * Recycled rows get their ViewHolder back from the view tag.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvetra.o2o.business.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drop-down list in PopupUtil. A click writes the row text into the spinner view
 * (when it is a TextView) and closes the popup.
 */
public class SpinnerAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	List<String> list = new ArrayList<String>();
	View spinner;
	PopupWindow popup;

	public SpinnerAdapter(Context context, List<String> list, View spinner, PopupWindow popup) {
		this.context = context;
		// The list is kept by reference. A null list gives zero rows through getCount.
		this.list = list;
		this.spinner = spinner;
		this.popup = popup;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_spinner, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(list.get(position));
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position. A recycled row therefore acts on the position it currently shows.
		holder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other kind of view is left as it is, but the popup still closes.
				if (spinner instanceof TextView) {
					((TextView) spinner).setText(list.get(position));
				}
				popup.dismiss();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView text;

		ViewHolder(View view) {
			text = (TextView) view.findViewById(R.id.spinner_text);
		}
	}
}
