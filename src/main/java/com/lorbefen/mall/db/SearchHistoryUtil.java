/*
 * Keeps search keywords in HistoryTable, with each keyword stored as both its key and its value.
 */
package com.lorbefen.mall.db;

import android.content.Context;

import java.util.List;

/**
 * Saved search keywords, newest first; saving a keyword again moves it to the top instead of
 * adding a second row.
 */
public class SearchHistoryUtil {
    private static final HistoryTable TABLE = new HistoryTable("search_history.db", "search_history");

    public static List<String> queryValues(Context context) {
        return TABLE.values(context);
    }

    public static void addValue(Context context, String value) {
        // The keyword is its own key, so duplicates collapse only on exact text: "Shoes" and
        // "shoes" stay as two rows.
        TABLE.add(context, value, value);
    }

    /**
     * Clears every saved keyword.
     */
    public static void deleteValues(Context context) {
        TABLE.delete(context, null);
    }
}
