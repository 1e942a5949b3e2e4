/*
 * Defines the SQLite schema for ctk.db at version 3 through SQLiteOpenHelper. A fresh install gets
 * all four tables at once, while an older file is brought forward by creating only the tables its
 * version lacks.
 */
package com.ixriza.ctk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixriza.ctk.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ctk.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, while onCreate runs
     * only for new ones, so a new table has to appear in both places.
     */
    private static final int DB_VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.e("OneMTCTK_", "SQLiteDatabase onCreate");
        // All four tables use AUTOINCREMENT ids, so an _id is never reused after its row is
        // deleted.
        db.execSQL("CREATE TABLE address (_id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT, ip TEXT)");
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT,what TEXT)");
        db.execSQL("CREATE TABLE client_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e("OneMTCTK_", "onUpgrade:oldVersion=" + oldVersion + "&newVersion=" + newVersion);
        // case 1 has no break and falls into case 2: a version 1 file gets log and client_event,
        // and a version 2 file gets client_event only. Each CREATE has its own try, so a table
        // that already exists is logged and the next step still runs.
        switch (oldVersion) {
            case 1:
                //新表log，带what列
                try {
                    Logger.e("OneMTCTK_", "create new log table start");
                    db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT,what TEXT)");
                    Logger.e("OneMTCTK_", "create new log table over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case 2:
                try {
                    Logger.e("OneMTCTK_", "create client_event table start");
                    db.execSQL("CREATE TABLE client_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, status INTEGER, data TEXT)");
                    Logger.e("OneMTCTK_", "create client_event table over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Any other old version leaves the schema unchanged.
            default:
                break;
        }
    }

}
