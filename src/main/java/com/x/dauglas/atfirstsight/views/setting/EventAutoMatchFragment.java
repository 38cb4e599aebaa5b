/*
 * Shows the auto-match settings screen for an event: a register panel when the user is not
 * registered, otherwise a daily-limit panel with a campus-only switch and the school name. show or
 * showWithoutAnimation adds a new instance through the fragment helper, and both onCreateView and
 * onResume either request fresh info from the server or redraw from the shared EventData. Taps on
 * the limit buttons or the switch write to EventData and then push it. Results arrive as
 * EVENT_AUTOMATCH_UPDATE on the mediator registered in onResume, which calls refresh; on failure
 * refresh puts back the values saved just before the change.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchInfoPusher;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchInfoUpdater;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

import in.srain.cube.util.NetworkStatusManager;

public class EventAutoMatchFragment extends Fragment {

    /**
     * Static so that the static cancel can reach the views of the latest instance; a newer
     * instance overwrites them, and cancel clears both.
     */
    private static ViewGroup _root;
    private static ViewGroup _parentView;

    @ViewInject(R.id.event_auto_match_include_register)
    private RelativeLayout _stubRegister;

    @ViewInject(R.id.event_auto_match_include_daily)
    private LinearLayout _stubDaily;

    @ViewInject(R.id.event_auto_match_progress)
    private View _progressBar;

    @ViewInject(R.id.event_auto_match_Invite_now)
    private TextView _invite;

    @ViewInject(R.id.event_auto_match_daily_value)
    private TextView _dailyValue;

    @ViewInject(R.id.event_auto_match_campus_only_switch)
    private Switch _campusOnly;

    @ViewInject(R.id.event_auto_match_school_name)
    private TextView _schoolName;

    @ViewInject(R.id.event_auto_match_scroll)
    private ScrollView _scroll;

    @ViewInject(R.id.event_auto_match_text1)
    private TextView _detail1;

    /**
     * _limitCount and _campusStat hold the EventData values as they were just before the last
     * local change, so refresh(false) can restore them.
     */
    private int _limitCount = 0;
    private boolean _campusStat = false;

    /**
     * Stores the parent view for teardown and the slide gesture, then adds a new instance into
     * default_fragment_2 under the mediator's NAME. Popping the back stack cancels with animation,
     * and reshowing reruns onResume, which registers the mediator again and redraws.
     */
    public static void show(ViewGroup v) {

        _parentView = v;
        final EventAutoMatchFragment fragment = new EventAutoMatchFragment();

        AFFacade.getFragmentHelper().add(R.id.default_fragment_2,
                fragment,
                EventAutoMatchViewer.NAME,
                v,
                new AFFragmentHelper.OnPopBackStackListener() {
                    @Override
                    public void onPopBackStack() {
                        cancel(true);
                    }

                    @Override
                    public void onReshow() {
                        fragment.onResume();
                    }
                });
    }

    /**
     * Works like show but with fade animations and a null parent. _parentView is left unchanged,
     * so cancel and the slip helper use whatever an earlier show stored, or null.
     */
    public static void showWithoutAnimation() {

        FragmentActivity context = (FragmentActivity)AFFacade.getActivity();
        final EventAutoMatchFragment fragment = new EventAutoMatchFragment();

        AFFacade.getFragmentHelper().add(R.anim.abc_fade_in,
                R.anim.abc_fade_out,
                R.anim.abc_fade_in,
                R.anim.abc_fade_out,
                R.id.default_fragment_2,
                fragment,
                EventAutoMatchViewer.NAME,
                null,
                new AFFragmentHelper.OnPopBackStackListener() {
                    @Override
                    public void onPopBackStack() {
                        cancel(true);
                    }

                    @Override
                    public void onReshow() {
                        fragment.onResume();
                    }
                },
                false);
    }

    /**
     * Hands the current root and parent to the fragment helper for removal, then drops the static
     * references. It is reached from the back stack, the quit button, the slip gesture and the
     * failure dialog.
     */
    public static void cancel(boolean needAnimation) {

        AFFacade.getFragmentHelper().cancel(
                EventAutoMatchViewer.NAME,
                needAnimation,
                _root,
                _parentView);

        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // _root must be set before ViewUtils.inject, which fills the @ViewInject fields and binds
        // the @OnClick methods from this view tree.
        _root = (ViewGroup) inflater.inflate(R.layout.fragment_event_auto_match, container, false);

        ViewUtils.inject(this, _root);

        EventData data = AFFacade.getEventData();

        // When the user is neither registered nor already updated, this fetches from the server
        // and refresh runs later with the result; otherwise it draws at once from EventData.
        if (!data.isRegister() && !data.isUpdateAlready()) {
            updateInfo();
        } else {
            refresh(true);
        }

        // Posting runs the scroll after the view has been laid out, so it reaches the bottom of
        // the measured content.
        _scroll.post(new Runnable() {
            @Override
            public void run() {
                _scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        initNetWorkListener();

        // Bolds each "at First Sight" in the layout text and turns newlines into <br>, because
        // Html.fromHtml would otherwise fold line breaks into spaces.
        _detail1.setText(Html.fromHtml(
                        _detail1.getText().toString().replaceAll("at First Sight", "<b>at First Sight</b>")
                                .replaceAll("\n", "<br>")
        ));

        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs here because it needs getActivity(). A finished right slip closes the screen
        // without animation, since the gesture has already moved the view.
        new AFSlipRightHelper(getActivity(), _root, _parentView, null)
                .setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener() {
                    @Override
                    public void onSlipEnd() {
                        cancel(false);
                    }
                }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume registers a new mediator, and onDestroy removes it by name. HOME_UI_DISABLE
        // here is paired with HOME_UI_ENABLE there.
        AFFacade.get().registerMediator(new EventAutoMatchViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");

        EventData data = AFFacade.getEventData();

        if (!data.isRegister() && !data.isUpdateAlready()) {
            updateInfo();
        } else {
            refresh(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes what onResume set up: removes the mediator, re-enables the home UI, and drops
        // this fragment from the helper.
        AFFacade.get().removeMediator(EventAutoMatchViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(EventAutoMatchViewer.NAME);
    }

    @OnClick(R.id.event_auto_match_quit)
    public void onTapQuit(View sender) {

        cancel(true);
    }

    @OnClick(R.id.event_auto_match_register)
    public void onTapRegister(View sender) {

        LogUtils.d("tap on 'Register Now'");

        AFGPSAgent gpsAgent = AFFacade.getGPSAgent();

        // Registration needs location. With location off, a dialog offers the system location
        // settings and nothing else happens. With it on, a last known fix is requested and the
        // school list opens over this root.
        if (!gpsAgent.checkEnable()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("at First Sight wants to use your location. This will allow you to view local events. Please change your Location mode to High accuracy or Batter saving.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();

        } else {
            gpsAgent.fetchLastKnownLocation();

            EventSchoolListFragment.show(_root);
        }
    }

    @OnClick(R.id.event_auto_match_text1)
    public void onTapDetails(View sender) {

        AFFacade.get().sendNotification("EVENT_AUTOMATCH_DETAILS_UI_SHOW");
    }

    @OnClick(R.id.event_auto_match_Invite_now)
    public void onTapInvite(View sender) {

        EventData data = AFFacade.getEventData();
        MenuFragment.spreadTheLove(data.getSchoolName());

        // The button stays disabled for 2000 ms, so quick repeated taps do not send the invite
        // more than once.
        _invite.setEnabled(false);

        // The Handler is created on the UI thread that runs click handlers, so the delayed
        // runnable also runs there, where views may be changed.
        Handler handler = new Handler();

        // Re-enable the invite button after a short delay
        final Runnable inviteRunnable = new Runnable() {
            @Override
            public void run() {
                if (_invite != null) {
                    _invite.setEnabled(true);
                }
            }
        };

        handler.postDelayed(inviteRunnable, 2000);
    }

    @OnClick(R.id.event_auto_match_daily_decrease)
    public void onTapDecrease(View sender) {

        EventData data = AFFacade.getEventData();

        // The limit is kept within 0..100, so decrease works only from above 0. The snapshot is
        // taken before the change: with limit 5, EventData then holds 4, and a failed push
        // restores 5.
        if (data.getLimit() > 0) {
            _campusStat = data.isOnlySchoolmate();
            _limitCount = data.getLimit();

            data.setLimit(data.getLimit() - 1);
            pushInfo();
        }
    }

    @OnClick(R.id.event_auto_match_daily_increase)
    public void onTapIncrease(View sender) {

        EventData data = AFFacade.getEventData();

        // Increase works only below 100, so the highest reachable limit is 100.
        if (data.getLimit() < 100) {
            _campusStat = data.isOnlySchoolmate();
            _limitCount = data.getLimit();

            data.setLimit(data.getLimit() + 1);
            pushInfo();
        }
    }

    @OnClick(R.id.event_auto_match_campus_only_switch)
    public void onTapCampusOnly(View sender) {

        EventData data = AFFacade.getEventData();

        // Same snapshot as the limit buttons. By the time a Switch's click handler runs the switch
        // has already toggled, so isChecked gives the new state.
        _campusStat = data.isOnlySchoolmate();
        _limitCount = data.getLimit();

        if (_campusOnly.isChecked()) {

            data.setOnlySchoolmate(true);
        } else {

            data.setOnlySchoolmate(false);
        }

        pushInfo();
    }

    /**
     * Redraws from EventData. Both panels are hidden first, so exactly one is shown below, chosen
     * by isRegister. Lifecycle methods call this with true, and the mediator calls it with the
     * server result.
     */
    public void refresh(boolean isSuccess) {

        _stubRegister.setVisibility(View.GONE);
        _stubDaily.setVisibility(View.GONE);

        EventData data = AFFacade.getEventData();

        // Restores whatever the last tap on this instance saved; with no tap yet, these are the
        // field defaults 0 and false.
        if (!isSuccess) {
            // Roll back the values changed before the failed push
            data.setLimit(_limitCount);
            data.setOnlySchoolmate(_campusStat);

            // The dialog is non-cancelable, so the user must choose. Ok closes the screen, and
            // Retry requests info again, which leads to another refresh with the new result.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.feature_network_title));
            builder.setMessage(getActivity().getString(R.string.feature_network_content));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    cancel(true);
                }
            });
            builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    updateInfo();
                }
            });
            builder.create().show();
        }

        if (data.isRegister()) {
            _stubDaily.setVisibility(View.VISIBLE);

            // Concatenating with "" turns the int into a String; setText with a bare int would be
            // read as a resource id.
            _dailyValue.setText("" + data.getLimit());
            _campusOnly.setChecked(data.isOnlySchoolmate());
            _schoolName.setText(data.getSchoolName());
        } else {
            _stubRegister.setVisibility(View.VISIBLE);
        }

        // Hides the spinner that pushInfo or updateInfo showed.
        _progressBar.setVisibility(View.GONE);

        _scroll.post(new Runnable() {
            @Override
            public void run() {
                _scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Shows the spinner and hands EventData's current values to EventAutoMatchInfoPusher.register;
     * the spinner stays until refresh hides it.
     */
    private void pushInfo() {

        _progressBar.setVisibility(View.VISIBLE);
        EventAutoMatchInfoPusher.register();
    }

    /**
     * Shows the spinner and calls EventAutoMatchInfoUpdater.register. The Retry button in
     * refresh's failure dialog also comes back here.
     */
    private void updateInfo() {

        _progressBar.setVisibility(View.VISIBLE);
        EventAutoMatchInfoUpdater.register();
    }

    public void initNetWorkListener() {
        if (NetworkStatusManager.getInstance() == null) {
            NetworkStatusManager.init(AFFacade.getContext());
        }

        // A null network info is taken to mean the manager is not listening yet, so listening
        // starts only then.
        if (NetworkStatusManager.getInstance().getNetworkInfo() == null) {
            NetworkStatusManager.getInstance().startListening(AFFacade.getContext());
        }
    }
}
