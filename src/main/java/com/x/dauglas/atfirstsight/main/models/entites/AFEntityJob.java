/*
 * Maps one row of the "job" table, holding the code, params and state of a queued background job.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A background job: its code, JSON params and state (0 pending, 1 taken).
 */
@Table(name = "job")
public class AFEntityJob extends AFEntityBase {

    @Column(column = "code")
    private String code;
    @Column(column = "params")
    private String params;
    /**
     * A plain int; the class comment gives meaning to 0 and 1 only.
     */
    @Column(column = "state")
    private int state;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
