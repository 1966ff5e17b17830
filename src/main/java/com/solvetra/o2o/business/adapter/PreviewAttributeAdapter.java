package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Read-only attribute rows of the product preview: the rows of ProductAttributeAdapter without
 * their edit and delete buttons.
 */
public class PreviewAttributeAdapter extends ProductAttributeAdapter {

	public PreviewAttributeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		holder.editor.setVisibility(View.GONE);
		holder.delete.setVisibility(View.GONE);
		return view;
	}
}
