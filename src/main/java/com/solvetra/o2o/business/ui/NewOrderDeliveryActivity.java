/*
 * Lets the merchant pick an expected delivery duration for one order and submit the order as
 * shipped. onStart reads the order id from an intent extra. The TimePicker listener turns the
 * chosen hours and minutes into a millisecond duration. The ship button starts DeliveryTask only
 * once both values have moved off -1. On success the screen returns RESULT_OK to its caller and
 * closes; otherwise it stays open and shows a toast.
 */
package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NewOrderDeliveryActivity extends MyActivity implements View.OnClickListener,
TimePicker.OnTimeChangedListener{
	
	public ImageView exit;
	public TextView delivery;
	
	public TimePicker picker;
	public TextView time;
	
	Context context;
	
	/**
	 * -1 means the value has not been set yet, and onClick refuses to submit while either field
	 * still holds it.
	 */
	long orderId = -1;
	long deliveryTime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order_delivery);
		
		context = this;
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// This is reread on each onStart; if the extra is missing the value stays -1, which blocks
		// submission.
		orderId = getIntent().getIntExtra("delivery", -1);
	}
	
	private void init(){
		
		exit = (ImageView) findViewById(R.id.delivery_exit);
		exit.setOnClickListener(this);
		
		delivery = (TextView) findViewById(R.id.delivery_delivery);
		delivery.setOnClickListener(this);
		
		time = (TextView) findViewById(R.id.delivery_time);
		
		picker = (TimePicker) findViewById(R.id.delivery_picker);
		picker.setIs24HourView(true);
		
		Calendar.getInstance();
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		time.setText("预计0小时0分钟内送达");
		
		// Attached after the 0:00 defaults, so setting them does not fill deliveryTime. The user has to
		// touch the picker before shipping is accepted.
		picker.setOnTimeChangedListener(this);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.delivery_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter, R.anim.product_back_exit);
			break;
		case R.id.delivery_delivery:
			if(orderId == -1){
				MyToast.makeText(context, "订单号有误！", Toast.LENGTH_LONG).show();
				return ;
			}
			if(deliveryTime == -1){
				MyToast.makeText(context, "请先选择预计到达时间！", Toast.LENGTH_LONG).show();
				return ;
			}
			
			// DeliveryTask.onPostExecute dismisses this dialog whichever way the request ends.
			LoadDialog.getInstance().showDialog(context);
			new DeliveryTask().execute();
			break;
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
		// Hour and minute are read as a duration, not a clock time. Picking 1:30 shows 1 hour 30
		// minutes and gives 1*3600000 + 30*60000 = 5,400,000. The largest pick, 23:59, gives
		// 86,340,000, which still fits in an int before it widens to long.
		time.setText("预计" + hourOfDay + "小时" + minute + "分钟内送达");
		
		// selected duration in milliseconds
		deliveryTime = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
	}
	
	public class DeliveryTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			
			LoadDialog.getInstance().cancelDialog();
			
			if(result == null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// When b is set, only the msg1 toast is shown and the screen stays open so the
				// merchant can submit again.
				if(result.b == true){
					MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
				}else{
					MyToast.makeText(context, "发货成功！", Toast.LENGTH_LONG).show();
					
					// The intent carries no extras; RESULT_OK alone makes the detail screen run
					// its request-code-2 branch, which broadcasts and reloads.
					Intent intent = new Intent(NewOrderDeliveryActivity.this, NewOrderDetailActivity.class);
					NewOrderDeliveryActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.product_back_enter, R.anim.product_back_exit);
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			
			Map<String, Object> map = new HashMap<String, Object>(); 
			// The order id is sent as a string, while deliveryTime goes as the raw long
			// millisecond value.
			map.put("orderId", ""+orderId);
			map.put("deliveryTime", deliveryTime);
			
			return HttpPara.HttpNewOrderDelivery(map);
		}
		
	}
}
