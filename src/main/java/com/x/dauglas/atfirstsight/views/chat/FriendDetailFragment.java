/*
 * Shows the profile of the friend that the friend data proxy marks as being looked at, as a
 * fragment added over a parent view, with unmatch, clear-history, report, intimacy and statistics
 * actions. The static show and cancel methods manage the fragment through the fragment helper.
 * They keep the root view, parent view and friend entity in static fields, so a later show
 * replaces the earlier one's parent view. While resumed, a FriendDetailViewer mediator is
 * registered and calls the notify methods when delete, report and detail-change notifications
 * arrive. User actions go out as asynchronous notifications carrying the looked-at friend's UID,
 * and results come back only through that mediator.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.common.AFConfirmSheet;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFReportActionSheet;
import com.x.dauglas.atfirstsight.views.common.AFReportOtherActionSheet;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.Calendar;

public class FriendDetailFragment extends Fragment {


    /**
     * Stores the parent view before adding, because cancel and the slip helper in
     * onActivityCreated read it from the static field. A back-stack pop closes the screen with
     * animation, and CHAT_UI_CLEAR_EMO is sent after the add.
     */
    public static void show(ViewGroup parentView) {
        _parentView = parentView;
        AFFacade.getFragmentHelper().add(
                R.id.default_fragment_2,
                new FriendDetailFragment(),
                FriendDetailViewer.NAME,
                parentView,
                new AFFragmentHelper.OnPopBackStackListener() {
                    @Override
                    public void onPopBackStack() {
                        FriendDetailFragment.cancel(true);
                    }

                    @Override
                    public void onReshow() {
                    }
                }
        );
        AFFacade.get().sendNotification("CHAT_UI_CLEAR_EMO");
    }


    /**
     * Clears the static friend entity first so the next onActivityCreated takes a fresh one. It
     * then hands the current root and parent to the helper before nulling them.
     */
    public static void cancel(boolean needAnimation) {
        _friendEntity = null;
        AFFacade.getFragmentHelper().cancel(FriendDetailViewer.NAME, needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }


    /**
     * Does the same as cancel(true); onCloseClicked takes this path once the friend has unmatched.
     */
    public static void forceCancel() {
        _friendEntity = null;
        AFFacade.getFragmentHelper().cancel(FriendDetailViewer.NAME, true, _root, _parentView);
        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a static field so the static cancel methods and the slip helper can
        // reach it.
        _root = (FrameLayout)inflater.inflate(R.layout.fragment_friend_detail, container, false);
        ViewUtils.inject(this, _root);
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _layoutPhoto.setVisibility(View.VISIBLE);

        AFFriendData friendProxy = AFFacade.getFriendData();
        // A null entity means a fresh open, so the looked-at friend is taken. A kept entity means
        // the screen is coming back; if the proxy then has no looked-at friend, the screen
        // switches to its unmatched state, which reads _friendEntity and so needs it set.
        if (null == _friendEntity) {
            _friendEntity = friendProxy.getLookingEntity();
        }
        else {
            AFEntityFriend f = friendProxy.getLookingEntity();
            if (null == f) {
                notifyReceiveDeleteOkay();
            }
        }

        notifyPhotoChanged();

        // Gender 1 and 2 each pick an icon; any other value leaves the layout's default image.
        switch (_friendEntity.getGender()) {
            case 1:   // male
                _icGender.setImageResource(R.mipmap.friend_detail_ic_boy);
                break;
            case 2:   // female
                _icGender.setImageResource((R.mipmap.friend_detail_ic_girl));
                break;
        }

        _btnClose.setText(_friendEntity.getNickname());


        // ------------ fill age to user name --------------------

        Calendar birthday = Calendar.getInstance();
        // The birthday is read as a decimal number of form yyyymmdd. For example, 19900315 gives
        // year 1990, month 3 and day 15, and the name becomes "nickname, age". Fewer than eight
        // digits shows the nickname alone.
        String strBirthday = String.valueOf(_friendEntity.getBirthday());
        String strName = "";
        if (strBirthday.length() >= 8) {
            int year  = Integer.valueOf(strBirthday.substring(0, 4));
            int month = Integer.valueOf(strBirthday.substring(4, 6));
            int day   = Integer.valueOf(strBirthday.substring(6, 8));
            // Calendar months are zero-based
            birthday.set(year, month - 1, day);

            int years = AFCommonUtils.calcAge(birthday, System.currentTimeMillis());
            strName = String.format("%s, %d", _friendEntity.getNickname(), years);
        }
        else {
            strName = _friendEntity.getNickname();
        }
        _textName.setText(strName);


        _textBio.setText(_friendEntity.getBio());
        // isEmpty is called on getBio, so it must not return null here; an empty bio hides the
        // text view.
        _textBio.setVisibility(_friendEntity.getBio().isEmpty()?View.GONE:View.VISIBLE);

        notifyIntimacyChanged();

        // Asks for fresh details of the looked-at friend; the mediator refreshes photo and
        // intimacy when FriendDetailChanged arrives.
        AFFacade.get().sendAsyncNotification("JOB_FRIEND_PULL_DETAIL", friendProxy.getLookingUID());

        // A completed slide-right gesture closes the screen without the closing animation.
        new AFSlipRightHelper(getActivity(), _root, _parentView, null).setOnSlipEndListener(
                new AFSlipRightHelper.OnSlipEndListener() {
                    @Override
                    public void onSlipEnd() {
                        FriendDetailFragment.cancel(false);
                    }
                }
        ).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new mediator is registered on every resume under the same fixed name and is removed
        // only in onDestroyView.
        AFFacade.get().registerMediator(new FriendDetailViewer(this));
        // HOME_UI_DISABLE here is undone by HOME_UI_ENABLE in onDestroyView.
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
        // The keyboard-hide request is sent 250 ms after resume rather than at once.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendUINotification("CHAT_UI_HIDE_KEYBOARD");
            }
        }, 250);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(FriendDetailViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(FriendDetailViewer.NAME);
    }

    // ============= Event ============================================================

    @OnClick(R.id.friend_detail_btn_delete)
    public void onUnmatchClicked(View view) {
        // Unmatch asks for confirmation first; a touch outside does not dismiss the sheet.
        AFConfirmSheet sheet = new AFConfirmSheet(getActivity());
        sheet.setCanceledOnTouchOutside(false);
        sheet.show();
        sheet.setOnConfirmListener(new AFConfirmSheet.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AFFriendData friendProxy = AFFacade.getFriendData();

                // The delete request goes out before the spinner shows. The user cannot cancel the
                // spinner; it stays until the mediator calls notifySendDeleteOkay or
                // notifySendDeleteFailed.
                AFFacade.get().sendAsyncNotification(
                        "FRIEND_SEND_DELETE",
                        friendProxy.getLookingUID()
                );

                _progress = new ProgressDialog(getActivity());
                _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progress.setIndeterminate(false);
                _progress.setCancelable(false);

                _progress.show();
            }
        });
    }

    @OnClick(R.id.friend_detail_btn_clear_conversation)
    public void onClearClicked(View view) {
        AFConfirmSheet sheet = new AFConfirmSheet(getActivity());
        sheet.setCanceledOnTouchOutside(false);
        sheet.show();

        sheet.setOnConfirmListener(new AFConfirmSheet.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AFFriendData friendProxy = AFFacade.getFriendData();
                // Clearing history shows no spinner and gets no result back in this class.
                AFFacade.get().sendAsyncNotification("msg_clear_history", friendProxy.getLookingUID());
            }
        });
    }

    @OnClick(R.id.friend_detail_btn_report)
    public void onReportClicked(View view) {
        AFReportActionSheet actionSheet = new AFReportActionSheet(getActivity());
        actionSheet.setCanceledOnTouchOutside(false);

        actionSheet.show();
        actionSheet.setOnConfirmListener(new AFReportActionSheet.OnConfirmListener() {

            @Override
            public void onConfirm(String button) {
                AFFriendData friendProxy = AFFacade.getFriendData();
                // The chosen label goes out with the UID as the report. The same label is then
                // mapped to a statistics type, and any label other than Porn, Violence or Offence
                // is counted as others.
                AFFacade.get().sendAsyncNotification("reportfri", button, friendProxy.getLookingUID());

                AFStatType.REPORT_TYPE t = AFStatType.REPORT_TYPE.REPORT_TYPE_OTHERS;
                switch (button) {
                    case "Porn":
                        t = AFStatType.REPORT_TYPE.REPORT_TYPE_PORN;
                        break;
                    case "Violence":
                        t = AFStatType.REPORT_TYPE.REPORT_TYPE_VIOLENCE;
                        break;
                    case "Offence":
                        t = AFStatType.REPORT_TYPE.REPORT_TYPE_OFFENCE;
                        break;
                }
                AFFacade.get().sendNotification("stat_report_friend", t);

                _progress = new ProgressDialog(getActivity());
                _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progress.setIndeterminate(false);
                _progress.setCancelable(false);
                _progress.show();

                // The report spinner closes itself after 1000 ms whether or not a reply has come;
                // a reportfri_failure reply instead reaches notifyReportFailed.
                MainThread.runDelay(new Runnable() {
                    @Override
                    public void run() {
                        _progress.cancel();
                    }
                }, 1000);
            }

            @Override
            public void onConfirm2() {

                AFReportOtherActionSheet otherActionSheet = new AFReportOtherActionSheet(getActivity());
                otherActionSheet.setCanceledOnTouchOutside(false);
                otherActionSheet.show();

                otherActionSheet.setOnConfirmListener(new AFReportOtherActionSheet.OnConfirmListener() {

                    @Override
                    public void onConfirm(String button) {
                        AFFriendData friendProxy = AFFacade.getFriendData();
                        AFFacade.get().sendAsyncNotification("reportfri", button, friendProxy.getLookingUID());
                        AFFacade.get().sendNotification("stat_report_friend", AFStatType.REPORT_TYPE.REPORT_TYPE_OTHERS);
                        _progress = new ProgressDialog(getActivity());
                        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        _progress.setIndeterminate(false);
                        _progress.setCancelable(false);
                        _progress.show();

                        MainThread.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                _progress.cancel();
                            }
                        }, 1000);
                    }
                });
            }
        });
    }

    @OnClick(R.id.friend_detail_btn_intimacy)
    public void onIntimacyClicked(View view) {
        // The intimacy and statistics screens are shown over this screen's root.
        IntimacyFragment.show(_root);
    }

    @OnClick(R.id.friend_detail_btn_statistics)
    public void onStatisticsClicked(View view) {
        FriendStatisticsFragment.show(_root);
    }

    @OnClick(R.id.friend_detail_btn_close)
    public void onCloseClicked(View view) {
        // _unmatched is set only by notifyReceiveDeleteOkay.
        if (_unmatched) {
            forceCancel();
        }
        else {
            cancel(true);
        }
    }


    // =========================== Notification ================================================

    public void notifyPhotoChanged() {
        // Prefers the large photo and falls back to the avatar. The path shown last is kept in the
        // image view's tag, so the same path is not loaded twice. With no looked-at friend, or
        // both paths empty, the image is left as it is.
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
        AFFriendData friendProxy = AFFacade.getFriendData();
        AFEntityFriend f = friendProxy.getLookingEntity();
        if (null != f) {

            String photo = f.getLargeFile();

            if (photo.isEmpty()) {
                photo = f.getAvatarFile();
            }

            if (!photo.isEmpty()) {
                String oldPhoto = (String) _imagePhoto.getTag();
                if (!photo.equals(oldPhoto)) {
                    bitmapUtils.display(_imagePhoto, photo);
                    _imagePhoto.setTag(photo);
                }
            }
        }
    }

    public void notifySendDeleteFailed() {
        // Only the spinner from the latest confirm is closed, since each confirm replaces
        // _progress; an alert then reports the failure.
        if (null != _progress) {
            _progress.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dlg_del_account_failed);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public void notifySendDeleteOkay() {
        if (null != _progress) {
            _progress.cancel();
        }
    }

    public void notifyReceiveDeleteOkay() {
        // Marks the friend as gone and shows the unmatched banner with the nickname. All five
        // action buttons are disabled, and closing then goes through forceCancel.
        _unmatched = true;
        _layoutDelete.setVisibility(View.VISIBLE);
        _textUnmatchedTip.setText(_friendEntity.getNickname() + " " + getString(R.string.friend_detail_unmatched_tip));
        _btnIntimacy.setEnabled(false);
        _btnStatistics.setEnabled(false);
        _btnReport.setEnabled(false);
        _btnClear.setEnabled(false);
        _btnDelete.setEnabled(false);
    }

    public void notifyReportFailed() {
        if (_progress.isShowing()){
            _progress.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("report friend failed. it may be not exist.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public void notifyIntimacyChanged() {
        AFAccountData accountProxy = AFFacade.getAccountData();
        AFFriendData friendProxy = AFFacade.getFriendData();

        AFEntityFriend friend = friendProxy.getLookingEntity();
        if (null != friend) {
            // Below the danger limit, the value is drawn as secondary progress with the primary
            // bar at zero and the label in the danger color. For example, limit 20 and intimacy 15
            // show a secondary bar of 15. At or above the limit it is drawn as primary progress in
            // the theme color.
            if (friend.getIntimacy() < accountProxy.getIntimacyDangerLimit()) {
                _progressIntimacy.setProgress(0);
                _progressIntimacy.setSecondaryProgress(friend.getIntimacy());
                _textIntimacy.setTextColor(getResources().getColor(R.color.afs_intimacy_danger));
            }
            else {
                _progressIntimacy.setProgress(friend.getIntimacy());
                _textIntimacy.setTextColor(getResources().getColor(R.color.afs_theme_color));
            }
            _textIntimacy.setText(getResources().getString(R.string.contact_level) + ":" + friend.getIntimacy());
        }
    }

    /**
     * Static so the static cancel methods can pass it to the fragment helper; nulled on every
     * cancel.
     */
    private static FrameLayout _root;

    @ViewInject(R.id.friend_detail_layout_photo)
    private FrameLayout _layoutPhoto;

    @ViewInject(R.id.friend_detail_photo)
    private ImageView _imagePhoto;

    @ViewInject(R.id.friend_detail_ic_gender)
    private ImageView _icGender;

    @ViewInject(R.id.friend_detail_text_name)
    private TextView _textName;

    @ViewInject(R.id.friend_detail_text_bio)
    private TextView _textBio;

    @ViewInject(R.id.friend_detail_intimacy_progress)
    private ProgressBar _progressIntimacy;

    @ViewInject(R.id.friend_detail_intimacy_text)
    private TextView _textIntimacy;

    @ViewInject(R.id.friend_detail_scrollview)
    private ScrollView _scrollView;

    @ViewInject(R.id.friend_detail_btn_intimacy)
    private Button _btnIntimacy;

    @ViewInject(R.id.friend_detail_btn_statistics)
    private Button _btnStatistics;

    @ViewInject(R.id.friend_detail_btn_report)
    private Button _btnReport;

    @ViewInject(R.id.friend_detail_btn_clear_conversation)
    private Button _btnClear;

    @ViewInject(R.id.friend_detail_btn_delete)
    private Button _btnDelete;

    @ViewInject(R.id.friend_detail_layout_delete)
    private RelativeLayout _layoutDelete;

    @ViewInject(R.id.friend_detail_delete_content)
    private TextView _textUnmatchedTip;

    @ViewInject(R.id.friend_detail_btn_close)
    private Button _btnClose;

    /**
     * Kept across fragment instances until cancel or forceCancel clears it, which lets a reshown
     * screen tell that the friend was removed meanwhile.
     */
    private static AFEntityFriend _friendEntity;

    /**
     * Spinner of the latest confirmed delete or report; null until the first confirm.
     */
    private ProgressDialog _progress;

    /**
     * Set by show and cleared by cancel; it is also passed to the slip helper.
     */
    private static ViewGroup _parentView;

    /**
     * Chooses forceCancel over cancel(true) when closing.
     */
    private boolean _unmatched = false;
}
