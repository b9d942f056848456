/*
 * Parses the detail API response into a NewsDetailBean.
 */
package com.zenbefen.android.factory.util;

import com.alibaba.fastjson.TypeReference;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

public class DetailJsonUtil {

    /** The news in the detail JSON, or null. */
    public static NewsDetailBean getNewsDetailContent(String json) {
        // The anonymous TypeReference subclass keeps the bean type for fastjson; JsonUtil turns
        // parse failures into null.
        return JsonUtil.getJsonByTypeReference(json, new TypeReference<NewsDetailBean>() {
        });
    }
}
