/*
 * Keeps the browsing history on top of HistoryTable, using the item_uid parsed out of each JSON
 * string as the row key. Both add and delete therefore need JSON that parses to a HistoryItem.
 */
package com.lorbefen.mall.db;

import android.content.Context;

import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.JSONUtil;

import java.util.List;

/**
 * Browsing history ("footprints"): each viewed item as its HistoryItem JSON, newest first, one row
 * per item_uid (the one inside the JSON), so viewing an item again moves it to the top.
 */
public class ScanHistoryUtil {
    private static final HistoryTable TABLE = new HistoryTable("scan_history.db", "scan_history");

    /**
     * The stored HistoryItem JSON strings, newest first.
     */
    public static List<String> queryValues(Context context) {
        return TABLE.values(context);
    }

    public static void addValue(Context context, String json) {
        TABLE.add(context, itemUidOf(json), json);
    }

    public static void deleteValue(Context context, String json) {
        TABLE.delete(context, itemUidOf(json));
    }

    private static String itemUidOf(String json) {
        HistoryItem item = JSONUtil.parseModel(json, HistoryItem.class);
        // Every entry whose JSON has no item_uid gets the same empty key, so each such save
        // replaces the one before it.
        return item.getItem_uid() == null ? "" : item.getItem_uid();
    }
}
