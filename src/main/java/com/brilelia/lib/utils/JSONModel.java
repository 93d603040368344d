/*
 * Reads JSON text into any model class through one shared Gson, which is thread-safe and so can
 * serve every caller.
 */
package com.brilelia.lib.utils;

import com.google.gson.Gson;

/**
 * Base of the models read from JSON. Mapping is by field name (Gson), so the JSON keys are the
 * snake_case field names whatever the getters are called.
 */
public class JSONModel {

    private static final Gson GSON = new Gson();

    /**
     * Malformed JSON, or a value of the wrong type for a field, throws Gson's JsonSyntaxException;
     * an empty string gives null.
     */
    public static <T> T parseModel(String json, Class<T> tClass) {
        // A null json string also gives null.
        return GSON.fromJson(json, tClass);
    }
}
