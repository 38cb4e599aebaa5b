/*
 * Shows the seek session header with a countdown, a quit button and a report flow, and removes
 * itself with a slide animation. Static show() and cancel() locate the fragment by the
 * "SeekHeaderViewer" tag, which is also the mediator name registered in onResume and removed in
 * onDestroyView, so cancel only acts while that mediator is present. Reporting pauses the session,
 * opens one or two action sheets, then shows a progress dialog that notifyReportSuccess or
 * notifyReportFailed closes. Every path out of the report flow resumes the session.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.common.AFAnimatoionHelper;
import com.x.dauglas.atfirstsight.views.common.AFReportActionSheet;
import com.x.dauglas.atfirstsight.views.common.AFReportOtherActionSheet;
import com.x.dauglas.atfirstsight.views.common.AFToast;

public class SeekHeaderFragment extends Fragment {
    /**
     * Cached in onCreateView for the dialogs and toasts created later in click callbacks.
     */
    private Activity _activity;

    /**
     * The report progress dialog; it is created only after a report is confirmed and stays null
     * until then.
     */
    private ProgressDialog _progress;

    private AFReportOtherActionSheet _sheet;

    private AFReportActionSheet _reportSheet;

    @ViewInject(R.id.webrtc_match_header_time)
    private TextView _textTimer;

    private AFAnimatoionHelper _animatorHelper;

    private View _root;

    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.flip_ttb_open, R.anim.flip_ttb_close);
        // The tag string must equal the mediator name used in cancel, onResume and onDestroyView,
        // because cancel finds the fragment by this tag.
        ft.replace(R.id.rtc_main_body_top, new SeekHeaderFragment(), "SeekHeaderViewer");
        ft.commit();
    }

    public static void cancel() {
        AFFacade facade = AFFacade.get();
        if (facade.hasMediator("SeekHeaderViewer")) {
            final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            final SeekHeaderFragment fragment = (SeekHeaderFragment) activity.getSupportFragmentManager().findFragmentByTag("SeekHeaderViewer");

            if (null != fragment) {
                // Ignores cancel while an exit slide is running, so the fragment is removed once.
                if (null == fragment._animatorHelper || !fragment._animatorHelper.isRunning()) {
                    // slide the header out upwards, then remove the fragment
                    fragment._animatorHelper = new AFAnimatoionHelper(fragment._root, "translationY", -fragment._root.getHeight(), 300);
                    fragment._animatorHelper.setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        }
                    });
                    fragment._animatorHelper.start();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = getActivity();
        _root = inflater.inflate(R.layout.fragment_webrtc_match_header, container, false);
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(this, getActivity());

        AFSessionRoom room = AFFacade.getSessionRoom();
        if (null != room) {
            // Fills the timer at once from the room instead of waiting for the next time
            // notification.
            notifyTimeChanged(room.getSeekTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AFFacade.get().registerMediator(new SeekHeaderViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The open progress dialog and report sheets are closed here so none stays on screen after
        // the header's view is gone.
        AFFacade.get().removeMediator("SeekHeaderViewer");
        if (null != _progress) {
            _progress.cancel();
        }
        if (null != _sheet) {
            _sheet.cancel();
        }
        if (null != _reportSheet && _reportSheet.isShowing()) {
            _reportSheet.cancel();
        }
        LogUtils.d("SeekFirstHeader: Destroy");
    }

    @OnClick(R.id.webrtc_match_header_quit)
    public void onQuitButtonClicked(View v) {
        // Disabled before anything is sent so repeated taps cannot send a second hangup.
        v.setClickable(false);

        AFFacade.get().sendAsyncNotification("SESSION_HANGUP", null, "exit");
        AFFacade.get().sendUINotification("RTC_UI_ENDED_HOME");
        AFFacade.get().sendNotification("WaitResume");
    }

    @OnClick(R.id.webrtc_match_header_report)
    public void onReportButtonClicked(View v) {
        // The session is paused while the report sheets are open; each way out sends
        // SESSION_RESUME again.
        AFFacade.get().sendNotification("SESSION_PAUSE");

        AFReportActionSheet as = new AFReportActionSheet(getActivity());
        _reportSheet = as;
        as.setCanceledOnTouchOutside(false);
        as.show();
        as.setOnConfirmListener(new AFReportActionSheet.OnConfirmListener() {
            @Override
            public void onConfirm(String name) {
                AFFacade.get().sendNotification("reportmd", name);

                AFStatType.REPORT_TYPE reportType;
                // Maps the chosen name to a stat type; any name not listed falls to
                // REPORT_TYPE_OTHERS, so "Spam" would be counted as Others.
                switch (name) {
                    case "Porn":
                        reportType = AFStatType.REPORT_TYPE.REPORT_TYPE_PORN;
                        break;
                    case "Violence":
                        reportType = AFStatType.REPORT_TYPE.REPORT_TYPE_VIOLENCE;
                        break;
                    case "Offence":
                        reportType = AFStatType.REPORT_TYPE.REPORT_TYPE_OFFENCE;
                        break;
                    case "Others":
                    default:
                        reportType = AFStatType.REPORT_TYPE.REPORT_TYPE_OTHERS;
                }
                AFFacade.get().sendNotification("stat_report_random_chat", reportType);
                _progress = new ProgressDialog(_activity);
                _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progress.setIndeterminate(false);
                // Not cancelable by the user: it stays until notifyReportSuccess or
                // notifyReportFailed closes it.
                _progress.setCancelable(false);
                _progress.show();
            }

            @Override
            public void onConfirm2() {
                // The second confirm path opens a sheet for free text; its confirm sends that text
                // and always counts it as Others.
                _sheet = new AFReportOtherActionSheet(_activity);
                _sheet.setCanceledOnTouchOutside(false);
                _sheet.show();
                _sheet.setOnConfirmListener(new AFReportOtherActionSheet.OnConfirmListener() {
                    @Override
                    public void onConfirm(String extra) {
                        AFFacade.get().sendNotification("reportmd", extra);
                        AFFacade.get().sendNotification("stat_report_random_chat", AFStatType.REPORT_TYPE.REPORT_TYPE_OTHERS);
                        _progress = new ProgressDialog(_activity);
                        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        _progress.setIndeterminate(false);
                        _progress.setCancelable(false);
                        _progress.show();
                    }
                });
                _sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AFFacade.get().sendNotification("SESSION_RESUME");
                    }
                });
            }
        });
        as.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AFFacade.get().sendNotification("SESSION_RESUME");
            }
        });
    }

    public void notifyTimeChanged(long time) {
        // The timer view can be null if this runs before injection in onActivityCreated.
        if (_textTimer != null) {
            // Integer division truncates, so a value of 15999 is shown as 15.
            _textTimer.setText(String.valueOf(time / 1000));
        }
    }

    /**
     * A successful report resumes the session and then leaves the match like a skip: async
     * SEEK_SKIP, WaitResume and a switch to idle.
     */
    public void notifyReportSuccess() {
        _progress.cancel();
        AFFacade.get().sendNotification("SESSION_RESUME");
        AFFacade.get().sendAsyncNotification("SEEK_SKIP");
        AFFacade.get().sendNotification("WaitResume");
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    /**
     * A failed report resumes the session and keeps the user in the current match, only showing a
     * toast.
     */
    public void notifyReportFailed() {
        AFFacade.get().sendNotification("SESSION_RESUME");
        _progress.cancel();
        AFToast.showText(_activity, "report failed. please check network.");
    }
}
