/*
 * Collects a shop name plus photos of an identity card and a business licence, then submits them
 * to register a merchant account. init wires the views and reads the signup extras, and in "two"
 * mode NameTask preloads the shop name. Tapping a photo slot calls showImg, which records the slot
 * in number and opens a bottom dialog. The camera or gallery result comes back through
 * onActivityResult, which stores the image path in fileList at that slot. The submit button
 * validates the name and paths, then RegisterOkTask compresses the chosen images to cache files
 * and uploads them with the form fields off the UI thread.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.LoginNameBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.LoginRegisterOkDialog;
import com.solvetra.o2o.business.uictrl.MyAsyncImageView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.FileUtil;
import com.solvetra.o2o.business.util.ImageCompressUtil;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.solvetra.o2o.business.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginRegisterOkActivity extends MyActivity implements View.OnClickListener {
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private ImageView exit;
	private EditText name;
	private Button ok;
	/**
	 * Photo slots 0 to 3 run in parallel across img, text and fileList. A slot's placeholder text
	 * is hidden once its image is shown, and fileList holds the chosen local file path, which is
	 * null until a photo is picked. init looks up only slots 0 and 2.
	 */
	private MyAsyncImageView img[] = new MyAsyncImageView[4];
	private TextView text[] = new TextView[4];
	private String[] fileList = new String[4];
	String phone = "";
	String password = "";
	String isRecommended = "";
	String recommCode = "";
	String nameStr = "";
	String registerok = "";
	/**
	 * This flag is static, so every instance of this screen shares it. It is cleared when a
	 * RegisterOkTask starts and set back in onPostExecute, so a second tap on submit while an
	 * upload runs starts no second task.
	 */
	private static boolean canSubmit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_registerok);

		context = this;

		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.registerok_exit);
		exit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.registerok_ok);
		ok.setOnClickListener(this);
		name = (EditText) findViewById(R.id.registerok_name);
		img[0] = (MyAsyncImageView) findViewById(R.id.registerok_img1);
		img[0].setOnClickListener(this);
		img[2] = (MyAsyncImageView) findViewById(R.id.registerok_img3);
		img[2].setOnClickListener(this);
		text[0] = (TextView) findViewById(R.id.registerok_text1);
		text[0].setOnClickListener(this);
		text[2] = (TextView) findViewById(R.id.registerok_text3);
		text[2].setOnClickListener(this);
		// These four extras are only carried along: they go back out on exit, and into the upload
		// in the non-"two" mode.
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		isRecommended = getIntent().getStringExtra("isRecommended");
		recommCode = getIntent().getStringExtra("recommCode");
		// In "two" mode the name is fetched once, when the screen is created, so returning from
		// the camera or gallery keeps what the user typed.
		registerok = getIntent().getStringExtra("registerok");
		// Calling equals on the literal keeps a missing extra (null) from throwing, and any value
		// other than "two" selects the full registration path.
		if ("two".equals(registerok)) {
			LoadDialog.getInstance().showDialog(context);
			new NameTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerok_exit:
			// Returns to LoginRegisterActivity with the signup values this screen received, then
			// closes this screen.
			Intent intent = new Intent(LoginRegisterOkActivity.this,
					LoginRegisterActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("password", password);
			intent.putExtra("isRecommended", isRecommended);
			intent.putExtra("recommCode", recommCode);
			startActivity(intent);
			finish();
			break;

		case R.id.registerok_ok:
			System.out.println(JsonUtil.toJSON(fileList));
			// Checks run in order and stop at the first failure: an empty name, then no
			// identity-card path in slot 0, then neither slot 2 nor slot 3 filled.
			if (name.getText().length() < 1) {
				MyToast.makeText(context, "店铺名不能为空", Toast.LENGTH_LONG).show();
			} else if (fileList[0] == null) {
				MyToast.makeText(context, "您需要上传身份证照片", Toast.LENGTH_LONG).show();
			} else if (fileList[2] == null && fileList[3] == null) {
				MyToast.makeText(context, "您需要上传营业执照照片", Toast.LENGTH_LONG).show();
			} else {
				// The load dialog is shown before the canSubmit test, and only
				// RegisterOkTask.onPostExecute dismisses it.
				LoadDialog.getInstance().showDialog(context);
				if (canSubmit) {
					canSubmit = false;
					new RegisterOkTask().execute();
				}
			}
			break;

		case R.id.registerok_img1:
			showImg(0);
			break;

		case R.id.registerok_text1:
			showImg(0);
			break;

		case R.id.registerok_img3:
			showImg(2);
			break;

		case R.id.registerok_text3:
			showImg(2);
			break;

		}
	}

	/**
	 * Fetches the stored name over HTTP off the UI thread, then dismisses the load dialog on the
	 * UI thread and fills the name field only when result is "SUCCESS". A null result shows the
	 * msg0 string, and any other result leaves the field as it was.
	 */
	class NameTask extends AsyncTask<Void, Void, InvokeResult<LoginNameBean>> {
		@Override
		protected InvokeResult<LoginNameBean> doInBackground(Void... params) {
			return HttpPara.HttpLoginName();
		}

		@Override
		protected void onPostExecute(InvokeResult<LoginNameBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				name.setText(result.data.name);
			}
		}
	}

	/**
	 * Both branches build the same two file parts, idCard from slot 0 and busLicense from slot 2,
	 * and differ only in form fields and endpoint. "two" sends just shopName to
	 * HttpLoginRegisterOkSet, while the other mode sends mobile, password, the recommendation
	 * fields and shopName to HttpLoginRegisterOk.
	 */
	class RegisterOkTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			InvokeResult<String> result;

			if ("two".equals(registerok)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shopName", name.getText().toString().trim());

				Map<String, File> fileMap = new HashMap<String, File>();
				// Each image is recompressed into photo.png under its own cache folder, so the
				// fixed name means each submission overwrites the previous file of that kind.
				String strCard = FileUtil.GetCachePath(context,
						"solvetra_business_idcard");
				ImageCompressUtil.compressBmpToFile(fileList[0], new File(
						strCard + "/photo.png"));
				fileMap.put("idCard", new File(strCard + "/photo.png"));
				String strBuslicense = FileUtil.GetCachePath(context,
						"solvetra_business_buslicense");
				ImageCompressUtil.compressBmpToFile(fileList[2], new File(
						strBuslicense + "/photo.png"));
				fileMap.put("busLicense", new File(strBuslicense + "/photo.png"));

				result = HttpPara.HttpLoginRegisterOkSet(map, fileMap);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", phone);
				map.put("password", password);
				map.put("isRecommended", isRecommended);
				map.put("recommCode", recommCode);
				map.put("shopName", name.getText().toString().trim());

				Map<String, File> fileMap = new HashMap<String, File>();
				String strCard = FileUtil.GetCachePath(context,
						"solvetra_business_idcard");
				ImageCompressUtil.compressBmpToFile(fileList[0], new File(
						strCard + "/photo.png"));
				fileMap.put("idCard", new File(strCard + "/photo.png"));
				String strBuslicense = FileUtil.GetCachePath(context,
						"solvetra_business_buslicense");
				ImageCompressUtil.compressBmpToFile(fileList[2], new File(
						strBuslicense + "/photo.png"));
				fileMap.put("busLicense", new File(strBuslicense + "/photo.png"));

				result = HttpPara.HttpLoginRegisterOk(map, fileMap);
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// canSubmit is reset for every outcome, including null and failure codes, so the user
			// can submit again after an error.
			canSubmit = true;
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "提交注册成功！将在1-2天内审核完毕，届时将会发短信通知您！",
						Toast.LENGTH_LONG).show();
				// On success the phone number is saved under "phone" in Config.BUSINESS_SP.
				// LoginResetActivity reads that same key to prefill its phone field.
				SharedPreferences sp = getSharedPreferences(Config.BUSINESS_SP,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("phone", phone);
				edit.commit();
				finish();
			} else if ("2".equals(result.result)) {
				MyToast.makeText(context, "身份证或营业执照上传失败！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(context, "注册失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Holds the slot chosen by the last showImg call. onActivityResult reads it to decide which
	 * fileList entry and image view receive the picked photo.
	 */
	int number = 0;

	/**
	 * Opens LoginRegisterOkDialog pinned to the bottom of the window with the animation style.
	 * After show(), it sets the dialog window's width to the default display's width.
	 */
	public void showImg(int number) {
		this.number = number;
		LoginRegisterOkDialog dialog = new LoginRegisterOkDialog(this,
				R.style.dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.animation);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		System.out.println(p.width);
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * The last camera or gallery image and its file path; each result overwrites both.
	 */
	Bitmap bitmap;
	String img_path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed picks change nothing. Any exception while handling a result is
		// logged, and fileList stays as it was.
		if (resultCode == RESULT_OK) {
			try {

				switch (requestCode) {

				case 1: // 照相
					// The camera case needs mounted external storage. It writes the bitmap from
					// the "data" extra as a full-quality JPEG under /sdcard/myImage/, named from
					// the current time formatted as yyyyMMdd_hhmmss plus ".jpg". When storage is
					// not mounted, the method returns at once and skips both the slot update and
					// the super call.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						DateFormat df = new DateFormat();
						String name = df.format("yyyyMMdd_hhmmss",
								Calendar.getInstance(Locale.CHINA))
								+ ".jpg";
						bitmap = (Bitmap) data.getExtras().get("data");
						FileOutputStream out = null;
						File file = new File("/sdcard/myImage/");
						file.mkdirs();
						img_path = "/sdcard/myImage/" + name;
						try {
							out = new FileOutputStream(img_path);
							bitmap.compress(Bitmap.CompressFormat.JPEG,
									100, out);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								out.flush();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						return;
					}
					break;

				case 2: // 相册
					// The gallery case resolves the content Uri to a file path with UriUtil and
					// keeps a bitmap scaled by compressBySize with bounds of 1000 and 1000. The
					// slot below still shows the image from img_path, not from this bitmap.
					Uri uri = data.getData();
					img_path = UriUtil.getPath(context, uri);
					getContentResolver();

					bitmap = ImageCompressUtil.compressBySize(img_path,
							1000, 1000);
					break;
				}

				System.out
						.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
				switch (number) {
				case 0:
					ImageLoader.getInstance().displayImage(
							"file://" + img_path, img[0],
							OptionsUtil.getOptions(), animateFirstListener);
					System.out.println("img_path=" + img_path);
					fileList[0] = img_path;
					img[0].setVisibility(View.VISIBLE);
					text[0].setVisibility(View.INVISIBLE);
					break;
				case 1:
					ImageLoader.getInstance().displayImage(
							"file://" + img_path, img[number],
							OptionsUtil.getOptions(), animateFirstListener);
					fileList[1] = img_path;
					img[1].setVisibility(View.VISIBLE);
					text[1].setVisibility(View.INVISIBLE);
					break;
				case 2:
					ImageLoader.getInstance().displayImage(
							"file://" + img_path, img[number],
							OptionsUtil.getOptions(), animateFirstListener);
					fileList[2] = img_path;
					img[2].setVisibility(View.VISIBLE);
					text[2].setVisibility(View.INVISIBLE);
					break;
				case 3:
					ImageLoader.getInstance().displayImage(
							"file://" + img_path, img[number],
							OptionsUtil.getOptions(), animateFirstListener);
					fileList[3] = img_path;
					img[3].setVisibility(View.VISIBLE);
					text[3].setVisibility(View.INVISIBLE);
					break;
				}
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can ask for the keyboard to be hidden, and the bounds are
		// strict, so a touch on the border counts as outside. For example, a field at left 40, top
		// 200, 300 wide and 80 high spans x 40 to 340 and y 200 to 280. A touch at (100, 250)
		// returns false, and one at (100, 300) returns true.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// When nothing has focus, or the focused view is not an EditText, the keyboard is not
		// hidden.
		return false;
	}
}
