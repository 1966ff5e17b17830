/*
 * Maps each server operation of the shop app to a relative path and a response type, and hands
 * both to ApiHandle's DoGet, DoPost, DoPut or DoDelete. Each method is a one-line static wrapper.
 * It builds the path, sometimes by appending an id, status or mobile segment, and passes the
 * caller's parameter and file maps straight through. It names the expected JSON shape either as a
 * Gson TypeToken, which keeps generic arguments such as List<ProductBean>, or as a raw class.
 * Nothing is stored between calls apart from the static path strings.
 */
package com.solvetra.o2o.business.http;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.bean.ActivitiesDetailBean;
import com.solvetra.o2o.business.bean.ActivitiesRequest;
import com.solvetra.o2o.business.bean.ActivitiesTypeBean;
import com.solvetra.o2o.business.bean.ClassifyBean;
import com.solvetra.o2o.business.bean.LeaningBean;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.bean.LoginNameBean;
import com.solvetra.o2o.business.bean.MenuBean;
import com.solvetra.o2o.business.bean.NewOrderAdviceBean;
import com.solvetra.o2o.business.bean.NewOrderBean;
import com.solvetra.o2o.business.bean.NewOrderDetailBean;
import com.solvetra.o2o.business.bean.NewOrderNoticeBean;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.OrderBean;
import com.solvetra.o2o.business.bean.OrderDetailsBean;
import com.solvetra.o2o.business.bean.OrderTableBean;
import com.solvetra.o2o.business.bean.ProductAddBean;
import com.solvetra.o2o.business.bean.ProductBean;
import com.solvetra.o2o.business.bean.SetBean;
import com.solvetra.o2o.business.bean.SetShopRequest;
import com.solvetra.o2o.business.bean.SetTypeBean;
import com.solvetra.o2o.business.bean.TypeRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Has no instance state, and every member is static, so callers use HttpPara.HttpX directly.
 */
public class HttpPara {
    /**
     * Paths are relative and start with a slash. A trailing slash marks a path that a method
     * extends with a segment: PRODUCT becomes "/product/list/3" for HttpProduct(3).
     */
    public static String MENU = "/cate/count";
    public static String PRODUCT = "/product/list/";
    public static String TYPE = "/product/init";
    /**
     * RELEASE, PRODUCT_RELEASE_EDIT and DELETE share the string "/product", so only the verb
     * chosen by the calling method (post, put or delete) tells these operations apart.
     */
    public static String RELEASE = "/product";
    public static String NAME = "/product/exists/";
    public static String PRODUCT_RELEASE_EDIT = "/product";
    public static String DELETE = "/product";
    public static String CLASSIFY = "/cate/list";
    /**
     * EDITOR_CLASSIFY, DELETE_CLASSIFY and ADD_CLASSIFY are also one path, "/cate", split by verb
     * in HttpClassifyEditor, HttpClassifyDelete and HttpClassifyAdd.
     */
    public static String EDITOR_CLASSIFY = "/cate";
    public static String DELETE_CLASSIFY = "/cate";
    public static String ADD_CLASSIFY = "/cate";
    public static String ID_CLASSIFY = "/cate/exists/";
    private static String DO_ACTIVITIES = "/activity/list/";
    private static String DELETE_ACTIVITIES = "/activity";
    private static String ACTIVITIES_ADD = "/activity";
    private static String LOGIN = "/user/login";
    private static String LOGIN_FIRST = "/user/reset/password";
    private static String LOGIN_VOICECAPTCHA = "/captcha/";
    private static String LOGIN_RESET = "/user/check/mobile/br/";
    private static String LOGIN_PASS = "/user/set/password";
    private static String LOGIN_QUIT = "/user/logout";
    /**
     * LOGIN_VOICECAPTCHA, LOGIN_CODE and LOGIN_CAPTCHA hold the same "/captcha/" prefix, so
     * HttpResetCode and HttpLoginCaptcha build identical paths for the same type and mobile.
     */
    private static String LOGIN_CODE = "/captcha/";
    private static String LOGIN_CAPTCHA = "/captcha/";
    private static String LOGIN_CAPTCHA_VOICE = "/captcha/voice/";
    private static String LOGIN_REGISTER = "/user/register/step1";
    private static String LOGIN_REGISTEROK = "/user/register/step2";
    private static String LOGIN_REGISTEROK_SET = "/shopVet";
    private static String LOGIN_NAME = "/shopVet/shopName";
    private static String SET = "/user/short";
    private static String SET_NOTICE = "/shop/settings/check";
    private static String SET_PHONE = "/user/mobile";
    private static String SET_PASS = "/user/password";
    private static String SET_SHOP = "/shop";
    private static String SET_BUSINESS = "/shop/settings/traffic";
    private static String SET_TAKE = "/shop/settings/delivery/x";
    private static String SET_ADDRESS = "/shop/settings/address";
    private static String SET_SUGGEST = "/feedback";
    private static String SET_VERSION = "/version/new/";
    private static String SET_LOGOUT = "/user/logout";
    private static String SET_TOU = "/user/img";
    private static String SET_DATA = "/shop/sync";
    private static String SET_TYPE = "/shopCate/";
    private static String SET_TYPES = "/shop/settings/shopCate";
    private static String ORDER = "/orders/timeline";
    private static String ORDER_TABLE = "/orders/";
    private static String ORDER_DETAILS = "/order/";
    private static String ORDER_SPINNER = "/order/status";
    private static String NEWORDER = "/order/b/";
    private static String NEWORDER_NOTICE = "/notify";
    private static String NEWORDER_FIND = "/order/b/query/";
    /**
     * Same string as SET_NOTICE; HttpNewOrderPointe reads it as InvokeResult<NewOrderPointeBean>.
     */
    private static String NEWORDER_POINTE = "/shop/settings/check";
    private static String NEWORDER_DETAIL = "/order/detail/";
    private static String NEWORDER_ADVICE = "/uf/chat/b/";
    private static String NEWORDER_COMPLETE = "/order/confirm";
    private static String NEWORDER_QUIT = "/order/cancel/b";
    private static String NEWORDER_DELETE = "/notify";
    private static String NEWORDER_DELIVERY = "/order/ship";

    private static String PRODUCT_EDIT = "/product/";
    private static String PRODUCT_FIND = "/product/list/q/";
    private static String LEANING = "/articles";
    private static String LEANING_WEB = "/article/";
    private static String ACTIVITIES_TYPE = "/activity/types";
    private static String ACTIVITIES_TYPE_X1 = "/activity/types/x1";
    private static String ACTIVITIES = "/activity/";
    /**
     * These two are public, like the product and category paths above. The other private paths are
     * reachable only through the methods below.
     */
    public static String ACTIVITIES_MENU = "/cate/list/hasProducts";
    public static String ACTIVITIES_PRODUCT = "/product/list/valid/";
    private static String SERVICE_ALIAS = "/push/set/alias";



    /**
     * The anonymous TypeToken subclass keeps List<MenuBean> at run time, which List.class could
     * not do because generics are erased. T comes from the caller's assignment and is not checked
     * against MenuBean here.
     */
    public static <T> List<T> HttpMenu() {
        return ApiHandle.DoGet(MENU, null, new TypeToken<List<MenuBean>>() {
        }.getType());
    }

    public static <T> List<T> HttpActivitiesMenu() {
        return ApiHandle.DoGet(ACTIVITIES_MENU, null, new TypeToken<List<MenuBean>>() {
        }.getType());
    }

    /**
     * number is appended in decimal: 3 gives "/product/list/3". No range is checked, so -1 gives
     * "/product/list/-1".
     */
    public static <T> List<T> HttpProduct(int number) {
        return ApiHandle.DoGet(PRODUCT + number, null, new TypeToken<List<ProductBean>>() {
        }.getType());
    }

    public static <T> List<T> HttpActivitiesProduct(int number) {
        return ApiHandle.DoGet(ACTIVITIES_PRODUCT + number, null, new TypeToken<List<ProductBean>>() {
        }.getType());
    }

    /**
     * Single-object response; the caller's T is expected to be TypeRequest.
     */
    public static <T> T HttpType() {
        return ApiHandle.DoGet(TYPE, null, new TypeToken<TypeRequest>() {
        }.getType());
    }

    /**
     * params and fileParams go to DoPost as given, and the response is parsed as
     * InvokeResult<String>.
     */
    public static <T> T HttpRelease(final Map<String, Object> params, final Map<String, File> fileParams) {
        return ApiHandle.DoPost(RELEASE, params, fileParams, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * Puts to the same "/product" path as HttpEditRelease with the same arguments. The two differ
     * only in parsing: here data is typed as String.
     */
    public static <T> T HttpReleaseEdit(final Map<String, Object> params, final Map<String, File> fileParams, Map<String, String> name) {
        return ApiHandle.DoPut(RELEASE, params, fileParams, name, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * name becomes the last segment as typed, with no encoding here: "Tea" gives
     * "/product/exists/Tea".
     */
    public static <T> T HttpName(String name) {
        return ApiHandle.DoGet(NAME + name, null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * Passes raw InvokeResult.class, so Gson treats data as Object and fills it with its default
     * mapping, such as a String for JSON text or a map for a JSON object.
     */
    public static <T> T HttpEditRelease(final Map<String, Object> params, final Map<String, File> fileParams, Map<String, String> names) {
        return ApiHandle.DoPut(PRODUCT_RELEASE_EDIT, params, fileParams, names, InvokeResult.class);
    }

    public static <T> T HttpProductDelete(final Map<String, Object> params) {
        return ApiHandle.DoDelete(DELETE, params, InvokeResult.class);
    }

    /**
     * The path comes from two map entries rather than a constant: {id=12, status=1} gives
     * "/product/12/1". A missing key puts the text "null" into the path, and a null map throws
     * NullPointerException before any request is made.
     */
    public static <T> T HttpProductShelf(final Map<String, Object> params) {
        return ApiHandle.DoGet("/product/" + params.get("id") + "/" + params.get("status"), null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * Declared to return T although the token is List<ClassifyBean>, so the caller must assign the
     * result to a compatible list.
     */
    public static <T> T HttpClassify() {
        return ApiHandle.DoGet(CLASSIFY, null, new TypeToken<List<ClassifyBean>>() {
        }.getType());
    }

    public static <T> T HttpClassifyId(String name) {
        return ApiHandle.DoGet(ID_CLASSIFY + name, null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpClassifyEditor(final Map<String, Object> params) {
        return ApiHandle.DoPut(EDITOR_CLASSIFY, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpClassifyDelete(final Map<String, Object> params) {
        return ApiHandle.DoDelete(DELETE_CLASSIFY, params, InvokeResult.class);
    }

    /**
     * Uses the same four-argument DoPost overload as HttpRelease, with null for the file map.
     */
    public static <T> T HttpClassifyAdd(final Map<String, Object> params) {
        return ApiHandle.DoPost(ADD_CLASSIFY, params, null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetAlias(final Map<String, Object> params) {
        return ApiHandle.DoPut(SERVICE_ALIAS, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * id is appended raw: "2" gives "/activity/list/2".
     */
    public static <T> T HttpActivities(String id) {
        return ApiHandle.DoGet(DO_ACTIVITIES + id, null, new TypeToken<ActivitiesRequest>() {
        }.getType());
    }

    public static <T> T HttpActivitiesDelete(final Map<String, Object> params) {
        return ApiHandle.DoDelete(DELETE_ACTIVITIES, params, InvokeResult.class);
    }

    /**
     * DELETE_ACTIVITIES holds "/activity", the same value as ACTIVITIES_ADD, so this call and
     * HttpActivitiesRelease send the same verb to the same path and differ only in the params the
     * caller supplies.
     */
    public static <T> T HttpActivitiesOk(final Map<String, Object> params) {
        return ApiHandle.DoPost(DELETE_ACTIVITIES, params, InvokeResult.class);
    }

    public static <T> T HttpActivitiesRelease(final Map<String, Object> params) {
        return ApiHandle.DoPost(ACTIVITIES_ADD, params, InvokeResult.class);
    }

    /**
     * Passes true both before and after the type. The trailing true appears elsewhere only in
     * HttpLoginRegisterOk, and its effect is decided inside ApiHandle.
     */
    public static <T> T HttpLogin(final Map<String, Object> params) {
        return ApiHandle.DoPost(LOGIN, params, true, new TypeToken<InvokeResult<LoginBean>>() {
        }.getType(),true);
    }

    /**
     * Expects the same LoginBean payload as HttpLogin, but is sent as a put without the extra
     * flags.
     */
    public static <T> T HttpLoginFirst(final Map<String, Object> params) {
        return ApiHandle.DoPut(LOGIN_FIRST, params, new TypeToken<InvokeResult<LoginBean>>() {
        }.getType());
    }

    /**
     * Joins two segments with a slash: phone "555" and code "12" give
     * "/user/check/mobile/br/555/12". Like the captcha, register, password and version calls, it
     * uses the overload with a true flag.
     */
    public static <T> T HttpReset(final String phone, String code) {
        return ApiHandle.DoGet(LOGIN_RESET + phone + "/" + code, null, true, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * type comes first, then mobile: "sms" and "555" give "/captcha/sms/555". HttpLoginCaptcha
     * builds exactly the same path.
     */
    public static <T> T HttpResetCode(String type, String mobile) {
        return ApiHandle.DoGet(LOGIN_CODE + type + "/" + mobile, null, true, InvokeResult.class);
    }

    public static <T> T HttpLoginCaptcha(String type, String mobile) {
        return ApiHandle.DoGet(LOGIN_CAPTCHA + type + "/" + mobile, null, true, InvokeResult.class);
    }

    /**
     * Differs from HttpLoginCaptcha only in the "/captcha/voice/" prefix and the typed
     * InvokeResult<String> response.
     */
    public static <T> T HttpLoginVoiceCaptcha(String type, String mobile) {
        return ApiHandle.DoGet(LOGIN_CAPTCHA_VOICE + type + "/" + mobile, null, true, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpLoginRegister(final Map<String, Object> params) {
        return ApiHandle.DoPost(LOGIN_REGISTER, params, true, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * Posts fields and files to the step2 path with a trailing true flag, as HttpLogin does.
     */
    public static <T> T HttpLoginRegisterOk(final Map<String, Object> params, final Map<String, File> fileParams) {
        return ApiHandle.DoPost(LOGIN_REGISTEROK, params, fileParams, new TypeToken<InvokeResult<String>>() {
        }.getType(),true);
    }

    /**
     * A put with files but no file-name map, unlike HttpReleaseEdit and HttpSetTou.
     */
    public static <T> T HttpLoginRegisterOkSet(final Map<String, Object> params, final Map<String, File> fileParams) {
        return ApiHandle.DoPut(LOGIN_REGISTEROK_SET, params, fileParams, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpLoginName() {
        return ApiHandle.DoGet(LOGIN_NAME, null, new TypeToken<InvokeResult<LoginNameBean>>() {
        }.getType());
    }

    public static <T> T HttpPassword(final Map<String, Object> params) {
        return ApiHandle.DoPut(LOGIN_PASS, params, true, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * HttpQuit and HttpSetLogout hit the same "/user/logout" path. This one parses with raw
     * InvokeResult, and HttpSetLogout uses InvokeResult<String>.
     */
    public static <T> T HttpQuit() {
        return ApiHandle.DoGet(LOGIN_QUIT, null, InvokeResult.class);
    }

    /**
     * Parsed straight into SetBean, without the InvokeResult wrapper that most calls here use.
     */
    public static <T> T HttpSet() {
        return ApiHandle.DoGet(SET, null, SetBean.class);
    }

    /**
     * params is null, so only fileParams and the name map reach DoPut.
     */
    public static <T> T HttpSetTou(final Map<String, File> fileParams, Map<String, String> name) {

        return ApiHandle.DoPut(SET_TOU, null, fileParams, name, InvokeResult.class);
    }

    public static <T> T HttpSetPhone(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_PHONE, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetAddress(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_ADDRESS, params, InvokeResult.class);
    }

    public static <T> T HttpSetSuggest(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_SUGGEST, params, InvokeResult.class);
    }

    /**
     * vtype and vcode become two segments: "a" and "7" give "/version/new/a/7".
     */
    public static <T> T HttpSetVersion(String vtype, String vcode) {
        return ApiHandle.DoGet(SET_VERSION + vtype + "/" + vcode, null, true, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetLogout() {
        return ApiHandle.DoGet(SET_LOGOUT, null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetTypes(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_TYPES, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetPass(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_PASS, params, InvokeResult.class);
    }

    public static <T> T HttpSetShop() {
        return ApiHandle.DoGet(SET_SHOP, null, new TypeToken<InvokeResult<SetShopRequest>>() {
        }.getType());
    }

    public static <T> T HttpSetBusiness(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_BUSINESS, params, InvokeResult.class);
    }

    /**
     * SET_TAKE ends in a fixed "/x" segment, and no value is appended to it.
     */
    public static <T> T HttpSetTake(final Map<String, Object> params) {
        return ApiHandle.DoPut(SET_TAKE, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpSetData() {
        return ApiHandle.DoGet(SET_DATA, null, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * The list sits inside the wrapper, so callers read it from data instead of getting it
     * directly as HttpOrder returns its list.
     */
    public static <T> T HttpSetType(String typeId) {
        return ApiHandle.DoGet(SET_TYPE + typeId, null, new TypeToken<InvokeResult<List<SetTypeBean>>>() {
        }.getType());
    }

    public static <T> T HttpOrder() {
        return ApiHandle.DoGet(ORDER, null, new TypeToken<List<OrderBean>>() {
        }.getType());
    }

    /**
     * time is appended verbatim after "/orders/".
     */
    public static <T> T HttpOrderTable(String time) {
        return ApiHandle.DoGet(ORDER_TABLE + time, null, new TypeToken<List<OrderTableBean>>() {
        }.getType());
    }

    public static <T> T HttpOrderDetails(String id) {
        return ApiHandle.DoGet(ORDER_DETAILS + id, null, OrderDetailsBean.class);
    }

    public static <T> T HttpOrderSpinner(final Map<String, Object> params) {
        return ApiHandle.DoPut(ORDER_SPINNER, params, InvokeResult.class);
    }

    /**
     * Apart from HttpProductShelf, this is the only path written inline rather than kept in a
     * field.
     */
    public static <T> T HttpAdmin() {
        return ApiHandle.DoGet("/admin", null, InvokeResult.class);
    }

    /**
     * status is a String here but an int in HttpNewOrderX1; both are appended after "/order/b/".
     */
    public static <T> T HttpNewOrder(String status) {
        return ApiHandle.DoGet(NEWORDER + status, null, new TypeToken<List<NewOrderBean>>() {
        }.getType());
    }

    /**
     * Adds the order id as a second segment: status 2 and orderId 57 give "/order/b/2/57".
     */
    public static <T> T HttpNewOrderX1(int status, int orderId) {
        return ApiHandle.DoGet(NEWORDER + status + "/" + orderId, null, new TypeToken<List<NewOrderBean>>() {
        }.getType());
    }

    /**
     * The notice list arrives as data inside the InvokeResult wrapper.
     */
    public static <T> T HttpNewOrderNotice() {
        return ApiHandle.DoGet(NEWORDER_NOTICE, null, new TypeToken<InvokeResult<List<NewOrderNoticeBean>>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderFind(String id) {
        return ApiHandle.DoGet(NEWORDER_FIND + id, null, new TypeToken<List<NewOrderBean>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderPointe() {
        return ApiHandle.DoGet(NEWORDER_POINTE, null, new TypeToken<InvokeResult<NewOrderPointeBean>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderDetail(String id) {
        return ApiHandle.DoGet(NEWORDER_DETAIL + id, null, new TypeToken<NewOrderDetailBean>() {
        }.getType());
    }

    public static <T> T HttpNewOrderAdvice(String id) {
        return ApiHandle.DoGet(NEWORDER_ADVICE + id, null, new TypeToken<InvokeResult<NewOrderAdviceBean>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderComplete(final Map<String, Object> params) {
        return ApiHandle.DoPut(NEWORDER_COMPLETE, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderQuit(final Map<String, Object> params) {
        return ApiHandle.DoPut(NEWORDER_QUIT, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * NEWORDER_DELETE equals NEWORDER_NOTICE, so this delete and the get in HttpNewOrderNotice
     * share "/notify".
     */
    public static <T> T HttpNewOrderDelete(final Map<String, Object> params) {
        return ApiHandle.DoDelete(NEWORDER_DELETE, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    public static <T> T HttpNewOrderDelivery(final Map<String, Object> params) {
        return ApiHandle.DoPut(NEWORDER_DELIVERY, params, new TypeToken<InvokeResult<String>>() {
        }.getType());
    }

    /**
     * Returns InvokeResult<ProductAddBean>, while HttpProductFind gets a bare List<ProductBean>
     * for the same kind of id segment.
     */
    public static <T> T HttpProductEdit(String id) {
        return ApiHandle.DoGet(PRODUCT_EDIT + id, null, new TypeToken<InvokeResult<ProductAddBean>>() {
        }.getType());
    }

    public static <T> T HttpProductFind(String id) {
        return ApiHandle.DoGet(PRODUCT_FIND + id, null, new TypeToken<List<ProductBean>>() {
        }.getType());
    }

    public static <T> T HttpLeaning() {
        return ApiHandle.DoGet(LEANING, null, new TypeToken<LeaningBean>() {
        }.getType());
    }

    /**
     * The only method with a fixed String return type; the TypeToken names String as the target,
     * and the article id goes after "/article/".
     */
    public static String HttpLeaningWeb(String id) {
        return ApiHandle.DoGet(LEANING_WEB + id, null, new TypeToken<String>() {
        }.getType());
    }

    public static <T> T HttpActivitiesType() {
        return ApiHandle.DoGet(ACTIVITIES_TYPE, null, new TypeToken<List<ActivitiesTypeBean>>() {
        }.getType());
    }

    /**
     * Same List<ActivitiesTypeBean> shape as HttpActivitiesType, read from the x1 path.
     */
    public static <T> T HttpActivitiesTypeX1() {
        return ApiHandle.DoGet(ACTIVITIES_TYPE_X1, null, new TypeToken<List<ActivitiesTypeBean>>() {
        }.getType());
    }

    /**
     * Returns an unwrapped ActivitiesDetailBean, with id appended after "/activity/".
     */
    public static <T> T HttpActivitiesDetail(String id) {
        return ApiHandle.DoGet(ACTIVITIES + id, null, new TypeToken<ActivitiesDetailBean>() {
        }.getType());
    }

}
