package com.ralrovik.ums.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that log instead of throwing.
 */
public class JSONUtil {

	private static final String TAG = "JSONUtil";

	public static JSONObject newObject() {
		return new JSONObject();
	}

	/** The parsed object; an empty object when the text is not a JSON object. */
	public static JSONObject newObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			LogUtil.e(TAG, "not a JSON object: " + json, e);
			return new JSONObject();
		} catch (NullPointerException e) {
			return new JSONObject();
		}
	}

	/** The member object, null when missing or not an object. */
	public static JSONObject getJsonObject(JSONObject obj, String name) {
		return obj == null ? null : obj.optJSONObject(name);
	}

	/** The element object, null when missing or not an object. */
	public static JSONObject getJsonObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	/** The member as text, null when missing. */
	public static String getString(JSONObject obj, String name) {
		if (obj == null || !obj.has(name) || obj.isNull(name)) {
			return null;
		}
		return obj.optString(name);
	}

	public static void putPairIntoJsonObject(JSONObject obj, String name, Object value) {
		try {
			obj.put(name, value);
		} catch (JSONException e) {
			LogUtil.e(TAG, "put " + name, e);
		}
	}

	public static void putPairIntoJsonObject(JSONObject obj, String name, int value) {
		try {
			obj.put(name, value);
		} catch (JSONException e) {
			LogUtil.e(TAG, "put " + name, e);
		}
	}
}
