/*
 * Lists the shop's categories and lets the user add new rows. Every onStart shows the shared
 * loading dialog and runs ClassifyTask. That task fetches categories through HttpPara.HttpClassify
 * off the UI thread, then closes the dialog and appends the results to the adapter. Adding a row
 * only inserts a local bean into the adapter.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ClassifyAdapter;
import com.solvetra.o2o.business.bean.ClassifyBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ManagerClassifyActivity extends MyActivity implements
		View.OnClickListener {

	public ImageView exit;
	public ListView list;
	public ImageView add;

	ClassifyAdapter adapter;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_classify);

		context = this;
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, including a return from another screen, so a fetch happens each
		// time the screen becomes visible.
		LoadDialog.getInstance().showDialog(context);
		new ClassifyTask().execute();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.classify_exit);
		exit.setOnClickListener(this);
		list = (ListView) findViewById(R.id.classify_list);

		add = (ImageView) findViewById(R.id.classify_add);
		add.setOnClickListener(this);

		List<ClassifyBean> classifyList = new ArrayList<ClassifyBean>();
		// The adapter starts empty and is filled later by ClassifyTask or by the add button.
		adapter = new ClassifyAdapter(this, classifyList);
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.classify_exit:

			finish();

			break;

		case R.id.classify_add:

			// The new row gets id -1, an empty name, the boo flag and a button label.
			// ClassifyAdapter decides how these are shown.
			ClassifyBean bean = new ClassifyBean();
			bean._id = -1;
			bean.name = "";
			bean.color = "#F46135";
			bean.boo = true;
			bean.button = "保存";
			adapter.addItem(bean);

			break;

		}
	}

	public class ClassifyTask extends AsyncTask<Void, Void, List<ClassifyBean>> {

		@Override
		protected List<ClassifyBean> doInBackground(Void... params) {

			return HttpPara.HttpClassify();
		}

		@Override
		protected void onPostExecute(List<ClassifyBean> result) {
			super.onPostExecute(result);

			LoadDialog.getInstance().cancelDialog();

			if (result != null) {

				// When the first bean's b flag is set, only a toast is shown and nothing is added.
				// A null result leaves the list untouched.
				if (result.get(0).b) {
					MyToast.makeText(context, "暂无分类", Toast.LENGTH_LONG).show();
				} else {
					adapter.addList(result);
				}
			}
		}
	}

}
