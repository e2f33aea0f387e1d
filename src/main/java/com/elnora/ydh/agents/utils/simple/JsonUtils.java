/*
 * Static helpers that turn JSON into objects through one shared Gson instance, and read single
 * fields through org.json. Each method catches its parse errors and returns null, or 0 for ints,
 * instead of throwing.
 */
package com.elnora.ydh.agents.utils.simple;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Json 转换工具类
 */
public class JsonUtils {
	private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private JsonUtils() {
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	public static <T> T object(String json, Class<T> classOfT) {
		T t = null;
		// Null or empty input returns null without calling Gson. Malformed JSON is logged and also
		// returns null.
		if (!TextUtils.isEmpty(json)) {
			try {
				t = gson.fromJson(json, classOfT);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * 对象转换为json字符串
	 * 
	 * @param object
	 * @return json字符串
	 */
	public static String toJson(Object object) {
		String json = null;
		if (null == object) {
			// A null object is written as the JSON literal null.
			json = gson.toJson(JsonNull.INSTANCE);
		} else {
			json = gson.toJson(object);
		}

		return json;
	}

	/**
	 * 字符串转换为类型为type对象
	 * 
	 * @param json
	 *            json字符串
	 * @param typeOfT
	 *            typeToken
	 * @return 范型
	 */
	public static Object fromJson(String json, Type typeOfT) {
		Object object = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				object = gson.fromJson(json, typeOfT);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public static String getValue(String json, String key){
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Any failure returns null, including a null json, bad syntax or a missing key.
			result = jsonObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  result;
	}

	public static String getListValue(String json){
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Same as getValue with the key fixed to list. The nested value is returned as a
			// string for further parsing.
			result = jsonObject.getString("list");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static Double getDoubleValue(String json, String key){
		Double result = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  result;
	}
	
	public static int getIntValue(String json, String key){
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Returns 0 on any failure, so a missing key cannot be told apart from a stored 0.
			result = jsonObject.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  result;
	}
	
}
