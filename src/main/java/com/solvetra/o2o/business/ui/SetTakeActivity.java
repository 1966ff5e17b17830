/*
 * An Android screen for editing a shop's delivery settings: an on/off switch, a half-hour start
 * and end time, a base price, a maximum radius and a city-wide switch. When a "take" extra is
 * present, onStart fills the controls from it. Pressing OK builds a parameter map, shows the
 * shared loading dialog and starts TakeTask. TakeTask sends the map through HttpPara.HttpSetTake
 * off the UI thread, and on success may remove LinkmanManager entry 4. Its onPostExecute then
 * closes the dialog, shows a toast and closes the screen when the save succeeded.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetDeliveryBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.SlidButton;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SetTakeActivity extends MyActivityTouch implements View.OnClickListener {
	private ImageView exit;
	private SlidButton slid, city;
	private LinearLayout layout,rangeLayout,rangeText;
	private Spinner begin, end;
	private EditText price,range;
	private Button ok;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_take);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.take_exit);
		exit.setOnClickListener(this);
		slid = (SlidButton) findViewById(R.id.take_slid);
		// The main switch shows or hides the whole settings block. It uses INVISIBLE, so the block
		// keeps its space. The layout field is looked up further down in init and is read only
		// when the listener fires.
		slid.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (!checkState) {
					layout.setVisibility(View.INVISIBLE);
				} else {
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		rangeLayout = (LinearLayout)findViewById(R.id.take_range_layout);
		rangeText = (LinearLayout)findViewById(R.id.take_range_text);
		begin = (Spinner) findViewById(R.id.take_begin);
		end = (Spinner) findViewById(R.id.take_end);
		price = (EditText) findViewById(R.id.take_price);
		price.setSelection(price.getText().length());// 设置光标到文字的末尾
		range = (EditText) findViewById(R.id.take_range);
		range.setSelection(range.getText().length());// 设置光标到文字的末尾
		layout = (LinearLayout) findViewById(R.id.take_layout);
		city = (SlidButton) findViewById(R.id.take_slid_city);
		// Turning city-wide on hides the radius row and its label with GONE, so they take no
		// space. Turning it off shows them again.
		city.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					rangeLayout.setVisibility(View.GONE);
					rangeText.setVisibility(View.GONE);
				} else {
					rangeLayout.setVisibility(View.VISIBLE);
					rangeText.setVisibility(View.VISIBLE);
				}
			}
		});
		ok = (Button) findViewById(R.id.take_ok);
		ok.setOnClickListener(this);
		
		// Fills 49 half-hour labels from 0:00 to 24:00 with unpadded hours. For example, i=3 gives
		// (int)1.5=1 and 90%60=30, so "1:30". i=2 gives 1 and 0, padded to "1:00".
		for (int i = 0; i < 49; i++) {
			SPINNER_TIME[i] = ((int)(0.5 * i)) + ":"+ ((30*i)%60  < 10 ? "0"+(30*i)%60:(30*i)%60);
		}
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SPINNER_TIME);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		end.setAdapter(adapter);
		begin.setAdapter(adapter);
	}

	/**
	 * Shared by both spinners, so the index of a time is the same in each. It must be filled
	 * before the adapter is built in init.
	 */
	public String[] SPINNER_TIME = new String[49];
	ArrayAdapter<String> adapter;

	@Override
	protected void onStart() {
		super.onStart();

		// When the extra is absent, every control keeps its layout default.
		SetDeliveryBean take = (SetDeliveryBean) getIntent().getSerializableExtra("take");
		if (take != null) {
			if ("on".equals(take.status)) {
				slid.SetNowChoose(true);
				layout.setVisibility(View.VISIBLE);
			} else {
				slid.SetNowChoose(false);
				layout.setVisibility(View.INVISIBLE);
			}
			
			if ("on".equals(take.isCity)) {
				city.SetNowChoose(true);
				rangeLayout.setVisibility(View.GONE);
				rangeText.setVisibility(View.GONE);
			} else {
				city.SetNowChoose(false);
				rangeLayout.setVisibility(View.VISIBLE);
				rangeText.setVisibility(View.VISIBLE);
			}
			
			price.setText(take.basePrice+"");
			range.setText(take.maxRadius+"");
			if (take.beginTime != null) {
				// Turns "H:MM" into a spinner index as hours*2 + minutes/30. For example, "08:30"
				// gives 8*2+1=17, which is the "8:30" entry. The string must contain a colon.
				begin.setSelection(Integer.parseInt(take.beginTime.substring(0,take.beginTime.indexOf(":")))*2+ Integer.parseInt(take.beginTime.substring(take.beginTime.indexOf(":") + 1)) / 30);
			}
			if (take.endTime != null) {
				end.setSelection(Integer.parseInt(take.endTime.substring(0,take.endTime.indexOf(":")))*2+ Integer.parseInt(take.endTime.substring(take.endTime.indexOf(":") + 1)) / 30);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_exit:
			finish();
			break;
		case R.id.take_ok:
			// An empty price is set to "0" and nothing is sent, so the user has to press OK again.
			// An empty radius is handled the same way with "5".
			if(price.getText().toString().trim().length() < 1){
				price.setText("0");
				return;
			}
			
			if(range.getText().toString().trim().length() < 1){
				range.setText("5");
				return;
			}
			
			Map<String,Object> map = new HashMap<String, Object>();
			// When delivery is off, only the status is sent. Times, price, radius and city-wide
			// are left out.
			if (!slid.getNowChoose()) {
				map.put("status", "off");
			}else{
				map.put("status", "on");
				// Pads a single-digit hour to the five-character form. "8:30" has 4 characters and
				// becomes "08:30", while "10:00" is kept as is.
				map.put("beginTime", begin.getSelectedItem().toString().trim().length() > 4 ? begin.getSelectedItem().toString().trim() : "0" + begin.getSelectedItem().toString().trim());
				map.put("endTime", end.getSelectedItem().toString().trim().length() > 4 ? end.getSelectedItem().toString().trim() : "0" + end.getSelectedItem().toString().trim());
				map.put("basePrice", price.getText().toString());
				map.put("maxRadius", range.getText().toString());
				map.put("isCity", city.getNowChoose() ? "on" : "off");
			}
			// The dialog opened here is closed in TakeTask.onPostExecute whatever the outcome.
			LoadDialog.getInstance().showDialog(context);
			new TakeTask().execute(map);
			break;
		default:
			break;
		}
	}
	
	class TakeTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>>{

		@Override
		protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
			// Runs on a background thread. A null result skips the preference handling and is
			// reported in onPostExecute.
			InvokeResult<String> back = HttpPara.HttpSetTake(params[0]);
			if(back != null ){
				if("SUCCESS".equals(back.result)){
					SharedPreferences sp = context.getSharedPreferences(Config.BUSINESS_SP,Context.MODE_PRIVATE);
					String popUp = sp.getString(Config.OFFSETTINGSMSG, "");
					if(popUp != null && popUp.length() > 0){
						NewOrderPointeBean bean = null;
						bean = JsonUtil.paraseObject(popUp, new TypeToken<NewOrderPointeBean>(){}.getType());
						
						// Clears the delivery flag on the parsed object only. This method does not
						// write it back to preferences.
						if(bean != null && bean.delivery == 1){
							bean.delivery = 0;
						}
						
						// When none of traffic, address or delivery is 1, the activity's
						// LinkmanManager removes entry 4. Because delivery was just cleared, only
						// the traffic and address flags decide this.
						if(bean != null && !(bean.traffic == 1) && !(bean.address == 1) && !(bean.delivery == 1) ){
							new LinkmanManager(SetTakeActivity.this).remove(4);
						}
					}
				}
			}
			return back;
		}
		
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The outcome is checked in order: a null result, then the b flag, then a SUCCESS
			// result. Anything else shows the failure toast with the server's msg. Only SUCCESS
			// closes the screen.
			if(result == null){
				MyToast.makeText(SetTakeActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetTakeActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				MyToast.makeText(SetTakeActivity.this, "外送设置成功", Toast.LENGTH_LONG).show();
				finish();
			}else{
				MyToast.makeText(SetTakeActivity.this, "外送设置失败" + result.msg, Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
