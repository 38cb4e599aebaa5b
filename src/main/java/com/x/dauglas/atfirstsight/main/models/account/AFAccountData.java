/*
 * Keeps the signed-in account's profile and the server settings in one key-value store, _config,
 * which nearly every getter and setter reads or writes under a fixed key. The framework calls
 * onRegister when this proxy is registered, and that call creates the store and the avatar folder,
 * so the _config-backed accessors need registration first. Server lists are read from counted keys
 * such as "push.count" followed by "push.0.ip", "push.1.ip" and so on. inputConfigFromString fills
 * those keys from "key=value" text. The birthday is stored as "MM/dd/yyyy" text and converted on
 * the way in and out.
 */
package com.x.dauglas.atfirstsight.main.models.account;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import in.srain.cube.util.Encrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.pelrilia.Pelrilia;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFAccountData extends Proxy {

    public static final String      NAME                    = "AFAccountProxy";

    /**
     * 目录结构
     * 根目录			/parentDir/$UID/imageName
     *                  Avatar       $MD5($AvatarId/$imageName).jpg
     *
     */
    private static File             _parentDir;

    /**
     * Held only in memory and not in _config, so it starts as false on every new instance.
     */
    private        boolean          _popRateDialog          = false;

    /**
     * 产品配置
     */
    private AFDBConfigUtils         _config;

    public AFAccountData() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        // _config is null until this line runs, so any accessor that uses it fails if called
        // before registration.
        _config = new AFDBConfigUtils(AFFacade.getContext());
        // _parentDir is static, so each registration resets the shared root to afs/account under
        // external storage; mkdirs creates it if missing.
        _parentDir = new File(Environment.getExternalStorageDirectory(), "afs/account");
        _parentDir.mkdirs();
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    /**
     * Returns true only when the stored third-party access ID equals one of the two literal IDs
     * below; getSexualType uses it to pick the DEMO_ variants.
     */
    public boolean isDemo() {
        boolean ret = false;
        final String FID = getThirdAccessID();
        switch (FID) {
            case "1000000000000001":
            case "1000000000000002":
                ret = true;
                LogUtils.d("current FacebookID:" + FID);
                break;
            default:
        }
        return ret;
    }

    public boolean isPopRate() {
        return _popRateDialog;
    }

    public void setPopRate(boolean pop) {
        _popRateDialog = pop;
    }

    public int getImageServerCount() {
        // Parses the count from its text form, while getImageServerUrl reads the same key with
        // getInt.
        return Integer.valueOf(_config.getString("image_upload.count"));
    }

    public String getImageServerUrl(int id) {
        final int MAX = _config.getInt("image_upload.count");
        String url = "";
        // When id is greater than the configured count, the empty string is returned rather than
        // null.
        if (MAX >= id) {
            String key = String.format("image_upload.%d.url", id);
            LogUtils.d("random Image Key:" + key);
            url = _config.getString(key);
        }
        return url;
    }

    public List<BasicNameValuePair> getAllPushServers() {
        int count = Integer.valueOf(_config.getString("push.count"));
        String ip = "", port = "";
        List<BasicNameValuePair> ret = new ArrayList<BasicNameValuePair>();
        // Keys run from 0 to count-1, so a count of 2 reads push.0 and push.1; each pair holds the
        // IP as its name and the port as its value, both as strings.
        for (int i = 0; i < count; ++i) {
            ip = _config.getString(String.format("push.%d.ip", i));
            port = _config.getString(String.format("push.%d.port", i));
            BasicNameValuePair server = new BasicNameValuePair(ip, port);
            ret.add(server);
        }
        return ret;
    }

    /**
     * Returns null, not an empty array, when ice.count is 0.
     */
    public Pelrilia.IceServer[] getAllICEServers() {
        Pelrilia.IceServer[] rt = null;
        final int count = Integer.valueOf(_config.getString("ice.count"));
        if (count != 0) {
            List<Pelrilia.IceServer> servers = new ArrayList<Pelrilia.IceServer>();
            // servers2 has exactly count slots, so toArray fills and returns that same array.
            Pelrilia.IceServer[] servers2 = new Pelrilia.IceServer[count];
            for (int i = 0; i < count; ++i) {
                String uri = _config.getString(String.format("ice.%d.uri", i));
                String username = _config.getString(String.format("ice.%d.username", i));
                String password = _config.getString(String.format("ice.%d.password", i));
                Pelrilia.IceServer server = new Pelrilia.IceServer(uri, username, password);
                servers.add(server);
            }
            rt = servers.toArray(servers2);
        }

        return rt;
    }

    /**
     * Returns null when index is above "access.count" or when either the IP or the port is empty.
     */
    public BasicNameValuePair getAccessServer(int index) {
        BasicNameValuePair ret = null;

        int size = Integer.valueOf(_config.getString("access.count"));
        if (size >= index) {
            String ip = _config.getString(String.format("access.%d.ip", index));
            String port = _config.getString(String.format("access.%d.port", index));
            if (!ip.isEmpty() && !port.isEmpty()) {
                ret = new BasicNameValuePair(ip,port);
            }
        }
        return ret;
    }

    public int getAccessServerCount() {
        return Integer.valueOf(_config.getString("access.count"));
    }

    public String getReportUrl() {
        return _config.getString("report");
    }

    public String getConfigServerUrl() {
        // Unlike the other URLs, this one comes from the branch object, not from _config.
        return AFBranch.get().getConfigServerUrl();
    }

    public String getEmotionBaseUrl() {
        return _config.getString("emotion_url_base");
    }

    /**
     * Returns false if any non-empty line lacks '='. Every well-formed line before and after that
     * line is still stored, so a partly bad input is partly applied.
     */
    public boolean inputConfigFromString(String content) {
        boolean ret = false;

        // Splitting an empty string yields one empty line, which is skipped, so empty content
        // returns true and stores nothing.
        String[] list = content.split("\n");
        if (list.length > 0) {
            ret = true;
            for (String line : list) {
                if (!line.isEmpty()){
                    // The limit of 2 keeps any later '=' in the value, so "a = b=c" stores key "a"
                    // with value "b=c"; trim also drops a trailing '\r'.
                    String[] kv = line.split("=", 2);
                    if (kv.length == 2) {
                        String key = kv[0].trim();
                        String value = kv[1].trim();
                        _config.config(key, value);
                    } else {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    public String getAvatar() {
        return _config.getString("avatar_image");
    }

    public void setAvatar(String avatar) {
        _config.config("avatar_image", avatar);
    }

    public void setFacebookAvatar(String avatarUrl) {
        _config.config("account_facebook_avatar", avatarUrl);
    }

    public String getFacebookAvatar() {
        return _config.getString("account_facebook_avatar");
    }

    public String getUID() {
        return _config.getString("UID");
    }

    public void setUID(String UID) {
        _config.config("UID", UID);
    }

    public void removeUID() {
        _config.delete("UID");
    }

    public String getToken() {
        return _config.getString("token");
    }

    public void setToken(String token) {
        _config.config("token", token);
    }

    public void removeToken() {
        _config.delete("token");
    }

    public String getNickname() {
        return _config.getString("nickname");
    }

    public void setNickname(String nickname) {
        _config.config("nickname", nickname);
    }

    public String getFirstName() {
        String ret = _config.getString("account_first_name");
        // Falls back to the nickname when the stored first name is empty.
        if (ret.isEmpty()) {
            ret = _config.getString("nickname");
        }
        return ret;
    }

    public void setFirstName(String name) {
        _config.config("account_first_name", name);
    }

    public byte getGender() {
        // The stored int is narrowed to a byte, so only values from -128 to 127 come back
        // unchanged; getSexualType compares these bytes with 1 and 2.
        return (byte) _config.getInt("gender");
    }

    public void setGender(int gender) {
        _config.config("gender", gender);
    }

    public byte getSexual() {
        return (byte) _config.getInt("sexual");
    }

    public void setSexual(byte sexual) {
        _config.config("sexual", sexual);
    }

    /**
     * Turns the stored "MM/dd/yyyy" text into a yyyyMMdd number: "03/15/1990" splits into 03, 15
     * and 1990, which are rejoined as "19900315", giving 19900315. Returns 0 when nothing is
     * stored or the text does not have three parts.
     */
    public int getBirthday() {
        int ret = 0;

        final String bd = _config.getString("birthday");
        if (bd != null && !bd.isEmpty()) {
            final String split[] = bd.split("/");
            if (split.length == 3) {
                String newFormat = String.format("%s%s%s", split[2], split[0], split[1]);
                ret = Integer.valueOf(newFormat);

                LogUtils.d("birthday:" + ret + " (str):" + newFormat + " (src):" + bd);
            }
        }

        return ret;
    }

    /**
     * Does the reverse of getBirthday: 19900315 becomes "1990", "03" and "15", which are stored as
     * "03/15/1990". A number with fewer than 8 digits, including 0, stores an empty string, and
     * any digits after the eighth are ignored.
     */
    public void setBirthday(int birthday) {
        final String BD = String.valueOf(birthday);
        final String split[] = new String[3];

        do {
            if (BD.length() < 8) {
                _config.config("birthday", "");
                break;
            }
            split[2] = BD.substring(0, 4);
            split[0] = BD.substring(4, 6);
            split[1] = BD.substring(6, 8);
            _config.config("birthday", split[0] + "/" + split[1] + "/" + split[2]);
        } while(false);
    }

    /**
     * Stores the text as given, with no format check; getBirthday and getBirthday2 only parse it
     * if it already uses the "MM/dd/yyyy" layout.
     */
    public void setBirthday(String birthday) {
        _config.config("birthday", birthday);
    }

    /**
     * Returns null when no birthday is stored or the text has no three '/' parts. The month part
     * is made zero-based for Calendar.set, and the time-of-day fields keep the current time.
     */
    public Calendar getBirthday2() {
        Calendar cal = null;
        final String birthday = _config.getString("birthday");
        if (birthday == null || birthday.isEmpty()) {
            return cal;
        }

        final String[] split = birthday.split("/");
        if (split.length == 3) {
            cal = Calendar.getInstance();

            // The year is the third part and the month the first, matching the layout that
            // setBirthday(int) writes.
            final int yy = Integer.valueOf(split[2]);
            final int MM = Integer.valueOf(split[0]);
            final int dd = Integer.valueOf(split[1]);
            cal.set(yy, MM - 1, dd);
        }

        return cal;
    }

    public String getBIO() {
        return _config.getString("bio");
    }

    public void setBIO(String bio) {
        _config.config("bio", bio);
    }

    /**
     * Gender 1 selects the M-prefixed types and any other value the F-prefixed ones. Sexual 1 or 2
     * picks the second letter and anything else the '_' form, and isDemo swaps in the DEMO_
     * variant. For example, gender 2 with sexual 2 on a non-demo account gives FF.
     */
    public SexualType getSexualType() {
        SexualType ret = SexualType.M_;

        final byte GENDER = getGender();
        final byte SEXUAL = getSexual();
        switch (GENDER) {
            case 1:                                     // 男性
                switch (SEXUAL) {
                    case 1:                             // 男性求女性
                        ret = (isDemo())? SexualType.DEMO_MF : SexualType.MF;
                        break;
                    case 2:                             // 男性求男性
                        ret = (isDemo())? SexualType.DEMO_MM : SexualType.MM;
                        break;
                    default:
                        ret = (isDemo())? SexualType.DEMO_M_ : SexualType.M_;
                        break;
                }
                break;
            default:
                switch (SEXUAL) {
                    case 1:                             // 女性求男性
                        ret = (isDemo())? SexualType.DEMO_FM : SexualType.FM;
                        break;
                    case 2:                             // 女性求女性
                        ret = (isDemo())? SexualType.DEMO_FF : SexualType.FF;
                        break;
                    default:
                        ret = (isDemo())? SexualType.DEMO_F_ : SexualType.F_;
                        break;
                }
                break;
        }

        return ret;
    }

    /**
     * Returns null for an empty image name or when no third-party access ID is stored. Otherwise
     * the path is _parentDir/accessID/md5(avatar + "/" + imageName).jpg, so changing the stored
     * avatar value changes every path, and the access-ID folder is created as a side effect.
     */
    public File buildAvatarPath(@NonNull String imageName) {
        File file = null;
        do {
            if (imageName.isEmpty()) {
                break;
            }
            final String UID = getThirdAccessID();
            if (UID.isEmpty()) {
                break;
            }

            final String AVATAR = getAvatar();
            final String MD5 = Encrypt.md5(AVATAR + "/" + imageName);

            File parent = new File(_parentDir, UID);
            parent.mkdirs();
            // java.io.File resolves the child name against parent even with its leading '/', so
            // the file stays inside the access-ID folder.
            file = new File(parent, "/" + MD5 + ".jpg");
        } while(false);

        return file;
    }

    /**
     * Unlike avatars, the temp image sits directly in _parentDir and is named after the access ID,
     * so ID "42" gives 42_image_temp.png; returns null when no ID is stored.
     */
    public File getTempImageFile() {
        File file = null;
        String ThirdAccessID = getThirdAccessID();
        if (!ThirdAccessID.isEmpty()) {
            String accessID = ThirdAccessID;
            String imageName = accessID + "_image_temp.png";
            file = new File(_parentDir, imageName);
        }
        return file;
    }

    public String getThirdAccessID() {
        return _config.getString("third_accessId");
    }

    public void setThirdAccessID(String accessId) {
        _config.config("third_accessId", accessId);
    }

    /**
     * Clears only the UID and token; profile fields, server settings and flags stay in the store.
     */
    public void reset() {
        removeUID();
        removeToken();
    }

    public void printProfile() {
        _config.print();
    }

    public void setFBAlbumMD5(String md5) {
        _config.config("fb_album_md5", md5);
    }

    public int getIntimacyDangerLimit() { return _config.getInt("intimacy.endanger.limit"); }

    /**
     * Returns null when nothing is stored or the text is not valid JSON; the parse error is only
     * logged.
     */
    public JSONObject getFBAlbumContent() {
        JSONObject ret = null;
        String content = _config.getString("fb_album_content");
        if (!content.isEmpty()) {
            try {
                ret = new JSONObject(content);
            } catch (JSONException e) {
                LogUtils.w(e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * content must be non-null, since toString is called on it.
     */
    public void setFBAlbumContent(JSONObject content) {
        _config.config("fb_album_content", content.toString());
    }

    public double getLongitude() {
        return _config.getDouble("longitude");
    }

    public void setLongitude(double longitude) {
        _config.config("longitude", longitude);
    }

    public double getLatitude() {
        return _config.getDouble("latitude");
    }

    public void setLatitude(double latitude) {
        _config.config("latitude", latitude);
    }

    public long getStopWaitTipTime() {
        return _config.getLong("account_SWTT");
    }

    public void setStopWaitTipTime(long swtt) {
        _config.config("account_SWTT", swtt);
    }

    public boolean is9pmDisable() {
        return _config.getBoolean("account_9pm");
    }

    public void set9PMDisable(boolean disabled) {
        _config.config("account_9pm", disabled);
    }

    public boolean is9PMTipped() { return _config.getBoolean("account_9pm_tipped"); }

    public void set9PMTipped(boolean tipped) { _config.config("account_9pm_tipped", tipped);}

    public int getAppState() {
        return _config.getInt("app_life_state");
    }

    public void setAppState(int state) {
        _config.config("app_life_state", state);
    }

    public boolean isKicked() {
        return _config.getBoolean("account_kicked");
    }

    public void setKicked(boolean kicked) {
        _config.config("account_kicked", kicked);
    }

    public String getStatUrl() { return _config.getString("stat"); }

    public String getFeedbackUrl() { return _config.getString("feedback"); }

    public String getRateVersion() { return _config.getString("rate_version"); }

    public void setRateVersion(String version) { _config.config("rate_version", version); }

    public boolean isRated() {
        return _config.getBoolean("is_rated");
    }

    public void setRated(boolean is_rated) {
        _config.config("is_rated", is_rated);
    }

    public long getLastRatePopTime() {
        return _config.getLong("rate_last_pop_time");
    }

    public void setLastRatePopTime(long time) {
        _config.config("rate_last_pop_time", time);
    }

    public long getLaunchDuration() {
        return _config.getLong("rate_launch_duration");
    }

    public void setLaunchDuration(long duration) {
        _config.config("rate_launch_duration", duration);
    }

    public long getLaunchTime() {
        return _config.getLong("launch_time");
    }

    public void setLaunchTime(long launchTime) {
        _config.config("launch_time", launchTime);
    }

    /**
     * AFAccountDataSynchronizer sets this from System.currentTimeMillis() after a successful
     * download and parse, so it holds milliseconds since the epoch.
     */
    public long getPullConfigTime() {
        return _config.getLong("account_pullConfigTime");
    }

    public void setPullConfigTime(long pullTime) {
        _config.config("account_pullConfigTime", pullTime);
    }

    /**
     * Both version strings have no setter here and arrive only through the config text loaded by
     * inputConfigFromString.
     */
    public String getUpdateVersion() {
        return _config.getString("client.version.android");
    }

    public String getUpdateMinVersion() {
        return _config.getString("client.min.version.android");
    }

    /**
     * Set to true by AFAccountDataExtractor and AFAccountDataSynchronizer once their config text
     * parses with no bad lines.
     */
    public boolean hasConfigure() {
        return _config.getBoolean("account_configServer");
    }
    public void setConfigServer(boolean hasConfig) {
        _config.config("account_configServer", hasConfig);
    }
}
