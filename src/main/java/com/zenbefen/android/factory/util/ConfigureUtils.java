package com.zenbefen.android.factory.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's configuration, read from the asset config.json: config_map holds its "config" part
 * and api_map its "api" part. The API host is api_map's "api_host", which the system property
 * api.host overrides.
 */
public class ConfigureUtils {

    public static Map<String, Object> config_map = new HashMap<>();
    public static Map<String, Object> api_map = new HashMap<>();

    public static void init(Context context) {
        try {
            JSONObject configure = JSON.parseObject(Util.readAsset(context, "config.json"));
            config_map = configure.getJSONObject("config");
            api_map = configure.getJSONObject("api");
        } catch (Exception e) {
            Log.e("ConfigureUtils", "config.json cannot be read", e);
        }
    }

    /** The value at a path such as "attrs/readNewsStyle", or defaultValue when there is none. */
    public static String getMultiValue(Map<String, Object> map, String path, String defaultValue) {
        Object value = map;
        for (String key : path.split("/")) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** The API host joined with the path's value, e.g. "publish/detail_url". */
    public static String getUrl(Map<String, Object> map, String path) {
        return System.getProperty("api.host", getMultiValue(map, "api_host", "")) + getMultiValue(map, path, "");
    }
}
