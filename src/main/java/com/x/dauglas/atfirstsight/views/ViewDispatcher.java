/*
 * Routes named notifications to the fragments that show or hide each part of the app's screens,
 * acting as a mediator with no view component of its own. The framework delivers each name
 * returned by listNotificationInterests to handleNotification, whose string switch picks the case.
 * Most show cases first ask the facade whether a mediator with a given name is registered and call
 * the fragment's static show only when none is. The cleanup helpers and the overlay toggles work
 * on the activity the facade currently holds, so that activity must be set before those cases run.
 */
package com.x.dauglas.atfirstsight.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.views.fragments.HomeFragment;
import com.x.dauglas.atfirstsight.views.fragments.LocalAlbumFragment;
import com.x.dauglas.atfirstsight.views.fragments.SeekNotFoundFragment;
import com.x.dauglas.atfirstsight.views.logins.LoginFragment;
import com.x.dauglas.atfirstsight.views.seek.SeekEndedFragment;
import com.x.dauglas.atfirstsight.views.session.AsyncMatchedFooterFragment;
import com.x.dauglas.atfirstsight.views.session.AsyncMatchedHeaderFragment;
import com.x.dauglas.atfirstsight.views.session.AudioCallHeaderFragment;
import com.x.dauglas.atfirstsight.views.session.AudioCallOutFooterFragment;
import com.x.dauglas.atfirstsight.views.session.AudioFooterFragment;
import com.x.dauglas.atfirstsight.views.session.CallInFooterFragment;
import com.x.dauglas.atfirstsight.views.session.MainBodyFragment;
import com.x.dauglas.atfirstsight.views.session.SeekFooterFragment;
import com.x.dauglas.atfirstsight.views.session.SeekHeaderFragment;
import com.x.dauglas.atfirstsight.views.session.VideoCallHeaderFragment;
import com.x.dauglas.atfirstsight.views.session.VideoCallOutFooterFragment;
import com.x.dauglas.atfirstsight.views.session.VideoFooterFragment;
import com.x.dauglas.atfirstsight.views.setting.AutoUpdateForceFragment;
import com.x.dauglas.atfirstsight.views.setting.AutoUpdateForceViewer;
import com.x.dauglas.atfirstsight.views.setting.EventAutoMatchDetailsFragment;
import com.x.dauglas.atfirstsight.views.setting.EventAutoMatchFragment;
import com.x.dauglas.atfirstsight.views.setting.EventListFragment;
import com.x.dauglas.atfirstsight.views.setting.EventShareStoryFragment;
import com.x.dauglas.atfirstsight.views.setting.FacebookAlbumFragment;
import com.x.dauglas.atfirstsight.views.setting.SettingAvatarPreviewFragment;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Mediator registered under NAME; the other mediator names it checks are fixed strings that must
 * match the names those fragments register under.
 */
public class ViewDispatcher extends Mediator {
    public static final String NAME = "ViewDispatcher";

    /**
     * Passes null as the view component, so this mediator has no view of its own and reaches the
     * UI only through the facade's activity.
     */
    public ViewDispatcher() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onRemove() {
    }

    /**
     * Pops every back-stack entry of the current activity; does nothing while the facade holds no
     * activity.
     */
    private void cancelAllViews() {
		final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		if (activity != null) {
			final FragmentManager fm = activity.getSupportFragmentManager();
			// The count is read once before the loop; popBackStack only queues the pop, so the
			// stack still has this many entries while the loop reads them by index.
			final int backStackCount = fm.getBackStackEntryCount();
			for (int i = 0; i < backStackCount; i++) {
				final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
				final int backStackId = entry.getId();
				LogUtils.d(entry.getName());
				// POP_BACK_STACK_INCLUSIVE pops the entry with this id together with every entry
				// above it.
				fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
    }
	
	/**
	 * Removes each fragment the manager reports, including those added without a back-stack entry,
	 * which popping alone would leave in place.
	 */
	private void removeAllFragment() {
		final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		if (activity != null) {
			final FragmentManager fm = activity.getSupportFragmentManager();
			final List<Fragment> fragments = fm.getFragments();
			for (Fragment fragment : fragments) {
				// The manager's list may hold null slots, which are skipped.
				if (fragment != null) {
					LogUtils.d("fragment: "+ fragment.getTag());
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					// Each fragment is removed in its own transaction; commitAllowingStateLoss
					// lets the commit go ahead even after the activity's state has been saved,
					// where a plain commit would throw.
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

    /**
     * Makes the frame at default_fragment_2 clickable, so it consumes the touches that reach it;
     * unlike the cleanup helpers, this dereferences the facade's activity without a null check.
     */
    public void notifyAllDisable() {
        FrameLayout layout = (FrameLayout) AFFacade.getActivity().findViewById(R.id.default_fragment_2);
        if (layout != null)
            layout.setClickable(true);
    }

    /**
     * Reverses notifyAllDisable by making the same frame non-clickable again.
     */
    public void notifyAllEnable() {
        FrameLayout layout = (FrameLayout) AFFacade.getActivity().findViewById(R.id.default_fragment_2);
        if (layout != null)
            layout.setClickable(false);
    }

    @Override
    public void handleNotification(INotification notification) {
        LogUtils.d("ViewDispatcher: handle notification " + notification.getName());

        // Each name returned by listNotificationInterests has a case here; any other name matches
        // no case and nothing happens.
        switch (notification.getName()) {
            case "CANCEL_ALL_VIEWER":
                cancelAllViews();
				// Back-stack entries are popped first, then any fragments that remain are removed.
				removeAllFragment();
                break;
			
			case "LOGIN_UI_SHOW":
                // When a mediator with the given name is already registered, show is skipped, so a
                // repeated notification makes no further show call.
                if (!AFFacade.get().hasMediator("LoginView")) {
                    LoginFragment.show();
                }
                break;

            case "HOME_UI_SHOW":
                if (!AFFacade.get().hasMediator("HomeViewer")) {
                    HomeFragment.show();
                }
                break;

            case "EVENT_LIST_UI_SHOW":
                if (!AFFacade.get().hasMediator("EventListViewer")) {
                    EventData eventData = AFFacade.getEventData();
                    // Auto-match event data is read before the event list is shown.
                    eventData.readAutoMatchEvent();
                    EventListFragment.show();
                }
                break;

            case "EVENT_SHARE_UI_SHOW":
                if (!AFFacade.get().hasMediator("EventShareStoryViewer")) {
                    EventShareStoryFragment.show();
                }
                break;

            case "EVENT_AUTOMATCH_UI_SHOW":
                if (!AFFacade.get().hasMediator("EventAutoMatchViewer")) {
                    EventData eventData = AFFacade.getEventData();
                    eventData.readAutoMatchEvent();
                    // The notification body is cast to ViewGroup, so it must be a ViewGroup or
                    // null, or the cast throws ClassCastException.
                    EventAutoMatchFragment.show((ViewGroup) notification.getBody());
                }
                break;

            case "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM":
                if (!AFFacade.get().hasMediator("EventAutoMatchViewer")) {
                    EventData eventData = AFFacade.getEventData();
                    eventData.readAutoMatchEvent();
                    EventAutoMatchFragment.showWithoutAnimation();
                }
                break;

            case "EVENT_AUTOMATCH_DETAILS_UI_SHOW":
                if (!AFFacade.get().hasMediator("EventAutoMatchDetailsViewer")) {
                    EventAutoMatchDetailsFragment.show();
                }
                break;

            case "SESSION_ENDED_UI_SHOW":
                if (!AFFacade.get().hasMediator("SessionEndedViewer")) {
                    SeekEndedFragment.show();
                }
                break;

            case "SESSION_ENDED_UI_CANCEL":
                // Unlike the show cases, cancel runs only while the mediator is registered.
                if (AFFacade.get().hasMediator("SessionEndedViewer")) {
                    SeekEndedFragment.cancel();
                }
                break;

            case "SESSION_MAIN_UI_SHOW":
                if (!AFFacade.get().hasMediator("MainBodyViewer")) {
                    MainBodyFragment.show();
                }
                break;

            case "UiSessionMainBodyCancel":
                // This cancel is handed to MainThread.run rather than called directly.
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        MainBodyFragment.cancel();
                    }
                });

                break;

            case "SESSION_SEEK_UI_SHOW":
                // Header and footer are checked separately, so a missing half is shown even when
                // the other half is already registered.
                if (!AFFacade.get().hasMediator("SeekHeaderViewer")) {
                    SeekHeaderFragment.show();
                }
                if (!AFFacade.get().hasMediator("SeekFooterViewer")) {
                    SeekFooterFragment.show();
                }
                break;

            case "SESSION_SEEK_UI_CANCEL":
                // Both halves are cancelled with no registration check.
                SeekHeaderFragment.cancel();
                SeekFooterFragment.cancel();
                break;

            case "SESSION_FOOTER_UI_SHOW":
                // The footer variant is chosen by the session room's video flag: true shows the
                // video footer, false the audio one.
                AFSessionRoom sessionRoom = AFFacade.getSessionRoom();
                if (sessionRoom.isVideo())
                    VideoFooterFragment.show();
                else
                    AudioFooterFragment.show();

                break;

            case "SESSION_FOOTER_UI_CANCEL":
                // Cancel decides by the room data's video flag rather than by the session room
                // used when showing.
                RoomData roomProfile = AFFacade.getRoomData();
                if (roomProfile.isVideo())
                    VideoFooterFragment.cancel();
                else
                    AudioFooterFragment.cancel();
                break;

            case "ASYNC_MATCH_FOOTER_UI_SHOW":
                if (!AFFacade.get().hasMediator("AsyncMatchedFooterViewer")) {
                    AsyncMatchedFooterFragment.show();
                }
                break;

            case "ASYNC_MATCH_FOOTER_UI_CANCEL":
                // Cancel and both header cases call the fragment with no registration check.
                AsyncMatchedFooterFragment.cancel();
                break;

            case "ASYNC_MATCH_HEADER_UI_SHOW":
                AsyncMatchedHeaderFragment.show();
                break;

            case "ASYNC_MATCH_HEADER_UI_CANCEL":
                AsyncMatchedHeaderFragment.cancel();
                break;

            case "CALL_HEADER_UI_SHOW":
                // Same video-or-audio choice as the session footer, taken from room data.
                RoomData roomProfile1 = AFFacade.getRoomData();
                if (roomProfile1.isVideo())
                    VideoCallHeaderFragment.show();
                else
                    AudioCallHeaderFragment.show();
                break;

            case "UiCallHeaderCancel":
                // Both the video and the audio header are cancelled, so no room flag is read to
                // pick one.
                VideoCallHeaderFragment.cancel();
                AudioCallHeaderFragment.cancel();
                break;

            case "CALL_OUT_FOOTER_UI_SHOW":
                RoomData roomProfile2 = AFFacade.getRoomData();
                // Same video-or-audio choice, here for the outgoing-call footer.
                if (roomProfile2.isVideo())
                    VideoCallOutFooterFragment.show();
                else
                    AudioCallOutFooterFragment.show();
                break;

            case "CALL_OUT_FOOTER_UI_CANCEL":
                // As with the call header, both outgoing-call footer variants are cancelled.
                VideoCallOutFooterFragment.cancel();
                AudioCallOutFooterFragment.cancel();
                break;

            case "CALL_IN_FOOTER_UI_SHOW":
                // Show is handed to MainThread.run instead of being called on the notifying
                // thread.
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        CallInFooterFragment.show();
                    }
                });
                break;

            case "UiCallInFooterCancel":
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        CallInFooterFragment.cancel();
                    }
                });

                // After handing off the cancel, this thread blocks, checking every 500 ms, and
                // handleNotification returns only once no CallInFooterViewer mediator is
                // registered.
                while (AFFacade.get().hasMediator("CallInFooterViewer")) {
                    MainThread.sleep(500L);
                }
                break;

            case "FACEBOOK_ALBUM_UI_SHOW":
                // Shown with a null argument and no registration check.
                FacebookAlbumFragment.show(null);
                break;

            case "FACEBOOK_ALBUM_WAIT_SHOW":
                // Shows nothing itself; blocks the calling thread, checking every 500 ms, until a
                // FacebookAlbumViewer mediator is registered.
                while (!AFFacade.get().hasMediator("FacebookAlbumViewer")) {
                    MainThread.sleep(500L);
                }
                break;

            case "setting_avatar_preview_show":
                if (!AFFacade.get().hasMediator("SettingAvatarPreview")) {
                    SettingAvatarPreviewFragment.show();
                }
                break;

            case "ALBUM_UI_SHOW":
                if (!AFFacade.get().hasMediator("LocalAlbumViewer")) {
                    LocalAlbumFragment.show();
                }
                break;
                
            case "SEEKNOTFOUND_UI_SHOW":
                if (!AFFacade.get().hasMediator("SeekNotFoundViewer")) {
                    SeekNotFoundFragment.show();
                }
                break;
            
            case "AutoUpdater_Force_UI_Show":
            	// The back stack is popped before the forced-update screen is shown, but the
            	// fragments removed by the cancel-all case are left alone.
            	cancelAllViews();
            	// This case checks the viewer's own visibility flag instead of a mediator
            	// registration.
            	if (!AutoUpdateForceViewer.isVisible()) {
                    AutoUpdateForceFragment.show();
                }
            	break;

			case "HOME_UI_DISABLE":
				notifyAllDisable();
				break;

			case "HOME_UI_ENABLE":
				notifyAllEnable();
				break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // The framework delivers only these names to handleNotification; a name must be added here
        // as well as to the switch for its case to run.
        return new String[]{
                "CANCEL_ALL_VIEWER",
                "LOGIN_UI_SHOW",
                "EVENT_LIST_UI_SHOW",
                "EVENT_SHARE_UI_SHOW",
                "EVENT_AUTOMATCH_UI_SHOW",
                "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM",
                "EVENT_AUTOMATCH_DETAILS_UI_SHOW",
                "SESSION_ENDED_UI_SHOW",
                "SESSION_ENDED_UI_CANCEL",
                "SESSION_MAIN_UI_SHOW",
                "UiSessionMainBodyCancel",
                "SESSION_SEEK_UI_SHOW",
                "SESSION_SEEK_UI_CANCEL",
                "SESSION_FOOTER_UI_SHOW",
                "SESSION_FOOTER_UI_CANCEL",
                "ASYNC_MATCH_FOOTER_UI_SHOW",
                "ASYNC_MATCH_FOOTER_UI_CANCEL",
                "ASYNC_MATCH_HEADER_UI_SHOW",
                "ASYNC_MATCH_HEADER_UI_CANCEL",
                "CALL_HEADER_UI_SHOW",
                "UiCallHeaderCancel",
                "CALL_OUT_FOOTER_UI_SHOW",
                "CALL_OUT_FOOTER_UI_CANCEL",
                "CALL_IN_FOOTER_UI_SHOW",
                "UiCallInFooterCancel",
                "FACEBOOK_ALBUM_UI_SHOW",
                "FACEBOOK_ALBUM_WAIT_SHOW",
                "setting_avatar_preview_show",
                "ALBUM_UI_SHOW",
                "SEEKNOTFOUND_UI_SHOW",
                "AutoUpdater_Force_UI_Show",
				"HOME_UI_SHOW",
				"HOME_UI_DISABLE",
				"HOME_UI_ENABLE"
        };
    }
}
