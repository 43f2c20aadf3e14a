/*
 * A greenDAO session that owns the DAO for Map entities and registers it with the base session.
 */
package com.greendao.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mapDaoConfig;

    private final MapDao mapDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, java.util.Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing the one in the
        // given config map.
        mapDaoConfig = daoConfigMap.get(MapDao.class).clone();
        mapDaoConfig.initIdentityScope(type);

        mapDao = new MapDao(mapDaoConfig, this);

        // Registration lets the base session's generic insert, load and query methods route Map
        // entities to this DAO.
        registerDao(Map.class, mapDao);
    }

    public void clear() {
        // Empties the cache of Map entities, so later loads read from the database again.
        mapDaoConfig.getIdentityScope().clear();
    }

    public MapDao getMapDao() {
        return mapDao;
    }

}
