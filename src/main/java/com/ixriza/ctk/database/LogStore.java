package com.ixriza.ctk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.report.ReportScheduler;
import com.ixriza.ctk.util.Logger;

import java.util.ArrayList;

/**
 * The log table: stage events that failed to send, each with the name of its stage in "what", for
 * ReportChain to send later. Every method takes the store's database, which is null when it could
 * not be opened; then nothing is done.
 */
class LogStore {

    private static final String TAG = Logger.PREFIX + LogStore.class.getSimpleName();
    private static final String TABLE = "log";

    private LogStore() {
    }

    /**
     * Reports a failed write as a client error of the event's stage.
     */
    static void recordError(String what, String error) {
        ReportScheduler.getInstance().reportClientError(what, "事件存入数据库失败,原因：" + error);
    }

    /**
     * Inserts each event and sets its row id.
     */
    static void insertEvents(SQLiteDatabase db, ArrayList<EventModel> events) {
        if (db == null || events == null || events.isEmpty()) {
            return;
        }
        String what = "";
        db.beginTransaction();
        try {
            for (EventModel event : events) {
                what = event.getWhatName();
                event.setId(db.insertOrThrow(TABLE, null, toValues(event)));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "Error inserting " + events + "；" + e);
            recordError(what, "" + e);
        } finally {
            db.endTransaction();
        }
    }

    static void updateEvent(SQLiteDatabase db, EventModel event) {
        if (db == null) {
            return;
        }
        try {
            db.update(TABLE, toValues(event), "_id = ?", new String[]{String.valueOf(event.getId())});
        } catch (Exception e) {
            recordError(event.getWhatName(), "" + e);
        }
    }

    /**
     * The oldest events first, at most limit of them.
     */
    static ArrayList<EventModel> loadEvents(SQLiteDatabase db, int limit) {
        ArrayList<EventModel> events = new ArrayList<>();
        if (db == null) {
            return events;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, null, null, null, null, null, "_id", String.valueOf(limit));
            int id = cursor.getColumnIndexOrThrow("_id");
            int ts = cursor.getColumnIndexOrThrow("ts");
            int status = cursor.getColumnIndexOrThrow("status");
            int data = cursor.getColumnIndexOrThrow("data");
            int what = cursor.getColumnIndexOrThrow("what");
            while (cursor.moveToNext()) {
                EventModel event = new EventModel();
                event.setId(cursor.getLong(id));
                event.setTimeMillis(cursor.getLong(ts));
                event.setStatus(cursor.getInt(status));
                event.setData(cursor.getString(data));
                event.setWhatName(cursor.getString(what));
                events.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    static long countEvents(SQLiteDatabase db, String what) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE what = ?", new String[]{what});
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static void removeEvents(SQLiteDatabase db, ArrayList<EventModel> events) {
        if (db == null || events == null || events.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (EventModel event : events) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(event.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues toValues(EventModel event) {
        ContentValues values = new ContentValues();
        values.put("ts", event.getTimeMillis());
        values.put("status", event.getStatus());
        values.put("data", event.getData());
        values.put("what", event.getWhatName());
        return values;
    }
}
