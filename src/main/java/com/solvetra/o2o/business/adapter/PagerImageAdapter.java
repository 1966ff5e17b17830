/*
 * Supplies a ViewPager with one page per image path in the list, each page inflated fresh and
 * filled through the Universal Image Loader. instantiateItem inflates the page layout, picks a
 * remote URL or a local file URI for the image, adds the page to the pager and records it in a map
 * keyed by position; destroyItem undoes both steps. Because getItemPosition reports every page as
 * gone, notifyDataSetChanged after SetList makes the pager rebuild all pages from the new list.
 */
package com.solvetra.o2o.business.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.uictrl.MyAsyncImageView;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片数据分页显示适配器
 */
public class PagerImageAdapter extends PagerAdapter {
    private Activity context;
    private List<String> list;
    /**
     * Page views currently attached to the pager, keyed by position: filled in instantiateItem and
     * emptied in destroyItem.
     */
    private Map<Integer, View> map = new HashMap<Integer, View>();
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    public PagerImageAdapter(Activity context) {
        this.context = context;
    }

    public PagerImageAdapter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void SetList(List<String> list) {
        this.list = list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so identity is
        // the match.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on a data change instead of
        // keeping stale images.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        map.remove(position);
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = context.getLayoutInflater().inflate(R.layout.adapter_pager, null);
        MyAsyncImageView img = (MyAsyncImageView) view.findViewById(R.id.pager_img);
        String bean = list.get(position);
        if (bean != null && bean.substring(0, 4).equals("http")) {
            ImageLoader.getInstance().displayImage(bean + Config.ImgLast1000, img, OptionsUtil.getOptionsPage(), animateFirstListener);
        } else {
            ImageLoader.getInstance().displayImage("file://" + bean, img, OptionsUtil.getOptionsPage(), animateFirstListener);
        }
        ((ViewPager) container).addView(view);
        map.put(position, view);
        return view;
    }
}
