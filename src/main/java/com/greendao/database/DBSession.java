package com.greendao.database;

import android.content.Context;

import com.greendao.greendao.DaoMaster;
import com.greendao.greendao.DaoSession;

import de.greenrobot.dao.async.AsyncSession;

/**
 * Opens the database file once. getSession always returns the same session, so every caller
 * shares its identity scope; getNewSession opens a separate one.
 */
public class DBSession implements IDBSession {
    private static final String DB_NAME = "user-defaults-db";

    private final DaoMaster daoMaster;
    private final DaoSession session;

    public DBSession(Context context) {
        daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase());
        session = daoMaster.newSession();
    }

    @Override
    public DaoSession getSession() {
        return session;
    }

    @Override
    public AsyncSession getNewAsyncSession() {
        return session.startAsyncSession();
    }

    @Override
    public DaoSession getNewSession() {
        return daoMaster.newSession();
    }
}
