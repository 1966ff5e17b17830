/*
 * Shows a row of menu buttons, each labelled with the menu name and its product count, and loads
 * that menu's products when a button is tapped. A tap stores the row position in page, which picks
 * the highlighted text colour, then shows the shared loading dialog and starts a ListTask that
 * fetches products for the menu id in the background. On completion the dialog is closed, and when
 * number is 0 the products go to a ProductAdapter. The menu list is held by reference, so jian
 * changes the caller's beans as well.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 菜单列表适配
 */
public class MenuAdapter extends BaseAdapter {

	ViewHolder holder;
	/**
	 * Position of the highlighted menu. It is 0 unless a constructor passes another value, and
	 * each tap replaces it.
	 */
	int page = 0;
	Context context;
	List<MenuBean> vector;
	ListView lists;
	int number;
	/**
	 * Set by the two ProductAdapter constructors. With the ListView constructor it is made for that
	 * list when the first products arrive.
	 */
	ProductAdapter adapter;

	/**
	 * number为0时刷新菜单商品列表,否则不刷新
	 * @param context
	 * @param vector
	 * @param lists
	 * @param number
	 * @param page 当前选中的菜单位置
	 */
	public MenuAdapter(Context context, List<MenuBean> vector, ListView lists,int number,int page) {
		super();
		this.context = context;
		this.vector = vector;
		this.lists = lists;
		this.number = number;
		this.page = page;
	}

	/**
	 * Leaves page at 0, so the first menu starts highlighted.
	 */
	public MenuAdapter(Context context, List<MenuBean> vector, ProductAdapter adapter,int number) {
		this.context = context;
		this.vector = vector;
		this.adapter = adapter;
		this.number = number ;
	}

	public MenuAdapter(Context context, List<MenuBean> vector, ProductAdapter adapter,int number,int page) {
		this.context = context;
		this.vector = vector;
		this.adapter = adapter;
		this.number = number ;
		this.page = page;
	}

	/**
	 * 描述：遍历列表 删减数量
	 * @param id
	 */
	public void jian(String id) {
		// Compares ids as strings: id "12" matches a bean whose _id is 12. Only the first match is
		// decremented, and an unknown id changes nothing.
		for (int i = 0; i < vector.size(); i++) {
			if (id.equals(vector.get(i)._id + "")) {
				vector.get(i).productCount--;
				MenuAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return vector.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_menu, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The one-element array carries this row's position into the click listener, which runs
		// after getView has returned.
		final int[] pos = { position };
		if (position == page) {
			holder.text.setTextColor(Color.parseColor("#F46135"));
		} else {
			holder.text.setTextColor(Color.parseColor("#555555"));
		}
		final MenuBean bean = vector.get(position);
		holder.text.setText("" + bean.name + "(" + bean.productCount + ")");
		holder.text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = pos[0];
				LoadDialog.getInstance().showDialog(context);//显示加载框
				new ListTask().execute(bean._id);
				MenuAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	public class ListTask extends AsyncTask<Integer, Void, List<ProductBean>> {

		@Override
		protected void onPostExecute(List<ProductBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else {
				if (adapter == null && number == 0) {
					adapter = new ProductAdapter(context);
					lists.setAdapter(adapter);
				}
				// When the first product's b is true, msg1 is shown and an empty list replaces the
				// products. Otherwise the fetched list is shown. In both cases nothing is passed
				// on unless number is 0.
				if(result.get(0).b == true){
					MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
					List<ProductBean> vector = new ArrayList<ProductBean>();
					if(number == 0){
						adapter.SetList(vector);
					}
				}else{
					if(number == 0){
						adapter.SetList(result);
					}
				}
			}
		}

		@Override
		protected List<ProductBean> doInBackground(Integer... params) {
			// Runs off the UI thread with the menu id given to execute. A null return is reported
			// by onPostExecute as msg0.
			return HttpPara.HttpProduct(params[0]);
		}
	}
	class ViewHolder {
		Button text;

		ViewHolder(View view) {
			text = (Button) view.findViewById(R.id.menu_text);
		}
	}
}
