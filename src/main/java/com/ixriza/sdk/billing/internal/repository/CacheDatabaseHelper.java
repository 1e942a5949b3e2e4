/*
 * An SQLite helper for the order cache: one table mapping unique text keys to text values, with an
 * autoincrement id. onCreate makes the table on a fresh install. onUpgrade runs the same IF NOT
 * EXISTS statement when moving to version 2, so an older database gains the table without losing
 * existing data.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

class CacheDatabaseHelper extends SQLiteOpenHelper {
  /**
   * The single quotes are part of this string. SQLite reads a quoted literal in a table-name
   * position as an identifier, so this names the same table that onCreate creates with double
   * quotes.
   */
  static final String CACHE_TABLE = "'t_96bfb86fe2578bde'";
  /**
   * The UNIQUE constraint on this column is what lets SqliteCache.save replace the row for a key
   * that already exists.
   */
  static final String COLUMN_KEY = "col_key";
  static final String COLUMN_VALUE = "col_value";

  private static final int DATABASE_VERSION = 2;

  CacheDatabaseHelper(@Nullable Context context) {
    super(context, "96bfb86fe2578bde", null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    String sq = "CREATE TABLE IF NOT EXISTS \"t_96bfb86fe2578bde\" (\n" +
        "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
        COLUMN_KEY + " TEXT UNIQUE,\n" +
        COLUMN_VALUE + " TEXT\n" +
        ");";
    sqLiteDatabase.execSQL(sq);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Only the target version is checked, so any upgrade ending at 2 runs this; IF NOT EXISTS
    // makes it harmless when the table is already there.
    if (newVersion == 2) {
      String sq = "CREATE TABLE IF NOT EXISTS \"t_96bfb86fe2578bde\" (\n" +
          "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
          COLUMN_KEY + " TEXT UNIQUE,\n" +
          COLUMN_VALUE + " TEXT\n" +
          ");";
      sqLiteDatabase.execSQL(sq);
    }
  }
}
