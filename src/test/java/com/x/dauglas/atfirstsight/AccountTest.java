/*
 * Checks the app's ways in: a Facebook login from the login screen, the login intro surviving an
 * activity recreate, and a stored session resuming at home. Results are read from the facade's
 * mediators and from the backend's user info.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.thrift.GetUserInfoReq;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.fragments.HomeViewer;
import com.x.dauglas.atfirstsight.views.logins.LoginView;
import com.x.dauglas.atfirstsight.views.seek.SeekViewer;

import org.junit.Test;

public class AccountTest extends AppTestCase {

    @Test
    public void loginWithFacebookReachesHomeAsTheFacebookUser() throws Exception {
        host.launch();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(LoginView.NAME) && host.find(R.id.login_login_button) != null));
        host.find(R.id.login_login_button).performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(HomeViewer.NAME)));

        // A new user's profile (the first name as nickname) reaches the backend from the Facebook
        // data, through a background job.
        AFAccountData account = AFFacade.getAccountData();
        String name = System.getProperty("facebook.name", "Sam Sample");
        // The backend nickname is polled until it equals the first word of the name, because the
        // profile reaches the backend through a background job. The local account keeps the full
        // name.
        assertTrue(waitFor(() -> name.split(" ")[0].equals(userInfo(account.getUID()).getNickname())));
        assertEquals(name, account.getNickname());
    }

    @Test
    public void theLoginIntroComesBackWhenTheScreenIsRecreated() throws Exception {
        host.launch();
        assertTrue(waitFor(() -> host.find(R.id.login_page1_text) != null));
        // Recreating the activity tears its views down, so the second wait shows the intro is
        // rebuilt.
        host.activity.recreate();
        assertTrue(waitFor(() -> host.find(R.id.login_page1_text) != null));
    }

    @Test
    public void aStoredSessionResumesAtHomeWithoutLogin() throws Exception {
        signIn();
        assertTrue(AFFacade.get().hasMediator(SeekViewer.NAME));
        assertTrue(!AFFacade.get().hasMediator(LoginView.NAME));
    }

    /**
     * Wraps peer's checked exception so it can run inside a waitFor condition.
     */
    private UserInfo userInfo(String uid) {
        try {
            return peer(c -> c.GetUserInfo(new GetUserInfoReq(uid))).getUserinfo();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
