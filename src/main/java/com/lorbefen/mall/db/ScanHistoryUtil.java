package com.lorbefen.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history ("footprints"): each viewed item as its HistoryItem JSON, in a small SQLite
 * table. Newest first; one row per item_uid, so viewing an item again moves it to the top.
 * Rows are matched by the item_uid inside the JSON.
 */
public class ScanHistoryUtil {
    private static final String DB_NAME = "scan_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "scan_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ITEM_UID = "item_uid";
    private static final String COLUMN_VALUE = "value";

    /**
     * The stored HistoryItem JSON strings, newest first.
     */
    public static List<String> queryValues(Context context) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{COLUMN_VALUE}, null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return values;
    }

    public static void addValue(Context context, String json) {
        String itemUid = itemUidOf(json);
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            db.delete(TABLE, COLUMN_ITEM_UID + " = ?", new String[]{itemUid});
            ContentValues row = new ContentValues();
            row.put(COLUMN_ITEM_UID, itemUid);
            row.put(COLUMN_VALUE, json);
            db.insert(TABLE, null, row);
        } finally {
            db.close();
        }
    }

    public static void deleteValue(Context context, String json) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            db.delete(TABLE, COLUMN_ITEM_UID + " = ?", new String[]{itemUidOf(json)});
        } finally {
            db.close();
        }
    }

    private static String itemUidOf(String json) {
        HistoryItem item = JSONUtil.parseModel(json, HistoryItem.class);
        return item.getItem_uid() == null ? "" : item.getItem_uid();
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ITEM_UID + " TEXT NOT NULL, " + COLUMN_VALUE + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
