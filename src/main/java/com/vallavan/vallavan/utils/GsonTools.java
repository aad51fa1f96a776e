/*
 * Converts objects to JSON text and back through fastjson's JSON class.
 */
package com.vallavan.vallavan.utils;

import com.alibaba.fastjson.JSON;

public class GsonTools {
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObject(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
