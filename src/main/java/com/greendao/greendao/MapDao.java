/*
 * Maps Map objects to rows of the two-column MAP table for greenDAO's AbstractDao. The static
 * methods issue the table's DDL, and bindValues writes an entity into a prepared statement. The
 * readers turn cursor columns back into entities: the key is read at the cursor offset and the
 * value one column after it. The key is the entity's own string, so an insert never takes it from
 * the generated row id.
 */
package com.greendao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MAP". DaoConfig finds TABLENAME and Properties by reflection.
 */
public class MapDao extends AbstractDao<Map, String> {

    public static final String TABLENAME = "MAP";

    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable and the offsets the readers
         * use; Key is flagged as the primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }

    public MapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAP\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAP\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Map entity) {
        // Clearing first matters because a null field is left unbound rather than bound to NULL.
        // Without it, a reused statement would keep the previous entity's string in that slot.
        stmt.clearBindings();
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected Map readEntity(Cursor cursor, int offset) {
        return new Map(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, Map entity, int offset) {
        entity.setKey(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * The key is the entity's own text, so the row id is not used.
     */
    @Override
    protected String updateKeyAfterInsert(Map entity, long rowId) {
        return entity.getKey();
    }

    @Override
    protected String getKey(Map entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
