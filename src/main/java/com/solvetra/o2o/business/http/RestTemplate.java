package com.solvetra.o2o.business.http;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.core.MyApplication;
import com.solvetra.o2o.business.ui.LoginActivity;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends form, multipart or query-string requests to paths under one base URL. Cookies are shared
 * by every instance through the static manager.
 */
public class RestTemplate extends Observable {

	public final static String CHARSET = "utf-8";

	private final String baseUrl;

	/**
	 * Static, so cookies stored by one instance are sent by all the others.
	 */
	private static final CookieManager cm = new CookieManager();

	/**
	 * 创建方法
	 * */
	public static RestTemplate getInstance(String baseUrl) {
		return new RestTemplate(baseUrl);
	}

	/**
	 * 创建
	 * */
	private RestTemplate(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 */
	public String send(String method, String uri, Map<String, Object> params,
			boolean authorization) throws Exception {
		return send(method, uri, params, false, authorization);
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 * @param files 要以附件形式提交的参数
	 */
	public String send(String method, String uri, Map<String, Object> params,
			Map<String, File> files, boolean authorization) throws Exception {
		return send(method, uri, params, files, false, authorization);
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 * @param files 要以附件形式提交的参数
	 * @param names 附件参数的别名
	 */
	public String send(String method, String uri, Map<String, Object> params,
			Map<String, File> files, Map<String, String> names,
			boolean authorization) throws Exception {
		return send(method, uri, params, files, names, false, authorization);
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 */
	public String send(String method, String uri, Map<String, Object> params,
			boolean storeCookie, boolean authorization) throws Exception {
		return send(method, uri, params, null, storeCookie, authorization);
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 * @param files 要以附件形式提交的参数
	 */
	public String send(String method, String uri, Map<String, Object> params,
			Map<String, File> files, boolean storeCookie, boolean authorization)
			throws Exception {
		return send(method, uri, params, files, null, storeCookie,
				authorization);
	}

	/**
	 * 发送一个请求
	 * @param method 请求方式 来自Config类的定义
	 * @param uri 要请求的URL路径
	 * @param params 要以表单形式提交的参数
	 * @param files 要以附件形式提交的参数
	 * @param names 附件参数的别名
	 */
	@SuppressWarnings("resource" )
	protected String send(String method, String uri, Map<String, Object> params,
			Map<String, File> files, Map<String, String> names,
			boolean storeCookie, boolean authorization) {
		HttpURLConnection conn = null;
		String result = null;
		Log.e("Api", "Apianlde：uri=" + JsonUtil.toJSON(uri)
				+ " names=" + JsonUtil.toJSON(names));

		try {
			// DELETE puts params in the query string instead of a body, e.g. {id=3} turns "/x"
			// into "/x?id=3". params must not be null here.
			if (Config.DELETE.equals(method)) {
				
				StringBuffer sb = new StringBuffer();
				Iterator<String> iter = params.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					String value =params.get(key)+"";
					if (sb.length() < 1) {
						sb.append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(value, CHARSET));
					} else {
						sb.append("&")
								.append(URLEncoder.encode(key.toString(), CHARSET))
								.append("=")
								.append(URLEncoder.encode(value.toString(), CHARSET));
					}
				}
				uri+="?"+sb.toString() ;
			}
			
			

			conn = (HttpURLConnection) getURL(uri).openConnection();
			 
			// The signature covers the path with any DELETE query plus the device user agent, so
			// any change to the path changes the header.
			if (authorization) {
				String UserAgentStr = System.getProperty("http.agent");
				conn.setRequestProperty("Authorization",
						sign(Config.Authorization, uri + UserAgentStr));
			}
			conn.setConnectTimeout(20000);// 连接超时
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);// 不使用缓存
			
			
			// DELETE sets neither flag. GET only reads. Every other method also enables output so
			// a body can be written.
			if(!Config.DELETE.equals(method)){
				if (Config.GET.equals(method)) {
	
				} else {
					conn.setDoOutput(true);
				} 
				conn.setDoInput(true);// 可读
			}

			// Set the current cookies ...
			cm.setCookies(conn);

			// Must come before the body is written or the response is read, since either one opens
			// the connection.
			conn.setRequestMethod(method);

			// A non-null files map, even an empty one, selects multipart whenever params are
			// present.
			if (files != null) {
				if (!Config.DELETE.equals(method)&&
						((params != null && params.size() != 0) || (files != null && files
						.size() != 0))) {
					Multiparts multiparts = new Multiparts(conn, CHARSET);
					// 处理文本参数
					if (params != null && params.size() != 0) {
						multiparts.addFormFields(params);
					}
					// 处理文件参数
					if (files != null && files.size() != 0) {
						multiparts.addFileParts(files, names);
					}
					// 结束整个文件写
					multiparts.end();
				}
			} else {
				if (!Config.DELETE.equals(method)&&((params != null && params.size() != 0) || (files != null && files
						.size() != 0))) {
					writeBody(conn, params, method);
				}
			}

			// 读取响应
			result = readBody(conn);

			// 当响应已经被读入后，检查响应
			checkError(conn);

			// 保存cookies ...
			cm.storeCookies(conn);

			// An empty success body becomes {"b":true}, and "[]" becomes a one-element list, so
			// callers always get JSON to parse.
			if (result == null || "".equals(result)) {
				result = "{\"b\":true}";
			}
			if ("[]".equals(result)) {
				result = "[{\"b\":true}]";
			}
			
			//重新登录
			if("{\"result\":5,\"msg\":\"认证失败\"}".equals(result)){
				Intent homeIntent = new Intent(MyApplication.getInstance(),LoginActivity.class);  
				// Needed because the activity is started from the application context rather than
				// an activity.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
				MyApplication.getInstance().startActivity(homeIntent);  
			}

		} catch (Exception e) {
			// Errors are swallowed. The result is null if the failure came before the response was
			// read.
			e.printStackTrace();
		}
		return result;
	}

	protected void writeBody(HttpURLConnection conn,
			Map<String, Object> paramsMap, String method) throws Exception {
		OutputStreamWriter osw = new OutputStreamWriter(
				conn.getOutputStream(), CHARSET);
		osw.write(prepareParam(paramsMap));
		osw.close();
	}

	/**
	 * Returns the Base64 HMAC-SHA1 of content keyed by accessKey: 20 bytes become 28 characters,
	 * with no line break, which a header value may not hold.
	 */
	private static String sign(String accessKey, String content) {

		byte[] byteHMAC = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec spec = new SecretKeySpec(accessKey.getBytes(),
					"HmacSHA1");
			mac.init(spec);
			byteHMAC = mac.doFinal(content.getBytes());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

		}

		String oauth = Base64.encodeToString(byteHMAC, Base64.NO_WRAP);
		return oauth;
	}

	protected String readBody(HttpURLConnection conn) throws Exception {
		StringBuffer strbuf = new StringBuffer(1024);

		int regCode = conn.getResponseCode();
		if (conn.getResponseCode() == 200) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			// readLine drops line breaks, so a multi-line body is joined without separators.
			while ((line = reader.readLine()) != null) {
				strbuf.append(line);
			}
			reader.close();
			return strbuf.toString();
		} else {
			Log.e("异常警报", "异常警报：" + regCode);
			MyToast.makeText(MyApplication.getInstance(), regCode
					+ "服务器开小差了，请稍候重试", Toast.LENGTH_LONG).show();
		}
		return "";
	}

	protected void checkError(HttpURLConnection conn) throws Exception {
		int responseCode = conn.getResponseCode();
		// Disconnects before the check, so the connection is released whether or not it throws.
		conn.disconnect();
		if (responseCode / 100 != 2) {
			throw new Exception(String.valueOf(responseCode));
		}
	}

	protected String prepareParam(Map<String, Object> paramMap)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		if (paramMap.isEmpty()) {
			return "";
		} else {
			Iterator<String> iter = paramMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// A null value is sent as the text "null".
				String value =paramMap.get(key)+"";
				if (sb.length() < 1) {
					sb.append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(value, CHARSET));
				} else {
					sb.append("&")
							.append(URLEncoder.encode(key.toString(), CHARSET))
							.append("=")
							.append(URLEncoder.encode(value.toString(), CHARSET));
				}
			}
			return sb.toString();
		}
	}

	public String getURL() {
		return baseUrl;
	}

	/**
	 * 创建一个URL
	 * @param path
	 * @return URL
	 */
	public URL getURL(String path) throws Exception {
		 
		// Joined with no separator, so path must start with "/".
		URL url = new URL(baseUrl + path);
		// The multi-argument URI constructor percent-encodes spaces and other illegal characters in
		// the path, and toASCIIString encodes non-ASCII text such as Chinese names. The query comes
		// URL-encoded from send and is appended as it is, as the constructor would quote each "%"
		// again. A fragment is never sent, so none is kept.
		url = new URL(new URI(url.getProtocol(), url.getUserInfo(),
				url.getHost(), url.getPort(), url.getPath(), null,
				null).toASCIIString() + (url.getQuery() == null ? "" : "?" + url.getQuery()));
		return url;
	}

	@Override
	public String toString() {
		return baseUrl;
	}
}
