/*
 * Shows the chat action buttons for album, camera, video call and audio call, and turns each click
 * into facade notifications. Every handler first sends CHAT_UI_CLEAR_EMO and also sends
 * CHAT_UI_ACTION_CLOSE, which the chat viewer handles by clearing the emotion view and removing
 * the actions mediator. The two call buttons read the selected friend's UID and send CALL_SEND
 * with a flag separating video from audio.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;

public class ChatActionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       return inflater.inflate( R.layout.viewpager_chat_actions, container, false );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection is done against the activity, so the @OnClick ids below are looked up in the
        // activity's view tree. That is why it runs in onActivityCreated, after the fragment's
        // view is attached.
        ViewUtils.inject( this, getActivity() );
    }

    @OnClick(R.id.chat_action_album)
    public void onAlbumClicked( View view ) {

        // The album and camera handlers send their async request before the close notification.
        // The call handlers close first and then send CALL_SEND.
        AFFacade.get().sendNotification( "CHAT_UI_CLEAR_EMO" );
        AFFacade.get().sendAsyncNotification( "album_open" );
        AFFacade.get().sendUINotification( "CHAT_UI_ACTION_CLOSE" );
    }

    @OnClick(R.id.chat_action_camera)
    public void onCameraClicked( View view ) {

        AFFacade.get().sendNotification( "CHAT_UI_CLEAR_EMO" );

        AFFacade.get().sendAsyncNotification( "4001" );

        AFFacade.get().sendUINotification( "CHAT_UI_ACTION_CLOSE" );
    }

    @OnClick( R.id.chat_action_video )
    public void onVideoButtonClicked(View view) {

        AFFacade.get().sendNotification( "CHAT_UI_CLEAR_EMO" );
        AFFacade.get().sendUINotification( "CHAT_UI_ACTION_CLOSE" );

        AFFriendData proxyFriend = AFFacade.getFriendData();
        // 开启视频通话
        String targetUID = proxyFriend.getSelectedFriendEntity().getFriendUID();
        // The Boolean argument is true here and false in the audio handler, which is how CALL_SEND
        // tells video calls from audio calls.
        AFFacade.get().sendNotification( "CALL_SEND", Boolean.valueOf( true ), targetUID );
    }

    @OnClick(R.id.chat_action_audio)
    public void onAudioButtonClicked( View view ) {

        AFFacade.get().sendNotification( "CHAT_UI_CLEAR_EMO" );
        AFFacade.get().sendUINotification( "CHAT_UI_ACTION_CLOSE" );

        AFFriendData proxyFriend = AFFacade.getFriendData();
        // 开启语音通话
        String targetUID = proxyFriend.getSelectedFriendEntity().getFriendUID();
        AFFacade.get().sendNotification( "CALL_SEND", Boolean.valueOf( false ), targetUID );
    }
}
