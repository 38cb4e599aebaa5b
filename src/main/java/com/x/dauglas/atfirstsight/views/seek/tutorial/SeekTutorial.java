/*
 * Shows three tutorial overlays (home, waiting and seeking) laid over a home layout, each with
 * hint texts, arrows and a dark backdrop. initial() must run first, because it looks up every view
 * the other methods use and sets a handwriting typeface on the hints. Each open method checks a
 * TutorialData flag. If that overlay has not been dismissed yet, it closes any other overlay,
 * locks the view pager and attaches the shared instruction layout. It then fades in a backdrop and
 * polls every 100 ms for about five seconds to pin hints and arrows beside the live buttons, while
 * one shared AnimatorSet moves them back and forth. A tap on an overlay records it as seen, closes
 * everything and starts whichever waiting or seeking animation was held back.
 */
package com.x.dauglas.atfirstsight.views.seek.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.views.fragments.HomeFragment;
import com.x.dauglas.atfirstsight.views.seek.AFSeekingAnimation;
import com.x.dauglas.atfirstsight.views.seek.AFWaitingAnimation;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.LocalDisplay;

import java.util.ArrayList;

/**
 * Built with the overlay container and the layout it attaches to; nothing is looked up until
 * initial() runs.
 */
public class SeekTutorial {

    /**
     * Container holding all three overlays; it is added to _homeLayout as a child on each open and
     * removed on each close.
     */
    private FrameLayout _instructionLayout;
    private RelativeLayout _homeLayout;
    private Activity _activity;
    private HomeFragment _homeFragment;

    /**
     * Which overlay the polling runnable belongs to: 0 none, 1 home, 2 waiting, 3 seeking. A
     * runnable stops reposting once this no longer matches its own id, so closeAllInstructions
     * setting 0 ends any poll.
     */
    private int _showingId;
    /**
     * Milliseconds of polling done for the current overlay, counted in steps of 100; every open
     * resets it, so a new overlay restarts the count.
     */
    private long _timerCount;
    /**
     * Last value of the tracked Y; a change triggers rebuilding the bobbing animation. Each open
     * resets it to 0, so the first poll triggers a build unless that Y is exactly 0.
     */
    private float _baseLocation;
    /**
     * Shared by all three overlays; starts as an unstarted empty set, so the isRunning checks are
     * false until an overlay starts one. setDuration on a set gives every child played in it 1000
     * ms.
     */
    AnimatorSet _animatorSet = new AnimatorSet().setDuration(1000);

    private ToggleButton _toggleWait;
    private ToggleButton _toggleSeek;
    private RelativeLayout _layoutTop;
    private ImageButton _buttonSetting;
    private ImageButton _buttonFriend;

    private FrameLayout _instruction_blackRoof_1;//home instruction background
    /**
     * Backdrop for the waiting and seeking overlays; the home overlay uses the first one.
     */
    private FrameLayout _instruction_blackRoof_2;

    private TextView _instruction_home_wait;
    private TextView _instruction_home_seek;
    private TextView _instruction_home_friend;
    private TextView _instruction_home_setting;
    private TextView _instruction_seeking_screen;
    private TextView _instruction_seeking_stop;
    private TextView _instruction_waiting_seek;
    private TextView _instruction_waiting_stop;

    private ImageView _instruction_arrow_home_wait;
    private ImageView _instruction_arrow_home_seek;
    private ImageView _instruction_arrow_home_friend;
    private ImageView _instruction_arrow_home_setting;
    private ImageView _instruction_arrow_seeking_screen;
    private ImageView _instruction_arrow_seeking_stop;
    private ImageView _instruction_arrow_waiting_seek;
    private ImageView _instruction_arrow_waiting_stop;

    private FrameLayout _instruction_home_layout;
    private FrameLayout _instruction_waiting_layout;
    private FrameLayout _instruction_seeking_layout;
    /**
     * Animations held back while the waiting or seeking overlay is up; handleClose starts
     * whichever is non-null. Each open nulls the ones not belonging to it, so only the current
     * screen's animation resumes.
     */
    AFWaitingAnimation _afWaitingAnimation;
    AFSeekingAnimation _afSeekingAnimation;

    /**
     * Only stores references; initial() must be called before any open or close method, since they
     * use the views it finds.
     */
    public SeekTutorial(Activity activity, FrameLayout instructionLayout, RelativeLayout homeLayout, HomeFragment homeFragment) {
        this._instructionLayout = instructionLayout;
        this._homeLayout = homeLayout;
        this._activity = activity;
        this._homeFragment = homeFragment;
    }

    /**
     * Dismiss path for all three click listeners. Closing first hides the overlay and ends the
     * bobbing set, then the held animation starts. After openHomeInstruction both references are
     * null, so only the close happens.
     */
    private void handleClose(boolean setCanflip) {
        closeAllInstructions(setCanflip);
        if (_afSeekingAnimation != null) {
            _afSeekingAnimation.startAnimation();
        }
        if (_afWaitingAnimation != null) {
            _afWaitingAnimation.waitingAnimeStart();
        }
    }

    /**
     * Buttons and the top bar come from the whole activity. Hints, arrows and overlay layouts come
     * from _instructionLayout, so that layout must already contain them before it is attached to
     * _homeLayout.
     */
    public void initial() {
        _toggleWait = (ToggleButton) _activity.findViewById(R.id.seek_button_wait);
        _toggleSeek = (ToggleButton) _activity.findViewById(R.id.seek_button_seek);
        _layoutTop = (RelativeLayout) _activity.findViewById(R.id.seek_layout_top);
        _buttonSetting = (ImageButton) _activity.findViewById(R.id.seek_setting_button);
        _buttonFriend = (ImageButton) _activity.findViewById(R.id.home_button_friend);

        _instruction_blackRoof_1 = (FrameLayout) _activity.findViewById(R.id.instruction_blackRoof_1);
        _instruction_blackRoof_2 = (FrameLayout) _activity.findViewById(R.id.instruction_blackRoof_2);

        _instruction_home_layout = (FrameLayout) _instructionLayout.findViewById(R.id.instruction_home_layout);
        _instruction_waiting_layout = (FrameLayout) _instructionLayout.findViewById(R.id.instruction_waiting_layout);
        _instruction_seeking_layout = (FrameLayout) _instructionLayout.findViewById(R.id.instruction_seeking_layout);

        // Tapping an overlay marks it as seen in TutorialData, so the next open call for it skips
        // the tutorial.
        _instruction_home_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TutorialData tutorialData = AFFacade.getTutorialData();
                tutorialData.setDisplayTutorialHome(true);
                // true lets closeAllInstructions unlock the pager, unless seeking is still flagged
                // as showing.
                handleClose(true);
            }
        });
        _instruction_waiting_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TutorialData tutorialData = AFFacade.getTutorialData();
                tutorialData.setDisplayTutorialWaiting(true);
                handleClose(true);
            }
        });
        _instruction_seeking_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TutorialData tutorialData = AFFacade.getTutorialData();
                tutorialData.setDisplayTutorialSeeking(true);
                // false keeps the pager locked here. seekingShowing is cleared only after this
                // close; while it is true, closes called with true elsewhere also leave the pager
                // locked.
                handleClose(false);
                tutorialData.setSeekingShowing(false);
            }
        });

        // Loaded once and shared by all eight hint texts below.
        Typeface tf = Typeface.createFromAsset(_activity.getAssets(), "fonts/Peax Handwritingbold.ttf");

        _instruction_seeking_stop = (TextView) _instructionLayout.findViewById(R.id.instruction_seeking_stop);
        _instruction_arrow_seeking_stop = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_seeking_stop);
        _instruction_seeking_screen = (TextView) _instructionLayout.findViewById(R.id.instruction_seeking_screen);
        _instruction_arrow_seeking_screen = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_seeking_screen);
        _instruction_seeking_stop.setTypeface(tf);
        _instruction_seeking_screen.setTypeface(tf);

        _instruction_waiting_stop = (TextView) _instructionLayout.findViewById(R.id.instruction_waiting_stop);
        _instruction_arrow_waiting_stop = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_waiting_stop);
        _instruction_waiting_seek = (TextView) _instructionLayout.findViewById(R.id.instruction_waiting_seek);
        _instruction_arrow_waiting_seek = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_waiting_seek);
        _instruction_waiting_stop.setTypeface(tf);
        _instruction_waiting_seek.setTypeface(tf);

        _instruction_home_wait = (TextView) _instructionLayout.findViewById(R.id.instruction_home_wait);
        _instruction_arrow_home_wait = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_home_wait);
        _instruction_home_seek = (TextView) _instructionLayout.findViewById(R.id.instruction_home_seek);
        _instruction_arrow_home_seek = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_home_seek);
        _instruction_home_setting = (TextView) _instructionLayout.findViewById(R.id.instruction_home_setting);
        _instruction_arrow_home_setting = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_home_setting);
        _instruction_home_friend = (TextView) _instructionLayout.findViewById(R.id.instruction_home_friend);
        _instruction_arrow_home_friend = (ImageView) _instructionLayout.findViewById(R.id.instruction_arrow_home_friend);
        _instruction_home_wait.setTypeface(tf);
        _instruction_home_seek.setTypeface(tf);
        _instruction_home_setting.setTypeface(tf);
        _instruction_home_friend.setTypeface(tf);
    }

    /**
     * Unlike the waiting and seeking variants, nothing is started when the home tutorial was
     * already seen; the method just returns.
     */
    public void openHomeInstruction() {
        final TutorialData tutorialData = AFFacade.getTutorialData();
        if (!tutorialData.isDisplayTutorialHome()) {
            // Both held animations are nulled, so dismissing the home overlay resumes neither.
            _afWaitingAnimation = null;
            _afSeekingAnimation = null;
            // Detaches _instructionLayout first, because addView below would throw if the view
            // still had a parent; false leaves the pager state unchanged.
            closeAllInstructions(false);
            _showingId = 1;
            // Stays locked until a dismiss calls closeAllInstructions with true.
            _homeFragment.getViewPager().setCanFlipping(false);
            _homeLayout.addView(_instructionLayout);

            // View changes and Handler creation happen inside this runnable; new Handler() binds
            // to the looper of the thread that runs it.
            MainThread.run(new Runnable() {
                public void run() {
                    _instruction_blackRoof_1.setVisibility(View.VISIBLE);
                    _instruction_home_layout.setVisibility(View.VISIBLE);

                    // Setting alpha to 0 first gives the single-value animator a known start, so
                    // it always fades 0 to 0.8 over 1000 ms whatever alpha a previous showing
                    // left.
                    _instruction_blackRoof_1.setAlpha(0.0f);
                    ObjectAnimator.ofFloat(_instruction_blackRoof_1, "alpha", 0.8f).setDuration(1000).start();

                    // The runnable is posted now, then reposts itself every 100 ms while
                    // _timerCount < 5000. Counts run 0, 100, …, 5000, giving 51 runs over about
                    // five seconds: the run at 4900 reposts and raises the count to 5000, and the
                    // next run stops. Repeated runs keep hints aligned with later changes in view
                    // sizes or button positions.
                    _timerCount = 0;
                    _baseLocation = 0;
                    Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            // Stops silently once another overlay opens (id 2 or 3) or everything
                            // closes (id 0).
                            if (_showingId == 1) {
                                boolean neededDisplay = false;

                                // Centres the hint horizontally: a 1080 px screen and a 400 px
                                // wide hint give x = 340.
                                _instruction_home_wait.setX((DeviceUtils.SCREEN_WIDTH_PIXELS - _instruction_home_wait.getWidth()) / 2.0f);
                                // Stacks the hint above the arrow with a 10 px gap. Example:
                                // toggle real Y 1500, toggle 200 tall, arrow 100, hint 60 gives
                                // hint y = 1130 and arrow y = 1200, so the hint's bottom at 1190
                                // sits 10 px above the arrow.
                                _instruction_home_wait.setY(AFCommonUtils.getRealY(_toggleWait) - _instruction_home_wait.getHeight() - _toggleWait.getHeight() - _instruction_arrow_home_wait.getHeight() - 10.0f);
                                _instruction_arrow_home_wait.setX(_toggleWait.getX() + _toggleWait.getWidth() * 0.3f);
                                // This arrow's Y is the only value whose change rebuilds the
                                // bobbing animation for the whole home overlay.
                                float _arrow_home_wait_Y = AFCommonUtils.getRealY(_toggleWait) - _instruction_arrow_home_wait.getHeight() - _toggleWait.getHeight();
                                if (_arrow_home_wait_Y != _baseLocation) {
                                    neededDisplay = true;
                                    _baseLocation = _arrow_home_wait_Y;
                                }
                                _instruction_arrow_home_wait.setY(_baseLocation);

                                _instruction_home_seek.setX((DeviceUtils.SCREEN_WIDTH_PIXELS - _instruction_home_seek.getWidth()) / 2.0f);
                                // Mirrors the wait hint below the seek toggle: one arrow height
                                // plus 10 px under the toggle's bottom.
                                _instruction_home_seek.setY(AFCommonUtils.getRealY(_toggleSeek) + _toggleSeek.getHeight() + _instruction_arrow_home_seek.getHeight() + 10.0f);
                                _instruction_arrow_home_seek.setX(_toggleSeek.getX() + _toggleSeek.getWidth() * 0.5f);
                                // The arrow overlaps the seek toggle's bottom by 8 dp.
                                _instruction_arrow_home_seek.setY(AFCommonUtils.getRealY(_toggleSeek) + _toggleSeek.getHeight() - LocalDisplay.dp2px(8));

                                // Lines up the hint, the arrow and the settings button in a row.
                                // The arrow's right edge meets the button's x, and the hint ends 5
                                // dp left of the arrow.
                                _instruction_home_setting.setX(_buttonSetting.getX() - _instruction_home_setting.getWidth() - _instruction_arrow_home_setting.getWidth() - LocalDisplay.dp2px(5));
                                // Y is the button's real Y minus the top layout's real Y, a
                                // distance within the top bar, unlike the other hints, which use
                                // getRealY directly.
                                _instruction_home_setting.setY(AFCommonUtils.getRealY(_buttonSetting) - AFCommonUtils.getRealY(_layoutTop));
                                _instruction_arrow_home_setting.setX(_buttonSetting.getX() - _instruction_arrow_home_setting.getWidth());
                                _instruction_arrow_home_setting.setY(AFCommonUtils.getRealY(_buttonSetting) - AFCommonUtils.getRealY(_layoutTop) + LocalDisplay.dp2px(3));

                                // Both friend views are shifted 8 dp right, so the arrow overlaps
                                // the button's left edge by 8 dp and the hint's right edge meets
                                // the arrow's x.
                                _instruction_home_friend.setX(_buttonFriend.getX() - _instruction_arrow_home_friend.getWidth() - _instruction_home_friend.getWidth() + LocalDisplay.dp2px(8));
                                // The hint sits one arrow height below the arrow, and both are 23
                                // dp up from the button's bottom edge.
                                _instruction_home_friend.setY(AFCommonUtils.getRealY(_buttonFriend) + _buttonFriend.getHeight() + _instruction_arrow_home_friend.getHeight() - LocalDisplay.dp2px(23));
                                _instruction_arrow_home_friend.setX(_buttonFriend.getX() - _instruction_arrow_home_friend.getWidth() + LocalDisplay.dp2px(8));
                                _instruction_arrow_home_friend.setY(AFCommonUtils.getRealY(_buttonFriend) + _buttonFriend.getHeight() - LocalDisplay.dp2px(23));

                                // Runs on the first poll and whenever the tracked arrow moved;
                                // otherwise the running set is left alone, so the bobbing is not
                                // restarted every 100 ms.
                                if (neededDisplay) {
                                    // The old set repeats forever, so it is cancelled before its
                                    // reference is replaced; otherwise it would keep animating
                                    // unreachable.
                                    if (_animatorSet != null && _animatorSet.isRunning()) {
                                        _animatorSet.cancel();
                                    }
                                    _animatorSet = new AnimatorSet().setDuration(1000);
                                    ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();
                                    // Each animator gets only an end value, so it runs from the
                                    // property's value at start. Each end value is the view's
                                    // current getX or getY offset by 5 dp, in the same direction
                                    // for a hint and its arrow.
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_home_setting, "translationX", _instruction_home_setting.getX() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_home_setting, "translationX", _instruction_arrow_home_setting.getX() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_home_friend, "translationY", _instruction_home_friend.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_home_friend, "translationY", _instruction_arrow_home_friend.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_home_seek, "translationY", _instruction_arrow_home_seek.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_home_seek, "translationY", _instruction_home_seek.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_home_wait, "translationY", _instruction_home_wait.getY() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_home_wait, "translationY", _instruction_arrow_home_wait.getY() - LocalDisplay.dp2px(5)));

                                    for (ObjectAnimator objectAnimator : objectAnimators) {
                                        // Repeating forever together with REVERSE,
                                        // each view moves back and forth until the set is stopped.
                                        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                        _animatorSet.play(objectAnimator);
                                    }
                                    // All eight start together, because play() without with or
                                    // after chains adds each as an independent child.
                                    _animatorSet.start();
                                }
                                // The count is checked before being raised, which gives the 51-run
                                // schedule traced above.
                                if (_timerCount < 5000) {
                                    handler.postDelayed(this, 100);
                                    _timerCount += 100;
                                }
                            }
                        }
                    };
                    handler.post(runnable);
                }
            });
        }
    }

    /**
     * If the waiting tutorial was already seen, the waiting animation starts right away. Otherwise
     * it is held in _afWaitingAnimation and started only when the overlay is dismissed.
     */
    public void openWaitingInstruction(AFWaitingAnimation afWaitingAnimation) {
        final TutorialData tutorialData = AFFacade.getTutorialData();
        if (tutorialData.isDisplayTutorialWaiting()) {
            afWaitingAnimation.waitingAnimeStart();
        } else {
            _afWaitingAnimation = afWaitingAnimation;
            _afSeekingAnimation = null;
            // Runs before addView so _instructionLayout has no parent; false keeps the pager state
            // unchanged.
            closeAllInstructions(false);
            _showingId = 2;
            _homeFragment.getViewPager().setCanFlipping(false);
            _homeLayout.addView(_instructionLayout);

            MainThread.run(new Runnable() {
                public void run() {
                    // The waiting and seeking overlays share the second backdrop;
                    // closeAllInstructions hides both backdrops either way.
                    _instruction_blackRoof_2.setVisibility(View.VISIBLE);
                    _instruction_waiting_layout.setVisibility(View.VISIBLE);

                    _instruction_blackRoof_2.setAlpha(0.0f);
                    ObjectAnimator.ofFloat(_instruction_blackRoof_2, "alpha", 0.8f).setDuration(1000).start();

                    _timerCount = 0;
                    _baseLocation = 0;
                    Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            if (_showingId == 2) {
                                boolean neededDisplay = false;

                                // The stop hint is pinned 5 dp from the left edge rather than
                                // centred; its Y uses the same stacking as the home wait hint.
                                _instruction_waiting_stop.setX(LocalDisplay.dp2px(5));
                                _instruction_waiting_stop.setY(AFCommonUtils.getRealY(_toggleWait) - _instruction_waiting_stop.getHeight() - _toggleWait.getHeight() - _instruction_arrow_waiting_stop.getHeight() - 10.0f);
                                _instruction_arrow_waiting_stop.setX(_toggleWait.getX() + _toggleWait.getWidth() * 0.3f);

                                float arrow_waiting_stop_Y = AFCommonUtils.getRealY(_toggleWait) - _instruction_arrow_waiting_stop.getHeight() - _toggleWait.getHeight();
                                if (arrow_waiting_stop_Y != _baseLocation) {
                                    neededDisplay = true;
                                    _baseLocation = arrow_waiting_stop_Y;
                                }
                                // Uses the freshly computed value, which equals _baseLocation
                                // after the check above.
                                _instruction_arrow_waiting_stop.setY(arrow_waiting_stop_Y);

                                _instruction_waiting_seek.setX((DeviceUtils.SCREEN_WIDTH_PIXELS - _instruction_waiting_seek.getWidth()) / 2.0f);
                                _instruction_waiting_seek.setY(AFCommonUtils.getRealY(_toggleSeek) + _toggleSeek.getHeight() - LocalDisplay.dp2px(9));
                                // The arrow is drawn at half scale. getWidth ignores scale, so
                                // setX offsets it left of the seek toggle by its full unscaled
                                // width plus 5 dp.
                                _instruction_arrow_waiting_seek.setScaleX(0.5f);
                                _instruction_arrow_waiting_seek.setScaleY(0.5f);
                                _instruction_arrow_waiting_seek.setX(_toggleSeek.getX() - _instruction_arrow_waiting_seek.getWidth() - LocalDisplay.dp2px(5));
                                _instruction_arrow_waiting_seek.setY(AFCommonUtils.getRealY(_toggleSeek) - LocalDisplay.dp2px(5));

                                // Same rebuild rule as the home overlay, tracking the stop arrow's
                                // Y.
                                if (neededDisplay) {
                                    if (_animatorSet != null && _animatorSet.isRunning()) {
                                        _animatorSet.cancel();
                                    }
                                    _animatorSet = new AnimatorSet().setDuration(1000);
                                    ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();

                                    // Stop items aim upward and seek items downward, each 5 dp
                                    // from its current getY.
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_waiting_stop, "translationY", _instruction_waiting_stop.getY() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_waiting_stop, "translationY", _instruction_arrow_waiting_stop.getY() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_waiting_seek, "translationY", _instruction_waiting_seek.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_waiting_seek, "translationY", _instruction_arrow_waiting_seek.getY() + LocalDisplay.dp2px(5)));

                                    for (ObjectAnimator objectAnimator : objectAnimators) {
                                        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                        _animatorSet.play(objectAnimator);
                                    }
                                    _animatorSet.start();
                                }
                                // Same five-second, 100 ms schedule as the home poll.
                                if (_timerCount < 5000) {
                                    handler.postDelayed(this, 100);
                                    _timerCount += 100;
                                }
                            }
                        }
                    };
                    handler.post(runnable);
                }
            });
        }
    }

    /**
     * An already-seen tutorial starts the seeking animation at once; otherwise the animation is
     * held until the overlay is dismissed.
     */
    public void openSeekingInstruction(AFSeekingAnimation afSeekingAnimation) {
        final TutorialData tutorialData = AFFacade.getTutorialData();
        if (tutorialData.isDisplayTutorialSeeking()) {
            afSeekingAnimation.startAnimation();
        } else {
            _afWaitingAnimation = null;
            _afSeekingAnimation = afSeekingAnimation;
            closeAllInstructions(false);
            _showingId = 3;
            // Set after the close above. While it is true, a closeAllInstructions(true) from
            // elsewhere leaves the pager locked; the seeking click listener clears it after its
            // own close.
            tutorialData.setSeekingShowing(true);
            _homeFragment.getViewPager().setCanFlipping(false);
            _homeLayout.addView(_instructionLayout);

            MainThread.run(new Runnable() {
                public void run() {
                    _instruction_blackRoof_2.setVisibility(View.VISIBLE);
                    _instruction_seeking_layout.setVisibility(View.VISIBLE);

                    _instruction_blackRoof_2.setAlpha(0.0f);
                    ObjectAnimator.ofFloat(_instruction_blackRoof_2, "alpha", 0.8f).setDuration(1000).start();

                    _timerCount = 0;
                    _baseLocation = 0;
                    Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            if (_showingId == 3) {
                                boolean neededDisplay = false;

                                _instruction_seeking_stop.setX((DeviceUtils.SCREEN_WIDTH_PIXELS - _instruction_seeking_stop.getWidth()) / 2.0f);
                                // Here the tracked value is the stop hint's own Y rather than an
                                // arrow's: below the seek toggle by the arrow height, less 7 dp.
                                float arrow_seeking_stop_Y = AFCommonUtils.getRealY(_toggleSeek) + _toggleSeek.getHeight() + _instruction_arrow_seeking_stop.getHeight() - LocalDisplay.dp2px(7);
                                if (arrow_seeking_stop_Y != _baseLocation) {
                                    neededDisplay = true;
                                    _baseLocation = arrow_seeking_stop_Y;
                                }
                                _instruction_seeking_stop.setY(arrow_seeking_stop_Y);
                                _instruction_arrow_seeking_stop.setX(_toggleSeek.getX() + _toggleSeek.getWidth() * 0.3f);
                                // The arrow overlaps the toggle's bottom by 14 dp, which puts the
                                // hint's top 7 dp below the arrow's bottom edge.
                                _instruction_arrow_seeking_stop.setY(AFCommonUtils.getRealY(_toggleSeek) + _toggleSeek.getHeight() - LocalDisplay.dp2px(14));

                                // Placed from screen size only. On a 1080×1920 screen the arrow
                                // sits at 540, 960, and the hint starts at x 432, one arrow height
                                // plus 10 px lower.
                                _instruction_seeking_screen.setX(DeviceUtils.SCREEN_WIDTH_PIXELS * 0.4f);
                                _instruction_seeking_screen.setY(DeviceUtils.SCREEN_HEIGHT_PIXELS * 0.5f + _instruction_arrow_seeking_screen.getHeight() + 10.0f);
                                _instruction_arrow_seeking_screen.setX(DeviceUtils.SCREEN_WIDTH_PIXELS * 0.5f);
                                _instruction_arrow_seeking_screen.setY(DeviceUtils.SCREEN_HEIGHT_PIXELS * 0.5f);

                                if (neededDisplay) {
                                    if (_animatorSet != null && _animatorSet.isRunning()) {
                                        _animatorSet.cancel();
                                    }
                                    _animatorSet = new AnimatorSet().setDuration(1000);
                                    ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();

                                    // Stop items aim down and screen items up, each 5 dp from its
                                    // current getY.
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_seeking_stop, "translationY", _instruction_seeking_stop.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_seeking_stop, "translationY", _instruction_arrow_seeking_stop.getY() + LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_seeking_screen, "translationY", _instruction_seeking_screen.getY() - LocalDisplay.dp2px(5)));
                                    objectAnimators.add(ObjectAnimator.ofFloat(_instruction_arrow_seeking_screen, "translationY", _instruction_arrow_seeking_screen.getY() - LocalDisplay.dp2px(5)));

                                    for (ObjectAnimator objectAnimator : objectAnimators) {
                                        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                        _animatorSet.play(objectAnimator);
                                    }
                                    _animatorSet.start();
                                }
                                if (_timerCount < 5000) {
                                    handler.postDelayed(this, 100);
                                    _timerCount += 100;
                                }
                            }
                        }
                    };
                    handler.post(runnable);
                }
            });
        }
    }

    /**
     * Hides every overlay whichever is open, and also runs before each open. Setting _showingId to
     * 0 makes any pending poll stop on its next run. The pager is unlocked only when asked, when
     * it is currently locked and when seeking is not flagged as showing.
     */
    public void closeAllInstructions(boolean setCanflip) {
        _showingId = 0;
        TutorialData tutorialData = AFFacade.getTutorialData();
        if (setCanflip && !_homeFragment.getViewPager().isCanFlipping() && !tutorialData.isSeekingShowing()) {
            _homeFragment.getViewPager().setCanFlipping(true);
        }
        _instruction_home_layout.setVisibility(View.INVISIBLE);
        _instruction_waiting_layout.setVisibility(View.INVISIBLE);
        _instruction_seeking_layout.setVisibility(View.INVISIBLE);
        _instruction_blackRoof_1.setVisibility(View.INVISIBLE);
        _instruction_blackRoof_2.setVisibility(View.INVISIBLE);
        // Detaching keeps the next open's addView from finding the layout still attached.
        _homeLayout.removeView(_instructionLayout);
        // Stops the infinitely repeating bobbing set; the next open builds a fresh one.
        if (_animatorSet != null && _animatorSet.isRunning()) {
            _animatorSet.end();
        }
    }


}
