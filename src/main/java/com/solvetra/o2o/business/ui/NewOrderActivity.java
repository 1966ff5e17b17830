/*
 * Runs a four-tab order screen in which one shared ListView shows either the notice list or the
 * orders for status "1", "2" or "3". Each list is loaded by its own AsyncTask, which records the
 * requested tab in the tab field before fetching and swaps the list adapter in onPostExecute.
 * Typing in or tapping the search box runs a lookup whose results replace the list. onStart and
 * any ORDER broadcast reload the last requested tab. On the first start with Config.VERSION set,
 * the screen also fetches the store-setup prompt and checks the app version.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.NewOrderAdapter;
import com.solvetra.o2o.business.adapter.NewOrderNoticeAdapter;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.bean.NewOrderNoticeBean;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.BottomView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Serves as the click listener for the tab buttons, the quit view and the prompt bar, and as the
 * TextWatcher for the search box.
 */
public class NewOrderActivity extends MyInitActivity implements View.OnClickListener, TextWatcher{
	
	/**
	 * Built at the end of onCreate. NoticeTask writes the notice count into it, and onDestroy
	 * unregisters its receiver.
	 */
	BottomView bottomView;
	public Button notice;
	public Button unfinish;
	public Button finish;
	public Button invalid;
	public EditText find;
	public ListView findlist;
	public TextView quit;
	public ListView list;
	private TextView pointext;
	/**
	 * Prompt bar that anim(true) slides in when PointeTask reports an unfinished setting. Any
	 * touch on the screen while it is visible slides it back out, and a click on it opens
	 * SetActivity.
	 */
	private LinearLayout pointe;
	
	public TextView line;
	Context context;
	NewOrderAdapter adapter;
	NewOrderNoticeAdapter noticeAdapter;
	
	// current tab: "0" for notices, otherwise the order status passed to the server
	String tab="0";
	
	/**
	 * True while broadcastReceiver is not registered. RegReceiver and UnRegReceiver each flip it,
	 * so a repeated call of either one does nothing.
	 */
	boolean isReceiver=true;
	/**
	 * Made visible for the order tabs and hidden when the notice list is shown.
	 */
	private LinearLayout layout;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always takes the toast branch.
	 */
	long exitTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_order);
		context=this;
		// RegReceiver registers through context, so it must run after the assignment above.
		RegReceiver();
		init();
		View bottom=findViewById(R.id.bottom_layout);
		// bottomView must exist before any NoticeTask finishes, because that task's onPostExecute
		// calls SetOrder. The first such task starts in onStart, which runs after onCreate
		// returns.
		bottomView=new BottomView(this, bottom, 0);
	}
	
	/**
	 * Looks up the views and attaches listeners. It must follow setContentView and come before
	 * onStart, which uses layout, list and the tab buttons.
	 */
	private void init()
	{
		notice=(Button)findViewById(R.id.order_notice);
		notice.setOnClickListener(this);
		unfinish=(Button)findViewById(R.id.order_unfinish);
		unfinish.setOnClickListener(this);
		finish=(Button)findViewById(R.id.order_finish);
		finish.setOnClickListener(this);
		invalid=(Button)findViewById(R.id.order_invalid);
		invalid.setOnClickListener(this);
		find=(EditText)findViewById(R.id.order_find);
		find.addTextChangedListener(this);
		findlist=(ListView)findViewById(R.id.order_find_list);
		quit=(TextView)findViewById(R.id.order_quit);
		quit.setOnClickListener(this);
		list=(ListView)findViewById(R.id.order_list);
		line=(TextView)findViewById(R.id.order_notice_line);
		layout=(LinearLayout)findViewById(R.id.order_layout);
		// Tapping the search box reruns the search on its trimmed text; blank or whitespace-only
		// text starts nothing.
		find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(find.getText().toString().trim().length()>0)
				{
					new FindTask().execute(find.getText().toString().trim());
				}
			}
		});
		
		pointe=(LinearLayout)findViewById(R.id.order_pointe);
		pointext=(TextView)findViewById(R.id.order_pointext);
		pointe.setOnClickListener(this);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The dialog shown here is cancelled when PointeTask finishes. The tab reload below shows
		// no dialog of its own.
		if(Config.VERSION)
		{
			LoadDialog.getInstance().showDialog(context);
			new PointeTask().execute();
		}
		// tab records the last tab requested, so returning to the activity reloads that tab rather
		// than always the notices.
		if("0".equals(tab))
		{
			new NoticeTask().execute();
		}
		else
		{
			new OrderTask().execute(tab);
		}
		// Clearing the flag here, after the check above, keeps the PointeTask and VersionTask
		// pair to the first onStart that sees Config.VERSION true. Later starts only reload the
		// current tab.
		if(Config.VERSION)
		{
			Config.VERSION=false;
			new VersionTask().execute();
		}
	}

	
	/**
	 * Each tab case clears the search box, shows the dialog, starts the matching load, and
	 * repaints all four buttons so that only the chosen one has the white background and orange
	 * text. Clearing find fires afterTextChanged with empty text, which starts no search.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_notice:
			find.setText("");
			LoadDialog.getInstance().showDialog(context);
			new NoticeTask().execute();
			layout.setVisibility(View.GONE);
			notice.setBackgroundColor(Color.parseColor("#FFFFFF"));
			notice.setTextColor(Color.parseColor("#F36334"));
			unfinish.setBackgroundResource(R.drawable.shape_tab_select);
			unfinish.setTextColor(Color.parseColor("#FFFFFF"));
			finish.setBackgroundResource(R.drawable.shape_tab_select);
			finish.setTextColor(Color.parseColor("#FFFFFF"));
			invalid.setBackgroundResource(R.drawable.shape_tab_select);
			invalid.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.order_unfinish:
			find.setText("");
			LoadDialog.getInstance().showDialog(context);
			// The status strings "1", "2" and "3" go unchanged to HttpNewOrder, and OrderTask
			// stores them in tab.
			new OrderTask().execute("1");
			layout.setVisibility(View.VISIBLE);
			notice.setBackgroundResource(R.drawable.shape_tab_select);
			notice.setTextColor(Color.parseColor("#FFFFFF"));
			unfinish.setBackgroundColor(Color.parseColor("#FFFFFF"));
			unfinish.setTextColor(Color.parseColor("#F36334"));
			finish.setBackgroundResource(R.drawable.shape_tab_select);
			finish.setTextColor(Color.parseColor("#FFFFFF"));
			invalid.setBackgroundResource(R.drawable.shape_tab_select);
			invalid.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.order_finish:
			find.setText("");
			LoadDialog.getInstance().showDialog(context);
			new OrderTask().execute("2");
			layout.setVisibility(View.VISIBLE);
			notice.setBackgroundResource(R.drawable.shape_tab_select);
			notice.setTextColor(Color.parseColor("#FFFFFF"));
			unfinish.setBackgroundResource(R.drawable.shape_tab_select);
			unfinish.setTextColor(Color.parseColor("#FFFFFF"));
			finish.setBackgroundColor(Color.parseColor("#FFFFFF"));
			finish.setTextColor(Color.parseColor("#F36334"));
			invalid.setBackgroundResource(R.drawable.shape_tab_select);
			invalid.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.order_invalid:
			find.setText("");
			LoadDialog.getInstance().showDialog(context);
			new OrderTask().execute("3");
			layout.setVisibility(View.VISIBLE);
			notice.setBackgroundResource(R.drawable.shape_tab_select);
			notice.setTextColor(Color.parseColor("#FFFFFF"));
			unfinish.setBackgroundResource(R.drawable.shape_tab_select);
			unfinish.setTextColor(Color.parseColor("#FFFFFF"));
			finish.setBackgroundResource(R.drawable.shape_tab_select);
			finish.setTextColor(Color.parseColor("#FFFFFF"));
			invalid.setBackgroundColor(Color.parseColor("#FFFFFF"));
			invalid.setTextColor(Color.parseColor("#F36334"));
			break;
		case R.id.order_pointe:
			// Finishing the activity here makes onDestroy run, which unregisters both receivers.
			Intent intent=new Intent(this,SetActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		System.out.println(start+":"+count);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		System.out.println(start+":"+before+":"+count);
	}

	/**
	 * Every non-empty edit starts its own FindTask with the untrimmed text, while the tap handler
	 * on find trims it. An empty box, as left after a tab click, keeps the list as it is.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		if(s.toString().length()>0)
		{
			new FindTask().execute(s.toString());
		}
		System.out.println(3);
	}
	
	/**
	 * When notices come back, shows them and selects the notice tab. When none come back, or when
	 * b is set, hides the notice tab and its line and moves on to the status "1" orders.
	 */
	class NoticeTask extends AsyncTask<Void, Void, InvokeResult<List<NewOrderNoticeBean>>>
	{

		@Override
		protected InvokeResult<List<NewOrderNoticeBean>> doInBackground(
				Void... params) {
			// tab is set when the load starts, not when it finishes, so onStart and the ORDER
			// broadcast reload the most recently requested tab.
			tab="0";
			return HttpPara.HttpNewOrderNotice();
		}

		@Override
		protected void onPostExecute(InvokeResult<List<NewOrderNoticeBean>> result) {
			super.onPostExecute(result);
			// A null result closes the dialog and leaves the list showing its previous contents.
			if(result==null)
			{
				MyToast.makeText(NewOrderActivity.this,R.string.msg0,Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}
			else if(result.b)
			{
				MyToast.makeText(NewOrderActivity.this,R.string.msg1,Toast.LENGTH_LONG).show();
				layout.setVisibility(View.VISIBLE);
				notice.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				// The dialog is not cancelled in this branch; the OrderTask started here cancels
				// it when it finishes.
				new OrderTask().execute("1");
				notice.setBackgroundResource(R.drawable.shape_tab_select);
				notice.setTextColor(Color.parseColor("#FFFFFF"));
				unfinish.setBackgroundColor(Color.parseColor("#FFFFFF"));
				unfinish.setTextColor(Color.parseColor("#F36334"));
				finish.setBackgroundResource(R.drawable.shape_tab_select);
				finish.setTextColor(Color.parseColor("#FFFFFF"));
				invalid.setBackgroundResource(R.drawable.shape_tab_select);
				invalid.setTextColor(Color.parseColor("#FFFFFF"));
				
			}
			else
			{
				LoadDialog.getInstance().cancelDialog();
				if(result.data!=null&&result.data.size()>0)
				{
					// Passes the notice count to the bottom bar, so three notices give
					// SetOrder(3). The empty branch below passes 0.
					bottomView.SetOrder(result.data.size());
					layout.setVisibility(View.GONE);
					noticeAdapter=new NewOrderNoticeAdapter(context, result.data);
					list.setAdapter(noticeAdapter);
					notice.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					notice.setBackgroundColor(Color.parseColor("#FFFFFF"));
					notice.setTextColor(Color.parseColor("#F36334"));
					unfinish.setBackgroundResource(R.drawable.shape_tab_select);
					unfinish.setTextColor(Color.parseColor("#FFFFFF"));
					finish.setBackgroundResource(R.drawable.shape_tab_select);
					finish.setTextColor(Color.parseColor("#FFFFFF"));
					invalid.setBackgroundResource(R.drawable.shape_tab_select);
					invalid.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					bottomView.SetOrder(0);
					notice.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					line.setVisibility(View.GONE);
					// The follow-up OrderTask sets tab to "1". After that, onStart and ORDER
					// broadcasts reload status "1" orders instead of notices, until the notice tab
					// is clicked again.
					LoadDialog.getInstance().showDialog(context);
					new OrderTask().execute("1");
					notice.setBackgroundResource(R.drawable.shape_tab_select);
					notice.setTextColor(Color.parseColor("#FFFFFF"));
					unfinish.setBackgroundColor(Color.parseColor("#FFFFFF"));
					unfinish.setTextColor(Color.parseColor("#F36334"));
					finish.setBackgroundResource(R.drawable.shape_tab_select);
					finish.setTextColor(Color.parseColor("#FFFFFF"));
					invalid.setBackgroundResource(R.drawable.shape_tab_select);
					invalid.setTextColor(Color.parseColor("#FFFFFF"));
					
				}
			}
		}
	}
	
	
	/**
	 * Loads the orders for the status in params[0]. onPostExecute reads b from the first element:
	 * when it is set the list gets an adapter over null, otherwise an adapter over the returned
	 * list.
	 */
	class OrderTask extends AsyncTask<String, Void, List<NewOrderBean>>
	{

		@Override
		protected List<NewOrderBean> doInBackground(String... params) {
			tab=params[0];
			return HttpPara.HttpNewOrder(params[0]);
		}

		@Override
		protected void onPostExecute(List<NewOrderBean> result) {
			super.onPostExecute(result);
			// Closing the dialog first means every branch dismisses it, including the null one.
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(NewOrderActivity.this,R.string.msg0,Toast.LENGTH_LONG).show();
			}
			else if(result.get(0).b)
			{
				MyToast.makeText(NewOrderActivity.this,R.string.msg1,Toast.LENGTH_LONG).show();
				adapter=new NewOrderAdapter(context, null);
				list.setAdapter(adapter);
			}
			else
			{
				adapter=new NewOrderAdapter(context, result);
				list.setAdapter(adapter);
			}
			
		}
	}
	
	/**
	 * Runs the search for params[0] and swaps the adapter the same way OrderTask does. It leaves
	 * tab and the dialog untouched and does nothing on a null result.
	 */
	class FindTask extends AsyncTask<String, Void, List<NewOrderBean>>
	{

		@Override
		protected List<NewOrderBean> doInBackground(String... params) {

			return HttpPara.HttpNewOrderFind(params[0]);
		
		}

		@Override
		protected void onPostExecute(List<NewOrderBean> result) {
			super.onPostExecute(result);
			if(result!=null)
			if(result.get(0).b)
			{
				adapter=new NewOrderAdapter(context, null);
				list.setAdapter(adapter);
			}
			else
			{
				adapter=new NewOrderAdapter(context, result);
				list.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Leaving takes two back presses within 2000 ms. The first shows a toast and stamps exitTime;
	 * a second one, for example 1500 ms later, opens the home screen and ends the process.
	 * Returning true stops the default back handling from finishing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent startMain = new Intent(Intent.ACTION_MAIN);   
				startMain.addCategory(Intent.CATEGORY_HOME);   
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				startActivity(startMain);  
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any touch while the prompt bar is visible starts its slide-out. On ACTION_DOWN outside a
	 * focused EditText, the soft keyboard is hidden before normal dispatch. Other actions go to
	 * the window first and fall back to onTouchEvent when the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(pointe.getVisibility()==View.VISIBLE)
		{
			
			anim(false);
		}
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm
							.hideSoftInputFromWindow(v
									.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// true when the focused view is an EditText and the touch falls outside it
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// For example, a box at (20, 100) sized 300 by 50 covers x from 20 to 320 and y from 100
		// to 150, so a touch at (200, 400) returns true. The comparisons are strict, so a touch
		// exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Slides pointe 200 px vertically over 1000 ms. Showing moves it from -200 to 0 and makes it
	 * visible when the animation starts; hiding moves it from 0 to -200 and sets GONE when it
	 * ends. With fillAfter false the view returns to its laid-out place after each run, so
	 * visibility alone decides whether it is seen.
	 */
	public void anim(boolean show)
	{
		TranslateAnimation translate = null;
		if(show)
		{
		translate = new TranslateAnimation(0, 0, -200, 0);
		}
		else
		{
			translate = new TranslateAnimation(0, 0, 0, -200);
		}
		translate.setDuration(1000);
		translate.setFillAfter(false);
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(show)
				pointe.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!show)
				pointe.setVisibility(View.GONE);
			}
		});
		pointe.startAnimation(translate);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are dropped here. The activity's own goes through UnRegReceiver, so a
		// second call finds isReceiver true and skips unregisterReceiver.
		bottomView.UnRegReceiver();
		UnRegReceiver();
	}
	
	void RegReceiver()
	{
		IntentFilter filter = new IntentFilter();
	    // SET and ADVICE are also in the filter, but onReceive acts only on ORDER.
	    filter.addAction(Config.ORDER);
		filter.addAction(Config.SET);
		filter.addAction(Config.ADVICE);
		if(isReceiver)
		{
			context.registerReceiver(broadcastReceiver, filter);
			isReceiver=false;
		}
	}
	
	public void UnRegReceiver()
	{
		if(!isReceiver)
		{
			 context.unregisterReceiver(broadcastReceiver);
			isReceiver=true;
		}
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		  @Override 
		  public void onReceive(Context context, Intent intent) { 
		   String action = intent.getAction(); 
		   System.out.println("action"+action);
		   // An ORDER broadcast reloads the last requested tab by the same rule as onStart,
		   // without showing the loading dialog.
		   if(action.equals(Config.ORDER))
		   {
			   if("0".equals(tab))
				{
					new NoticeTask().execute();
				}
				else
				{
					new OrderTask().execute(tab);
				}
		   }
		}
		};
	
		
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session call here is paired with the one in onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Fetches which store settings are unfinished. On "SUCCESS" it checks traffic, delivery and
	 * address in that order and shows the message for the first one equal to 1, so with traffic
	 * and address both 1 only the traffic message appears. Any other result leaves the bar hidden.
	 */
	class PointeTask extends AsyncTask<String, Void, InvokeResult<NewOrderPointeBean>>
	{

		@Override
		protected InvokeResult<NewOrderPointeBean> doInBackground(
				String... params) {
			return HttpPara.HttpNewOrderPointe();
		}

		@Override
		protected void onPostExecute(InvokeResult<NewOrderPointeBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				if(result.data.traffic==1)
				{
					pointext.setText("您的店铺信息还没设置完整，赶快去设置吧！（营业设置未完善，可能会买不到您的产品！）");
					anim(true);
				}
				else if(result.data.delivery==1)
				{
					pointext.setText("您的店铺信息还没设置完整，赶快去设置吧！（外送设置未完善，可能会买不到您的产品！）");
					anim(true);
				}
				else if(result.data.address==1)
				{
					pointext.setText("您的店铺信息还没设置完整，赶快去设置吧！（地址设置未完善，可能会看不到你的店铺！）");
					anim(true);
				}
				
			}
		}
	}
	
	class VersionTask extends AsyncTask<Void, Void, InvokeResult<String>>
	{

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Reads this package's versionName. If the lookup fails, versionStr stays null, and
			// ""+versionStr then sends the text "null".
			PackageManager packageManager = getPackageManager();
			String versionStr = null;
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				versionStr = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return HttpPara.HttpSetVersion("business", ""+versionStr);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(NewOrderActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if(result.b)
			{
				MyToast.makeText(NewOrderActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			}
			else
			if("6".equals(result.result))
			{
				UpdateManager mUpdateManager=new UpdateManager(NewOrderActivity.this,result.data,""+result.result);
				mUpdateManager.checkUpdate();
			}
			else if("15".equals(result.result))
			{
				UpdateManager mUpdateManager=new UpdateManager(NewOrderActivity.this,result.data,""+result.result);
				mUpdateManager.checkUpdate();
			}
			else if("11".equals(""+result.result))
			{
			}
		
		}
	}
	
}
