/*
 * Lists the products of one order with image, price, quantity, name and a line of chosen
 * properties, and opens the product preview screen when a row is tapped. Images are loaded through
 * Universal Image Loader. If the static map of AnimateFirstDisplayListener already holds a bitmap
 * for the same full URL, that bitmap is set directly and no load starts. setList replaces the list
 * and invalidates the views, and getView reads the list on each draw and on each tap.
 */
package com.solvetra.o2o.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.OrderDetailProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.ui.ProductPreActivity;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewOrderDetailAdapter extends BaseAdapter {

	ViewHolder holder;
	Context context;
	List<OrderDetailProductBean> list = new ArrayList<OrderDetailProductBean>();
	/**
	 * Passed to every displayImage call. One instance is shared by all rows.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();// 加载图片类

	public NewOrderDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	public NewOrderDetailAdapter(Context context,List<OrderDetailProductBean> list) {
		super();
		this.context = context;
		// Kept as given, even when null; getCount then returns 0.
		this.list = list;
	}

	/**
	 * The old list object, if any and not the one given now, is emptied before being replaced. A
	 * null argument makes getCount return 0.
	 */
	public void setList(List<OrderDetailProductBean> list) {
		if (this.list != null && this.list != list) {
			this.list.clear();
		}
		this.list = list;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * Up to two decimals with trailing zeros dropped: 12.0 gives 12, 12.5 gives 12.5, and 3.456
	 * gives 3.46.
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");// 保留两位小数

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_order_detail_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailProductBean bean = list.get(position);

		if (bean.imgUrl != null && bean.imgUrl.length() > 0) {
			// The cache key is the same concatenation used for the load, so a hit needs the same
			// ImgServer, imgUrl and ImgLast.
			if (!AnimateFirstDisplayListener.map.containsKey(Config.ImgServer
					+ bean.imgUrl + Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(
						Config.ImgServer + bean.imgUrl + Config.ImgLast,
						holder.img, OptionsUtil.getOptions(),
						animateFirstListener);
			} else {
				holder.img
						.setImageBitmap(AnimateFirstDisplayListener.map
								.get(Config.ImgServer + bean.imgUrl
										+ Config.ImgLast));
			}
		} else {
			// A null or empty imgUrl skips the cache lookup and still goes through the loader,
			// with an empty URI.
			ImageLoader.getInstance().displayImage("", holder.img,
					OptionsUtil.getOptions(), animateFirstListener);
		}
		holder.price.setText("¥ " + df.format(bean.price));
		holder.number.setText("X" + bean.num);
		holder.text.setText("" + bean.name);
		String combProp = "";
		// Builds prop:value; for each property in order, ending with a semicolon. For example, two
		// props give color:red;size:L;. A null combProp leaves the text empty.
		if (bean.combProp != null && bean.combProp.props.size() > 0) {
			for (int i = 0; i < bean.combProp.props.size(); i++) {
				combProp += bean.combProp.props.get(i).prop;
				combProp += ":" + bean.combProp.props.get(i).value + ";";
			}
		}
		holder.parameter.setText((combProp == null ? "" : combProp) + "");
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ProductPreActivity.class);
				// Passes the product's _id, read from the list at tap time.
				it.putExtra("preId", list.get(position)._id);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public LinearLayout layout;
		public AsyncImageView img;
		public TextView price;
		public TextView text;
		public TextView parameter;
		public TextView number;

		ViewHolder(View view) {
			layout = (LinearLayout) view.findViewById(R.id.detail_layout);
			img = (AsyncImageView) view.findViewById(R.id.detail_img);
			price = (TextView) view.findViewById(R.id.detail_price);
			text = (TextView) view.findViewById(R.id.detail_text);
			parameter = (TextView) view.findViewById(R.id.detail_parameter);
			number = (TextView) view.findViewById(R.id.detail_number);
		}
	}
}
