/*
 * Holds the editable list of product attributes as name/value rows, with prop acting as a key.
 * addBean appends an entry only if no existing entry has the same prop; isBean makes the same
 * check and shows a toast; issBean checks silently. All three compare prop with equals, so the
 * match is exact and case-sensitive. In each row, delete removes that entry and invalidates the
 * list, and edit passes the entry to the host, which must be a ProductAttributeActivity. getList
 * returns the live list, so callers and the adapter share one object.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ProductAttributeBean;
import com.solvetra.o2o.business.ui.ProductAttributeActivity;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ProductAttributeAdapter extends BaseAdapter {
    Context context;
    List<ProductAttributeBean> list = new ArrayList<ProductAttributeBean>();
    ViewHolder holder;

    public ProductAttributeAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProductAttributeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<ProductAttributeBean> getList() {
        return list;
    }

    //isNew返回是否存在或者添加成功
    public boolean addBean(ProductAttributeBean bean) {
        // Example: with "color" present, adding "color" shows a toast, returns false and leaves
        // the list unchanged, while adding "size" appends it, redraws and returns true.
        boolean isNew = true;
        for (ProductAttributeBean mybean : list) {
            if (mybean.prop.equals(bean.prop)) {
                MyToast.makeText(context, "该参数已存在！", Toast.LENGTH_LONG).show();
                isNew = false;
                return isNew;
            }
        }
        list.add(bean);
        notifyDataSetChanged();
        return isNew;
    }

    //是否存在，不添加
    public boolean isBean(ProductAttributeBean bean) {
        // Same scan as addBean but never adds: true means no entry has this prop.
        boolean isNew = true;
        for (ProductAttributeBean mybean : list) {
            if (mybean.prop.equals(bean.prop)) {
                MyToast.makeText(context, "该参数已存在！", Toast.LENGTH_LONG).show();
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    //静默返回
    public boolean issBean(ProductAttributeBean bean) {
        // Same result as isBean with no toast, for callers that report duplicates themselves.
        boolean isNew = true;
        for (ProductAttributeBean mybean : list) {
            if (mybean.prop.equals(bean.prop)) {
                isNew = false;
                break;
            }
        }
        return isNew;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_product_attribute, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductAttributeBean bean = list.get(position);
        holder.name.setText(bean.prop);
        holder.value.setText(bean.value);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time. Invalidating makes every row rebind, so each
                // listener picks up its shifted position.
                list.remove(position);
                notifyDataSetInvalidated();
            }
        });
        holder.editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host context to be a ProductAttributeActivity; the entry
                // passed is the live list element.
                ProductAttributeActivity activity = (ProductAttributeActivity) context;
                activity.setEditor(list.get(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView value;
        LinearLayout layout;
        LinearLayout editor;
        LinearLayout delete;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.attribute_name);
            value = (TextView) view.findViewById(R.id.attribute_value);
            layout = (LinearLayout) view.findViewById(R.id.attribute_layout);
            editor = (LinearLayout) view.findViewById(R.id.attribute_editor);
            delete = (LinearLayout) view.findViewById(R.id.attribute_delete);
        }
    }
}
