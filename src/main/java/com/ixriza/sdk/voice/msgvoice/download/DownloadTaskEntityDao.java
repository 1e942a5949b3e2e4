/*
 * Maps DownloadTaskEntity to the DOWNLOAD_TASK_ENTITY table for greenDAO. Property ordinals 0 to
 * 10 fix each column's position. Writes bind the value at ordinal n to statement parameter n+1,
 * and reads take column offset+n from a cursor. The key is the entity's iden string rather than a
 * generated row id, so inserts never change an entity's key. createTable and dropTable manage the
 * schema, and the other methods let the greenDAO base class convert between rows and entities.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_TASK_ENTITY".
 */
public class DownloadTaskEntityDao extends AbstractDao<DownloadTaskEntity, String> {

    /**
     * Must match the table name hard-coded in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "DOWNLOAD_TASK_ENTITY";

    /**
     * Properties of entity DownloadTaskEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used in cursor reads and bind positions. The
         * boolean true marks iden as the primary key. The last argument is the SQL column name.
         */
        public final static Property Iden = new Property(0, String.class, "iden", true, "IDEN");
        public final static Property FileType = new Property(1, Integer.class, "fileType", false, "FILE_TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ThumbPath = new Property(3, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property FileSize = new Property(4, String.class, "fileSize", false, "FILE_SIZE");
        public final static Property SavePath = new Property(5, String.class, "savePath", false, "SAVE_PATH");
        public final static Property Progress = new Property(6, Float.class, "progress", false, "PROGRESS");
        public final static Property CurLength = new Property(7, Long.class, "curLength", false, "CUR_LENGTH");
        public final static Property TotalLength = new Property(8, Long.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property DownloadUrl = new Property(9, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property Addition = new Property(10, String.class, "addition", false, "ADDITION");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form.
     */
    public DownloadTaskEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadTaskEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS, so calling it again on an existing table
        // does nothing. Passing false fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Property ordinals, because bind positions and cursor
        // offsets are derived from them.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_ENTITY\" (" +
                "\"IDEN\" TEXT PRIMARY KEY NOT NULL ," + // 0: iden
                "\"FILE_TYPE\" INTEGER," + // 1: fileType
                "\"TITLE\" TEXT," + // 2: title
                "\"THUMB_PATH\" TEXT," + // 3: thumbPath
                "\"FILE_SIZE\" TEXT," + // 4: fileSize
                "\"SAVE_PATH\" TEXT," + // 5: savePath
                "\"PROGRESS\" REAL," + // 6: progress
                "\"CUR_LENGTH\" INTEGER," + // 7: curLength
                "\"TOTAL_LENGTH\" INTEGER," + // 8: totalLength
                "\"DOWNLOAD_URL\" TEXT," + // 9: downloadUrl
                "\"ADDITION\" TEXT);"); // 10: addition
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, dropTable(db, true) runs DROP TABLE IF EXISTS "DOWNLOAD_TASK_ENTITY", which
        // does not fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskEntity entity) {
        // Statements can be reused between entities. Without clearing, a field skipped as null
        // would keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        String iden = entity.getIden();
        if (iden != null) {
            // Bind positions are 1-based, so iden (ordinal 0) binds at 1 and addition (ordinal 10)
            // at 11.
            stmt.bindString(1, iden);
        }
 
        Integer fileType = entity.getFileType();
        if (fileType != null) {
            // The Integer is widened to long, since bindLong is the only integer binder.
            stmt.bindLong(2, fileType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(5, fileSize);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(6, savePath);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            // The Float is widened to double for the REAL column. createEntity reads it back with
            // getFloat.
            stmt.bindDouble(7, progress);
        }
 
        Long curLength = entity.getCurLength();
        if (curLength != null) {
            stmt.bindLong(8, curLength);
        }
 
        Long totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(9, totalLength);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
 
        String addition = entity.getAddition();
        if (addition != null) {
            stmt.bindString(11, addition);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskEntity entity) {
        stmt.clearBindings();
 
        String iden = entity.getIden();
        if (iden != null) {
            stmt.bindString(1, iden);
        }
 
        Integer fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindLong(2, fileType);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(4, thumbPath);
        }
 
        String fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindString(5, fileSize);
        }
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(6, savePath);
        }
 
        Float progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(7, progress);
        }
 
        Long curLength = entity.getCurLength();
        if (curLength != null) {
            stmt.bindLong(8, curLength);
        }
 
        Long totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(9, totalLength);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
 
        String addition = entity.getAddition();
        if (addition != null) {
            stmt.bindString(11, addition);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
    	// The key is the iden column, the first column at the given offset.
    	return readIden(cursor, offset);
    }    

    /** @inheritdoc */
    @Override
    public DownloadTaskEntity readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadTaskEntity entity, int offset) {
    	fillEntity(cursor, entity, offset);
     }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DownloadTaskEntity entity, long rowId) {
        // Row ids are ignored, so the key after an insert is whatever iden the entity already had.
        return assignKey(entity, rowId);
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DownloadTaskEntity entity) {
        return keyOf(entity);
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DownloadTaskEntity entity) {
        return isKeySet(entity);
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class run update calls against existing rows.
        return true;
    }
    
	public DownloadTaskEntity createEntity(Cursor cursor, int offset) {
		// The offset lets rows be read where this table's columns do not start at 0. With offset
		// 3, iden comes from column 3 and addition from column 13. Each isNull check keeps SQL
		// NULL as null rather than a zero or empty value.
		DownloadTaskEntity entity = new DownloadTaskEntity(
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // iden
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // fileType
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbPath
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileSize
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // savePath
				cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // progress
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // curLength
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // totalLength
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // downloadUrl
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // addition
		);
		return entity;
    }
     
    public void fillEntity(Cursor cursor, DownloadTaskEntity entity, int offset) {
        // Every field is overwritten, including with null, so no value from the entity's earlier
        // state survives a refill.
        entity.setIden(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSavePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProgress(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setCurLength(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTotalLength(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setDownloadUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** The key is the entity's iden, so the row id is not used. */
    protected final String assignKey(DownloadTaskEntity entity, long rowId) {
        return entity.getIden();
    }
    

    public String keyOf(DownloadTaskEntity entity) {
       // Unlike isKeySet, this accepts a null entity and returns null for it.
       return entity != null ? entity.getIden() : null;
    }

	public String readIden(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

	public boolean isKeySet(DownloadTaskEntity entity) {
		// Only a null iden counts as unset; any non-null string is treated as a key.
		return entity.getIden() != null;
	}
}
