/*
 * Shows one order's details and lets the merchant call or message the customer, cancel, ship or
 * complete the order. init reads orderId and noticeId from the intent and clears the matching
 * notices locally and on the server. It then starts DetailTask, whose onPostExecute stores the
 * result in bean and fills the views. The latest status decides which action buttons are visible,
 * and the delivery button's text then decides whether a click opens the ship screen or sends a
 * completion. Results from the cancel and ship screens, and a successful completion, broadcast
 * refresh actions and reload the details.
 */
package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.NewOrderDetailAdapter;
import com.solvetra.o2o.business.adapter.NewOrderTrackAdapter;
import com.solvetra.o2o.business.bean.NewOrderAddrBean;
import com.solvetra.o2o.business.bean.NewOrderAdviceBean;
import com.solvetra.o2o.business.bean.NewOrderDetailBean;
import com.solvetra.o2o.business.bean.NewOrderProductsBean;
import com.solvetra.o2o.business.bean.NewOrderPromotionsBean;
import com.solvetra.o2o.business.bean.NewOrderStatuBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderDetailActivity extends MyActivity implements View.OnClickListener{
	
	private ImageView exit;
	private ImageView phone;
	private ImageView advice;
	
	private TextView name;
	private TextView address;
	
	private TextView message;
	private LinearLayout messageLayout;
	private TextView messageLine;
	
	private TextView order;
	private TextView time;
	private MyListView productList;
	
	private TextView activitiesType;
	private TextView activitiesText;
	private TextView activitiesPrice;
	private LinearLayout activitiesLayout;
	private TextView activitiesLine;
	
	private MyListView trackList;
	private TextView price;
	private TextView number;
	private Button quit;
	private Button delivery;
	
	private DisplayImageOptions options;
	
	NewOrderDetailAdapter productAdapter;
	NewOrderTrackAdapter trackAdapter;
	
	/**
	 * Holds -1 when the extra is missing; every detail reload reuses this id.
	 */
	private int orderId = 0;
	private int noticeId = 0;
	
	/**
	 * Stays null until the first successful DetailTask; the click handlers read ids and the phone
	 * number from it.
	 */
	NewOrderDetailBean bean;
	List<NewOrderProductsBean> products;
	
	/**
	 * df prints up to two decimals and drops trailing zeros (20.50 gives "20.5", 5.0 gives "5").
	 * df1 prints a whole number. df2 pads to at least two digits, so 5 minutes reads "05".
	 */
	DecimalFormat df=new DecimalFormat("#####0.##");
	DecimalFormat df2=new DecimalFormat("####00");
	DecimalFormat df1=new DecimalFormat("#####0");
	
	private boolean first1 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neworder_detail);
		
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void init(){
        
		exit = (ImageView) findViewById(R.id.detail_exit);
		exit.setOnClickListener(this);
		phone = (ImageView) findViewById(R.id.detail_phone);
		phone.setOnClickListener(this);
		advice = (ImageView) findViewById(R.id.detail_advice);
		advice.setOnClickListener(this);
		
		name = (TextView) findViewById(R.id.detail_name);
		address = (TextView) findViewById(R.id.detail_address);
		
		message = (TextView) findViewById(R.id.detail_message);
		messageLayout = (LinearLayout) findViewById(R.id.detail_message_layout);
		messageLine = (TextView) findViewById(R.id.detail_message_line);
		
		order = (TextView) findViewById(R.id.detail_order);
		time = (TextView) findViewById(R.id.detail_time);
		productList = (MyListView) findViewById(R.id.detail_product_list);
		
		activitiesType = (TextView) findViewById(R.id.detail_activities_type);
		activitiesText = (TextView) findViewById(R.id.detail_activities_text);
		activitiesPrice = (TextView) findViewById(R.id.detail_activities_price);
		activitiesLayout = (LinearLayout) findViewById(R.id.detail_activities_layout);
		activitiesLine = (TextView) findViewById(R.id.detail_activities_line);
		trackList = (MyListView) findViewById(R.id.detail_track_list);
		price = (TextView) findViewById(R.id.detail_price);
		number = (TextView) findViewById(R.id.detail_number);
		quit = (Button) findViewById(R.id.detail_quit);
		quit.setOnClickListener(this);
		delivery = (Button) findViewById(R.id.detail_delivery);
		delivery.setOnClickListener(this);
		
		trackAdapter = new NewOrderTrackAdapter(this);
		trackList.setAdapter(trackAdapter);
		productAdapter = new NewOrderDetailAdapter(this);
		productList.setAdapter(productAdapter);
		
		orderId = getIntent().getIntExtra("orderId", -1);
		noticeId = getIntent().getIntExtra("noticeId", -1);
		// The local notice entry is removed by order id. The server-side delete runs only when a
		// noticeId came with the intent.
		new NoticeDeleteTask(orderId).execute();
		if(noticeId != -1){
			new DeleteTask().execute(""+noticeId);
		}
		
		// DetailTask.onPostExecute dismisses this dialog on every outcome.
		LoadDialog.getInstance().showDialog(this);
		new DetailTask().execute(""+orderId);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.detail_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter, R.anim.product_back_exit);
			break;
		case R.id.detail_phone:
			// Dialing needs a loaded bean with a non-empty mobile number; otherwise a toast is
			// shown instead of opening the dialer.
			if(bean != null && bean._addrId != null
				&& bean._addrId.mobile != null 
				&& bean._addrId.mobile.length() > 0){
				Intent phoneIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + bean._addrId.mobile));
				startActivity(phoneIntent);
			}else{
				MyToast.makeText(this, "该用户电话号码不可用", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.detail_advice:
			// Nothing happens until the details have loaded; AdviceTask closes the dialog.
			if(bean != null && !"".equals(bean._userId)){
				LoadDialog.getInstance().showDialog(this);
				new AdviceTask().execute(""+bean._userId);
			}
			break;
		case R.id.detail_quit:
			// Request code 1 tells onActivityResult that the cancel screen returned.
			Intent intent = new Intent(this, NewOrderQuitActivity.class);
			intent.putExtra("quitId", bean._id);
			intent.putExtra("quitUserId", bean._userId);
			startActivityForResult(intent, 1);
			break;
		case R.id.detail_delivery:
			// DetailTask set this label from the latest status. "发货" (status 1) opens the ship
			// screen with request code 2; the other visible label (status 2) completes the order
			// directly.
			if("发货".equals(delivery.getText().toString().trim())){
				Intent deliveryIntent = new Intent(this, NewOrderDeliveryActivity.class);
				deliveryIntent.putExtra("delivery", bean._id);
				startActivityForResult(deliveryIntent, 2);
			}else{
				LoadDialog.getInstance().showDialog(this);
				new CompleteTask().execute(""+bean._id);
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back presses or failures in the child screens return here without broadcasting or
		// reloading.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// After a cancel, the ORDER_ONE and ORDER_THREE actions each go out as both a global and a
		// local broadcast. The details then reload without showing a new loading dialog.
		case 1:
			Intent intent11 = new Intent();
			intent11.setAction(Config.ORDER_ONE);
			sendBroadcast(intent11);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent11);
			
			Intent intent12 = new Intent();
			intent12.setAction(Config.ORDER_THREE);
			sendBroadcast(intent12);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent12);

			new DetailTask().execute(""+orderId);
			break;
		// After shipping, only ORDER_ONE is broadcast before the reload.
		case 2:
			Intent intent21 = new Intent();
			intent21.setAction(Config.ORDER_ONE);
			sendBroadcast(intent21);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent21);
			
			new DetailTask().execute(""+orderId);
			break;
		}
	}
	
	public class CompleteTask extends AsyncTask<String, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// Only the failure branches close the dialog here. On SUCCESS it stays up until the
			// follow-up DetailTask finishes and closes it.
			if(result == null){
				MyToast.makeText(NewOrderDetailActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}else{
				if(result.b == true){
					MyToast.makeText(NewOrderDetailActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}else{
					if("SUCCESS".equals(result.result)){
						MyToast.makeText(NewOrderDetailActivity.this, "交易完成", Toast.LENGTH_LONG).show();
						
						Intent intent1 = new Intent();
						intent1.setAction(Config.ORDER_ONE);
						sendBroadcast(intent1);
						LocalBroadcastManager.getInstance(NewOrderDetailActivity.this).sendBroadcast(intent1);
						
						Intent intent2 = new Intent();
						intent2.setAction(Config.ORDER_TWO);
						sendBroadcast(intent2);
						LocalBroadcastManager.getInstance(NewOrderDetailActivity.this).sendBroadcast(intent2);
						
						new DetailTask().execute(""+orderId);
					}else{
						LoadDialog.getInstance().cancelDialog();
						MyToast.makeText(NewOrderDetailActivity.this, "提交失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(String... params) {
			
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("orderId", params[0]);
			
			return HttpPara.HttpNewOrderComplete(map);
		}
		
	}
	
	public class AdviceTask extends AsyncTask<String, Void, InvokeResult<NewOrderAdviceBean>>{

		@Override
		protected void onPostExecute(InvokeResult<NewOrderAdviceBean> result) {
			super.onPostExecute(result);
			
			LoadDialog.getInstance().cancelDialog();
			
			if(result == null){
				MyToast.makeText(NewOrderDetailActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				if(result.b == true){
					MyToast.makeText(NewOrderDetailActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				}else{
					
					// Any result other than SUCCESS is dropped without a message.
					if("SUCCESS".equals(result.result)){
						
						Intent intent = new Intent(NewOrderDetailActivity.this, AdviceSocketActivity.class);
						// Builds the chat peer from the fetched user's id, nick, image and online
						// state, sets to to Config.userId, and hands it to AdviceSocketActivity
						// through the "socket" extra.
						TcpUsersBean tb = new TcpUsersBean();
						tb.isFollow = "";
						TcpUserIdBean bean = new TcpUserIdBean();
						bean._id = ""+result.data._id;
						bean.nick = result.data.nick;
						bean.imgUrl = result.data.imgUrl;
						bean.onOffLine = result.data.onOffLine;
						bean.to = Config.userId;
						
						tb._userId = bean;
						
						intent.putExtra("socket", tb);
						NewOrderDetailActivity.this.startActivity(intent);
					}

				}
			}
		}

		@Override
		protected InvokeResult<NewOrderAdviceBean> doInBackground(String... params) {
			
			return HttpPara.HttpNewOrderAdvice(params[0]);
		}
		
	}
	public class NoticeDeleteTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Holds whatever id the constructor receives; init passes the order id.
		 */
		int noticeId = 0;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		NoticeDeleteTask(int noticeId){
			this.noticeId = noticeId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			NoticeManager manager = new NoticeManager(NewOrderDetailActivity.this);
			// The broadcast fires only when a stored entry existed and was deleted. It uses the
			// same constant as both the action and the extra key.
			if(manager.queryOne(""+noticeId) != null){
				manager.deleteOne(""+noticeId);
				
				Intent intent = new Intent();
				intent.setAction(Config.ADVICE_ORDER_ZERO);
				intent.putExtra(Config.ADVICE_ORDER_ZERO, "" + noticeId);
				sendBroadcast(intent);
				LocalBroadcastManager.getInstance(NewOrderDetailActivity.this).sendBroadcast(intent);
			}
			return null;
		}
		
	}
	
	public class DeleteTask extends AsyncTask<String, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			
			// Runs without the loading dialog and only reports failures; a successful delete
			// changes nothing on screen.
			if(result == null){
				MyToast.makeText(NewOrderDetailActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				if(result.b == true){
					MyToast.makeText(NewOrderDetailActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(String... params) {
			
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", params[0]);
			
			return HttpPara.HttpNewOrderDelete(map);
		}
		
	}
	public class DetailTask extends AsyncTask<String, Void, NewOrderDetailBean>{

		@Override
		protected void onPostExecute(NewOrderDetailBean result) {
			super.onPostExecute(result);
			
			LoadDialog.getInstance().cancelDialog();
			
			if(result == null){
				MyToast.makeText(NewOrderDetailActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				if(result.b == true){
					MyToast.makeText(NewOrderDetailActivity.this,R.string.msg1, Toast.LENGTH_LONG).show();
				}else{
					
					// Stored before the views are filled, so later clicks act on the order now
					// shown.
					bean = result;
					
					if(bean._addrId != null){
						NewOrderAddrBean addr = bean._addrId;
						
						name.setText(addr.name);
						address.setText(addr.address);
					}
					
					
					// The message row and its divider are hidden together when comments is null or
					// empty.
					if(bean.comments != null 
							&& bean.comments.length() > 0){
						
						messageLayout.setVisibility(View.VISIBLE);
						messageLine.setVisibility(View.VISIBLE);
						
						message.setText(bean.comments);
					}else{
						messageLayout.setVisibility(View.GONE);
						messageLine.setVisibility(View.GONE);
					}
					
					
					order.setText("订单号： " + result._id);
					
					productAdapter.setList(bean.products);
					
					
					
					if(bean.promotions != null 
						&& bean.promotions.size() > 0){
						
						activitiesLayout.setVisibility(View.VISIBLE);
						activitiesLine.setVisibility(View.VISIBLE);
						
						// Only the first promotion is shown. Ids 1 and 2 label first-order offers
						// and id 3 a spend threshold: man 30 with price 5 gives "满30减5" and " ￥5".
						// Any other non-zero id leaves type and text unchanged but still updates
						// the amount.
						NewOrderPromotionsBean bannerBean = bean.promotions.get(0);
						if(bannerBean != null && bannerBean._id != 0 ){
							
							if(bannerBean._id == 1){
								activitiesType.setText("首");
								activitiesText.setText("新用户首单");
							}else if(bannerBean._id == 2){
								activitiesType.setText("首");
								activitiesText.setText("每日首单");
							}else if(bannerBean._id == 3){
								activitiesType.setText("满");
								activitiesText.setText("满" + df.format(bannerBean.man) 
										+ "减" + df.format(bannerBean.price));
							}
							
							activitiesPrice.setText(" ￥" + df.format(bannerBean.price));
						}
					}else{
						
						activitiesLayout.setVisibility(View.GONE);
						activitiesLine.setVisibility(View.GONE);
					}
					
					trackAdapter.setList(bean.status);
					
					// deliveryTime is split as seconds. 7200 gives 7200/60/60 = 2 hours and
					// 7200/60%60 = 0 minutes, shown as "预约 2:00". A value of zero hides the row.
					if(bean.deliveryTime != 0){
						time.setVisibility(View.VISIBLE);
						time.setText("预约 " + df1.format((bean.deliveryTime / 60 / 60))
								+ ":" + df2.format((bean.deliveryTime / 60 % 60)));
					}else{
						time.setVisibility(View.GONE);
					}
					
					// When the first promotion has a non-zero price, the amount due is price minus
					// that discount, computed in BigDecimal (25.5 - 5 prints "20.5"). Otherwise
					// the raw price is shown.
					if(bean.promotions != null 
							&& bean.promotions.size() > 0 
							&& bean.promotions.get(0).price != 0){
						
						String priceBig = df.format(new BigDecimal(bean.price)
						        .subtract(new BigDecimal(bean.promotions.get(0).price)));
						price.setText("应收: ￥" + priceBig);
					}else{
						price.setText("应收: ￥" + df.format(bean.price));
					}
					number.setText("共" + bean.num + "件");
					
					if(bean.status != null 
							&& bean.status.size() > 0){
						
						// the latest status decides which action buttons are shown
						NewOrderStatuBean statuBean = bean.status.get(bean.status.size() - 1);
						// Status 1 shows both cancel and ship, status 2 shows only complete, and
						// any other status hides both. A null or empty list leaves the buttons as
						// they were.
						if(statuBean._id == 1){
							
							quit.setVisibility(View.VISIBLE);
							delivery.setVisibility(View.VISIBLE);
							delivery.setText("发货");
						}else if(statuBean._id == 2){
							quit.setVisibility(View.GONE);
							delivery.setVisibility(View.VISIBLE);
							delivery.setText("完成");
						}else{
							quit.setVisibility(View.GONE);
							delivery.setVisibility(View.GONE);
						}
						
					}
				}
			}
		}

		@Override
		protected NewOrderDetailBean doInBackground(String... params) {
			
			return HttpPara.HttpNewOrderDetail(params[0]);
		}
		
	}
}
