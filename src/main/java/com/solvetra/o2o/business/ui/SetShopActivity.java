/*
 * Shows the shop settings screen. onStart shows a loading dialog and runs ShopTask, whose result
 * fills the status, hours, address, delivery and category text views and is kept in bean. Clicking
 * a row opens the matching editor activity and passes it the relevant part of bean as a
 * Serializable extra once bean has loaded. A data-sync row is shown only when Config.userTypeId is
 * "2", and clicking it runs DataTask behind the same loading dialog. Each task cancels the dialog
 * in onPostExecute and shows a toast for a null result.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetShopRequest;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

/**
 * 设置界面店铺设置
 * 
 */
public class SetShopActivity extends MyActivity implements OnClickListener {
	private Context context;// 上下文对象
	private ImageView exit;// 退出按钮
	private LinearLayout business;// 营业
	private LinearLayout take;// 外卖
	private LinearLayout data;// 数据同步
	private LinearLayout address;// 店铺地址
	private LinearLayout type;// 店铺类型

	private TextView operating;// 是否营业
	private TextView time;// 营业时间

	private TextView addr;// 店铺地址
	private TextView datatext;// 数据同步

	private TextView typeChild;// 二级类型
	private TextView one;// 大类型
	private TextView price;// 配送服务
	private TextView taketime;// 配送时间

	/**
	 * Last settings loaded by ShopTask. It stays null until a "SUCCESS" response arrives, and
	 * onClick attaches extras only when it and the needed part are non-null.
	 */
	private SetShopRequest bean;// 数据实体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_shop);
		context = this;
		init();

	}

	private void init() {
		exit = (ImageView) findViewById(R.id.shop_exit);
		exit.setOnClickListener(this);
		business = (LinearLayout) findViewById(R.id.shop_business);
		business.setOnClickListener(this);
		take = (LinearLayout) findViewById(R.id.shop_take);
		take.setOnClickListener(this);

		address = (LinearLayout) findViewById(R.id.shop_address);
		address.setOnClickListener(this);

		data = (LinearLayout) findViewById(R.id.shop_data);
		data.setOnClickListener(this);

		operating = (TextView) findViewById(R.id.shop_operating);

		time = (TextView) findViewById(R.id.shop_time);

		addr = (TextView) findViewById(R.id.shop_addr);

		datatext = (TextView) findViewById(R.id.shop_data_text);

		type = (LinearLayout) findViewById(R.id.shop_type);
		type.setOnClickListener(this);
		one = (TextView) findViewById(R.id.shop_type_one);
		price = (TextView) findViewById(R.id.shop_take_price);
		taketime = (TextView) findViewById(R.id.shop_take_time);

		// The sync row and its label are only made visible here, and onClick checks the same
		// condition again before running DataTask.
		if ("2".equals(Config.userTypeId)) {
			datatext.setVisibility(View.VISIBLE);
			data.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible again, so the values reload after an
		// editor activity closes; ShopTask.onPostExecute cancels the dialog shown here.
		LoadDialog.getInstance().showDialog(context);
		new ShopTask().execute();
	}

	/**
	 * Runs the data sync off the main thread; onPostExecute treats a non-null result whose b flag
	 * is false as success without checking its result code.
	 */
	class DataTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(SetShopActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(SetShopActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(SetShopActivity.this, "数据同步成功",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpSetData();
		}

	}

	class ShopTask extends
			AsyncTask<Void, Void, InvokeResult<SetShopRequest>> {

		@Override
		protected void onPostExecute(InvokeResult<SetShopRequest> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result gets the msg0 toast; any result other than "SUCCESS" leaves the views
			// as they were.
			if (result == null) {
				MyToast.makeText(SetShopActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				bean = result.data;
				if (bean != null) {
					if (bean.traffic != null) {
						// A missing, empty or "on" status counts as open and shows the hours; any
						// other value shows the paused label and hides them.
						if (bean.traffic.status == null
								|| "".equals(bean.traffic.status)
								|| bean.traffic.status.equals("on")) {
							operating.setText("营业中");
							time.setVisibility(View.VISIBLE);
						} else {
							operating.setText("暂停营业");
							time.setVisibility(View.GONE);
						}
						// Hours are cleared only when both ends are blank; otherwise they are
						// joined with "--", e.g. "09:00" and "22:00" give "09:00--22:00".
						if ((bean.traffic.beginTime == null || "".equals(bean.traffic.beginTime))
								&& (bean.traffic.endTime == null || "".equals(bean.traffic.endTime))) {
							time.setText("");
						} else {
							time.setText(bean.traffic.beginTime + "--"
									+ bean.traffic.endTime);
						}
					}
					if (bean.address != null
							&& !"".equals(bean.address.full)) {
						addr.setText(bean.address.full);
					} else {
						addr.setText("");
					}
					if (bean.delivery != null) {
						// A distBy of 1 selects the self-delivery label; every other value selects
						// the other label.
						price.setText((bean.delivery.distBy == 1) ? "自己配送"
								: "秒兔配送");
						// The range shown is the radius of the last entry in radiusPrices, e.g.
						// radii 1, 3 and 5 give 配送范围：5公里; a null or empty list hides the line.
						if (bean.delivery.radiusPrices != null
								&& bean.delivery.radiusPrices.size() > 0) {
							taketime.setText("配送范围："
									+ bean.delivery.radiusPrices
											.get(bean.delivery.radiusPrices
													.size() - 1).radius
									+ "公里");
							taketime.setVisibility(View.VISIBLE);
						} else {
							taketime.setVisibility(View.GONE);
						}
					}
					if (bean._shopCate != null) {
						one.setText(bean._shopCate.name);
					} else {
						one.setText("");
					}
				}
			}
		}

		@Override
		protected InvokeResult<SetShopRequest> doInBackground(Void... params) {
			return HttpPara
					.HttpSetShop();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shop_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter,
					R.anim.product_back_exit);
			break;
		// Each editor gets its part of bean under its own key ("business", "take", "address"); if
		// ShopTask has not succeeded yet, the editor starts with no extras.
		case R.id.shop_business:
			intent = new Intent(SetShopActivity.this, SetBusinessActivity.class);
			if (bean != null && bean.traffic != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("business", bean.traffic);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			break;
		case R.id.shop_take:
			intent = new Intent(SetShopActivity.this, SetTakesActivity.class);
			if (bean != null && bean.delivery != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("take", bean.delivery);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			break;
		case R.id.shop_address:
			intent = new Intent(SetShopActivity.this, SetAddressActivity.class);
			if (bean != null && bean.address != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", bean.address);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			break;
		case R.id.shop_data:
			if ("2".equals(Config.userTypeId)) {
				LoadDialog.getInstance().showDialog(context);
				new DataTask().execute();
			}
			break;
		case R.id.shop_type:
			// The type editor is started without any extras.
			intent = new Intent(SetShopActivity.this, SetTypeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
