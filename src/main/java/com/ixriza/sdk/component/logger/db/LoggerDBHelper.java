package com.ixriza.sdk.component.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the logger database, whose one table "log" LoggerDao reads and writes.
 */
public class LoggerDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ixriza_logger.db";
    private static final int DB_VERSION = 1;

    public LoggerDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists log(_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, "
                + "create_datetime TEXT, state INTEGER, priority TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
