/*
 * Shows option strings as buttons in a list and keeps one selection by position. A click stores
 * the row's position in pos and rebinds the list. getView then paints that row with the pressed
 * drawable and white text and all other rows with the selector and grey text. While binding the
 * selected row it also reports the page index and the chosen value to the host through setPrice.
 * setPos lets the caller preselect a row or clear the choice in the same way. Both constructors
 * cast the context to ProductPreviewInterface, so the host must implement it.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.interfaces.ProductPreviewInterface;
import com.solvetra.o2o.business.library.jar.CustomAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewItemAdapter extends CustomAdapter {
    Context context;
    List<String> list = new ArrayList<String>();
    ViewHolder holder;
    /**
     * -1 means no selection: no position matches, so every row is drawn grey and setPrice is not
     * called.
     */
    int pos = -1;
    /**
     * Group index passed as the first argument to setPrice; it is set only by the three-argument
     * constructor and stays -1 otherwise.
     */
    int page = -1;
    ProductPreviewInterface activity;

    public PreviewItemAdapter(Context context) {
        this.context = context;
        activity = (ProductPreviewInterface) context;
    }

    public PreviewItemAdapter(Context context, List<String> list, int p) {
        this.context = context;
        this.list = list;
        page = p;
        activity = (ProductPreviewInterface) context;
    }

    public void SetList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        System.out.println("item=" + list.size());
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listener below can read this row's value.
        final String bean = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_preview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reused views get this row's text, click listener and highlight below.
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder.item != null && bean != null)
            holder.item.setText(bean);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected row does nothing, which avoids a redundant rebind.
                if (pos != position) {
                    pos = position;
                    System.out.println("bean=" + bean);
                    notifyDataSetChanged();
                }
            }
        });
        if (pos == position) {
            holder.item.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
            holder.item.setTextColor(Color.parseColor("#FFFFFF"));
            // This runs on every bind of the selected row, not only on the click, so the host may
            // get the same value again when the list redraws or scrolls.
            activity.setPrice(page, list.get(position));
        } else {
            holder.item.setBackgroundResource(R.drawable.shape_frame_oval0_selector);
            holder.item.setTextColor(Color.parseColor("#999999"));
        }
        System.out.println("item pos=" + pos);
        return convertView;
    }

    /**
     * Same path as a click: any position outside the list, such as -1, leaves every row
     * unselected.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    class ViewHolder {
        Button item;

        ViewHolder(View view) {
            item = (Button) view.findViewById(R.id.preview_item);
        }
    }
}
