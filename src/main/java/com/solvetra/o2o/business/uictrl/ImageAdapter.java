/*
 * Gallery adapter over a list of image paths. createReflectedImages must run first to build one
 * AsyncImageView per path, each loading Config.ImgServer + path + Config.ImgLast1000. getView then
 * returns the prebuilt view for the position and ignores convertView.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.core.Config;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private List<String> urls;
	private Context mContext;
	private AsyncImageView[] mImages;
	int mGalleryItemBackground;

	public ImageAdapter(Context c, List<String> urls) {
		this.mContext = c;
		this.urls = urls;
		// The array length is fixed to urls.size() at this point.
		mImages = new AsyncImageView[urls.size()];
	}

	// ~~ 使用默认方式取回的Item数量
	public int getCount() {
		return urls.size();
	}

	// ~~ 直接返回该位置的下标
	public Object getItem(int position) {
		return position;
	}

	// ~~ 取出该元素的Id，这里会直接将下标返回
	public long getItemId(int position) {
		return position;
	}

	// ~~ 这里用来返回每一个位置的Item的View
	public View getView(int position, View convertView, ViewGroup parent) {
		return mImages[position];
	}

	private Resources getResources() {
		return null;
	}

	/** 为每个地址创建对应的图片控件 */
	public boolean createReflectedImages() {
		// 地址为空时使用第一张图片的地址
		int index = 0;
		// A null path takes the first path. If that is null too, the slot is skipped without
		// advancing index, so later images move up one slot and the last slot stays null.
		for (String u : urls) {
			if (u == null)
				u = urls.get(0);
			if (u != null) {

				AsyncImageView image = new AsyncImageView(mContext);
				image.setUrl(Config.ImgServer + u + Config.ImgLast1000);
				image.setLayoutParams(new Gallery.LayoutParams(1000, 200));
				mImages[index++] = image;
			}

		}
		return true;
	}

}
