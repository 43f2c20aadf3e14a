/*
 * Sets up the one-table schema. The static helpers create or drop the MAP table through MapDao.
 * DevOpenHelper calls them when Android's SQLiteOpenHelper opens the database for the first time
 * or at a newer version. A DaoMaster built over an open database registers MapDao's configuration,
 * so each DaoSession it opens shares that configuration. A session opened without a scope type
 * uses a session-wide identity scope.
 */
package com.greendao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import timber.log.Timber;

/**
 * Entry point of the schema: registers MapDao and opens DaoSessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it makes DevOpenHelper run
     * onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MapDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MapDao.dropTable(db, ifExists);
    }

    /**
     * Creates the tables on first open. An upgrade drops and recreates them, losing the stored
     * values.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("Upgrading schema from version %d to %d by dropping all tables", oldVersion, newVersion);
            dropAllTables(db, true);
            // Recreation reuses onCreate with ifNotExists false, which only works because the drop
            // just before has removed the table.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MapDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
