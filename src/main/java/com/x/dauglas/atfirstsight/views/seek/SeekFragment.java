/*
 * Drives the seek page of a view pager through three screens (idle home, waiting and seeking) by
 * showing, hiding and sliding one shared set of views. Button clicks send named notifications
 * through AFFacade, and the public notify methods here switch the screen, run the seeking text
 * timer, update the friend badge and show dialogs. _viewState records the current screen, so a
 * repeat call only resets the toggles, and _animatorSet holds the one layout animation in flight
 * so that a new screen can cancel it. bind must supply the HomeFragment before onCreateView runs,
 * because the tutorial, the clicks and every screen change reach the view pager through it.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.readystatesoftware.viewbadger.BadgeView;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.AFProxyTip;
import com.x.dauglas.atfirstsight.main.models.AFWaitData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.FeatureChecker;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.fragments.HomeFragment;
import com.x.dauglas.atfirstsight.views.seek.tutorial.SeekTutorial;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.LocalDisplay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class SeekFragment extends Fragment {

    /**
     * The annotated views below are filled in by ViewUtils.inject in onCreateView from the ids in
     * their annotations, and they are null until that call.
     */
    @ViewInject(R.id.seek_button_wait)
    private ToggleButton _toggleWait;

    @ViewInject(R.id.seek_text_1)
    private TextView _text1;

    @ViewInject(R.id.seek_text_2)
    private TextView _text2;

    @ViewInject(R.id.seek_text_3)
    private TextView _text3;

    @ViewInject(R.id.seek_text_1_waiting)
    private TextView _text1_waiting;

    @ViewInject(R.id.seek_text_5)
    private TextView _text5;

    @ViewInject(R.id.seek_button_seek)
    private ToggleButton _toggleSeek;

    @ViewInject(R.id.seek_layout_top)
    private RelativeLayout _layoutActionbar;

    @ViewInject(R.id.seek_layout)
    private RelativeLayout _seek_layout;

    @ViewInject(R.id.seek_layout_tips)
    private RelativeLayout _seek_layout_tips;

    @ViewInject(R.id.seek_sync_progress)
    private ProgressBar _progressSync;

    @ViewInject(R.id.seek_text_tip)
    private TextView _textTip;

    @ViewInject(R.id.seek_text_author)
    private TextView _textTipAuthor;

    @ViewInject(R.id.stars_container)
    private FrameLayout _stars_container;

    @ViewInject(R.id.stars)
    private ImageView _stars;

    @ViewInject(R.id.seek_setting_ic_event)
    private ImageView _icEventBall;

    @ViewInject(R.id.seek_badge)
    private ImageView _icBadge;

    /**
     * Badge drawn on _icBadge. It is created in onCreateView and its text and visibility are set
     * only by displayBadge.
     */
    private BadgeView _badgeFriend = null;



    /**
     * Text size in sp used for both the tip and its author when the tip text is longer than 500
     * characters.
     */
    private float _textSizeOfTips = 13;

    /**
     * Default tip text size in sp, taken once from _textTip the first time the seeking screen
     * shows; 0 means it is not taken yet. Example: a 42 px size at density 3.0 gives 14.
     */
    private float _savedTextSize = 0;

    /**
     * Spinner shown from notifyFetchPermissionStart until the matching okay or fail call, which
     * nulls it; it is null when none is showing.
     */
    private ProgressDialog _progressDialog;

    /**
     * Stop-seeking dialog built by notifySeekStopping, kept so that its own buttons and
     * notifySeekStop can dismiss it.
     */
    private AlertDialog _dialog;

    private HomeFragment _homeFragment;

    private AFWaitingAnimation _waitingAnimation;

    private AFSeekingAnimation _seekingAnimation;

    private FrameLayout _instructionLayout;

    private SeekTutorial _tutorial;

    private GifImageView _gif;

    /**
     * Timer for the once-a-second dot updates while seeking. A new one is made on each
     * notifySeekStart, since a cancelled java.util.Timer cannot schedule again.
     */
    private Timer _timer;

    /**
     * Tick counter read by notifySeeking; reset to 0 whenever a seek starts so that the dots
     * restart at one.
     */
    private int _dots;

    /**
     * The single running screen transition; each notify*Views method cancels it before building
     * its own.
     */
    private AnimatorSet _animatorSet;

    /**
     * Screen now shown: -1 before the first screen, 0 home, 1 waiting, 2 seeking. The -1 value
     * makes the first home or waiting screen snap into place with no animation.
     */
    private int _viewState = -1;

    public SeekFragment() {

    }

    /**
     * Stores the owning HomeFragment and returns this so it can be chained after the constructor.
     * Call it before the views are created, as onCreateView and every click handler use
     * _homeFragment.
     */
    public SeekFragment bind(HomeFragment homeFragment) {
        _homeFragment = homeFragment;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.viewpager_seek, container, false);
        // Injection must run before any field view is touched; it also wires the @OnClick handlers
        // in this class to their views.
        ViewUtils.inject(this, view);

        _gif = (GifImageView)view.findViewById(R.id.seek_async_gif);
        // The badge needs _icBadge, which is non-null only after the injection above.
        _badgeFriend = new BadgeView(getActivity(), _icBadge);
        _badgeFriend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
        _badgeFriend.setTypeface(Typeface.DEFAULT);
        _badgeFriend.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // Sets the event dot from the current EventData as soon as the views exist.
        this.notifyEventChanged();

        // The instruction overlay is inflated without attaching and handed to SeekTutorial
        // together with the page view.
        _instructionLayout = (FrameLayout)inflater.inflate(R.layout.viewpager_seek_instruction, container, false);
        _tutorial = new SeekTutorial(getActivity(), _instructionLayout, view, _homeFragment);
        _waitingAnimation = new AFWaitingAnimation(getActivity());
        _seekingAnimation = new AFSeekingAnimation(getActivity(), _stars_container, _stars);

        // Posted so that it runs after the page is laid out; notifyHomeViews and the tutorial read
        // view heights, which are zero before layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                _tutorial.initial();

                AFWaitData waitDataAgent = AFFacade.getWaitAgent();
                // Picks the first screen from the wait agent: when idle the home screen is shown,
                // and when a wait is already running the waiting instruction is opened, with a
                // null animation replaced by a new stored one.
                if (!waitDataAgent.isRunning()){
                    notifyHomeViews();
                } else {
                    _tutorial.openWaitingInstruction(_waitingAnimation == null ? (_waitingAnimation = new AFWaitingAnimation(getActivity())) : _waitingAnimation);
                }

                // Runs 200 ms later and returns at once when the auto-match jump was already done
                // or EventData reports register.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventData eventData = AFFacade.getEventData();
                        AFGPSAgent agent = AFFacade.getGPSAgent();

                        if (eventData.isAutoMatchEventJump() || eventData.isRegister()) {
                            return;
                        }

                        // With nearby schools, both auto-match flags are marked read and the
                        // auto-match UI is shown without animation. With none, the user is asked
                        // to enable location when the GPS agent reports it off, and the agent is
                        // flagged either way.
                        if (eventData.getNearbySchoolList().size() > 0) {
                            eventData.readAutoMatchEvent();
                            eventData.readAutoMatchEventJump();
                            AFFacade.get().sendNotification("EVENT_AUTOMATCH_UI_SHOW_NO_ANIM");
                        } else {
                            if (!agent.checkEnable()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("at First Sight wants to use your location. This will allow you to view local events. Please change your Location mode to High accuracy or Batter saving.");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // OK opens the system location settings; Cancel only
                                        // closes the dialog.
                                        startActivity(intent);
                                    }
                                });

                                builder.setNegativeButton("Cancel", null);
                                builder.create().show();
                            }

                            agent.setAlreadyToJump(true);
                        }
                    }
                }, 200);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.d("seekFragment onResume");

        // Each resume asks for a state check, refreshes the badge, registers a new SeekViewer
        // built on this fragment as a mediator and requests an auto update.
        AFFacade.get().sendAsyncNotification("home_check_state");
        displayBadge();
        AFFacade.get().registerMediator(new SeekViewer(this));

        AFFacade.get().sendNotification("AUTOUPDATE");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the mediator named "SeekView" and stops the seeking timer, so no tick runs after
        // the fragment is gone.
        AFFacade.get().removeMediator("SeekView");

        if (_timer != null)
            _timer.cancel();
    }

    @OnClick(R.id.seek_button_setting)
    public void onSettingButtonClicked(View view) {
        LogUtils.d("OnSettingClick");
        _homeFragment.openSetting();

    }

    @OnClick(R.id.seek_button_friend)
    public void onFriendButtonClicked(View view) {
        _homeFragment.openFriend();
    }

    @OnClick({
            R.id.seek_text_2_view,
            R.id.seek_text_tip_background,
            R.id.seek_text_5
    })
    public void onTipTouch(View view) {
        // Tapping the tip area swaps in another tip only while seeking, and the same length rule
        // as notifySeekingViews picks the text size.
        if (_toggleSeek.isChecked()) {
            AFFacade.getTipProxy();
            String[] texts = AFBranch.get().getTip();
            _textTip.setText(texts[0]);
            _textTipAuthor.setText(texts[1]);

            // Example: a 620-character tip drops both texts to 13 sp, while a 200-character tip
            // returns them to the saved default size.
            if (texts[0].length() > 500) {
                _textTip.setTextSize(_textSizeOfTips);
                _textTipAuthor.setTextSize(_textSizeOfTips);
            } else {
                _textTip.setTextSize(_savedTextSize);
                _textTipAuthor.setTextSize(_savedTextSize);
            }
        }
    }

    @OnClick(R.id.seek_button_wait)
    public void onWaitClick(View view) {

        // Both toggles ignore clicks for one second after any wait click.
        buttonMultipleClickFix();

        // While seeking, the click has already flipped the wait toggle, so it is flipped back and
        // nothing is sent.
        if (_toggleSeek != null && _toggleSeek.isChecked()) {
            _toggleWait.setChecked(_toggleWait.isChecked() ? false : true);
            return;
        }

        ToggleButton toggleButton = (ToggleButton)view;

        if (toggleButton.isChecked()) {
            TutorialData tutorialData = AFFacade.getTutorialData();
            // Paging is locked while waiting is switched on, unless isDisplayTutorialWaiting
            // returns true.
            if (!tutorialData.isDisplayTutorialWaiting())
                _homeFragment.getViewPager().setCanFlipping(false);

            // Set before the feature check, so it stays set even when the check fails below.
            AFFacade.getFacebookData().setNextCommand("WAIT_START");

            // If the feature check fails, the toggle is unchecked again, flipping is enabled again
            // and WAIT_START is never sent.
            FeatureChecker checker = FeatureChecker.register(true, true);
            if (checker != null && !checker.isOkay()) {
                toggleButton.setChecked(false);
                _homeFragment.getViewPager().setCanFlipping(true);
            } else {

                AFFacade.get().sendNotification("stat_wait_switch", AFStatType.SWITCH_TYPE.SWITCH_TYPE_ON);
                AFFacade.get().sendNotification("WAIT_START");
            }

        } else {

            // Switching off logs the statistic and stops waiting, but this handler does not change
            // the layout itself.
            AFFacade.get().sendNotification("stat_wait_switch", AFStatType.SWITCH_TYPE.SWITCH_TYPE_OFF);
            AFFacade.get().sendNotification("WAIT_STOP");
        }
    }

    @OnClick(R.id.seek_button_seek)
    public void onSeekClick(View view) {
        LogUtils.d("OnSeekClick");

        ToggleButton toggleButton = (ToggleButton)view;
        // The seek toggle stays disabled until resetSeekButton, notifySeekFailure,
        // notifySeekStartFailed or notifyHomeViews enables it again.
        toggleButton.setEnabled(false);

        if (toggleButton.isChecked()) {

            // This handler does not switch screens on start; notifySeekStart and
            // notifySeekingViews do that.
            AFFacade.get().sendAsyncNotification("SEEK_START");

        } else {
            // Stopping unlocks paging at once, then sends SEEK_STOP and logs the switch-off
            // statistic.
            _homeFragment.getViewPager().setCanFlipping(true);

            AFFacade.get().sendAsyncNotification("SEEK_STOP");

            AFFacade.get().sendNotification("stat_seek_switch", AFStatType.SWITCH_TYPE.SWITCH_TYPE_OFF);
        }

    }

    /**
     * Both wait callbacks only switch screens; the toggle states are set inside the screen
     * methods.
     */
    public void notifyStartWaiting() {
        LogUtils.d("SEEK_Fragment: start waiting");

        this.notifyWaitingViews();
    }

    public void notifyStopWaiting() {
        LogUtils.d("SEEK_Fragment: Stop waiting");

        this.notifyHomeViews();
    }

    public void notifyNotificationChanged() {
        displayBadge();
    }

    /**
     * Called once a second by the seek timer. It appends one to three dots, cycling with _dots: 0
     * gives one dot, 1 gives two, 2 gives three and 3 gives one again.
     */
    public void notifySeeking() {
        AFProxyTip tipProxy = AFFacade.getTipProxy();
        String str = tipProxy.getSeekingRandomString();

        int dots = 1 + (_dots % 3);

        for (int i = 0; i < dots; ++i) {
            str = str + ".";
        }

        _text5.setText(str);

        ++_dots;
    }

    /**
     * For an asynchronous seek it sets the seeking tip from a string resource, restarts the dot
     * cycle and shows the gif.
     */
    public void notifySeekAsyncBegin() {
        AFProxyTip proxyTip = AFFacade.getTipProxy();
        proxyTip.setSeekingTip(getString(R.string.seek_async_tip_text));

        _dots = 0;

        _gif.setVisibility(View.VISIBLE);
    }

    /**
     * The plain start instead resets the seeking string, restarts the dots and hides the gif.
     */
    public void notifySeekBegin() {
        AFProxyTip proxyTip = AFFacade.getTipProxy();
        proxyTip.resetSeekingString();

        _dots = 0;

        _gif.setVisibility(View.GONE);
    }

    /**
     * Stops the dot timer and hides the gif, leaving the screen layout as it is.
     */
    public void notifySeekEnded() {
        if (_timer != null)
            _timer.cancel();

        _gif.setVisibility(View.GONE);
    }

    /**
     * Re-enables the seek button and returns to the waiting or home screen, then after 700 ms
     * shows an error dialog chosen by code.
     */
    public void notifySeekFailure(int code) {
        _toggleSeek.setEnabled(true);

        this.notifyUIReset();

        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                String title = null, content = null;
                // Codes -1 and -2 both report the camera, -3 the network and -5 audio recording.
                // Any other code, -4 included, gives the generic session room message.
                switch (code) {
                    case -1:
                        title = "Can't open camera";
                        content = "please check permission";
                        break;
                    case -2:
                        title = "Can't open camera";
                        content = "please check permission";
                        break;
                    case -3:
                        title = "Could not Connect";
                        content = "please check network.";
                        break;
                    case -5:
                        title = "Can't open audioRecord";
                        content = "please check permission.";
                        break;
                    default:
                        title = "error";
                        content = "can't create session room";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(content);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        }, 700);
    }

    /**
     * Stops the timer and shows the idle screen that matches the wait agent: waiting if it is
     * running, home otherwise.
     */
    public void notifyUIReset() {
        if (_timer != null) {
            _timer.cancel();
        }

        AFWaitData waitDataAgent = AFFacade.getWaitAgent();
        if (waitDataAgent.isRunning()) {
            this.notifyWaitingViews();
        } else {
            this.notifyHomeViews();
        }
    }

    /**
     * Cancels any earlier timer and starts a new one whose first tick comes after one second and
     * then every second. Each tick hands notifySeeking to MainThread.run, since the TimerTask
     * itself runs on the Timer's background thread.
     */
    public void notifySeekStart() {
        if (_timer != null)
            _timer.cancel();
        _timer = new Timer("seeking");
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {

                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        notifySeeking();
                    }
                });
            }
        }, 1000, 1000);

        // Reset after scheduling, which is still before the first tick one second later.
        _dots = 0;

        notifySeekingViews();

    }

    public void resetSeekButton() {
        _toggleSeek.setEnabled(true);
    }

    /**
     * Undoes a failed start: unchecks and re-enables the seek toggle, unlocks paging and shows the
     * current FeatureChecker's dialog if there is one.
     */
    public void notifySeekStartFailed() {
        _toggleSeek.setChecked(false);
        _toggleSeek.setEnabled(true);

        _homeFragment.getViewPager().setCanFlipping(true);

        FeatureChecker checker = AFFacade.getFeatureChecker();
        if (checker != null)
            checker.showDialog();
    }

    public void notifySeekStop() {

        // The toggle is disabled during the switch and re-enabled by resetSeekButton at the end.
        _toggleSeek.setEnabled(false);

        _homeFragment.getViewPager().setCanFlipping(true);

        if (_timer != null)
            _timer.cancel();

        AFWaitData waitAgent = AFFacade.getWaitAgent();
        if (waitAgent.isRunning()) {
            notifyWaitingViews();
        } else {
            notifyHomeViews();
        }

        resetSeekButton();

        // Any open stop-seeking dialog is closed last, since seeking has ended.
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
    }

    public void notifyResumeSeekingUI() {
        notifySeekingViews();
    }

    /**
     * Guards against double taps: both toggles stop taking clicks and become clickable again after
     * 1000 ms through MainThread.runDelay.
     */
    private void buttonMultipleClickFix() {
        _toggleWait.setClickable(false);
        _toggleSeek.setClickable(false);

        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                _toggleWait.setClickable(true);
                _toggleSeek.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Shows the idle home screen. The toggles are unchecked, the seek toggle enabled and paging
     * unlocked on every call, but the layout work below runs only when home is not already shown.
     */
    public void notifyHomeViews() {
        boolean firstNotify = false;

        _homeFragment.getViewPager().setCanFlipping(true);

        _toggleWait.setChecked(false);
        _toggleSeek.setChecked(false);
        _toggleSeek.setEnabled(true);


        // Read before _viewState changes, so only the very first screen is placed without
        // animation.
        if (_viewState == -1)
            firstNotify = true;

        if (_viewState == 0) {
            return;
        }

        _viewState = 0;

        // Cancelling an AnimatorSet also fires its onAnimationEnd, so the earlier screen's
        // instruction still opens.
        if (_animatorSet != null && _animatorSet.isRunning())
            _animatorSet.cancel();

        _text1_waiting.setVisibility(View.INVISIBLE);
        _seek_layout_tips.setVisibility(View.INVISIBLE);
        _text5.setVisibility(View.INVISIBLE);
        _gif.setVisibility(View.INVISIBLE);
        _textTipAuthor.setVisibility(View.INVISIBLE);

        _layoutActionbar.setVisibility(View.VISIBLE);
        _toggleWait.setVisibility(View.VISIBLE);
        _toggleSeek.setVisibility(View.VISIBLE);
        _text1.setVisibility(View.VISIBLE);
        _text2.setVisibility(View.VISIBLE);
        _text3.setVisibility(View.VISIBLE);
        _text2.setText(R.string.seek_text_2);

        // Both background animations stop on the home screen.
        _seekingAnimation.stopAnimation();
        _waitingAnimation.waitingAnimeStop();

        final boolean finalFirstNotify = firstNotify;
        // Positions need measured heights, so they are computed in a runnable posted to _text3.
        _text3.post(new Runnable() {
            @Override
            public void run() {

                float _text3MarginExtra = 0;

                // Only on API 21 and later is _text1's extra line spacing added, lifting _text1
                // and _text1_waiting slightly higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _text3MarginExtra = _text1.getLineSpacingExtra();
                }

                // The column is centred on _text2: a 1000 px layout and a 60 px _text2 give y =
                // 470. _toggleWait sits 15dp above that, _toggleSeek 15dp below _text2, _text3
                // 20dp below _toggleSeek, and _text1 just above _toggleWait.
                float y = (_seek_layout.getHeight() / 2) - (_text2.getHeight() / 2);

                // The first screen is placed directly and opens the home instruction at once;
                // later ones slide over 500 ms and open it when the set ends.
                if (finalFirstNotify) {
                    _text2.setY(y);
                    _text2.setAlpha(1);
                    _toggleWait.setY(y - _toggleWait.getHeight() - LocalDisplay.dp2px(15));
                    _toggleSeek.setY(y + _text2.getHeight() + LocalDisplay.dp2px(15));

                    _text1.setY(y - _toggleWait.getHeight() - LocalDisplay.dp2px(15) - _text1.getHeight() - _text3MarginExtra);
                    _text1_waiting.setY(y - _toggleWait.getHeight() - LocalDisplay.dp2px(15) - _text1_waiting.getHeight() - _text3MarginExtra);
                    _text3.setY(y + _text2.getHeight() + LocalDisplay.dp2px(15) + _toggleSeek.getHeight() + LocalDisplay.dp2px(20));

                    _tutorial.openHomeInstruction();
                } else {

                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_text2, "y", y);
                    ObjectAnimator objectAnimator2_1 = ObjectAnimator.ofFloat(_text2, "alpha", 1f);
                    ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(_toggleWait, "y", y - _toggleWait.getHeight() - LocalDisplay.dp2px(15));
                    ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(_toggleSeek, "y", y + _text2.getHeight() + LocalDisplay.dp2px(15));
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(_text1, "y", y - _toggleWait.getHeight() - LocalDisplay.dp2px(15) - _text1.getHeight() - _text3MarginExtra);
                    ObjectAnimator objectAnimator1_w = ObjectAnimator.ofFloat(_text1_waiting, "y", y - _toggleWait.getHeight() - LocalDisplay.dp2px(15) - _text1_waiting.getHeight() - _text3MarginExtra);
                    ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(_text3, "y", y + _text2.getHeight() + LocalDisplay.dp2px(15) + _toggleSeek.getHeight() + LocalDisplay.dp2px(20));

                    _animatorSet = new AnimatorSet().setDuration(500);
                    _animatorSet.play(objectAnimator2);
                    _animatorSet.play(objectAnimator2_1);
                    _animatorSet.play(objectAnimator3);
                    _animatorSet.play(objectAnimator4);
                    _animatorSet.play(objectAnimator1);
                    _animatorSet.play(objectAnimator1_w);
                    _animatorSet.play(objectAnimator5);
                    _animatorSet.start();

                    // Added after start, which still catches the end callback because the set
                    // finishes on a later frame.
                    _animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            _tutorial.openHomeInstruction();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Shows the waiting screen. Every call cancels the seek timer and sets the toggles, and paging
     * is unlocked when isDisplayTutorialWaiting is true, the mirror of the lock in onWaitClick;
     * the rest is skipped if waiting is already shown.
     */
    public void notifyWaitingViews() {

        if (_timer != null) {
            _timer.cancel();
        }

        TutorialData tutorialData = AFFacade.getTutorialData();
        if (tutorialData.isDisplayTutorialWaiting())
            _homeFragment.getViewPager().setCanFlipping(true);

        boolean firstNotify = false;

        _toggleWait.setChecked(true);
        _toggleSeek.setChecked(false);

        if (_viewState == -1)
            firstNotify = true;

        if (_viewState == 1) {
            return;
        }

        _viewState = 1;

        if (_animatorSet != null && _animatorSet.isRunning())
            _animatorSet.cancel();

        _text1.setVisibility(View.INVISIBLE);
        _text3.setVisibility(View.INVISIBLE);
        _seek_layout_tips.setVisibility(View.INVISIBLE);
        _text5.setVisibility(View.INVISIBLE);
        _gif.setVisibility(View.INVISIBLE);
        _textTipAuthor.setVisibility(View.INVISIBLE);

        _layoutActionbar.setVisibility(View.VISIBLE);
        _toggleWait.setVisibility(View.VISIBLE);
        _toggleSeek.setVisibility(View.VISIBLE);
        _text2.setVisibility(View.VISIBLE);
        _text2.setText(R.string.seek_text_2_waiting);
        // _text1_waiting starts transparent and fades in as it slides into place.
        _text1_waiting.setAlpha(0);
        _text1_waiting.setVisibility(View.VISIBLE);

        _seekingAnimation.stopAnimation();

        final boolean finalFirstNotify = firstNotify;

        // New params replace the ones from the layout file, dropping its RelativeLayout rules, so
        // _text1_waiting is placed only by the setY calls below.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        _text1_waiting.setLayoutParams(lp);

        _text1_waiting.post(new Runnable() {
            @Override
            public void run() {


                // _text1MarginExtra stays 0. The stack starts at the action bar's bottom:
                // _toggleWait goes below _text1_waiting, plus 15dp on API 21+, then _text2 and
                // _toggleSeek each 15dp lower. Example: a 150 px bar, an 80 px _text1_waiting and
                // 15dp as 45 px put _toggleWait at 275.
                float y = 0f, _text1MarginExtra = 0f;

                y = _layoutActionbar.getHeight();

                if (finalFirstNotify) {
                    _text1_waiting.setY(y - _text1MarginExtra);
                    _text1_waiting.setAlpha(1);

                    y += _text1_waiting.getHeight();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        y += LocalDisplay.dp2px(15);
                    }

                    _toggleWait.setY(y);
                    // _text1 is kept just above _toggleWait although hidden, so it is in place for
                    // the next home screen.
                    _text1.setY((y - _text1.getHeight() - LocalDisplay.dp2px(15) - _text1MarginExtra));
                    _text2.setY((y += (_toggleWait.getHeight() + LocalDisplay.dp2px(15))));
                    _toggleSeek.setY((y += (_text2.getHeight() + LocalDisplay.dp2px(15))));
                    _text3.setY(_toggleSeek.getHeight() + y + LocalDisplay.dp2px(15));

                } else {
                    ObjectAnimator objectAnimation1 = ObjectAnimator.ofFloat(_text1_waiting, "y", y - _text1MarginExtra);
                    ObjectAnimator objectAnimation1_1 = ObjectAnimator.ofFloat(_text1_waiting, "alpha", 1f);

                    y += _text1_waiting.getHeight();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        y += LocalDisplay.dp2px(15);
                    }
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_toggleWait, "y", y);
                    ObjectAnimator objectAnimation1_2 = ObjectAnimator.ofFloat(_text1, "y", (y - _text1.getHeight() - LocalDisplay.dp2px(15) - _text1MarginExtra));
                    ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(_text2, "y", (y += (_toggleWait.getHeight() + LocalDisplay.dp2px(15))));
                    ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(_toggleSeek, "y", (y += (_text2.getHeight() + LocalDisplay.dp2px(15))));
                    ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(_text3, "y", (y + _toggleSeek.getHeight() + LocalDisplay.dp2px(15)));

                    // Later waiting screens slide over 800 ms and open the waiting instruction at
                    // the end.
                    _animatorSet = new AnimatorSet().setDuration(800);
                    _animatorSet.play(objectAnimation1_2);
                    _animatorSet.play(objectAnimation1);
                    _animatorSet.play(objectAnimation1_1);
                    _animatorSet.play(objectAnimator2);
                    _animatorSet.play(objectAnimator3);
                    _animatorSet.play(objectAnimator4);
                    _animatorSet.play(objectAnimator5);
                    _animatorSet.start();

                    _animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            _tutorial.openWaitingInstruction(_waitingAnimation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the seeking screen. Each call jumps the pager to page 1 without animation and checks
     * only the seek toggle; the rest runs once per entry, and unlike home and waiting there is no
     * snap-in first case.
     */
    public void notifySeekingViews() {
        _homeFragment.getViewPager().setCurrentItem(1, false);

        _toggleWait.setChecked(false);
        _toggleSeek.setChecked(true);

        if (_viewState == 2) {
            return;
        }

        _viewState = 2;

        if (_animatorSet != null && _animatorSet.isRunning())
            _animatorSet.cancel();

        // All but the seek toggle, the tip area, _text5 and the author are hidden, and the tip
        // area starts transparent so it can fade in.
        _layoutActionbar.setVisibility(View.INVISIBLE);
        _text1_waiting.setVisibility(View.INVISIBLE);
        _text1.setVisibility(View.INVISIBLE);
        _text2.setVisibility(View.INVISIBLE);
        _text3.setVisibility(View.INVISIBLE);
        _toggleWait.setVisibility(View.INVISIBLE);
        _gif.setVisibility(View.INVISIBLE);

        _toggleSeek.setVisibility(View.VISIBLE);
        _seek_layout_tips.setAlpha(0);
        _seek_layout_tips.setVisibility(View.VISIBLE);
        _text5.setVisibility(View.VISIBLE);
        _textTipAuthor.setVisibility(View.VISIBLE);

        AFProxyTip proxyTip = AFFacade.getTipProxy();
        proxyTip.resetSeekingString();
        _text5.setText(proxyTip.getSeekingRandomString());

        _textTip.setLineSpacing(8, 1);

        String[] texts = AFBranch.get().getTip();
        _textTip.setText(texts[0]);
        _textTipAuthor.setText(texts[1]);

        // The default size is taken only once, before any resizing, so later tips can return to
        // it.
        if (_savedTextSize == 0) {
            _savedTextSize = (_textTip.getTextSize() / DeviceUtils.SCREEN_DENSITY);
        }

        if (texts[0].length() > 500) {
            _textTip.setTextSize(_textSizeOfTips);
            _textTipAuthor.setTextSize(_textSizeOfTips);
        } else {
            _textTip.setTextSize(_savedTextSize);
            _textTipAuthor.setTextSize(_savedTextSize);
        }

        // The waiting animation stops while seeking.
        _waitingAnimation.waitingAnimeStop();

        _text5.post(new Runnable() {
            @Override
            public void run() {

                float y = 0, _text3MarginExtra = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _text3MarginExtra = _text1.getLineSpacingExtra();
                }

                // _toggleSeek moves right under the action bar with _text3 20dp below it. _text2,
                // _toggleWait, _text1 and _text1_waiting step upward above it while hidden,
                // keeping their spacing from the home layout.
                y = _layoutActionbar.getHeight();

                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(_toggleSeek, "y", y);
                ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(_text3, "y", y + LocalDisplay.dp2px(20) + _toggleSeek.getHeight());
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_text2, "y", y -= (LocalDisplay.dp2px(15) + _text2.getHeight()));
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(_toggleWait, "y", y -= (LocalDisplay.dp2px(15) + _toggleWait.getHeight()));

                ObjectAnimator objectAnimator2_1 = ObjectAnimator.ofFloat(_text1, "y", y - LocalDisplay.dp2px(20) - _text1.getHeight() - _text3MarginExtra);
                ObjectAnimator objectAnimator2_2 = ObjectAnimator.ofFloat(_text1_waiting, "y", y - LocalDisplay.dp2px(20) - _text1_waiting.getHeight() - _text3MarginExtra);

                ObjectAnimator objectAnimator3_1 = ObjectAnimator.ofFloat(_seek_layout_tips, "alpha", 1f);

                _animatorSet = new AnimatorSet().setDuration(800);

                _animatorSet.play(objectAnimator3);
                _animatorSet.play(objectAnimator4);
                _animatorSet.play(objectAnimator2);
                _animatorSet.play(objectAnimator1);
                _animatorSet.play(objectAnimator2_1);
                _animatorSet.play(objectAnimator2_2);
                _animatorSet.play(objectAnimator3_1);
                _animatorSet.start();

                _animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // After the slide, the tip area fills the gap between the seek toggle's
                        // bottom and _text5's top. A toggle at y 150 with height 120 and _text5 at
                        // 900 give height 630, placed at y 270.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_seek_layout_tips.getLayoutParams();
                        lp.height = (int)(_text5.getY() - (_toggleSeek.getY() + _toggleSeek.getHeight()));
                        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        _seek_layout_tips.setLayoutParams(lp);
                        _seek_layout_tips.setY(_toggleSeek.getHeight() + _toggleSeek.getY());

                        _tutorial.openSeekingInstruction(_seekingAnimation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

    }

    public void notifySyncBegin() {
        _progressSync.setVisibility(View.VISIBLE);
    }

    /**
     * The end of a sync also refreshes the badge.
     */
    public void notifySyncEnd() {
        _progressSync.setVisibility(View.GONE);
        displayBadge();
    }

    public void notifyEventChanged() {
        boolean show = false;
        EventData eventData = AFFacade.getEventData();

        // The event dot shows when an update exists that is not yet auto-update-read, or when the
        // auto-match is unread.
        if ((!eventData.isAutoUpdateRead() && eventData.isUpdate()) || !eventData.isAutoMatchRead()) {
            show = true;
        }

        _icEventBall.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void notifySeekInitial() {
        // Locks the seek toggle and paging while a seek is being set up.
        _toggleSeek.setEnabled(false);
        _homeFragment.getViewPager().setCanFlipping(false);
    }

    public void notifyFetchPermissionStart() {
        // Spinner that cannot be cancelled; only notifyFetchPermissionOkay or
        // notifyFetchPermissionFail dismisses it.
        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setIndeterminate(false);
        _progressDialog.setCancelable(false);
        _progressDialog.show();
    }

    public void notifyFetchPermissionOkay() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    public void notifyFetchPermissionFail() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        // The failure alert is built on AFFacade.getActivity(), with an empty title and its
        // message from a string resource.
        AlertDialog.Builder builder = new AlertDialog.Builder(AFFacade.getActivity());
        String title = "", content = getActivity().getString(R.string.seek_fetch_birthday_fail);

        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Badge priority: hidden when there are no friends; "new" when getNotBrowseFriend is above 0;
     * otherwise the unread message count, capped as "99+" above 99 (150 shows "99+", 42 shows
     * "42"); hidden when nothing is unread.
     */
    public void displayBadge() {

        AFFriendData feedback = AFFacade.getFriendData();
        List<AFEntityFriend> friends = feedback.getFriends();
        if (friends == null || friends.isEmpty()) {
            _badgeFriend.hide();
            return;
        }

        int c = feedback.getNotBrowseFriend();
        LogUtils.d("SEEK_FRAGMENT: not browse friend " + c);
        if (c > 0) {
            _badgeFriend.setText("new");
            _badgeFriend.show();
            return;
        }

        MessageData proxy = AFFacade.getMessageData();
        int total = proxy.getAllUnreadMessage();

        if (total > 0) {
            String text = "";

            if (total > 99) {
                text = String.valueOf("99+");
            } else {
                text = String.valueOf(total);
            }

            _badgeFriend.setText(text);
            _badgeFriend.show();

        } else {
            _badgeFriend.hide();
        }
    }

    public void notifySeekStopping() {
        // Asks whether to stop seeking in a custom dialog that cannot be cancelled, so one of its
        // two buttons must close it.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_stopseeking, null);

        TextView dialogTitle = ((TextView)layout.findViewById(R.id.dialog_stop_seeking_title));

        String gender = "him/her";
        AFSessionRoom session = AFFacade.getSessionRoom();
        UserInfo targetInfo = session.getTargetInfo();

        // Gender code 1 gives "him" and 2 gives "her"; any other code, or no target, keeps
        // "him/her" for the title's format placeholder.
        if (targetInfo != null) {
            switch (targetInfo.getGender()) {
                case 1:
                    gender = "him";
                    break;

                case 2:
                    gender = "her";
                    break;
            }
        }

        dialogTitle.setText(String.format(getString(R.string.dlg_stopseeking_title), gender));

        layout.findViewById(R.id.dialog_stop_seeking_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Yes stops seeking asynchronously and logs the switch-off statistic.
                AFFacade.get().sendAsyncNotification("SEEK_STOP");
                AFFacade.get().sendNotification("stat_seek_switch", AFStatType.SWITCH_TYPE.SWITCH_TYPE_OFF);

                _dialog.dismiss();
            }
        });

        layout.findViewById(R.id.dialog_stop_seeking_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No resumes seeking and re-shows the seeking screen; if the state is still
                // seeking, that call only sets the toggles and the page.
                AFFacade.get().sendAsyncNotification("SEEK_RESUME");
                notifyResumeSeekingUI();

                _dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setCancelable(false);

        // Stored before showing so that the button handlers and notifySeekStop can dismiss it.
        _dialog = builder.create();
        _dialog.show();
    }

}
