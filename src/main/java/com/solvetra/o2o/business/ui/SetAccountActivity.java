/*
 * Shows the merchant's account page (avatar, shop name and mobile number), taken from a SetBean
 * passed in the "set" extra or, when none arrived, fetched by SetTask. Row clicks open the avatar
 * picker dialog, the phone and password screens, or log out through LogoutTask, which quits the
 * shared socket once the server accepts. A captured or picked photo's path is stored in fileStr,
 * which onActivityResult hands to TouTask for upload, and which onStart checks so it does not
 * reload over the preview. After a successful upload TouTask broadcasts the change, marks the
 * avatar item done in the stored settings checklist and adds or removes the settings reminder
 * entry.
 */
package com.solvetra.o2o.business.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.service.BasicSocket;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.SetTouDialog;
import com.solvetra.o2o.business.util.FileUtil;
import com.solvetra.o2o.business.util.ImageCompressUtil;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetAccountActivity extends MyActivity implements View.OnClickListener {
	private Context context;
	private ImageView exit;
	private LinearLayout head, mobile,quit;
private LinearLayout pass;
	
	private AsyncImageView img;
	private TextView title, phone;
	
	/**
	 * Holds the SetBean from the last successful SetTask; it is replaced as a whole, never merged.
	 */
	private SetBean bean=new SetBean();
	

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account);
		
		context = this;
		
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no "set" extra, b is null and the data is fetched from the server instead.
		SetBean b=(SetBean)getIntent().getSerializableExtra("set");
		// Once a photo has been chosen fileStr is non-empty, so later starts return here and the
		// server image and texts are not reloaded over the local preview.
		if(fileStr.length()>0){
			return;
		}
		if(b!=null){
			if(b.imgUrl!=null&&b.imgUrl.length()>0){
				// The URL is built as ImgServer + relative path + ImgLast; a null or empty path
				// leaves the view's current image.
				img.setUrl(Config.ImgServer+b.imgUrl+Config.ImgLast);
			}
			if(b._shopId!=null){
				// A null name shows the placeholder; a null _shopId leaves the title text
				// untouched.
				title.setText(b._shopId.name==null ? "暂无店名信息" : b._shopId.name);
			}
			phone.setText(b.mobile==null ? "暂无手机号码信息" : b.mobile);
		}else{
			// SetTask.onPostExecute cancels this dialog on every outcome.
			LoadDialog.getInstance().showDialog(context);
			new SetTask().execute();
		}
	}
	
	// 控件初始化
	private void init() {
		exit = (ImageView) findViewById(R.id.account_exit);
		exit.setOnClickListener(this);
		head = (LinearLayout) findViewById(R.id.accout_head);
		head.setOnClickListener(this);
		mobile = (LinearLayout) findViewById(R.id.account_mobile);
		mobile.setOnClickListener(this);
		pass = (LinearLayout) findViewById(R.id.account_pass);
		pass.setOnClickListener(this);
		img = (AsyncImageView) findViewById(R.id.account_img);
		title = (TextView) findViewById(R.id.account_title);
		phone=(TextView)findViewById(R.id.account_phone);
		quit=(LinearLayout)findViewById(R.id.account_quit);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.account_exit:
			finish();
			overridePendingTransition(R.anim.product_back_enter, R.anim.product_back_exit);
			break;
		case R.id.accout_head://头像图片
			SetTouDialog dialog = new SetTouDialog(this, R.style.dialog);
			Window window = dialog.getWindow();
			/* 上下动画效果 */
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.animation);
			dialog.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			System.out.println(lp.width);
			dialog.getWindow().setAttributes(lp);
			break;
		case R.id.account_mobile:
			Intent phoneIntent = new Intent(this,SetPhoneActivity.class);
			// Passes whatever text is shown, which is the placeholder when no mobile number is
			// known.
			phoneIntent.putExtra("phone", this.phone.getText().toString());
			startActivity(phoneIntent);
			break;
		case R.id.account_pass:
			Intent passIntent = new Intent(this,SetPassActivity.class);
			startActivity(passIntent);
			break;
		case R.id.account_quit://退出登录
			// The login screen is started and this activity finished right away, so LogoutTask's
			// result is handled after this screen is gone.
			Intent loginIntent = new Intent(this,LoginActivity.class);
			startActivity(loginIntent);
			LoadDialog.getInstance().showDialog(context);
			new LogoutTask().execute();
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; request code 1 is treated as a camera capture with
		// a thumbnail Bitmap in the "data" extra, and any other code as a picked image given by a
		// content Uri.
		if(resultCode==RESULT_OK){//photo
			if(requestCode == 1){//拍照
				// Without mounted external storage this returns before fileStr is set, so nothing
				// is uploaded.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        {
		            return;
		        }
		        DateFormat df = new DateFormat();
		        // The name is the current time in 12-hour format plus ".jpg", so two captures
		        // within the same second share one file name.
		        String name = df.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
		        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		        File dateDir = new File("/sdcard/myImage/");
		        dateDir.mkdirs();
		        String fileName = "/sdcard/myImage/"+name; 
		        fileStr = fileName;
		        
		        FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileName);
					// Written as JPEG at quality 100; a FileNotFoundException is only printed,
					// while fileStr already holds the path.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				img.setUrl("file://" + fileName);
			}else{
				//压缩图片
				Uri uri = data.getData();
				// The content Uri is resolved to a file path, which becomes the upload source.
				String img_path = UriUtil.getPath(context, uri);
				fileStr = img_path;
				// The preview is decoded within 500x500; only request code 2 displays it, but any
				// non-camera code still goes on to upload.
				Bitmap bitmap = ImageCompressUtil.compressBySize(img_path, 500, 500); 
				switch (requestCode) { 
		        case 2: 
		            try { 
		                    img.setImageBitmap(bitmap);  
		            } catch (Exception e) {  
		                    Log.e("Exception", e.getMessage(),e);  
		            } 
		            break; 
				}
			}
			
			// An empty fileStr shows the failure toast; otherwise the upload starts behind the
			// loading dialog.
			if(this.fileStr.length()<1){
				MyToast.makeText(this, "图片提交失败！", Toast.LENGTH_LONG).show();
			} else {
				LoadDialog.getInstance().showDialog(context);
				new TouTask().execute();
			}
		}
	}
	
	/**
	 * A null result means no response (msg0) and b == true a request error (msg1); only on success
	 * is the shared socket quit.
	 */
	class LogoutTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			if (result == null) {
				MyToast.makeText(SetAccountActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b == true) {// 访问错误
				MyToast.makeText(SetAccountActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}
			
			BasicSocket basicExample = BasicSocket.getInstance(getApplicationContext());
			basicExample.quitSocket();
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpSetLogout();
		}
		
	}
	
	/**
	 * Empty means no new avatar was chosen; set in onActivityResult, read by onStart and TouTask.
	 */
	public String fileStr="";			//所选头像图片的本地路径
	
	//下载头像
	class SetTask extends AsyncTask<Void, Void, SetBean>{

		@Override
		protected SetBean doInBackground(Void... params) {
			return HttpPara.HttpSet();
		}

		@Override
		protected void onPostExecute(SetBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			
			if (result == null) {
				MyToast.makeText(SetAccountActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b == true) {// 访问错误
				MyToast.makeText(SetAccountActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}

			// Views are filled the same way as in onStart from an incoming bean.
			bean = result;
			if(bean!=null){
				if(bean.imgUrl!=null&&bean.imgUrl.length()>0){
					img.setUrl(Config.ImgServer+bean.imgUrl+Config.ImgLast);
				}
				if(bean._shopId!=null){
					title.setText(bean._shopId.name==null ? "暂无店名信息" : bean._shopId.name);
				}
				phone.setText(bean.mobile==null ? "暂无手机号码信息" : bean.mobile);
			}
		}
	}
	
	class TouTask extends AsyncTask<Void, Void, InvokeResult<String>>{

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Both maps use the form field "imgUrl"; the chosen image is first compressed into the
			// "solvetra_business_tou" cache directory and that copy is uploaded as "photo.png".
			Map<String, File> map = new HashMap<String, File>();
			String camera_path_tou = FileUtil.GetCachePath(context, "solvetra_business_tou");
			ImageCompressUtil.compressBmpToFile(fileStr, new File(camera_path_tou+"photo.png"));
			map.put("imgUrl", new File(camera_path_tou+"/photo.png"));
			Map<String, String> name=new HashMap<String, String>();
			name.put("imgUrl", "photo.png");
			System.out.println(fileStr);
			return HttpPara.HttpSetTou(map,name);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(SetAccountActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b == true) {// 访问错误
				MyToast.makeText(SetAccountActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}
			// Only the exact string "SUCCESS" counts as a changed avatar; any other result shows
			// the failure toast.
			if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(SetAccountActivity.this, "头像更换成功!", Toast.LENGTH_LONG).show();
				
				// The same intent is sent both as a global and as a local broadcast, so receivers
				// registered either way hear of the change.
				Intent intent = new Intent();
				intent.setAction(Config.SET_ACCOUNT);
				sendBroadcast(intent);
				LocalBroadcastManager.getInstance(SetAccountActivity.this).sendBroadcast(intent);
				
				
				
				SharedPreferences sp =context.getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE);
				// The checklist is stored as JSON in BUSINESS_SP; an empty string means none is
				// stored and nothing more is done.
				String msg=sp.getString(Config.OFFSETTINGSMSG, "");
				if(msg!=null&&msg.length()>0){//商家设置信息完成情况
					NewOrderPointeBean offsettingsmsg= JsonUtil.paraseObject(msg, new TypeToken<NewOrderPointeBean>(){}.getType());
					if(offsettingsmsg!=null){
						// The avatar item is marked done by setting imgUrl to 0 and saving the
						// JSON with a synchronous commit.
						if(offsettingsmsg.imgUrl==1){
							offsettingsmsg.imgUrl=0;
							SharedPreferences.Editor editor = sp.edit();
	                        editor.putString(Config.OFFSETTINGSMSG,JsonUtil.toJSON(offsettingsmsg));
	                        editor.commit();
						}
						if(offsettingsmsg!=null){
							LinkmanManager manager=new LinkmanManager(SetAccountActivity.this);
							// Each flag equal to 1 is one unfinished item; setnum counts them and
							// sign keeps the message of the last one checked, e.g. noProduct=1 and
							// delivery=1 give setnum 2 and the delivery message.
							int setnum=0;
							String sign="";
							if(offsettingsmsg.noProduct==1){
								setnum++;
								sign="您还没有上架的产品,赶快去添加吧!";
							}
							if(offsettingsmsg.imgUrl==1){
								setnum++;
								sign="您还没有设置店铺图片,赶快去设置吧!";
							}
							if(offsettingsmsg.shopCate==1){
								setnum++;
								sign="您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
							}
							if(offsettingsmsg.delivery==1){
								setnum++;
								sign="您的外送时间段未设置，顾客不能下订单！快去设置吧！";
							}
							if(offsettingsmsg.traffic==1){
								setnum++;
								sign="您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
							}
							if(offsettingsmsg.address==1){
								setnum++;
								sign="您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
							}
							
							// The broadcast carries sign, which stays empty when no item is
							// pending.
							Intent delete = new Intent();
							delete.setAction(Config.OFFSETTINGSMSG_DELETE);
							delete.putExtra(Config.OFFSETTINGSMSG_DELETE, sign);
							context.sendBroadcast(delete);
							LocalBroadcastManager.getInstance(context).sendBroadcast(delete);
							// With items pending, a system entry with page 4, nick "设置提醒",
							// chatDate from createTime and number 0 is stored; otherwise the entry
							// for 4 is removed.
							if(setnum>0){
								TcpUsersBean tusersbean=new TcpUsersBean();
								TcpUserIdBean userIdBean=new TcpUserIdBean();
								if(offsettingsmsg!=null){
									tusersbean.chatDate=offsettingsmsg.createTime;
									userIdBean.signature=sign;
									userIdBean.number=0;
								}else{
									userIdBean.signature="还没有通知哦！";
									userIdBean.number=0;
								}
								tusersbean.isFollow="off";
								tusersbean.page=4;
								userIdBean.nick="设置提醒";
								userIdBean.onOffLine="on";
								userIdBean._id="设置提醒";
								
								tusersbean._userId=userIdBean;
								manager.addSystem(tusersbean);
							}else{
								manager.remove(4);
							}
							
						}
						
					}
				}
			} else {
				MyToast.makeText(SetAccountActivity.this, "头像更换失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
