/*
 * Maps one row of the "account" table: a name and a string value, plus the id inherited from
 * AFEntityBase.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A stored account or config value, keyed by name.
 */
@Table(name = "account")
public class AFEntityAccount extends AFEntityBase {

    @Column(column = "name")
    private String name;
    /**
     * Held as text, so any other type must be converted to a string before it is stored.
     */
    @Column(column = "value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
