package com.x.dauglas.atfirstsight.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.AFProxyCamera;
import com.x.dauglas.atfirstsight.main.models.event.EventDeepLinkParser;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.views.fragments.HomeViewer;
import com.x.dauglas.atfirstsight.views.setting.MenuFragment;
import com.x.dauglas.atfirstsight.views.setting.MenuViewer;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import in.srain.cube.util.LocalDisplay;
import io.branch.referral.Branch;

/**
 * The launcher and the program's start. default_fragment_1 holds the welcome, login or home
 * screen; default_fragment_2 is the overlay above it.
 */
public class AFDefaultActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics and the app context for DeviceUtils' and LocalDisplay's static users.
        DeviceUtils.create(this);
        LocalDisplay.init(this);
        // Facebook and Branch are used by the proxies registered below.
        FacebookSdk.sdkInitialize(this);
        Branch.getAutoInstance(this);
        AFFacade.initDB(this, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                AFFriendData.upgrade(db);
            }
        });
        AFFacade.get().registerDefaultProxies();
        setContentView(R.layout.activity_default);
        AFFacade.get().sendNotification("STARTUP", getIntent());
        handleDeepLink(getIntent());
    }

    /** An event link that opened the app goes to the deep-link parser. */
    private void handleDeepLink(Intent intent) {
        if (intent.getData() != null) {
            EventDeepLinkParser.register(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // AFNotificationReceiver brings the running activity to the front with a push "message";
        // the current state takes it, as in AFNotificationReceiver.onReceive.
        if (intent.hasExtra("message")) {
            AFStateHandler.get().handleMessage(intent);
        }
        handleDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AFFacade.getAccountData().setAppState(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A kick that came while in the background was only stored (AFNotificationReceiver); a
        // fresh start checks it in AFAccountLogger.handleSkip.
        AFFacade.get().sendAsyncNotification("ACCOUNT_KICK_CHECK");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AFFacade.getAccountData().setAppState(1);
    }

    @Override
    protected void onDestroy() {
        AFFacade.getAccountData().setAppState(2);
        super.onDestroy();
    }

    /**
     * The top overlay closes first; otherwise HomeFragment goes back to the seek page or, when
     * already there, calls superOnBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (AFFacade.getFragmentHelper().popBackStack()) {
            return;
        }
        if (AFFacade.get().hasMediator(HomeViewer.NAME)) {
            AFFacade.get().sendNotification("HOME_SET_CURRENT_ITEM");
        } else {
            super.onBackPressed();
        }
    }

    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("DefaultActivity: result " + requestCode + "/" + resultCode);
        AFFacade.getFacebookData().onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AFProxyCamera.RequestCode:
                if (resultCode == RESULT_OK) {
                    AFFacade.get().sendAsyncNotification("4002");
                }
                break;
            case MenuFragment._ratingRequestCode:
            case MenuFragment._contactUsRequestCode:
            case MenuFragment._shareRequestCode:
                Fragment menu = getSupportFragmentManager().findFragmentByTag(MenuViewer.NAME);
                if (menu != null) {
                    menu.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
