/*
 * Stores a newest-first history in its own SQLite database; the scan and search history helpers
 * both sit on top of it. Every call builds a fresh SQLiteOpenHelper, opens the database, does one
 * query or change and closes it again, so no connection is held between calls. Order comes from
 * the autoincrement _id: each insert gets a higher id than any before it, and reads sort by that
 * id descending.
 */
package com.lorbefen.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A small SQLite table of values, newest first, one row per key: saving a key again moves it to
 * the top instead of adding a second row.
 */
final class HistoryTable {
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KEY = "value_key";
    private static final String COLUMN_VALUE = "value";

    private final String dbName;
    private final String table;

    HistoryTable(String dbName, String table) {
        this.dbName = dbName;
        this.table = table;
    }

    List<String> values(Context context) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = open(context).getReadableDatabase();
        // Sorting on _id DESC puts the latest insert first; an empty table gives an empty list,
        // never null.
        Cursor cursor = db.query(table, new String[]{COLUMN_VALUE}, null, null, null, null, COLUMN_ID + " DESC");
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

    void add(Context context, String key, String value) {
        SQLiteDatabase db = open(context).getWritableDatabase();
        try {
            // Deleting the key's old row before inserting gives the key a new, highest _id; for
            // example, saving "shoes" again after "bags" lists shoes above bags, still in one row.
            db.delete(table, COLUMN_KEY + " = ?", new String[]{key});
            ContentValues row = new ContentValues();
            row.put(COLUMN_KEY, key);
            row.put(COLUMN_VALUE, value);
            db.insert(table, null, row);
        } finally {
            db.close();
        }
    }

    /** Deletes the row of the key, or every row when key is null. */
    void delete(Context context, String key) {
        SQLiteDatabase db = open(context).getWritableDatabase();
        try {
            if (key == null) {
                db.delete(table, null, null);
            } else {
                db.delete(table, COLUMN_KEY + " = ?", new String[]{key});
            }
        } finally {
            db.close();
        }
    }

    private SQLiteOpenHelper open(Context context) {
        // Version 1 with an empty onUpgrade: the table is created on the first open and never
        // migrated.
        return new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Both columns are NOT NULL, so every stored row needs a non-null key and value.
                db.execSQL("CREATE TABLE " + table + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_KEY + " TEXT NOT NULL, " + COLUMN_VALUE + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
