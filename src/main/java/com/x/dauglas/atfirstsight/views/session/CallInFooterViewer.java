/*
 * Mediator tied to the incoming-call footer. While it is registered the incoming-call ringtone
 * plays: onRegister starts it and onRemove stops it, which links the ringtone to the fragment's
 * resume/destroy cycle. On "wcatcl_fal" it re-enables the fragment's accept button and shows a
 * failure toast. waitVisibility lets other code block until the footer has registered this
 * mediator.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class CallInFooterViewer extends Mediator {

    public static final String NAME = "CallInFooterViewer";

    private CallInFooterFragment _fragment;

    /**
     * Polls every 500 ms with no timeout and returns only once a mediator named NAME is
     * registered, which happens in the fragment's onResume.
     */
    public static void waitVisibility() {
        while (AFFacade.get().hasMediator(NAME) == false) {
            MainThread.sleep(500L);
        }
    }

    public CallInFooterViewer(CallInFooterFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            case "wcatcl_fal": {
                // The accept button is re-enabled before the toast appears, so a retry is possible
                // at once.
                _fragment.notifyAcceptFailed();
                Context context = AFFacade.getContext();
                String _fmsg = context.getString(R.string.seek_admire_failed);
                AFToast.showStartIcon(context, R.mipmap.toast_ic_stop_waiting, _fmsg);
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "wcatcl_fal",
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d("CallInFooterViewer: register");
        RoomData profile = AFFacade.getRoomData();
        // The ringtone starts when the mediator is registered and stops in onRemove, so it lasts
        // exactly as long as the registration.
        profile.getRinger().play(R.raw.incoming_call);
    }

    @Override
    public void onRemove() {
        LogUtils.w("CallInFooterViewer: remove");
        RoomData profile = AFFacade.getRoomData();
        profile.getRinger().stopPlay();
    }
}
