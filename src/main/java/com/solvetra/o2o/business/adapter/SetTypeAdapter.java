/*
 * Lists categories from list with an image and a name, keeping one row selected at index pos,
 * which starts at 0, so the first row is highlighted at first. Tapping a different row moves the
 * selection, redraws the rows, and runs TypeTask. TypeTask fetches data for that row's _id off the
 * main thread through HttpPara.HttpSetType. On a SUCCESS result it passes the data to setTypes on
 * the hosting SetTypeActivity, so the context given to the adapter must be that activity.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetTypeBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.SetTypeActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SetTypeAdapter extends BaseAdapter {
	Context context;
	List<SetTypeBean> list = new ArrayList<SetTypeBean>();
	int pos = 0;

	ViewHolder holder;

	public SetTypeAdapter(Context context) {
		super();
		this.context = context;
	}

	public SetTypeAdapter(Context context, List<SetTypeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null argument empties the list held now, which is the caller's own list if one was passed
	 * in earlier. A non-null argument replaces the reference without copying it. pos is not reset
	 * either way.
	 */
	public void setList(List<SetTypeBean> list) {
		if(list == null){
			this.list.clear();
		}else{
			this.list = list;
		}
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_set_type, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SetTypeBean bean = list.get(position);
		holder.name.setText(bean.name);

		// The listener is set again on every bind so it captures this row's position. Tapping the
		// row that is already selected does nothing.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pos != position) {
					pos = position;
					// Invalidating makes the list rebuild its rows, so the old row loses its
					// highlight and the new one gains it.
					notifyDataSetInvalidated();

					new TypeTask().execute(""
							+ list.get(pos)._id);
				}
			}
		});

		// The selected row loads the image with a c_ prefix on the name. For example, img abc
		// gives ImgServer + c_abc + ImgLast, shown on a white background.
		if (pos == position) {
			holder.img.setUrl(Config.ImgServer + "c_" + bean.img + Config.ImgLast);
			holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.name.setTextColor(Color.parseColor("#F36334"));
		} else {
			holder.img.setUrl(Config.ImgServer + bean.img + Config.ImgLast);
			holder.layout.setBackgroundResource(R.drawable.shape_f2f2f2_55f2f2f2_selector);
			holder.name.setTextColor(Color.parseColor("#555555"));
		}

		return convertView;
	}

	class ViewHolder {
		AsyncImageView img;
		TextView name;
		LinearLayout layout;

		ViewHolder(View convertView) {
			img = (AsyncImageView) convertView.findViewById(R.id.type_img);
			name = (TextView) convertView.findViewById(R.id.type_name);
			layout = (LinearLayout) convertView.findViewById(R.id.type_layout);
		}
	}

	class TypeTask extends AsyncTask<String, Void, InvokeResult<List<SetTypeBean>>> {

		@Override
		protected InvokeResult<List<SetTypeBean>> doInBackground(
				String... params) {
			return HttpPara.HttpSetType(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<SetTypeBean>> result) {
			super.onPostExecute(result);
			// A null result and a non-SUCCESS result both show a toast and cancel the shared
			// LoadDialog. On success this task does not cancel the dialog.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			} else {
				if ("SUCCESS".equals(result.result)) {
					SetTypeActivity activity = (SetTypeActivity) context;
					
					activity.setTypes(result.data);
				} else {
					MyToast.makeText(context, "服务器出错！", Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}
			}
		}

	}
}
