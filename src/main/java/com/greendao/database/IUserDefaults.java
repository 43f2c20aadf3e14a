/*
 * Declares a string key-value store with single get, put and remove, a full clear and read, and
 * batch insert of Map entities and batch delete by key.
 */
package com.greendao.database;

import com.greendao.greendao.Map;

import java.util.ArrayList;
import java.util.HashMap;

public interface IUserDefaults {

    boolean remove(String key);
    boolean removeAll();
    String get(final String key);
    boolean put(final String key, final String value);
    HashMap<String, String> getAll();

    boolean batchInsert(final ArrayList<Map> mapData);
    boolean batchDelete(final ArrayList<String> deleteKeyList);
}
