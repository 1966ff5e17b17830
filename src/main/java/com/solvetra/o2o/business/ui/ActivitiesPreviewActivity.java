/*
 * Shows a read-only preview of a marketing activity, taken either from the server by the id passed
 * as "previewId" or from an AddActBean passed as "perview". init binds the views and one shared
 * ActivitiesPreviewAdapter, then picks the source. For the id path it shows LoadDialog and runs
 * PreviewTask, whose doInBackground calls HttpPara.HttpActivitiesDetail off the main thread and
 * whose onPostExecute fills the views. A detail with promotion rules is shown as threshold rules
 * over all products; otherwise it is shown as a discount with its product list.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesPreviewAdapter;
import com.solvetra.o2o.business.bean.ActivitiesDetailBean;
import com.solvetra.o2o.business.bean.AddActBean;
import com.solvetra.o2o.business.bean.PromotionsBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.Date;

/**
 * 营销项目预览
 */
public class ActivitiesPreviewActivity extends MyActivity implements
		View.OnClickListener {
	Context context;
	/**
	 * -1 means no id was passed, and init then falls back to the serialized form extra.
	 */
	int previewId = -1;
	private TextView name;
	private LinearLayout nameLayout;
	private TextView type;
	private LinearLayout typeLayout;

	private TextView content;
	private LinearLayout contentLayout;
	private TextView time;
	private LinearLayout timeLayout;
	private ListView list;
	private LinearLayout listLayout;
	private TextView ctime;
	private LinearLayout createLayout;

	private TextView productName;
	private LinearLayout productLayout;
	private TextView line;
	private ImageView exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_preview);

		context = this;
		init();
	}

	private AddActBean bean;
	private ActivitiesPreviewAdapter adapter;

	/**
	 * 初始化窗体
	 */
	private void init() {
		exit = (ImageView) findViewById(R.id.preview_exit);
		exit.setOnClickListener(this);
		name = (TextView) findViewById(R.id.preview_name);
		type = (TextView) findViewById(R.id.preview_type);
		time = (TextView) findViewById(R.id.preview_time);
		list = (ListView) findViewById(R.id.preview_list);
		ctime = (TextView) findViewById(R.id.preview_ctime);

		nameLayout = (LinearLayout) findViewById(R.id.preview_name_layout);
		typeLayout = (LinearLayout) findViewById(R.id.preview_type_layout);
		contentLayout = (LinearLayout) findViewById(R.id.preview_content_layout);
		timeLayout = (LinearLayout) findViewById(R.id.preview_time_layout);
		createLayout = (LinearLayout) findViewById(R.id.preview_create_layout);

		productLayout = (LinearLayout) findViewById(R.id.preview_product_layout);
		listLayout = (LinearLayout) findViewById(R.id.preview_list_layout);

		content = (TextView) findViewById(R.id.preview_content);
		productName = (TextView) findViewById(R.id.preview_product_text);
		line = (TextView) findViewById(R.id.preview_line);
		adapter = new ActivitiesPreviewAdapter(this);
		list.setAdapter(adapter);

		previewId = getIntent().getIntExtra("previewId", -1);
		if (previewId != -1) {
			LoadDialog.getInstance().showDialog(context);
			// The id is sent as a string because PreviewTask takes String parameters;
			// onPostExecute cancels the dialog shown here whatever the result.
			new PreviewTask().execute(previewId + "");
		} else if (getIntent().hasExtra("perview")) {
			// ActivitiesAddActivity shows its form before publishing: the type's name, the discount
			// with its "折" suffix and the chosen products.
			bean = (AddActBean) getIntent().getSerializableExtra("perview");
			name.setText(bean.name);
			type.setText(bean.activityTypeId);
			content.setText(bean.discount);
			time.setText(bean.beginDate + "--" + bean.endDate);
			// The last character is cut off before parsing, so everything before it must parse as
			// a double or parseDouble throws; e.g. "8.5折" (length 4) gives substring(0, 3) = "8.5"
			// and a rate of 8.5 for the adapter.
			adapter.setList(bean.productIds, Double.parseDouble(bean.discount.substring(0, bean.discount.length() - 1)));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_exit:
			finish();
			break;
		}
	}
	public class PreviewTask extends
			AsyncTask<String, Void, ActivitiesDetailBean> {
		@Override
		protected void onPostExecute(ActivitiesDetailBean result) {
			super.onPostExecute(result);

			LoadDialog.getInstance().cancelDialog();
			// A null detail shows msg0 and leaves every view as the layout set it.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else {
				// When result.b is set, msg1 is shown instead of the detail.
				if (result.b) {
					MyToast.makeText(context, R.string.msg1,
							Toast.LENGTH_LONG).show();
				} else {
					// A non-empty rule list marks a threshold promotion: the name row, product
					// list and separator are hidden, and the product row reads all products.
					if (result.rule != null && result.rule.size() > 0) {
						nameLayout.setVisibility(View.GONE);
						listLayout.setVisibility(View.GONE);
						line.setVisibility(View.GONE);

						typeLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
						timeLayout.setVisibility(View.VISIBLE);
						createLayout.setVisibility(View.VISIBLE);
						productLayout.setVisibility(View.VISIBLE);

						String ruleStr = "";
						for (PromotionsBean pbean : result.rule) {
							// Each rule gets a leading newline, so rules 100/20 and 200/50 build
							// "\n满100减20\n满200减50".
							ruleStr += "\n满" + pbean.man + "减" + pbean.song;
						}
						// Drops the first newline; the size check above guarantees the string is
						// not empty here.
						ruleStr = ruleStr.substring(1);
						content.setText(ruleStr);
						productName.setText("参与商品：   全部产品");
					} else {
						nameLayout.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);

						typeLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
						timeLayout.setVisibility(View.VISIBLE);
						createLayout.setVisibility(View.VISIBLE);
						productLayout.setVisibility(View.VISIBLE);
						name.setText(result.name);
						// The rebate is shown with the 折 suffix and is also passed to the adapter
						// as the rate for its product rows.
						content.setText(result.rebate+"折");
						adapter.setList(result.products, result.rebate);
					}

					// Without a type object, the type row keeps its layout text.
					if (result._activityTypeId != null)
						type.setText(result._activityTypeId.name);

					// Each date comes as text with a literal Z. It is parsed, passed through
					// DateTimeUtil.GMTtoCST and formatted as yyyy.M.d, which drops leading zeros,
					// so month 3 day 7 prints as 3.7 after the year.
					Date begin = DateTimeUtil.parse(result.beginDate,
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					begin = DateTimeUtil.GMTtoCST(begin);
					String startTime = DateTimeUtil.dateFormat(begin,
							"yyyy.M.d");

					Date end = DateTimeUtil.parse(result.endDate,
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					end = DateTimeUtil.GMTtoCST(end);
					String endTime = DateTimeUtil.dateFormat(end, "yyyy.M.d");
					time.setText(startTime + "--" + endTime);

					Date create = DateTimeUtil.parse(result.createDate,
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					create = DateTimeUtil.GMTtoCST(create);
					String createTime = DateTimeUtil
							.dateFormat(create, "yyyy.M.d");
					ctime.setText(createTime);
				}
			}

		}

		@Override
		protected ActivitiesDetailBean doInBackground(String... params) {
			// params[0] is the id string that init passed to execute.
			return HttpPara.HttpActivitiesDetail(params[0]);
		}

	}

}
