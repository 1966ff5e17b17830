/*
 * Lists promotion rules as "满X减Y" rows and adds one extra trailing row with its own layout.
 * Tapping that row opens an ActivitiesPromotionsDialog, which is given this adapter. Tapping a
 * rule's image removes that rule from the in-memory list. `getList` hands out the live list, and
 * `addBean` appends to it. `DeleteTask` runs `HttpPara.HttpActivitiesDelete` off the UI thread,
 * closes the shared LoadDialog, and shows a toast on "SUCCESS".
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.PromotionsBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.ActivitiesPromotionsDialog;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitiesPromotionsAdapter extends BaseAdapter{

	private List<PromotionsBean> list = new ArrayList<PromotionsBean>();
	private DecimalFormat df = new DecimalFormat("#####0.##");
	
	private ViewHolder holder;
	private Context context;
	public ActivitiesPromotionsAdapter(Context context){
		this.context = context;
	}
	
	public void setList(List<PromotionsBean> list){
		// Null is replaced by an empty list, so `getCount` and `getView` can call `list.size()`
		// without a check.
		this.list = list != null ? list : new ArrayList<PromotionsBean>();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One extra row for the trailing entry; an empty list still shows that single row at
		// position 0.
		return list.size() + 1;
	}
	
	public List<PromotionsBean> getList(){
		return list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and `convertView` is ignored, because rule rows and
		// the trailing row use different layouts.
		View item;
		if(position == list.size()){
			item = LayoutInflater.from(context).inflate(R.layout.activities_promotions_jia, null);
		}else{
			item = LayoutInflater.from(context).inflate(R.layout.activities_promotions_jian, null);
		}
		holder = new ViewHolder(item);

		if(position == list.size()){

			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivitiesPromotionsDialog dialog = new ActivitiesPromotionsDialog(context, R.style.cart_dialog, ActivitiesPromotionsAdapter.this);
					dialog.show();
				}
			});
			
		}else{
			PromotionsBean bean = list.get(position);
			// For example man 100 and song 20 render as "满100减20".
			holder.text.setText("满" + df.format(bean.man) + "减" + df.format(bean.song));
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes from the live list. `notifyDataSetChanged` rebinds every row, so the
					// positions captured by the other listeners are refreshed.
					list.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return item;
	}

	class ViewHolder{
		TextView text;
		ImageView img;
		LinearLayout layout;
		ViewHolder(View v){
			text = (TextView) v.findViewById(R.id.promotions_text);
			img = (ImageView) v.findViewById(R.id.promotions_img);
			layout = (LinearLayout) v.findViewById(R.id.promotions_layout);
		}
	}
	
	public void addBean(PromotionsBean bean){
		list.add(bean);
		// The same list is passed back only to trigger the refresh.
		setList(list);
	}
	
	public class DeleteTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>>{

		protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
			return HttpPara.HttpActivitiesDelete(params[0]);
		}
		
		protected void onPostExecute(InvokeResult<String> result){
			super.onPostExecute(result);
			// The loading dialog is closed whatever the result. The toast appears only when
			// `result` is non-null and equals "SUCCESS".
			LoadDialog.getInstance().cancelDialog();
			
			if(result != null && "SUCCESS".equals(result.result)){
				MyToast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
			}
		}
	}
}
