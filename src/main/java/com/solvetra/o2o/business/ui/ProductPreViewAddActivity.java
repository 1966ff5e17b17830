/*
 * Shows a product that is being added or edited, read from the "preview" intent extra, and
 * publishes it. onStart fills the gallery, name, price, description and attribute list, and adds
 * one row of option buttons for each multi-value property. It also builds price and status maps
 * keyed by the joined values of each combination. Tapping a button calls setPrice, which rebuilds
 * the key from the current choice in each row and shows that combination's price. The confirm
 * button starts ReleaseTask, which posts the product as new or as an edit and, on success, closes
 * this screen and ProductAddActivity.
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
import com.solvetra.o2o.business.bean.ProductAttributeBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.interfaces.ProductPreviewInterface;
import com.solvetra.o2o.business.uictrl.FlowLayout;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyGallery;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.FileUtil;
import com.solvetra.o2o.business.util.ImageCompressUtil;
import com.solvetra.o2o.business.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductPreViewAddActivity extends MyInitActivity implements View.OnClickListener, ProductPreviewInterface {

	private Context context;
	private ImageView exit;
	private MyGallery img;
	ProductAddBean bean;
	private TextView name, price, desc, layout, line;
	private LinearLayout parameter, lattribute;
	/**
	 * number holds the selected button of each property row, indexed like bean.mulitiProps; a null
	 * slot means nothing in that row has been picked yet.
	 */
	private Button ok, number[];
	private PreviewAttributeAdapter aAdapter;
	private MyListView attribute;
	GallaryAdapter gAdapter;
	private PreviewParameterAdapter pAdapter;
	int preId = -1;
	/**
	 * Set false when a ReleaseTask starts and true again in its onPostExecute, whatever the
	 * result.
	 */
	boolean canRelease = true;
	/**
	 * Both maps are filled from the same combination with the same key, so a key found in pricemap
	 * also has an entry in statusmap.
	 */
	Map<String, String> pricemap = new HashMap<String, String>(), statusmap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add_preview);
		context = this;
		init();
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
		ok.setOnClickListener(this);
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
		// The bean is read again on every onStart, so returning to this screen redraws everything
		// from the intent extra.
		bean = (ProductAddBean) getIntent().getSerializableExtra("preview");
		System.out.println("preview=" + JsonUtil.toJSON(bean));
		if (bean != null) {
			System.out.println("EpreView=" + JsonUtil.toJSON(bean));
			gAdapter.setList(bean.imgUrls, false);
			name.setText(bean.name);
			// Until a full option combination is chosen, the base bean.price is shown in red.
			price.setText(Html.fromHtml("价格：<font color=\"#ff0000\">" + bean.price
					+ "</font >元"));

			if (bean.desc == null || bean.desc.length() <= 0) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setText("描述："
						+ (bean.desc == null ? "" : bean.desc));
				desc.setVisibility(View.VISIBLE);
			}

			if (bean.props == null || bean.props.size() <= 0) {
				lattribute.setVisibility(View.GONE);
			} else {
				aAdapter.setList(bean.props);
				lattribute.setVisibility(View.VISIBLE);
			}

			if (bean.mulitiProps == null || bean.mulitiProps.size() < 1) {
				parameter.setVisibility(View.GONE);
			} else {
				parameter.setVisibility(View.VISIBLE);
				setParameter();
			}

			// key of each combination is "+value1+value2..." in property order
			if (bean.combProps != null) {
				for (int i = 0; i < bean.combProps.size(); i++) {
					String key = "";
					for (int j = 0; j < bean.combProps.get(i).props.size(); j++) {
						// For example, a combination with values "Red" then "L" gets key "+Red+L";
						// setPrice builds its key in mulitiProps order, so a match needs the
						// combination's props listed in that same order.
						key += "+" + bean.combProps.get(i).props.get(j).value;
					}
					pricemap.put(key, bean.combProps.get(i).price);
					statusmap.put(key, bean.combProps.get(i).status);
				}
			}

			// One slot per property row. Slots start null, and concatenating null gives "+null",
			// so the key matches no combination and the price stays unchanged until every row has
			// a choice.
			value = new String[bean.mulitiProps == null ? 0 : bean.mulitiProps.size()];
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_exit:
			finish();
			break;
		case R.id.preview_ok:
			// Only one ReleaseTask runs at a time; a failed one lets the next click try again.
			if (canRelease) {
				LoadDialog.getInstance().showDialog(context);
				new ReleaseTask().execute();
				canRelease = false;
			}

			break;
		// Toggles the attribute list, swapping the arrow drawable and showing the divider line
		// only while the list is visible.
		case R.id.preview_alayout:
			if (attribute.getVisibility() == View.VISIBLE) {
				attribute.setVisibility(View.GONE);
				layout.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.system_bottom),
						null);
				line.setVisibility(View.GONE);
			} else {
				attribute.setVisibility(View.VISIBLE);
				layout.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
						null,
						getResources().getDrawable(R.drawable.system_top_img),
						null);
				line.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void setPrice(int page, String valuestr) {
		if (pricemap.size() > 0) {
			value[page] = valuestr;
			String key = "";
			for (int i = 0; i < value.length; i++) {
				key += "+" + value[i];
			}

			// A key with no combination leaves the price text as it was.
			if (pricemap.containsKey(key)) {
				// Status "on" shows the price in red; any other status, including a missing one,
				// shows it in grey with an off-sale label.
				if ("on".equals(statusmap.get(key))) {
					price.setText(Html.fromHtml("价格：<font color=\"#ff0000\">"
							+ pricemap.get(key) + "</font >元"));
				} else {
					price.setText(Html
							.fromHtml("价格：<font color=\"#999999\">"
									+ pricemap.get(key)
									+ "</font >元"
									+ "<font color=\"#FF0000\">  已下架</font >"));
				}

			}
		}

	}

	public String[] value;

	private int position;

	/**
	 * Each button's tag is its row index, so the shared click logic knows which slot of number and
	 * value to update.
	 */
	public void setParameter() {
		number = new Button[bean.mulitiProps.size()];
		System.out.println("number=" + bean.mulitiProps.size());
		// onStart fills the screen again, so the rows of the last fill are dropped first.
		parameter.removeAllViews();
		// position is a field and equals the row count once the loop ends, so the click handler
		// reads the row from the button tag instead.
		for (position = 0; position < bean.mulitiProps.size(); position++) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_preview_parameter, null);
			TextView name = (TextView) convertView
					.findViewById(R.id.preview_name);
			FlowLayout layout = (FlowLayout) convertView
					.findViewById(R.id.preview_layout);
			name.setText(bean.mulitiProps.get(position).prop);

			for (int i = 0; i < bean.mulitiProps.get(position).values.size(); i++) {

				View view = LayoutInflater.from(context).inflate(
						R.layout.adapter_preview_item, null);
				System.out.println("position" + position);
				Button button = (Button) view.findViewById(R.id.preview_item);
				button.setTag(position);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Button b = (Button) v;
						int position = (Integer) b.getTag();
						System.out.println("position" + position);

						// deselect the previously chosen value of this property
						if (number[position] != null) {
							number[position]
									.setBackgroundResource(R.drawable.shape_frame_oval0_selector);
							number[position].setTextColor(Color
									.parseColor("#999999"));
						}
						// Remembering the button lets the next tap in the same row reset it,
						// keeping one selected button per row.
						number[position] = (Button) v;
						v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
						((Button) v).setTextColor(Color.parseColor("#FFFFFF"));

						// The button text was set from the property's values list, so it equals
						// the value used in the combination keys.
						setPrice(position, ((Button) v).getText().toString());

					}

				});

				button.setText(bean.mulitiProps.get(position).values.get(i));

				layout.addView(view);
			}
			parameter.addView(convertView);

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can track the time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class ReleaseTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(final InvokeResult<String> result) {
			super.onPostExecute(result);

			// The dialog is closed and canRelease reset before the result is checked, so any
			// outcome allows another tap.
			LoadDialog.getInstance().cancelDialog();
			canRelease = true;

			// A null result shows msg0 and result.b shows msg1. "SUCCESS" closes both screens, and
			// any other result shows its msg if one is present.
			if (result == null) {
				MyToast.makeText(ProductPreViewAddActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(ProductPreViewAddActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "发布成功", Toast.LENGTH_LONG).show();
				// Also finishes the add screen through its static activity reference, so the user
				// does not go back to the form.
				ProductAddActivity.activity.finish();
				finish();
			} else if (result.msg != null) {
				MyToast.makeText(ProductPreViewAddActivity.this, result.msg,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", bean.name);
			map.put("price", bean.price);

			map.put("cateTypeId", bean._cateTypeId._id);
			map.put("cateId", bean._cateId._id);

			map.put("desc", bean.desc);

			map.put("status", bean.status);

			// Without multi-value properties, both lists become empty lists, so empty JSON arrays
			// are sent for these fields.
			if (bean.mulitiProps == null) {
				bean.mulitiProps = new ArrayList<>();
				bean.combProps = new ArrayList<>();
			}

			map.put("mulitiProps", JsonUtil.toJSON(bean.mulitiProps));
			System.out.println("mu=" + JsonUtil.toJSON(bean.mulitiProps));
			map.put("combProps", JsonUtil.toJSON(bean.combProps));
			System.out.println("co=" + JsonUtil.toJSON(bean.combProps));
			// product type and category are sent separately, not as props
			ProductAttributeBean beantype = null, beancate = null;
			for (ProductAttributeBean abean : bean.props) {
				if ("产品类型".equals(abean.prop)) {
					beantype = abean;
					continue;
				}
				if ("产品分类".equals(abean.prop)) {
					beancate = abean;
					continue;
				}
			}
			// The entries are removed from bean.props itself, so a task retried after a failure
			// finds them already gone and sends the same props.
			bean.props.remove(beantype);
			bean.props.remove(beancate);
			map.put("props", JsonUtil.toJSON(bean.props));
			System.out.println("props="
					+ JsonUtil.toJSON(bean.combProps));
			// nameFile is sent as the file part of every remote image, while nameMap carries that
			// image's own file name.
			File nameFile = FileUtil.getFile();

			String path;
			Map<String, String> nameMap = new HashMap<String, String>();
			Map<String, File> fileMap = new HashMap<String, File>();
			if (bean.imgUrls != null && bean.imgUrls.size() > 0) {
				for (int i = 0; i < bean.imgUrls.size(); i++) {
					// local images are compressed and uploaded, remote ones are referenced by name
					if (!bean.imgUrls.get(i).substring(0, 4).equals("http")) {

						// Each local image gets its own cache folder, numbered i+1, so the
						// compressed files, all named photo.png, do not overwrite each other.
						path = FileUtil.GetCachePath(context, "solvetra_business"
								+ (i + 1));
						ImageCompressUtil.compressBmpToFile(bean.imgUrls
								.get(i), new File(path + "/photo.png"));

						// Keys run imgs_1, imgs_2 and so on, by position in imgUrls. For example,
						// a local image followed by an "http" one maps imgs_1 to the compressed
						// file and imgs_2 to nameFile, named after the URL's last segment.
						fileMap.put("imgs_" + (i + 1), new File(path
								+ "/photo.png"));
						nameMap.put("imgs_" + (i + 1), "photo.png");
					} else {
						fileMap.put("imgs_" + (i + 1), nameFile);
						nameMap.put("imgs_" + (i + 1),
								new File(bean.imgUrls.get(i)).getName());
					}

				}
			}

			System.out.println("para=" + JsonUtil.toJSON(map));
			InvokeResult<String> result;
			// An _id of -1 marks a new product. Otherwise the id is added and the edit call also
			// receives nameMap, while the create call gets only the files.
			if (bean._id != -1) {

				map.put("id", bean._id);
				canRelease = false;
				result = HttpPara.HttpReleaseEdit(map, fileMap, nameMap);

			} else {
				canRelease = false;
				result = HttpPara.HttpRelease(map, fileMap);

			}
			return result;

		}

	}

}
