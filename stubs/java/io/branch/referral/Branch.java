package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for io.branch.referral.Branch (Branch Android SDK deep links): the referring
 * parameters of a session are the query parameters of the link that opened the app, with
 * "+clicked_branch_link" true when the link carries any.
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
            params.put("+clicked_branch_link", params.length() > 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onInitFinished(params, null);
        return true;
    }

    /**
     * Sessions keep no state here, so there is nothing to reset.
     */
    public void resetUserSession() {
    }
}
