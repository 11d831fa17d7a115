package cn.norbedor.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Json to and from objects, on Gson. Field names are the json names.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	/**
	 * Returns null when the text is null or cannot be read as c.
	 */
	public static <T> T read2Object(String json, Class<T> c) {
		try {
			return gson.fromJson(json, c);
		} catch (Exception e) {
			L.w(JsonUtil.class + " read2Object: " + e);
			return null;
		}
	}

	/**
	 * Reads a json object into a map that keeps the json's order. Text that is no json object
	 * gives an empty map.
	 */
	public static Map<String, Object> read2Maps(String json) {
		Map<String, Object> map = null;
		try {
			map = gson.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
		} catch (Exception e) {
			L.w(JsonUtil.class + " read2Maps: " + e);
		}
		return map != null ? map : new LinkedHashMap<String, Object>();
	}

}
