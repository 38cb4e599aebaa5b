/*
 * Maps one row of the "stat_info" table: a key and its string value, plus the id inherited from
 * AFEntityBase.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A stored statistics value, keyed by key.
 */
@Table(name = "stat_info")
public class AFEntityStatInfo extends AFEntityBase {

    @Column(column = "key")
    private String key;
    /**
     * Held as text, so any other value must be converted to a string before it is stored.
     */
    @Column(column = "value")
    private String value;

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
