/*
 * Maps one chat message record to the "message_history" table through xUtils annotations. Each
 * field is tied to a column name, some spelled differently from the field, and is exposed through
 * an unchecked getter and setter pair. No field has an initializer, so a new object holds null
 * strings, zero numbers and false until set.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "message_history")
public class AFEntityMessageHistory extends AFEntityBase {

    /**
     * Both the field and its column are named "UID"; its accessors are getUID and setUID rather
     * than getUid.
     */
    @Column(column = "UID")
    private String UID;
    @Column(column = "msgid")
    private long msgId;
    @Column(column = "friendUID")
    private String friendUID;
    @Column(column = "message")
    private String message;
    @Column(column = "type")
    private int type;
    @Column(column = "createTime")
    private long createTime;
    @Column(column = "displayTime")
    private boolean displayTime;
    @Column(column = "readFlags")
    private int readFlags;
    /**
     * md5 is stored as a long column, not a string; the code does no hashing here.
     */
    @Column(column = "md5")
    private long md5;
    @Column(column = "sendFlags")
    private int sendFlags;
    @Column(column = "recvFlags")
    private int recvFlags;
    /**
     * appState maps to "app_state" and msgId to "msgid"; the remaining fields share their column's
     * spelling.
     */
    @Column(column = "app_state")
    private int appState;
    @Column(column = "own")
    private int own;

    /**
     * msgId defaults to 0 until set, so an unsaved object and a message with id 0 look the same.
     */
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getFriendUID() {
        return friendUID;
    }

    public void setFriendUID(String friendUID) {
        this.friendUID = friendUID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(boolean displayTime) {
        this.displayTime = displayTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMd5() {
        return md5;
    }

    public void setMd5(long md5) {
        this.md5 = md5;
    }

    public int getSendFlags() {
        return sendFlags;
    }

    public void setSendFlags(int sendFlags) {
        this.sendFlags = sendFlags;
    }

    public int getRecvFlags() {
        return recvFlags;
    }

    public void setRecvFlags(int recvFlags) {
        this.recvFlags = recvFlags;
    }

    public int getAppState() {
        return appState;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getReadFlags() {
        return readFlags;
    }

    /**
     * Like every setter here, it stores the value with no validation.
     */
    public void setReadFlags(int readFlags) {
        this.readFlags = readFlags;
    }
}
