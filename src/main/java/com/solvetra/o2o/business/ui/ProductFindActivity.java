/*
 * Product search screen: the query typed in the edit box goes to a background FindTask, which
 * calls HttpPara.HttpProductFind and passes the results to a ProductAdapter shown in a
 * SwipeListView. A footer row under the list shows progress and the result count through SetFoot.
 * A broadcast receiver registered in init reruns the current query when either order action
 * arrives, and it is unregistered in onDestroy.
 */
package com.solvetra.o2o.business.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ProductAdapter;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ProductFindActivity extends MyInitActivity implements View.OnClickListener {

	private EditText edit;
	private ProductAdapter adapter;
	public SwipeListView list;
	private TextView foottext;
	private ProgressBar progressbar;
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();
			System.out.println("订单通知0=" + ac);
			// Both actions send the trimmed text even when it is empty, unlike the Enter key and
			// button paths, which skip empty input.
			if (ac.equals(Config.ORDER)) {
				SetFoot(1);
				new FindTask()
						.execute(edit.getText().toString().trim());
			}
			if (ac.equals(Config.ORDER_ONE)) {
				SetFoot(1);
				new FindTask()
						.execute(edit.getText().toString().trim());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_find);
		init();
	}

	private void init() {

		findViewById(R.id.find_ok).setOnClickListener(this);
		findViewById(R.id.find_exit).setOnClickListener(this);
		list = (SwipeListView) findViewById(R.id.find_list);
		
		// The footer view must be added and its two child views looked up before any SetFoot call,
		// because SetFoot dereferences progressbar and foottext.
		View view=LayoutInflater.from(this).inflate(R.layout.listview_bottom, null);
		list.addFooterView(view);
		foottext=(TextView)view.findViewById(R.id.bottom_text);
		progressbar=(ProgressBar)view.findViewById(R.id.bottom_progress);
		
		adapter=new ProductAdapter(this);
		list.setAdapter(adapter);
	
		
		edit = (EditText) findViewById(R.id.find_edit);
		edit.setOnKeyListener(new View.OnKeyListener() {

			// Returning false lets the EditText still handle the key itself.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Search when Enter is pressed and the text is not empty
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& edit.getText().toString().length() > 0) {
					SetFoot(1);
					new FindTask().execute(edit.getText().toString());
				}
				return false;
			}
		});

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {

			}
		});
		
		// Starts the footer in the idle state, with an empty caption and no spinner.
		SetFoot(0);
		RegReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_ok:
			if (edit.getText().toString().length() > 0) {
				SetFoot(1);
				new FindTask().execute(edit.getText().toString());
			}else{
				// With an empty query, the footer is cleared only when nothing is listed, so an
				// earlier result count stays visible.
				if(adapter.getCount()==0){
					SetFoot(0);
				}
			}
			break;
		case R.id.find_exit:
			this.finish();
			break;
		}
	}

	/**
	 * True means the receiver is not registered. The flag keeps register and unregister paired,
	 * since unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public boolean isReceiver=true;
	/**
	 * The filter is rebuilt on each call, but registration happens only while isReceiver is true,
	 * so repeat calls do not register twice.
	 */
	void RegReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Config.ORDER);
		myIntentFilter.addAction(Config.ORDER_ONE);
		if(isReceiver){
			registerReceiver(broadcastReceiver, myIntentFilter);	
			isReceiver=false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver=true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}

	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	
	class FindTask extends AsyncTask<String, Void, List<ProductBean>> {

		@Override
		protected void onPostExecute(List<ProductBean> result) {
			super.onPostExecute(result);
			
			// A null result, or a first element whose b flag is set, empties the list; otherwise
			// the whole result list replaces the adapter contents.
			if(result==null){
				adapter.SetList(null);
			}else{
				if(result.get(0).b){
					adapter.SetList(null);
				}else{
					adapter.SetList(result);
				}
			}
			// Runs after the adapter update, so the state-2 caption reads the new count.
			SetFoot(2);
		}

		@Override
		protected List<ProductBean> doInBackground(String... params) {
			return HttpPara.HttpProductFind(params[0]);
		}

	}
	
	
	 private int bottom=0;
	 /**
	  * State 1 shows the spinner and the loading text. State 2 hides the spinner and shows either
	  * the no-match text or the count, so 3 results read "共3项". Any other value stores b and
	  * changes nothing visible.
	  */
	 public void SetFoot(int b){
		 bottom=b;
	    	if(bottom==0){
	    		progressbar.setVisibility(View.GONE);
	    		foottext.setText("");
	    	}else if(bottom==1){
	    		progressbar.setVisibility(View.VISIBLE);
	    		foottext.setText("正在加载");
	    	}else if(bottom==2){
	    		progressbar.setVisibility(View.GONE);
	    		if(adapter.getCount()==0){
	    			foottext.setText("没有找到匹配的产品");
	    		}else{
	    			foottext.setText("共"+adapter.getCount()+"项");
	    		}
	    		
	    	}
	    }

}
