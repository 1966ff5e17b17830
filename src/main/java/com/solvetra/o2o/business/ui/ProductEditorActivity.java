/*
 * Edits an existing product. The screen first loads categories and types (TypeTask), then the
 * product itself (EditTask), and fills the spinners, fields and up to four image slots. Image
 * picks go through startActivityForResult, with the slot number as the request code.
 * onActivityResult records each file path in fileList at that slot's index. Release checks the
 * form; if the name changed from the loaded one, NameTask checks it for duplicates before
 * ReleaseTask posts the fields and images. typeBean, fileList, bean and editId are shared state
 * between the click handlers and the tasks.
 */
package com.solvetra.o2o.business.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.ProductAddBean;
import com.solvetra.o2o.business.bean.ProductEditBean;
import com.solvetra.o2o.business.bean.ProductEditIdBean;
import com.solvetra.o2o.business.bean.ProductEditTypeIdBean;
import com.solvetra.o2o.business.bean.TypeBean;
import com.solvetra.o2o.business.bean.TypeRequest;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.FileUtil;
import com.solvetra.o2o.business.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 商品编辑
 */
public class ProductEditorActivity extends MyActivity implements
		View.OnClickListener {

	private Context context;// 上下文
	public ImageView exit;// 退出
	public EditText name;// 产品名称
	public Spinner type;// 产品类型
	public Spinner classify;// 产品分类
	public EditText price;// 产品售价
	public EditText brand;// 品牌商标

	public Button preview;// 预览
	public Button release;// 发布产品

	public LinearLayout layoutImg;// 隐藏图片层
	private TextView img;// 上传图片
	/**
	 * Four image views. image[i] shows the picture whose path or URL is stored at fileList index
	 * i.
	 */
	public AsyncImageView[] image = new AsyncImageView[4];// 产品图片(url)

	private TextView text;// 产品图片提示

	private EditText desc;// 产品描述
	
	private LinearLayout layout;//取消焦点

	TypeRequest typeBean;
	/**
	 * Comes from the "edit" extra and is -1 when that extra is missing. EditTask sends it as a
	 * string, for example "-1".
	 */
	int editId;// 产品ID
	/**
	 * Local file paths of newly picked images, or server URLs of existing ones, indexed by image
	 * slot.
	 */
	List<String> fileList;

	/**
	 * Holds the product as loaded by EditTask. Its name is compared on release, and its _id is
	 * sent as the product id.
	 */
	ProductAddBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_editor);
		context = this;
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void init() {
		layout=(LinearLayout) findViewById(R.id.editor_layout);
		layout.setOnClickListener(this);
		exit = (ImageView) findViewById(R.id.add_exit);
		exit.setOnClickListener(this);
		name = (EditText) findViewById(R.id.add_name);
		type = (Spinner) findViewById(R.id.add_type);
		classify = (Spinner) findViewById(R.id.add_classify);
		price = (EditText) findViewById(R.id.add_price);
		brand = (EditText) findViewById(R.id.add_brand);

		preview = (Button) findViewById(R.id.add_preview);
		preview.setOnClickListener(this);
		release = (Button) findViewById(R.id.add_release);
		release.setOnClickListener(this);

		img = (TextView) findViewById(R.id.add_img);
		img.setOnClickListener(this);
		image[0] = (AsyncImageView) findViewById(R.id.add_img_1);
		image[0].setOnClickListener(this);
		image[1] = (AsyncImageView) findViewById(R.id.add_img_2);
		image[1].setOnClickListener(this);
		image[2] = (AsyncImageView) findViewById(R.id.add_img_3);
		image[2].setOnClickListener(this);
		image[3] = (AsyncImageView) findViewById(R.id.add_img_4);
		image[3].setOnClickListener(this);
		text = (TextView) findViewById(R.id.add_img_text);

		desc = (EditText) findViewById(R.id.add_desc);

		layoutImg = (LinearLayout) findViewById(R.id.add_layout_img);

		typeBean = new TypeRequest();
		fileList = new ArrayList<String>();
		editId = getIntent().getIntExtra("edit", -1);
		bean = new ProductAddBean();

		// TypeTask keeps this dialog open while it chains into EditTask, which closes it.
		LoadDialog.getInstance().showDialog(context);
		new TypeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_exit:
			finish();
			break;
		case R.id.add_preview:// 预览产品
			if (name.getText().length() < 1) {
				MyToast.makeText(this, "产品名称不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if (price.getText().length() < 1) {
				MyToast.makeText(this, "产品价格不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			ProductEditBean bean = new ProductEditBean();
			bean.name = name.getText().toString().trim();
			// Selected category and type are matched by their display names against typeBean. If
			// several names match, the last one wins.
			for (int i = 0; i < typeBean.cates.size(); i++) {
				if (typeBean.cates.get(i).name.equals(classify
						.getSelectedItem().toString())) {
					ProductEditIdBean idBean = new ProductEditIdBean();
					idBean._id = typeBean.cates.get(i)._id;
					idBean.name = typeBean.cates.get(i).name;
					bean._cateId = idBean;
				}
			}
			for (int i = 0; i < typeBean.cateTypes.size(); i++) {
				if (typeBean.cateTypes.get(i).name.equals(type
						.getSelectedItem().toString())) {
					ProductEditTypeIdBean idTBean = new ProductEditTypeIdBean();
					idTBean._id = typeBean.cateTypes.get(i)._id;
					idTBean.name = typeBean.cateTypes.get(i).name;
					bean._cateTypeId = idTBean;
				}
			}
			System.out.println("tn=" + bean._cateTypeId.name);
			bean.imgUrls = fileList;
			bean.price = price.getText().toString().trim();
			bean.brand = brand.getText().toString().trim();
			bean.desc = desc.getText().toString().trim();
			// Only editId is passed to the preview screen, as "preId".
			Intent intentPre = new Intent(this, ProductPreActivity.class);
			Bundle bundlePre = new Bundle();
			bundlePre.putInt("preId", editId);
			intentPre.putExtras(bundlePre);
			startActivity(intentPre);
			break;
		case R.id.add_img:// 上传图片
			showImg(0);
			break;
		case R.id.add_release:// 发布产品
			if (name.getText().length() < 1) {
				MyToast.makeText(this, "产品名称不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if (price.getText().length() < 1) {
				MyToast.makeText(this, "产品价格不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// At least one image path is needed before release.
			if (fileList.size() < 1) {
				MyToast.makeText(this, "至少上传一张产品图片！", Toast.LENGTH_LONG).show();
				break;
			}
			// 判断产品名称是否重复
			if (!this.bean.name.equals(name.getText().toString().trim())) {
				// 名称已修改，先检查是否重复，不重复再提交
				LoadDialog.getInstance().showDialog(context);
				new NameTask().execute();
			} else {
				LoadDialog.getInstance().showDialog(context);
				new ReleaseTask().execute();
			}
			break;
		case R.id.add_img_1:
			showImg(1);
			break;
		case R.id.add_img_2:
			showImg(2);
			break;
		case R.id.add_img_3:
			showImg(3);
			break;
		case R.id.add_img_4:
			showImg(4);
			break;
		}
	}

	/**
	 * Turns the picked content Uri into an absolute file path through the MediaStore DATA column,
	 * and decodes the same Uri into a bitmap for the slot preview. If the stream cannot be opened,
	 * the pick leaves the slot unchanged.
	 */
	@Override
	/**
	 * 得到相册图片
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String img_path;
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			img_path = actualimagecursor.getString(actual_image_column_index);// 图片绝对路径
			ContentResolver cr = this.getContentResolver();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
				switch (requestCode) {
				case 0:// 上传图片
					// Request 0 comes from the upload link and always fills slot 0. It then
					// reveals the second slot and hides the upload layer.
					if (fileList.size() > 0 && fileList.get(0) != null) {
						fileList.set(0, img_path);
					} else {
						fileList.add(0, img_path);
					}
					image[0].setImageBitmap(bitmap);
					image[0].setVisibility(View.VISIBLE);
					image[1].setVisibility(View.VISIBLE);
					layoutImg.setVisibility(View.GONE);
					break;
				case 1:// 第一张
				case 2:
				case 3:
				case 4:
					// Requests 1 to 4 come from the image views and map to index requestCode - 1.
					// For example, tapping the third image sends 3, which stores the path at index
					// 2 and reveals image[3].
					image[requestCode - 1].setImageBitmap(bitmap);
					// An existing non-null entry is replaced. Otherwise the path is inserted at
					// that index, which List.add allows only up to the current size. Slots are
					// revealed one past the last filled one, so picks stay in that range.
					if (fileList.size() > (requestCode - 1)
							&& fileList.get(requestCode - 1) != null) {
						fileList.set(requestCode - 1, img_path);
					} else {
						fileList.add(requestCode - 1, img_path);
					}
					// image[4] does not exist, so the last slot reveals nothing further.
					if(requestCode<4){
						image[requestCode].setVisibility(View.VISIBLE);
					}
					break;
				}
			} catch (FileNotFoundException e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 */
	public void showImg(int number) {
		Intent intent = new Intent();
		intent.setType("image/*");// 选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, number);
	}

	/**
	 * Runs the name check in the background. A null result means the call failed (msg0), and
	 * result.b selects msg1.
	 */
	class NameTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					// A data value of "true" means the name is taken, and release stops there. Any
					// other value starts ReleaseTask with the dialog shown again. A non-SUCCESS
					// result only closes the dialog.
					if ("true".equals(result.data)) {
						MyToast.makeText(ProductEditorActivity.this, "产品名称已存在！", Toast.LENGTH_LONG)
								.show();
					} else {
						LoadDialog.getInstance().showDialog(context);
						new ReleaseTask().execute();
					}
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpName(name.getText()
					.toString().trim());
		}
	}

	/**
	 * 产品编辑提交（发布）
	 * 
	 */
	class ReleaseTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					Intent intent = new Intent(ProductEditorActivity.this,
							ManagerProductActivity.class);// 跳转到我的管理
					startActivity(intent);
					MyToast.makeText(ProductEditorActivity.this, "修改成功", Toast.LENGTH_LONG)
							.show();
					finish();
				} else if (result.msg != null) {
					MyToast.makeText(ProductEditorActivity.this, result.msg, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", bean._id);    
			map.put("name", name.getText().toString().trim());
			// Ids are looked up by spinner position. This relies on TypeTask having built the
			// spinner adapters in the same order as typeBean.cateTypes and typeBean.cates.
			map.put("cateTypeId",
					typeBean.cateTypes.get(type.getSelectedItemPosition())._id);
			map.put("cateId",
					typeBean.cates.get(classify.getSelectedItemPosition())._id);
			map.put("price", price.getText().toString().trim());
			map.put("brand", brand.getText().toString().trim());
			map.put("status", "on");
			map.put("desc", desc.getText().toString().trim());
			Map<String, File> fileMap = new HashMap<String, File>();
			Map<String, String> nameMap = new HashMap<String, String>();
			File nameFile = FileUtil.getFile();
			// Each slot i is sent as part "imgs_(i+1)". Local paths send the picked file, named
			// photo.png. Entries starting with "http" are images already on the server: they send
			// the file from FileUtil.getFile() under the URL's last path segment. For example,
			// ".../a1.jpg" is sent with the name "a1.jpg".
			for (int i = 0; i < fileList.size(); i++) {
				if (!fileList.get(i).substring(0, 4).equals("http")) {
					fileMap.put("imgs_" + (i + 1), new File(fileList.get(i)));
					nameMap.put("imgs_" + (i + 1), "photo.png");
				} else {
					fileMap.put("imgs_" + (i + 1), nameFile);
					nameMap.put("imgs_" + (i + 1),
							new File(fileList.get(i)).getName());
				}
			}
			System.out.println(JsonUtil.toJSON(fileList));
			return HttpPara.HttpEditRelease(map,
					fileMap, nameMap);// 提交数据
		}
	}

	/**
	 * 要编辑产品的数据，获取
	 * 
	 */
	class EditTask extends AsyncTask<Void, Void, InvokeResult<ProductAddBean>> {
		@Override
		protected void onPostExecute(InvokeResult<ProductAddBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(ProductEditorActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else {
					// The loaded bean is kept, because release compares its name and sends its
					// _id.
					bean = result.data;
					name.setText(bean.name);
					// Spinner selections are matched by id to positions in the lists that TypeTask
					// used to build the adapters.
					if (typeBean != null) {
						if (bean._cateTypeId != null) {
							for (int i = 0; i < typeBean.cateTypes.size(); i++) {
								if (bean._cateTypeId._id == typeBean.cateTypes
										.get(i)._id) {
									type.setSelection(i);
								}
							}
						}
						if (bean._cateId != null) {
							for (int i = 0; i < typeBean.cates.size(); i++) {
								if (bean._cateId._id == typeBean.cates.get(i)._id) {
									classify.setSelection(i);
								}
							}
						}
					}
					brand.setText(bean.brand);
					price.setText(bean.price);
					// fileList is rebuilt from the server paths, each prefixed with
					// Config.ImgServer so release treats them as "http" entries. Only the view URL
					// gets the Config.ImgLast suffix.
					fileList.clear();
					for (int i = 0; i < bean.imgUrls.size(); i++) {
						fileList.add(Config.ImgServer + bean.imgUrls.get(i));
						image[i].setUrl(Config.ImgServer + bean.imgUrls.get(i)
								+ Config.ImgLast);
						image[i].setVisibility(View.VISIBLE);
					}
					// With fewer than four images, the next empty slot is shown so another can be
					// added. For example, two images reveal image[2].
					if (bean.imgUrls.size() < 4) {
						image[bean.imgUrls.size()].setVisibility(View.VISIBLE);
					}
					// With at least one image, the upload link is hidden and the image hint text
					// is shown instead.
					if (bean.imgUrls.size() > 0) {
						layoutImg.setVisibility(View.GONE);
						text.setVisibility(View.VISIBLE);
					}
					desc.setText(bean.desc);
			}
		}

		@Override
		protected InvokeResult<ProductAddBean> doInBackground(Void... params) {
			return HttpPara
					.HttpProductEdit(editId + "");
		}
	}

	/**
	 * 商品分类
	 * 
	 */
	class TypeTask extends AsyncTask<Void, Void, TypeRequest> {
		@Override
		protected void onPostExecute(TypeRequest result) {
			super.onPostExecute(result);
			if (result == null) {
				// On failure the dialog is closed here, because EditTask is never started.
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(ProductEditorActivity.this, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				LoadDialog.getInstance().cancelDialog();
				MyToast.makeText(ProductEditorActivity.this, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else {
					// EditTask starts before typeBean and the spinner adapters are set. Its
					// onPostExecute also runs on the UI thread, so it can only run after this
					// method returns, and by then both are in place.
					new EditTask().execute();// 执行编辑产品请求
					typeBean = result;
					List<MenuBean> menuLists = result.cates;
					List<TypeBean> typeLists = result.cateTypes;
					String[] menuStr = new String[menuLists.size()];
					String[] typeStr = new String[typeLists.size()];
					for (int i = 0; i < menuLists.size(); i++) {
						menuStr[i] = menuLists.get(i).name;
					}
					for (int i = 0; i < typeLists.size(); i++) {
						typeStr[i] = typeLists.get(i).name;
					}
					// typeAdapter holds the cateTypes names and backs the type
					// spinner. The classify spinner gets the cates names.
					ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
							ProductEditorActivity.this,
							android.R.layout.simple_spinner_item, typeStr);// 类型
					typeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					type.setAdapter(typeAdapter);
					ArrayAdapter<String> classifyAdapter = new ArrayAdapter<String>(
							ProductEditorActivity.this,
							android.R.layout.simple_spinner_item, menuStr);// 分类
					classifyAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					classify.setAdapter(classifyAdapter);
			}
		}

		@Override
		protected TypeRequest doInBackground(Void... params) {
			return HttpPara.HttpType();
		}
	}

}
