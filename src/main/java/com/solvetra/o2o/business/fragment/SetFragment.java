/*
 * Shows the account summary (shop image, shop name and mobile number) and routes taps to the
 * account, shop, system and dialer screens. init binds the views and starts SetTask, which loads a
 * SetBean and fills the views. A SET_ACCOUNT broadcast runs SetTask again, so the summary is
 * refreshed after the account changes. The last loaded bean is stored in bean and passed to the
 * account screen when that row is tapped.
 */
package com.solvetra.o2o.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.ui.SetAccountActivity;
import com.solvetra.o2o.business.ui.SetShopActivity;
import com.solvetra.o2o.business.ui.SetSystemActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

public class SetFragment extends Fragment implements View.OnClickListener {

	private View view;
	private AsyncImageView img;
	private TextView text;
	private LinearLayout account;
	private LinearLayout shop;
	private LinearLayout system;
	private LinearLayout phone;

	/**
	 * Starts as an empty SetBean, so the account screen gets a bean even before the first load
	 * finishes; only a successful load replaces it.
	 */
	SetBean bean = new SetBean();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_tab_set, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RegReceiver();
		init();
	}

	private void init() {
		account = (LinearLayout) view.findViewById(R.id.set_account);
		account.setOnClickListener(this);
		shop = (LinearLayout) view.findViewById(R.id.set_shop);
		shop.setOnClickListener(this);
		system = (LinearLayout) view.findViewById(R.id.set_system);
		system.setOnClickListener(this);
		img = (AsyncImageView) view.findViewById(R.id.set_img);
		text = (TextView) view.findViewById(R.id.set_text);
		phone = (LinearLayout) view.findViewById(R.id.set_phone);
		phone.setOnClickListener(this);
		new SetTask().execute();
	}

	/**
	 * Loads the settings bean in the background and, on the UI thread, either shows an error toast
	 * or fills the image and text.
	 */
	class SetTask extends AsyncTask<Void, Void, SetBean> {
		@Override
		protected SetBean doInBackground(Void... params) {
			return HttpPara.HttpSet();
		}

		@Override
		protected void onPostExecute(SetBean result) {
			super.onPostExecute(result);
			// Closes the shared loading dialog on every outcome, whether the load failed or
			// succeeded.
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(getActivity(), R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(getActivity(), R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else {
				if (result != null && result.imgUrl != null
						&& result.imgUrl.length() > 0) {
					// The image URL is built by putting Config.ImgServer before the relative path
					// and Config.ImgLast after it; this is skipped when the path is null or empty.
					img.setUrl(Config.ImgServer + result.imgUrl
							+ Config.ImgLast);
				}
				// _shopId may be null, and so may its name; either case shows the no-name
				// placeholder above the mobile line.
				if(result._shopId!=null){
					text.setText((result._shopId.name == null ? "暂无店名信息"
							: result._shopId.name)
							+ "\n"
							+ (result.mobile == null ? "暂无手机号码信息"
									: result.mobile));
				}else{
					text.setText("暂无店名信息"
							+ "\n"
							+ (result.mobile == null ? "暂无手机号码信息"
									: result.mobile));
				}
				bean = result;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_account:
			Intent intent1 = new Intent(getActivity(), SetAccountActivity.class);
			Bundle bundle = new Bundle();
			if(bean!=null){
				// Passes the bean under the key "set" for SetAccountActivity to read.
				bundle.putSerializable("set", bean);
			}
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;

		case R.id.set_shop:
			Intent intent2 = new Intent(getActivity(), SetShopActivity.class);
			startActivity(intent2);
			break;

		case R.id.set_system:
			Intent intent3 = new Intent(getActivity(), SetSystemActivity.class);
			startActivity(intent3);
			break;

		case R.id.set_phone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:000-55501234"));// 打开拨号界面
			startActivity(dialIntent);
			break;
		}
	}

	/**
	 * True while the receiver is not registered; it makes registering and unregistering happen at
	 * most once each.
	 */
	public boolean isReceiver = true;
	/**
	 * 广播
	 * */
	void RegReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Config.SET_ACCOUNT);
		if (isReceiver) {
			getActivity().registerReceiver(broadcastReceiver, iFilter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.SET_ACCOUNT)) {
				// Reloads the summary so edits made on the account screen show up here.
				new SetTask().execute();
			}
		}
	};

	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	};

	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPause(getActivity());
	}

}
