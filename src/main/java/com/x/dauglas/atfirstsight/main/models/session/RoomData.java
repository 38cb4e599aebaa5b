/*
 * Holds the state of the current call room as a PureMVC proxy: whether the call is video, the
 * target user's info, how the call ended, and a ringer that is stopped when the proxy is removed.
 * The target's nickname is also written to AFDBConfigUtils, and getTargetNickname reads it back
 * from there rather than from the in-memory UserInfo. Reject reasons travel as JSON with a
 * "reason_key". buildRejectType creates that JSON and parseRejectType turns it into a localized
 * string.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class RoomData extends Proxy {

    public static final String NAME = "room_profile";

    public enum EndType {
        kTIMEOUT,
        kCLOSE,
        kINTERRUPT
    }

    /**
     * Reason keys are indexed by the numeric code passed to buildRejectType; index 0 is also the
     * fallback.
     */
    private static final String[] REJECT_TYPE = {
            "user-busy",
            "reject-reason-0",
            "reject-reason-1",
            "reject-reason-2",
            "reject-reason-3",
            "reject-reason-4"
    };

    private boolean _video;
    private UserInfo _targetInfo;
    /**
     * Stays kINTERRUPT unless setEndedType is called.
     */
    private EndType _endedType = EndType.kINTERRUPT;
    private AFRinger _ringer;
    private AFDBConfigUtils _config;

    /**
     * Maps each reason key to a string resource; it is filled in onRegister, so parseRejectType
     * depends on registration having happened.
     */
    private HashMap<String, Integer> _rejectTypeValues = new HashMap<String, Integer>();

    public RoomData() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _ringer = new AFRinger(AFFacade.getContext());
        _config = new AFDBConfigUtils(AFFacade.getContext());

        _rejectTypeValues.put(REJECT_TYPE[0], R.string.reject_type_0);
        _rejectTypeValues.put(REJECT_TYPE[1], R.string.reject_type_1);
        _rejectTypeValues.put(REJECT_TYPE[2], R.string.reject_type_2);
        _rejectTypeValues.put(REJECT_TYPE[3], R.string.reject_type_3);
        _rejectTypeValues.put(REJECT_TYPE[4], R.string.reject_type_4);
        // The last key shares the text of "user-busy".
        _rejectTypeValues.put(REJECT_TYPE[5], R.string.reject_type_0);
    }

    @Override
    public void onRemove() {
        super.onRemove();

        _ringer.stopPlay();
    }

    public boolean isVideo() {
        return _video;
    }

    public void setVideo(boolean video) {
        _video = video;
    }

    public AFRinger getRinger() {
        return _ringer;
    }

    public UserInfo getTargetInfo() {
        return _targetInfo;
    }

    public void setTargetInfo(UserInfo target_info) {
        _targetInfo = target_info;

        // Passing null clears the in-memory info but leaves the stored nickname in place.
        if (target_info != null) {
            _config.config("room_target_nickname", target_info.getNickname());
        }
    }

    public String getTargetNickname() {
        return _config.getString("room_target_nickname");
    }

    public EndType getEndedType() {
        return _endedType;
    }

    public void setEndedType(EndType endedType) {
        _endedType = endedType;
    }

    public String buildRejectType(int code) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Codes outside 0..5 fall back to "user-busy". For example, code 2 yields
            // {"reason_key":"reject-reason-1"} and code 9 yields {"reason_key":"user-busy"}.
            if (code >= 0 && code < REJECT_TYPE.length) {
                jsonObject.put("reason_key", REJECT_TYPE[code]);
            } else {
                jsonObject.put("reason_key", REJECT_TYPE[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String parseRejectType(String payload) {
        String reason_string = null;

        try {
            JSONObject jsonObject = new JSONObject(payload);

            // getString throws JSONException when the key is missing, which lands in the catch
            // below.
            String key = jsonObject.getString("reason_key");
            Integer content_id = _rejectTypeValues.get(key);
            // An unknown key falls back to the "user-busy" text.
            if (content_id == null) {
                content_id = _rejectTypeValues.get("user-busy");
            }
            reason_string = AFFacade.getContext().getString(content_id);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key also yields the "user-busy" text instead of null.
            int content_id = _rejectTypeValues.get("user-busy");
            reason_string = AFFacade.getContext().getString(content_id);
        }

        return reason_string;
    }
}
