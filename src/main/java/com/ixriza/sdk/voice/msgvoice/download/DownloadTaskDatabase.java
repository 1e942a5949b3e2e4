/*
 * Holds one process-wide handle to the "download.db" SQLite file and forwards persistence calls to
 * the download task DAO. The private constructor opens the file writable, then builds the master,
 * session and DAO in that order, since each step needs the one before it. Write methods return
 * early on null input. Each DAO call's exception is logged and swallowed rather than thrown.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.database.sqlite.SQLiteDatabase;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;

public class DownloadTaskDatabase {
    private static final String DB_NAME = "download.db";

    private DaoMaster daoMaster;
    private DownloadTaskEntityDao downloadTaskEntityDao;
    private DaoSession daoSession;
    private SQLiteDatabase db;

    /**
     * volatile makes sure a thread that sees a non-null instance also sees its fields fully set by
     * the constructor.
     */
    private static volatile DownloadTaskDatabase instance;

    private DownloadTaskDatabase() {
        // The application context comes from IxriZaCore, so it must be available before the first
        // getInstance call.
        db = new DaoMaster.DevOpenHelper(IxriZaCore.getApplicationContext(), DB_NAME, null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        downloadTaskEntityDao = daoSession.getDownloadTaskEntityDao();
    }

    /**
     * Created lazily on the first call, using the application context from IxriZaCore.
     */
    public static DownloadTaskDatabase getInstance() {
        // The first null check skips locking once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each building a database.
        if (instance == null) {
            synchronized (DownloadTaskDatabase.class) {
                if (instance == null) {
                    instance = new DownloadTaskDatabase();
                }
            }
        }
        return instance;
    }

    public void setTasks(List<DownloadTask> tasks) {
    }

    public List<DownloadTaskEntity> loadAll() {
        try {
            // Returns every row with no filter or ordering. On a failed query the method returns
            // null, not an empty list, so callers must check for both.
            return downloadTaskEntityDao.queryBuilder().list();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        return null;
    }

    public DownloadTask findTask(String iden) {
        return null;
    }

    public void update(DownloadTask downloadTask) {
        // A null task is ignored, so nothing is sent to the DAO and nothing is logged.
        if (downloadTask == null) {
            return;
        }
        try {
            downloadTaskEntityDao.update(downloadTask);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void delete(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        try {
            downloadTaskEntityDao.delete(downloadTask);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    public void insert(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        try {
            downloadTaskEntityDao.insert(downloadTask);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }
}
