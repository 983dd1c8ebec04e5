/*
 * Turns a JSON object string into plain Java collections by recursing through toMap and toValue.
 * Objects become HashMaps, arrays become ArrayLists, JSON null becomes Java null, and strings,
 * numbers and booleans stay as the org.json parser returns them.
 */
package util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Turns a question's JSON content string into maps and lists. */
public class ContentParser {

    /** The JSON object as a map (nested objects as maps, arrays as lists); null when not valid JSON. */
    public static Map<String, Object> jsonToMap(String json) {
        // Empty or null input gives null without logging, just as invalid JSON does. A top-level
        // array is not an object, so it also gives null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap does not keep the key order of the source JSON.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, so it is mapped to Java null here, which HashMap
        // and ArrayList both accept.
        return value == JSONObject.NULL ? null : value;
    }
}
