/*
 * Maps one friend record to the "friend" table through xUtils annotations, holding profile fields,
 * local avatar file paths, message and call counters and per-friend state. Each private field
 * carries the database column name, which often differs from the Java field name, and is reached
 * only through a plain getter and setter pair with no checks. Several string columns start as ""
 * and a few int and boolean columns have explicit starting values, so a newly built object has
 * those values until a setter replaces them.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "friend")
public class AFEntityFriend extends AFEntityBase {

    /**
     * Both uid and friendUID (column "friend_uid") are stored as plain strings with no format
     * checks.
     */
    @Column(column = "uid")
    private String uid;
    @Column(column = "nickname")
    private String nickname;
    @Column(column = "birthday")
    private int birthday;
    /**
     * bio starts as "" rather than null; passing null to setBio replaces that default.
     */
    @Column(column = "bio")
    private String bio = "";
    @Column(column = "sexual")
    private int sexual;
    /**
     * Column names and field names diverge here and below, for example createTime maps to
     * "create_time" and receiveMessages to "recv_msgs".
     */
    @Column(column = "create_time")
    private long createTime;
    @Column(column = "gender")
    private int gender;
    @Column(column = "avatar")
    private String avatar;
    @Column(column = "friend_uid")
    private String friendUID;
    /**
     * The three local file path columns start as "", so an object that never had a path set holds
     * an empty string, not null.
     */
    @Column(column = "avatarFile")
    private String avatarFile = "";
    @Column(column = "largeFile")
    private String largeFile = "";
    @Column(column = "thumbFile")
    private String thumbFile = "";
    /**
     * readFlags, matched and source are explicitly 0 at construction; the other int fields start
     * at Java's default 0 as well.
     */
    @Column(column = "readFlags")
    private int readFlags = 0;
    @Column(column = "intimacy")
    private int intimacy;
    /**
     * The four message counters and two durations are plain ints with no bounds or overflow
     * handling in this class.
     */
    @Column(column = "recv_msgs")
    private int receiveMessages;
    @Column(column = "recv_yos")
    private int receiveYOs;
    @Column(column = "send_msgs")
    private int sendMessages;
    @Column(column = "send_yos")
    private int sendYOs;
    @Column(column = "video_duration")
    private int videoDuration;
    @Column(column = "audio_duration")
    private int audioDuration;
    /**
     * Stored as a long, like createTime; no unit or range is enforced here.
     */
    @Column(column = "latest_contact_time")
    private long latestContactTime;
    /**
     * draft starts as "" like the file path columns.
     */
    @Column(column = "draft")
    private String draft = "";
    @Column(column = "matched")
    private int matched = 0;
    /**
     * avatarChanged is the only field that starts true; a new friend object reports a changed
     * avatar until setAvatarChanged(false) is called.
     */
    @Column(column = "avatarChanged")
    private boolean avatarChanged = true;
    @Column(column = "source")
    private int source = 0;
    /**
     * school and qid have no initializer, so they are null until set.
     */
    @Column(column = "school")
    private String school;
    @Column(column = "qid")
    private String qid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Stores the argument as given, including null or "", with no trimming.
     */
    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getSexual() {
        return sexual;
    }

    public void setSexual(int sexual) {
        this.sexual = sexual;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFriendUID() {
        return friendUID;
    }

    public void setFriendUID(String friendUID) {
        this.friendUID = friendUID;
    }

    public String getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(String avatarFile) {
        this.avatarFile = avatarFile;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(String thumbFile) {
        this.thumbFile = thumbFile;
    }

    public int getMatched() {
        return matched;
    }

    public void setMatched(int matched) {
        this.matched = matched;
    }

    public int getReadFlags() {
        return readFlags;
    }

    public void setReadFlags(int readFlags) {
        this.readFlags = readFlags;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public int getReceiveMessages() {
        return receiveMessages;
    }

    public void setReceiveMessages(int receiveMessages) {
        this.receiveMessages = receiveMessages;
    }

    public int getReceiveYOs() {
        return receiveYOs;
    }

    public void setReceiveYOs(int receiveYOs) {
        this.receiveYOs = receiveYOs;
    }

    public int getSendMessages() {
        return sendMessages;
    }

    public void setSendMessages(int sendMessages) {
        this.sendMessages = sendMessages;
    }

    public int getSendYOs() {
        return sendYOs;
    }

    public void setSendYOs(int sendYOs) {
        this.sendYOs = sendYOs;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public long getLatestContactTime() {
        return latestContactTime;
    }

    public void setLatestContactTime(long latestContactTime) {
        this.latestContactTime = latestContactTime;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    /**
     * The boolean getter uses the "is" prefix while every other getter here uses "get".
     */
    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public void setAvatarChanged(boolean avatarChanged) {
        this.avatarChanged = avatarChanged;
    }

    public String getLargeFile() {
        return largeFile;
    }

    /**
     * largeFile is read and written only through this getter and setter pair; like the other path
     * fields it defaults to "".
     */
    public void setLargeFile(String largeFile) {
        this.largeFile = largeFile;
    }
}
