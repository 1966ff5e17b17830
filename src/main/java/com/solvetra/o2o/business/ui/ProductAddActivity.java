/*
 * Lets a merchant add a new product or edit an existing one, then open a preview. On start,
 * TypeTask loads the categories and types, fills the category spinner and, when an "edit" id was
 * passed, chains EditTask to load that product into the form. Images go into the static
 * bean.imgUrls: a camera shot (request 0) or a gallery pick (request 1) is sent to the system crop
 * screen (request 2), and the cropped file path is inserted at index 4 - photoNum. Attributes and
 * parameters come back through the ProductAddInterface callbacks. Preview validates the form,
 * copies it into bean and, when needed, asks the server whether the name is taken before starting
 * ProductPreViewAddActivity.
 */
package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductAddBean;
import com.solvetra.o2o.business.bean.ProductAttributeBean;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.bean.ProductPriceBean;
import com.solvetra.o2o.business.bean.TypeRequest;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.interfaces.ProductAddInterface;
import com.solvetra.o2o.business.library.photo.PhotoInfo;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyAsyncImageView;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.uictrl.ShopAddImgDialog;
import com.solvetra.o2o.business.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.business.util.FilesUtil;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.OptionsUtil;
import com.solvetra.o2o.business.util.PopupUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: ProductAddActivity
 * @Description: 添加产品
 */
public class ProductAddActivity extends MyActivity implements View.OnClickListener,ProductAddInterface{
	/**
	 * Static so other screens can reach the product being built; onCreate replaces it with an
	 * empty bean and EditTask replaces it again with server data.
	 */
	public static ProductAddBean bean = new ProductAddBean();
	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	/**
	 * Reset to an empty list in init each time the screen is created.
	 */
	public static List<PhotoInfo> hasList;
	
	private Context context;
	private float dp;
	// 列表动画
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	public EditText name,price;
	public TextView img,settype;
	public Spinner classify;
	/**
	 * Path of the latest cropped image, set by startPhotoZoom and added to bean.imgUrls when the
	 * crop result (request 2) arrives.
	 */
	public String imgStr = "";
	/**
	 * Set by startPhotoZoom to the crop file name under FilesUtil.SDPATH.
	 */
	public String drrStr;
	public ImageView exit;
	private LinearLayout parameter,attribute;
	public Button preview;
	TypeRequest typeBean;
	List<String> typeList,bList,menuList;
	/**
	 * Four slots, so a product shows at most four images, in bean.imgUrls order.
	 */
	public MyAsyncImageView[] image = new MyAsyncImageView[4];
	/**
	 * Path of the file the camera was told to write, set in photo.
	 */
	private String pathStr = "";
	private EditText desc;
	public TextView title;
	/**
	 * Comes from the "edit" extra; -1 means a new product, and any other value is sent to
	 * HttpProductEdit by EditTask.
	 */
	public int id = -1;
	/**
	 * Name loaded by EditTask; preview skips the name check while the edited name still equals it.
	 */
	public String nameStr = "";
	public LinearLayout layoutImg;
	public TextView text;
	List<Bitmap> bitmapList;
	PopupUtil popupUtil;
	/**
	 * Slot count passed to photo; the cropped image goes to index 4 - photoNum, e.g. 4 from the
	 * first slot gives index 0 and 2 from the third slot gives index 2.
	 */
	public int photoNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add);
		context = this;
		// activity and bean are set before init so that tasks started from onStart see this
		// instance's fresh bean.
		activity = this;
		bean = new ProductAddBean();
		init();
		bitmapList = new ArrayList<Bitmap>();
	}

	private void init() {
		dp = getResources().getDimension(R.dimen.dp);
		exit = (ImageView) findViewById(R.id.add_exit);
		exit.setOnClickListener(this);
		title = (TextView) findViewById(R.id.add_title);
		parameter = (LinearLayout) findViewById(R.id.add_parameter);
		parameter.setOnClickListener(this);
		attribute = (LinearLayout) findViewById(R.id.add_attribute);
		attribute.setOnClickListener(this);
		name = (EditText) findViewById(R.id.add_name);
		settype = (TextView) findViewById(R.id.add_settype);
		settype.setOnClickListener(this);
		classify = (Spinner) findViewById(R.id.add_classify);
		img = (TextView) findViewById(R.id.add_img);
		img.setOnClickListener(this);
		price = (EditText) findViewById(R.id.add_price);
		preview = (Button) findViewById(R.id.add_preview);
		preview.setOnClickListener(this);
		image[0] = (MyAsyncImageView) findViewById(R.id.add_img_1);
		image[0].setOnClickListener(this);
		image[1] = (MyAsyncImageView) findViewById(R.id.add_img_2);
		image[1].setOnClickListener(this);
		image[2] = (MyAsyncImageView) findViewById(R.id.add_img_3);
		image[2].setOnClickListener(this);
		image[3] = (MyAsyncImageView) findViewById(R.id.add_img_4);
		image[3].setOnClickListener(this);
		text = (TextView) findViewById(R.id.add_img_text);
		layoutImg = (LinearLayout) findViewById(R.id.add_layout_img);
		desc = (EditText) findViewById(R.id.add_desc);
		typeBean = new TypeRequest();
		bList = new ArrayList<String>();
		// Stays up through TypeTask and, when editing, EditTask; one of those tasks dismisses it.
		LoadDialog.getInstance().showDialog(context);
		id = getIntent().getIntExtra("edit", -1);
		if(id != -1)
			title.setText("编辑产品");
		else
			title.setText("添加产品");
		hasList = new ArrayList<PhotoInfo>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after returning from the photo or category screens; once categories
		// and types are loaded it only redraws the images, otherwise it fetches them again.
		if(typeBean != null && typeBean.cates != null && typeBean.cates.size() >= 1 && typeBean.cateTypes != null && typeBean.cateTypes.size() >= 1)
			setImg();
		else
			new TypeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_exit:
			finish();
			break;
		case R.id.add_preview:
			// Checks run in order and the first failure shows its toast and stops; preview needs a
			// name, at least one image, a price, a type and a category.
			if(name.getText().length() < 1){
				MyToast.makeText(this, "产品名称不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if(bean == null || bean.imgUrls == null || bean.imgUrls.size() < 1){
				MyToast.makeText(this, "至少需要上传一张产品图片", Toast.LENGTH_LONG).show();
				break;
			}
			if(price.getText().length() < 1){
				MyToast.makeText(this, "产品价格不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if(typeBean == null || typeBean.cateTypes == null || typeBean.cateTypes.size() < 1){
				MyToast.makeText(this,"请选择产品类型", Toast.LENGTH_LONG).show();
				break;
			}
			if(typeBean == null || typeBean.cates == null || typeBean.cates.size() < 1){
				MyToast.makeText(context, "请选择产品分类", Toast.LENGTH_LONG).show();
				break;
			}
			LoadDialog.getInstance().showDialog(context);
			bean.name = name.getText().toString().trim();
			bean.price = price.getText().toString().trim();
			bean.desc = desc.getText().toString().trim();
			// Finds the category whose name equals the spinner text and copies its id and name
			// into bean._cateId; if several names match, the last one wins.
			if(typeBean != null && typeBean.cates != null) {
				for (int i = 0; i < typeBean.cates.size(); i++) {
					if(typeBean.cates.get(i).name.equals(classify.getSelectedItem().toString()))
					{
						bean._cateId._id = typeBean.cates.get(i)._id;
						bean._cateId.name = typeBean.cates.get(i).name;
					}
				}
			}
			intentPre = new Intent(this, ProductPreViewAddActivity.class);
			Bundle bundlePre = new Bundle();
			bundlePre.putSerializable("preview", bean);
			intentPre.putExtras(bundlePre);
			System.out.println("nameStr="+nameStr);
			// A new product, or an edited one whose name changed, must pass the server name check
			// first; otherwise the preview opens directly.
			if(id == -1 || !nameStr.equals(name.getText().toString().trim()))
				new TitleTask().execute();
			else {
				LoadDialog.getInstance().cancelDialog();
				startActivity(intentPre);
			}
			break;
		case R.id.add_img:
			// addImg gets the number of free slots counted from the tapped slot: slot 1 passes 4,
			// slot 4 passes 1.
			addImg(4);
			break;
		case R.id.add_img_1:
			// A slot that already holds an image opens ShopAddPhotoActivity instead of adding one;
			// slot n counts as filled when the list has at least n entries.
			if(bean != null && bean.imgUrls != null && bean.imgUrls.size() >= 1) {
				Intent intent4 = new Intent(this, ShopAddPhotoActivity.class);
				startActivity(intent4);
			}
			else
				addImg(4);
			break;
		case R.id.add_img_2:
			if(bean != null && bean.imgUrls != null && bean.imgUrls.size() >= 2) {
				Intent intent4 = new Intent(this, ShopAddPhotoActivity.class);
				startActivity(intent4);
			}
			else
				addImg(3);
			break;
		case R.id.add_img_3:
			if(bean != null && bean.imgUrls != null && bean.imgUrls.size() >= 3) {
				Intent intent4 = new Intent(this, ShopAddPhotoActivity.class);
				startActivity(intent4);
			}
			else
				addImg(2);
			break;
		case R.id.add_img_4:
			if(bean != null && bean.imgUrls != null && bean.imgUrls.size() >= 4) {
				Intent intent4 = new Intent(this, ShopAddPhotoActivity.class);
				startActivity(intent4);
			}
			else
				addImg(1);
			break;
		case R.id.add_settype:
			Intent intent3 = new Intent(this, ManagerClassifyActivity.class);
			startActivity(intent3);
			break;
		case R.id.add_parameter:
			// The parameter screen receives the price as "parameter3", so a price is required
			// before opening it.
			if(price.getText().toString().trim().length() < 1){
				MyToast.makeText(context, "请输入价格！", Toast.LENGTH_LONG).show();
				break;
			}
			bean.price = price.getText().toString().trim();
			Intent intent = new Intent(this,ProductParameterActivity.class);
			Bundle bundleParameter = new Bundle();
			bundleParameter.putSerializable("parameter1", (Serializable)bean.mulitiProps);
			bundleParameter.putSerializable("parameter2", (Serializable)bean.combProps);
			bundleParameter.putSerializable("parameter3", bean.price);
			intent.putExtras(bundleParameter);
			startActivity(intent);
			break;
		case R.id.add_attribute:
			Intent intent1 = new Intent(this,ProductAttributeActivity.class);
			Bundle bundleSerializable = new Bundle();
			bundleSerializable.putSerializable("attribute", (Serializable)bean.props);
			intent1.putExtras(bundleSerializable);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	Intent intentPre;

	/**
	 * Asks the server whether the entered name exists; data "true" blocks the preview, and any
	 * other data opens the preview held in intentPre.
	 */
	class TitleTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null)
				MyToast.makeText(ProductAddActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			else if (result.b)
				MyToast.makeText(ProductAddActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			else if ("SUCCESS".equals(result.result)) {
				if("true".equals(result.data))
					MyToast.makeText(ProductAddActivity.this, "产品名称已存在！", Toast.LENGTH_LONG).show();
				else
					startActivity(intentPre);
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpName(name.getText()
					.toString().trim());
		}
	}

	/**
	 * Loads categories and types into typeBean; the load dialog stays open when EditTask follows.
	 */
	class TypeTask extends AsyncTask<Void, Void, TypeRequest> {

		@Override
		protected void onPostExecute(TypeRequest result) {
			super.onPostExecute(result);
			if (result == null){
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(ProductAddActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if (result.b) {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(ProductAddActivity.this, R.string.msg1, Toast.LENGTH_LONG).show();
			}
			else {
				typeBean = result;
				List<MenuBean> menuLists = result.cates;
				// With categories, the spinner lists their names and the set-type link is hidden;
				// without any, the link is shown so the user can open ManagerClassifyActivity.
				if(menuLists != null && menuLists.size() > 0) {
					String str[] = new String[menuLists.size()];
					for (int i = 0; i < menuLists.size(); i++)
						str[i] = menuLists.get(i).name;
					ArrayAdapter<String> classifyAdapter = new ArrayAdapter<String>(ProductAddActivity.this, android.R.layout.simple_spinner_item, str);
					classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					classify.setAdapter(classifyAdapter);
					settype.setVisibility(View.GONE);
				} else {
					settype.setVisibility(View.VISIBLE);
				}
				System.out.println("id="+id);
				if(id != -1)
					new EditTask().execute();
				else {
					setImg();
					LoadDialog.getInstance().cancelDialog();
				}
			}
		}

		@Override
		protected TypeRequest doInBackground(Void... params) {
			TypeRequest result = HttpPara.HttpType();
			System.out.println("typerequest="+result);
			Log.e("aaa","aaa+" + JsonUtil.toJSON(result));
			return result;
		}
	}

	/**
	 * Loads the product named by id and fills the form; result "11" means the server has no such
	 * product.
	 */
	class EditTask extends AsyncTask<Void, Void, InvokeResult<ProductAddBean>> {

		@Override
		protected void onPostExecute(InvokeResult<ProductAddBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null)
				MyToast.makeText(ProductAddActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			else if ("SUCCESS".equals(result.result)) {
				bean = result.data;
				nameStr = bean.name;
				name.setText(bean.name);
				price.setText(bean.price);
				// Selects the spinner row whose category id matches the product's category.
				for (int i = 0; typeBean.cates != null && i < typeBean.cates.size(); i++) {
					if(typeBean.cates.get(i)._id == bean._cateId._id)
						classify.setSelection(i);
				}
				// Server image paths get Config.ImgServer prepended so setImg loads them as remote
				// images.
				for (int i = 0; i < bean.imgUrls.size(); i++) {
					bean.imgUrls.set(i,Config.ImgServer + bean.imgUrls.get(i));
				}
				setImg();
				// Reveals the slot after the last image, e.g. with two images image[2] shows the
				// add button; with four no slot is left.
				if(bean.imgUrls.size() > 0) {
					layoutImg.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					if(bean.imgUrls.size() < 4)
						image[bean.imgUrls.size()].setVisibility(View.VISIBLE);
				}
				desc.setText(bean.desc);
			} else if ("11".equals(result.result)) {
				MyToast.makeText(context, "该产品不存在！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(context, "产品信息获取失败！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<ProductAddBean> doInBackground(Void... params) {
			return HttpPara.HttpProductEdit(""+id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the camera, 1 a gallery pick and 2 the crop screen; the first two both lead
		// into the crop step.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The camera returns no data here; it wrote its shot to photoUri, set in photo.
				startPhotoZoom(photoUri);
			}
			break;
		case 1:
			// Request 1 is a picture picked from the gallery; it is cropped like a camera shot.
			if (resultCode == RESULT_OK && data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if(bean.imgUrls == null)
						bean.imgUrls = new ArrayList<String>();
					// Replaces the entry when the target index is already filled, otherwise
					// inserts there; e.g. photoNum 3 gives index 1, which replaces entry 1 of a
					// three-image list and appends to a one-image list.
					if(bean.imgUrls != null && bean.imgUrls.size() > 4 - photoNum) {
						bean.imgUrls.set(4 - photoNum,imgStr);
						}
					else
						bean.imgUrls.add(4 - photoNum,imgStr);
				}
			}
		default:
			break;
		}

	}

	/**
	 * Opens the system picker for any image type; the number is used as the request code, and
	 * onActivityResult treats request 1 as a gallery pick.
	 */
	public void showImg(int number) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, number);
	}

	/**
	 * Draws the four slots from bean.imgUrls: e.g. with two images, slots 0 and 1 show them, slot
	 * 2 shows the add button and slot 3 is hidden. With no images the slots are hidden and the
	 * empty-image layout is shown.
	 */
	public void setImg() {
		int num = 0;
		if(bean != null && bean.imgUrls != null && bean.imgUrls.size() > 0)
			num = bean.imgUrls.size();
		if(num > 0){
			layoutImg.setVisibility(View.GONE);
			for (int i = 0; i < 4; i++) {
				if(num > i){
					image[i].setVisibility(View.VISIBLE);
					// Entries starting with "http" are loaded as remote URLs with Config.ImgLast
					// appended; any other entry is treated as a local file path.
					if(bean.imgUrls != null && bean.imgUrls.get(i).substring(0, 4).equals("http"))
						ImageLoader.getInstance().displayImage(bean.imgUrls.get(i) + Config.ImgLast, image[i],
								OptionsUtil.getOptions(), animateFirstListener);
					else
						ImageLoader.getInstance().displayImage("file://" + bean.imgUrls.get(i), image[i],
								OptionsUtil.getOptions(), animateFirstListener);
				} else if(num == i) {
					image[i].setVisibility(View.VISIBLE);
					image[i].setImageResource(R.drawable.bt_add_pic);
				} else
					image[i].setVisibility(View.GONE);
			}
		} else {
			layoutImg.setVisibility(View.VISIBLE);
			for (int i = 0; i < 4; i++) {
				image[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * <获取产品属性>
	 * 
	 * @param list
	 */
	@Override
	public void addAttribute(List<ProductAttributeBean> list) {
		// Round-trips the attribute list through JSON with JsonUtil and stores the parsed list on
		// the bean.
		bean.props = (List<ProductAttributeBean>)JsonUtil.paraseList(JsonUtil.toJSON(list),new TypeToken<List<ProductAttributeBean>>(){}.getType());
	}

	/**
	 * 
	 * <获取产品参数>
	 * 
	 * @param list
	 */
	@Override
	public void addParameter(List<ProductParameterBean> list,
			List<ProductPriceBean> pricelist) {
		// Both lists go through the same JSON round trip before replacing the bean's multi-value
		// and combination properties.
		List<ProductParameterBean> l = (List<ProductParameterBean>)JsonUtil.paraseList(JsonUtil.toJSON(list),new TypeToken<List<ProductParameterBean>>(){}.getType());
		List<ProductPriceBean> p = (List<ProductPriceBean>)JsonUtil.paraseList(JsonUtil.toJSON(pricelist),new TypeToken<List<ProductPriceBean>>(){}.getType());
		bean.mulitiProps = l;
		bean.combProps = p;
	}
	
	/**
	 * 
	 * <添加图片>
	 * 
	 */
	public void addImg(int num) {
		// Shows the add-image dialog at the bottom with its animation; the width is stretched to
		// the display width only after show.
		ShopAddImgDialog dialog = new ShopAddImgDialog(this, R.style.dialog,num);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.animation);
		dialog.show();
		WindowManager windowManager = getWindowManager();				
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
				System.out.println(lp.width);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 
	 * <裁剪>
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			// The timestamp becomes the file name, so each crop writes a new file rather than
			// reusing one.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FilesUtil.isFileExist("")) {
				FilesUtil.createSDDir("");
			}
			drrStr = FilesUtil.SDPATH + address + ".JPEG";
			// The crop screen writes a 480 by 480 JPEG to this file, and imgStr keeps the same
			// path for request 2.
			Uri imageUri = Uri
					.parse("file:///sdcard/formats/" + address + ".JPEG");
			imgStr = "/sdcard/formats/" + address + ".JPEG";
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra("output", imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);// 人脸识别
			// With return-data false the crop result comes back only as the output file, not as a
			// bitmap in the intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Uri photoUri;

	/**
	 * Remembers the slot count, then starts the camera writing to a new millisecond-named file
	 * under tempImage; when external storage is not mounted, no camera is started.
	 */
	public void photo(int num) {
		photoNum = num;
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File mkDir = new File(sdcardPathDir);
				if (!mkDir.exists()) {
					// The directory is created before the camera is asked to write into it.
					mkDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
			}

			if (file != null) {
				pathStr = file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
