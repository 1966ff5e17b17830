/*
 * Shows the shop's settings notices as a list of codes. Each time the screen starts, notice()
 * reads the settings JSON cached in private shared preferences, turns each flag equal to 1 into a
 * code and hands the list to the SetNoticeAdapter. The adapter is created by init() in onCreate,
 * so it exists before onStart needs it. The close image finishes the activity.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.SetNoticeAdapter;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AdviceSetActivity extends MyActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used for shared preferences and toasts, so it is valid
	 * only after onCreate.
	 */
	private Context context;

	private ImageView exit;
	private ListView list;
	private SetNoticeAdapter adapter;
	/**
	 * Replaced by a new list on each rebuild rather than cleared, so a list the adapter already
	 * holds is not changed in place.
	 */
	private List<Integer> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_notice);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.notice_exit);
		exit.setOnClickListener(this);
		list = (ListView) findViewById(R.id.notice_list);
		adapter = new SetNoticeAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen re-reads the cache and shows any
		// settings saved in the meantime.
		notice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_exit:
			AdviceSetActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the same settings from the server off the UI thread. On success it rebuilds the list
	 * from codes 2 to 5 only. A non-null result other than SUCCESS just dismisses the loading
	 * dialog.
	 */
	class NoticeTask extends
			AsyncTask<Void, Void, InvokeResult<NewOrderPointeBean>> {

		@Override
		protected void onPostExecute(InvokeResult<NewOrderPointeBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if ("SUCCESS".equals(result.result)) {
				noticeList = new ArrayList<Integer>();
				if (1 == result.data.shopCate) {
					noticeList.add(2);
				}
				if (1 == result.data.traffic) {
					noticeList.add(3);
				}
				if (1 == result.data.delivery) {
					noticeList.add(4);
				}
				if (1 == result.data.address) {
					noticeList.add(5);
				}
				adapter.SetList(noticeList);
			}
		}

		@Override
		protected InvokeResult<NewOrderPointeBean> doInBackground(Void... params) {
			return HttpPara.HttpNewOrderPointe();
		}

	}
	/**
	 * Codes follow a fixed order by flag: shopCate 2, traffic 3, delivery 4, address 5, imgUrl 6,
	 * noProduct 7. For example, shopCate=1 and delivery=1 with the rest 0 gives [2, 4]. Only the
	 * value 1 counts, so any other value leaves its code out. With no cached string the adapter
	 * keeps whatever list it already had.
	 */
	public void notice() {
		SharedPreferences sp = context.getSharedPreferences(
				Config.BUSINESS_SP, context.MODE_PRIVATE);
		String resultStr = sp.getString(Config.OFFSETTINGSMSG, "");
		// Build the notice list from the cached settings, if any
		if (null != resultStr && resultStr.length() > 0) {
			NewOrderPointeBean entity= JsonUtil.paraseObject(resultStr,
					new TypeToken<NewOrderPointeBean>() {
					}.getType());
			noticeList = new ArrayList<Integer>();
			if (1 == entity.shopCate) {
				noticeList.add(2);
			}
			if (1 == entity.traffic) {
				noticeList.add(3);
			}
			if (1 == entity.delivery) {
				noticeList.add(4);
			}
			if (1 == entity.address) {
				noticeList.add(5);
			}
			if (1 == entity.imgUrl) {
				noticeList.add(6);
			}
			if (1 == entity.noProduct) {
				noticeList.add(7);
			}
			adapter.SetList(noticeList);
			
		}
	}

}
