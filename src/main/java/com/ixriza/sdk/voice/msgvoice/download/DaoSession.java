/*
 * Builds the per-database session that the download task DAO runs in. The constructor clones the
 * DAO's config from the map, gives the copy an identity scope of the requested type, and builds
 * and registers the single DownloadTaskEntityDao against this session. clear() empties that
 * identity scope cache.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session giving access to the download task DAO.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;

    private final DownloadTaskEntityDao downloadTaskEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope and clearIdentityScope on this session's own copy
        // instead of the shared map entry. A map without a DownloadTaskEntityDao entry makes get
        // return null and throws here.
        daoConfig = daoConfigMap.get(DownloadTaskEntityDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadTaskEntityDao = new DownloadTaskEntityDao(daoConfig, this);

        // Registering under the entity class lets the base session's generic entity operations
        // find this DAO.
        registerDao(DownloadTaskEntity.class, downloadTaskEntityDao);
    }
    
    public void clear() {
        // Only cached entities are dropped; rows in the database are untouched.
        daoConfig.clearIdentityScope();
    }

    public DownloadTaskEntityDao getDownloadTaskEntityDao() {
        return downloadTaskEntityDao;
    }

}
