/*
 * Checks whether the device and account can start a session and reports the first failing
 * condition in a dialog. On registration it runs either the full video check (birthday set, age at
 * least 13, network, camera, microphone) or the audio check (network, microphone) and stores the
 * outcome in _code. If asked, it then calls showDialog, which maps _code to a message and shows an
 * AlertDialog for any non-zero code. In both cases the mediator is removed after 350 ms. isOkay
 * reads the same _code, so it reflects whichever check ran last.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;
import com.x.dauglas.quickframework.utils.NetworkHelper;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FeatureChecker extends Mediator {

    public static final String NAME = "FeatureChecker";
    /**
     * 0 means every check passed; -1 no network, -2 no camera, -3 no audio recording, -4 birthday
     * unset, -5 under 13, -6 GPS disabled, as set by the checks below and matched by showDialog.
     */
    private int _code = 0;
    private boolean _showDialog = true;
    private boolean _video;

    /**
     * When a checker is already registered it is returned without rerunning its checks, so
     * is_video and is_show_dialog only take effect on a fresh registration.
     */
    public static FeatureChecker register(boolean is_video, boolean is_show_dialog) {
        if (AFFacade.get().hasMediator(NAME)) {
            return AFFacade.getFeatureChecker();
        } else {
            FeatureChecker feature_checker = new FeatureChecker(is_video, is_show_dialog);
            AFFacade.get().registerMediator(feature_checker);

            return feature_checker;
        }
    }

    public FeatureChecker(boolean is_video, boolean is_show_dialog) {
        super(NAME, null);

        _video = is_video;
        _showDialog = is_show_dialog;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "FEATURE_ALL"
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d("FeatureChecker: register");

        if (_video) {
            checkAllFeature();
        } else {
            checkFeatureForAudio();
        }

        // When no dialog is requested, nothing here schedules removal, so the checker stays
        // registered until it is removed elsewhere.
        if (_showDialog) {
            showDialog();
        }
    }

    @Override
    public void onRemove() {
        LogUtils.w("FeatureChecker: remove");
    }

    @Override
    public void handleNotification(INotification notification) {
        String action = notification.getName();

        switch (action) {
            // The interest is subscribed, but receiving it does nothing.
            case "FEATURE_ALL": {

                break;
            }
        }
    }

    public boolean isOkay() {
        return (_code == 0);
    }

    /**
     * Conditions are checked in a fixed order and the first failure sets _code. For example, with
     * a birthday set but no network and no camera, the code is -1, not -2.
     */
    public boolean checkAllFeature() {
        AFAccountData accountData = AFFacade.getAccountData();

        _code = 0;

        // A zero birthday counts as unset and is reported before age, since age cannot be computed
        // without it.
        if (accountData.getBirthday() == 0) {
            _code = -4;
        } else if (AFCommonUtils.calcAge(accountData.getBirthday2(), System.currentTimeMillis()) < 13) {
            _code = -5;
        } else if (!NetworkHelper.getInstance().isConnected()) {
            _code = -1;
        } else if (!DeviceUtils.checkCamera()) {
            _code = -2;
        } else if (!DeviceUtils.checkAudioRecord()) {
            _code = -3;
        } else {
            return true;
        }

        return false;
    }

    /**
     * Skips the birthday, age and camera checks, so only -1 or -3 can result.
     */
    public boolean checkFeatureForAudio() {
        _code = 0;

        if (!NetworkHelper.getInstance().isConnected()) {
            _code = -1;
        } else if (!DeviceUtils.checkAudioRecord()) {
            _code = -3;
        } else {
            return true;
        }

        return false;
    }

    /**
     * Unlike the two checks above, this does not reset _code first, so on success _code keeps
     * whatever an earlier check left and isOkay follows that value.
     */
    public boolean checkFeatureForConnected() {
        if (!NetworkHelper.getInstance().isConnected()) {
            _code = -1;
        } else if (!DeviceUtils.checkCamera()) {
            _code = -2;
        } else {
            return true;
        }

        return false;
    }

    /**
     * Like checkFeatureForConnected, this leaves _code untouched on success.
     */
    public boolean checkGPSFeature() {
        AFGPSAgent gps_agent = AFFacade.getGPSAgent();

        if (!gps_agent.checkEnable()) {
            _code = -6;
        } else {
            return true;
        }

        return false;
    }

    public void showDialog() {

        // Nothing to show, so only the delayed self-removal is scheduled.
        if (_code == 0) {
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    AFFacade.get().removeMediator(NAME);
                }
            }, 350);

            return;
        }

        String title = "error";
        String message = "can't create session room";
        String negative_btn = "Cancel";
        String positive_btn = "OK";
        DialogInterface.OnClickListener positive_on_click_listener = null;
        DialogInterface.OnClickListener negative_on_click_listener = null;
        // A one-button dialog gets a positive button with no listener, which only dismisses it;
        // codes -4 and -6 use two buttons.
        boolean is_one_button = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(AFFacade.getActivity());

        switch (_code) {
            case -1: {
                title = AFFacade.getContext().getString(R.string.feature_network_title);
                message = AFFacade.getContext().getString(R.string.feature_network_content);
                is_one_button = true;
                break;
            }
            case -2: {
                title = AFFacade.getContext().getString(R.string.feature_camera_title);
                message = AFFacade.getContext().getString(R.string.feature_camera_content);
                is_one_button = true;
                break;
            }
            case -3: {
                title = AFFacade.getContext().getString(R.string.feature_mic_title);
                message = AFFacade.getContext().getString(R.string.feature_mic_content);
                is_one_button = true;
                break;
            }
            // Birthday unset: OK sends an asynchronous "FetchBirthdayPermission" notification, and
            // Cancel sends "FetchBirthdayPermissionUI_Fail" to the UI.
            case -4: {
                title = "";
                message = AFFacade.getContext().getString(R.string.feature_birthday_content);
                positive_on_click_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AFFacade.get().sendAsyncNotification("FetchBirthdayPermission");
                    }
                };
                negative_on_click_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Fail");
                    }
                };
                is_one_button = false;
                break;
            }
            case -5: {
                title = "";
                message = AFFacade.getContext().getString(R.string.feature_age_content);
                is_one_button = true;
                break;
            }
            // GPS disabled: OK opens the system location settings, and Cancel has no listener, so
            // it only dismisses.
            case -6: {
                title = "";
                message = "at First Sight wants to use your location. Please change your Location mode to High accuracy or Batter saving.";
                positive_on_click_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AFFacade.getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                };
                is_one_button = false;
                break;
            }
        }

        if (is_one_button) {
            builder.setPositiveButton(positive_btn, null);
        } else {
            builder.setPositiveButton(positive_btn, positive_on_click_listener);
            builder.setNegativeButton(negative_btn, negative_on_click_listener);
        }

        builder.setTitle(title);
        builder.setMessage(message);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The mediator is removed 350 ms after the dialog is shown, whether or not the user has
        // answered it; the button listeners reach the app only through the facade.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().removeMediator(NAME);
            }
        }, 350);

    }

}
