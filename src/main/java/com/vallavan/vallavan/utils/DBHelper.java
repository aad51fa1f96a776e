/*
 * Opens the local gps.db and on first use creates a location table of phone number, time text, and
 * longitude and latitude as reals, keyed by an autoincrement _id.
 */
package com.vallavan.vallavan.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * GPS 位置数据库
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "gps.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "location";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME
                + "(_id integer primary key autoincrement, mobilephone text, time text, lng real, lat real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
