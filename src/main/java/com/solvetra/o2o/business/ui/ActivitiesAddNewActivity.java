/*
 * Builds and submits a form for publishing a new activity. On creation it fetches the activity
 * types in the background and fills the spinner. The spinner position switches the form between
 * two layouts: position 0 shows rate, name, date and products, and any other position shows a rule
 * list, date and notice. The date text comes from a range-picker dialog, and the products come
 * back from ActivitiesJiaActivity through onActivityResult into addList. The release button checks
 * the fields of the visible layout, packs them into a map and hands it to ReleaseTask, and it
 * refuses to do so until TypeTask has stored types.
 */
package com.solvetra.o2o.business.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesAddAdapter;
import com.solvetra.o2o.business.adapter.ActivitiesPromotionsAdapter;
import com.solvetra.o2o.business.bean.ActivitiesTypeBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.library.timessquare.CalendarPickerView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.DateTimeUtil;
import com.solvetra.o2o.business.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitiesAddNewActivity extends MyActivity implements View.OnClickListener{

	private Spinner type;
	private LinearLayout typeLayout;
	private ListView promotionsList;
	private LinearLayout promotionsLayout;
	private EditText rate;
	private LinearLayout rateLayout;
	private EditText name;
	private LinearLayout nameLayout;
	private TextView date;
	private LinearLayout dateLayout;
	private LinearLayout noticeLayout;
	private LinearLayout productLayout;
	private ListView productList;
	private LinearLayout addLayout;
	
	/**
	 * Filled together by TypeTask, one name per bean in the same order; types stays null until a
	 * successful load, which blocks release.
	 */
	List<String> typeNames;
	List<ActivitiesTypeBean> types;
	
	ActivitiesAddAdapter productAdapter;
	ActivitiesPromotionsAdapter promotionsAdapter;
	
	private AlertDialog theDialog;

	private CalendarPickerView dialogView;

	/**
	 * Bounds of the selectable range in the date picker, computed once in init and reused each
	 * time the dialog is shown.
	 */
	Calendar nextYear;
	Calendar lastYear;
	
	/**
	 * Current product selection: it is replaced by the list returned from the picker, sent back to
	 * the picker when it is reopened, and cleared after a successful release.
	 */
	public List<ProductBean> addList=new ArrayList<ProductBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activities_add);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		findViewById(R.id.add_exit).setOnClickListener(this);
		findViewById(R.id.add_release).setOnClickListener(this);
		type=(Spinner)findViewById(R.id.add_type);
		typeLayout=(LinearLayout)findViewById(R.id.add_type_layout);
		promotionsList=(ListView)findViewById(R.id.add_promotions);
		promotionsLayout=(LinearLayout)findViewById(R.id.add_promotions_layout);
		rate=(EditText)findViewById(R.id.add_rate);
		rateLayout=(LinearLayout)findViewById(R.id.add_rate_layout);
		name=(EditText)findViewById(R.id.add_name);
		nameLayout=(LinearLayout)findViewById(R.id.add_name_layout);
		date=(TextView)findViewById(R.id.add_date);date.setOnClickListener(this);
		dateLayout=(LinearLayout)findViewById(R.id.add_date_layout);
		noticeLayout=(LinearLayout)findViewById(R.id.add_notice_layout);
		productLayout=(LinearLayout)findViewById(R.id.add_product_layout);
		
		findViewById(R.id.add_add_layout).setOnClickListener(this);
		productList=(ListView)findViewById(R.id.add_product);
		productAdapter=new ActivitiesAddAdapter(this);
		productList.setAdapter(productAdapter);
		
		promotionsAdapter=new ActivitiesPromotionsAdapter(this);
		promotionsList.setAdapter(promotionsAdapter);
		
		rate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Rewrites a three-character entry that starts with a dot. For example ".55"
				// becomes "0" + ".5" = "0.5" and the cursor moves to the end. The setText call
				// runs this watcher again, but "0.5" no longer starts with a dot, so it stops
				// there.
				String rateText=rate.getText().toString().trim();
				if (rateText.length()==3 && ".".equals(rateText.substring(0, 1))) {
					rate.setText("0"+rateText.substring(0, 2));
					rate.setSelection(3);
				}
			}
		});
		
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is handled as the rate-based type and every other position as the
				// rule-list type; onClick uses the same split when validating.
				if (pos==0) {
					promotionsLayout.setVisibility(View.GONE);
					nameLayout.setVisibility(View.VISIBLE);
					rateLayout.setVisibility(View.VISIBLE);
					dateLayout.setVisibility(View.VISIBLE);
					noticeLayout.setVisibility(View.GONE);
					productLayout.setVisibility(View.VISIBLE);
				}else {
					promotionsLayout.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.GONE);
					rateLayout.setVisibility(View.GONE);
					dateLayout.setVisibility(View.VISIBLE);
					noticeLayout.setVisibility(View.VISIBLE);
					productLayout.setVisibility(View.GONE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Upper bound: two years from today, moved to the last day of that month, then one more
		// day, which gives the first day of the month after. From mid-March the result is the 1st
		// of April two years on.
		nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);
		nextYear.set(Calendar.DAY_OF_MONTH, nextYear.getActualMaximum(Calendar.DAY_OF_MONTH));
		nextYear.add(Calendar.DATE, 1);
		
		lastYear = Calendar.getInstance();
		// Adding zero years leaves today unchanged, so after the next line the lower bound is
		// tomorrow.
		lastYear.add(Calendar.YEAR, 0);
		lastYear.add(Calendar.DATE, 1);
		
		// The picker view and dialog are built once here and reused on every click of the date
		// field.
		dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_customized, null, false);
		dialogView.init(lastYear.getTime(), nextYear.getTime()).withSelectedDate(new Date());
		theDialog = new AlertDialog.Builder(this).setTitle(null).setView(dialogView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNeutralButton("确认", new DialogInterface.OnClickListener() {// 确认
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first and last selected dates are used. The text always has the
						// form "yyyy-MM-dd -- yyyy-MM-dd", which the release code slices by fixed
						// offsets.
						List<Date> dates = dialogView.getSelectedDates();
						if(dates!=null && dates.size() > 0){
							date.setText(DateTimeUtil.dateFormat(dates.get(0),"yyyy-MM-dd") + " -- " + DateTimeUtil.dateFormat(dates.get(dates.size()-1),"yyyy-MM-dd"));
						}
						dialog.dismiss();
					}
				}).create();
		// Each time the dialog opens, the picker is reset to range mode with today selected, so an
		// earlier selection in the picker is not kept.
		theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dialogView.init(lastYear.getTime(), nextYear.getTime())
						.inMode(CalendarPickerView.SelectionMode.RANGE)
						.withSelectedDate(new Date());
				dialogView.fixDialogDimens();
			}
		});
		
		// The loading dialog opened here is closed in TypeTask.onPostExecute.
		LoadDialog.getInstance().showDialog(ActivitiesAddNewActivity.this);
		new TypeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_exit:
			finish();
			break;
		case R.id.add_release:
			// types is null until TypeTask succeeds, so a failed type load leaves release
			// permanently refused on this screen.
			if (types==null) {
				MyToast.makeText(this, "请选择活动类型!", Toast.LENGTH_LONG).show();
			}else if (type.getSelectedItemPosition()==0) {
				if (rate.getText()==null || rate.getText().toString().length()<1) {
					MyToast.makeText(this, "请输入折扣!", Toast.LENGTH_LONG).show();
				}else if (!rate.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+") || Double.parseDouble(rate.getText().toString().trim())<0.1 || Double.parseDouble(rate.getText().toString().trim())>9.9) {
					MyToast.makeText(this, "折扣只能在0.1--9.9之间!", Toast.LENGTH_LONG).show();
				}else if (name.getText().toString()==null || name.getText().toString().length()<1) {
					MyToast.makeText(this, "请输入活动名称!", Toast.LENGTH_LONG).show();
				}else if (date.getText()==null || date.getText().length()<1) {
					MyToast.makeText(this, "请选择活动日期!", Toast.LENGTH_LONG).show();
				}else if (addList==null || addList.size()<1) {
					MyToast.makeText(this, "请添加活动产品!", Toast.LENGTH_LONG).show();
				}else {
					Map<String, Object> map=new HashMap<String, Object>();
					// types and the spinner entries are built in the same order, so the
					// spinner position indexes the matching bean.
					map.put("activityTypeId", types.get(type.getSelectedItemPosition())._id);
					map.put("rebate", rate.getText().toString().trim());
					// A 10-character date plus the 4-character separator " -- " puts the end date
					// at offset 14. For "2000-01-01 -- 2000-02-01" this gives "2000-01-01" and
					// "2000-02-01".
					map.put("beginDate", date.getText().subSequence(0, 10));
					map.put("endDate", date.getText().subSequence(14, date.getText().length()));
					// Each id is prefixed with a comma, so the ids 3 and 7 give ",3,7", and
					// substring(1) leaves "3,7". The earlier size check guarantees at least one
					// id.
					String productStr="";
					for(ProductBean bean: addList){
						productStr +="," +bean._id;
					}
					productStr=productStr.substring(1);
					map.put("productIds", productStr);
					map.put("name", name.getText().toString().trim());
					new ReleaseTask().execute(map);
				}
			}else {
				// The rule-list type sends the adapter's rules as JSON instead of a rate, name and
				// product ids.
				if (promotionsAdapter.getList()==null || promotionsAdapter.getList().size()<1) {
					MyToast.makeText(this, "请添加满就减活动!", Toast.LENGTH_LONG).show();
				}else if (date.getText()==null || date.getText().length()<1) {
					MyToast.makeText(this, "请选择活动日期!", Toast.LENGTH_LONG).show();
				}else {
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("activityTypeId", types.get(type.getSelectedItemPosition())._id);
					map.put("rule", JsonUtil.toJSON(promotionsAdapter.getList()));
					map.put("beginDate", date.getText().subSequence(0, 10));
					map.put("endDate", date.getText().subSequence(14, date.getText().length()));
					new ReleaseTask().execute(map);
				}
			}
			break;
		case R.id.add_date:
			theDialog.show();
			break;
		case R.id.add_add_layout:
			// The current selection goes to the picker so that it can be shown there; the picker's
			// reply arrives in onActivityResult with request code 0.
			Intent intent=new Intent(this, ActivitiesJiaActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("product", (Serializable)addList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Replaces the whole selection with the list returned by the picker and refreshes
				// the product list.
				addList=(List<ProductBean>)data.getSerializableExtra("product");
				productAdapter.setList(addList);
				productAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 类型
	 *
	 */
	class TypeTask extends AsyncTask<Void, Void, List<ActivitiesTypeBean>>{

		@Override
		protected List<ActivitiesTypeBean> doInBackground(Void... params) {
			return HttpPara.HttpActivitiesTypeX1();
		}

		@Override
		protected void onPostExecute(List<ActivitiesTypeBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result shows msg0. When the first element's b is set, msg1 is shown instead,
			// and the spinner is left without items while types stays null.
			if (result == null) {
				MyToast.makeText(ActivitiesAddNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.get(0).b){
				MyToast.makeText(ActivitiesAddNewActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			}else {
				types=result;
				typeNames=new ArrayList<String>();
				for (ActivitiesTypeBean bean : types) {
					typeNames.add(bean.name);
				}
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(ActivitiesAddNewActivity.this, android.R.layout.simple_spinner_item, typeNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				type.setAdapter(adapter);
				// The type row is shown only after the spinner has entries.
				typeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 发布
	 *
	 */
	class ReleaseTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<String>>{

		@SuppressWarnings("unchecked")
		@Override
		protected InvokeResult<String> doInBackground(Map<String, Object>... params) {
			return HttpPara.HttpActivitiesRelease(params[0]);
		}
		
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Besides the null case, only "SUCCESS" and "7" get a response here. On success the
			// selection is cleared and the screen closes; any other result leaves the form as it
			// is.
			if (result == null) {
				MyToast.makeText(ActivitiesAddNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)){
				MyToast.makeText(ActivitiesAddNewActivity.this, "添加成功", Toast.LENGTH_LONG).show();
				addList.clear();
				finish();
			} else if("7".equals(result.result)){
                MyToast.makeText(ActivitiesAddNewActivity.this, "与已有活动时间有重叠!", Toast.LENGTH_LONG).show();
            }
		}
	}
}
