/*
 * Renders product rows for an activity preview, each with the first image, the name and a price,
 * and opens ProductPreActivity with the row's `_id` as "preId" when the row is tapped. `setList`
 * replaces the products and the discount together and refreshes the list. A zero `rebate` shows
 * the plain price. Any other value shows the discounted price, with the original price struck
 * through beside it.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.solvetra.o2o.business.ui.ProductPreActivity;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesPreviewAdapter extends BaseAdapter{

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * One holder field shared by every row; each `getView` call overwrites it before use.
	 */
	ViewHolder holder;
	Context context;
	String IMGURL = Config.ApiServer + "/upload/";//图片服务器地址
	List<ProductBean> list = new ArrayList<ProductBean>();
	/**
	 * 0.0 means no discount. Otherwise the price is scaled by rebate/10, so a rebate of 8 on a
	 * price of 50 gives 50*8/10 = 40.
	 */
	public double rebate = 0.0;
	/**
	 * Drops trailing zeros and keeps at most two decimals: 40.0 prints "40" and 12.5 prints
	 * "12.5".
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");
	
	public ActivitiesPreviewAdapter(Context context){
		this.context = context;
	}
	
	public void setList(List<ProductBean> list, double rebate){
		this.list = list;
		this.rebate = rebate;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so `getView` is not asked for any.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_activities_preview, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductBean bean = list.get(position);
		
		// An empty URL is still passed when there is no image, so the loader takes over a recycled
		// view instead of leaving the previous product's picture.
		if(bean.imgUrls != null && bean.imgUrls.length>0){
			ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrls[0]+Config.ImgLast, holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}else{
			ImageLoader.getInstance().displayImage("", holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}
		holder.text.setText(bean.name);
		if(rebate == 0.0){
			holder.price.setText("￥" + df.format(bean.price));
			// Hidden here because a recycled row may have shown a struck-through price before.
			holder.rebatePrice.setVisibility(View.GONE);
		}else{
			// The division by 10 cannot throw for a non-terminating result: the `BigDecimal` built
			// from a double and its product are finite decimals, and dividing by 10 keeps them
			// finite.
			BigDecimal bigPrice = new BigDecimal(bean.price).multiply(new BigDecimal(rebate)).divide(new BigDecimal(10));
			holder.price.setText("￥" + df.format(bigPrice));
			
			holder.rebatePrice.setVisibility(View.VISIBLE);
			holder.rebatePrice.setText("￥" + df.format(bean.price));
			holder.rebatePrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductPreActivity.class);
				// The list is read when the row is clicked, not when it was bound, so a `setList`
				// in between changes which `_id` is sent.
				intent.putExtra("preId", list.get(position)._id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView text;
		AsyncImageView img;
		LinearLayout layout;
		TextView price;
		TextView rebatePrice;
		ViewHolder(View view){
			text = (TextView) view.findViewById(R.id.preview_text);
			img = (AsyncImageView) view.findViewById(R.id.preview_img);
			layout = (LinearLayout) view.findViewById(R.id.preview_layout);
			price = (TextView) view.findViewById(R.id.preview_price);
			rebatePrice = (TextView) view.findViewById(R.id.preview_rebate_price);
		}
	}
}
