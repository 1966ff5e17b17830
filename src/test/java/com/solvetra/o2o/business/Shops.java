package com.solvetra.o2o.business;

import android.graphics.Bitmap;

import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Shops on the stand-in server for the tests: registered and logged in through the app's own HTTP
 * calls, with the captcha and the platform's and customers' part taken from the server's /sim side.
 */
public final class Shops {

	public static final String PASSWORD = "secret1";

	private static long next = System.currentTimeMillis() % 100000000L;

	/** A mobile number no test has used. */
	public static synchronized String newMobile() {
		return String.format("139%08d", next++ % 100000000L);
	}

	/** Registers a shop (steps 1 and 2) and returns its mobile. */
	public static String register() throws Exception {
		String mobile = newMobile();
		HttpPara.HttpLoginCaptcha("bz", mobile);
		Map<String, Object> step1 = new HashMap<String, Object>();
		step1.put("mobile", mobile);
		step1.put("type", "bz");
		step1.put("captcha", captcha(mobile));
		HttpPara.HttpLoginRegister(step1);
		Map<String, Object> step2 = new HashMap<String, Object>();
		step2.put("mobile", mobile);
		step2.put("password", PASSWORD);
		step2.put("isRecommended", "off");
		step2.put("recommCode", "");
		step2.put("shopName", "店" + mobile.substring(7));
		Map<String, File> files = new HashMap<String, File>();
		files.put("idCard", image("idCard"));
		files.put("busLicense", image("licence"));
		HttpPara.HttpLoginRegisterOk(step2, files);
		return mobile;
	}

	/** Logs the app in as this shop (the session cookie stays with the app) and returns the ids. */
	public static LoginBean login(String mobile) {
		return login(mobile, PASSWORD).data;
	}

	/** The server's answer to a login of this shop with this password, as the app sends it. */
	public static InvokeResult<LoginBean> login(String mobile, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("type", "b");
		return HttpPara.HttpLogin(map);
	}

	/** The latest captcha the server sent to this mobile. */
	public static String captcha(String mobile) throws Exception {
		return new JSONObject(sim("GET", "/sim/captcha?mobile=" + mobile, null)).getJSONObject("data").getString("code");
	}

	/** A plain call to the server's customer and platform side; form is url-encoded or null. */
	public static String sim(String method, String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.ApiServer + path).openConnection();
		conn.setRequestMethod(method);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** A small JPEG photo, as the camera would leave it. */
	public static File image(String name) throws Exception {
		File file = File.createTempFile(name, ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
