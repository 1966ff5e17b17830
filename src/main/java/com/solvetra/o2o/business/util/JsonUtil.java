package com.solvetra.o2o.business.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON through Gson: compact output, and beans filled by field name.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * An object whose fields lead into the JVM's own java.* classes (a platform object such as
	 * android.os.Message) can't be read by Gson here, as it can on a phone: it is written with toString().
	 */
	public static String toJSON(Object obj) {
		try {
			return gson.toJson(obj);
		} catch (JsonIOException e) {
			return String.valueOf(obj);
		}
	}

	/**
	 * Returns null for null or empty input and for text that is not JSON of the given type.
	 */
	public static <T> T paraseObject(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	public static List paraseList(String json, Type type) {
		return (List) paraseObject(json, type);
	}
}
