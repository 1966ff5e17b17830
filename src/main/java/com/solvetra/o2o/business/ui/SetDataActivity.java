/*
 * Shows a settings screen with a back image, three option rows and a save button, all using this
 * activity as click listener, though only the back image's click is acted on, closing the screen.
 * Each time the activity starts, it shows the shared loading dialog and runs SetTask, which calls
 * HttpPara.HttpSet on a background thread. SetTask's onPostExecute closes the dialog and reports
 * the outcome with a toast.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

public class SetDataActivity extends MyActivity implements View.OnClickListener  {
	
	private Context context;
	private ImageView exit;                         //返回按钮
	private LinearLayout classify;					//分类按钮
	private LinearLayout product;					//产品管理按钮
	private LinearLayout data;						//编辑资料按钮
	private Button ok;								//保存修改按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_data);
		context = this;
		init();
	}
	
	private void init(){
		exit = (ImageView)findViewById(R.id.data_exit);
		exit.setOnClickListener(this);
		classify = (LinearLayout)findViewById(R.id.data_classify);
		classify.setOnClickListener(this);
		product = (LinearLayout)findViewById(R.id.data_product);
		product.setOnClickListener(this);
		data = (LinearLayout)findViewById(R.id.data_data);
		data.setOnClickListener(this);
		ok = (Button)findViewById(R.id.data_ok);
		ok.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the dialog and the request repeat
		// each time the screen becomes visible again.
		LoadDialog.getInstance().showDialog(context);				//加载对话框
		new SetTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.data_exit:
			finish();
			break;
		}
	}
	
	class SetTask extends AsyncTask<Void, Void, SetBean>{

		@Override
		protected void onPostExecute(SetBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();				//取消加载对话框
			// Only two outcomes get a toast: a null bean gives msg0 and a set b flag gives msg1. A
			// non-null bean with b false closes the dialog and shows nothing.
			if(result == null){
				MyToast.makeText(SetDataActivity.this, R.string.msg0,Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(SetDataActivity.this, R.string.msg1,Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Runs off the UI thread. HttpSet returns a SetBean or null.
		 */
		@Override
		protected SetBean doInBackground(Void... params) {
			return HttpPara.HttpSet();
		}
	}
}
