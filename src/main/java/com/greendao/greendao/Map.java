package com.greendao.greendao;

/**
 * One key/value row of the MAP table. Both columns are text; the key is the primary key.
 */
public class Map {

    private String key;
    private String value;

    public Map() {
    }

    public Map(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
