/*
 * Maps one row of the "message_ids" table, each row holding a single server message id plus the
 * inherited id.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A server message id queued for remote deletion.
 */
@Table(name = "message_ids")
public class AFEntityMessageIDs extends AFEntityBase {

    @Column(column = "msgid")
    private long msgid;

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }
}
