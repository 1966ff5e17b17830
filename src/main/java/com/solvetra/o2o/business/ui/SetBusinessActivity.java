/*
 * Lets a merchant set business hours: an on/off slide switch and a start and end time picked from
 * half-hour slots. The slide switch shows or hides the time pickers, and onPostCreate prefills
 * everything from the "business" extra. OK sends the status and zero-padded times through
 * BusinessTask. On success, that task clears the stored hours reminder flag and rebuilds the
 * settings reminder broadcast and entry in the same way the address screen does.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetTrafficBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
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

public class SetBusinessActivity extends MyActivityTouch implements View.OnClickListener
{
	private Context context;
	private ImageView exit;
	private SlidButton sild;
	private Spinner begin;
	private Spinner end;
    /**
     * 49 entries cover 0:00 through 24:00 inclusive in 30-minute steps, so a slot's index is
     * hours*2 + minutes/30.
     */
    public String[] SPINNER_TIME = new String[49];
    private LinearLayout layout;
    private Button ok;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_business);
		context = this;
		init();
		SetTrafficBean bean = (SetTrafficBean) getIntent()
				.getSerializableExtra("business");
	}

	private void init()
	{
		exit = (ImageView) findViewById(R.id.business_exit);
		exit.setOnClickListener(this);
		sild = (SlidButton)findViewById(R.id.business_sild);
		begin = (Spinner)findViewById(R.id.business_begin);
		end = (Spinner)findViewById(R.id.business_end);
		layout = (LinearLayout)findViewById(R.id.business_layout);
		ok = (Button)findViewById(R.id.business_ok);
		ok.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the pickers' space, so the layout does not shift when
		// they are switched off.
		sild.SetOnChangedListener(new SlidButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(!CheckState){
					layout.setVisibility(View.INVISIBLE);
				}else{
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 半小时一档，从 0:00 到 24:00
        for(int i = 0; i < SPINNER_TIME.length; i ++){
			// The hour is i/2 rounded down, and the minutes alternate between 0 and 30, padded to
			// two digits. For example, i=3 gives "1:30" and i=48 gives "24:00". Hours are not
			// padded here; onClick adds that.
			SPINNER_TIME [i] = (int)(0.5*i)+":"+(((i*30%60) < 10) ? "0"+(i*30%60) : (i*30%60));
        }
        // Both pickers share one adapter over the same slot list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                SPINNER_TIME);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        begin.setAdapter(adapter);
        end.setAdapter(adapter);
	}
	ArrayAdapter<String> adapter;
	/**
	 * Runs once, when the screen is created, so choices not yet saved stay when it comes back to
	 * the foreground.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		SetTrafficBean bean = (SetTrafficBean) getIntent()
				.getSerializableExtra("business");
		if (bean != null)
		{
			// Only the exact value "on" turns the switch on; any other status, including null,
			// shows it off with the pickers hidden.
			if(("on").equals(bean.status)){
				sild.SetNowChoose(true);
				layout.setVisibility(View.VISIBLE);
			}else{
				sild.SetNowChoose(false);
				layout.setVisibility(View.INVISIBLE);
			}
			// Turns "H:MM" back into a slot index. For example, "08:30" gives 8*2 + 30/30 = 17,
			// the "8:30" slot. Each time needs a colon with digits on both sides, and minutes that
			// are not 0 or 30 round down to the lower slot.
			begin.setSelection((Integer.parseInt(bean.beginTime.substring(0, bean.beginTime.indexOf(":")))*2)+(Integer.parseInt(bean.beginTime.substring(bean.beginTime.indexOf(":")+1))/30));
			end.setSelection((Integer.parseInt(bean.endTime.substring(0, bean.endTime.indexOf(":")))*2)+(Integer.parseInt(bean.endTime.substring(bean.endTime.indexOf(":")+1))/30));
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.business_exit:
			finish();
			break;
		case R.id.business_ok:
			Map<String, Object> map = new HashMap<String, Object>();
			if (sild.getNowChoose())
				map.put("status", "on");
			else
				map.put("status", "off");
			// Four-character slots such as "8:30" get a leading zero and become "08:30".
			// Five-character ones such as "10:00" and "24:00" pass through unchanged.
			map.put("beginTime", (begin.getSelectedItem().toString().trim().length()>4) ? begin.getSelectedItem().toString().trim() :  "0"+begin.getSelectedItem().toString().trim());
			map.put("endTime", (end.getSelectedItem().toString().trim().length()>4) ? end.getSelectedItem().toString().trim() :  "0"+end.getSelectedItem().toString().trim());
			LoadDialog.getInstance().showDialog(context);
			new BusinessTask().execute(map);
			break;
		}
	}

	/**
	 * Posts the hours off the main thread. On SUCCESS it updates the stored reminder flags before
	 * onPostExecute runs.
	 */
	class BusinessTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>>
	{
		@SuppressWarnings("unchecked")
		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params)
		{
			InvokeResult<String> result = HttpPara.HttpSetBusiness(params[0]);
			
			if (result != null
					&& "SUCCESS".equals(result.result))
			{
		      	String str = context.getSharedPreferences(Config.BUSINESS_SP, context.MODE_PRIVATE).getString(Config.OFFSETTINGSMSG, "");  
		    	if(str != null && str.length() > 0)
		    	{
		    		NewOrderPointeBean bean = JsonUtil.paraseObject(
		    				str, new TypeToken<NewOrderPointeBean>(){}.getType());
		    		// The hours are now saved, so the traffic flag is cleared and written back
		    		// synchronously with commit.
		    		if(bean != null && bean.traffic == 1)
		    		{
		    			bean.traffic = 0;
		        		SharedPreferences.Editor edit = context.getSharedPreferences(Config.BUSINESS_SP, context.MODE_PRIVATE).edit();
		        		edit.putString(Config.OFFSETTINGSMSG, JsonUtil.toJSON(bean));   
		        		edit.commit();
		    		}	
		    	
		    	// setnum counts the flags still set, and sign keeps the text of the last set one
		    	// in this order; the traffic line no longer matches once the flag has been cleared
		    	// above.
		    	if(bean != null)
		    	{
			    	int setnum = 0;
		    		String sign = "";
		    		LinkmanManager manager = new LinkmanManager(SetBusinessActivity.this);
		    		if(bean.noProduct == 1){setnum += 1; sign = "您还没有上架的产品,赶快去添加吧!";}//系统消息
		    		if(bean.imgUrl == 1) {setnum += 1; sign = "您还没有设置店铺图片,赶快去设置吧!";}//系统消息
		    		if(bean.shopCate == 1){setnum += 1; sign = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";}//系统消息
		    		if(bean.delivery == 1){setnum += 1; sign = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";}//系统消息
		    		if(bean.traffic == 1) {setnum += 1; sign = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";}//系统消息
		    		if(bean.address == 1) {setnum += 1; sign = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";}//系统消息	
		    		
		    		
		 			// Sent both system-wide and locally with the remaining message, which is empty
		 			// when no flag is left.
		 			Intent intent = new Intent();
					intent.setAction(Config.OFFSETTINGSMSG_DELETE);
					intent.putExtra(Config.OFFSETTINGSMSG_DELETE, sign);
					context.sendBroadcast(intent);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		    		// With flags left, the page 4 reminder entry is written through addSystem;
		    		// with none left, manager.remove(4) is called.
		    		if (setnum > 0) {
		    			TcpUsersBean users = new TcpUsersBean();
		    			TcpUserIdBean userid = new TcpUserIdBean();
	            		if(bean != null){
	            		users.chatDate = bean.createTime;
	            		userid.signature = sign;
	            		userid.number = 0;
	            		}else{
	            		userid.signature = "还没有通知哦！";
	            		userid.number = 0;
	            		} 
	            		users.isFollow = "off";
	            		users.page = 4;
	            		userid.nick = "设置提醒";
	            		userid.onOffLine = "on";
	            		userid._id = "设置提醒";
	            		users._userId = userid;
	            		manager.addSystem(users);
	    			}else{ manager.remove(4);} 		
		    	}		
			}
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result)
		{
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// On failure this screen shows result.result as the message, not result.msg; only
			// SUCCESS closes the screen.
			if (result == null)
				MyToast.makeText(SetBusinessActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			else if (result.b)
				MyToast.makeText(SetBusinessActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			else if ("SUCCESS".equals(result.result))
			{
				MyToast.makeText(SetBusinessActivity.this, "营业设置成功",
						Toast.LENGTH_LONG).show();
				finish();
			}
			else
				MyToast.makeText(SetBusinessActivity.this, result.result,
						Toast.LENGTH_LONG).show();
		}
	}
}
