/*
 * Shows learning content: a list of articles and an image gallery, both filled from the single
 * HttpPara.HttpLeaning call made by LeaningTask. The articles go to the list adapter, which also
 * receives the embedded WebView. Every image of every recommend and every article becomes one
 * gallery entry, carrying the image url and the id of the item that owns it. Tapping a gallery
 * entry loads that id's article page into the WebView. The exit button and the Back key hide the
 * WebView first when it is visible, and only otherwise leave the screen.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.LeaningAdapter;
import com.solvetra.o2o.business.adapter.LeaningGalleryAdapter;
import com.solvetra.o2o.business.bean.LeaningBean;
import com.solvetra.o2o.business.bean.LeaningGalleryBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.uictrl.ImageAdapter;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyGallery;
import com.solvetra.o2o.business.uictrl.MyListView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeaningActivity extends MyInitActivity implements View.OnClickListener {
	
	private Context context;
	
	public MyListView list;
	public MyGallery img;
	public ImageView exit;
	public WebView web;
	
	LeaningAdapter adapter;
	
	/**
	 * LeaningTask replaces this list with a new one. The gallery click handler always reads the
	 * current list.
	 */
	List<LeaningGalleryBean> galleryList;
	LeaningGalleryAdapter gAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_leaning);
		context = this;
		init();
	}
	
	private void init(){
		img = (MyGallery) findViewById(R.id.leaning_img);
		list = (MyListView) findViewById(R.id.leaning_list);
		web = (WebView) findViewById(R.id.leaning_web);
		
		exit = (ImageView) findViewById(R.id.leaning_exit);
		exit.setOnClickListener(this);
		
		adapter = new LeaningAdapter(this,web);
		list.setAdapter(adapter);
		LoadDialog.getInstance().showDialog(context);
		new LeaningTask().execute();
		
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = web.getSettings();
		// Wide viewport plus overview mode scales pages to the screen width. JavaScript and
		// built-in zoom are turned on for the article pages.
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setJavaScriptEnabled(true); 
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebViewClient() {  
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                    view.loadUrl(url);  
                    return true;  
            }  
           public void onReceivedError(WebView view, int errorCode,  
                   String description, String failingUrl) {  
    	       // Load failures only show a toast with the WebView's description; the view stays
    	       // visible.
    	       MyToast.makeText(LeaningActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show(); 
           }
       });
		// LOAD_NO_CACHE makes every page load come from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		
		galleryList = new ArrayList<LeaningGalleryBean>();
		gAdapter = new LeaningGalleryAdapter(this);
        img.setAdapter(gAdapter);
        img.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The modulo folds any position back into the list's range. For example, with 4
				// entries, position 9 picks index 1 and opens that entry's article id.
				loadWebView(galleryList.get(position%galleryList.size()).id);
			}
        	
        });
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leaning_exit:
			// If an article is showing, the exit button animates the WebView out, hides it and
			// clears it rather than leaving. Otherwise it finishes with the back transition.
			if(web.getVisibility()==View.VISIBLE){
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.product_back_exit);
				web.startAnimation(animation);
				web.setVisibility(View.GONE);
				web.clearView();
			}else{
				finish();
				overridePendingTransition(R.anim.product_back_enter,R.anim.product_back_exit);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds a gallery adapter whose getView creates a new AsyncImageView on each call, without
	 * reusing convertView. The url is made of Config.ImgServer, the entry and Config.ImgLast, and
	 * each view is fixed at 100 by 150.
	 */
	public BaseAdapter createGalleryAdapter(){
		BaseAdapter adapter = new BaseAdapter(){

			@Override
			public int getCount() {
				return galleryList.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView img = new AsyncImageView(LeaningActivity.this);
				img.setUrl(Config.ImgServer
						+ galleryList.get(position)
						+ Config.ImgLast);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(new Gallery.LayoutParams(100, 150));
				return img;
			}
			
		};
		return adapter;
	}	
	
	
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * doInBackground hands back the first list it was given, unchanged. onPostExecute swaps the
	 * gallery to an ImageAdapter over those strings and builds reflected images, or shows a
	 * network toast when the result is null.
	 */
	class ImgTask extends AsyncTask<List<String>, Void, List<String>> {

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(LeaningActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
			} else {
				ImageAdapter adapter = new ImageAdapter(LeaningActivity.this, result);
				img.setAdapter(adapter);
				adapter.createReflectedImages();
			}
		}

		@Override
		protected List<String> doInBackground(List<String>... params) {
			List<String> list = new ArrayList<String>();

			return params[0];
		}

	}	
	
	public class LeaningTask extends AsyncTask<Void, Void, LeaningBean> {

		@Override
		protected void onPostExecute(LeaningBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result only logs, and the list and gallery keep whatever they showed before.
			if (result == null) {
				Log.e("ManagerProductActivity", "menu null");
			} else {					
				adapter.setList(result.articles);
				// Recommends are added before articles, one entry per image. For example, one
				// recommend with 2 images and one article with 1 image give 3 entries, and the
				// first two carry the recommend's id.
				galleryList = new ArrayList<LeaningGalleryBean>();
				// When both lists are empty, gAdapter is not updated, even though galleryList has
				// been replaced with an empty list.
				if(result.recommends.size() > 0 || result.articles.size() > 0){
					for(int i = 0 ; i < result.recommends.size() ; i ++){
						if(result.recommends.get(i).imgUrls.size() > 0){
							for(int j = 0 ; j < result.recommends.get(i).imgUrls.size() ; j ++){
								LeaningGalleryBean temp = new LeaningGalleryBean();
								temp.imgUrls = result.recommends.get(i).imgUrls.get(j).url;
								temp.id = result.recommends.get(i)._id;
								galleryList.add(temp);
							}
						}
					}
					
					for(int i = 0 ; i < result.articles.size() ; i ++){
						if(result.articles.get(i).imgUrls.size() > 0){
							for(int j = 0 ; j < result.articles.get(i).imgUrls.size() ; j ++){
								LeaningGalleryBean temp = new LeaningGalleryBean();
								temp.imgUrls = result.articles.get(i).imgUrls.get(j).url;
								temp.id = result.articles.get(i)._id;
								galleryList.add(temp);
							}
						}
					}
					gAdapter.setList(galleryList,true);
				}
			}
		}

		@Override
		protected LeaningBean doInBackground(Void... params) {
			return HttpPara.HttpLeaning();
		}

	}
	
	public void loadWebView(int id){
		// The article page url is Config.ApiServer + "/article/" + id. The WebView is made visible
		// at once, before the page finishes loading.
		web.loadUrl(Config.ApiServer+"/article/" + id);
		web.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the WebView and consumes the key. Unlike the exit button, it plays no
		// animation and does not clear the view.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(web.getVisibility()==View.VISIBLE)){
			web.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fetches HTML for params[0] through HttpLeaningWeb, removes every "text-align:left" from it,
	 * and loads it with a null base URL and an enter animation. A null result shows the msg0 toast
	 * instead.
	 */
	public class WebTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0 ,Toast.LENGTH_LONG).show();
			} else {
				String html =  result.replaceAll("text-align:left", "");
		        System.out.println("result111=" + html);
				web.loadDataWithBaseURL(null, html, "text/html", "utf-8","");
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.product_anim_enter);
				web.startAnimation(animation);
				web.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpPara.HttpLeaningWeb(params[0]);
		}
		
	}
}
