/*
 * Mediates between facade notifications and the chat fragment. It registers interest in 14
 * notification names and switches on each name to call the matching fragment method, such as
 * refreshing messages, toggling the keyboard, clearing the emotion view or reporting album
 * progress. Handling CHAT_UI_ACTION_CLOSE also removes the chat actions mediator, which takes its
 * panel off the screen.
 */
package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class ChatViewer extends Mediator {

    private ChatFragment _fragment;
    public static final String NAME = "AFViewChat";

    /**
     * The fragment is stored as given, and every handled notification calls into it.
     */
    public ChatViewer(ChatFragment fragment) {
        super( NAME, null );
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {

        switch (notification.getName()) {
            case "msg_dplayadd":
                // The two message-display notifications differ only in the boolean passed to
                // notifyDataChanged.
                _fragment.notifyDataChanged( true );
                break;
            case "msg_dplay":
                _fragment.notifyDataChanged( false );
                break;
            case "CHAT_UI_ACTION_CLOSE":
                // Removing the mediator by name triggers the actions viewer's onRemove, which
                // removes its fragment before the chat fragment is told.
                AFFacade.get().removeMediator( "chat_actions" );
                _fragment.notifyActionClose();
                break;
            case "CHAT_UI_SHOW_KEYBOARD":
                _fragment.notifyShowKeyboard();
                break;
            case "CHAT_UI_HIDE_KEYBOARD":
                _fragment.notifyHideKeyboard();
                break;
            case "CHAT_UI_CLEAR_EMO":
                _fragment.clearEmoView( true );
                break;
            case "FRIEND_RECV_DELETE_UI_OKAY":
                _fragment.notifyRemoved();
                break;
            case "album_ui_begin":
                _fragment.notifyAlbumBegin();
                break;
            case "album_ui_okay":
                _fragment.notifyAlbumOkay();
                break;
            case "album_ui_failed":
                _fragment.notifyAlbumFailed();
                break;
            case "album_ui_empty":
                _fragment.notifyAlbumEmpty();
                break;
            // Both preview names are subscribed, but these cases take no action.
            case "PREVIEW_SET_CONTENT":
                break;
            case "PREVIEW_EXIT":
                break;
            case "CHAT_UI_CLOSE_SUB_FRAGMENT":
                _fragment.closeSubFragment( false );
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // PureMVC delivers only the notifications listed here, so a new case in handleNotification
        // also needs its name added to this array.
        return new String[] {
            "msg_dplayadd",
            "msg_dplay",
            "CHAT_UI_ACTION_CLOSE",
            "CHAT_UI_HIDE_KEYBOARD",
            "CHAT_UI_SHOW_KEYBOARD",
            "FRIEND_RECV_DELETE_UI_OKAY",
            "album_ui_begin",
            "album_ui_okay",
            "album_ui_empty",
            "PREVIEW_SET_CONTENT",
            "PREVIEW_EXIT",
            "album_ui_failed",
            "CHAT_UI_CLEAR_EMO",
            "CHAT_UI_CLOSE_SUB_FRAGMENT",
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d("AFViewChat: register");
    }

    @Override
    public void onRemove() {
        LogUtils.w("AFViewChat: remove");
    }
}
