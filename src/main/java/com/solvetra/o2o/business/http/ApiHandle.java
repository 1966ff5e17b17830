/*
 * Wraps each REST call to Config.ApiServer in a static helper that gets the RestTemplate from
 * getInstance, sends the request with one of the inherited method constants, and parses the
 * response text into the caller's Type through JsonUtil.paraseObject. Any exception from sending
 * or parsing is printed, and the method then returns null, so callers must check for null instead
 * of catching. Overloads without an authorization flag delegate with false.
 */
package com.solvetra.o2o.business.http;

import android.util.Log;

import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApiHandle extends Config {
	
	public static String TAG = "ApiHandle";
	
	/**
	 * A null params map is replaced with an empty HashMap before sending, and the raw response is
	 * logged at error level before it is parsed.
	 */
	public static <T> T DoGet(String api, Map<String, Object> params,boolean authorization,Type type) {
		Object result = null;
		try {
			if (params == null)
				params = new HashMap<>();
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			String resultString = template.send(GET, api, params,authorization);
			Log.e(TAG, "结果:" + resultString);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cast is unchecked, so if type does not match T, the ClassCastException appears at
		// the caller's assignment rather than inside this method.
		return (T) result;
	}

	public static <T> T DoGet(String api, Map<String, Object> params,Type type) {
		return ApiHandle.DoGet(api, params, false, type);
	}

	/**
	 * Unlike DoGet, params is not defaulted here, so a null map reaches send as it is.
	 */
	public static <T> T DoPost(String api, Map<String, Object> params,boolean authorization,Type type) {
		Object result = null;
		try {
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			String resultString = template.send(POST, api, params,authorization);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) result;
	}
	
	public static <T> T DoPost(String api, Map<String, Object> params, Type type) {
		return ApiHandle.DoPost(api, params, false, type);
	}

	public static <T> T DoPost(String api, Map<String, Object> params, boolean authorization, Type type,boolean openssl) {
		Object result = null;
		try {
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			// openssl is passed to send before authorization, which is the reverse of the order
			// this method takes them in.
			String resultString = template.send(POST, api, params,openssl,authorization);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) result;
	}

	public static <T> T DoPost(String api, Map<String, Object> params,Type type,boolean openssl) {
		return DoPost(api, params, false, type,openssl);
	}

	/**
	 * Sends the files in fileKeyMap along with params; here type comes before the authorization
	 * flag, while the overload that also takes names puts authorization before type.
	 */
	public static <T> T DoPost(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Type type,boolean authorization) {
		Object result = null;
		try {
			if (params == null)
				params = new HashMap<>();
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			String resultString = template.send(POST, api, params,fileKeyMap,authorization);
			Log.e(TAG, "结果:" + resultString);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			// Logs a fixed marker and then the stack trace; the result stays null.
			Log.e("ApiHandle", "Exception:error");
			e.printStackTrace();
		}
		return (T) result;
	}
	
	public static <T> T DoPost(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Type type) {
		return DoPost(api, params, fileKeyMap, type, false);
	}
	
	public static <T> T DoPut(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Type type,boolean authorization) {
		Object result = null;
		try {
			if (params == null)
				params = new HashMap<>();
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			String resultString = template.send(PUT, api, params,fileKeyMap,authorization);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			Log.e("ApiHandle", "Exception:error");
			e.printStackTrace();
		}
		return (T) result;
	}
	
	public static <T> T DoPut(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Type type) {
		return DoPut(api, params, fileKeyMap, type, false);
	}
	
	public static <T> T DoPut(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Map<String, String> names,boolean authorization,Type type) {
		Object result = null;
		try {
			if (params == null)
				params = new HashMap<>();
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			// names is forwarded unchanged to send together with the file map.
			String resultString = template.send(PUT, api, params,fileKeyMap,names,authorization);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			Log.e("ApiHandle", "Exception:error");
			e.printStackTrace();
		}
		return (T) result;
	}
	
	public static <T> T DoPut(String api, Map<String, Object> params,Map<String, File> fileKeyMap,Map<String, String> names,Type type) {
		return DoPut(api, params, fileKeyMap,names,false,type);
	}

	public static <T> T DoDelete(String api, Map<String, Object> params, boolean authorization, Type type) {
		Object result = null;

		try {
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			// params is not defaulted here, so a null map reaches send.
			String resultString = template.send(DELETE, api, params, authorization);
			result = JsonUtil.paraseObject(resultString, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (T) result;
	}

	public static <T> T DoDelete(String api, Map<String, Object> params, Type type) {
		return ApiHandle.DoDelete(api, params, false, type);
	}

	/**
	 * A PUT with parameters only and no file map; like DoDelete, it passes a null params map
	 * through unchanged.
	 */
	public static <T> T DoPut(String api, Map<String, Object> params, boolean authorization, Type type) {
		Object result = null;

		try {
			RestTemplate template = RestTemplate.getInstance(Config.ApiServer);
			String resultString = template.send(PUT, api, params, authorization);
			result = JsonUtil.paraseObject(resultString, type);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (T) result;
	}

	public static <T> T DoPut(String api, Map<String, Object> params, Type type) {
		return ApiHandle.DoPut(api, params, false, type);
	}
}
