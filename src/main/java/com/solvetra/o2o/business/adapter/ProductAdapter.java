/*
 * Backs the product management list. Each row shows the first product image, the name with blanks
 * removed, a shelf-status label and icon, and actions to toggle shelf status, edit, delete, or
 * open a preview. The shelf toggle flips the status locally, shows the loading dialog and sends
 * the id and new status through ShelfTask; on success, its result handler sets the status of row
 * pos and redraws. Delete opens ProductDeleteDialog, which is given this adapter. DeleteItem then
 * starts DeleteTask and removes row deletepos at once. pos and deletepos carry the clicked row
 * from the click handler to these later steps.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.ManagerProductActivity;
import com.solvetra.o2o.business.ui.ProductAddActivity;
import com.solvetra.o2o.business.ui.ProductFindActivity;
import com.solvetra.o2o.business.ui.ProductPreActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.ProductDeleteDialog;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.solvetra.o2o.business.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter {
    Context context;
    List<ProductBean> list = new ArrayList<ProductBean>();
    ViewHolder holder;
    /**
     * Row whose shelf toggle was clicked last; ShelfTask.onPostExecute writes its result to this
     * row.
     */
    int pos = -1;
    float upX = 0, downX = 0, moveX = 0;
    LinearLayout layout;
    boolean boo = true;
    int longPos = -1;
    LinearLayout anim;
    Animation animationEnter;
    Animation animationExit;
    String IMGURL = Config.ApiServer + "/upload/";
    /**
     * Row chosen by the last delete click and read by DeleteItem; it stays -1 until a delete click
     * happens.
     */
    private int deletepos = -1;
    /**
     * Besides animating first display, its map is read as a bitmap cache keyed by the full image
     * URL.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    public ProductAdapter(Context context) {
        this.context = context;
        animationEnter = AnimationUtils.loadAnimation(context, R.anim.product_anim_enter);
        animationExit = AnimationUtils.loadAnimation(context, R.anim.product_anim_exit);
    }

    public ProductAdapter(Context context, List<ProductBean> list) {
        this.context = context;
        this.list = list;
        animationEnter = AnimationUtils.loadAnimation(context, R.anim.product_anim_enter);
        animationExit = AnimationUtils.loadAnimation(context, R.anim.product_anim_exit);
    }

    public void SetList(List<ProductBean> list) {
        // A null argument becomes an empty list, so the adapter then shows no rows.
        this.list = list == null ? new ArrayList<ProductBean>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductBean bean = list.get(position);
        if (bean.imgUrls != null && bean.imgUrls.length > 0) {
            // The URL is Config.ImgServer plus the first image path plus Config.ImgLast. A bitmap
            // already held in the listener's map is set directly and skips the loader.
            if (!animateFirstListener.map.containsKey(Config.ImgServer + bean.imgUrls[0] + Config.ImgLast))
                ImageLoader.getInstance().displayImage(Config.ImgServer + bean.imgUrls[0] + Config.ImgLast, holder.img, OptionsUtil.getOptions(), animateFirstListener);
            else
                holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer + bean.imgUrls[0] + Config.ImgLast));
        } else
            ImageLoader.getInstance().displayImage("", holder.img, OptionsUtil.getOptions(), animateFirstListener);
        holder.text.setText(StringUtil.replaceBlank(bean.name));
        holder.shelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the latest clicked row is kept, so a result always applies to the row
                // stored here when it arrives.
                pos = position;
                Map<String, Object> map = new HashMap<>();
                map.put("id", list.get(position)._id);
                // The status is flipped before the request: "on" becomes "off", and any other
                // value, including null, becomes "on".
                if ("on".equals(list.get(position).status))
                    list.get(position).status = "off";
                else
                    list.get(position).status = "on";
                System.out.println(list.get(position).status);
                map.put("status", list.get(position).status);
                // Shown here and cancelled in ShelfTask.onPostExecute whether or not the request
                // succeeded.
                LoadDialog.getInstance().showDialog(context);
                new ShelfTask().execute(map);
            }
        });
        holder.editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductAddActivity.class);
                intent.putExtra("edit", list.get(position)._id);
                context.startActivity(intent);
            }
        });
        holder.delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletepos = position;
                ProductDeleteDialog deleteDialog;
                deleteDialog = new ProductDeleteDialog(context, R.style.cart_dialog, ProductAdapter.this);
                // The host list's right-side action panel is hidden before the dialog appears, but
                // only for these two activity types.
                if (context instanceof ManagerProductActivity) {
                    ManagerProductActivity activity = (ManagerProductActivity) context;
                    activity.list.hiddenRight();
                } else if (context instanceof ProductFindActivity) {
                    ProductFindActivity activity = (ProductFindActivity) context;
                    activity.list.hiddenRight();
                }
                deleteDialog.show();
            }
        });
        // Redrawn on each bind, so "on" shows the on-shelf label and icon and any other value
        // shows the off-shelf ones.
        if ("on".equals(bean.status)) {
            holder.shelfText.setText("已上架");
            holder.shelfImg.setImageResource(R.drawable.icon_product_shelf_select);
        } else {
            holder.shelfText.setText("已下架");
            holder.shelfImg.setImageResource(R.drawable.icon_product_shelf_bottom_select);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductPreActivity.class);
                intent.putExtra("preId", list.get(position)._id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ShelfTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {
        @Override
        protected void onPostExecute(InvokeResult<String> result) {
            super.onPostExecute(result);
            LoadDialog.getInstance().cancelDialog();
            // On success the status comes from the returned data. On failure or a null result, the
            // locally flipped status remains and no redraw is triggered.
            if (result != null && "SUCCESS".equals(result.result)) {
                if ("on".equals(result.data)) {
                    MyToast.makeText(context, "上架成功", Toast.LENGTH_LONG).show();
                    list.get(pos).status = "on";
                } else {
                    MyToast.makeText(context, "下架成功", Toast.LENGTH_LONG).show();
                    list.get(pos).status = "off";
                }
                notifyDataSetChanged();
            }
        }

        @Override
        protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
            // Runs on a background thread; only the map built in the click handler is passed.
            return HttpPara.HttpProductShelf(params[0]);
        }
    }

    /**
     * Uses deletepos from the last delete click. The id and category are read into the request map
     * before the row is removed below.
     */
    public void DeleteItem() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", list.get(deletepos)._id);
        map.put("cateId", list.get(deletepos)._cateId);
        if (context instanceof ManagerProductActivity) {
            ManagerProductActivity activity = (ManagerProductActivity) context;
            // The category id is turned into a string for the host's update; only
            // ManagerProductActivity receives this call.
            activity.jian(list.get(deletepos)._cateId + "");
        }
        LoadDialog.getInstance().showDialog(context);
        new DeleteTask().execute(map);
        // The row is removed right after the task starts, without waiting for the result, so it
        // disappears even if the server call fails.
        list.remove(deletepos);
        notifyDataSetChanged();
    }

    public class DeleteTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {
        @Override
        protected void onPostExecute(InvokeResult<String> result) {
            super.onPostExecute(result);
            LoadDialog.getInstance().cancelDialog();
            // Only success shows a message; the loading dialog is closed in every case.
            if (result != null && "SUCCESS".equals(result.result)) {
                MyToast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
            return HttpPara.HttpProductDelete(params[0]);
        }
    }

    class ViewHolder {
        TextView text;
        LinearLayout shelf;
        LinearLayout editor;
        LinearLayout delect;
        ImageView img;
        LinearLayout layout;
        TextView shelfText;
        ImageView shelfImg;

        ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.list_text);
            shelf = (LinearLayout) view.findViewById(R.id.list_shelf);
            editor = (LinearLayout) view.findViewById(R.id.list_editor);
            delect = (LinearLayout) view.findViewById(R.id.list_delect);
            img = (ImageView) view.findViewById(R.id.list_img);
            layout = (LinearLayout) view.findViewById(R.id.list_layout);
            shelfText = (TextView) view.findViewById(R.id.list_shelf_text);
            shelfImg = (ImageView) view.findViewById(R.id.list_shelf_img);
        }
    }
}
