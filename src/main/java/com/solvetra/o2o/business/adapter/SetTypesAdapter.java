/*
 * Lists categories by name with no row selected at first, since pos starts at -1. Each tap, even
 * on the row already selected, stores the row in pos, redraws the highlight, shows the shared
 * LoadDialog and runs TypesTask. The task sends that row's _id as shopCateId through
 * HttpPara.HttpSetTypes. On SUCCESS it calls setNotice and finish on the hosting SetTypeActivity,
 * so the context given to the adapter must be that activity.
 */
package com.solvetra.o2o.business.adapter;

import android.annotation.SuppressLint;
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

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetTypeBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.SetTypeActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTypesAdapter extends BaseAdapter {
	Context context;
	List<SetTypeBean> list = new ArrayList<SetTypeBean>();
	int pos = -1;

	ViewHolder holder;

	public SetTypesAdapter(Context context) {
		super();
		this.context = context;
	}

	public SetTypesAdapter(Context context, List<SetTypeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null argument clears the held list in place. A non-null argument replaces the reference
	 * without copying it.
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_set_types, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SetTypeBean bean = list.get(position);
		holder.name.setText(bean.name);

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pos = position;
				// Rebuilding the rows moves the highlight to the tapped row before the request
				// starts.
				notifyDataSetInvalidated();
				
				LoadDialog.getInstance().showDialog(context);
				new TypesTask().execute();
			}
		});
		
		
		
		if(pos == position){
			holder.name.setTextColor(Color.parseColor("#F36334"));
			holder.name.setBackgroundResource(R.drawable.shape_bottom_pressed);
		}else{
			holder.name.setTextColor(Color.parseColor("#555555"));
			holder.name.setBackgroundResource(R.drawable.shape_bottom_selector);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		LinearLayout layout;

		ViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.type_name);
			layout = (LinearLayout) convertView.findViewById(R.id.type_layout);
		}
	}
	
	public class TypesTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Config.TYPE is set to 1 before the request and to 2 only on success, so any other
			// outcome leaves it at 1.
			Config.TYPE = 1;
			Map<String, Object> map = new HashMap<String, Object>();
			// The request map has a single key. For example, a row with _id 7 sends shopCateId 7.
			map.put("shopCateId", list.get(pos)._id);
			
			return HttpPara.HttpSetTypes(map);
		}

		
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			
			// The dialog is closed first, so every outcome ends with it hidden, including a null
			// result, which shows no message.
			LoadDialog.getInstance().cancelDialog();
			
			if(result != null){
				if("SUCCESS".equals(result.result)){					
					Config.TYPE = 2;
					MyToast.makeText(context, "设置店铺所属分类成功！", Toast.LENGTH_LONG).show();
					SetTypeActivity activity = (SetTypeActivity) context;
					activity.setNotice();
					activity.finish();
				}else{
					MyToast.makeText(context, "设置分类失败！", Toast.LENGTH_LONG).show();
				}
					
			}
		}
		
	}
	
}
