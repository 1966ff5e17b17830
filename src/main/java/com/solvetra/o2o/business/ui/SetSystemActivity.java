/*
 * Shows the system settings screen with expandable function and feedback panels, a store rating
 * link, a feedback form and an update check. onStart reads the installed version name and code
 * from PackageManager, displays the name, and keeps the code for VersionTask. onClick toggles the
 * panels through functionBoo and adviceBoo, opens the market page, or starts SuggestTask or
 * VersionTask behind the shared loading dialog. Both tasks cancel that dialog in onPostExecute and
 * handle a null result or a set b flag with toasts before acting on the result code.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.UpdateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统设置界面
 * 
 */
public class SetSystemActivity extends MyActivity implements OnClickListener {
	private Context context;// 上下文对象
	private ImageView exit;// 退出ImageView
	private LinearLayout score;// 评分LinearLayout
	private LinearLayout function;// 功能介绍LinearLayout
	private LinearLayout advice;// 意见反馈
	private ImageView scoreImg;// 评分点击图标
	private ImageView functionImg;// 功能介绍点击图标
	private ImageView adviceImg;// 意见反馈点击图标
	private ImageView versionImg;// 版本更新点击图标
	private TextView functionText;// 功能介绍文本信息
	private TextView adviceText;// 意见反馈文本信息
	private Button adviceOk;// 意见反馈确定提交按钮
	private LinearLayout adviceLayout;// 意见反馈布局
	private LinearLayout adviceTop;// 意见反馈
	private LinearLayout functionTop;// 功能介绍
	private LinearLayout scoreTop;// 评分
	private LinearLayout versionTop;// 检查新版本
	private LinearLayout version;// 检查新版本LinearLayout
	private TextView versions;// 检查新版本信息

	private boolean scoreBoo = false;// 评分状态
	private boolean functionBoo = false;// 功能介绍状态
	private boolean adviceBoo = false;// 意见反馈状态
	private boolean versionBoo = false;// 版本更新状态

	/**
	 * These defaults stay in place when the package lookup fails, so the screen then shows V0.0
	 * and the update check sends "-1".
	 */
	private String versionStr = "0.0";// 当前版本名
	private int versionCode = -1;// 当前版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_system);
		context = this;
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.system_exit);
		exit.setOnClickListener(this);
		score = (LinearLayout) findViewById(R.id.system_score);
		function = (LinearLayout) findViewById(R.id.system_function);
		advice = (LinearLayout) findViewById(R.id.system_advice);

		scoreImg = (ImageView) findViewById(R.id.system_score_img);
		functionImg = (ImageView) findViewById(R.id.system_function_img);
		adviceImg = (ImageView) findViewById(R.id.system_advice_img);
		versionImg = (ImageView) findViewById(R.id.system_version_img);

		functionText = (TextView) findViewById(R.id.system_function_text);
		adviceText = (TextView) findViewById(R.id.system_advice_text);
		adviceOk = (Button) findViewById(R.id.system_advice_ok);
		adviceOk.setOnClickListener(this);

		adviceLayout = (LinearLayout) findViewById(R.id.system_advice_layout);

		adviceTop = (LinearLayout) findViewById(R.id.system_advice_top);
		adviceTop.setOnClickListener(this);
		functionTop = (LinearLayout) findViewById(R.id.system_function_top);
		functionTop.setOnClickListener(this);
		scoreTop = (LinearLayout) findViewById(R.id.system_score_top);
		scoreTop.setOnClickListener(this);
		versionTop = (LinearLayout) findViewById(R.id.system_version_top);
		versionTop.setOnClickListener(this);

		version = (LinearLayout) findViewById(R.id.system_version);

		versions = (TextView) findViewById(R.id.system_versions);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The version is re-read each time the screen starts; the code is later sent as text by
		// VersionTask, and the name is shown with a V prefix, e.g. 1.2.0 becomes V1.2.0.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionStr = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		versions.setText("V" + versionStr);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.system_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter,
					R.anim.product_back_exit);
			break;
		case R.id.system_version_top:
			LoadDialog.getInstance().showDialog(context);
			new VersionTask().execute();
			break;
		case R.id.system_score_top://跳转到market中对应的App，做评分功能
			try {
				 // The URI opens the app's own store listing through the market scheme. If no
				 // installed app handles it, startActivity throws ActivityNotFoundException, which
				 // the catch turns into a toast.
				 Uri uri = Uri.parse("market://details?id=" + getPackageName());
				 intent = new Intent(Intent.ACTION_VIEW, uri);
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(intent);
			    } catch (Exception e) {
			    	MyToast.makeText(context, "你不能评论！", Toast.LENGTH_LONG).show();
			    }
			break;
		case R.id.system_function_top:
			// Flips the panel state, then sets the icon, text visibility and background together
			// so all three match the flag.
			functionBoo = functionBoo ? false : true;
			if (functionBoo) {
				functionImg.setImageResource(R.drawable.system_top_img);
				functionText.setVisibility(View.VISIBLE);
				function.setBackgroundResource(R.drawable.text_pressed_border);
			} else {
				functionImg.setImageResource(R.drawable.system_bottom);
				functionText.setVisibility(View.GONE);
				function.setBackgroundResource(R.drawable.system_top_select);
			}
			break;
		case R.id.system_advice_top:
			// Same toggle as the function panel, applied to the feedback input layout.
			adviceBoo = adviceBoo ? false : true;
			if (adviceBoo) {
				adviceImg.setImageResource(R.drawable.system_top_img);
				adviceLayout.setVisibility(View.VISIBLE);
				advice.setBackgroundResource(R.drawable.text_pressed_border);
			} else {
				adviceImg.setImageResource(R.drawable.system_bottom);
				adviceLayout.setVisibility(View.GONE);
				advice.setBackgroundResource(R.drawable.system_top_select);
			}
			break;
		case R.id.system_advice_ok:
			// Whitespace-only input counts as empty and is rejected before any request; the sent
			// content is the trimmed text, e.g. "  slow  " is sent as "slow".
			if ("".equals(adviceText.getText().toString().trim())) {
				MyToast.makeText(SetSystemActivity.this, "意见不能为空",
						Toast.LENGTH_LONG).show();
			} else {
				// The request map carries the trimmed text under content and a fixed from value of
				// business; SuggestTask reads only params[0].
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content", adviceText.getText().toString().trim());
				map.put("from", "business");
				LoadDialog.getInstance().showDialog(context);
				new SuggestTask().execute(map);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the feedback map off the main thread; onPostExecute checks for null, then the b flag,
	 * then the result code, in that order.
	 */
	class SuggestTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(SetSystemActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(SetSystemActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(SetSystemActivity.this,
						"意见提交成功，感谢你对我们做出的贡献，让我们携手共进，一起创造更美好的明天",
						Toast.LENGTH_LONG).show();
				// After success the flag is flipped and the panel views are reset to their
				// collapsed look, and the input is cleared so the next submission starts empty.
				adviceBoo = adviceBoo ? false : true;
				adviceImg.setImageResource(R.drawable.system_bottom);
				adviceLayout.setVisibility(View.GONE);
				advice.setBackgroundResource(R.drawable.system_top_select);
				adviceText.setText("");
			} else {
				// Any other result code shows the failure text followed by result.msg.
				MyToast.makeText(SetSystemActivity.this,
						"意见提交失败" + result.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			return HttpPara
					.HttpSetSuggest(params[0]);
		}

	}

	class VersionTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(SetSystemActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(SetSystemActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else if ("6".equals(result.result)) {
				// Codes "6" and "15" take the same path: an UpdateManager built from result.data
				// and the code as a string runs checkUpdate. Code "11" only shows a toast, and any
				// other code shows nothing.
				UpdateManager mUpdateManager = new UpdateManager(
						SetSystemActivity.this, result.data, ""
								+ result.result);
				mUpdateManager.checkUpdate();
			} else if ("15".equals(result.result)) {
				UpdateManager mUpdateManager = new UpdateManager(
						SetSystemActivity.this, result.data, ""
								+ result.result);
				mUpdateManager.checkUpdate();
			} else if ("11".equals("" + result.result)) {
				MyToast.makeText(SetSystemActivity.this, "已是最新版本",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Sends the fixed client type business with the installed version code as text, e.g.
			// code 12 is sent as "12".
			return HttpPara
					.HttpSetVersion("business", "" + versionCode);
		}

	}

}
