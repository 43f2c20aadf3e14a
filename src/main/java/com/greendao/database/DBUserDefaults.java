/*
 * Stores string key/value pairs in the MAP table. Each operation fetches the DAO from the shared
 * session, makes one greenDAO call and catches any Throwable.
 */
package com.greendao.database;

import com.greendao.greendao.Map;
import com.greendao.greendao.MapDao;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * IUserDefaults over the MAP table of the session's database. Failures are logged and reported
 * as false, or null for reads.
 */
public class DBUserDefaults implements IUserDefaults {

    private final IDBSession dbSession;

    public DBUserDefaults(IDBSession dbSession) {
        this.dbSession = dbSession;
    }

    private MapDao getDao() {
        // Looked up on every call rather than kept, so all callers go through the session that
        // getSession returns.
        return dbSession.getSession().getMapDao();
    }

    @Override
    public boolean remove(String key) {
        try {
            getDao().deleteByKey(key);
            return true;
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }

    @Override
    public boolean removeAll() {
        try {
            getDao().deleteAll();
            return true;
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }

    @Override
    public String get(final String key) {
        try {
            Map map = getDao().load(key);
            // A missing key and a failed read both give null, so callers cannot tell them apart.
            return map != null ? map.getValue() : null;
        } catch (Throwable t) {
            Timber.w(t);
            return null;
        }
    }

    @Override
    public boolean put(final String key, final String value) {
        try {
            // An existing row with the same key is overwritten.
            getDao().insertOrReplace(new Map(key, value));
            return true;
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }

    @Override
    public HashMap<String, String> getAll() {
        HashMap<String, String> all = new HashMap<>();
        try {
            // On a failure part-way, the entries collected so far are returned; the result is
            // never null.
            for (Map map : getDao().loadAll()) {
                all.put(map.getKey(), map.getValue());
            }
        } catch (Throwable t) {
            Timber.w(t);
        }
        return all;
    }

    @Override
    public boolean batchInsert(final ArrayList<Map> mapData) {
        try {
            // All rows are written within one transaction.
            getDao().insertOrReplaceInTx(mapData);
            return true;
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }

    @Override
    public boolean batchDelete(final ArrayList<String> deleteKeyList) {
        try {
            // All keys are deleted within one transaction.
            getDao().deleteByKeyInTx(deleteKeyList);
            return true;
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }
}
