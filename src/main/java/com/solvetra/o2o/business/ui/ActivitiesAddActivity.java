/*
 * Builds a form for creating a promotional activity (name, type, date range, optional discount and
 * a product list) and submits it to the server. Each onStart loads the activity types in the
 * background with TypeTask and rebuilds the product adapter around the static addList.
 * ActivitiesJiaActivity edits that list and returns it through onActivityResult. The preview
 * button packs the form into an AddActBean for ActivitiesPreviewActivity. The ok button validates
 * the fields, builds a parameter map and posts it with OkTask, which clears addList and closes the
 * screen on success. A LoadDialog is shown before each background call and cancelled in its
 * onPostExecute.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesAddAdapter;
import com.solvetra.o2o.business.bean.ActivitiesTypeBean;
import com.solvetra.o2o.business.bean.AddActBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.DateTimePickDialogUtil;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.DateTimeUtil;
import com.solvetra.o2o.business.util.JsonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitiesAddActivity extends MyActivity implements View.OnClickListener{
	private ImageView exit;
	private EditText name;
	private TextView dateBegin,dateEnd;
	private LinearLayout jia,discountLayout;
	private MyListView list;
	private Button preview,ok;
	private Context context;
	private Spinner type,discount;
	//存放临时的产品数据
	static List<ProductBean> addList = new ArrayList<ProductBean>();
	ActivitiesAddAdapter adapter;
	/**
	 * Filled in init with 99 labels running from 9.9折 at index 0 down to 0.1折 at index 98.
	 */
	String[] discounts = new String[99];
	List<String> typeNames;
	/**
	 * Stays null until TypeTask succeeds, and the preview and ok buttons refuse to proceed while
	 * it is null; its order matches the type spinner's positions.
	 */
	List<ActivitiesTypeBean> types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activities_add);
	    context = this;
	    init();
	}
	
	/**
	 * Runs on first show and again whenever the screen comes back from the product picker or the
	 * preview. Each time, types are fetched again and a fresh adapter is bound to the current
	 * shared addList.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LoadDialog.getInstance().showDialog(context);
	    new TypeTask().execute();
	    adapter = new ActivitiesAddAdapter(this);
	    list.setAdapter(adapter);
	    adapter.setList(addList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActivitiesJiaActivity returns the picked products under "product".
		if (resultCode == RESULT_OK) {
			// Replaces the shared list with the returned one rather than merging. requestCode is
			// not checked, so any OK result does this.
			setAddList((List<ProductBean>) data.getSerializableExtra("product"));
			adapter.setList(addList);
		}
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.add_exit);
		exit.setOnClickListener(this);
		name = (EditText) findViewById(R.id.add_name);
		type = (Spinner) findViewById(R.id.add_type);
		discount = (Spinner) findViewById(R.id.add_discount);
		discountLayout = (LinearLayout) findViewById(R.id.add_discount_layout);
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions match types because the spinner adapter is built from
				// types in the same order. The string concatenation lets "1" match whatever
				// type the field has. Only type "1" shows the discount picker.
				if("1".equals(types.get(position).type+"")){
					discountLayout.setVisibility(View.VISIBLE);
				}else{
					discountLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		dateBegin = (TextView) findViewById(R.id.add_date_begin);
		// Each tap opens a new picker that writes its choice into the tapped TextView; the ok
		// handler later parses that text as yyyy-MM-dd.
		dateBegin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(ActivitiesAddActivity.this, "");
				dateTimePicKDialog.dateTimePicKDialog(dateBegin); 
			}
		});
		dateEnd = (TextView) findViewById(R.id.add_date_end);
		dateEnd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(ActivitiesAddActivity.this, "");
				dateTimePicKDialog.dateTimePicKDialog(dateEnd);
			}
		});
		jia = (LinearLayout) findViewById(R.id.add_jia);
		jia.setOnClickListener(this);
		list = (MyListView) findViewById(R.id.add_list);
		preview = (Button) findViewById(R.id.add_preview);
		preview.setOnClickListener(this);
		ok = (Button) findViewById(R.id.add_ok);
		ok.setOnClickListener(this);
		// Counts j from 99 down to 1 and divides by 10 with BigDecimal. For example, j=95 gives
		// "9.5折" at index 4 and j=10 gives "1折". Dividing by 10 always terminates, so divide never
		// throws here.
		int i=0;
		int j = 99;
		while(j>=1){
			discounts[i++] = new BigDecimal(j).divide(new BigDecimal(10))+"折";
			j--;
		}
		ArrayAdapter<String> discountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, discounts);
		discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		discount.setAdapter(discountAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_exit:
			finish();
			break;
		case R.id.add_jia:
			Intent intentJia = new Intent(ActivitiesAddActivity.this,ActivitiesJiaActivity.class);
			Bundle bundle=new Bundle();
			// Hands the current product list to ActivitiesJiaActivity under the key "product". The
			// cast requires the list object to be Serializable.
			bundle.putSerializable("product",
					(Serializable) addList);
			intentJia.putExtras(bundle);
			startActivityForResult(intentJia, 0);
			break;
		case R.id.add_preview:
			if(types == null){
				MyToast.makeText(context, "活动类型不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intentPreview = new Intent(ActivitiesAddActivity.this,ActivitiesPreviewActivity.class);
			Bundle bundlePreview = new Bundle();
			// The preview screen receives the bean under the key spelled "perview".
			bundlePreview.putSerializable("perview", getAddActBean());
			intentPreview.putExtras(bundlePreview);
			startActivity(intentPreview);
			break;
		case R.id.add_ok:
			// Checks run in this order and stop at the first failure with a toast: name, types
			// loaded, at least one product, both dates, then date order.
			if(name.getText().length()<1){
				MyToast.makeText(ActivitiesAddActivity.this, "活动名称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if(types == null){
				MyToast.makeText(context, "活动类型不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			if(adapter.getCount()<1){
				MyToast.makeText(ActivitiesAddActivity.this, "活动产品不能少于一", Toast.LENGTH_LONG).show();
				return;
			}
			if (dateBegin.getText().toString().trim().length() < 1) {
				MyToast.makeText(context, "活动开始时间不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			if (dateEnd.getText().toString().trim().length() < 1) {
				MyToast.makeText(context, "活动结束时间不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			// Both dates are parsed as yyyy-MM-dd. Equal dates pass, and only a begin date
			// strictly after the end date is refused.
			if (DateTimeUtil.parse(dateBegin.getText().toString().trim(), "yyyy-MM-dd").getTime() > DateTimeUtil.parse(dateEnd
					.getText().toString().trim(), "yyyy-MM-dd").getTime()) {
				MyToast.makeText(context, "活动开始时间不能大于结束时间！", Toast.LENGTH_LONG).show();
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name.getText().toString().trim());
			// Sends the type's _id, using the spinner position as an index into types.
			map.put("activityTypeId",types.get(type.getSelectedItemPosition())._id+"");
			map.put("beginDate", dateBegin.getText().toString().trim());
			map.put("endDate", dateEnd.getText().toString().trim());
			// Joins the ids as, for example, "3,7," and then drops the trailing comma to give
			// "3,7". This needs addList to hold at least one product, which the adapter count
			// check above stands for.
			StringBuffer str = new StringBuffer();
			for(ProductBean proBean : addList){
				str.append(proBean._id+",");
			}
			str.deleteCharAt(str.length()-1);
			map.put("productIds", str.toString());
			// Cuts the final 折 off the label, so "9.5折" is sent as rebate "9.5". The rebate is
			// sent even when the discount picker is hidden.
			map.put("rebate", discount.getSelectedItem().toString().substring(0,discount.getSelectedItem().toString().length()-1));
			LoadDialog.getInstance().showDialog(context);
			new OkTask().execute(map);
			break;
		default:
			break;
		}
	}
	/**
	 * Copies the form as it appears on screen for the preview. activityTypeId here is the type's
	 * displayed name, not the _id the ok path sends, and productIds is the shared addList itself.
	 */
	public AddActBean getAddActBean(){
		AddActBean bean = new AddActBean();
		bean.name = name.getText().toString().trim();
		bean.activityTypeId = type.getSelectedItem().toString().trim();
		bean.beginDate = dateBegin.getText().toString().trim();
		bean.endDate = dateEnd.getText().toString().trim();
		bean.discount = discount.getSelectedItem().toString().trim();
		bean.productIds = addList;
		return bean;
	}
	/**
	 * Replaces the static list that every instance of this screen shares, so picked products
	 * persist across instances until OkTask clears them.
	 */
	public static void setAddList(List<ProductBean> list){
		addList = list;
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			Log.e("HideInputMethod", "failed:" + e.getMessage());
		}
	}
	/**
	 * Posts the map built by the ok handler on a background thread and reports the outcome on the
	 * UI thread.
	 */
	class OkTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result means the request got no answer. A set b flag means the server
			// reported an error, and any result other than SUCCESS that it refused the activity.
			if (result == null) {// 网络错误
				MyToast.makeText(ActivitiesAddActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {// 后台错误
				MyToast.makeText(ActivitiesAddActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else if (!"SUCCESS".equals(result.result)) {// 后台拒绝
				MyToast.makeText(ActivitiesAddActivity.this, result.msg,
						Toast.LENGTH_LONG).show();
			} else {// 正确
				MyToast.makeText(ActivitiesAddActivity.this, "添加成功",
						Toast.LENGTH_LONG).show();
				// Empties the shared list so the next visit to this screen starts with no
				// products.
				addList.clear();
				finish();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
			// Writes the request parameters as JSON to standard output before sending.
			System.out.println("params="+JsonUtil.toJSON(params[0]));
			return HttpPara.HttpActivitiesOk(params[0]);
		}

	}
	/**
	 * Fetches the activity types and, on success, rebuilds the type spinner from their names in
	 * list order.
	 */
	class TypeTask extends AsyncTask<Void,Void,List<ActivitiesTypeBean>>{

		@Override
		protected void onPostExecute(List<ActivitiesTypeBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A server error is detected only from the b flag of the first element.
			if (result == null) {// 网络错误
				MyToast.makeText(ActivitiesAddActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.get(0).b) {// 后台错误
				MyToast.makeText(ActivitiesAddActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else {// 正确
				// Assigning types here is what lets the preview and ok buttons pass their null
				// check.
				types = result;
				typeNames = new ArrayList<String>();
				for(ActivitiesTypeBean bean : types){
					typeNames.add(bean.name);
				}
				// The reload on return keeps the type the user chose.
				int chosen = type.getSelectedItemPosition();
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(ActivitiesAddActivity.this, android.R.layout.simple_spinner_item, typeNames);
				typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				type.setAdapter(typeAdapter);
				if (chosen > 0 && chosen < typeNames.size())
					type.setSelection(chosen);
			}
		}

		@Override
		protected List<ActivitiesTypeBean> doInBackground(Void... params) {
			return HttpPara.HttpActivitiesType();
		}
		
	}

}
