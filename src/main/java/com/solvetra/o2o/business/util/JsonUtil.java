package com.solvetra.o2o.business.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON through Gson: compact output, and beans filled by field name.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String toJSON(Object obj) {
		return gson.toJson(obj);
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
