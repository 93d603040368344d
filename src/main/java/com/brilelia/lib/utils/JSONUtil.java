/*
 * Writes any object to a JSON string through one shared Gson.
 */
package com.brilelia.lib.utils;

import com.google.gson.Gson;

public class JSONUtil {

    private static final Gson GSON = new Gson();

    /**
     * Field names become the JSON keys; null fields are left out.
     */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
