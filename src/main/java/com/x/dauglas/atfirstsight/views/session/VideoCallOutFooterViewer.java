/*
 * Mediator for the outgoing-call footer. It plays R.raw.outgoing_call through the room's ringer
 * while it is registered and stops the ringer on removal. The sound therefore lasts from the
 * fragment's onResume to its onDestroyView. Its one interest, "casedisend", enables the footer's
 * hang-up button.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class VideoCallOutFooterViewer extends Mediator {

    /**
     * NAME is also the fragment tag that VideoCallOutFooterFragment.show and cancel use.
     */
    public static final String NAME = "video_out";
    private VideoCallOutFooterFragment _fragment;
    public VideoCallOutFooterViewer(VideoCallOutFooterFragment fragment){
        super(NAME, null);
        this._fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        String action = notification.getName();
        switch (action){
            case "casedisend": {
                _fragment.notifyCallSendOkay();
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "casedisend"
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");

        RoomData profile = AFFacade.getRoomData();
        // Playback is tied to registration rather than to the fragment's creation, so it pairs
        // with stopPlay in onRemove.
        profile.getRinger().play(R.raw.outgoing_call);
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");

        RoomData profile = AFFacade.getRoomData();
        profile.getRinger().stopPlay();
    }
}
