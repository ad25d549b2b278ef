/*
 * Parses text that must be a JSON object into a map of each top-level key to its value's string
 * form, so nested objects and arrays stay JSON text.
 */
package com.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/*
	 * 函数说明：把一个json对象解析为 键--值（文本） 的map
	 * */
	public static Map<String, String> toMap(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : jo.keySet()) {
			map.put(key, jo.get(key).toString());
		}
		return map;
	}
}
