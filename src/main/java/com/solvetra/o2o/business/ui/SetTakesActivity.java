/*
 * Delivery settings screen: the merchant picks between two delivery modes with a radio group, and
 * in the self-delivery mode edits a list of radius/price rows shown beside a two-page ViewPager of
 * distance and price fragments. Tapping OK builds a parameter map and hands it to TakeTask, which
 * posts it off the UI thread and, on success, updates the locally cached settings-reminder record,
 * broadcasts the new reminder text and adds or removes the system reminder entry. The view fields
 * are bound in init(), which must run after setContentView, and the listeners registered there
 * rely on them.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.SetTacksAdapter;
import com.solvetra.o2o.business.adapter.TakeTabFragmentAdapter;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetDeliveryBean;
import com.solvetra.o2o.business.bean.SetTackItemBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.fragment.TakeOneFragment;
import com.solvetra.o2o.business.fragment.TakeTwoFragment;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTakesActivity extends MyFragmentActivity implements
		View.OnClickListener {
	/**
	 * Tab headers for the two ViewPager pages; their selected state is kept in step with the
	 * current page by onPageSelected and setPage.
	 */
	private LinearLayout distanceLayout, priceLayout;
	private RelativeLayout pageLayout;
	private ViewPager viewPager;
	private TakeTabFragmentAdapter tabAdapter;
	/**
	 * Page order matters: index 0 is the distance fragment and index 1 the price fragment,
	 * matching the ids handled in onClick and setPage.
	 */
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	public TakeOneFragment one;
	public TakeTwoFragment two;
	public ImageView img_left, img_right;
	private ScrollView scroll;
	private TextView xian;
	private ListView list;
	/**
	 * Holds the radius/price rows that are sent as radiusPrices and appended to when the add
	 * layout is tapped.
	 */
	public SetTacksAdapter adapter;
	private ImageView exit;
	private RadioGroup radio;
	private RadioButton radiotrue, radiofalse;
	private LinearLayout layout, bottom;
	private Button ok;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_takes);
		context = this;
		init();
	}

	private void init() {
		one = new TakeOneFragment();
		two = new TakeTwoFragment();
		listFragment.add(one);
		listFragment.add(two);
		tabAdapter = new TakeTabFragmentAdapter(getSupportFragmentManager(),
				listFragment);
		viewPager = (ViewPager) findViewById(R.id.take_viewpager);
		// A limit of 2 keeps both pages attached, so the seekarc views of one and two stay in
		// place when onClick updates them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(tabAdapter);
		// Syncs the header highlight when the user swipes rather than taps a header.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					distanceLayout.setSelected(true);
					priceLayout.setSelected(false);
				} else {
					distanceLayout.setSelected(false);
					priceLayout.setSelected(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		xian = (TextView) findViewById(R.id.take_xian);
		pageLayout = (RelativeLayout) findViewById(R.id.take_page_layout);
		img_left = (ImageView) findViewById(R.id.take_left);
		img_left.setOnClickListener(this);
		img_left.setVisibility(View.GONE);
		img_right = (ImageView) findViewById(R.id.take_right);
		img_right.setOnClickListener(this);
		img_right.setVisibility(View.VISIBLE);
		scroll = (ScrollView) findViewById(R.id.take_scroll);
		priceLayout = (LinearLayout) findViewById(R.id.tack_price);
		priceLayout.setOnClickListener(this);
		distanceLayout = (LinearLayout) findViewById(R.id.tack_distance);
		distanceLayout.setOnClickListener(this);
		exit = (ImageView) findViewById(R.id.take_exit);
		exit.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.take_layout);
		layout.setOnClickListener(this);
		list = (ListView) findViewById(R.id.take_list);
		ok = (Button) findViewById(R.id.take_ok);
		ok.setOnClickListener(this);
		bottom = (LinearLayout) findViewById(R.id.take_bottom);
		radio = (RadioGroup) findViewById(R.id.take_radio);
		radiotrue = (RadioButton) findViewById(R.id.take_true);
		radiofalse = (RadioButton) findViewById(R.id.take_false);
		// Checking radiofalse reveals the whole row-editing area; any other choice hides it, but
		// the radio group itself is left visible so the user can switch back.
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==radiofalse.getId()) {
					layout.setVisibility(View.VISIBLE);
					list.setVisibility(View.VISIBLE);
					radio.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					pageLayout.setVisibility(View.VISIBLE);
					xian.setVisibility(View.VISIBLE);
				}else{
					layout.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					bottom.setVisibility(View.GONE);
					pageLayout.setVisibility(View.GONE);
					xian.setVisibility(View.GONE);
				}
			}
		});
		adapter = new SetTacksAdapter(this);
		list.setAdapter(adapter);
		distanceLayout.setSelected(true);
		priceLayout.setSelected(false);
		// An existing setting passed as "take" prefills the screen: any distBy other than 2
		// selects radiofalse, and distBy 2 selects radiotrue, which can fire the listener above
		// and hide the area just made visible.
		SetDeliveryBean deli = (SetDeliveryBean) getIntent().getSerializableExtra("take");
		if (deli != null) {
			layout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			pageLayout.setVisibility(View.VISIBLE);
			xian.setVisibility(View.VISIBLE);
			if (deli.distBy != 2) {
				radiotrue.setChecked(false);
				radiofalse.setChecked(true);
			} else {
				radiofalse.setChecked(false);
				radiotrue.setChecked(true);
			}
			// Saved rows are loaded only when there is at least one, so an empty list keeps the
			// adapter's own default.
			if (deli.radiusPrices != null && deli.radiusPrices.size() > 0) {
				adapter.setList(deli.radiusPrices);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tack_distance:// 价格，距离
			setPage(0);
			break;
		case R.id.tack_price:
			setPage(1);
			break;
		case R.id.take_right:
			setPage(1);
			break;
		case R.id.take_left:
			setPage(0);
			break;
		case R.id.take_exit:
			finish();
			break;
		// distBy 2 (radiotrue) is sent alone; distBy 1 also needs at least one row, serialised to
		// JSON under radiusPrices, and an empty list shows a warning and returns before the
		// loading dialog opens.
		case R.id.take_ok:
			Map<String, Object> map = new HashMap<String, Object>();
			if (radiotrue.isChecked()) {
				map.put("distBy", 2);
			}else{
				map.put("distBy", 1);
				if (adapter.getList()!=null && adapter.getList().size() > 0) {
					map.put("radiusPrices", JsonUtil.toJSON(adapter.getList()));
				}else {
					MyToast.makeText(context, "自己配送需要设置配送距离与起送价", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// The dialog is closed again in TakeTask.onPostExecute whatever the outcome.
			LoadDialog.getInstance().showDialog(context);
			new TakeTask()
					.execute(map);
			break;
		// With rows present, a new row copies the last row's price and radius, and is refused once
		// that radius reaches 15; with no rows, a zero row is added and the seek arcs are left
		// untouched.
		case R.id.take_layout:
			if(adapter.getList()!=null&&adapter.getList().size()>0){
				SetTackItemBean row = new SetTackItemBean();
				row.price = adapter.getList().get(adapter.getCount()-1).price;
				row.radius = adapter.getList().get(adapter.getCount()-1).radius;
				if (adapter.getList().get(adapter.getCount()-1).radius >= 15) {
					MyToast.makeText(context, "已达最远配送距离", Toast.LENGTH_LONG).show();
					return;
				}
				adapter.add(row);
				fullScroll();
				
				// Integer arithmetic over 16 steps of the circle: for radius 4, 4*360/16 = 90, so
				// rotation is (90+180)%360 = 270 and sweep is (360-90)%360 = 270.
				System.out.println("radius="+row.radius+" rotation="+((row.radius*360/(15+1))+180)%360);
				one.seekarc.setArcRotation(((row.radius*360/(15+1))+180)%360);
				System.out.println("radius="+row.radius*360/(15+1)%360);
				one.seekarc.setSweepAngle((360-(row.radius*360/(15+1)))%360);
				// Because radius is below 15 here, the divisor 16-radius is at least 2; for radius
				// 4 the progress is 9999/12*2 = 833*2 = 1666.
				one.seekarc.setProgress(9999/(15+1-row.radius)*2);
				// The price arc gets price*100, so a price of 5 sets progress 500.
				two.seekarc.setProgress(row.price*10000/100);
				one.seekarc.invalidate();
				
			}else{
				SetTackItemBean row = new SetTackItemBean();
				row.price = 0;
				row.radius = 0;
				adapter.add(row);
				fullScroll();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Page 1 selects the price header and shows only the left arrow; any other value falls back to
	 * page 0 with only the right arrow shown.
	 */
	public void setPage(int page) {
		if (page==1) {
			priceLayout.setSelected(true);
			distanceLayout.setSelected(false);
			viewPager.setCurrentItem(1);
			img_right.setVisibility(View.GONE);
			img_left.setVisibility(View.VISIBLE);
		}else{
			priceLayout.setSelected(false);
			distanceLayout.setSelected(true);
			viewPager.setCurrentItem(0);
			img_right.setVisibility(View.VISIBLE);
			img_left.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards a price value to the row adapter.
	 */
	public void setPrice(int p) {
		adapter.setPrice(p);
	}

	/**
	 * Forwards a radius value to the row adapter.
	 */
	public void setRodiu(int r) {
		adapter.setRodiu(r);
	}

	public void fullScroll() {
	}

	/**
	 * Sends the settings map built in onClick; doInBackground runs off the UI thread and
	 * onPostExecute back on it.
	 */
	class TakeTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result gets the generic msg0 toast; "SUCCESS" closes the screen; any other
			// result keeps the screen open and appends the server's msg to the failure toast.
			if (result == null) {
				MyToast.makeText(SetTakesActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(SetTakesActivity.this, "外送设置成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				MyToast.makeText(SetTakesActivity.this, "外送设置失败"+result.msg,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			// Only a successful request touches the cached reminder record stored as JSON under
			// OFFSETTINGSMSG.
			InvokeResult<String> result = HttpPara.HttpSetTake(params[0]);
			if(result!=null&&"SUCCESS".equals(result.result)){
				SharedPreferences spf = context.getSharedPreferences(Config.BUSINESS_SP, MODE_PRIVATE);
				String oper = spf.getString(Config.OFFSETTINGSMSG, "");
				if (oper!=null&&oper.length()>0) {
					NewOrderPointeBean orderBean = JsonUtil.paraseObject(oper, new TypeToken<NewOrderPointeBean>() {}.getType());
					// Delivery has just been configured, so its pending flag is cleared and the
					// record is written back with commit before the reminders are recomputed.
					if (orderBean!=null&&orderBean.delivery==1) {
						orderBean.delivery = 0;
						SharedPreferences.Editor editor = spf.edit();
						editor.putString(Config.OFFSETTINGSMSG, JsonUtil.toJSON(orderBean));
						editor.commit();
					}
					if (orderBean!=null) {
						LinkmanManager linkmanManager = new LinkmanManager(SetTakesActivity.this);
						String signature = "";
						int setnum = 0;
						// Each flag equal to 1 adds one to setnum and overwrites signature, so the
						// last matching check wins: with noProduct and address both set, setnum is
						// 2 and the address message is used. Since delivery was zeroed above, its
						// check no longer fires for this record.
						if (orderBean.noProduct==1) {
							setnum++;
							signature = "您还没有上架的产品,赶快去添加吧!";
						}
						if (orderBean.imgUrl==1) {
							setnum++;
							signature = "您还没有设置店铺图片,赶快去设置吧!";
						}
						if (orderBean.shopCate==1) {
							setnum++;
							signature = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
						}
						if (orderBean.delivery==1) {
							setnum++;
							signature = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";
						}
						if (orderBean.traffic==1) {
							setnum++;
							signature = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
						}
						if (orderBean.address==1) {
							setnum++;
							signature = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
						}
						
						// The same intent goes out both as a global and as a local broadcast,
						// carrying signature, which is empty when no flag is set.
						Intent intent = new Intent();
						intent.setAction(Config.OFFSETTINGSMSG_DELETE);
						intent.putExtra(Config.OFFSETTINGSMSG_DELETE, signature);
						context.sendBroadcast(intent);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						//插入系统消息
						if (setnum > 0) {
							TcpUsersBean usersBean = new TcpUsersBean();
							TcpUserIdBean useridBean = new TcpUserIdBean();
							if (orderBean != null) {
								usersBean.chatDate = orderBean.createTime;
								useridBean.signature = signature;
								useridBean.number = 0;
							} else {
								useridBean.signature = "还没有通知哦！";
								useridBean.number = 0;
							}
							usersBean.isFollow = "off";
							usersBean.page = 4;//代表系统是设置提醒
							useridBean.nick = "设置提醒";
							useridBean.onOffLine = "on";
							useridBean._id = "设置提醒";
							usersBean._userId = useridBean; 
							linkmanManager.addSystem(usersBean); 
						}else{
							//清除系统消息
							linkmanManager.remove(4);
						}
					}
				}
			}
			return result;
		}

	}

}
