/*
 * Robolectric tests for the shop app's category and product management screens. Before each test,
 * shop registers and logs in a fresh shop and stores its ids in the app's preferences. Each test
 * may seed categories and products over HTTP with cate and product, then calls open to start the
 * app on the management menu, and drives screens with step. Results are checked through toasts,
 * views, the server's product record (server), the category names (cates) and the static
 * ProductAddActivity.bean that the add screens fill.
 */
package com.solvetra.o2o.business.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.Shops;
import com.solvetra.o2o.business.bean.ClassifyBean;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.ProductAddBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.ManagerClassifyActivity;
import com.solvetra.o2o.business.ui.ManagerProductActivity;
import com.solvetra.o2o.business.ui.ProductAddActivity;
import com.solvetra.o2o.business.ui.ProductPreActivity;
import com.solvetra.o2o.business.ui.ProductPreViewAddActivity;
import com.solvetra.o2o.business.ui.ShopAddPhotoActivity;
import com.solvetra.o2o.business.uictrl.ClassifyDeleteDialog;
import com.solvetra.o2o.business.uictrl.ProductDeleteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.Phone;

/** Product categories and products (J24-J34) on a fresh shop, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	/**
	 * Set by open, so a test must call open before any screen step.
	 */
	private Phone phone;

	/** A fresh shop, logged in and saved as the app's user. */
	@Before
	public void shop() throws Exception {
		LoginBean user = Shops.login(Shops.register());
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
				.putBoolean("guide", false).putString("userId", "" + user._id).putString("userTypeId", "" + user._typeId).commit();
	}

	/** The app started, on the management menu the shop tab leads to. */
	private void open() throws Exception {
		phone = new Phone();
		phone.start();
		step("tap main_tab_layout_three");
		step("tap main_manager");
	}

	private void step(String line) throws Exception {
		phone.step(line);
	}

	/**
	 * Returns the new category's id parsed from the reply's data.
	 */
	private int cate(String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		return Integer.parseInt(HttpPara.<InvokeResult<String>>HttpClassifyAdd(map).data);
	}

	/** A product of the category with one photo, as the add screen publishes it; props etc. are JSON. */
	private int product(String name, int cate, String props, String mulitiProps, String combProps) throws Exception {
		// Price is always 10, cateTypeId 0, the description empty and the status on; the new
		// product id is parsed from the reply's data.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("price", "10");
		map.put("cateId", cate);
		map.put("cateTypeId", 0);
		map.put("desc", "");
		map.put("status", "on");
		map.put("props", props);
		map.put("mulitiProps", mulitiProps);
		map.put("combProps", combProps);
		Map<String, File> files = new HashMap<String, File>();
		files.put("imgs_1", Shops.image("product"));
		return Integer.parseInt(HttpPara.<InvokeResult<String>>HttpRelease(map, files).data);
	}

	private int product(String name, int cate) throws Exception {
		// Publishes a product with no attributes, parameters or combinations.
		return product(name, cate, "[]", "[]", "[]");
	}

	private InvokeResult<ProductAddBean> server(int id) {
		// The tests below expect result "11" for a product that was deleted.
		return HttpPara.HttpProductEdit("" + id);
	}

	private String cates() {
		// Joins the names of categories whose b is false, each followed by a comma, so one
		// category gives "饮品," and none gives "".
		String names = "";
		for (ClassifyBean c : HttpPara.<List<ClassifyBean>>HttpClassify()) {
			names += c.b ? "" : c.name + ",";
		}
		return names;
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private int rows(String id) {
		return ((AdapterView<?>) phone.view(id)).getCount();
	}

	private View row(String list, int n) {
		// getChildAt counts visible child views, not adapter positions, so n is the n-th row on
		// screen.
		return ((AdapterView<?>) phone.view(list)).getChildAt(n);
	}

	private String rowText(String list, int n, int id) {
		return ((TextView) row(list, n).findViewById(id)).getText().toString();
	}

	/** Taps the view on the screen that shows this text (a value button of the preview). */
	private void tapText(String text) {
		View v = Phone.withText(phone.activity().getWindow().getDecorView(), text);
		// The assertion fails when no view shows the text or when its click has no listener.
		assertTrue(v != null && v.performClick());
		phone.settle();
	}

	/** Another screen opened over this one and closed again. */
	private void leaveAndReturn() throws Exception {
		// Opening another screen and going back makes the current screen pause and resume.
		step("open .ui.ManagerActivity");
		step("back");
	}

	/** A photo for the empty slot SLOT of the add screen, through the camera (or the gallery) and the crop. */
	private void photo(String slot, boolean gallery) throws Exception {
		step("tap " + slot);
		// tou_photo chooses the gallery and tou_play the camera.
		step(gallery ? "tap tou_photo" : "tap tou_play");
		File file = Shops.image("shot");
		// The photo is answered twice, first for the camera or gallery and then for the crop, each
		// followed by settle so its result is handled before the next.
		phone.photo(file);
		phone.settle();
		phone.photo(file);
		phone.settle();
	}

	@Test
	public void addCategoryWithEmptyAndTakenNameChecks() throws Exception {
		open();
		step("tap manager_classify");
		step("tap classify_add");
		step("tap classify_editor");
		// Saving a blank new row is refused with a toast, and the server gets no category.
		assertEquals("分类名称不能为空", toast());
		step("rowtype classify_list 0 classify_name 饮品");
		step("rowtap classify_list 0 classify_editor");
		assertEquals("保存成功", toast());
		assertEquals("饮品,", cates());
		step("tap classify_add");
		step("rowtype classify_list 1 classify_name 饮品");
		step("rowtap classify_list 1 classify_editor");
		// A second new row with a name already saved is refused, leaving one category on the
		// server.
		assertEquals("分类名称已存在，请再次输入分类名称！", toast());
		assertEquals("饮品,", cates());
		// the category added on this visit renames with its server id
		step("rowtap classify_list 0 classify_editor");
		step("rowtype classify_list 0 classify_name 果汁");
		step("rowtap classify_list 0 classify_editor");
		assertEquals("果汁,", cates());
	}

	@Test
	public void renameCategoryLeavesEditModeAndRefusesTakenName() throws Exception {
		cate("饮品");
		cate("小吃");
		open();
		step("tap manager_classify");
		step("rowtap classify_list 0 classify_editor");
		step("rowtype classify_list 0 classify_name 冷饮");
		step("rowtap classify_list 0 classify_editor");
		assertEquals("保存成功", toast());
		// After a successful rename the row's button reads 编辑 again, showing the row left edit
		// mode.
		assertEquals("编辑", rowText("classify_list", 0, R.id.classify_editor));
		step("rowtap classify_list 1 classify_editor");
		step("rowtype classify_list 1 classify_name 冷饮");
		step("rowtap classify_list 1 classify_editor");
		// Renaming the second category to the first one's new name is refused, so both names stay
		// as they were.
		assertEquals("分类名称已存在，请再次输入！", toast());
		assertEquals("冷饮,小吃,", cates());
	}

	@Test
	public void deleteCategoryTakesItsProductsAndBlankRowNeedsNoConfirmation() throws Exception {
		int milk = product("奶茶", cate("饮品"));
		open();
		step("tap manager_classify");
		step("rowtap classify_list 0 classify_delete");
		// Deleting a saved category asks through ClassifyDeleteDialog first; confirming removes
		// the category and its product, which then reads result "11".
		assertTrue(ShadowDialog.getLatestDialog() instanceof ClassifyDeleteDialog);
		assertEquals("确认删除分类(包含分类下所有产品)", text("dialog_name"));
		step("tap dialog_right");
		assertEquals("删除成功", toast());
		assertEquals(0, rows("classify_list"));
		assertEquals("", cates());
		assertEquals("11", server(milk).result);
		step("tap classify_add");
		// A new blank row is removed at once, with no dialog to confirm.
		step("rowtap classify_list 0 classify_delete");
		assertEquals(0, rows("classify_list"));
	}

	@Test
	public void browseProductsByCategoryInSwipeRows() throws Exception {
		int drinks = cate("饮品");
		product("奶茶", drinks);
		product("柠檬茶", drinks);
		int snacks = cate("小吃");
		product("薯条", snacks);
		open();
		step("tap manager_products");
		// Each menu row shows the category name with its product count, and the first category's
		// products are listed first.
		assertEquals("饮品(2)", rowText("product_menu", 0, R.id.menu_text));
		assertEquals(2, rows("product_list"));
		step("rowtap product_menu 1 menu_text");
		assertEquals(1, rows("product_list"));
		assertEquals("薯条", text("list_text"));
		step("swipe product_list 0");
		// A swipe scrolls the row sideways, so its scrollX becomes greater than zero.
		assertTrue(row("product_list", 0).getScrollX() > 0);
		// The later menu is deleted while the search screen is open; back, the first one shows.
		step("row product_menu 1");
		step("tap product_find");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", snacks);
		HttpPara.HttpClassifyDelete(map);
		step("back");
		// Two rows shown means the list fell back to the first category, 饮品, with its two
		// products.
		assertEquals(2, rows("product_list"));
	}

	@Test
	public void withoutCategoriesProductsAskForOneFirst() throws Exception {
		open();
		step("tap manager_products");
		// With no categories a toast asks for one, and the add screen shows add_settype leading to
		// the category screen.
		assertEquals("暂无分类，请先去添加分类信息！", toast());
		step("tap product_add");
		assertEquals(View.VISIBLE, phone.view("add_settype").getVisibility());
		step("tap add_settype");
		assertEquals(ManagerClassifyActivity.class, phone.activity().getClass());
		step("tap classify_add");
		step("rowtype classify_list 0 classify_name 饮品");
		step("rowtap classify_list 0 classify_editor");
		step("back");
		// Back from adding a category, the add screen lists it and hides add_settype.
		assertEquals(1, rows("add_classify"));
		assertEquals(View.GONE, phone.view("add_settype").getVisibility());
	}

	@Test
	public void searchProductsAndSearchAgainOnOrderBroadcast() throws Exception {
		int drinks = cate("饮品");
		product("柠檬茶", drinks);
		product("奶茶", drinks);
		product("薯条", drinks);
		open();
		step("tap manager_products");
		step("tap product_find");
		step("tap find_ok");
		// An empty search leaves the footer blank; 茶 then matches two of the three names.
		assertEquals("", text("bottom_text"));
		step("type find_edit 茶");
		step("tap find_ok");
		assertEquals("共2项", text("bottom_text"));
		product("红茶", drinks);
		// The ORDER broadcast reruns the search, which now also finds 红茶.
		phone.activity().sendBroadcast(new Intent(Config.ORDER));
		phone.settle();
		assertEquals("共3项", text("bottom_text"));
	}

	@Test
	public void addProductWithCameraAndGalleryPhotos() throws Exception {
		int drinks = cate("饮品");
		open();
		step("tap manager_products");
		step("tap product_add");
		step("type add_name 柠檬茶");
		photo("add_img", false);
		photo("add_img_2", true);
		// Two photos filled leave the third slot visible.
		assertEquals(View.VISIBLE, phone.view("add_img_3").getVisibility());
		step("type add_price 12.5");
		step("type add_desc 冰爽");
		step("tap add_preview");
		assertEquals(ProductPreViewAddActivity.class, phone.activity().getClass());
		// The name is taken meanwhile: the release fails, and once it is free again a retry works.
		int taken = product("柠檬茶", drinks);
		step("tap preview_ok");
		assertEquals("产品名称已存在", toast());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", taken);
		map.put("cateId", drinks);
		HttpPara.HttpProductDelete(map);
		step("tap preview_ok");
		assertEquals("发布成功", toast());
		assertEquals(ManagerProductActivity.class, phone.activity().getClass());
		assertEquals("柠檬茶", text("list_text"));
		ProductAddBean saved = server(HttpPara.<ProductBean>HttpProduct(drinks).get(0)._id).data;
		assertEquals("12.5", saved.price);
		assertEquals("冰爽", saved.desc);
		// The saved product keeps the typed price 12.5, the description and both photos.
		assertEquals(2, saved.imgUrls.size());
	}

	@Test
	public void productFormChecksInOrderAndPhotoCanBeDeleted() throws Exception {
		product("奶茶", cate("饮品"));
		open();
		step("tap manager_products");
		step("tap product_add");
		step("tap add_preview");
		// The add screen checks the name, then a photo, then the price, then whether the name is
		// taken, one toast at a time.
		assertEquals("产品名称不能为空", toast());
		step("type add_name 奶茶");
		photo("add_img", false);
		step("tap add_img_1");
		assertEquals(ShopAddPhotoActivity.class, phone.activity().getClass());
		step("tap photo_delete");
		// Deleting the only photo from the photo screen shows the empty photo layout again.
		assertEquals(View.VISIBLE, phone.view("add_layout_img").getVisibility());
		step("tap add_preview");
		assertEquals("至少需要上传一张产品图片", toast());
		photo("add_img", true);
		step("tap add_preview");
		assertEquals("产品价格不能为空", toast());
		step("type add_price 8");
		step("tap add_preview");
		assertEquals("产品名称已存在！", toast());
		// A taken name keeps the add screen open instead of moving to the preview.
		assertEquals(ProductAddActivity.class, phone.activity().getClass());
	}

	@Test
	public void editProductKeepsTheServerPhotoByName() throws Exception {
		int milk = product("奶茶", cate("饮品"));
		String img = server(milk).data.imgUrls.get(0);
		open();
		step("tap manager_products");
		step("rowtap product_list 0 list_editor");
		// Editing opens the add screen titled 编辑产品 and filled from the server.
		assertEquals("编辑产品", text("add_title"));
		assertEquals("奶茶", text("add_name"));
		step("type add_price 16");
		step("tap add_preview");
		step("tap preview_ok");
		assertEquals("发布成功", toast());
		ProductAddBean saved = server(milk).data;
		assertEquals("16", saved.price);
		// After saving, the photo URL on the server is the one the product had before.
		assertEquals(img, saved.imgUrls.get(0));
	}

	@Test
	public void parametersNeedNamesValuesAndPricesThenPreviewShowsCombinationPrice() throws Exception {
		cate("饮品");
		open();
		step("tap manager_products");
		step("tap product_add");
		step("tap add_parameter");
		// Parameters need a price first, then every parameter a name.
		assertEquals("请输入价格！", toast());
		step("type add_price 10");
		step("tap add_parameter");
		step("tap parameter_add");
		step("tap parameter_ok");
		assertEquals("有参数名称未填写，请完善！", toast());
		step("type parameter_name 杯型");
		step("tap parameter_img");
		step("rowtype parameter_gridview 0 parameter_value 大杯");
		step("tap parameter_img");
		step("rowtype parameter_gridview 1 parameter_value 小杯");
		leaveAndReturn();
		step("tap parameter_ok");
		// Values typed before the pause and resume survive it, but the prices still need filling.
		assertEquals("有价格未填写", toast());
		assertEquals("小杯", rowText("parameter_price_list", 0, R.id.price_name));
		step("rowtype parameter_price_list 0 price_price 15");
		step("tap parameter_ok");
		assertEquals(ProductAddActivity.class, phone.activity().getClass());
		// Filling row 0, which reads 小杯, is enough for parameter_ok to pass; the bean then holds
		// both values and two combinations.
		assertEquals("[大杯, 小杯]", ProductAddActivity.bean.mulitiProps.get(0).values.toString());
		assertEquals(2, ProductAddActivity.bean.combProps.size());
		step("type add_name 柠檬茶");
		photo("add_img", false);
		step("tap add_preview");
		leaveAndReturn();
		// After a pause and resume the preview still shows one parameter group, and tapping 小杯
		// shows its price of 15.
		assertEquals(1, ((ViewGroup) phone.view("preview_parameter")).getChildCount());
		tapText("小杯");
		assertTrue(text("preview_price").contains("15"));
	}

	@Test
	public void editedProductKeepsItsCombinationOfTwoProperties() throws Exception {
		product("奶茶", cate("饮品"), "[]", "[{\"prop\":\"杯型\",\"values\":[\"大杯\"]},{\"prop\":\"温度\",\"values\":[\"冰\"]}]",
				"[{\"price\":\"15\",\"status\":\"on\",\"props\":[{\"prop\":\"杯型\",\"value\":\"大杯\"},{\"prop\":\"温度\",\"value\":\"冰\"}]}]");
		open();
		step("tap manager_products");
		step("rowtap product_list 0 list_editor");
		step("tap add_parameter");
		step("tap parameter_ok");
		assertEquals(ProductAddActivity.class, phone.activity().getClass());
		// An edited product with two properties keeps both in its single combination, with the
		// second prop 温度 and price 15.
		assertEquals("温度", ProductAddActivity.bean.combProps.get(0).props.get(1).prop);
		assertEquals("15", ProductAddActivity.bean.combProps.get(0).price);
	}

	@Test
	public void attributesNeedNameAndValueAndUniqueNames() throws Exception {
		cate("饮品");
		open();
		step("tap manager_products");
		step("tap product_add");
		step("tap add_attribute");
		step("type attribute_name 产地");
		step("tap attribute_add");
		// Adding an attribute with a name but no value is refused.
		assertEquals("请输入参数值", toast());
		step("type attribute_value 云南");
		step("tap attribute_add");
		step("type attribute_name 产地");
		step("type attribute_value 福建");
		step("tap attribute_add");
		// A second attribute named 产地 is refused as a duplicate.
		assertEquals("该参数已存在！", toast());
		step("rowtap attribute_list 0 attribute_editor");
		step("type attribute_value 广西");
		step("tap attribute_save");
		step("tap attribute_ok");
		assertEquals(1, ProductAddActivity.bean.props.size());
		// Editing row 0 and saving replaces its value, so the bean keeps one attribute reading 广西.
		assertEquals("广西", ProductAddActivity.bean.props.get(0).value);
	}

	@Test
	public void viewProductWithAttributesAndOffShelfCombination() throws Exception {
		product("奶茶", cate("饮品"), "[{\"prop\":\"产地\",\"value\":\"云南\"}]",
				"[{\"prop\":\"杯型\",\"values\":[\"大杯\",\"小杯\"]}]",
				"[{\"price\":\"15\",\"status\":\"on\",\"props\":[{\"prop\":\"杯型\",\"value\":\"大杯\"}]},"
						+ "{\"price\":\"12\",\"status\":\"off\",\"props\":[{\"prop\":\"杯型\",\"value\":\"小杯\"}]}]");
		open();
		step("tap manager_products");
		step("rowtap product_list 0 list_layout");
		assertEquals(ProductPreActivity.class, phone.activity().getClass());
		leaveAndReturn();
		// The preview shows the one parameter group and the attribute after a pause and resume.
		assertEquals(1, ((ViewGroup) phone.view("preview_parameter")).getChildCount());
		assertEquals("奶茶", text("preview_name"));
		assertEquals("云南", text("attribute_value"));
		tapText("大杯");
		assertEquals("价格：15元", text("preview_price"));
		tapText("小杯");
		// The off-shelf combination shows its price followed by 已下架.
		assertTrue(text("preview_price").matches("价格：12元\\s+已下架"));
	}

	@Test
	public void shelfOffAndOn() throws Exception {
		int milk = product("奶茶", cate("饮品"));
		open();
		step("tap manager_products");
		step("rowtap product_list 0 list_shelf");
		// The shelf button toggles the product's status on the server between off and on, with the
		// row reading 已下架 while off.
		assertEquals("下架成功", toast());
		assertEquals("已下架", text("list_shelf_text"));
		assertEquals("off", server(milk).data.status);
		step("rowtap product_list 0 list_shelf");
		assertEquals("上架成功", toast());
		assertEquals("on", server(milk).data.status);
	}

	@Test
	public void deleteProductDropsRowAndMenuCount() throws Exception {
		int drinks = cate("饮品");
		int milk = product("奶茶", drinks);
		product("柠檬茶", drinks);
		open();
		step("tap manager_products");
		step("rowtap product_list 0 list_delect");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProductDeleteDialog);
		step("tap dialog_right");
		assertEquals("删除成功", toast());
		assertEquals(1, rows("product_list"));
		// Deleting asks through ProductDeleteDialog; confirming drops the row, the menu count
		// falls to 1 and the server answers "11" for the product.
		assertEquals("饮品(1)", rowText("product_menu", 0, R.id.menu_text));
		assertEquals("11", server(milk).result);
	}

	@Test
	public void olderEditorPreviewsAndSavesWhenStarted() throws Exception {
		int drinks = cate("饮品");
		int milk = product("奶茶", drinks);
		String img = server(milk).data.imgUrls.get(0);
		open();
		// Starts the editor directly with the product id as the edit extra.
		step("open .ui.ProductEditorActivity edit=" + milk);
		assertEquals("奶茶", text("add_name"));
		step("tap add_preview");
		// Preview from this editor opens ProductPreActivity, and back returns to the editor with
		// its fields.
		assertEquals(ProductPreActivity.class, phone.activity().getClass());
		assertEquals("奶茶", text("preview_name"));
		step("back");
		step("type add_price 20");
		step("type add_brand 自制");
		step("tap add_release");
		assertEquals("修改成功", toast());
		ProductAddBean saved = server(milk).data;
		assertEquals("20", saved.price);
		assertEquals("自制", saved.brand);
		// Releasing saves the new price and brand and keeps the product's photo URL.
		assertEquals(img, saved.imgUrls.get(0));
	}
}
