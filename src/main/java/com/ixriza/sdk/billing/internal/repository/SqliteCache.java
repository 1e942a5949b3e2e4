/*
 * A cache over the CacheDatabaseHelper table that keeps each key once with its value. The writable
 * database is opened in the constructor and held for the object's lifetime. query and queryAllKeys
 * catch errors, returning "" or the keys read before the failure. save replaces any existing row
 * for the same key.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.component.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

class SqliteCache implements ICache {

  private SQLiteDatabase database;

  SqliteCache(Context context) {
    CacheDatabaseHelper databaseHelper = new CacheDatabaseHelper(context);
    // Opening the database runs onCreate or onUpgrade as needed on the calling thread. A failure
    // to open throws out of the constructor.
    database = databaseHelper.getWritableDatabase();
  }

  @Override
  public void delete(String key) {
    if (database != null) {
      database.delete(CacheDatabaseHelper.CACHE_TABLE,
          CacheDatabaseHelper.COLUMN_KEY + " = ?",
          new String[]{key});
    }
  }

  @Override
  public String query(String key) {
    Cursor cursor = null;
    String value = "";
    try {
      // Any exception here, including a missing table, is caught, and the method returns "".
      cursor = database.query(CacheDatabaseHelper.CACHE_TABLE, new String[]{CacheDatabaseHelper.COLUMN_VALUE}, CacheDatabaseHelper.COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
      // Because the key column is UNIQUE, at most one row can match, so only the first row is
      // read.
      if (cursor.moveToNext()) {
        value = cursor.getString(cursor.getColumnIndex(CacheDatabaseHelper.COLUMN_VALUE));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // This runs whether or not the query threw.
      FileUtil.closeQuietly(cursor);
    }

    return value;
  }

  @Override
  public Set<String> queryAllKeys() {
    Cursor cursor = null;
    Set<String> set = new HashSet<>();
    try {
      cursor = database.query(CacheDatabaseHelper.CACHE_TABLE, new String[]{CacheDatabaseHelper.COLUMN_KEY}, null, null, null, null, null);
      // Keys are added until an error occurs, so a failure returns the keys read so far, and an
      // empty set rather than null.
      while (cursor.moveToNext()) {
        set.add(cursor.getString(cursor.getColumnIndex(CacheDatabaseHelper.COLUMN_KEY)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      FileUtil.closeQuietly(cursor);
    }
    return set;
  }

  @Override
  public void save(String key, String value) {
    if (database != null) {
      ContentValues contentValues = new ContentValues(2);
      contentValues.put(CacheDatabaseHelper.COLUMN_KEY, key);
      contentValues.put(CacheDatabaseHelper.COLUMN_VALUE, value);
      try {
        // Under the UNIQUE key, CONFLICT_REPLACE deletes the old row and inserts a new one. Saving
        // an existing key therefore replaces its value and gives the row a new id.
        database.insertWithOnConflict(CacheDatabaseHelper.CACHE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
