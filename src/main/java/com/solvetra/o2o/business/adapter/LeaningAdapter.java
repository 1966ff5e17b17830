/*
 * Lists learning items as rows with a title and thumbnail; tapping a row asks the hosting
 * LeaningActivity to load that item's page. WebTask fetches the page's HTML in the background and
 * shows it in the WebView passed to the second constructor. WebTask therefore needs that
 * constructor, since with the one-argument constructor web stays null.
 */
package com.solvetra.o2o.business.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.LeaningsBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.ui.LeaningActivity;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LeaningAdapter extends BaseAdapter {
	Context context;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	List<LeaningsBean> vector;// 原图
	ViewHolder holder;
	WebView web;
	public LeaningAdapter(Context context) {
		vector = new ArrayList<LeaningsBean>();
		this.context = context;
	}
	
	public LeaningAdapter(Context context,WebView web) {
		vector = new ArrayList<LeaningsBean>();
		this.context = context;
		this.web = web;
	}

	public void setList(List<LeaningsBean> list) {
		// Keeps the given list itself rather than a copy, then redraws.
		vector = list;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_leaning, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaningsBean bean = vector.get(position);
		holder.text.setText(bean.title);
		// Only the first image is shown, as a server path wrapped in Config.ImgServer and
		// Config.ImgLast; an item without images loads an empty address.
		if(bean.imgUrls!=null&&bean.imgUrls.size()>0){

			ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrls.get(0).url+Config.ImgLast,
					holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}else{
			ImageLoader.getInstance().displayImage("",holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}
		
		// A new listener is set on every bind, so the captured final position always matches the
		// row a recycled view now shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The adapter's context must be a LeaningActivity, or this cast fails.
				LeaningActivity activity = (LeaningActivity) context;
				activity.loadWebView(vector.get(position)._id);
			}
		});
		return convertView;
	}

	class ViewHolder {
		AsyncImageView img;
		TextView text;
		LinearLayout layout;

		public ViewHolder(View view) {
			text = (TextView) view.findViewById(R.id.leaning_text);
			img = (AsyncImageView) view.findViewById(R.id.leaning_img);
			layout = (LinearLayout) view.findViewById(R.id.leaning_layout);
		}
	}
	// 获取服务器响应信息
	public class WebTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// A null return means no response and is handled in onPostExecute.
			return HttpPara.HttpLeaningWeb(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context,
						R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			// Removes every text-align:left occurrence from the HTML, then loads it as UTF-8 with
			// no base URL.
			result = result.replaceAll("text-align:left", "");
			web.loadDataWithBaseURL(null, result, "text/html", "utf-8", "");
			// 加载动画
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.product_anim_enter);
			// The WebView is animated in and made visible only after its content has been loaded.
			web.startAnimation(animation);
			web.setVisibility(View.VISIBLE);
		}
	}
}
