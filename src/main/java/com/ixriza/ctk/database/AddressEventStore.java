/*
 * Stores domain/ip address rows and event rows in one SQLite database held by a single lazily
 * built instance. Address rows are encrypted with StringCipher on the way in and decrypted on the
 * way out. They are saved by wiping the table and reinserting the whole set in one transaction.
 * Events go to two parallel tables, event and client_event, each with count, read-N, save and
 * delete-by-id methods; inserted ids are written back onto the models so later deletes can find
 * the rows. Address work and event work lock on separate monitors, and a final group of methods
 * hands the same handle to LogStore.
 */
package com.ixriza.ctk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.util.Logger;
import com.ixriza.ctk.util.StringCipher;
import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.model.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddressEventStore {

    private static final String TAG = "b";
    /**
     * helper owns the database file; db is the one writable handle every method shares, and it
     * stays null when opening fails, which the guarded methods check before doing anything.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    /**
     * Zero-length arrays used only as monitors: addressLock serializes the address methods and
     * eventLock the event and client_event methods, so the two groups never wait on each other's
     * monitor.
     */
    private byte[] addressLock = new byte[0];
    private byte[] eventLock = new byte[0];
    /**
     * Runs once, from the holder's static initializer, using whatever application CTKLibrary holds
     * at the moment of the first getInstance call.
     */
    private AddressEventStore() {
        helper = new DatabaseHelper(CTKLibrary.getInstance().getApplication());

        try {
            // getWritableDatabase opens the file and runs DatabaseHelper's onCreate or onUpgrade
            // when needed; any throwable is printed and swallowed, leaving db null for the life of
            // the process because the singleton is never rebuilt.
            db = helper.getWritableDatabase();
        }
        catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static AddressEventStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first touched, on the first
     * getInstance call, and JVM class initialization makes that construction happen once even
     * under concurrent first calls.
     */
    private static class InstanceHolder {
        private static final AddressEventStore INSTANCE = new AddressEventStore();
    }

    /**
     * Closes the helper's database for this process-wide instance, so it affects every caller; the
     * db field keeps its reference afterward.
     */
    public void close() {
        try {
            helper.close();
        }
        catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Reads every address row and groups the decrypted entries by decrypted domain. Example: rows
     * (a,1), (a,2), (b,3) give {a: [a/1, a/2], b: [b/3]}. Any exception stops the loop and the map
     * built so far is returned.
     */
    public HashMap<String, ArrayList<AddressModel>> getAddressMap() {
        ArrayList<AddressModel> addressModels = null;
        if (db == null)return new HashMap<>();
        synchronized (addressLock) {
            HashMap<String, ArrayList<AddressModel>> map = new HashMap<>();
            Cursor cursor = null;
            try {
                cursor = db.query("address", null, null, null, null, null, null);
                // getColumnIndexOrThrow turns a missing column into an exception, which the catch
                // below converts into an empty result.
                final int domainColumn = cursor.getColumnIndexOrThrow("domain");
                final int ipColumn = cursor.getColumnIndexOrThrow("ip");
                while (cursor.moveToNext()) {
                    // The save methods store both columns encrypted, so the domain must be
                    // decrypted before it can serve as the grouping key.
                    String domain = StringCipher.decrypt(StringCipher.getKey(), cursor.getString(domainColumn));
                    addressModels = map.get(domain);
                    if (addressModels == null) {
                        addressModels = new ArrayList<>();
                        map.put(domain, addressModels);
                    }
                    AddressModel model = new AddressModel();
                    model.setDomain(domain);
                    model.setIp(StringCipher.decrypt(StringCipher.getKey(),  cursor.getString(ipColumn)));
                    addressModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path; after a failed query it is still null and is
                // skipped.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return map;
        }
    }

    /**
     * Same read as getAddressMap, but the rows stay one flat list in cursor order with no
     * grouping.
     */
    public ArrayList<AddressModel> getAddresses() {
        if (db == null)return new ArrayList<>();
        synchronized (addressLock) {
            ArrayList<AddressModel> addressModels = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.query("address", null, null, null, null, null, null);
                final int domainColumn = cursor.getColumnIndexOrThrow("domain");
                final int ipColumn = cursor.getColumnIndexOrThrow("ip");
                while (cursor.moveToNext()) {
                    AddressModel model = new AddressModel();
                    model.setDomain(StringCipher.decrypt(StringCipher.getKey(), cursor.getString(domainColumn)));
                    model.setIp(StringCipher.decrypt(StringCipher.getKey(),  cursor.getString(ipColumn)));
                    addressModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return addressModels;
        }
    }

    /**
     * Removes all address rows and returns the count SQLite reports, or 0 on failure or when the
     * database never opened.
     */
    public int deleteAddresses() {
        if (db == null)return 0;
        int rows = 0;
        synchronized (addressLock) {
            try {
                rows = db.delete("address", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    /**
     * Replaces the whole address table with the given list.
     */
    public void saveAddresses(ArrayList<AddressModel> addressModels) {
        if (db == null)return;
        synchronized (addressLock) {
            // Runs while addressLock is already held; Java monitors are reentrant, so the nested
            // synchronized does not block. The delete commits on its own before the transaction
            // begins, so if the inserts below roll back the table is left empty rather than with
            // its old rows.
            deleteAddresses();
            // One ContentValues is reused and cleared after each insert so no column carries over
            // between rows.
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                for (AddressModel model : addressModels) {
                    values.put("domain", StringCipher.encrypt(StringCipher.getKey(), model.getDomain()));
                    values.put("ip", StringCipher.encrypt(StringCipher.getKey(), model.getIp()));
                    // insert, unlike insertOrThrow, reports failure by returning -1, so one bad
                    // row is skipped without aborting the batch.
                    db.insert("address", null, values);
                    values.clear();
                }
                // Reached only when the whole loop finishes; an exception, for instance from a
                // null list or model, skips it, and endTransaction then rolls back every insert of
                // this call.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same replace-all as saveAddresses but over every list in the map; the map key itself is not
     * stored, only each model's own domain and ip.
     */
    public void saveAddressMap(HashMap<String, ArrayList<AddressModel>> addressMap) {
        if (db == null)return;
        synchronized (addressLock) {
            deleteAddresses();
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                Iterator<Map.Entry<String, ArrayList<AddressModel>>> entryIterator = addressMap.entrySet().iterator();
                Map.Entry<String, ArrayList<AddressModel>> entry;
                ArrayList<AddressModel> models;
                while (entryIterator.hasNext()) {
                    entry = entryIterator.next();
                    models = entry.getValue();
                    for (AddressModel model : models) {
                        values.put("domain", StringCipher.encrypt(StringCipher.getKey(), model.getDomain()));
                        values.put("ip", StringCipher.encrypt(StringCipher.getKey(), model.getIp()));
                        db.insert("address", null, values);
                        values.clear();
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取客户端缓存事件数量
    public long getClientEventCount() {
        // Returns 0 both for an empty table and for any failure, so callers cannot tell the two
        // apart.
        if (db == null)return 0;
        synchronized (eventLock) {
            long result = 0;
            SQLiteStatement statement = null;
            try {
                // COUNT(*) always yields exactly one row, which simpleQueryForLong needs; the
                // statement is compiled per call and closed in finally.
                statement = db.compileStatement("SELECT COUNT(*) FROM client_event");
                result = statement.simpleQueryForLong();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            return result;
        }
    }

    //获取event表缓存事件数量
    public long getEventCount() {
        if (db == null)return 0;

        // Taking eventLock means the count cannot run while a save or delete of events holds the
        // monitor.
        synchronized (eventLock) {
            long result = 0;
            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement("SELECT COUNT(*) FROM event");
                result = statement.simpleQueryForLong();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            return result;
        }
    }

    //获取event表前N个缓存事件
    public ArrayList<EventModel> getEvents(int size) {
        if (db == null)return new ArrayList<>();

        synchronized (eventLock) {
            ArrayList<EventModel> models = new ArrayList<>();
            Cursor cursor = null;
            try {
                // size becomes the SQL LIMIT: 0 returns no rows and a negative value means no
                // limit in SQLite. No ORDER BY is given, so which rows come back is left to
                // SQLite.
                cursor = db.query("event", null, null, null, null, null, null, String.valueOf(size));

                // _id is read back so the models can later be passed to deleteEvents, which
                // matches rows only by that id.
                final int columnId = cursor.getColumnIndexOrThrow("_id");
                final int columnTimestemp = cursor.getColumnIndexOrThrow("ts");
                final int columnData = cursor.getColumnIndexOrThrow("data");
                final int columnStatus = cursor.getColumnIndexOrThrow("status");

                while (cursor.moveToNext()) {
                    EventModel model = new EventModel();
                    model.setId(cursor.getLong(columnId));
                    model.setTimeMillis(cursor.getLong(columnTimestemp));
                    // data is stored and read as plain text, unlike the encrypted address columns.
                    model.setData(cursor.getString(columnData));
                    model.setStatus(cursor.getInt(columnStatus));
                    models.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return models;
        }
    }

    //获取前N个c端缓存事件
    public ArrayList<EventModel> getClientEvents(int size) {
        // Mirror of getEvents over client_event; the ids it returns belong to that table and only
        // mean something to deleteClientEvents.
        if (db == null)return new ArrayList<>();
        synchronized (eventLock) {
            ArrayList<EventModel> models = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.query("client_event", null, null, null, null, null, null, String.valueOf(size));

                final int columnId = cursor.getColumnIndexOrThrow("_id");
                final int columnTimestemp = cursor.getColumnIndexOrThrow("ts");
                final int columnData = cursor.getColumnIndexOrThrow("data");
                final int columnStatus = cursor.getColumnIndexOrThrow("status");

                while (cursor.moveToNext()) {
                    EventModel model = new EventModel();
                    model.setId(cursor.getLong(columnId));
                    model.setTimeMillis(cursor.getLong(columnTimestemp));
                    model.setData(cursor.getString(columnData));
                    model.setStatus(cursor.getInt(columnStatus));
                    models.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return models;
        }
    }

    //将event存到event表缓存
    public void saveEvent(EventModel event) {

        // Returns quietly without a database; otherwise a null event throws at getWhatName below,
        // before any transaction is opened.
        if (db == null)return;

        synchronized (eventLock) {
            // The name is fetched first so both error paths below can record it through LogStore.
            String whatData = event.getWhatName();
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                values.put("ts", event.getTimeMillis());
                values.put("data", event.getData());
                values.put("status", event.getStatus());
                long eventId = -1;
                try {
                    // A failed insert surfaces as SQLException and is caught here, so the id stays
                    // -1 and the transaction is still marked successful, which for a failed single
                    // insert commits nothing.
                    eventId = db.insertOrThrow("event", null, values);
                } catch (SQLException ex) {
                    Logger.e("Error inserting " + values+ "；" + ex);
                    LogStore.recordError(whatData, "" + ex);
                }
                // Writing the id back lets the caller delete this exact row later; -1 matches no
                // AUTOINCREMENT id.
                event.setId(eventId);
                values.clear();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Any other exception skips setTransactionSuccessful, so endTransaction rolls the
                // insert back.
                e.printStackTrace();
                LogStore.recordError(whatData, "" + e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    //将event存到c端事件缓存
    public void saveClientEvent(EventModel event) {

        // Same steps as saveEvent against client_event, so the id written back refers to that
        // table.
        if (db == null)return;

        synchronized (eventLock) {
            String whatData = event.getWhatName();
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                values.put("ts", event.getTimeMillis());
                values.put("data", event.getData());
                values.put("status", event.getStatus());
                long eventId = -1;
                try {
                    eventId = db.insertOrThrow("client_event", null, values);
                } catch (SQLException ex) {
                    Logger.e("Error inserting " + values+ "；" + ex);
                    LogStore.recordError(whatData, "" + ex);
                }
                event.setId(eventId);
                values.clear();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogStore.recordError(whatData, "" + e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //将数组的events事件存到event表缓存
    public void saveEvents(ArrayList<EventModel> list) {

        // Inserts the whole list in one transaction; a row that fails with SQLException gets id -1
        // and the loop goes on, so the other rows still commit.
        if (db == null)return;

        synchronized (eventLock) {
            String whatData = "";
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                for (EventModel model : list) {
                    // whatData tracks the model being processed, so the outer catch records the
                    // name of the event in hand when the failure happened.
                    whatData = model.getWhatName();
                    values.put("ts", model.getTimeMillis());
                    values.put("data", model.getData());
                    values.put("status", model.getStatus());
                    long eventId = -1;
                    try {
                        eventId = db.insertOrThrow("event", null, values);
                    } catch (SQLException ex) {
                        Logger.e("Error inserting " + values+ "；" + ex);
                        LogStore.recordError(whatData, "" + ex);
                    }
                    model.setId(eventId);
                    values.clear();
                }
                // A null list or element throws into the outer catch before this line, and the
                // rollback then discards every row this call inserted, though ids already written
                // onto earlier models stay set.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogStore.recordError(whatData, "" + e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //将数组的events事件存到c端缓存
    public void saveClientEvents(ArrayList<EventModel> list) {

        // Batch counterpart of saveClientEvent, with the same per-row and rollback behavior as
        // saveEvents.
        if (db == null)return;

        synchronized (eventLock) {
            String whatData = "";
            ContentValues values = new ContentValues();
            db.beginTransaction();
            try {
                for (EventModel model : list) {
                    whatData = model.getWhatName();
                    values.put("ts", model.getTimeMillis());
                    values.put("data", model.getData());
                    values.put("status", model.getStatus());
                    long eventId = -1;
                    try {
                        eventId = db.insertOrThrow("client_event", null, values);
                    } catch (SQLException ex) {
                        Logger.e("Error inserting " + values+ "；" + ex);
                        LogStore.recordError(whatData, "" + ex);
                    }
                    model.setId(eventId);
                    values.clear();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                LogStore.recordError(whatData, "" + e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //根据id值删除对应的event,event表缓存
    public void deleteEvents(ArrayList<EventModel> list) {

        if (db == null)return;

        // Null or empty lists return before taking eventLock or opening a transaction.
        if (list == null || list.size() == 0) {
            return;
        }
        synchronized (eventLock) {
            db.beginTransaction();
            try {
                // One delete per model id inside a single transaction, so either all deletes
                // commit or, on an exception, none do; an id of -1 or of a row already gone
                // deletes nothing.
                for (EventModel model : list) {
                    db.delete("event", "_id = ?", new String[]{String.valueOf(model.getId())});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //根据id值删除对应的event,客户端缓存
    public void deleteClientEvents(ArrayList<EventModel> list) {

        // Same all-or-nothing id delete against client_event; both tables number their rows
        // independently, so only ids read from or written to client_event match the right rows.
        if (db == null)return;

        if (list == null || list.size() == 0) {
            return;
        }
        synchronized (eventLock) {
            db.beginTransaction();
            try {
                for (EventModel model : list) {
                    db.delete("client_event", "_id = ?", new String[]{String.valueOf(model.getId())});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These delegates pass the shared handle straight to LogStore, without the db null check or
     * either lock used above.
     */
    public void addEvents(ArrayList<EventModel> eventList){
        LogStore.insertEvents(db,eventList);
    }

    public void updateEvent(EventModel model){
        LogStore.updateEvent(db,model);
    }

    public ArrayList<EventModel> loadEvents(int size){
        return LogStore.loadEvents(db,size);
    }

    public long countEvents(String what){
        return LogStore.countEvents(db,what);
    }

    public void removeEvents(ArrayList<EventModel> eventList){
        LogStore.removeEvents(db,eventList);
    }
}
