/*
 * Fetches the order list from the server and shows it in order_list. onStart shows the shared
 * loading dialog and runs OrderTask. Its onPostExecute closes the dialog, then shows msg0 on a
 * null result, msg1 when the first element's b is true, and otherwise a new OrderAdapter over the
 * result. A BottomView is attached to bottom_layout with 0 as its third argument.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.OrderAdapter;
import com.solvetra.o2o.business.bean.OrderBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.BottomView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.List;

public class OrderActivity extends MyInitActivity implements View.OnClickListener {

	private Context context;
	private OrderAdapter adapter;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_order);
		context = this;
		init();

		View view = findViewById(R.id.bottom_layout);
		new BottomView(this, view, 0);
	}

	private void init() {
		list = (ListView) findViewById(R.id.order_list);

	}

	@Override
	protected void onStart() {
		super.onStart();
		LoadDialog.getInstance().showDialog(context);
		// Because this runs in onStart rather than onCreate, coming back to the screen fetches the
		// list again.
		new OrderTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	class OrderTask extends AsyncTask<Void, Void, List<OrderBean>> {

		@Override
		protected void onPostExecute(List<OrderBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null)
				MyToast.makeText(OrderActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			else if (result.get(0).b)
				MyToast.makeText(OrderActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			else {
				// A new adapter replaces the old one on every successful load, so the list always
				// shows the latest fetch.
				adapter = new OrderAdapter(OrderActivity.this, result);
				list.setAdapter(adapter);
			}
		}

		@Override
		protected List<OrderBean> doInBackground(Void... params) {
			return HttpPara.HttpOrder();
		}
	}
}
