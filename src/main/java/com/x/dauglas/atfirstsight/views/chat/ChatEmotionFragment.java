/*
 * Shows one page of emotion stickers as a grid, for the emotion pager. newInstance stores the page
 * index in the arguments. onCreate reads it back, and onActivityCreated uses it to fetch that
 * package from emotion data and build the grid adapter. Tapping a sticker adds a pending emotion
 * message and sends notifications to queue it, count a sticker contact and exit the preview. A
 * touch listener swaps the grid selector so a highlight appears only while a finger is down.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionItem;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionPackage;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.adapters.AFEmotionGridAdapter;

public class ChatEmotionFragment extends Fragment {

    @ViewInject(R.id.chat_emotion_grid)
    private GridView _gridEmotion;

    private int _position;
    private AFEmotionGridAdapter _adapter;

    /**
     * Keeping the index in the argument bundle rather than a constructor parameter lets it survive
     * when the system recreates the fragment.
     */
    public static ChatEmotionFragment newInstance( int position ) {

        Bundle args = new Bundle();
        args.putInt( "position", position);
        ChatEmotionFragment f = new ChatEmotionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so this fragment should be created through newInstance.
        _position = getArguments().getInt( "position" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.viewpager_chat_emo, container, false);
        // Binds _gridEmotion before onActivityCreated uses it.
        ViewUtils.inject( this, root );
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.v( "chat emo created: " + _position );

        final MessageData msgProxy = AFFacade.getMessageData();
        final EmotionData emoProxy = AFFacade.getEmotionData();

        // The pager position selects the package; with a null package the adapter shows an empty
        // grid.
        AFEmotionPackage p = emoProxy.getPackage( _position );
        _adapter = new AFEmotionGridAdapter( getActivity(), p );
        _gridEmotion.setAdapter( _adapter );
        _gridEmotion.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes the same package list the adapter draws, so the
                // clicked cell and the item match.
                AFEmotionItem emotionItem = (AFEmotionItem)_adapter.getItem(position);
                // The pending message is queued first, so the async msg_pend notification sent
                // next can find it.
                msgProxy.addPendingMessage(MessageData.MsgContentType.kEMOTION, emotionItem);

                AFFacade.get().sendAsyncNotification( "msg_pend" );
                // Passes the sticker contact type with the stat_contact notification.
                AFFacade.get().sendNotification( "stat_contact", AFStatType.CONTACT_TYPE.CONTACT_TYPE_STICKER );
                AFFacade.get().sendUINotification( "PREVIEW_EXIT" );

            }
        });

        // 设置选中效果
        _gridEmotion.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
        _gridEmotion.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Uses a tinted selector on ACTION_DOWN and restores a transparent one on
                // ACTION_UP or ACTION_CANCEL, so no highlight stays after the finger lifts or the
                // gesture is taken over.
                if ( event.getAction() == MotionEvent.ACTION_DOWN )
                    _gridEmotion.setSelector(new ColorDrawable(
                            Color.parseColor("#28000000")));
                if ( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP )
                    _gridEmotion.setSelector(new ColorDrawable(
                            Color.TRANSPARENT));

                // Returning false leaves the event unconsumed, so the grid still handles scrolling
                // and item clicks.
                return false;
            }
        } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.v( "chat emo destroy" );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.v( "chat emo destroy view" );
    }
}
