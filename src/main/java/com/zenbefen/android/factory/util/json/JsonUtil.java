package com.zenbefen.android.factory.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class JsonUtil {

    /** The object the JSON holds, or null when it is not JSON of that type. */
    public static <T> T getJsonByTypeReference(String json, TypeReference<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
