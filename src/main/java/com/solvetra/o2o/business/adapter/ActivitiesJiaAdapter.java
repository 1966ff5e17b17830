/*
 * Checkable product list whose selections live in the hosting ActivitiesJiaActivity's addList, so
 * picks survive when the category list is swapped. setList marks products that are already in
 * addList, and reset clears every mark and the list itself. getView keeps each product's boo flag
 * and addList in step, whether the checkbox or the whole row is tapped. A product is identified by
 * its _id, so additions made through this adapter put at most one entry per _id into addList.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.ui.ActivitiesJiaActivity;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesJiaAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<ProductBean> list;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	private String IMGURL = Config.ApiServer + "/upload/";
	private ActivitiesJiaActivity activity;
	DecimalFormat df = new DecimalFormat("#####0.##");

	public ActivitiesJiaAdapter(Context context) {
		list = new ArrayList<ProductBean>();
		this.context = context;
		// The context must be an ActivitiesJiaActivity; any other context fails this cast.
		activity = (ActivitiesJiaActivity) context;
	}

	public void setList(List<ProductBean> l) {
		if (l == null) {
			l = new ArrayList<ProductBean>();
		}
		list = l;
		// Restores the checked state for a newly loaded list. Each incoming product whose _id
		// matches one already picked gets boo set, so a product picked under one category shows as
		// checked when it appears again.
		for (ProductBean picked : activity.addList) {
			for (ProductBean bean : list) {
				if (picked._id == bean._id) {
					bean.boo = true;
				}
			}
		}
		notifyDataSetChanged();
	}

	public void reset() {
		for (ProductBean product : list) {
			product.boo = false;
		}
		// A new empty list replaces addList rather than clearing it, so any other reference to the
		// old list still sees its old contents.
		activity.addList = new ArrayList<ProductBean>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_activities_jia, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductBean bean = list.get(position);
		if (bean.name != null) {
			holder.text.setText(bean.name + "");
		}
		if (bean != null && bean.imgUrls != null && bean.imgUrls.length > 0) {
			// AnimateFirstDisplayListener.map is checked with the same URL. If it holds a bitmap,
			// that bitmap is set directly and ImageLoader is skipped.
			if (!AnimateFirstDisplayListener.map.containsKey(Config.ImgServer
					+ bean.imgUrls[0] + Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(
						Config.ImgServer + bean.imgUrls[0] + Config.ImgLast,
						holder.img, OptionsUtil.getOptions(),
						animateFirstListener);
			} else {
				holder.img.setImageBitmap(AnimateFirstDisplayListener.map
						.get(Config.ImgServer + bean.imgUrls[0]
								+ Config.ImgLast));
			}
		} else {
			ImageLoader.getInstance().displayImage("", holder.img,
					OptionsUtil.getOptions(), animateFirstListener);
		}
		holder.price.setText("￥" + df.format(bean.price));
		holder.boo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Before adding, addList is scanned for the same _id, so checking one product
					// repeatedly does not add it twice.
					list.get(position).boo = true;
					boolean b = true;
					for (ProductBean picked : activity.addList) {
						if (list.get(position)._id == picked._id) {
							b = false;
							break;
						}
					}
					if (b) {
						activity.addList.add(list.get(position));
					}
				} else {
					if (activity.addList != null) {
						for (ProductBean picked : activity.addList) {
							if (picked._id == list.get(position)._id) {
								// Breaking right after remove stops the for-each loop from
								// continuing over the changed list, which could throw
								// ConcurrentModificationException.
								activity.addList.remove(picked);
								break;
							}
						}
					}
					list.get(position).boo = false;
				}
			}
		});
		// The listener is attached before setChecked. When a recycled row's box changes state, the
		// new listener therefore runs for this position and brings addList in line with boo.
		holder.boo.setChecked(list.get(position).boo);
		holder.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bean is the same object as list.get(position), so this reads the current flag
				// and a row tap toggles it. notifyDataSetChanged then redraws the checkbox to
				// match.
				if (!bean.boo) {
					list.get(position).boo = true;
					boolean b = true;
					for (ProductBean picked : activity.addList) {
						if (list.get(position)._id == picked._id) {
							b = false;
							break;
						}
					}
					if (b) {
						activity.addList.add(list.get(position));
					}
				} else {
					if (activity.addList != null) {
						for (ProductBean picked : activity.addList) {
							if (picked._id == list.get(position)._id) {
								activity.addList.remove(picked);
								break;
							}
						}
					}
					list.get(position).boo = false;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView text;
		AsyncImageView img;
		CheckBox boo;
		LinearLayout layout;
		TextView price;

		ViewHolder(View v) {
			text = (TextView) v.findViewById(R.id.jia_text);
			img = (AsyncImageView) v.findViewById(R.id.jia_img);
			boo = (CheckBox) v.findViewById(R.id.jia_boo);
			layout = (LinearLayout) v.findViewById(R.id.jia_layout);
			price = (TextView) v.findViewById(R.id.jia_price);
		}
	}
}
