package com.solvetra.o2o.business.http;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that the server sets (name to value) and sends them back with every request.
 */
public class CookieManager {

	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * Puts the stored cookies into the request's Cookie header.
	 */
	public synchronized void setCookies(HttpURLConnection conn) {
		if (cookies.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getKey()).append("=").append(cookie.getValue());
		}
		conn.setRequestProperty("Cookie", sb.toString());
	}

	/**
	 * Stores the name and value of each Set-Cookie header of the response; attributes such as
	 * Path are dropped.
	 */
	public synchronized void storeCookies(HttpURLConnection conn) {
		List<String> headers = conn.getHeaderFields().get("Set-Cookie");
		if (headers == null) {
			return;
		}
		for (String header : headers) {
			String pair = header.split(";", 2)[0];
			int eq = pair.indexOf('=');
			if (eq > 0) {
				cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}
}
