/*
 * Feeds a looping image gallery. setList supplies a list of beans and a flag saying whether their
 * imgUrls are server paths, and getView turns each bean's path into a URL for an AsyncImageView in
 * the adapter_gallery layout. getCount reports a near-endless count and getView wraps the position
 * back onto the list, so the gallery can scroll past the last image and start again at the first.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.LeaningGalleryBean;
import com.solvetra.o2o.business.core.Config;

import java.util.ArrayList;
import java.util.List;

public class LeaningGalleryAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	boolean show = true;
	boolean serverPaths = true;// 是网络还是本地图片
	List<LeaningGalleryBean> vector = new ArrayList<LeaningGalleryBean>();

	public LeaningGalleryAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Takes the caller's list by reference, with no copy, and redraws. The flag applies to every
	 * entry of that list.
	 */
	public void setList(List<LeaningGalleryBean> list, boolean serverPaths) {
		this.vector = list;
		this.serverPaths = serverPaths;
		notifyDataSetChanged();
	}

	public void showDelete(boolean show) {
		this.show = show;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0, so no view is asked for. Any other list gives
		// Integer.MAX_VALUE, which getView maps back onto the list with a modulo.
		if (vector != null && vector.size() > 0) {
			return Integer.MAX_VALUE;
		} else {
			return 0;
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_gallery, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: with 3 beans, position 7 gives 7 % 3 = 1, the second bean.
		LeaningGalleryBean bean = vector.get(position % vector.size());// 设置循环显示
		// When serverPaths is true, every imgUrls is a server path and gets Config.ImgServer in front and
		// ImgLast1000 after. When false, an entry is either a full http URL or a local file path.
		if (serverPaths == true) {
			// 加载网络图片
			holder.img.setUrl(Config.ImgServer + bean.imgUrls + Config.ImgLast1000);
		} else {// 判断是网络图片还是本地图片
			if (bean.imgUrls.substring(0, 4).equals("http")) {
				// 本地后加入的网络图片 添加后缀参数
				holder.img.setUrl(bean.imgUrls + Config.ImgLast1000);
			} else {
				// 本地图片
				holder.img.setUrl("file://" + bean.imgUrls);
				System.out.println(bean.imgUrls);
			}
		}
		return convertView;
	}

	class ViewHolder {
		AsyncImageView img;

		ViewHolder(View view) {
			img = (AsyncImageView) view.findViewById(R.id.gallery_img);
		}
	}
}
