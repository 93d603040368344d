/*
 * Looks up a region's display name by code and level in the local unit.db, with one query per
 * call. All four public getters go through getName. getName is synchronized, so the single, lazily
 * built helper is created only once and no two lookups run at the same time.
 */
package com.lorbefen.mall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Names of administrative units (province, city, area, street) by their region code, from the
 * local region database "unit.db": table unit(code, level, name), level 1 province, 2 city,
 * 3 area, 4 street. A code that is not in the table gives "".
 */
public class UnitDbUtil {

    private static final String DB_NAME = "unit.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "unit";

    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_CITY = 2;
    private static final int LEVEL_AREA = 3;
    private static final int LEVEL_STREET = 4;

    /**
     * Built on the first lookup and kept for the life of the process; nothing here ever closes it.
     */
    private static UnitDbHelper helper;

    public static String getProvince(Context context, String code) {
        return getName(context, LEVEL_PROVINCE, code);
    }

    public static String getCity(Context context, String code) {
        return getName(context, LEVEL_CITY, code);
    }

    public static String getArea(Context context, String code) {
        return getName(context, LEVEL_AREA, code);
    }

    public static String getStreet(Context context, String code) {
        return getName(context, LEVEL_STREET, code);
    }

    private static synchronized String getName(Context context, int level, String code) {
        if (helper == null) {
            // Built from the application context so that the static helper holds no Activity.
            helper = new UnitDbHelper(context.getApplicationContext());
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        // Code and level together form the primary key, so at most one row matches and moveToFirst
        // reads it.
        Cursor cursor = db.query(TABLE, new String[]{"name"}, "code = ? AND level = ?",
                new String[]{code, String.valueOf(level)}, null, null, null);
        try {
            // Only the cursor is closed; the database stays open for the next lookup.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    private static class UnitDbHelper extends SQLiteOpenHelper {

        UnitDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (code TEXT NOT NULL, level INTEGER NOT NULL, name TEXT NOT NULL, PRIMARY KEY (code, level))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
