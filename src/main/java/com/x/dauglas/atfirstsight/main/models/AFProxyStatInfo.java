/*
 * Gives typed access to named values persisted by AFDBStatInfoConfigUtils. These cover accumulated
 * message counts with the time each was last sent, session timestamps and durations, the user and
 * login type, and details of the matched user. Each getter and setter pair reads and writes one
 * fixed string key. The store is created in onRegister, so every accessor needs the proxy to be
 * registered first.
 */
package com.x.dauglas.atfirstsight.main.models;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBStatInfoConfigUtils;
import com.x.dauglas.atfirstsight.thrift.LoginType;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyStatInfo extends Proxy {

    public static final String NAME = "AFProxyStatInfo";
    /**
     * Created in onRegister and null before then.
     */
    private AFDBStatInfoConfigUtils _config;

    public AFProxyStatInfo() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _config = new AFDBStatInfoConfigUtils(AFFacade.getContext());
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public void printStatInfo() {
        _config.print();
    }

    public long getEnterWaitTimestamp() {
        return _config.getLong("enter_wait_timestamp");
    }

    public void setEnterWaitTimestamp(long timestamp) {
        _config.config("enter_wait_timestamp", timestamp);
    }

    public long getLastEnterBackgroundTime() {
        return _config.getLong("last_enter_background_time");
    }

    public void setLastEnterBackgroundTime(long timestamp) {
        _config.config("last_enter_background_time", timestamp);
    }

    public long getLastSentCmdTimestamp() {
        // The key name differs from the method name but is the same key that
        // setLastSentCmdTimestamp writes.
        return _config.getLong("last_sent_cmd_wait_duration_timestamp");
    }

    public void setLastSentCmdTimestamp(long timestamp) {
        _config.config("last_sent_cmd_wait_duration_timestamp", timestamp);
    }

    public String getUID() {
        return _config.getString("uid");
    }

    public void setUID(String uid) {
        _config.config("uid", uid);
    }

    public int getYoCount() {
        // Yo, text and sticker each pair an accumulated count with the timestamp it was last sent,
        // stored under separate keys.
        return _config.getInt("accumulated_stat_yo_num");
    }

    public void setYoCount(int count) {
        _config.config("accumulated_stat_yo_num", count);
    }

    public long getLastSentYoStat() {
        return _config.getLong("last_sent_yo_stat_timestamp");
    }

    public void setLastSentYoStat(long timestamp) {
        _config.config("last_sent_yo_stat_timestamp", timestamp);
    }

    public int getTextCount() {
        return _config.getInt("accumulated_stat_text_num");
    }

    public void setTextCount(int count) {
        _config.config("accumulated_stat_text_num", count);
    }

    public long getLastSentTextStat() {
        return _config.getLong("last_sent_text_stat_timestamp");
    }

    public void setLastSentTextStat(long timestamp) {
        _config.config("last_sent_text_stat_timestamp", timestamp);
    }

    public int getStickerCount() {
        return _config.getInt("accumulated_stat_sticker_num");
    }

    public void setStickerCount(int count) {
        _config.config("accumulated_stat_sticker_num", count);
    }

    public long getLastSentStickerStat() {
        return _config.getLong("last_sent_sticker_stat_timestamp");
    }

    public void setLastSentStickerStat(long timestamp) {
        _config.config("last_sent_sticker_stat_timestamp", timestamp);
    }

    public LoginType getLoginType() {
        // The stored int is mapped back with the Thrift enum's findByValue, which gives null for a
        // value that matches no LoginType.
        return LoginType.findByValue(_config.getInt("login_type"));
    }

    public void setLoginType(LoginType type) {
        // Persists the enum's numeric value rather than its name, so getLoginType can map it back.
        _config.config("login_type", type.getValue());
    }

    public void setSID(long id) {
        _config.config("sid", id);
    }

    public long getSID() {
        return _config.getLong("sid");
    }

    public void setTargetInfo(UserInfo info) {
        // A null info leaves the stored match_id and match_birthday as they were; otherwise both
        // are overwritten from the user's uid and birthday.
        if (info != null) {
            _config.config("match_id", info.uid);
            _config.config("match_birthday", info.birthday);
        }
    }

    public String getMatchId() {
        return _config.getString("match_id");
    }

    public int getMatchBirthday() {
        return _config.getInt("match_birthday");
    }

    public void setElapse(long time) {
        _config.config("elapse", time);
    }

    public long getElapse() {
        return _config.getLong("elapse");
    }

    public void setChatTimeBeforeMatch(long time) {
        _config.config("chat_time_before_match", time);
    }

    public long getChatTimeBeforeMatch() {
        return _config.getLong("chat_time_before_match");
    }

    public void setSeekTime(long time) {
        _config.config("seek_time", time);
    }

    public long getSeekTime() {
        return _config.getLong("seek_time");
    }

    public void setSeekAsyncTime(long time) {
        _config.config("seek_async_time", time);
    }

    public long getSeekAsyncTime() {
        return _config.getLong("seek_async_time");
    }

    public void setConnectedTime(long time) {
        _config.config("connected_time", time);
    }

    public long getConnectedTime() {
        return _config.getLong("connected_time");
    }
}
