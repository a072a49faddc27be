/*
 * Reads org.json values without throwing. Each accessor catches the failure, logs it and returns a
 * fallback: null for objects, arrays, items and Integer, 0 for int and long, and an empty string
 * for strings. Callers test for the fallback instead of handling exceptions.
 */
package com.meldenix.tuosheng.util;

import com.meldenix.tuosheng.AppGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    public static JSONObject getJsonObject(String strJson) {
        JSONObject result;
        try {
            if (StrUtil.isEmpty(strJson)) {
                result = null;
            } else {
                JSONTokener jsonParser = new JSONTokener(strJson);
                // The cast fails for text that is valid JSON but not an object, such as an array;
                // that case is also caught and returns null.
                result = (JSONObject) jsonParser.nextValue();
            }
        } catch (Exception e) {
            AppGlobal.LogException(e);
            result = null;
        }
        return result;
    }

    public static JSONObject getJsonObject(JSONObject obj, String name) {
        try {
            if (StrUtil.isEmpty(name)) {
                return null;
            } else {
                return obj.getJSONObject(name);
            }
        } catch (JSONException e) {
            AppGlobal.LogException(e);
            return null;
        }
    }

    public static int getInt(JSONObject obj, String name) {
        int result;
        try {
            result = obj.getInt(name);
        } catch (JSONException e) {
            result = 0;
            AppGlobal.LogException(e);
        }
        return result;
    }

    /**
     * Unlike getInt, a missing or non-integer field returns null, so absence can be told apart
     * from a stored 0.
     */
    public static Integer getInteger(JSONObject obj, String name) {
        Integer tmp;
        try {
            tmp = obj.getInt(name);
        } catch (JSONException e) {
            AppGlobal.LogException(e);
            tmp = null;
        }
        return tmp;
    }

    public static long getLong(JSONObject obj, String name) {
        long result;
        try {
            result = obj.getLong(name);
        } catch (JSONException e) {
            result = 0;
            AppGlobal.LogException(e);
        }
        return result;
    }

    public static String getString(JSONObject obj, String name) {
        String result;
        try {
            result = obj.getString(name);
            // The text "null" is returned as an empty string, the same as a missing field.
            if (result.equals("null")) {
                result = "";
            }
        } catch (JSONException e) {
            result = "";
            AppGlobal.LogException(e);
        }
        return result;
    }

    public static JSONArray getArray(JSONObject obj, String name) {
        JSONArray result;
        try {
            result = obj.getJSONArray(name);
        } catch (JSONException e) {
            AppGlobal.LogException(e);
            result = null;
        }
        return result;
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public static Object getArrayItem(JSONArray arr, int pos) {
        try {
            return arr.get(pos);
        } catch (JSONException e) {
            AppGlobal.LogException(e);
            return null;
        }
    }
}
