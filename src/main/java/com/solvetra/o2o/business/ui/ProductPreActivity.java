/*
 * Shows a read-only preview of one product, fetched by the id passed in the "preId" extra. onStart
 * runs PreviewTask, which loads the product over HTTP off the UI thread and then fills the
 * gallery, name, price, description and attribute list on the UI thread. For multi-valued
 * properties, setParameter builds one row of option buttons per group. A click records that
 * group's value in value[] and calls setPrice, which joins all chosen values into a key and looks
 * it up in pricemap and statusmap, both built from the product's combinations.
 */
package com.solvetra.o2o.business.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.GallaryAdapter;
import com.solvetra.o2o.business.adapter.PreviewAttributeAdapter;
import com.solvetra.o2o.business.adapter.PreviewParameterAdapter;
import com.solvetra.o2o.business.bean.ProductAddBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.interfaces.ProductPreviewInterface;
import com.solvetra.o2o.business.uictrl.FlowLayout;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyGallery;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ProductPreActivity extends MyInitActivity implements View.OnClickListener, ProductPreviewInterface {

	private ImageView exit;

	private MyGallery img;
	private TextView name;
	private TextView price;
	private TextView layout;
	private Button ok;
	private TextView line;

	private LinearLayout parameter;
	private MyListView attribute;
	private TextView desc;

	GallaryAdapter gAdapter;
	private PreviewAttributeAdapter aAdapter;

	private PreviewParameterAdapter pAdapter;

	/**
	 * Set from the intent in onStart, with -1 when the extra is missing, and sent as a string to
	 * HttpProductEdit.
	 */
	public int id;

	ProductAddBean bean;

	private Context context;

	private LinearLayout lattribute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add_preview);
		context = this;
		init();
	}

	public void setViewResfu() {

	}

	private void init() {
		exit = (ImageView) findViewById(R.id.preview_exit);
		exit.setOnClickListener(this);

		img = (MyGallery) findViewById(R.id.preview_img);
		name = (TextView) findViewById(R.id.preview_name);
		price = (TextView) findViewById(R.id.preview_price);
		layout = (TextView) findViewById(R.id.preview_alayout);
		layout.setOnClickListener(this);
		ok = (Button) findViewById(R.id.preview_ok);
		// The confirm button stays hidden, since this screen only previews the product.
		ok.setVisibility(View.INVISIBLE);
		line = (TextView) findViewById(R.id.preview_line);
		parameter = (LinearLayout) findViewById(R.id.preview_parameter);
		attribute = (MyListView) findViewById(R.id.preview_attribute);
		desc = (TextView) findViewById(R.id.preview_desc);
		gAdapter = new GallaryAdapter(this);
		img.setAdapter(gAdapter);
		aAdapter = new PreviewAttributeAdapter(this);
		attribute.setAdapter(aAdapter);

		lattribute = (LinearLayout) findViewById(R.id.preview_attribute_layout);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart rather than onCreate, so every return to the activity refetches the
		// product and rebuilds the views.
		id = getIntent().getIntExtra("preId", -1);
		new PreviewTask().execute();
	}

	class PreviewTask extends AsyncTask<Void, Void, InvokeResult<ProductAddBean>> {

		@Override
		protected void onPostExecute(InvokeResult<ProductAddBean> result) {
			super.onPostExecute(result);
			// The shared loading dialog is dismissed before any result is checked, so it also
			// closes when the request returns null or fails.
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ProductPreActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			// "SUCCESS" fills the views, "11" shows a product-not-found toast, and any other code
			// shows a generic failure toast.
			if ("SUCCESS".equals(result.result)) {
				bean = result.data;
				System.out.println("bean=" + JsonUtil.toJSON(bean));

				gAdapter.setList(bean.imgUrls, true);
				name.setText(bean.name);
				// The price is shown in red through HTML markup, and setPrice later rewrites it
				// the same way.
				price.setText(Html.fromHtml("价格：" + "<font color=\"#ff0000\">" + bean.price + "</font >元"));
				if (bean.desc != null && bean.desc.length() > 0) {
					desc.setText("描述：" + (bean.desc == null ? "" : bean.desc));
					desc.setVisibility(View.VISIBLE);
				} else {
					desc.setVisibility(View.GONE);
				}
				if (bean.props != null && bean.props.size() > 0) {
					aAdapter.setList(bean.props);
					lattribute.setVisibility(View.VISIBLE);
				} else {
					lattribute.setVisibility(View.GONE);
				}
				if (bean.mulitiProps != null && bean.mulitiProps.size() >= 1) {
					parameter.setVisibility(View.VISIBLE);
					setParameter();
				} else {
					parameter.setVisibility(View.GONE);
				}

				// Each combination is keyed by its values joined with a leading "+"
				for (int i = 0; i < bean.combProps.size(); i++) {
					String str = "";
					for (int j = 0; j < bean.combProps.get(i).props.size(); j++) {
						str += "+" + bean.combProps.get(i).props.get(j).value;
					}
					// For example, a combination with values "Red" then "XL" gets the key
					// "+Red+XL", and a later combination with the same key overwrites the earlier
					// one.
					pricemap.put(str, bean.combProps.get(i).price);
					statusmap.put(str, bean.combProps.get(i).status);
				}
				// One slot per property group, indexed by group position, so setPrice can store
				// each group's choice; all slots start null.
				value = new String[bean.mulitiProps == null ? 0 : bean.mulitiProps.size()];
			} else if ("11".equals(result.result)) {
				MyToast.makeText(context, "该产品不存在！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(context, "产品信息获取失败！", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected InvokeResult<ProductAddBean> doInBackground(Void... params) {
			return HttpPara.HttpProductEdit(id + "");
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_exit:
			finish();
			break;
		case R.id.preview_alayout:
			// The header toggles the attribute list, swaps the arrow icon and shows the divider
			// line only while the list is open.
			if (attribute.getVisibility() == View.VISIBLE) {
				attribute.setVisibility(View.GONE);
				layout.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.system_top_img), null);
				line.setVisibility(View.GONE);
			} else {
				attribute.setVisibility(View.VISIBLE);
				layout.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.system_bottom), null);
				line.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Both maps share the "+value+value" keys built in onPostExecute, so one key yields both the
	 * price and the sale status of a combination.
	 */
	Map<String, String> pricemap = new HashMap<String, String>();
	Map<String, String> statusmap = new HashMap<String, String>();

	@Override
	public void setPrice(int page, String valuestr) {
		// With no combinations loaded, a click changes nothing, because there is no price to look
		// up.
		if(pricemap.size() > 0) {
			value[page] = valuestr;
			String str = "";
			// Every slot is joined in group order, unchosen ones included. With two groups and
			// only "Red" chosen, the key is "+Red+null", which matches nothing, so the price stays
			// unchanged until every group has a choice.
			for (int i = 0; i < value.length; i++) {
				str += "+" + value[i];
			}
			if(pricemap.containsKey(str)){
				// Status "on" shows the price in red; any other status shows it in grey with an
				// off-shelf label in red.
				if("on".equals(statusmap.get(str))){
					price.setText(Html.fromHtml("价格：" + "<font color=\"#ff0000\">" + pricemap.get(str) + "</font >元"));
				}else{
					price.setText(Html.fromHtml("价格：" + "<font color=\"#999999\">" + pricemap.get(str) + "</font >元<font color=\"#FF0000\">  已下架</font >"));
				}
				
			}
		}

	}

	public String[] value;

	/**
	 * Holds the currently highlighted button of each group, indexed like value[].
	 */
	private Button[] selected;
	private int position = 0;

	public void setParameter() {
		// Sized to the group count of the current bean, so each load starts with no buttons
		// highlighted.
		selected = new Button[bean.mulitiProps.size()];
		System.out.println("number=" + bean.mulitiProps.size());
		// onStart reloads the product, so the groups of the last load are dropped first.
		parameter.removeAllViews();
		position = 0;
		while (position < bean.mulitiProps.size()) {

			View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_preview_parameter, null);
			TextView name = (TextView) convertView.findViewById(R.id.preview_name);
			FlowLayout layout = (FlowLayout) convertView.findViewById(R.id.preview_layout);
			name.setText(bean.mulitiProps.get(position).prop);
			for (int j = 0; j < bean.mulitiProps.get(position).values.size(); j++) {
				View convertView2 = LayoutInflater.from(context).inflate(R.layout.adapter_preview_item, null);
				System.out.println("position" + position);
				Button btn = (Button) convertView2.findViewById(R.id.preview_item);
				// The loop field position keeps advancing, so the group index is stored on the
				// button and read back in the listener instead.
				btn.setTag(position);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						int position = (Integer) btn.getTag();
						System.out.println("position" + position);
						// selected holds the chosen button for each group, so the previous choice
						// is reset before the new one is highlighted. This keeps one selection per
						// group.
						if (selected[position] != null) {
							selected[position].setBackgroundResource(R.drawable.shape_frame_oval0_selector);
							selected[position].setTextColor(Color.parseColor("#999999"));
						}
						selected[position] = (Button) v;
						v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
						((Button) v).setTextColor(Color.parseColor("#FFFFFF"));
						// Passes the group index and the button's label, which is the same string
						// used when building the combination keys.
						setPrice(position, ((Button) v).getText().toString());
					}
				});
				
				btn.setText(bean.mulitiProps.get(position).values.get(j));
				layout.addView(convertView2);
			}
			parameter.addView(convertView);

			position++;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent is paired in onResume and onPause so that the analytics session tracks the
		// time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
