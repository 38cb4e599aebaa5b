/*
 * Robolectric tests drive the app's event screens against the backend that AppTestCase runs. Each
 * test signs in, opens a screen by a UI notification, a settings tap, a location fix or a view
 * intent, then polls with waitFor until the facade reports the mediator and the views it expects.
 * Backend state is set and read back directly through peer calls on users' sessions, so each
 * assertion compares what the app shows with what the backend stores. The position and text
 * helpers return 0 or null instead of failing while a screen is still loading, so they can sit
 * inside waitFor polls.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.thrift.GetFriendListReq;
import com.x.dauglas.atfirstsight.thrift.JoinQRAutoMatchReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MyQRAutoMatchReq;
import com.x.dauglas.atfirstsight.thrift.QRAutoMatchInfo;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.views.AFDefaultActivity;
import com.x.dauglas.atfirstsight.views.logins.LoginView;
import com.x.dauglas.atfirstsight.views.setting.EventAutoMatchDetailsViewer;
import com.x.dauglas.atfirstsight.views.setting.EventAutoMatchViewer;
import com.x.dauglas.atfirstsight.views.setting.EventListViewer;
import com.x.dauglas.atfirstsight.views.setting.EventSchoolListViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The event list, school auto-match, school stats and the event deep link. */
public class EventsTest extends AppTestCase {

    /**
     * The same string registers peers at the backend, matches rows in the school list by equals
     * and is compared with the school name view, so all three must spell it alike.
     */
    private static final String MIT = "Massachusetts Institute of Technology";

    /** Nothing in the app sends EVENT_LIST_UI_SHOW, so the screen is opened by the notification its listeners hear. */
    @Test
    public void theEventListOpensTheEventPagesOnTheWebAfterTheEventEnded() throws Exception {
        signIn();
        EventData events = AFFacade.getEventData();
        // The flag is read before and after the notification, which shows that opening the list is
        // what marks the auto-match entry as read.
        assertFalse(events.isAutoMatchRead());
        AFFacade.get().sendUINotification("EVENT_LIST_UI_SHOW");
        // Both conditions are polled together so that the clicks below never run on a null view.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventListViewer.NAME) && host.find(R.id.event_list_auto_match) != null));
        assertTrue(events.isAutoMatchRead());

        host.find(R.id.event_list_auto_match).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // next check sees only the intent that the share-story click started.
        assertEquals(Uri.parse(events.getAutoMatchURL()), shadowOf(host.activity.get()).getNextStartedActivity().getData());
        host.find(R.id.event_list_share_story).performClick();
        assertEquals(Uri.parse(events.getShareStoryURL()), shadowOf(host.activity.get()).getNextStartedActivity().getData());

        host.find(R.id.event_list_back).performClick();
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(EventListViewer.NAME)));
    }

    @Test
    public void registeringForTheSchoolAutoMatchJoinsAndMatchesASchoolmate() throws Exception {
        // The schoolmate registers first, so the backend already holds a candidate at the school
        // when the app user registers.
        LoginAns schoolmate = peerLogin("300000000000001");
        join(schoolmate, MIT);
        LoginAns me = signIn();
        openAutoMatch();
        // The register section is visible, which means the app user has no registration yet.
        assertTrue(waitFor(() -> host.find(R.id.event_auto_match_include_register).getVisibility() == View.VISIBLE));

        locate(42.3601, -71.0942);
        // The test waits for the GPS agent to take the fix before Register is tapped, so the tap
        // runs with a located position.
        assertTrue(waitFor(() -> AFFacade.getGPSAgent().isLocated()));
        host.find(R.id.event_auto_match_register).performClick();
        // position stays 0 until the school's row is listed, so polling for a value above 0 waits
        // for the list to load.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventSchoolListViewer.NAME) && position(MIT) > 0));
        ListView list = (ListView) host.find(R.id.event_school_list);
        // The row index serves as both position and id; index 0 is the header.
        list.performItemClick(null, position(MIT), position(MIT));
        host.find(R.id.event_school_list_done).performClick();

        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(EventSchoolListViewer.NAME)));
        // The registration is read back with the app user's own session. join stored a limit of 3
        // and schoolmates-only for the peer, and the app's registration is expected to carry the
        // same values.
        List<QRAutoMatchInfo> infos = peer(c -> c.MyQRAutoMatch(new MyQRAutoMatchReq(me.getUid(), me.getToken()))).getInfos();
        assertEquals(1, infos.size());
        assertEquals(MIT, infos.get(0).getSchool());
        assertEquals(3, infos.get(0).getLimit());
        assertTrue(infos.get(0).isOnly_match_schoolmate());
        // The first entry in the schoolmate's friend list at the backend is the app user, so
        // registering matched the two. The next wait checks that the app learned of the same
        // friendship.
        assertEquals(me.getUid(), peer(c -> c.GetFriendList(new GetFriendListReq(schoolmate.getUid(), schoolmate.getToken(), 0))).getFriends().get(0).getUid());
        assertTrue(waitFor(() -> AFFacade.getFriendData().getFriend(schoolmate.getUid()) != null));
        // Once matched, the screen shows the school name and the daily section.
        assertTrue(waitFor(() -> MIT.equals(text(R.id.event_auto_match_school_name))
                && host.find(R.id.event_auto_match_include_daily).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aFirstFixNearASchoolOpensTheAutoMatchByItselfOnce() throws Exception {
        signIn();
        // With no school nearby and no location yet, the seek page asks for location.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        locate(42.3601, -71.0942);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventAutoMatchViewer.NAME)));
        // The flag records that the screen was opened by the location fix and not by a tap.
        assertTrue(AFFacade.getEventData().isAutoMatchEventJump());
        host.find(R.id.event_auto_match_quit).performClick();
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(EventAutoMatchViewer.NAME)));

        // The second fix is at another position. Waiting until the account data holds its latitude
        // makes sure the app has processed it before the check.
        locate(42.3770, -71.1167);
        assertTrue(waitFor(() -> AFFacade.getAccountData().getLatitude() == 42.3770));
        // The 500 ms step gives any opening that the fix could trigger time to run. The screen
        // staying closed shows the automatic jump happens once.
        host.step(500);
        assertFalse(AFFacade.get().hasMediator(EventAutoMatchViewer.NAME));
    }

    @Test
    public void theDailyLimitAndCampusOnlySettingsReachTheBackend() throws Exception {
        LoginAns me = signIn();
        // Registering at the backend before the screen opens makes the screen load an existing
        // registration with limit 3.
        join(me, MIT);
        openAutoMatch();
        // The registration is read from the backend.
        assertTrue(waitFor(() -> "3".equals(text(R.id.event_auto_match_daily_value))));
        assertEquals(MIT, text(R.id.event_auto_match_school_name));

        // Each tap is sent to the backend, and info(me) reads the stored limit so the waits poll
        // until it arrives: 3, then 4 after increase, 3 and 2 after two decreases.
        host.find(R.id.event_auto_match_daily_increase).performClick();
        assertTrue(waitFor(() -> info(me).getLimit() == 4 && "4".equals(text(R.id.event_auto_match_daily_value))));
        host.find(R.id.event_auto_match_daily_decrease).performClick();
        assertTrue(waitFor(() -> info(me).getLimit() == 3));
        host.find(R.id.event_auto_match_daily_decrease).performClick();
        assertTrue(waitFor(() -> info(me).getLimit() == 2));
        // The switch turns schoolmates-only from true, as join stored it, to false.
        host.find(R.id.event_auto_match_campus_only_switch).performClick();
        assertTrue(waitFor(() -> !info(me).isOnly_match_schoolmate()));
        // The app's own copy of the limit follows the last change, 2.
        assertEquals(2, AFFacade.getEventData().getLimit());
    }

    @Test
    public void theDetailsShowEachSchoolsParticipantsFromTheBackend() throws Exception {
        // Two peers at MIT and one at Harvard give two school stats, with 2 participants for MIT.
        join(peerLogin("300000000000002"), MIT);
        join(peerLogin("300000000000003"), MIT);
        join(peerLogin("300000000000004"), "Harvard University");
        signIn();
        openAutoMatch();
        host.find(R.id.event_auto_match_text1).performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventAutoMatchDetailsViewer.NAME)
                && ((ListView) host.find(R.id.event_details_list)).getAdapter().getCount() == 2));
        assertEquals(2, AFFacade.getEventData().getSchoolStatList().size());
        assertTrue(waitFor(() -> host.texts().contains(MIT) && host.texts().contains("Harvard University")));
        // MIT, with its two participants, is expected at index 0 of the stat list.
        assertEquals(MIT, AFFacade.getEventData().getSchoolStatList().get(0).getSchool());
        assertEquals(2, AFFacade.getEventData().getSchoolStatList().get(0).getParticipants());
    }

    @Test
    public void anEventLinkOpensTheAutoMatchForItsSchool() throws Exception {
        signIn(link(HARVARD_LINK));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventAutoMatchViewer.NAME)));
        // The expected name is the link's school parameter with %20 decoded to a space.
        assertEquals("Harvard University", AFFacade.getEventData().getSchoolName());
        // The flag is expected false once the link has been acted on. The next test sees it true
        // while the login screen is up.
        assertFalse(AFFacade.getEventData().isDeepLinkClicked());
    }

    @Test
    public void anEventLinkThatOpensTheAppBeforeLoginIsActedOnAfterTheLogin() throws Exception {
        Intent link = link(HARVARD_LINK);
        // The link opens the app: its manifest takes event links.
        ActivityInfo opened = host.app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(AFDefaultActivity.class.getName(), opened.name);
        // There is no signIn here, so the app comes up on the login screen with the link in its
        // intent.
        host.launch(link);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(LoginView.NAME) && host.find(R.id.login_login_button) != null));
        // The link is held while login is shown.
        assertTrue(waitFor(() -> AFFacade.getEventData().isDeepLinkClicked()));
        // Logging in completes sign-in, after which the held link opens the auto-match for the
        // link's school.
        host.find(R.id.login_login_button).performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventAutoMatchViewer.NAME)));
        assertEquals("Harvard University", AFFacade.getEventData().getSchoolName());
    }

    // ============ helpers

    private void openAutoMatch() {
        View entry = host.find(R.id.setting_auto_match_container);
        // assertNotNull fails fast with a clear error if the settings entry is not on screen.
        assertNotNull(entry);
        entry.performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(EventAutoMatchViewer.NAME) && host.find(R.id.event_auto_match_register) != null));
    }

    private void join(LoginAns user, String school) throws Exception {
        // Registers the user at the backend with daily limit 3, type MF and only-schoolmates true;
        // the tests read these values back.
        peer(c -> c.JoinQRAutoMatch(new JoinQRAutoMatchReq(user.getUid(), user.getToken(), "auto_match1", 3, SexualType.MF, school, true)));
    }

    private QRAutoMatchInfo info(LoginAns user) {
        // Checked exceptions are wrapped so the method can be called inside waitFor lambdas.
        // get(0) throws when the user has no registration, and that is wrapped too.
        try {
            return peer(c -> c.MyQRAutoMatch(new MyQRAutoMatchReq(user.getUid(), user.getToken()))).getInfos().get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // setTime stamps the fix with the current clock instead of leaving its time at 0.
        location.setTime(System.currentTimeMillis());
        // The fix reaches the app through Robolectric's shadow LocationManager as a
        // network-provider location.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The list position of the school, 0 (the header) when it isn't listed. */
    private int position(String school) {
        ListView list = (ListView) host.find(R.id.event_school_list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // The loop starts at 1 to skip the header, so 0 also means "not found". It also ends at
        // once while the list or its adapter is missing. For example, with rows header, Harvard,
        // MIT, position(MIT) returns 2.
        for (int i = 1; adapter != null && i < adapter.getCount(); i++) {
            if (school.equals(adapter.getItem(i))) return i;
        }
        return 0;
    }

    private String text(int id) {
        View view = host.find(id);
        // Returns null while the view is absent, so waits can poll. The cast assumes the id names
        // a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static final String HARVARD_LINK = "https://bnc.lt/boston-auto-match-harvard?school=Harvard%20University";

    private static Intent link(String url) {
        // An ACTION_VIEW intent carrying the URL, the form in which a tapped link reaches the app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
