/*
 * Shows counters for the friend being looked at: days since creation, messages and YOs sent and
 * received, and audio and video durations. Static show and cancel keep the root and parent view in
 * static fields. A FriendStatisticsViewer is registered while the fragment is resumed.
 * notifyDataChanged refills the text views from the friend data proxy, first in onActivityCreated
 * and again on each FriendDetailChanged. A slide-right gesture or the back button closes it.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

public class FriendStatisticsFragment extends Fragment {


    /**
     * Sets the parent before the add, since cancel and the slip helper read it. A back-stack pop
     * closes the screen with animation.
     */
    public static void show(ViewGroup parentView) {
        _parentView = parentView;
        AFFacade.getFragmentHelper().add(
                R.id.default_fragment_2,
                new FriendStatisticsFragment(),
                FriendStatisticsViewer.NAME,
                parentView,
                new AFFragmentHelper.OnPopBackStackListener() {
                    @Override
                    public void onPopBackStack() {
                        FriendStatisticsFragment.cancel(true);
                    }

                    @Override
                    public void onReshow() {
                    }
                }
        );
    }


    /**
     * There is no static entity to clear here; data is read from the proxy on each refresh.
     */
    public static void cancel(boolean needAnimation) {
        AFFacade.getFragmentHelper().cancel(FriendStatisticsViewer.NAME, needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = (ViewGroup)inflater.inflate(R.layout.fragment_friend_detail_statistics, container, false);
        ViewUtils.inject(this, _root);
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        notifyDataChanged();

        // A completed slide-right gesture closes the screen without animation.
        new AFSlipRightHelper(getActivity(), _root, _parentView, null).setOnSlipEndListener(
                new AFSlipRightHelper.OnSlipEndListener() {
                    @Override
                    public void onSlipEnd() {
                        FriendStatisticsFragment.cancel(false);
                    }
                }
        ).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new FriendStatisticsViewer(this));
        // HOME_UI_DISABLE here is undone by HOME_UI_ENABLE in onDestroyView.
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(FriendStatisticsViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(FriendStatisticsViewer.NAME);
    }

    // ============= Event ============================================================

    @OnClick(R.id.friend_detail_statistics_btn_back)
    public void onBackClicked(View view) {
        cancel(true);
    }

    public void notifyDataChanged() {
        AFFriendData friendProxy = AFFacade.getFriendData();
        AFEntityFriend friend = friendProxy.getLookingEntity();
        // With no looked-at friend, the views keep whatever they showed before.
        if (null != friend) {
            // elapse is the current time in milliseconds minus getCreateTime() divided by 1000. It
            // is then cut down to whole days, and a negative count shows as "0 day".
            long elapse = (System.currentTimeMillis() - (friend.getCreateTime() / 1000));
            long days = getDaysFromSystemMillis(elapse);
            _textDays.setText(String.format("%d day", (days<0?0:days)));

            _textSentMsgs.setText(String.valueOf(friend.getSendMessages()));
            _textReceivedMsgs.setText(String.valueOf(friend.getReceiveMessages()));

            _textSentYOs.setText(String.valueOf(friend.getSendYOs()));
            _textReceivedYOs.setText(String.valueOf(friend.getReceiveYOs()));

            _textAudio.setText(getStringFromDuration(friend.getAudioDuration()));
            _textVideo.setText(getStringFromDuration(friend.getVideoDuration()));
        }
    }

    /**
     * Formats seconds in three bands. Under 60 gives "<1m", and under an hour gives minutes: 125
     * gives "2m". Otherwise it gives hours plus the minutes left after whole hours, with the
     * minutes dropped when zero: 3600 gives "1h" and 3725 gives "1h 2m".
     */
    private String getStringFromDuration(int seconds) {

        String str;

        if (seconds < 60) {
            str = "<1m";
        }
        else if (seconds < 3600) {
            long m = (seconds / 60) % 60;
            str = String.format("%dm", m);
        }
        else {
            long m = (seconds / 60) % 60;
            long h = seconds / 3600;
            if (m == 0) {
                str = String.format("%dh", h);
            }
            else {
                str = String.format("%dh %dm", h, m);
            }
        }

        return str;
    }

    /**
     * Whole days by integer division, so an elapse of 1.9 days in milliseconds gives 1.
     */
    private long getDaysFromSystemMillis(long elapse) {
        return elapse / 1000 / 3600 / 24;
    }


    /**
     * Static so the static cancel method can pass it to the fragment helper; nulled on cancel.
     */
    private static ViewGroup _root;

    @ViewInject(R.id.friend_detail_statistics_days)
    private TextView _textDays;

    @ViewInject(R.id.friend_detail_statistics_text_msg_sent_count)
    private TextView _textSentMsgs;

    @ViewInject(R.id.friend_detail_statistics_text_msg_recv_count)
    private TextView _textReceivedMsgs;

    @ViewInject(R.id.friend_detail_statistics_text_yo_sent_count)
    private TextView _textSentYOs;

    @ViewInject(R.id.friend_detail_statistics_text_yo_recv_count)
    private TextView _textReceivedYOs;

    @ViewInject(R.id.friend_detail_statistics_text_audio_duration)
    private TextView _textAudio;

    @ViewInject(R.id.friend_detail_statistics_text_video_duration)
    private TextView _textVideo;


    /**
     * Set by show and cleared by cancel; it is also passed to the slip helper.
     */
    private static ViewGroup _parentView;
}
