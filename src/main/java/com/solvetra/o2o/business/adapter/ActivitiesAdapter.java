/*
 * List adapter for promotion activities. Each row shows either the joined rule texts or the
 * activity name, plus the start and end dates, a delete button and a tap target that opens a
 * preview. setList replaces the backing list, showDelete toggles the delete button, and getView
 * binds each row. The delete click removes the row locally at once, while DeleteTask sends the
 * delete request, dismisses the shared loading dialog when it returns and shows a toast on
 * success.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ActivitiesBean;
import com.solvetra.o2o.business.bean.PromotionsBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.ActivitiesPreviewActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitiesAdapter extends BaseAdapter {
	List<ActivitiesBean> vector = new ArrayList<ActivitiesBean>();
	Context context;
	ViewHolder holder;
	/**
	 * Read in getView, so a change made through showDelete appears only when rows are next
	 * rebound.
	 */
	boolean show = true;

	public ActivitiesAdapter(Context c) {
		this.context = c;
	}

	public void setList(List<ActivitiesBean> list) {
		// A null list becomes an empty one, so getCount and getView never dereference null.
		vector = list == null ? new ArrayList<ActivitiesBean>() : list;
		notifyDataSetChanged();
	}

	public void showDelete(boolean b) {
		this.show = b;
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
					R.layout.adapter_activities, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivitiesBean bean = vector.get(position);
		// Both dates arrive as UTC timestamps in this pattern. Each is passed through GMTtoCST,
		// formatted as dotted year, month and day, and the two are joined as start--end.
		Date date = DateTimeUtil.parse(bean.beginDate,
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		String t1 = DateTimeUtil.dateFormat(DateTimeUtil.GMTtoCST(date),
				"yyyy.M.d");
		date = DateTimeUtil.parse(bean.endDate,
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		String t2 = DateTimeUtil.dateFormat(DateTimeUtil.GMTtoCST(date),
				"yyyy.M.d");
		// When rules are present, one segment is built per rule from its man and song values, each
		// with a trailing space. Two rules give two segments, and the name is not shown.
		if (bean.rule != null && bean.rule.size() > 0) {
			String s = "";
			for (PromotionsBean b : bean.rule) {
				s += "满" + b.man + "减" + b.song + " ";
			}
			holder.title.setText(s);
		} else {
			holder.title.setText(bean.name);
		}
		holder.time.setText(t1 + "--" + t2);
		holder.delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed and the list refreshed right after the request starts,
				// without waiting for the server's answer.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", bean._id);
				LoadDialog.getInstance().showDialog(context);
				new DeleteTask().execute(map);
				// position was captured when this row was bound. notifyDataSetChanged rebinds
				// every visible row, so the listeners pick up the shifted positions.
				vector.remove(position);
				notifyDataSetChanged();
			}
		});
		holder.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivitiesPreviewActivity.class);
				intent.putExtra("previewId", vector.get(position)._id);
				context.startActivity(intent);
			}
		});
		if (show) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, time;
		Button delete;
		LinearLayout layout;

		ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.activities_title);
			time = (TextView) v.findViewById(R.id.activities_time);
			delete = (Button) v.findViewById(R.id.activities_delete);
			layout = (LinearLayout) v.findViewById(R.id.activities_layout);
		}
	}

	public class DeleteTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			return HttpPara.HttpActivitiesDelete(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result != null && "SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
			}
		}
	}
}
