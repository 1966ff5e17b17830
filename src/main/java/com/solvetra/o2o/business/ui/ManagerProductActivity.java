/*
 * Manages products grouped by menu: a horizontal menu strip picks which menu's products fill the
 * swipe list below. Each onStart runs MenuTask, which loads the menus. On success it clamps the
 * remembered page, starts ListTask for that menu's id and rebuilds the MenuAdapter with page as
 * the selected index. ListTask fills ProductAdapter and writes the product count back into the
 * selected MenuBean. The loading dialog is opened in init and closed by whichever task ends the
 * chain.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.MenuAdapter;
import com.solvetra.o2o.business.adapter.ProductAdapter;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.HorizontalListView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ManagerProductActivity extends MyInitActivity implements
		View.OnClickListener {

	private ImageView add;
	private ImageView exit;

	private HorizontalListView menu;

	private DisplayImageOptions options;

	private List<MenuBean> menuList;// 菜单列表

	public SwipeListView list;
	ProductAdapter productAdapter;

	MenuAdapter menuAdapter;

	private boolean firstboo = true;

	/**
	 * Index into menuList of the selected menu. It survives restarts, so returning to this screen
	 * reloads the same menu.
	 */
	private int page = 0;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_product);

		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.product_exit);
		exit.setOnClickListener(this);

		add = (ImageView) findViewById(R.id.product_add);
		add.setOnClickListener(this);

		findViewById(R.id.product_find).setOnClickListener(this);

		menu = (HorizontalListView) findViewById(R.id.product_menu);

		list = (SwipeListView) findViewById(R.id.product_list);

		productAdapter = new ProductAdapter(this);
		list.setAdapter(productAdapter);

		firstboo = false;
		LoadDialog.getInstance().showDialog(context);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only stores the index. The stored page takes effect on the next MenuTask run.
				page = position;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		new MenuTask().execute();
		firstboo = true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.product_exit:

			finish();

			break;

		case R.id.product_find:

			Intent findIntent = new Intent(this, ProductFindActivity.class);
			startActivity(findIntent);

			break;

		case R.id.product_add:

			Intent addIntent = new Intent(this, ProductAddActivity.class);
			startActivity(addIntent);

			break;

		}
	}

	/**
	 * Needs a finished MenuTask, because menuAdapter is only assigned there.
	 */
	public void jian(String id) {
		menuAdapter.jian(id);
	}

	class MenuTask extends AsyncTask<Void, Void, List<MenuBean>> {

		@Override
		protected List<MenuBean> doInBackground(Void... params) {

			return HttpPara.HttpMenu();
		}

		@Override
		protected void onPostExecute(List<MenuBean> result) {
			super.onPostExecute(result);

			if (result == null) {

				// With a null result the dialog closes and the strip and list stay as they were.
				LoadDialog.getInstance().cancelDialog();

			} else {

				// When the first bean's b flag is set, the dialog closes, a prompt is shown and no
				// ListTask starts.
				if (result.get(0).b) {

					LoadDialog.getInstance().cancelDialog();

					MyToast.makeText(context, "暂无分类，请先去添加分类信息！",
							Toast.LENGTH_LONG).show();

				} else {

					menuList = result;
					// Menus may have been deleted meanwhile; a page past the end goes back to the first.
					if (page >= result.size())
						page = 0;

					// load the products of the selected menu
					new ListTask().execute(result.get(page)._id);

					// Example: page 3 with 2 menus resets to 0, so menu 0 is both loaded and
					// highlighted. This assignment runs on the UI thread before ListTask's
					// onPostExecute can run, so menuAdapter is set when ListTask uses it.
					menuAdapter = new MenuAdapter(ManagerProductActivity.this,
							result, productAdapter, 0, page);
					menu.setAdapter(menuAdapter);
				}
			}
		}
	}

	public class ListTask extends AsyncTask<Integer, Void, List<ProductBean>> {

		@Override
		protected List<ProductBean> doInBackground(Integer... params) {

			return HttpPara.HttpProduct(params[0]);
		}

		@Override
		protected void onPostExecute(List<ProductBean> result) {
			super.onPostExecute(result);

			// Closed on every outcome, because this task ends the loading chain.
			LoadDialog.getInstance().cancelDialog();

			if (result == null) {

				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();

				// Null result: show the msg0 toast and empty the list.
				productAdapter.SetList(null);
			} else {

				if (result.get(0).b) {
					productAdapter.SetList(null);
				} else {

					productAdapter.SetList(result);

					// Relies on menuList and page still matching the menu that MenuTask asked
					// ListTask to load.
					menuList.get(page).productCount = result.size();
					menuAdapter.notifyDataSetChanged();
					return;
				}
			}

			// Reached after the null branch and the b-flag branch. Only the filled result returns
			// early.
			productAdapter.SetList(null);

		}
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

	public DisplayImageOptions getOptions() {
		return options;
	}

}
