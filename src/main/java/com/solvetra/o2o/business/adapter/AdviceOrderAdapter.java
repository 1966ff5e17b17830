/*
 * Lists order notifications, where each TcpNotifyBean row shows a status icon and label, price,
 * distance, time, item count and up to five product thumbnails. Tapping a row opens that order's
 * detail screen. The status _id indexes both the types label table and the icon table, so it must
 * lie between 0 and 9. New notifications go to the top through addTopBean or addTopList, and
 * addTopBean also drops an older entry for the same order. Thumbnails share one
 * AnimateFirstDisplayListener whose map caches loaded bitmaps, so rebinding a row reuses them
 * instead of calling ImageLoader again.
 */
package com.solvetra.o2o.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.ui.NewOrderDetailActivity;
import com.solvetra.o2o.business.util.MathUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdviceOrderAdapter extends BaseAdapter {
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    Context context;
    ViewHolder holder;
    List<TcpNotifyBean> list = new ArrayList<TcpNotifyBean>();

    /**
     * Indexed by status._id. Index 0 is an empty label, and indexes 3 and 9 carry the same text.
     */
    public static String[] types = {"", "已下单", "已发货", "交易完成",
            "用户取消订单", "商家取消订单", "交易自动关闭", "用户催单", "未完成", "交易完成"};

    /**
     * Parallel to types. A 0 entry is passed to setImageResource, so statuses 0, 2, 3, 5, 8 and 9
     * show no drawable.
     */
    public int[] icon = {
            0,
            R.drawable.icon_order_play,
            0,
            0,
            R.drawable.icon_order_quit,
            0,
            R.drawable.icon_order_close,
            R.drawable.icon_order_remind,
            0,
            0
    };

    public AdviceOrderAdapter(Context context) {
        this.context = context;
    }

    public AdviceOrderAdapter(Context context, List<TcpNotifyBean> list) {
        this.context = context;
        this.list = list;
    }


    public void SetList(List<TcpNotifyBean> list){
        // The caller's list becomes the backing list itself, so later changes the caller makes to
        // it appear after the next notify.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addList(List<TcpNotifyBean> list){
        if(list != null && list.size()>0){
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

	/**
	 * The whole batch keeps its own order and sits above the existing rows.
	 */
	public void addTopList(List<TcpNotifyBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(0, list);
		}
		notifyDataSetChanged();
	}

    public void addBean(TcpNotifyBean bean){
        list.add(bean);
        notifyDataSetChanged();
    }

	/**
	 * Example: with [A(5), B(7)], adding C(7) gives [C, A, B]. The scan ends with i = 2, so B is
	 * removed, leaving [C, A]. Only the last match is removed, and i stays 0 when only the new
	 * bean matches.
	 */
	public void addTopBean(TcpNotifyBean bean) {
		list.add(0, bean);
		// drop the older entry for the same order, if any
		int i = 0;
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).data.orderId == bean.data.orderId) {
				i = j;
			}
		}
		if (i != 0) {
			list.remove(i);
		}
		notifyDataSetChanged();
	}
    
    /**
     * Returns the live backing list; changes made through it show only after notifyDataSetChanged.
     */
    public List<TcpNotifyBean> getList(){
    	return list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.advice_order_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TcpNotifyBean bean = list.get(position);

        holder.icon.setImageResource(icon[bean.data.status._id]);

        // Status 7 shows the remind count beside the icon, e.g. "+3"; other statuses hide it.
        if (bean.data.status._id == 7) {
            holder.remindnum.setVisibility(View.VISIBLE);
            holder.remindnum.setText("+" + bean.data.status.remindCount);
        } else {
            holder.remindnum.setVisibility(View.GONE);
        }


        holder.type.setText(types[bean.data.status._id]+":"+bean.data.orderId);

        // The pattern keeps up to two decimals and drops trailing zeros: 12.5 shows "12.5", 12.0
        // shows "12", and 9.999 rounds to "10". The price goes through its string form into
        // BigDecimal, so its printed value is what gets formatted.
        DecimalFormat df2 = new DecimalFormat("#####0.##");
        holder.price.setText("￥" + df2.format(new BigDecimal(bean.data.price + "")));


		// Zero distance hides the view; other values are formatted by MathUtil.getDistance.
		if (bean.data.distance != 0) {
			holder.distance.setText(MathUtil.getDistance(bean.data.distance));
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}

        if(bean.data.createTime != 0){
        	holder.time.setText(MathUtil.getDate(bean.data.createTime));
        	holder.time.setVisibility(View.VISIBLE);
        }else{
        	holder.time.setVisibility(View.GONE);
        }

        holder.num.setText("共" + bean.data.num + "件");

        // Slot i is shown and bound when the URL list has an entry at i, otherwise it is hidden; 3
        // URLs show slots 0 to 2 and hide 3 and 4. A null or empty entry is handed to ImageLoader
        // as an empty URI.
        if (bean.data.prodImgUrls != null && bean.data.prodImgUrls.size() != 0) {
            for (int i = 0; i < 5; i++) {
                if (bean.data.prodImgUrls.size() > i) {
                    holder.image[i].setVisibility(View.VISIBLE);
                    List<String> pics = bean.data.prodImgUrls;
                    if (pics.get(i) != null && pics.get(i).length() > 0) {
                        if (!animateFirstListener.map
                                .containsKey(Config.ImgServer
                                        + pics.get(i) + Config.ImgLast)) {
                            ImageLoader.getInstance().displayImage(Config.ImgServer
                                    + pics.get(i) + Config.ImgLast, holder.image[i], OptionsUtil.getOptions(),
                                    animateFirstListener);
                        } else {
                            holder.image[i].setImageBitmap(animateFirstListener.map
                                    .get(Config.ImgServer
                                            + pics.get(i) + Config.ImgLast));
                        }
                    } else {

                        ImageLoader.getInstance().displayImage("", holder.image[i], OptionsUtil.getOptions(),
                                animateFirstListener);
                    }
                } else {
                    holder.image[i].setVisibility(View.GONE);
                }
            }
        } else {
            // With no URLs only the first slot stays visible, and it is not rebound here.
            holder.image[0].setVisibility(View.VISIBLE);
            holder.image[1].setVisibility(View.GONE);
            holder.image[2].setVisibility(View.GONE);
            holder.image[3].setVisibility(View.GONE);
            holder.image[4].setVisibility(View.GONE);
        }


        // Only five slots exist, so 6 or more URLs show the more indicator.
        if (bean.data.prodImgUrls != null && bean.data.prodImgUrls.size() > 5) {
            holder.more.setVisibility(View.VISIBLE);
        } else {
            holder.more.setVisibility(View.GONE);
        }


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewOrderDetailActivity.class);
                // orderId goes through its string form into an int and notifyId is cast to int, so
                // the detail screen receives both extras as ints.
                intent.putExtra("orderId", Integer.parseInt(bean.data.orderId + ""));
                intent.putExtra("noticeId", (int) bean.data.notifyId);
                context.startActivity(intent);

                // When at most one notification is listed, the host screen finishes after starting
                // the detail screen. This cast needs an Activity context.
                if(getCount()<=1){
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView remindnum;
        TextView type;
        TextView price;
        TextView distance;
        TextView time;
        TextView num;
        TextView more;
        /**
         * Slot order matches order_img through order_img5, which getView fills by URL position.
         */
        ImageView image[] = new ImageView[5];
        LinearLayout layout;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.order_icon);
            remindnum = (TextView) view.findViewById(R.id.order_remindnum);
            type = (TextView) view.findViewById(R.id.order_type);
            price = (TextView) view.findViewById(R.id.order_price);
            distance = (TextView) view.findViewById(R.id.order_distance);
            time = (TextView) view.findViewById(R.id.order_time);
            num = (TextView) view.findViewById(R.id.order_num);
            more = (TextView) view.findViewById(R.id.order_more);

            image[0] = (ImageView) view.findViewById(R.id.order_img);
            image[1] = (ImageView) view.findViewById(R.id.order_img2);
            image[2] = (ImageView) view.findViewById(R.id.order_img3);
            image[3] = (ImageView) view.findViewById(R.id.order_img4);
            image[4] = (ImageView) view.findViewById(R.id.order_img5);
            layout = (LinearLayout) view.findViewById(R.id.order_layout);
        }
    }

    class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

        public List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade-in runs only on a URI's first completion. Separately, the map keeps the
                // first bitmap stored for each URI, and later completions for that URI do not
                // replace it.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }

                if (!map.containsKey(imageUri)) {
                    map.put(imageUri, loadedImage);
                }
            }
        }
    }

}
