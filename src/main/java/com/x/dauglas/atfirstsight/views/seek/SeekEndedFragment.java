/*
 * Hosts the screen shown when a seek or date ends and picks the icon and child panel (again, delay
 * or date end) from the room's ended type. It is shown and cancelled through AFFacade's fragment
 * helper under SeekEndedViewer.NAME with flip animations. onActivityCreated resets the admire
 * retry counter that SeekEndedViewer reads, onResume disables the home UI, registers that mediator
 * and shows a panel, and onDestroyView undoes each of these, cancelling every child panel, so
 * cancelling this fragment clears the whole screen.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

import pl.droidsonroids.gif.GifImageView;

public class SeekEndedFragment extends Fragment {

    public static void show() {
        AFFacade.getFragmentHelper().replace(
            R.anim.flip_rtl_open, R.anim.flip_rtl_close,
            R.id.default_fragment_2, new SeekEndedFragment(), SeekEndedViewer.NAME);
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(
            R.anim.flip_rtl_close, SeekEndedViewer.NAME );
    }

    @ViewInject(R.id.rtc_ended_ic)                      private GifImageView _gifICON;

    public SeekEndedFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtc_seek_ended, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SeekData seekProfile = AFFacade.getSeekData();
        // Starting each screen at 0 gives SeekEndedViewer its full allowance of admire failures
        // before it closes the screen.
        seekProfile.setSeekAdmireRetry(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
        AFFacade.get().registerMediator(new SeekEndedViewer(this));

        RoomData roomProfile = AFFacade.getRoomData();
        // The child panels all replace each other in the same container, so at most one shows;
        // since this runs on every resume, the panel is picked again from the current room data
        // each time.
        switch (roomProfile.getEndedType()) {
            case kTIMEOUT:
            {
                AFSessionRoom roomSession = AFFacade.getSessionRoom();
                // When isAdmireTarget is true the again panel with its heart is shown; otherwise
                // the delay panel offers admire or skip.
                if (roomSession.isAdmireTarget()) {
                    // display again fragment.
                    _gifICON.setBackgroundResource(R.drawable.seek_again_heart);
                    SeekAgainFragment.show();
                }
                else {
                    // display skip fragment.
                    _gifICON.setBackgroundResource(R.drawable.seek_delay_heart);
                    SeekDelayFragment.show();
                }
            }   break;

            case kCLOSE:    // maybe end date, display the end date fragment.
                _gifICON.setBackgroundResource(R.mipmap.seek_end);
                DateEndFragment.show();
                break;

            // kINTERRUPT reuses DateEndFragment like kCLOSE but with the error icon;
            // DateEndFragment itself picks the interrupt title.
            case kINTERRUPT:
                _gifICON.setBackgroundResource(R.mipmap.seek_error);
                DateEndFragment.show();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The mediator is removed before the child panels are cancelled, so no notification
        // reaches this fragment while its screen is being taken apart.
        AFFacade.get().removeMediator(SeekEndedViewer.NAME);
        DateEndFragment.cancel();
        SeekAgainFragment.cancel();
        SeekDelayFragment.cancel();

        // Re-enables the home UI that onResume disabled, so every show of this screen is paired
        // with one enable here.
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(SeekEndedViewer.NAME);
    }

    /**
     * Called by SeekEndedViewer on SEEK_DELAY_UI_SKIPPED; DateEndFragment.show replaces whatever
     * panel is in the container and the icon switches to the end image.
     */
    public void notifyDateEnd() {
        _gifICON.setBackgroundResource(R.mipmap.seek_end);
        DateEndFragment.show();
    }

}
