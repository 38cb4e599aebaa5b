/*
 * Drives the settings page through its real views via `host`, then checks the result where it
 * lands: in the backend's copy of the user (read through the peer client), in the backend's
 * recorded posts, in the account model, or in the intents and notifications Robolectric records.
 * Each test signs in first, so the settings buttons are reachable. The nine-pm test is the
 * exception: it swaps the default time zone before signing in and restores it afterwards. `click`,
 * `editBio` and `openMatchOptions` wait for each view or screen before touching it, because
 * screens appear asynchronously after their mediators register. `shownMessage` reads the latest
 * alert dialog to confirm the outcome the user is told about.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.thrift.GetUserInfoReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.setting.ContactUsViewer;
import com.x.dauglas.atfirstsight.views.setting.DiscoveryOptViewer;
import com.x.dauglas.atfirstsight.views.setting.DiscoveryViewer;
import com.x.dauglas.atfirstsight.views.setting.FacebookAlbumPhotoViewer;
import com.x.dauglas.atfirstsight.views.setting.FacebookAlbumViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The settings page and its menu. */
public class SettingsTest extends AppTestCase {

    /**
     * Waits only until the view exists, not until it is shown or enabled, and then clicks it.
     */
    private void click(int id) {
        assertTrue(waitFor(() -> host.find(id) != null));
        host.find(id).performClick();
    }

    /**
     * Reads the user's profile straight from the backend, so a test sees what the server stored
     * rather than the app's model. Any failure is rethrown unchecked, so callers need no throws
     * clause.
     */
    private UserInfo userInfo(String uid) {
        try {
            return peer(c -> c.GetUserInfo(new GetUserInfoReq(uid))).getUserinfo();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the bio editor, replaces its text, and confirms with the done button; that last click
     * is what sends the profile update.
     */
    private void editBio(String bio) {
        click(R.id.setting_btn_display_bio);
        ((EditText) host.find(R.id.setting_edit_bio)).setText(bio);
        click(R.id.setting_button_done);
    }

    /**
     * Two screens in sequence: the preference button brings up `DiscoveryViewer`, and its match
     * radio opens `DiscoveryOptViewer`. Each step waits for its screen's mediator before looking
     * for the next button.
     */
    private void openMatchOptions() {
        click(R.id.setting_btn_preference);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(DiscoveryViewer.NAME)));
        click(R.id.setting_preferences_radio_match);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(DiscoveryOptViewer.NAME)));
    }

    @Test
    public void anEditedBioReachesTheBackend() throws Exception {
        LoginAns ans = signIn();
        editBio("Coffee and hiking");
        // The bio is polled from the backend, since the update request finishes after the click
        // returns.
        assertTrue(waitFor(() -> "Coffee and hiking".equals(userInfo(ans.getUid()).getBio())));
        assertTrue(waitFor(() -> shownMessage("update profile successfully")));
    }

    @Test
    public void aChosenMatchPreferenceReachesTheBackendAndDecidesWhoFindsTheUser() throws Exception {
        LoginAns ans = signIn();
        // The gender is fixed locally first, because which orientation value a radio choice sends
        // depends on it.
        AFFacade.getAccountData().setGender(1);
        openMatchOptions();
        ((RadioGroup) host.find(R.id.setting_match_radio_group)).check(R.id.setting_match_btn_only_female);
        // A man who wants to meet only women: the opposite sex, 1.
        assertTrue(waitFor(() -> userInfo(ans.getUid()).getSexual_orientation() == 1));
        assertEquals(1, AFFacade.getAccountData().getSexual());
        // Waiting, he is found by a woman, not by a man who wants men.
        addProximitySensor();
        // Marks the waiting tutorial as seen, so the wait button starts waiting directly.
        AFFacade.getTutorialData().setDisplayTutorialWaiting(true);
        host.find(R.id.seek_button_wait).performClick();
        // The log line is the only signal used here that waiting has actually begun at the
        // backend.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("AFWaitData").stream().anyMatch(l -> l.msg.equals("wait: started."))));
        // A man looking for men must not be given this user, while a woman looking for men must
        // be.
        assertNull(randomUser(peerLogin("200000000000001"), SexualType.MM).getUser());
        assertEquals(ans.getUid(), randomUser(peerLogin("200000000000002"), SexualType.FM).getUser().getUid());
        ringing();
        // Rejecting the incoming call ends the match before `settle`.
        host.find(R.id.rtc_async_matched_btn_reject).performClick();
        settle();
    }

    @Test
    public void profileEditsRollBackWhenTheBackendIsUnreachable() throws Exception {
        signIn();
        AFAccountData account = AFFacade.getAccountData();
        editBio("First");
        assertTrue(waitFor(() -> "First".equals(account.getBIO()) && shownMessage("update profile successfully")));
        // Sets a known local value, 3, without any request, so the failed change below has
        // something to roll back to.
        account.setSexual((byte) 3);
        // With the backend stopped, every later profile update fails.
        backend.stop();

        editBio("Second");
        assertTrue(waitFor(() -> shownMessage("update profile failed.")));
        // Both the model and the edit field return to the last value the backend accepted.
        assertEquals("First", account.getBIO());
        assertEquals("First", ((EditText) host.find(R.id.setting_edit_bio)).getText().toString());

        openMatchOptions();
        ((RadioGroup) host.find(R.id.setting_match_radio_group)).check(R.id.setting_match_btn_only_male);
        // The new choice is applied locally at once; the failed request then restores 3, which the
        // screen shows as "both".
        assertEquals(1, account.getSexual());
        assertTrue(waitFor(() -> account.getSexual() == 3));
        // The screen shows the kept choice again.
        assertTrue(waitFor(() -> ((RadioGroup) host.find(R.id.setting_match_radio_group)).getCheckedRadioButtonId() == R.id.setting_match_btn_both));
    }

    @Test
    public void aFacebookAlbumPhotoBecomesTheAvatar() throws Exception {
        LoginAns ans = signIn();
        String before = userInfo(ans.getUid()).getAvatar();
        click(R.id.setting_btn_facebook_album);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(FacebookAlbumViewer.NAME)));
        AdapterView<?> albums = (AdapterView<?>) host.find(R.id.facebook_albums_listView);
        assertTrue(waitFor(() -> albums.getAdapter().getCount() > 0));
        // Opens the first album in the list; the view argument is unused here, so null is passed.
        albums.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(FacebookAlbumPhotoViewer.NAME)));
        AdapterView<?> photos = (AdapterView<?>) host.find(R.id.facebook_album_photos_gridview);
        assertTrue(waitFor(() -> photos.getAdapter().getCount() > 0));
        photos.performItemClick(null, 0, 0);
        // The avatar is polled until the backend holds an uploaded image path.
        assertTrue(waitFor(() -> userInfo(ans.getUid()).getAvatar().contains("/img/avatar/")));
        assertFalse(userInfo(ans.getUid()).getAvatar().equals(before));
        // The chosen photo is also saved locally as `large.jpg` under the account's avatar path.
        assertTrue(waitFor(() -> AFFacade.getAccountData().buildAvatarPath("large.jpg").exists()));
        // A later profile edit keeps the new photo.
        String after = userInfo(ans.getUid()).getAvatar();
        // Checks that a plain profile update does not overwrite the new avatar.
        editBio("New photo");
        assertTrue(waitFor(() -> "New photo".equals(userInfo(ans.getUid()).getBio())));
        assertEquals(after, userInfo(ans.getUid()).getAvatar());
    }

    @Test
    public void theNinePmReminderIsOnByDefaultPostsAtNineAndTheSwitchStoresIt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 21:30, as for a user there.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Offset in minutes that turns the current UTC time into 21:30. For example, at 10:00
            // UTC this is 1290 - 600 = 690, which gives +11:30.
            int minutes = 21 * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
            // Wraps the offset into the range -12 h up to, but not including, +12 h. For example,
            // at 23:00 UTC the raw value -90 becomes floorMod(630, 1440) - 720 = -90, which gives
            // -1:30.
            minutes = Math.floorMod(minutes + 12 * 60, 24 * 60) - 12 * 60;
            TimeZone.setDefault(new SimpleTimeZone(minutes * 60 * 1000, "Test/NinePm"));
            signIn();
            NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(waitFor(() -> shadowOf(manager).getNotification(AFFacade.ID_NOTIFICATION) != null));
            Notification notification = shadowOf(manager).getNotification(AFFacade.ID_NOTIFICATION);
            assertEquals(host.app.getString(R.string.toast_9pm_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            // Restored even when an assertion fails, so later code and tests run with the
            // machine's own zone.
            TimeZone.setDefault(zone);
        }
        Switch reminder = (Switch) host.find(R.id.setting_remidme9pm_switch);
        // The reminder is on by default, and each tap flips the stored disable flag.
        assertTrue(reminder.isChecked());
        reminder.performClick();
        assertTrue(AFFacade.getAccountData().is9pmDisable());
        reminder.performClick();
        assertFalse(AFFacade.getAccountData().is9pmDisable());
    }

    @Test
    public void contactUsPostsTheFeedbackAndCloses() throws Exception {
        LoginAns ans = signIn();
        click(R.id.setting_btn_contact_us);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(ContactUsViewer.NAME)));
        // The menu's spinner is closed over the form, and the menu ignores a second tap.
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The spinner is the latest dialog; it was dismissed once the form opened.
        assertFalse(spinner.isShowing());
        click(R.id.setting_btn_contact_us);
        // A second tap opened no new dialog, so the latest dialog is still the same spinner.
        assertSame(spinner, ShadowDialog.getLatestDialog());
        ((EditText) host.find(R.id.setting_feedback_text)).setText("Nice app");
        // The keyboard's Done key: an editor action without a key event.
        ((EditText) host.find(R.id.setting_feedback_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(R.id.setting_contact_us_send);
        // The feedback is sent URL-encoded, with the space as `%20` and the contact field set to
        // `none`.
        assertTrue(waitFor(() -> backend.posts.contains("/feedback?feedback[feedbacked_by]=" + ans.getUid()
                + "&feedback[content]=Nice%20app&feedback[contact]=none")));
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(ContactUsViewer.NAME)));
    }

    @Test
    public void tellAFriendSendsTheInviteLinkToTheChosenApp() throws Exception {
        // A phone with its storage mounted and a messaging app that takes shared pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a messaging activity whose filter accepts `ACTION_SEND` with any image type,
        // so the chooser has an app to list.
        ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mms, filter);
        signIn();
        click(R.id.setting_btn_tell_friend);
        // The chooser lists the messaging app and "more".
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ListView apps = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, apps.getAdapter().getCount());
        // The first entry is the messaging app, so the started intent must target it.
        apps.performItemClick(null, 0, 0);
        Intent invite = shadowOf(host.activity.get()).getNextStartedActivity();
        assertEquals(mms, invite.getComponent());
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("https://share-app.example"));
    }

    @Test
    public void rateOpensTheStoreListing() throws Exception {
        signIn();
        click(R.id.setting_btn_rating);
        // No waiting is needed: the click starts the activity synchronously.
        Intent store = shadowOf(host.activity.get()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + host.app.getPackageName(), store.getDataString());
        // Targets the Play Store package directly rather than letting the system choose a handler.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    private AlertDialog lastDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean shownMessage(String message) {
        AlertDialog dialog = lastDialog();
        // Matches the exact text of the currently showing alert only. A dialog with no message
        // becomes the string "null" and so matches nothing expected here.
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }
}
