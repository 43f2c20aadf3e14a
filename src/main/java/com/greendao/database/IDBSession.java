/*
 * Declares access to greenDAO DaoSession and AsyncSession objects.
 */
package com.greendao.database;

import com.greendao.greendao.DaoSession;

import de.greenrobot.dao.async.AsyncSession;

public interface IDBSession {

    DaoSession getSession();
    AsyncSession getNewAsyncSession();
    DaoSession getNewSession();
}
