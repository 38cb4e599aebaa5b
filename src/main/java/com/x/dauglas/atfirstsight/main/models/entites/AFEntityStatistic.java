package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A queued statistics record (a JSON string) waiting for upload.
 */
@Table(name = "statistic")
public class AFEntityStatistic extends AFEntityBase {

    @Column(column = "message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
