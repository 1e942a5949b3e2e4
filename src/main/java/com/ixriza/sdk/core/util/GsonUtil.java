/*
 * Wraps Gson conversion between JSON text, JsonElement trees, maps and plain objects. Every helper
 * catches its own exceptions, reports them through IxriZaLogger.logError, and returns null, an
 * empty HashMap or the text "{}" instead of throwing. Turning an object into a map takes three
 * steps: toJsonStr serializes the object, escape doubles backslash pairs in that text, and
 * parseToMap(String) parses it again into a map.
 */
package com.ixriza.sdk.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GsonUtil {

	public static String escape(String str) {
		// Each non-overlapping pair of backslashes becomes four, so in a run of three the last
		// backslash stays single; null passes through.
		return str != null ? str.replace("\\\\", "\\\\\\\\") : str;
	}

	public static <T> T fromJsonElement(JsonElement json, Class<T> classOfT) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			IxriZaLogger.logError(e);
			return null;
		}
	}

	public static <T> T fromJsonStr(String json, Class<T> classOfT) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			IxriZaLogger.logError(e);
			return null;
		}
	}

	public static JsonArray parseToJsonArray(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JsonParser parser = new JsonParser();
			JsonElement array = parser.parse(json);
			return array.getAsJsonArray();
		} catch (Exception e) {
			IxriZaLogger.logError(e);
		}
		return null;
	}

	public static JsonObject parseToJsonObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JsonParser parser = new JsonParser();
			JsonElement object = parser.parse(json);
			return object.getAsJsonObject();
		} catch (Exception e) {
			IxriZaLogger.logError(e);
		}
		return null;
	}

	/**
	 * Values stay as JsonElement objects (JsonPrimitive, JsonObject, JsonArray or JsonNull), not
	 * unwrapped Java values. A null argument makes entrySet throw, and the empty map is returned.
	 */
	public static Map<String, Object> parseToMap(JsonObject jsonObject) {
		Map<String, Object> items = new HashMap<String, Object>();
		try {
			Set<Entry<String, JsonElement>> entries = jsonObject.entrySet();
			Iterator<Entry<String, JsonElement>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Entry<String, JsonElement> entry = iterator.next();
				items.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			IxriZaLogger.logError(e);
		}
		return items;
	}

	public static String toJsonStr(Map<String , Object> map) {
		if (null == map) {
			return "{}";
		}
		try {
			Gson gson = new Gson();
			return gson.toJson(map);
		} catch (Exception e) {
			IxriZaLogger.logError(e);
			return "{}";
		}
	}
	public static String toJsonStr(Object object) {
		try {
			Gson gson = new Gson();
			// Gson serializes a null object as the text "null", not "{}".
			return gson.toJson(object);
		} catch (Exception e) {
			IxriZaLogger.logError(e);
			return "{}";
		}
	}

	public static JsonObject parseToJsonObject(Object object) {
		if (null == object) {
			return null;
		}
		try {
			JsonParser parser = new JsonParser();
			// Goes through JSON text, so only fields that Gson serializes survive. An object that
			// serializes to an array or a primitive makes getAsJsonObject throw, and null is
			// returned.
			JsonObject jsonObject = parser.parse(toJsonStr(object)).getAsJsonObject();
			return jsonObject;
		} catch (Exception e) {
			IxriZaLogger.logError(e);
		}
		return null;
	}

	public static Map<String, Object> parseToMap(String json) {
		if (TextUtils.isEmpty(json)) {
			return new HashMap<String, Object>();
		}
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(json).getAsJsonObject();
			return parseToMap(jsonObject);
		} catch (Exception e) {
			IxriZaLogger.logError(e);
		}
		return new HashMap<String, Object>();
	}
	public static Map<String, Object> parseToMap(Object object) {
		String json = escape(toJsonStr(object));
		return parseToMap(json);
	}
}
