/*
 * Bridges framework notifications to one FriendDetailFragment. listNotificationInterests names the
 * five notifications it receives, and handleNotification forwards each one to the matching notify
 * method of the fragment. The fragment registers it on resume and removes it by NAME when its view
 * is destroyed.
 */
package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FriendDetailViewer extends Mediator {

    public static final String NAME = "FriendDetailViewer";


    public FriendDetailViewer(FriendDetailFragment fragment) {
        // No view component is passed; the fragment is held in its own field.
        super(NAME, null);
        _fragment = fragment;
    }


    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            // A successful delete closes the spinner and the detail screen, closes the chat screen
            // 500 ms later, and asks for the friend list to reload.
            case "FRIEND_SEND_DELETE_UI_OKAY":
                _fragment.notifySendDeleteOkay();
                FriendDetailFragment.cancel(true);
                MainThread.runDelay(new Runnable() {
                    @Override
                    public void run() {
                        ChatFragment.cancel(true);
                    }
                }, 500);

                AFFacade.get().sendAsyncNotification("FRIEND_LOAD");

                break;
            case "FRIEND_SEND_DELETE_UI_FAILED":
                _fragment.notifySendDeleteFailed();
                break;
            case "reportfri_failure":
                _fragment.notifyReportFailed();
                break;
            case "FRIEND_RECV_DELETE_UI_OKAY":
                _fragment.notifyReceiveDeleteOkay();
                break;
            case "FriendDetailChanged":
                // A detail change refreshes both photo and intimacy; the name, bio and age set in
                // onActivityCreated are not refilled.
                _fragment.notifyPhotoChanged();
                _fragment.notifyIntimacyChanged();
                break;
        }
    }


    @Override
    public String[] listNotificationInterests() {
        // Any name added to handleNotification must also be listed here, or the mediator is never
        // sent it.
        return new String[]{
                "FRIEND_SEND_DELETE_UI_OKAY",
                "FRIEND_SEND_DELETE_UI_FAILED",
                "reportfri_failure",
                "FRIEND_RECV_DELETE_UI_OKAY",
                "FriendDetailChanged"
        };
    }


    @Override
    public void onRegister() {
        LogUtils.d("FriendDetailViewer: register");
    }


    @Override
    public void onRemove() {
        LogUtils.w("FriendDetailViewer: remove");
    }


    private FriendDetailFragment _fragment;
}
