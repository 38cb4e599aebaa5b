/*
 * Drives the account lifecycle as a PureMVC mediator. On registration it either passes a
 * message-bearing intent to the state handler, or shows a welcome view and, on a background
 * thread, opens the login UI or resumes a stored session. A "LOGIN" notification runs run() on a
 * new thread: it ensures configuration, logs into Facebook and then the server, fetches profile
 * data, binds the device and finally starts services and sync. Logout, account deletion and kick
 * handling share clearData() and removeAllView() to tear down state and return to the login view.
 * Each network step builds a request whose listener writes a field or array flag, and the method
 * returns that flag right after request.run().
 */
package com.x.dauglas.atfirstsight.main.models.account;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.event.EventDeepLinkParser;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.atfirstsight.main.models.job.AFJobDispatcher;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFDeleteAccountRequest;
import com.x.dauglas.atfirstsight.network.requests.AFLoginRequest;
import com.x.dauglas.atfirstsight.network.requests.AFLogoutRequest;
import com.x.dauglas.atfirstsight.network.requests.AFUpdateDeviceRequest;
import com.x.dauglas.atfirstsight.network.requests.AFUpdateUserDataRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.atfirstsight.views.fragments.WelcomeViewer;
import com.x.dauglas.atfirstsight.views.logins.LoginView;
import com.x.dauglas.atfirstsight.views.seek.SeekViewer;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFAccountLogger extends Mediator implements Runnable {
    public static final String NAME = "AccountLogger";

    /**
     * Profile from the server login response, written by executeLogin's success listener and read
     * by run() only for returning users; set to null on failure.
     */
    private UserInfo _userInfo;

    /**
     * Copied from the login response's DEL_CANCEL value; when true, handleLoginOkay shows a
     * welcome-back toast with the first name.
     */
    private boolean _cancelDel;
    /**
     * Copied from the login response's NEEDUSR value. True selects the new-user path: tutorials
     * flagged off, orientation 3, Facebook picture, and "LogInPullFromFacebook". False copies the
     * profile from _userInfo and sends the access pulls.
     */
    private boolean _first;
    /**
     * Result flags written by request listeners and returned by executeLogin, executeLogout,
     * executeDeleteAccount and bindDevice respectively.
     */
    private boolean _loginOkay;
    private boolean _logout;
    private boolean _deleteAccount;
    private boolean _bindDevice;

    /**
     * Launch intent; onRegister checks it for a "message" extra to choose between the message path
     * and the normal startup path.
     */
    private Intent _intent;

    /**
     * Removing any mediator under NAME first means a new intent always replaces the previous
     * instance, and its onRegister runs with that intent.
     */
    public static void register(Intent intent) {
        AFFacade.get().removeMediator(AFAccountLogger.NAME);
        AFFacade.get().registerMediator(new AFAccountLogger(intent));
    }

    public AFAccountLogger(Intent intent) {
        super(NAME, null);
        _intent = intent;
    }

    @Override
    public void handleNotification(INotification iNotification) {
        LogUtils.d(NAME + ": handle " + iNotification.getName());
        // "LOGIN" gets its own thread because run() chains blocking requests and waits; every
        // other case runs on the thread that sent the notification.
        switch (iNotification.getName()) {
            case "LOGIN": {
                Thread thread = new Thread(this);
                thread.start();
                break;
            }
            case "LOGOUT": {
                handleLogout();
                break;
            }
            case "DELETE_ACCOUNT": {
                handleDeleteAccount();
                break;
            }
            case "ACCOUNT_KICKED": {
                handleKicked();
                break;
            }
            // Unlike "ACCOUNT_KICKED", this tears down the session only when the account data
            // already carries the kicked flag.
            case "ACCOUNT_KICK_CHECK": {
                AFAccountData accountData = AFFacade.getAccountData();
                if (accountData.isKicked()) {
                    handleKicked();
                }
                break;
            }
            case "FetchBirthdayPermission": {
                fetchBirthdayPermissions();
                break;
            }
            case "FetchPhotoPermission": {
                fetchPhotoPermission();
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "LOGIN",
                "LOGOUT",
                "DELETE_ACCOUNT",
                "ACCOUNT_KICKED",
                "ACCOUNT_KICK_CHECK",
                "FetchBirthdayPermission",
                "FetchPhotoPermission"
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register.");
        // A "message" extra skips the welcome and login UI entirely. It registers the job
        // dispatcher and the two proxies directly.
        if (_intent.hasExtra("message")) {
            AFStateHandler.get().handleMessage(_intent);
            AFJobDispatcher.register(AFFacade.getContext());
            AFFacade.get().registerProxy(new EmotionData());
            AFFacade.get().registerProxy(new AFProxyYoFont());
        } else {
            AFFacade.get().registerMediator(new WelcomeViewer());
            // The background thread keeps the one-second welcome pause and the session resume off
            // the registering thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AFAccountData accountData = AFFacade.getAccountData();
                    // An empty UID or an empty token counts as no stored session: the welcome
                    // stays one second, then the login UI shows. Otherwise the welcome is removed
                    // at once and handleSkip resumes.
                    if (accountData.getUID().isEmpty() || accountData.getToken().isEmpty()) {
                        MainThread.sleep(1 * 1000);
                        AFFacade.get().removeMediator("welcome");
                        AFFacade.get().sendUINotification("LOGIN_UI_SHOW");
                        AFFacade.get().registerProxy(new EmotionData());
                        AFFacade.get().registerProxy(new AFProxyYoFont());
                    } else {
                        AFFacade.get().removeMediator("welcome");
                        handleSkip();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove.");
    }

    @Override
    public void run() {
        AFFacebookData facebook = AFFacade.getFacebookData();
        AFAccountData accountData = AFFacade.getAccountData();

        // Without configuration the synchronizer is tried first. If it does not report okay, the
        // extractor is registered. If it is then not present, login stops with -1; otherwise it is
        // removed and login continues.
        if (!accountData.hasConfigure()) {
            AFAccountDataSynchronizer synchronizer = new AFAccountDataSynchronizer();
            AFFacade.get().registerMediator(synchronizer);
            if (!synchronizer.waitForOkay()) {
                AFAccountDataExtractor.register();
                if (!AFFacade.get().hasMediator("AccountDataExtractor")) {
                    AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -1);
                    return;
                } else {
                    AFAccountDataExtractor.remove();
                }
            }
        }

        LogUtils.d(NAME + ": log facebook");
        // Codes sent with LOGIN_UI_ERROR on this path: -1 for configuration or an empty picture,
        // -2 for the Facebook login, -10 for the server login, -3 for the Facebook data fetch, and
        // -8 from bindDevice's failure listener.
        if (!facebook.login()) {
            LogUtils.e(NAME + ": log facebook - FAILED.");
            AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -2);
        } else {
            LogUtils.i(NAME + ": log facebook - Okay");
            String aid = facebook.getUserID();
            String token = facebook.getToken();
            accountData.setThirdAccessID(aid);
            LogUtils.d(String.format(NAME + ":log access server uid:%s", aid));

            // A failed server login resets the account data before reporting -10.
            if (!executeLogin(aid, token)) {
                accountData.reset();
                AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -10);
                return;
            }

            if (!facebook.fetchAllData()) {
                AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -3);
                return;
            }

            LogUtils.d(NAME + ": execute login " + _userInfo);
            if (!_first) {
                // For example, 0 or 5 becomes 3, while 2 is kept.
                byte sexual = _userInfo.getSexual_orientation();
                // out-of-range orientation falls back to 3
                if (sexual < 1 || 3 < sexual) {
                    sexual = 3;
                }
                AFFacade.get().sendNotification("stat_relogin");
                accountData.setBirthday(_userInfo.getBirthday());
                accountData.setSexual(sexual);
                accountData.setBIO(_userInfo.bio);
                accountData.setNickname(_userInfo.getNickname());
                accountData.setAvatar(_userInfo.avatar);
            } else {
                // Clearing all three tutorial flags also makes handleLoginOkay schedule the
                // deep-link parser, since it checks isDisplayTutorialHome.
                TutorialData tutorialData = AFFacade.getTutorialData();
                tutorialData.setDisplayTutorialSeeking(false);
                tutorialData.setDisplayTutorialWaiting(false);
                tutorialData.setDisplayTutorialHome(false);

                AFFacade.get().sendNotification("stat_register");

                accountData.setSexual((byte) 3);
                String avatar = facebook.fetchPicture();
                // An empty picture URL aborts before device binding. The stored URL is what
                // AccountFirstDownloader later downloads.
                if (avatar.isEmpty()) {
                    AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -1);
                    return;
                }
                accountData.setFacebookAvatar(avatar);
            }

            // handleLoginOkay runs only after binding succeeds. On failure the bind listener has
            // already sent -8, reset the account and called executeLogout.
            if (bindDevice()) {
                handleLoginOkay();
            }
        }
    }


    /**
     * Clears _userInfo and _loginOkay first, so the result is false with no stale profile unless
     * the success listener runs during request.run().
     */
    private boolean executeLogin(String aid, String token) {
        _userInfo = null;
        _loginOkay = false;

        AFLoginRequest request = new AFLoginRequest(aid, token,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> map) {
                        // UID and token from the response go straight into account data;
                        // bindDevice and later requests read them from there.
                        AFAccountData accountData = AFFacade.getAccountData();
                        accountData.setUID((String) map.get("UID"));
                        accountData.setToken((String) map.get("TOKEN"));

                        _userInfo = (UserInfo) map.get("USERINFO");
                        _cancelDel = (boolean) map.get("DEL_CANCEL");
                        _first = (boolean) map.get("NEEDUSR");
                        _loginOkay = true;
                        LogUtils.i(NAME + ": execute login Okay");
                    }

                    @Override
                    public void onFailure(ReturnCode returnCode) {
                        _userInfo = null;
                        _loginOkay = false;
                        LogUtils.e(NAME + ":log access server FAILED, code=" + returnCode);
                    }
                }
        );

        request.run();
        return _loginOkay;
    }

    private boolean bindDevice() {
        final AFAccountData accountData = AFFacade.getAccountData();
        // The UUID from DeviceUtils for the current activity is sent with the UID and token stored
        // by executeLogin.
        DeviceUtils deviceUtils = new DeviceUtils(AFFacade.getActivity());
        AFUpdateDeviceRequest request = new AFUpdateDeviceRequest(
                accountData.getUID(),
                accountData.getToken(),
                deviceUtils.getUUID(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> map) {
                        LogUtils.i(NAME + ": bind device - Okay");
                        _bindDevice = true;
                    }

                    @Override
                    public void onFailure(ReturnCode returnCode) {
                        LogUtils.e(NAME + ": bind device ERR=" + returnCode);
                        _bindDevice = false;
                        AFFacade.get().sendUINotification("LOGIN_UI_ERROR", -8);
                        // The failure path resets the account and also sends a server logout.
                        accountData.reset();
                        executeLogout();
                    }
                }
        );
        request.run();
        return _bindDevice;
    }

    /**
     * Sends the whole current profile, not just the birthday, with an empty string as the seventh
     * argument. It returns true only if the success listener ran.
     */
    private boolean updateBirthday() {
        AFAccountData accountData = AFFacade.getAccountData();
        // A one-element array lets the anonymous listener write a result the method can return; it
        // starts false.
        final boolean[] ret = new boolean[1];
        AFUpdateUserDataRequest request = new AFUpdateUserDataRequest(accountData.getUID(),
                accountData.getToken(),
                accountData.getAvatar(),
                accountData.getBirthday(),
                accountData.getBIO(),
                accountData.getGender(),
                "",
                accountData.getFirstName(),
                accountData.getSexual(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> map) {
                        LogUtils.i(NAME + ": update birthday - OKAY");
                        ret[0] = true;
                    }

                    @Override
                    public void onFailure(ReturnCode returnCode) {
                        LogUtils.e(NAME + ": update birthday - FAILED");
                        ret[0] = false;
                    }
                }
        );
        request.run();
        return ret[0];
    }

    /**
     * Polls once per second with no timeout. It needs "JobDispatcher" already registered, which
     * both callers do immediately before.
     */
    private void waitIfServiceConnected() {
        AFJobDispatcher jobDispatcher = (AFJobDispatcher) AFFacade.get().retrieveMediator("JobDispatcher");
        while (!jobDispatcher.isConnected()) {
            MainThread.sleep(1 * 1000);
            LogUtils.d("waiting services startup..");
        }
    }

    private void handleLoginOkay() {
        // Order matters here: job dispatcher connected, then GPS agent, login view removed, and
        // home shown. The toast, deep-link scheduling and sync follow only after SeekViewer
        // reports visible.
        AFJobDispatcher.register(AFFacade.getContext());
        waitIfServiceConnected();
        AFGPSAgent.register(AFFacade.getActivity());
        AFFacade.get().removeMediator("LoginView");
        AFFacade.get().sendUINotification("HOME_UI_SHOW");
        SeekViewer.waitForVisible();
        if (_cancelDel) {
            final AFAccountData accountData = AFFacade.getAccountData();
            AFToast.showStartIcon(
                    AFFacade.getContext(),
                    R.mipmap.toast_ic_welcome,
                    "Welcome back, " + accountData.getFirstName()
            );
        }
        TutorialData tutorialData = AFFacade.getTutorialData();
        // The deep-link parser is registered after a 4000 ms delay, and only when the home
        // tutorial flag is off.
        if (!tutorialData.isDisplayTutorialHome()) {
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    EventDeepLinkParser.register(null);
                }
            }, 4000);
        }

        // Returning users send both access pull notifications; new users send the Facebook pull
        // instead.
        if (!_first) {
            AFFacade.get().sendNotification("LogInPullFromAccess");
            AFFacade.get().sendNotification("LogInPullFromAccessEx");
        } else {
            AFFacade.get().sendNotification("LogInPullFromFacebook");
        }
        // Friend and message pulls are bracketed by SYNC_UI_BEGIN and SYNC_UI_END.
        AFFacade.get().sendUINotification("SYNC_UI_BEGIN");
        AFFacade.get().sendNotification("FRIEND_PULL");
        AFFacade.get().sendNotification("msg_pull");
        AFFacade.get().sendNotification("FRIEND_LOAD");
        AFFacade.get().sendUINotification("SYNC_UI_END");
        LogUtils.i(NAME + ": handle login okay.");
    }

    /**
     * Resumes a stored session without any network login. A kicked account is torn down instead.
     * It registers the proxies itself, because onRegister's welcome branch registers them only
     * when there is no session, and it adds "msg_fix_send", which the login path does not send.
     */
    private void handleSkip() {
        AFAccountData accountData = AFFacade.getAccountData();
        if (accountData.isKicked()) {
            handleKicked();
            return;
        }
        AFJobDispatcher.register(AFFacade.getContext());
        waitIfServiceConnected();
        AFGPSAgent.register(AFFacade.getActivity());
        AFFacade.get().sendUINotification("HOME_UI_SHOW");
        SeekViewer.waitForVisible();
        AFFacade.get().registerProxy(new EmotionData());
        AFFacade.get().registerProxy(new AFProxyYoFont());
        AFFacade.get().sendUINotification("SYNC_UI_BEGIN");
        AFFacade.get().sendNotification("FRIEND_LOAD");
        AFFacade.get().sendNotification("FRIEND_PULL");
        AFFacade.get().sendNotification("msg_fix_send");
        AFFacade.get().sendNotification("msg_pull");
        AFFacade.get().sendUINotification("SYNC_UI_END");
        LogUtils.i(NAME + ": handle skip.");
    }

    /**
     * Used by handleLogout and by bindDevice's failure listener; it sends whatever UID and token
     * the account data holds at call time.
     */
    private boolean executeLogout() {
        _logout = false;
        AFAccountData accountData = AFFacade.getAccountData();
        AFLogoutRequest request = new AFLogoutRequest(accountData.getUID(),
                accountData.getToken(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> map) {
                LogUtils.i(NAME + ": logout - OK");
                _logout = true;
            }

            @Override
            public void onFailure(ReturnCode returnCode) {
                LogUtils.e(NAME + ": logout - FAILED, " + returnCode);
                _logout = false;
            }
        });
        request.run();
        return _logout;
    }

    private void handleLogout() {
        AFFacade.get().sendUINotification("LOGOUT_UI_START");
        // If the server logout fails, nothing local is cleared and the session stays active.
        if (!executeLogout()) {
            AFFacade.get().sendUINotification("LOGOUT_UI_FAILED");
        } else {
            MainThread.sleep(500);
            clearData();
            AFFacade.get().sendUINotification("LOGOUT_UI_END");
            removeAllView();
        }
    }

    /**
     * Teardown in order: notifications interrupt waits, sessions and calls, then account and event
     * data are reset. Next it signs out of the Facebook SDK, clears the stored token, and releases
     * fonts and emotions when present. Last, it removes the GPS proxy and the job dispatcher,
     * which handleLoginOkay and handleSkip register again.
     */
    private void clearData() {
        AFFacade.get().sendNotification("WaitResume");
        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().sendNotification("stat_logout");
        AFFacade.get().sendNotification("CallInInterrupt");
        AFFacade.get().sendNotification("CallOutInterrupt");
        AFFacade.get().sendNotification("SESSION_ALIVE_INTERRUPT");

        // account
        AFAccountData accountData = AFFacade.getAccountData();
        accountData.reset();

        // event
        EventData eventData = AFFacade.getEventData();
        eventData.reset();

        // facebook
        LoginManager.getInstance().logOut();
        AFFacebookData facebookData = AFFacade.getFacebookData();
        facebookData.clearAccessToken();
        AFProxyYoFont yoFont = AFFacade.getYoProxy();
        // These getters can return null when the proxies were never registered, so each one is
        // released only when present.
        if (yoFont != null) {
            yoFont.releaseTypefaces();
        }
        EmotionData emotionData = AFFacade.getEmotionData();
        if (emotionData != null) {
            emotionData.clear();
        }

        // gps agent
        AFFacade.get().removeProxy("gps_agent");

        // job dispatcher
        AFFacade.get().removeMediator("JobDispatcher");
    }

    /**
     * Cancels every viewer, waits 400 ms, shows the login UI and blocks until LoginView is
     * visible. Notifications sent after this call therefore reach a shown login view.
     */
    private void removeAllView() {
        AFFacade.get().sendUINotification("CANCEL_ALL_VIEWER");
        MainThread.sleep(400);
        AFFacade.get().sendUINotification("LOGIN_UI_SHOW");
        LoginView.waitForVisible();
    }

    private boolean executeDeleteAccount() {
        AFAccountData accountData = AFFacade.getAccountData();
        final String uid = accountData.getUID();
        final String token = accountData.getToken();
        // The delay value from AFBranch is passed to the server with the delete request.
        int delay = AFBranch.get().getDeleteAccountDelay();
        _deleteAccount = false;
        AFDeleteAccountRequest request = new AFDeleteAccountRequest(
                uid, token, delay, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> map) {
                _deleteAccount = true;
            }

            @Override
            public void onFailure(ReturnCode returnCode) {
                _deleteAccount = false;
            }
        });
        request.run();
        return _deleteAccount;
    }

    private void handleDeleteAccount() {
        if (!executeDeleteAccount()) {
            AFFacade.get().sendUINotification("DELETE_ACCOUNT_UI_FAILED");
        } else {
            // Local data is cleared only after the server confirms deletion; the teardown matches
            // logout apart from the final UI notification.
            MainThread.sleep(500);
            clearData();
            AFFacade.get().sendUINotification("DELETE_ACCOUNT_UI_OKAY");
            removeAllView();
        }
    }

    private void handleKicked() {
        AFAccountData accountData = AFFacade.getAccountData();
        // Without a stored UID and token there is nothing to tear down, so it returns quietly.
        if (accountData.getUID().isEmpty() || accountData.getToken().isEmpty()) {
            return;
        }
        // Clearing the flag first keeps a later "ACCOUNT_KICK_CHECK" from running the teardown
        // twice.
        accountData.setKicked(false);
        MainThread.sleep(500);
        clearData();
        AFFacade.get().sendUINotification("LOGOUT_UI_END");
        removeAllView();
        AFFacade.get().sendUINotification("ACCOUNT_KICK_UI_OKAY");
    }

    /**
     * Drops all permissions, logs into Facebook again, and requires the same user ID as the stored
     * third access ID. Then it fetches the birthday and uploads the profile. Any failed step sends
     * "FetchBirthdayPermissionUI_Fail"; full success sends the okay notification and, 400 ms
     * later, facebook.getNextCommand() asynchronously.
     */
    private void fetchBirthdayPermissions() {
        AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Strat");
        AFFacebookData facebook = AFFacade.getFacebookData();
        facebook.deleteAllPermissions();
        if (!facebook.login()) {
            LogUtils.e(NAME + ": Login Facebook Failed!");
            AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Fail");
        } else {
            AFAccountData data = AFFacade.getAccountData();
            // A different Facebook account is rejected, and its freshly granted permissions are
            // deleted again.
            if (!facebook.getUserID().equals(data.getThirdAccessID())) {
                LogUtils.e(NAME + ": facebook account not matched!");
                facebook.deleteAllPermissions();
                AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Fail");
                return;
            }

            if (!facebook.fetchBirthday()) {
                LogUtils.e(NAME + ": Fetch birthday Failed!");
                AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Fail");
                return;
            }

            if (!updateBirthday()) {
                LogUtils.e(NAME + ": upload birthday Failed!");
                AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Fail");
                return;
            }

            LogUtils.i(NAME + ": Fetch Permissions OKAY");
            AFFacade.get().sendUINotification("FetchBirthdayPermissionUI_Okay");
            MainThread.sleep(400);
            AFFacade.get().sendAsyncNotification(facebook.getNextCommand());
        }
    }

    /**
     * Same login and account-match checks as fetchBirthdayPermissions, but with no fetch or upload
     * before reporting okay and sending the next command.
     */
    private void fetchPhotoPermission() {
        AFFacade.get().sendUINotification("FetchPhotoPermissionUI_Strat");
        AFFacebookData facebook = AFFacade.getFacebookData();
        facebook.deleteAllPermissions();
        if (!facebook.login()) {
            LogUtils.e(NAME + ": Login Facebook Failed!");
            AFFacade.get().sendUINotification("FetchPhotoPermissionUI_Fail");
        } else {
            AFAccountData data = AFFacade.getAccountData();
            if (!facebook.getUserID().equals(data.getThirdAccessID())) {
                LogUtils.e(NAME + ": facebook account not matched!");
                facebook.deleteAllPermissions();
                AFFacade.get().sendUINotification("FetchPhotoPermissionUI_Fail");
                return;
            }

            LogUtils.i(NAME + ": Fetch Permissions OKAY");
            AFFacade.get().sendUINotification("FetchPhotoPermissionUI_Okay");
            MainThread.sleep(400);
            AFFacade.get().sendAsyncNotification(facebook.getNextCommand());
        }
    }
}
