/*
 * Drives the app's account flows through its host and checks each result in two places: in the
 * app's facade, and at the test backend, which the test reaches as a second client through peer.
 * Each test starts from signIn, clicks views by id and waits on mediators, logs or view state. It
 * then asks the backend through CheckStatus, Login or GetUserInfo whether the change reached it.
 * The helpers click and openAccountMgr wait for a view or screen before acting, because the app
 * builds its screens asynchronously. atLogin tells a real return to login apart from other states,
 * and status turns a login answer into the backend's verdict on that session.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.seek.AFRuntimeSeeker;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.CheckStatusReq;
import com.x.dauglas.atfirstsight.thrift.DeviceType;
import com.x.dauglas.atfirstsight.thrift.GetUserInfoReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UpdateDeviceInfoReq;
import com.x.dauglas.atfirstsight.views.logins.LoginView;
import com.x.dauglas.atfirstsight.views.setting.AccountMgrViewer;
import com.x.dauglas.atfirstsight.views.setting.AutoUpdateForceViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Logout, deferred deletion, being kicked, the update prompt, birthday permission. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Must match the id signIn reads from the same property with the same default, so that
     * peerLogin here logs in to the very account the app is signed into.
     */
    private static final String FB_ID = System.getProperty("facebook.id", "100000000000001");

    /**
     * Waits for the view before clicking it, because the screen may still be attaching. A view
     * that never appears fails the test at this assertion instead of with a null pointer.
     */
    private void click(int id) {
        assertTrue(waitFor(() -> host.find(id) != null));
        host.find(id).performClick();
    }

    /**
     * Opens the account manager from the settings menu. The tests treat the registered mediator as
     * the sign that the screen is ready for its logout and delete buttons.
     */
    private void openAccountMgr() {
        click(R.id.setting_btn_acount_mgr);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(AccountMgrViewer.NAME)));
    }

    /**
     * Login counts as reached only when its mediator is registered and the stored UID is empty. A
     * login screen shown while an account is still stored therefore does not pass.
     */
    private boolean atLogin() {
        return AFFacade.get().hasMediator(LoginView.NAME) && AFFacade.getAccountData().getUID().isEmpty();
    }

    /**
     * Asks the backend, as another client, whether this uid and token still form a valid session.
     * The tests read AuthFail as ended and Okay as still standing.
     */
    private ReturnCode status(LoginAns ans) throws Exception {
        return peer(c -> c.CheckStatus(new CheckStatusReq(ans.getUid(), ans.getToken()))).getRet();
    }

    @Test
    public void logoutEndsTheSessionAtTheBackendAndShowsLogin() throws Exception {
        LoginAns ans = signIn();
        openAccountMgr();
        click(R.id.setting_account_mgr_logout);
        // The confirm dialog is the latest one shown, and its yes button runs the app's real
        // logout path.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_callback_yes).performClick();
        assertTrue(waitFor(this::atLogin));
        // The token from signIn is rejected afterwards, which shows that logout reached the
        // backend and did more than clear local data.
        assertEquals(ReturnCode.AuthFail, status(ans));
    }

    @Test
    public void deletingTheAccountDefersDeletionAndAnotherLoginCancelsIt() throws Exception {
        LoginAns ans = signIn();
        openAccountMgr();
        click(R.id.setting_account_mgr_delete);
        // The delete confirm has its own yes button, distinct from the generic dialog callback
        // used for logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_account_yes).performClick();
        assertTrue(waitFor(this::atLogin));
        // The account lives on through the grace period; a login within it takes it back.
        assertEquals(ReturnCode.Okay, status(ans));
        // A fresh login with the same Facebook id reports that it cancelled the pending deletion.
        assertTrue(peerLogin(FB_ID).isDeletion_cancelled());
    }

    /** Another phone takes the account once the app's push client has connected: a login there, then its device id. */
    private LoginAns loginOnAnotherPhone() throws Exception {
        // Counts the push client's "client running.." log lines and waits for at least two. This
        // way the push connection is up before the other phone logs in, and the kick can arrive by
        // push.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("PushClient").stream().filter(l -> l.msg.equals("client running..")).count() > 1));
        LoginAns ans = peerLogin(FB_ID);
        // The device info update follows the login, as it would from a real phone. The test after
        // this helper expects the running app to end at login.
        peer(c -> c.UpdateDeviceInfo(new UpdateDeviceInfoReq(ans.getUid(), ans.getToken(), "second-phone", DeviceType.Android)));
        return ans;
    }

    @Test
    public void aLoginOnAnotherPhoneKicksTheRunningAppByPush() throws Exception {
        signIn();
        LoginAns phone = loginOnAnotherPhone();
        assertTrue(waitFor(this::atLogin));
        // A kick is local: the other phone's session stays valid.
        assertEquals(ReturnCode.Okay, status(phone));
    }

    @Test
    public void aLoginElsewhereKicksAtTheNextCall() throws Exception {
        signIn();
        // Another device takes the account: the next call answers AuthFail, which kicks.
        peerLogin(FB_ID);
        // Opening the bio display setting and pressing done makes the app call the backend with
        // its now stale token. The test expects that call's answer to lead to login.
        click(R.id.setting_btn_display_bio);
        click(R.id.setting_button_done);
        assertTrue(waitFor(this::atLogin));
    }

    @Test
    public void aKickInTheBackgroundIsOnlyStoredUntilTheAppReturns() throws Exception {
        signIn();
        // Pausing and stopping the activity puts the app in the background before the kick
        // arrives.
        host.activity.pause().stop();
        loginOnAnotherPhone();
        assertTrue(waitFor(() -> AFFacade.getAccountData().isKicked()));
        // In the background the kick is only recorded, so the login screen must not show yet.
        assertFalse(atLogin());
        host.activity.restart().resume();
        assertTrue(waitFor(this::atLogin));
        // Once the login screen shows after the return, the kicked flag is back to false.
        assertFalse(AFFacade.getAccountData().isKicked());
    }

    @Test
    public void aClientBelowTheMinimumVersionMustUpdateFromTheStore() throws Exception {
        // Both the minimum and the current version are set in the account config after
        // startBackend stored the pulled one and before the launch in signIn, so the launch reads
        // these values.
        AFFacade.getAccountData().inputConfigFromString("client.min.version.android=2.0.0\nclient.version.android=2.0.0");
        signIn();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(AutoUpdateForceViewer.NAME)));
        click(R.id.fragment_auto_update_force_update);
        Intent store = shadowOf(host.activity.get()).getNextStartedActivity();
        // The store intent opens this app's own package through the market scheme, and the next
        // check requires the store app's package as its target.
        assertEquals("market://details?id=" + host.app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    @Test
    public void aNewerOptionalVersionOnlyShowsTheMenuBadge() throws Exception {
        // Only the current version is set, with no minimum, so the update is offered but not
        // forced.
        AFFacade.getAccountData().inputConfigFromString("client.version.android=1.0.10");
        signIn();
        View badge = host.find(R.id.setting_auto_update_container);
        // The badge view is looked up once and its visibility is polled until the version check
        // makes it visible.
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertFalse(AFFacade.get().hasMediator(AutoUpdateForceViewer.NAME));
        badge.performClick();
        Intent store = shadowOf(host.activity.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + host.app.getPackageName(), store.getDataString());
    }

    @Test
    public void seekingWithoutBirthdayFetchesItFromFacebookForTheBackend() throws Exception {
        LoginAns ans = signIn();
        AFAccountData account = AFFacade.getAccountData();
        // The empty birthday is what makes the seek button ask for it before seeking.
        account.setBirthday("");
        // A user who has seen the seek tutorial.
        AFFacade.getTutorialData().setDisplayTutorialSeeking(true);
        click(R.id.seek_button_seek);
        // The permission prompt is an AlertDialog, and its positive button accepts the request.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The backend's copy is polled through GetUserInfo until it holds the birthday as an int.
        // The local account must then hold the same number.
        assertTrue(waitFor(() -> userInfo(ans.getUid()).getBirthday() == 19900101));
        assertEquals(19900101, account.getBirthday());
        // The seek that waited for the birthday goes on. It is stopped, so that its threads don't
        // outlive the test.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(AFRuntimeSeeker.NAME)));
        // SEEK_STOP is sent asynchronously. The wait that follows requires the seeker and session
        // room mediators to be gone and the seek button enabled again.
        AFFacade.get().sendAsyncNotification("SEEK_STOP");
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFRuntimeSeeker.NAME)
                && !AFFacade.get().hasMediator(AFSessionRoom.NAME) && host.find(R.id.seek_button_seek).isEnabled()));
    }

    /**
     * Wraps the checked exception of peer in a RuntimeException so the call fits inside a waitFor
     * condition.
     */
    private com.x.dauglas.atfirstsight.thrift.UserInfo userInfo(String uid) {
        try {
            return peer(c -> c.GetUserInfo(new GetUserInfoReq(uid))).getUserinfo();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
