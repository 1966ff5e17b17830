/*
 * Lets a merchant set the shop address from a device location fix. setMap starts a location client
 * that reports every 5000 ms, and its listener keeps storing the latest coordinates and address
 * parts in shared volatile fields. Tapping the locate button runs GeoTask, which waits until those
 * fields are filled, copies the coordinates into lat/lng and shows the located address for
 * editing. Tapping OK is refused until that has happened and a street address is typed.
 * AddressTask then posts the address and, on success, clears the stored address reminder flag and
 * rebuilds the settings reminder broadcast and entry.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetAddressBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SetAddressActivity extends MyActivity implements View.OnClickListener
{
	private Handler handler = new Handler();

	private Context context;
	private ImageView exit;
	private EditText address;
	private ImageView satellite;
	private TextView ok;
	public String str;
	/**
	 * Written by the location listener and read by GeoTask's background loop, so volatile lets
	 * that loop see each new value.
	 */
	private volatile double geoLat = 0.0;
	private volatile double geoLng = 0.0;
	private String desc = "";
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Filled by the listener from the region names and the street plus number; both must be
	 * non-empty before GeoTask finishes and before OK sends anything.
	 */
	volatile String cityStr = "";	
	volatile String addrStr = "";	
	/**
	 * Set only when GeoTask finishes, so they stay 0.0 until the user has tapped locate; the OK
	 * check depends on this.
	 */
	double lat = 0.0;
	double lng = 0.0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_address);
		context = this;
		init();
	}

	private void init()
	{
		exit = (ImageView) findViewById(R.id.address_exit);
		exit.setOnClickListener(this);
		address = (EditText) findViewById(R.id.address_address);
		satellite = (ImageView) findViewById(R.id.address_satellite);
		satellite.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.address_ok);
		ok.setOnClickListener(this);
		setMap();
	}
	/**
	 * Registers the listener before starting, and asks for bd09ll coordinates with address and
	 * direction details, refreshed every 5000 ms. It then requests a fix at once if the client
	 * reports started; otherwise it only logs an error.
	 */
	public void setMap() {
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回定位结果坐标系为bd09ll
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(true);// 需要设备方向结果
		option.setScanSpan(5000);// 定位请求间隔5000ms
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		else
			Log.e("LocSDK3", "locClient is null or not started");
	}

	/**
	 * Runs once, when the screen is created, so the address typed or located stays when the
	 * screen comes back to the foreground.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		SetAddressBean bean = (SetAddressBean) getIntent()
				.getSerializableExtra("address");
		// With no short name in the extra, the field shows a prompt and stays disabled until
		// GeoTask enables it.
		if (bean == null || bean.abbr == null || bean.abbr.length() <= 0){
			address.setText("请点击定位按钮获取定位信息");
			address.setEnabled(false);
		}
		else{
			address.setText(bean.full);
			// Puts the cursor after the prefilled text.
			address.setSelection(address.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.address_exit:
			finish();
			break;
		case R.id.address_satellite:
			satellite.setImageResource(R.drawable.set_satellite_perssed);
			LoadDialog.getInstance().showDialog(context);
			// GeoTask waits for a fix, so it runs on the pool and the serial executor stays free
			// for the address save and the app's other tasks.
			new GeoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.address_ok:
			// lat and lng are nonzero only after GeoTask has run, so saving is blocked until the
			// user has located once; the typed street text is checked only after that.
			if (lat == 0.0 || lng == 0.0 || cityStr.length() < 1 || addrStr.length() < 1) {
				MyToast.makeText(this, "请先定位", Toast.LENGTH_LONG).show();
				break;
			}		
			else {
				if (address.getText().toString().trim().length() < 1) {
					MyToast.makeText(this, "请手动输入街道地址", Toast.LENGTH_LONG).show();
					break;
				}
			}
			address.setEnabled(true);
			Map<String, Object> map = new HashMap<String, Object>();
			// The check above means geoLat is already nonzero here, so the map always carries lat
			// and lng as strings plus the trimmed typed address.
			if (geoLat != 0)
			{
				map.put("lat", lat+"");
				map.put("lng", lng+"");
				map.put("full", address.getText().toString().trim());
			}
			LoadDialog.getInstance().showDialog(context);
			new AddressTask().execute(map);
			break;
		}
	}

	/**
	 * Posts the address off the main thread. On SUCCESS it also updates the stored reminder flags
	 * before the result reaches onPostExecute.
	 */
	class AddressTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>>
	{
		@SuppressWarnings("unchecked")
		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params)
		{
			InvokeResult<String> result = HttpPara
					.HttpSetAddress(params[0]);
			if (result != null
					&& "SUCCESS".equals(result.result))
			{
			      	// The flags are stored as JSON. An empty string means none were saved, and
			      	// then only the result is returned.
			      	String str = context.getSharedPreferences(Config.BUSINESS_SP, context.MODE_PRIVATE).getString(Config.OFFSETTINGSMSG, "");  
			    	if(str != null && str.length() > 0)
			    	{
			    		NewOrderPointeBean bean = JsonUtil.paraseObject(
			    				str, new TypeToken<NewOrderPointeBean>(){}.getType());
			    		// The address is now saved, so its flag is cleared and written back.
			    		// commit writes synchronously, which is acceptable on this background
			    		// thread.
			    		if(bean != null && bean.address == 1)
			    		{
			    			bean.address = 0;
			        		SharedPreferences.Editor edit = context.getSharedPreferences(Config.BUSINESS_SP, context.MODE_PRIVATE).edit();
			        		edit.putString(Config.OFFSETTINGSMSG, JsonUtil.toJSON(bean));   
			        		edit.commit();
					    	System.out.println(" 毕设项检查="+JsonUtil.toJSON(bean));
			    		}	
			    	// Each flag still set adds one to setnum and overwrites sign, so sign ends as
			    	// the text of the last set flag in this order. For example, noProduct=1 and
			    	// delivery=1 give setnum 2 and the delivery text.
			    	if(bean != null)
			    	{
				    	int setnum = 0;
			    		String sign = "";
			    		LinkmanManager manager = new LinkmanManager(SetAddressActivity.this);
			    		if(bean.noProduct == 1){setnum += 1; sign = "您还没有上架的产品,赶快去添加吧!";}//系统消息
			    		if(bean.imgUrl == 1) {setnum += 1; sign = "您还没有设置店铺图片,赶快去设置吧!";}//系统消息
			    		if(bean.shopCate == 1){setnum += 1; sign = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";}//系统消息
			    		if(bean.delivery == 1){setnum += 1; sign = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";}//系统消息
			    		if(bean.traffic == 1) {setnum += 1; sign = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";}//系统消息
			    		if(bean.address == 1) {setnum += 1; sign = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";}//系统消息	
			    		
			    		
		    			// Sent both system-wide and through LocalBroadcastManager, carrying the
		    			// remaining message, which is empty when no flag is left.
		    			Intent pointsIntent = new Intent();
		    			pointsIntent.setAction(Config.OFFSETTINGSMSG_DELETE);
		    			pointsIntent.putExtra(Config.OFFSETTINGSMSG_DELETE, sign);
		    			context.sendBroadcast(pointsIntent);
		    			LocalBroadcastManager.getInstance(context).sendBroadcast(pointsIntent);
		    			// With flags left, a reminder entry on page 4 is written through addSystem
		    			// using the last message and the bean's createTime; with none left,
		    			// manager.remove(4) is called.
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
			// Checked in order: null, then result.b, then SUCCESS. Only SUCCESS closes the screen;
			// any other result shows the server's msg and keeps the screen open so the user can
			// retry.
			if (result == null)
				MyToast.makeText(SetAddressActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			else if (result.b)
				MyToast.makeText(SetAddressActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			else if ("SUCCESS".equals(result.result))
			{
				MyToast.makeText(SetAddressActivity.this, "地址设置成功",
						Toast.LENGTH_LONG).show();
				finish();
			}
			else
				MyToast.makeText(SetAddressActivity.this,
						"地址设置失败" + result.msg, Toast.LENGTH_LONG).show();
		}
	}

	private String locatedAddress;
	/**
	 * Spins without sleeping until the listener has set both coordinates and both address strings,
	 * then copies the coordinates into lat/lng for the OK check.
	 */
	class GeoTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			while(geoLat == 0.0 || geoLng == 0.0 || cityStr.length() <= 0 || addrStr.length() <= 0){}
			lat = geoLat;
			lng = geoLng;
			return null;				
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Shows the full address from the latest callback and unlocks the field so the street
			// can be edited.
			address.setText(locatedAddress+"");
			address.setSelection(address.getText().toString().length());
			address.setEnabled(true);
			address.setHint(R.string.address);			
			satellite.setImageResource(R.drawable.set_satellite_selector);
		}
	}

	
	/**
	 * Updates run only while the screen is visible: stopped here and restarted in onStart. The
	 * client is created and started in onCreate before the first onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.stop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.start();
	}

	/**
	 * A reading whose latitude or longitude is zero keeps the earlier coordinates. The address
	 * parts are replaced only when all the parts they need are non-null.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 非空判断

			if (null != location) {
				if (location.getLatitude() != 0.0
						&& location.getLongitude() != 0.0) {
					geoLat = location.getLatitude();
					geoLng = location.getLongitude();
				}
					String province = location.getProvince();
					String city = location.getCity();
					String district = location.getDistrict();
					locatedAddress = location.getAddrStr();
					if (province != null && city != null && district != null) {
						// Prevents the name from repeating: province A, city A, district D gives
						// AD, while province P, city C, district D gives PCD.
						if(province.equals(city)){
							cityStr = province + district;
						}else{
							cityStr = province + city + district;
						}
					}
					
					String street = location.getStreet();
					String streetNumber = location.getStreetNumber();
					if(street != null && streetNumber != null){
						addrStr = street + streetNumber;
					}
				
				System.out.println("地址：" + location.getAddrStr());
			}

		}

		/**
		 * Only logs the result; the address is appended only when the location type is 161.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == 161) {
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			}

			System.out.println(sb.toString());
		}
	}
  
	
}
