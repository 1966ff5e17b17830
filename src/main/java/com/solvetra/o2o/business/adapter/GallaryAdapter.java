/*
 * Feeds an endlessly repeating gallery of image paths, loading each into a row's image view
 * through ImageLoader. setList swaps in the list and says whether its entries are server-relative
 * paths or full URLs and local files. getView builds the load address from that choice.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.uictrl.MyAsyncImageView;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GallaryAdapter extends BaseAdapter{
	Context context;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	List<String> vector;// 原图
	ViewHolder holder;
	/**
	 * serverPaths stays true until setList says otherwise.
	 */
	boolean show=true,serverPaths = true;
	public GallaryAdapter(Context context) {
		vector = new ArrayList<String>();
		this.context = context;
	}
	
	public void setList(List<String> list,boolean serverPaths) {
		this.vector = list;
		this.serverPaths = serverPaths;
		notifyDataSetChanged();
	}
	
	public void showDelete(boolean show){
		this.show = show;
	}
	
	@Override
	public int getCount() {
		// Reports a huge count so the gallery can keep scrolling, and getView and getItem fold the
		// position back with a modulo. Example: with 3 images, position 7 gives index 1.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public Object getItem(int position) {
		return position % vector.size();
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_gallery, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(vector!=null&&vector.size()>0){
			position = position%vector.size();
			String str = vector.get(position);

			// serverPaths true means entries are server paths, prefixed with Config.ImgServer. False means
			// full http URLs or local files.
			if(serverPaths){
				// A null or empty server path loads an empty address instead of the bare server
				// prefix.
				if(str!=null&&str.length()>0){
					ImageLoader.getInstance().displayImage(Config.ImgServer+str+Config.ImgLast1000,
							holder.img, OptionsUtil.getOptions(), animateFirstListener);
				}else{
					ImageLoader.getInstance().displayImage(
							"",
							holder.img, OptionsUtil.getOptions(), animateFirstListener);
				}
			}else{
				
				// Anything not starting with "http" is loaded as a local file.
				if(str!=null&&str.startsWith("http")){
					// A full http URL only gets the Config.ImgLast1000 suffix appended.
					ImageLoader.getInstance().displayImage(str+Config.ImgLast1000,
							holder.img, OptionsUtil.getOptions(), animateFirstListener);
				}else{
					ImageLoader.getInstance().displayImage("file://"+str,
							holder.img, OptionsUtil.getOptions(), animateFirstListener);
				}
			}

		}else{
			ImageLoader.getInstance().displayImage(
				"",
				holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}
		return convertView;
	}
	
	class ViewHolder {
		MyAsyncImageView img;
		public ViewHolder(View view) {
			img = (MyAsyncImageView) view.findViewById(R.id.gallery_img);

		}
	}
}
