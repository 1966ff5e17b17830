/*
 * Shows a two-level category picker. init opens a loading dialog and runs TypeTask with "0" to
 * fill the first list. When that succeeds with at least one item, TypesTask is chained with the
 * first item's id to fill the second list, and the dialog stays open until the chain ends.
 * setTypes lets other code replace the second list directly. setNotice turns setup flags stored in
 * shared preferences into a reminder text, broadcasts it, and adds or removes a system chat entry.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.SetTypeAdapter;
import com.solvetra.o2o.business.adapter.SetTypesAdapter;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetTypeBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.BounceListView;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.List;

/**
 * The first list holds top-level categories through adapter, and the second holds the
 * subcategories of one of them through adapters.
 */
public class SetTypeActivity extends MyActivity implements View.OnClickListener {

	private ImageView exit;
	private BounceListView onelist, twolist;
	private SetTypeAdapter adapter;
	private SetTypesAdapter adapters;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_type);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.type_exit);
		exit.setOnClickListener(this);
		onelist = (BounceListView) findViewById(R.id.type_one);
		twolist = (BounceListView) findViewById(R.id.type_two);
		adapter = new SetTypeAdapter(this);
		adapters = new SetTypesAdapter(this);
		onelist.setAdapter(adapter);
		twolist.setAdapter(adapters);
		// The dialog opened here is closed by whichever of the two tasks ends the chain.
		LoadDialog.getInstance().showDialog(context);
		new TypeTask().execute("0");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_exit:
			this.finish();
			break;
		}
	}

	/**
	 * Fetches top-level categories and, on a non-empty success, starts TypesTask for the first
	 * category so the second list is never empty at start.
	 */
	class TypeTask extends AsyncTask<String, Void, InvokeResult<List<SetTypeBean>>> {

		@Override
		protected InvokeResult<List<SetTypeBean>> doInBackground(String... params) {
			return HttpPara.HttpSetType(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<SetTypeBean>> result) {
			super.onPostExecute(result);
			// A null result means the request produced nothing, so a generic message is shown and
			// the chain stops here.
			if (result == null) {
				MyToast.makeText(SetTypeActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			} else {
				if ("SUCCESS".equals(result.result)) {
					adapter.setList(result.data);
					if (result.data != null && result.data.size() > 0) {
						// The id is turned into a string because the task takes String parameters,
						// e.g. id 12 becomes "12".
						new TypesTask().execute(result.data.get(0)._id + "");
					} else {
						LoadDialog.getInstance().cancelDialog();
					}
				} else {
					MyToast.makeText(SetTypeActivity.this, "服务器出错！", Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}
			}
		}
	}

	/**
	 * Last step of the loading chain, so it always closes the loading dialog, whatever the
	 * outcome.
	 */
	class TypesTask extends AsyncTask<String, Void, InvokeResult<List<SetTypeBean>>> {

		@Override
		protected InvokeResult<List<SetTypeBean>> doInBackground(String... params) {
			return HttpPara.HttpSetType(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<SetTypeBean>> result) {
			super.onPostExecute(result);
			// Closed before the result checks so that no branch leaves the dialog open.
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(SetTypeActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					adapters.setList(result.data);
				} else {
					MyToast.makeText(SetTypeActivity.this, "服务器出错！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	//设置二级类别列表
	public void setTypes(List<SetTypeBean> list) {
		adapters.setList(list);
	}
	//设置聊天界面的提醒
	public void setNotice() {
		// The stored value is a JSON object whose int fields act as flags, where 1 means that
		// setup step is still missing.
		SharedPreferences sp =context.getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
		String resultStr = sp.getString(Config.OFFSETTINGSMSG, "");
		if (resultStr != null && resultStr.length() > 0) {
			NewOrderPointeBean bean = JsonUtil.paraseObject(resultStr, new TypeToken<NewOrderPointeBean>() {}.getType());
			// Clears the shop-category flag and writes it back with a synchronous commit, so later
			// reads of the preference see it as done.
			if(bean!=null&&bean.shopCate ==1){
				bean.shopCate =0;
				SharedPreferences.Editor edit=sp.edit();
				edit.putString(Config.OFFSETTINGSMSG,JsonUtil.toJSON(bean));
				edit.commit();
			}
			if (bean != null) {
				LinkmanManager linkmanManager = new LinkmanManager(this);
				int setnum =0;
				String sign="";
				// Each matching flag overwrites sign, so the last matching check wins while setnum
				// counts them all. For example, noProduct=1 and address=1 give the address text
				// with setnum 2.
				if (bean.noProduct == 1) {
					sign="您还没有上架的产品,赶快去添加吧!";
					setnum++;
				}
				if (bean.imgUrl == 1) {
					sign="您还没有设置店铺图片,赶快去设置吧!";
					setnum++;
				}
				if (bean.shopCate ==1) {
					sign="您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
					setnum++;
				}
				if (bean.delivery ==1) {
					sign="您的外送时间段未设置，顾客不能下订单！快去设置吧！";
					setnum++;
				}
				if (bean.traffic ==1) {
					sign="您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
					setnum++;
				}
				if (bean.address ==1) {
					sign="您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
					setnum++;
				}
				Intent intent =new Intent();
				intent.setAction(Config.OFFSETTINGSMSG_DELETE);
				intent.putExtra(Config.OFFSETTINGSMSG_DELETE, sign);
				// The same intent goes out both system-wide and through LocalBroadcastManager, so
				// receivers registered either way get it. With no flags set, sign is empty.
				this.context.sendBroadcast(intent);
				LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
				// With any missing step, a system contact on page 4 carries the reminder.
				// Otherwise the page-4 entry is removed, which matches the page set here.
				if (setnum > 0) {
					TcpUsersBean usersBean = new TcpUsersBean();
					TcpUserIdBean tcpUseridBean = new TcpUserIdBean();
					if (bean != null) {
						usersBean.chatDate = bean.createTime;
						tcpUseridBean.signature = sign;
						tcpUseridBean.number = 0;
					} else {
						tcpUseridBean.signature = "还没有通知哦！";
						tcpUseridBean.number = 0;
					}
					usersBean.isFollow = "off";
					usersBean.page = 4;
					tcpUseridBean.nick = "设置提醒";
					tcpUseridBean.onOffLine = "on";
					tcpUseridBean._id = "设置提醒";
					usersBean._userId = tcpUseridBean;
					linkmanManager.addSystem(usersBean);
				} else {
					linkmanManager.remove(4);
				}
			}
		}
	}
}
