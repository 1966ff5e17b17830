/*
 * Lets the user choose products for an activity. It receives the current selection in the
 * "product" extra and loads the menu categories with MenuTask, which then starts ListTask for the
 * first category and hands its products to the list adapter. Pressing ok returns addList with
 * RESULT_OK to the caller's onActivityResult. The loading dialog opened in init stays up across
 * both tasks and is closed by whichever task ends the chain.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesJiaAdapter;
import com.solvetra.o2o.business.adapter.ActivitiesMenuAdapter;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.HorizontalListView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitiesJiaActivity extends MyActivity implements View.OnClickListener{

	private Context context;

	private ImageView exit;
	
	private HorizontalListView menu;//菜单
	private ListView list;//列表
	private Button reset;
	private Button ok;
	
	private ActivitiesMenuAdapter menuAdapter;
	
	public ActivitiesJiaAdapter productAdapter;
	
	/**
	 * Selection that is returned on ok. It is public and starts as the caller's list, or as an
	 * empty list when none was passed.
	 */
	public List<ProductBean> addList=new ArrayList<ProductBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		
		setContentView(R.layout.activities_jia);
		init();
	}

	private void init() {
		exit=(ImageView)findViewById(R.id.product_exit);
		exit.setOnClickListener(this);
		
		menu=(HorizontalListView)findViewById(R.id.product_menu);
		list=(ListView)findViewById(R.id.product_list);
		reset=(Button)findViewById(R.id.jia_reset);reset.setOnClickListener(this);
		ok=(Button)findViewById(R.id.jia_ok);ok.setOnClickListener(this);
		productAdapter=new ActivitiesJiaAdapter(this);
		list.setAdapter(productAdapter);
		menuAdapter=new ActivitiesMenuAdapter(this);
		menu.setAdapter(menuAdapter);
		// A missing extra would leave null here, so an empty list is used instead and ok can
		// always return a list.
		addList=(List<ProductBean>)getIntent().getSerializableExtra("product");
		if (addList==null) {
			addList=new ArrayList<ProductBean>();
		}
		
		LoadDialog.getInstance().showDialog(context);
		new MenuTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_exit:
			finish();
			break;
		case R.id.jia_reset:
			productAdapter.reset();
			break;
		case R.id.jia_ok:
			// The same "product" key the caller reads back; finishing right after setResult
			// delivers the list to it.
			Intent intent=new Intent(this, ActivitiesAddNewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("product", (Serializable)addList);
			intent.putExtras(bundle);
			setResult(android.app.Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 菜单种类
	 *
	 */
	class MenuTask extends AsyncTask<Void, Void, List<MenuBean>>{
		@Override
		protected List<MenuBean> doInBackground(Void... params) {
			return HttpPara.HttpActivitiesMenu();
		}
		
		@Override
		protected void onPostExecute(List<MenuBean> result) {
			super.onPostExecute(result);
			// A null menu result closes the loader without any message.
			if (result == null) {
				LoadDialog.getInstance().cancelDialog();
			}else if (result.get(0).b){
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(context, "已全部参与活动或没有上架产品", Toast.LENGTH_LONG).show();
			}else{
				// When there is at least one category, the first one's products are loaded, and
				// the loader stays open until ListTask finishes.
				menuAdapter.setList(result);
				if (result.size()>0){
					new ListTask().execute(result.get(0)._id);
				}
			}
		}
	}

	/**
	 * 菜单产品
	 *
	 */
	public class ListTask extends AsyncTask<Integer, Void, List<ProductBean>>{
		@Override
		protected List<ProductBean> doInBackground(Integer... params) {
			return HttpPara.HttpActivitiesProduct(params[0]);
		}
		@Override
		protected void onPostExecute(List<ProductBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// When the first element's b is set, only a notice is shown and the product list stays
			// unchanged.
			if (result!=null) {
				if (result.get(0).b) {
					MyToast.makeText(context, "暂无产品！", Toast.LENGTH_LONG).show();
				}else {
					
					// For each already selected product that also appears in the loaded list with
					// the same _id, the selected bean takes the loaded bean's boo value. Selected
					// products that are not in this category are left alone.
					if (addList!=null) {
						for (ProductBean selected : addList) {
							for (ProductBean bean : result) {
								if (selected._id==bean._id) {
									selected.boo=bean.boo;
								}
							}
						}
					}
					
					productAdapter.setList(result);
				}
			}
		}
	}
}
