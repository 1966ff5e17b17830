/*
 * Shows a product's attribute name/value pairs in a swipe list, lets the user add pairs or edit
 * one in place, and on confirm passes the adapter's list to ProductAddActivity.addAttribute. The
 * list arrives as the serializable "attribute" extra, and entries whose prop is 产品类型 or 产品分类 are
 * found and removed before display. Editing takes two steps: setEditor loads a bean into the name
 * and value fields and shows the edit layer, and the save click then writes the fields back into
 * that same bean.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ProductAttributeAdapter;
import com.solvetra.o2o.business.bean.ProductAttributeBean;
import com.solvetra.o2o.business.uictrl.AnimEditText;
import com.solvetra.o2o.business.uictrl.MySwipeListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.List;

/*
 * 商品属性
 */
public class ProductAttributeActivity extends MyActivity implements
		View.OnClickListener {

	private Context context;// 上下文
	private ImageView exit;// 退出
	private Button ok;// 确认提交
	private MySwipeListView list;// 列表
	private AnimEditText name;// 属性名称
	private AnimEditText value;// 属性值

	private TextView add;// 添加新属性
	private TextView save;// 保存
	private TextView quit;// 取消
	private LinearLayout layout;// 隐藏属性层

	/**
	 * Bean being edited. setEditor replaces it, and the save branch writes into it so the change
	 * shows in the list without adding an entry.
	 */
	private ProductAttributeBean bean = new ProductAttributeBean();// 正在编辑的属性

	private ProductAttributeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_attribute);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.attribute_exit);
		exit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.attribute_ok);
		ok.setOnClickListener(this);
		list = (MySwipeListView) findViewById(R.id.attribute_list);
		name = (AnimEditText) findViewById(R.id.attribute_name);
		value = (AnimEditText) findViewById(R.id.attribute_value);
		add = (TextView) findViewById(R.id.attribute_add);
		add.setOnClickListener(this);
		save = (TextView) findViewById(R.id.attribute_save);
		save.setOnClickListener(this);
		quit = (TextView) findViewById(R.id.attribute_quit);
		quit.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.attribute_layout);

		adapter = new ProductAttributeAdapter(this);
		list.setAdapter(adapter);

		// When the extra is absent, the null check skips both the filtering and setList.
		List<ProductAttributeBean> alist = (List<ProductAttributeBean>) getIntent()
				.getSerializableExtra("attribute");
		System.out.println("attribute=" + JsonUtil.toJSON(alist));
		ProductAttributeBean cate = null;// 产品类型
		ProductAttributeBean type = null;// 产品分类
		if (alist != null) {
			// Only the last entry with each of the two props is kept, so the removals below drop
			// at most one of each.
			for (ProductAttributeBean abean : alist) {
				if ("产品类型".equals(abean.prop)) {
					cate = abean;
				} else if ("产品分类".equals(abean.prop)) {
					type = abean;
				}
			}
			if (cate != null) {
				alist.remove(cate);
			}
			if (type != null) {
				alist.remove(type);
			}
			adapter.setList((List<ProductAttributeBean>) getIntent()
					.getSerializableExtra("attribute"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attribute_exit:
			finish();
			break;
		case R.id.attribute_ok:
			// 添加商品属性
			new ProductAddActivity().addAttribute(adapter.getList());
			finish();
			break;
		case R.id.attribute_add:// 增加属性
			// Both fields must be non-empty. A failed check shows a toast and adds nothing.
			if (name.getText().length() < 1) {
				MyToast.makeText(context, "请输入参数名称", Toast.LENGTH_LONG).show();
				break;
			}
			if (value.getText().length() < 1) {
				MyToast.makeText(context, "请输入参数值", Toast.LENGTH_LONG).show();
				break;
			}
			ProductAttributeBean bean = new ProductAttributeBean();
			bean.prop = name.getText().toString();
			bean.value = value.getText().toString();
			// Fields are cleared only when addBean reports success, so a rejected pair stays in
			// place for correction.
			if (adapter.addBean(bean)) {
				name.setFadeText("");
				value.setFadeText("");
			}
			break;
		case R.id.attribute_save:
			if (name.getText().length() < 1) {
				MyToast.makeText(context, "请输入参数名称", Toast.LENGTH_LONG).show();
				break;
			}
			if (value.getText().length() < 1) {
				MyToast.makeText(context, "请输入参数值", Toast.LENGTH_LONG).show();
				break;
			}
			ProductAttributeBean bean2 = new ProductAttributeBean();
			bean2.prop = name.getText().toString();
			bean2.value = value.getText().toString();
			// Save goes ahead when issBean accepts the pair or the name equals the edited bean's
			// name. For example, changing "color" from "red" to "blue" passes through the second
			// test.
			if (adapter.issBean(bean2) || bean2.prop.equals(this.bean.prop)) {
				name.setFadeText("");
				value.setFadeText("");
				this.bean.prop = bean2.prop;
				this.bean.value = bean2.value;
				// The bean was changed in place, so the list is only redrawn.
				adapter.notifyDataSetInvalidated();
				layout.setVisibility(View.GONE);
				add.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.attribute_quit:// 取消编辑
			// Cancel drops the typed text and leaves the edited bean unchanged.
			name.setFadeText("");
			value.setFadeText("");
			layout.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Keeps a reference to the bean so that a later save modifies this same object.
	 */
	public void setEditor(ProductAttributeBean bean) {
		name.setFadeText(bean.prop);
		value.setFadeText(bean.value);
		add.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		this.bean = bean;
	}

}
