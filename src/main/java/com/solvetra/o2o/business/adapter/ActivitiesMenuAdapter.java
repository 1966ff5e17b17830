/*
 * Category menu beside the product list in ActivitiesJiaActivity. Each row is a button whose text
 * colour marks the selected index. Tapping one moves the selection, shows the shared loading
 * dialog and runs ListTask with that menu's _id. When ListTask returns, it dismisses the dialog
 * and then either fills the activity's productAdapter or clears it.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.ui.ActivitiesJiaActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesMenuAdapter extends BaseAdapter {
	ActivitiesJiaActivity activity;
	ViewHolder holder;
	ListView lists;
	List<MenuBean> list = new ArrayList<MenuBean>();
	/**
	 * Index of the highlighted row. It starts at 0 and setList does not reset it, so a new list
	 * keeps the same index highlighted.
	 */
	int selectorPos = 0;

	public ActivitiesMenuAdapter(Context c) {
		activity = (ActivitiesJiaActivity) c;
	}

	public void setList(List<MenuBean> l) {
		list = l == null ? new ArrayList<MenuBean>() : l;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.adapter_menu, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The colour is set on every bind because a recycled row may have been the highlighted one
		// before.
		if (position == selectorPos) {
			holder.text.setTextColor(Color.parseColor("#F46135"));
		} else {
			holder.text.setTextColor(Color.parseColor("#555555"));
		}
		final MenuBean bean = list.get(position);
		holder.text.setText(bean.name);
		holder.text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorPos = position;
				LoadDialog.getInstance().showDialog(activity);
				new ListTask().execute(bean._id);
				// Refreshes right away so the highlight moves before the products arrive.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		Button text;

		ViewHolder(View v) {
			text = (Button) v.findViewById(R.id.menu_text);
		}
	}

	public class ListTask extends
			AsyncTask<Integer, Void, List<ProductBean>> {

		@Override
		protected List<ProductBean> doInBackground(Integer... params) {
			return HttpPara
					.HttpActivitiesProduct(params[0]);
		}

		@Override
		protected void onPostExecute(List<ProductBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result shows the msg0 toast and leaves the product list unchanged. If the
			// first element has b set, the msg1 toast appears and the product list is emptied
			// through setList(null). Otherwise the result is shown.
			if (result == null) {
				MyToast.makeText(activity, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.get(0).b) {
				MyToast.makeText(activity, R.string.msg1, Toast.LENGTH_LONG)
						.show();
				activity.productAdapter.setList(null);
			} else {
				activity.productAdapter.setList(result);
			}
		}
	}
}
