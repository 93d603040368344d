package com.lorbefen.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved search keywords, in a small SQLite table. Newest first; saving a keyword again moves it
 * to the top instead of adding a second row.
 */
public class SearchHistoryUtil {
    private static final String DB_NAME = "search_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "search_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_VALUE = "value";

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

    public static void addValue(Context context, String value) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            db.delete(TABLE, COLUMN_VALUE + " = ?", new String[]{value});
            ContentValues row = new ContentValues();
            row.put(COLUMN_VALUE, value);
            db.insert(TABLE, null, row);
        } finally {
            db.close();
        }
    }

    /**
     * Clears every saved keyword.
     */
    public static void deleteValues(Context context) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VALUE + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
