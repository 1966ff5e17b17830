package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ProductParameterAdapter;
import com.solvetra.o2o.business.adapter.ProductPriceAdapter;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.bean.ProductPriceBean;
import com.solvetra.o2o.business.bean.ProductPricesBean;
import com.solvetra.o2o.business.uictrl.KeyboardListenRelativeLayout;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.ViewHeightUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductParameterActivity extends MyInitActivity implements View.OnClickListener {

	private GridView list;
	private ProductParameterAdapter adapter;
	private TextView add;
	private Button ok;
	private ImageView exit;
	private MyListView plist;
	private ProductPriceAdapter padapter;
	private static List<ProductPriceBean> pbean = new ArrayList<ProductPriceBean>();
	private String price;
	private KeyboardListenRelativeLayout layout;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_parameter);
		pbean = new ArrayList<ProductPriceBean>();
		pbean.clear();
		context=this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.parameter_exit);
		exit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.parameter_ok);
		ok.setOnClickListener(this);
		list = (GridView) findViewById(R.id.parameter_list);
		add = (TextView) findViewById(R.id.parameter_add);
		add.setOnClickListener(this);
		plist=(MyListView)findViewById(R.id.parameter_price_list);
		
		adapter=new ProductParameterAdapter(this);
		list.setAdapter(adapter);
		layout = (KeyboardListenRelativeLayout) findViewById(R.id.parameter_layout);
		layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
					System.out.println("bbbbbbb");
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					// Rebuild the price list once the keyboard is hidden
					new InitTask().execute();
					System.out.println("aaaaa");
					break;
				default:
					break;
				}
			}
		});
		ProductParameterBean bean=new ProductParameterBean();
		bean.prop="";
		bean.values=new ArrayList<String>();
		bean.values.add("");
		adapter.addBean(bean);
		padapter=new ProductPriceAdapter(this);
		plist.setAdapter(padapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The caller's data is read on the first start only (price is set then), so coming back
		// to the screen keeps the user's edits.
		if (price != null)
			return;
		List<ProductParameterBean> plistbean=(List<ProductParameterBean>) getIntent().getSerializableExtra("parameter1");
		List<ProductPriceBean> pricelistbean=(List<ProductPriceBean>) getIntent().getSerializableExtra("parameter2");
		price=(String) getIntent().getSerializableExtra("parameter3");
		System.out.println("parameter1="+JsonUtil.toJSON(plistbean));
		System.out.println("parameter2="+JsonUtil.toJSON(pricelistbean));
		System.out.println("parameter3="+JsonUtil.toJSON(price));
		adapter.setList(plistbean);
		getPriceMap(pricelistbean);
		// getPriceMap must run first, because it replaces mapList, pricemap and statusmap. The
		// price adapter receives whatever references exist at this call.
		padapter.setList(price, mapList, pricemap, statusmap);
		SetListHeight();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.parameter_exit:
			finish();
			break;
		case R.id.parameter_ok:
			// Checking stops at the first blank parameter name, or at the first parameter left
			// with no values. Only a fully valid list starts InitOkTask.
			boolean valid=true;
			List<ProductParameterBean>listbean=adapter.getList();
			for(int i=0; i < listbean.size(); i++){
				if(listbean.get(i).prop.trim().length()<1){
					MyToast.makeText(context, "有参数名称未填写，请完善！", Toast.LENGTH_LONG).show();
					valid=false;
					break;
				}else{
					int jsize=listbean.get(i).values.size();
					// Blank values are removed from the end backwards, so remove(j) never shifts
					// an index still to be visited. This edits the adapter's beans in place.
					for(int j=jsize-1;j>=0;j--){
						if(listbean.get(i).values.get(j).length()<1){
							listbean.get(i).values.remove(j);
						}
					}
					System.out.println("J"+JsonUtil.toJSON(listbean));
					if(listbean.get(i).values.size()<1){
						MyToast.makeText(context, "每个参数最少需要有一个参数值！", Toast.LENGTH_LONG).show();
						valid=false;
						break;
					}
				}
			}
			// Read before InitOkTask starts, as its background step rebuilds these lists.
			getPriceList(propNames, mapList, pricemap, statusmap);
			if(valid){
				new InitOkTask().execute();
			}
			break;
		case R.id.parameter_add:
			boolean namesFilled=true;
			// A new row is refused while any name is blank. Each new row starts with one empty
			// value, like the first row in init, and SetListHeight refits the grid to the new row
			// count.
			for(int i=0; i < adapter.getList().size(); i++){
				if(adapter.getList().get(i).prop.toString().trim().length()<1){
					MyToast.makeText(context, "有空的参数名，请填写完整再添加！", Toast.LENGTH_LONG).show();
					namesFilled=false;
					break;
				}
			}
			
			if(namesFilled){
				ProductParameterBean bean=new ProductParameterBean();
				bean.prop="";
				bean.values=new ArrayList<String>();
				bean.values.add("");
				adapter.addBean(bean);
				SetListHeight();
			}
			break;
		}
	}

	
	public void setPriceAdapter(){
		List<ProductParameterBean> list=adapter.getList();
		
		for(int i = 0 ; i< list.size() ; i++){
			int p=pbean.size();
			for(int j = list.get(i).values.size()-1; j >=0; j--){
				if(i==0){
					ProductPriceBean item=new ProductPriceBean();;
					ProductPricesBean priceItem=new ProductPricesBean( );
					priceItem.prop=list.get(i).prop;
					priceItem.value=list.get(i).values.get(j);
					item.props.add(priceItem);
					pbean.add(item);
				}else{
					if(j==0){
						for(int k = 0; k < p; k++){
							ProductPricesBean priceItem=new ProductPricesBean( );
							priceItem.prop=list.get(i).prop;
							priceItem.value=list.get(i).values.get(j);
							pbean.get(k).props.add(priceItem);
						}
					}else{
						int p1=pbean.size();
						for(int k = 0; k < p1; k++){
							pbean.add(pbean.get(k).clone());
							ProductPriceBean item=new ProductPriceBean();;
							ProductPricesBean priceItem=new ProductPricesBean( );
							priceItem.prop=list.get(i).prop;
							priceItem.value=list.get(i).values.get(j);
							pbean.get(pbean.size()-1).props.add(priceItem);
							System.out.println(JsonUtil.toJSON(pbean));
						}
					}
				}
			}
			
		}
		
		
	}
	
	// Builds every combination of parameter values as keys joined with "+"
	public void setPriceAdapterMap(List<ProductParameterBean> list){
		mapList=new ArrayList<String>();
		propNames=new ArrayList<String>();
		
		// Take A={a1,a2} and B={b1,b2}. After A, mapList is [a2,a1]. For B, j=1 appends a2+b2 and
		// a1+b2, then j=0 rewrites the first p=2 entries in place, giving
		// [a2+b1,a1+b1,a2+b2,a1+b2]. j runs downward so the in-place rewrite comes after the
		// copies are made from the old entries. propNames keeps the names in segment order, and
		// values must not contain '+'.
		for(int i = 0 ; i< list.size() ; i++){
			propNames.add(list.get(i).prop);
			int p=mapList.size();
			for(int j = list.get(i).values.size()-1; j >=0; j--){
				if(i==0){
					mapList.add(list.get(i).values.get(j));
				}else{
					if(j==0){
						for(int k = 0; k < p; k++){
							mapList.set(k, mapList.get(k)+"+"+list.get(i).values.get(j));
						}
					}else{
						for(int k = 0; k < p; k++){
							mapList.add(mapList.get(k)+"+"+list.get(i).values.get(j));
						}
					}
				}
			}
			
		}
	}
	

	public void setPrice(){
		// Cancelling the earlier rebuild skips its onPostExecute, so only the latest one hands
		// keys to the price adapter.
		if(task!=null){
			task.cancel(true);
		}
		task=new InitTask();
		task.execute();
	}
	
	
	public void SetListHeight(){
		ViewHeightUtil.setGridViewHeightBasedOnChildren(list);
	}
	
	public void SetListHeight(int num){
		ViewHeightUtil.setGridViewHeightBasedOnChildren(list,num);
	}
	
	class InitOkTask extends AsyncTask<Void, Void, Void> {

		List<ProductParameterBean> list;
		/**
		 * This runs on the creating thread. It resets the shared pbean and captures the adapter's
		 * list before the background step rebuilds mapList and propNames.
		 */
		public InitOkTask(){
			pbean = new ArrayList<ProductPriceBean>();
			list=adapter.getList();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
				padapter.setList(price, mapList, pricemap, statusmap);
				List<ProductPriceBean> pplist=getPriceList(propNames, mapList, pricemap, statusmap);
				
				boolean valid=true;
				if(pplist!=null){
					for(int i = 0 ; i< pplist.size(); i++){
						if(pplist.get(i).price==null||pplist.get(i).price.trim().length()<1){
							MyToast.makeText(context, "有价格未填写", Toast.LENGTH_LONG).show();
							valid=false;
							break;
						}
					}
				}
					
				// Results are handed over only when every combination has a price. Otherwise the
				// grid is redrawn and the screen stays open.
				if(valid){
					ProductAddActivity pro= new ProductAddActivity();
					pro.addParameter(adapter.getList(), pplist);
					finish();
				}else{
					adapter.notifyDataSetChanged();
				}
		}

		@Override
		protected Void doInBackground(Void... params) {
			setPriceAdapterMap(list);
			return null;
		}

	}
	
	
	class InitTask extends AsyncTask<Void, Void, Void> {

		
		List<ProductParameterBean> list;
		public InitTask(){
			pbean = new ArrayList<ProductPriceBean>();
			list=adapter.getList();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			padapter.setList(price, mapList, pricemap, statusmap);
			
				
		}

		@Override
		protected Void doInBackground(Void... params) {
			setPriceAdapterMap(list);
			return null;
		}

	}
	
	
	List<String> mapList=new ArrayList<String>();
	List<String> propNames=new ArrayList<String>();
	Map<String, String> pricemap=new HashMap<String, String>();
	Map<String, String> statusmap=new HashMap<String, String>();
	InitTask task;
	
	/**
	 * Each key is split on a literal '+', escaped because split takes a regex, and segment j is
	 * paired with propNames entry j. Price and status come from the maps by full key and are null for
	 * a combination never priced, which InitOkTask treats as missing.
	 */
	public List<ProductPriceBean> getPriceList(List<String> propNames,List<String> maplist,Map<String, String> pricemap,Map<String, String> statusmap){
		List<ProductPriceBean> pbean=new ArrayList<ProductPriceBean>();
		for(int i = 0; i < maplist.size(); i++){
			ProductPriceBean bean=new ProductPriceBean();
			String[] str =  maplist.get(i).split("\\+");
			for(int j = 0; j < str.length; j++){
				ProductPricesBean jbean=new ProductPricesBean();
				jbean.prop=propNames.get(j);
				jbean.value=str[j];
				bean.props.add(jbean);	
			}
			bean.price=pricemap.get(maplist.get(i));
			bean.status=statusmap.get(maplist.get(i));
			pbean.add(bean);
		}
		
		
		
		return pbean;
	}
	
	/**
	 * This rebuilds one key per incoming bean at index i, so props color=red and size=L give
	 * "red+L". Earlier prices and statuses then reattach to the same combination. propNames gets the
	 * property names of the first combination, in key order. The four fields are replaced with new
	 * objects rather than cleared.
	 */
	public void getPriceMap(List<ProductPriceBean> list){
		mapList=new ArrayList<String>();
		propNames=new ArrayList<String>();
		pricemap=new HashMap<String, String>();
		statusmap=new HashMap<String, String>();
		
		for(int i = 0 ; i< list.size() ; i++){
			for(int j = 0; j < list.get(i).props.size(); j++){
				if(i==0){
					propNames.add(list.get(i).props.get(j).prop);
				}
				if(j==0){
					mapList.add(list.get(i).props.get(j).value);
				}else{
					mapList.set(i, mapList.get(i)+"+"+list.get(i).props.get(j).value);
				}
			}
			pricemap.put(mapList.get(i), list.get(i).price);
			statusmap.put(mapList.get(i), list.get(i).status);
		}
	}
	
	public void showprice(){
		System.out.println("price show="+JsonUtil.toJSON(pricemap));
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
}
