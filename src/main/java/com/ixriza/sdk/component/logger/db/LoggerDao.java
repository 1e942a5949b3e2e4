/*
 * Stores log records in the SQLite table "log" and reads them back as LogEntity objects. A shared
 * instance from getInstance opens a writable database through LoggerDBHelper, and insert adds rows
 * with the content, a formatted timestamp, a numeric state and an optional priority name. Callers
 * select rows by state, and optionally by priority, with a row limit. They then either change
 * those rows' state by _id or delete them by _id, so the state column marks how far a row has gone
 * through processing. Each query that returns rows builds its entities through assembleLogEntity.
 */
package com.ixriza.sdk.component.logger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.LogBean;
import com.ixriza.sdk.component.logger.LogEntity;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.Priority;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DB DAO层
 */

public class LoggerDao {

    /**
     * Used by every method; it is set once in the constructor and never replaced.
     */
    private SQLiteDatabase       db;
    /**
     * Filled by getInstance on its first call and returned unchanged after that.
     */
    private static LoggerDao     INSTANCE;
    private DateFormat           dateFormat;

    public LoggerDao(){
        // Opens the database through the helper, which needs IxriZaLogger.context to be set
        // already; getWritableDatabase creates or upgrades the schema as needed.
        this(new LoggerDBHelper(IxriZaLogger.context).getWritableDatabase());
    }

    public LoggerDao(SQLiteDatabase db){
        this.db = db;
        if(dateFormat == null){
            // The US locale keeps the formatted text the same whatever the device locale is. Times
            // use the fixed Asia/Shanghai zone rather than the device zone, so stored
            // create_datetime values do not shift when the phone changes zone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        }
    }

    /**
     * Created on the first call and reused after that. The no-arg constructor opens the database
     * through IxriZaLogger.context, so that context must be set before the first call.
     */
    public static LoggerDao getInstance(){
        if(INSTANCE == null){
            INSTANCE = new LoggerDao();
        }
        return INSTANCE;
    }

    //-------------------------Public CURD Methods----------------------------------------------------------------------------------

    /**
     * 获取Log数量
     * @return
     */
    public long getCount(){
        // count(_id) yields exactly one row; the 0 below is only a fallback if the cursor is
        // empty.
        Cursor cursor = db.rawQuery("select count(_id) from log",null);
        try{
            if(cursor.moveToNext()){
                return cursor.getLong(0);
            }
            return 0;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 插入
     * @param content
     * @param state
     * @param priority
     */
    public long insert(String content, int state, Priority priority){
        ContentValues values = new ContentValues();
        values.put("content", content);
        // The timestamp is taken from the clock here, so callers cannot backdate a row.
        values.put("create_datetime",dateFormat.format(new Date()));
        values.put("state", state);
        // With a null priority the column is left out, so SQLite stores the column default;
        // assembleLogEntity leaves priority unset when that reads back empty.
        if(priority != null){
            values.put("priority", priority.name());
        }
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return db.insert("log", null, values);
    }

    /**
     * 查询，获取一条数据
     * @return
     */
    public LogEntity query(){
        // No ordering is given, so the row returned is whichever one SQLite yields first; the
        // result is null when the table is empty.
        Cursor cursor = db.query("log", null, "",null,null,null,null);
        LogEntity logEntity = null;
        try{
            if(cursor.moveToNext()){
                logEntity = assembleLogEntity(cursor);
            }
        }finally {
            cursor.close();
        }
        return logEntity;
    }

    /**
     * 查询所有
     * @return
     */
    public List<LogEntity> queryAll(){
        // Loads every row into memory at once, so large tables produce large lists.
        Cursor cursor = db.query("log", null, null,null,null,null,null);
        List list = new ArrayList();
        LogEntity logEntity;
        try{
            while(cursor.moveToNext()){
                logEntity = assembleLogEntity(cursor);
                list.add(logEntity);
            }
        }finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据ID
     * @param id
     * @return
     */
    public LogEntity queryById(long id){
        // Returns null when no row has this id.
        Cursor cursor = db.query("log", null, "_id = ?",new String[]{String.valueOf(id)},null,null,null);
        LogEntity logEntity = null;
        try{
            if(cursor.moveToNext()){
                logEntity = assembleLogEntity(cursor);
            }
        }finally {
            cursor.close();
        }
        return logEntity;
    }

    /**
     * 根据状态查询所有
     * @param state
     * @return
     */
    public List<LogEntity> queryByState(int state, int limit){
        // The limit becomes the LIMIT clause; for example, limit 50 returns at most 50 rows with
        // this state, in no defined order. The state itself is not copied into the entities.
        Cursor cursor = db.query("log", null, " state = ? ",new String[]{String.valueOf(state)},null,null,null, String.valueOf(limit));
        List list = new ArrayList();
        LogEntity logEntity;
        try{
            while(cursor.moveToNext()){
                logEntity = assembleLogEntity(cursor);
                list.add(logEntity);
            }
        }finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 根据状态和优先级查询所有
     * @param state
     * @return
     */
    public List<LogEntity> queryHead(int state, Priority priority, int limit){
        Cursor cursor;
        // A null priority filters by state alone, the same as queryByState; otherwise the priority
        // is compared with the enum name that insert stores.
        if(priority == null){
            cursor = db.query("log", null, " state = ? ",new String[]{String.valueOf(state)},null,null,null, String.valueOf(limit));
        }else{
            cursor= db.query("log", null, "state = ? and priority = ? ",new String[]{String.valueOf(state), priority.name()}
                    ,null,null,null, String.valueOf(limit));
        }

        List list = new ArrayList();
        LogEntity logEntity;
        try{
            while(cursor.moveToNext()){
                logEntity = assembleLogEntity(cursor);
                list.add(logEntity);
            }
        }finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 批量根据id删除
     * @param list
     */
    public void removeFromLogBean(List<LogBean> list){
        // The single-bean overload catches its own errors, so this outer catch only sees iteration
        // failures, such as a null list throwing NullPointerException.
        try{
            for (LogBean bean : list) {
                removeFromLogBean(bean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 批量从Log实体根据id删除
     * @param list
     */
    public void removeFromLogEntity(List<LogEntity> list){
        try{
            for (LogEntity logEntity : list) {
                // Null entries and id -1 are skipped. Each delete is its own statement with no
                // transaction, so an exception part-way leaves the earlier rows deleted and the
                // rest in place.
                if(null != logEntity && logEntity.getId() != -1){
                    db.delete("log", "_id = ?", new String[]{String.valueOf(logEntity.getId())});
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据id更新状态
     * @param bean
     * @param state
     */
    public void updateDBFromLogBean(LogBean bean, int state){
        ContentValues values = new ContentValues();
        values.put("state", state);
        // bean must be non-null; an id of -1 means no update is made.
        long id = bean.id;
        if (id != -1)
            db.update("log", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 批量更新
     * @param list
     * @param state
     */
    public void updateDBFromLogEntity(List<LogEntity> list, int state){
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The list and its entries must be non-null; the same ContentValues is reused for every
        // row because only the _id argument changes.
        for (LogEntity logEntity : list) {
            if (logEntity.getId() != -1)
                db.update("log", values, "_id = ?", new String[]{String.valueOf(logEntity.getId())});
        }
    }

    public int updateState(int oldState, int newState) {
        ContentValues values = new ContentValues();
        values.put("state", newState);
        // Moves every row in oldState to newState in one statement and returns the count changed;
        // for example, updateState(1, 0) turns all state-1 rows into state 0.
        return db.update("log", values, "state = ? ",new String[]{String.valueOf(oldState)});
    }

    //-------------------------Private methods-------------------------------------------------------------------------------------------

    private LogEntity assembleLogEntity(Cursor cursor){
        // Columns are looked up by name, so the null projection used by the queries works whatever
        // the table's column order.
        int idIndex = cursor.getColumnIndex("_id");
        int contentIndex = cursor.getColumnIndex("content");
        int createDateIndex = cursor.getColumnIndex("create_datetime");
        int priorityIndex = cursor.getColumnIndex("priority");

        // _id is read as an int, while insert returns the id as a long.
        int id = cursor.getInt(idIndex);
        String content = cursor.getString(contentIndex);
        String createTime = cursor.getString(createDateIndex);
        String priorityStr = cursor.getString(priorityIndex);

        LogEntity logEntity = new LogEntity();
        logEntity.setId(id);
        logEntity.setContent(content);
        logEntity.setCreateTime(createTime);
        if(!TextUtils.isEmpty(priorityStr)){
            // Priority.valueOf throws IllegalArgumentException for text that is not an enum
            // constant name; values written by insert use name(), so they read back correctly.
            logEntity.setPriority(Priority.valueOf(priorityStr));
        }
        return logEntity;
    }

    /**
     * 根据当前ID从DB里删除
     * @param bean
     */
    public void removeFromLogBean(LogBean bean){
        try {
            // Null beans and id -1 are skipped; errors are printed rather than thrown, so callers
            // are not told when a delete fails.
            if(bean != null && bean.id != -1){
                db.delete("log","_id = ?", new String[]{String.valueOf(bean.id)});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
