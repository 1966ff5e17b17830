/*
 * Lets the user pick a reason for quitting an order from the fixed reason array, or type one in
 * other, and sends it with the order and user ids taken from the launching intent. onStart fills
 * the adapter and reads quitId and quitUserId. Tapping quit_ok shows the shared loading dialog and
 * runs QuitTask, which builds the request map in the background. Its onPostExecute closes the
 * dialog and then either shows a toast or sets RESULT_OK and finishes. The adapter is handed the
 * other field, and QuitTask reads that field's text too.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.NewOrderQuitAdapter;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NewOrderQuitActivity extends MyActivity implements View.OnClickListener {

	Context context;
	private ImageView exit;
	private TextView ok;

	private ListView list;
	/**
	 * The last entry must stay exactly "其他原因", since QuitTask compares the adapter's trimmed
	 * reason against that text to decide whether to send the typed text.
	 */
	private String[] reason = { "商品已售完", "地址不正确", "手机号码不正确", "不在服务范围内",
			"其他原因" };
	NewOrderQuitAdapter adapter;
	/**
	 * Both ids default to -1 when the intent lacks the extra; they are read in onStart, so they
	 * are set before any click can start QuitTask.
	 */
	int id;
	int userId;
	private EditText other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order_quit);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.quit_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.quit_ok);
		ok.setOnClickListener(this);

		list = (ListView) findViewById(R.id.quit_list);
		other = (EditText) findViewById(R.id.quit_other);
		// The adapter gets the same EditText that QuitTask later reads alongside
		// adapter.getReason().
		adapter = new NewOrderQuitAdapter(this, other);
		list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hands the adapter the fixed reason array again each time the activity starts.
		adapter.setList(Arrays.asList(reason));

		id = getIntent().getIntExtra("quitId", -1);
		userId = getIntent().getIntExtra("quitUserId", -1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter,
					R.anim.product_back_exit);
			break;
		case R.id.quit_ok:
			// The dialog stays up until QuitTask.onPostExecute cancels it, whatever the outcome.
			LoadDialog.getInstance().showDialog(context);
			new QuitTask().execute();
			break;
		}
	}

	public class QuitTask extends AsyncTask<String, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Three outcomes: null shows msg0, a true b shows msg1, and anything else is success.
			// Only success returns RESULT_OK to the caller; the other two keep the screen open so
			// the user can tap again.
			if (result == null)
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			else if (result.b)
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			else {
				// The intent carries no extras, so the caller learns only that the result was
				// RESULT_OK.
				Intent intent = new Intent(NewOrderQuitActivity.this,
						NewOrderDetailActivity.class);
				NewOrderQuitActivity.this.setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.product_back_enter,
						R.anim.product_back_exit);
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();

			// The ids go in as Integer values, -1 when the launching intent had none.
			map.put("orderId", id);

			map.put("userId", userId);

			// When the adapter's reason is the last one, "其他原因", trimmed text from the other field
			// is sent instead. Blank text falls back to the adapter's own reason.
			if (adapter.getReason().trim().equals("其他原因")) {
				if(other.getText().toString().trim().length()>0)
				map.put("reason",
						"" + other.getText().toString().trim());
				else
					map.put("reason",
							"" + adapter.getReason());
			} else {
				map.put("reason", "" + adapter.getReason());
			}

			// Runs off the main thread; whatever it returns, including null, goes to
			// onPostExecute.
			return HttpPara.HttpNewOrderQuit(map);
		}

	}

}
