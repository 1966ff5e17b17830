/*
 * Lists product parameters. Each row shows a property name and a flow of buttons, one per value,
 * with at most one selected button per row. Every getView call clears the row's FlowLayout and
 * inflates fresh buttons. A click resets the row's previous button, highlights the clicked one,
 * stores it in selected and reports the row index and the value text to the host through setPrice.
 * Because the buttons are rebuilt on each bind, the stored selection is found again by matching
 * text. The context must implement ProductPreviewInterface. setList replaces both the list and the
 * selection array, which drops every earlier choice.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.interfaces.ProductPreviewInterface;
import com.solvetra.o2o.business.uictrl.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PreviewParameterAdapter extends BaseAdapter {
    Context context;
    List<ProductParameterBean> list = new ArrayList<ProductParameterBean>();
    List<PreviewItemAdapter> ilist = new ArrayList<PreviewItemAdapter>();
    ViewHolder holder;
    ProductPreviewInterface activity;
    /**
     * selected[i] is the button currently selected in row i, kept so its highlight can be reset when
     * another button in that row is clicked. It is sized to the list, so it must be reallocated
     * whenever the list changes. It stays null until a list is supplied.
     */
    Button[] selected;

    public PreviewParameterAdapter(Context context) {
        this.context = context;
        activity = (ProductPreviewInterface) context;
    }

    public PreviewParameterAdapter(Context context, List<ProductParameterBean> list) {
        this.context = context;
        activity = (ProductPreviewInterface) context;
        this.list = list;
        selected = new Button[list.size()];
    }

    public void setList(List<ProductParameterBean> list) {
        this.list = list;
        selected = new Button[list.size()];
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
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_preview_parameter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).prop);
        // The buttons are built on every bind, so a recycled view drops those of its former row.
        holder.layout.removeAllViews();
        // One button per value; a parameter with no values shows only its name.
        for (int i = 0; i < list.get(position).values.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_preview_item, null);
            Button button = (Button) view.findViewById(R.id.preview_item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a row holds S, M and L. Clicking M finds no earlier choice,
                    // highlights M and calls setPrice(row, "M"). Clicking L then greys M,
                    // highlights L and reports "L".
                    if (selected[position] != null) {
                        selected[position].setBackgroundResource(R.drawable.shape_frame_oval0_selector);
                        selected[position].setTextColor(Color.parseColor("#999999"));
                    }
                    selected[position] = (Button) v;
                    v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
                    ((Button) v).setTextColor(Color.parseColor("#FFFFFF"));
                    // The row position is the first argument here, so the host gets one report per
                    // parameter row.
                    activity.setPrice(position, ((Button) v).getText().toString());
                }
            });
            button.setText(list.get(position).values.get(i));
            // The button chosen before in this row stays highlighted on its new view.
            if (selected[position] != null && selected[position].getText().toString().equals(button.getText().toString())) {
                // The stored reference moves to the newly inflated button, so the next click greys
                // the visible button rather than one from a discarded view.
                selected[position] = button;
                button.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
                button.setTextColor(Color.parseColor("#FFFFFF"));
            }
            holder.layout.addView(view);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaalsize=" + list.get(position).values.size());
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        FlowLayout layout;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.preview_name);
            layout = (FlowLayout) view.findViewById(R.id.preview_layout);
        }
    }
}
