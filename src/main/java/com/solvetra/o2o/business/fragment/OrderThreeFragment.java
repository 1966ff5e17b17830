/*
 * Runs a second order list with the same refresh and paging flow as OrderOneFragment, differing in
 * the status it sends and the broadcast it obeys. A pull, a delayed automatic refresh or a
 * broadcast calls updateData(0). That runs ItemTask, which fetches orders via
 * HttpPara.HttpNewOrderX1 with status 3 and replaces the adapter contents. Reaching the footer
 * while loadState is 0 requests with adapter.getBottomId() as orderId and appends the result. It
 * reuses the order_tab_one layout and OrderOneAdapter, and registers its receiver in
 * onActivityCreated and removes it in onDestroy.
 */
package com.solvetra.o2o.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.OrderOneAdapter;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.library.ptr.PtrDefaultHandler;
import com.solvetra.o2o.business.library.ptr.PtrFrameLayout;
import com.solvetra.o2o.business.library.ptr.PtrHandler;
import com.solvetra.o2o.business.library.ptr.header.MaterialHeader;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderThreeFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	private ListView list;
	private OrderOneAdapter adapter;
	private PtrFrameLayout frame;
	/**
	 * 0 allows the next page, 1 means end of data, 2 means failure, 4 means a task is running.
	 */
	private int loadState = 0;
	/**
	 * Sent as the status argument of every request from this tab.
	 */
	private int page = 3;
	public ProgressBar progressbar;			// 列表底部加载动画
	public TextView foottext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same layout as the first tab, so init looks up order_one_list and shop_item_frame.
		view = inflater.inflate(R.layout.order_tab_one, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RegReceiver();
		init();
		
	}
	
	private void init(){
		
		list = (ListView) view.findViewById(R.id.order_one_list);
		View listBottom = LayoutInflater.from(getActivity()).inflate(R.layout.listview_bottom, null);
		list.addFooterView(listBottom);
		
		adapter = new OrderOneAdapter(getActivity());
		list.setAdapter(adapter);
		
		frame = (PtrFrameLayout) view.findViewById(R.id.shop_item_frame);
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setPtrFrameLayout(frame);
		frame.setLoadingMinTime(1000);
		frame.setDurationToCloseHeader(1000);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Starts the first load through onRefreshBegin 100 ms after setup.
				frame.autoRefresh(false);
			}
		}, 100);

		frame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();

			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
            		int visibleItemCount, int totalItemCount) {
                
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the last row is visible and more data is expected
                if(view.getLastVisiblePosition() == (view.getCount()-1)){
                	if(loadState==0){
	                   	// Marks a task in flight so repeated scroll events at the bottom start
	                   	// only one; the task's SetFoot call replaces this value.
	                   	loadState = 4;
	            		updateData(adapter.getBottomId());
                	}
                }
                
            }
        });
		
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
		
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
	
	public boolean isReceiver = true;
	void RegReceiver(){
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(Config.ORDER);			//刷新所有订单
		intentToReceiveFilter.addAction(Config.ORDER_THREE);
		// isReceiver true means unregistered; flipping it keeps register and unregister paired.
		if (isReceiver) {
			getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
			isReceiver = false;
		}
	}
	
	void UnRegReceiver(){
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	
	/**
	 * Only 0, 1 and 2 change the footer: 0 shows the spinner with loading text, 1 the adapter
	 * count, 2 the network error text.
	 */
	public void SetFoot(int state){
		loadState = state;
		switch (loadState) {
		case 0:
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		case 1:
			progressbar.setVisibility(View.GONE);
			foottext.setText("共"+adapter.getCount()+"项");
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
			break;
		default:
			break;
		}
	}
	
	private void updateData(final int orderId) {
        // Posted so ItemTask is created and executed on the UI thread.
        frame.post(new Runnable() {
            @Override
            public void run() {
            	new ItemTask(page,orderId).execute(); 
            }
        });
    }
	private void updateData(){
		updateData(0);
	}
	
	
	class ItemTask extends AsyncTask<Void, Void, List<NewOrderBean>> {
		int status = 0;
		int orderId = 0;
        /**
         * params[0] is the status taken from page, params[1] the orderId; 0 means reload, any
         * other value means append.
         */
        ItemTask(Integer... params) {
        	super();
        	status = params[0];
        	orderId = params[1];
        }

        protected List<NewOrderBean> doInBackground(Void... params) {
    		return HttpPara.HttpNewOrderX1(status, orderId);
    	}

        protected void onPostExecute(List<NewOrderBean> result) {
        	super.onPostExecute(result);
        	// A null result means failure: toast, state 2, and an empty list handed to the
        	// adapter.
        	if (result == null) {
    			// 刷新失败!
    			MyToast.makeText(getActivity(), R.string.msg0, Toast.LENGTH_LONG).show();
    			loadState = 2;
    			result = new ArrayList<NewOrderBean>();
    		} else {
    			// A true b on the first element discards the fetched items and ends paging.
    			if(result.get(0).b){
    				loadState = 1;
					result = new ArrayList<NewOrderBean>();
					
    			}else{
    				// Threshold of 20: for example 20 results leave state 0, so reaching the
    				// footer loads more, while 5 results give state 1.
    				if(result != null && result.size()>=20){
    					loadState = 0;
    				}else{
    					loadState = 1;
    				}
    				
    			}
    		}
    		// orderId 0 came from a refresh and replaces the list; a non-zero id came from the
    		// scroll listener and appends.
    		if(orderId==0){
        			adapter.setList(result);
    		}else{
        			adapter.addList(result);
    		}
    		SetFoot(loadState);
    		// Called for every outcome so the pull header never stays open.
    		frame.refreshComplete();
    	}
    }
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();
    	MobclickAgent.onPause(getActivity());
    }
    
    //订单通知
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("订单通知0="+action);
			// ORDER is also handled by the first tab, so one broadcast reloads both lists.
			if(action.equals(Config.ORDER)){
				list.setSelection(0);
				frame.autoRefresh();
			}
			// Unlike the first tab, ORDER_THREE refreshes without checking which tab is visible.
			if(action.equals(Config.ORDER_THREE)){
				list.setSelection(0);
				frame.autoRefresh();
			}
		}
    };
}
