/*
 * Holds the delivery tiers being edited on `SetTakesActivity`, each a price and a radius, and
 * tracks the selected tier in `page`. Tapping a row selects it and reconfigures the activity's two
 * `SeekArc` controls: arc one spans from the previous tier's radius up to 16, arc two maps a
 * 0..100 price onto 0..10000. The activity writes slider values back through `setRodiu` and
 * `setPrice`, and when a drag ends `onStopTrackingTouch` prunes tiers so that radii rise strictly
 * from the selected one. The constructor casts the context, so the adapter only works when created
 * by a `SetTakesActivity`.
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
import com.solvetra.o2o.business.bean.SetTackItemBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.SetTakesActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.SeekArc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetTacksAdapter extends BaseAdapter {
	
	List<SetTackItemBean> list = new ArrayList<SetTackItemBean>();
	Context context;
	ViewHolder holder;
	boolean show = true;
	/**
	 * Index of the selected tier; `setRodiu(int)` and `setPrice(int)` write to it, and `getView`
	 * highlights it.
	 */
	int page=0;
	SetTakesActivity activity;
	public SetTacksAdapter( Context context) {
		this.context = context;
		activity = (SetTakesActivity)context;
	}
	/**
	 * A null list is replaced with an empty one, and the last tier becomes selected (the first
	 * when there are none).
	 */
	public void setList(List<SetTackItemBean> list){
		if(list==null){
			list = new ArrayList<SetTackItemBean>();
		}
		this.list = list;
		if(list!=null&&list.size()>0){
			page = list.size()-1;
		}else{
			page = 0;
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * The appended tier becomes the selection.
	 */
	public void add(SetTackItemBean item){
		if(list==null){
			list = new ArrayList<SetTackItemBean>();
		}
		list.add(item);
		page = getCount()-1;
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * Start of the selected tier's range: the previous tier's radius, or 0 for the first tier.
	 */
	public int getOneStart(){
			if(page<1){
				return 0;
			}
			return list.get(page-1).radius;
	}
	
	
	
	/**
	 * Only stores the flag; `getView` shows nothing based on it.
	 */
	public void showDelete(boolean show){
		this.show = show;
	}

	@Override
	public int getCount() {
		return list!=null&&list.size()>0?list.size():0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.set_tack_item_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);						
		}else{			
			holder = (ViewHolder) convertView.getTag();
		}
		SetTackItemBean tier = list.get(position);
		holder.price.setText(tier.price+"元");
		holder.distance.setText(tier.radius+"公里以内");
		// Highlighting is decided per bind, so changing `page` needs `notifyDataSetChanged` to
		// move it.
		if(position == page){
			holder.dian.setSelected(true);
			holder.price.setSelected(true);
			holder.distance.setSelected(true);
		}else{
			holder.dian.setSelected(false);
			holder.price.setSelected(false);
			holder.distance.setSelected(false);
		}
		
		
		// Tapping the distance switches the activity to page 0, the price to page 1, and the row
		// body leaves the activity's page as it is; all three select this tier and set up the
		// arcs.
		holder.distance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.setPage(0);
				page = position;
				if(getCount()>0){
					SetTackItemBean item = new SetTackItemBean();
					if(position>0){
						
						// The previous tier's radius is the lower bound of this one; the first
						// tier starts from 0.
						item = list.get(position-1);
					}else{
						item.price=0;
						item.radius=0;
					}
					activity.fullScroll();
					System.out.println("radius="+(item.radius)+" rotation="+(180+item.radius*360/16)%360);
					// With previous radius 4, rotation is (180+4*360/16)%360 = 270 and sweep is
					// (360-90)%361 = 270; for the current radius 8 progress is (8-4+1)*9999/12 =
					// 4166. From 0 the sweep stays 360, which the `%361` keeps, where `%360` would
					// give 0.
					activity.one.seekarc.setArcRotation((180+(item.radius*360/16))%360);
					System.out.println("radius="+(item.radius*360/16)%360);
					activity.one.seekarc.setSweepAngle((360-item.radius*360/16)%361);
					activity.one.seekarc.setProgress((list.get(position).radius-item.radius+1)*9999/(16-item.radius));
					// Price scales to 0..10000, e.g. 30 becomes 3000.
					activity.two.seekarc.setProgress(list.get(position).price*10000/100);
					activity.one.seekarc.invalidate();
					activity.two.seekarc.invalidate();
					
				}else{
					activity.fullScroll();
				}
				notifyDataSetChanged();
			}
		});
		
		holder.price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.setPage(1);
				page = position;
				if(getCount()>0){
					SetTackItemBean item = new SetTackItemBean();
					if(position>0){
						item = list.get(position-1);
					}else{
						item.price=0;
						item.radius=0;
					}
					activity.fullScroll();
					System.out.println("radius="+(item.radius)+" rotation="+(180+item.radius*360/16)%360);
					activity.one.seekarc.setArcRotation((180+(item.radius*360/16))%360);
					System.out.println("radius="+(item.radius*360/16)%360);
					activity.one.seekarc.setSweepAngle((360-item.radius*360/16)%361);
					activity.one.seekarc.setProgress((list.get(position).radius-item.radius+1)*9999/(16-item.radius));
					activity.two.seekarc.setProgress(list.get(position).price*10000/100);
					activity.one.seekarc.invalidate();
					activity.two.seekarc.invalidate();
					
				}else{
					activity.fullScroll();
				}
				notifyDataSetChanged();
				
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = position;
				if(getCount()>0){
					SetTackItemBean item = new SetTackItemBean();
					if(position>0){
						item = list.get(position-1);
					}else{
						item.price=0;
						item.radius=0;
					}
					activity.fullScroll();
					System.out.println("radius="+(item.radius)+" rotation="+(180+item.radius*360/16)%360);
					activity.one.seekarc.setArcRotation((180+(item.radius*360/16))%360);
					System.out.println("radius="+(item.radius*360/16)%360);
					activity.one.seekarc.setSweepAngle((360-item.radius*360/16)%361);
					activity.one.seekarc.setProgress((list.get(position).radius-item.radius+1)*9999/(16-item.radius));
					activity.two.seekarc.setProgress(list.get(position).price*10000/100);
					activity.one.seekarc.invalidate();
					activity.two.seekarc.invalidate();
					
				}else{
					activity.fullScroll();
				}
				notifyDataSetChanged();
				
			}
		});
		
		
		
		return convertView;
	}

	/**
	 * Posts `params[0]` through `HttpPara.HttpActivitiesDelete` off the UI thread, then dismisses
	 * the shared `LoadDialog` and toasts only when the result is `SUCCESS`.
	 */
	public class DeleteTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result != null && "SUCCESS".equals(result.result)){
				MyToast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			return HttpPara.HttpActivitiesDelete(params[0]);
		}
		
	}
	
	
	public List<SetTackItemBean> getList(){
		return list;
	}
	
	
	

	
		/**
		 * Writes to the selected tier.
		 */
		public void setRodiu(int radiuNum){
			setRodiu(page,radiuNum);
		}
		
		/**
		 * On an empty list the value starts a first tier with price 0 instead; an index at or
		 * beyond the count is ignored.
		 */
		public void setRodiu(int index,int radiuNum){
			if(list!=null&&list.size()>0){
				if(index<getCount()){
				list.get(index).radius = radiuNum;
				notifyDataSetChanged();
				}
			}else{
				SetTackItemBean item = new SetTackItemBean();
				item.price = 0;
				item.radius=radiuNum;
				list.add(item);
				notifyDataSetChanged();
				SetTakesActivity activity = (SetTakesActivity)context;
				activity.fullScroll();
			}
		}
	
		public void setPrice(int priceNum){
			setPrice(page,priceNum);
		}
		
		/**
		 * Like `setRodiu`, an empty list gets a new first tier, here with radius 0.
		 */
		public void setPrice(int index,int priceNum){
			if(list!=null&&list.size()>0){
				list.get(index).price = priceNum;
				notifyDataSetChanged();
			}else{
				SetTackItemBean item = new SetTackItemBean();
				item.price = priceNum;
				item.radius=0;
				list.add(item);
				notifyDataSetChanged();
				SetTakesActivity activity = (SetTakesActivity)context;
				activity.fullScroll();
			}
		}
	
		//筛选出有效数据
		public void onStopTrackingTouch(SeekArc seek){
			// Example: radii [2,5,3,8] with page 1 keeps tier 1 since 2 < 5, then the loop removes
			// 3 (not above 5) and keeps 8, leaving [2,5,8].
			SetTackItemBean item = new SetTackItemBean();
			// A first tier with radius 0 covers no distance and is dropped; the next tier then
			// becomes the selection.
			if(page==0){
				if(getCount()>0&&list.get(0).radius==0){
					list.remove(page);
					if(getCount()>0){
						move(page);
					}
				}
			}else{
				// When the selected tier no longer exceeds its predecessor, it is removed; if that
				// leaves `page` at or past the last index, selection steps back one.
				if(list.get(page-1).radius>=list.get(page).radius){
					list.remove(page);
					if(page>=getCount()-1){
						page--;
						move(page);
					}
				}
			}
			// `i--` after each removal re-checks the tier that shifted into slot `i`.
			for(int i=page+1;i<getCount();i++){
				if(list.get(i).radius<=list.get(page).radius){
					list.remove(i);
					i--;
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Same arc setup as a row tap, but arc two's price position is left unchanged.
		 */
		public void move(int position){
			if(getCount()>0){
				SetTackItemBean item = new SetTackItemBean();
				if(position>0){
					item = list.get(position-1);
				}else{
					item.price=0;
					item.radius=0;
				}
				activity.fullScroll();
				System.out.println("radius="+(item.radius)+" rotation="+(180+item.radius*360/16)%360);
				activity.one.seekarc.setArcRotation((180+(item.radius*360/16))%360);
				System.out.println("radius="+(item.radius*360/16)%360);
				activity.one.seekarc.setSweepAngle((360-item.radius*360/16)%361);
				activity.one.seekarc.setProgress((list.get(position).radius-item.radius+1)*9999/(16-item.radius));
				activity.one.seekarc.invalidate();
				
			}else{
				
				activity.fullScroll();
			}
			notifyDataSetChanged();
		}
	public int getPage(){
		return page;
	}
	
	/**
	 * Caches the row's views so recycled rows skip `findViewById`.
	 */
	class ViewHolder{
		
		TextView distance;
		TextView price;
		TextView line;
		LinearLayout layout;
		ImageView dian;
		
		ViewHolder(View convertView){
			
			distance = (TextView) convertView.findViewById(R.id.take_distance);
			price = (TextView) convertView.findViewById(R.id.take_price);
			line = (TextView) convertView.findViewById(R.id.take_line);
			layout = (LinearLayout) convertView.findViewById(R.id.take_layout);
			dian = (ImageView) convertView.findViewById(R.id.take_dian);
		}
	}
}
