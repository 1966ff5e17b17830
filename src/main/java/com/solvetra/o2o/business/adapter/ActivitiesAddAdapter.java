/*
 * Read-only list adapter for products, where each row shows the first product image, the name and
 * the price. setList replaces the data and refreshes the list. getView inflates a new row or
 * reuses one through its ViewHolder tag, then binds one ProductBean to it.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesAddAdapter extends BaseAdapter {
	private List<ProductBean> list = new ArrayList<ProductBean>();
	private Context context;
	/**
	 * holder is a field that is overwritten on every getView call, so it only points at the row
	 * currently being bound.
	 */
	ViewHolder holder;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	String IMGURL = Config.ApiServer + "/upload/";
	/**
	 * Formats prices with at most two decimals and no trailing zeros, so 12.50 becomes 12.5 and
	 * 3.0 becomes 3.
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");

	public ActivitiesAddAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<ProductBean> list) {
		this.list = list == null ? new ArrayList<ProductBean>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		// convertView is null only for a new row; otherwise the holder stored in its tag is
		// reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_activities_add, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductBean bean = list.get(position);
		// The image URL is the image server, then the first entry of imgUrls, then the ImgLast
		// suffix; any later entries are ignored.
		if (bean.imgUrls != null && bean.imgUrls.length > 0) {
			ImageLoader
					.getInstance()
					.displayImage(
							Config.ImgServer + bean.imgUrls[0] + Config.ImgLast,
							holder.img, OptionsUtil.getOptions(),
							animateFirstListener);
		} else {
			ImageLoader.getInstance().displayImage("", holder.img,
					OptionsUtil.getOptions(), animateFirstListener);
		}
		holder.title.setText(bean.name);
		holder.price.setText("￥" + df.format(bean.price));
		return convertView;
	}

	class ViewHolder {
		AsyncImageView img;
		TextView title;
		LinearLayout layout;
		TextView price;

		/**
		 * Caches the child views once per inflated row, so rebinding a reused row skips
		 * findViewById.
		 */
		ViewHolder(View v) {
			img = (AsyncImageView) v.findViewById(R.id.add_img);
			title = (TextView) v.findViewById(R.id.add_title);
			layout = (LinearLayout) v.findViewById(R.id.add_layout);
			price = (TextView) v.findViewById(R.id.add_price);
		}
	}
}
