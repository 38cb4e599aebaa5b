/*
 * Lets the user pick a school for event auto-match and register with it. show adds it over the
 * auto-match screen's root. onActivityCreated starts a five-second refresh timer, adds a list
 * header, and preselects the school stored in EventData. Done writes the chosen school to
 * EventData and calls EventAutoMatchRegister.register. The result arrives as
 * EVENT_AUTOMATCH_REGISTER through EventSchoolListViewer and calls refresh, which closes the
 * screen on success or offers a retry. _registing blocks both timer refreshes and a second
 * registration while one is running.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchRegister;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.views.adapters.SchoolListAdapter;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.Timer;
import java.util.TimerTask;

public class EventSchoolListFragment extends Fragment {

    /**
     * Static so that the static cancel can reach the latest instance's views; cancel clears both.
     */
    private static ViewGroup _root;
    private static ViewGroup _parentView;

    @ViewInject(R.id.event_school_list_progress)
    private View _progressBar;

    @ViewInject(R.id.event_school_list)
    private ListView _listSchool;

    @ViewInject(R.id.event_school_list_none)
    private View _noneTextView;

    @ViewInject(R.id.event_school_list_done)
    private Button _btnDone;

    private SchoolListAdapter _adapter;

    /**
     * Runs on its own thread and only posts refreshes; onDestroyView cancels it.
     */
    private Timer _timer;

    /**
     * Set to true by Done, Retry, or an EventAutoMatchRegister mediator found at creation, and
     * back to false when refresh receives a result.
     */
    private boolean _registing = false;

    public static void show(ViewGroup v) {

        _parentView = v;

        AFFacade.getFragmentHelper().add(R.id.default_fragment_2,
                new EventSchoolListFragment(),
                EventSchoolListViewer.NAME,
                v,
                new AFFragmentHelper.OnPopBackStackListener() {
                    @Override
                    public void onPopBackStack() {
                        cancel(true);
                    }

                    // Nothing extra is done when this screen is shown again.
                    @Override
                    public void onReshow() {
                    }
                });
    }

    public static void cancel(boolean needAnimation) {

        AFFacade.getFragmentHelper().cancel(
                EventSchoolListViewer.NAME,
                needAnimation,
                _root,
                _parentView);

        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _root = (ViewGroup) inflater.inflate(R.layout.fragment_event_school_list, container, false);

        ViewUtils.inject(this, _root);

        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final EventData data = AFFacade.getEventData();

        // Periodically refresh the school list while no registration is running
        _timer = new Timer("locationRefresher");
        // The first run comes after 5000 ms, then one every 5000 ms. TimerTask runs on the timer
        // thread, so MainThread.run moves the flag check and the adapter refresh onto the UI
        // thread.
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (_registing == false) {
                            _adapter.refresh();
                        }
                    }
                });
            }
        }, 5000, 5000);

        // Created after the timer is scheduled; the five-second first delay leaves time for this
        // before any refresh reads _adapter.
        _adapter = new SchoolListAdapter(getActivity(), EventSchoolListFragment.this);

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the list as parent only for layout params. addHeaderView attaches it, and
        // it is added before setAdapter, which older Android versions require.
        View view = li.inflate(R.layout.fragment_event_school_list_header, _listSchool, false);

        // If a mediator named EventAutoMatchRegister is already registered, the screen starts in
        // the registering state, with the spinner shown and refreshes and Done blocked.
        if (AFFacade.get().hasMediator("EventAutoMatchRegister")) {

            _progressBar.setVisibility(View.VISIBLE);
            _registing = true;
        }

        _listSchool.addHeaderView(view);
        _listSchool.setAdapter(_adapter);

        // Done appears only once a school is selected, here when the stored school name matches an
        // item.
        if (_adapter.select(data.getSchoolName())) {

            _btnDone.setVisibility(View.VISIBLE);
        }

        _listSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("select item " + position);

                // Position 0 is the header view
                if (position > 0) {

                    // Subtracts the header offset: list position 3 is adapter item 2.
                    _adapter.select(position - 1);
                    _adapter.notifyDataSetChanged();

                    _btnDone.setVisibility(View.VISIBLE);
                }
            }
        });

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

        AFFacade.get().registerMediator(new EventSchoolListViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors onResume's registration; cancelling the timer stops further refresh posts.
        AFFacade.get().removeMediator(EventSchoolListViewer.NAME);
        AFFacade.getFragmentHelper().removeFragment(EventSchoolListViewer.NAME);

        if (_timer != null) {
            _timer.cancel();
        }
    }

    @OnClick(R.id.event_school_list_quit)
    public void onTapQuit(View sender) {

        cancel(true);
    }

    @OnClick(R.id.event_school_list_done)
    public void onTapDone(View sender) {

        // Needs a selected index of 0 or more and no registration in flight, so repeated taps
        // start at most one registration.
        if (_adapter.getSelected() >= 0 && _registing == false) {

            EventData data = AFFacade.getEventData();

            // The school is stored in EventData before register is called.
            data.setSchoolName(_adapter.getItem(_adapter.getSelected()));

            _progressBar.setVisibility(View.VISIBLE);
            _registing = true;

            EventAutoMatchRegister.register();
        }
    }

    /**
     * Clears the in-flight flag first, so the timer resumes refreshing and Done or Retry can
     * register again.
     */
    public void refresh(boolean isSuccess) {

        _registing = false;

        if (isSuccess == false) {

            // Only the failure path hides the spinner; on success the screen closes instead.
            _progressBar.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Could not Connect");
            builder.setMessage("please check network.");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    cancel(true);
                }
            });
            // Repeats Done's registration with the school already in EventData, showing the
            // spinner and setting the flag again.
            builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    _progressBar.setVisibility(View.VISIBLE);
                    _registing = true;
                    EventAutoMatchRegister.register();
                }
            });
            builder.create().show();
        } else {

            // Success closes this screen with animation.
            cancel(true);
        }
    }

    /**
     * Plain accessors for the injected views.
     */
    public View get_progressBar() {
        return _progressBar;
    }

    public ListView get_listSchool() {
        return _listSchool;
    }

    public View get_noneTextView() {
        return _noneTextView;
    }

    public Button get_btnDone() {
        return _btnDone;
    }
}
