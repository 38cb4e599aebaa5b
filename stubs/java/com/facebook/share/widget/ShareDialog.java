package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK 4.x): every content can
 * be shown; show() runs FacebookActivity for result with request code 64207, which posts at once,
 * and the result, forwarded to the CallbackManager, reports success. As with the real dialog, the
 * post id is known only to a logged-in user.
 */
public class ShareDialog {

    private static final int REQUEST_CODE = 64207;
    private static final String EXTRA_CONTENT = "com.facebook.share.content";

    private final Activity activity;
    private final Fragment fragment;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // A result with data but no content answers another dialog with the same code.
                if (data != null && !data.hasExtra(EXTRA_CONTENT)) {
                    return false;
                }
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    callback.onSuccess(new Sharer.Result(token == null ? null
                            : token.getUserId() + "_" + System.currentTimeMillis()));
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), FacebookActivity.class)
                    .putExtra(EXTRA_CONTENT, content.toString()), REQUEST_CODE);
        } else {
            activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                    .putExtra(EXTRA_CONTENT, content.toString()), REQUEST_CODE);
        }
    }
}
