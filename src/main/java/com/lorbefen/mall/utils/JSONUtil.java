/*
 * One shared Gson instance, which is thread-safe, handles both directions; parseModel returns what
 * fromJson gives for the class and throws on malformed JSON.
 */
package com.lorbefen.mall.utils;

import com.google.gson.Gson;

/**
 * JSON through Gson, mapped by field names.
 */
public class JSONUtil {

    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseModel(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
