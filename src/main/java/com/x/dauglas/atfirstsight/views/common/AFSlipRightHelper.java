/*
 * Adds a swipe-right-to-go-back gesture to a screen. A 15dp strip added to root receives the drag,
 * root follows the finger, and the optional parentView beneath slides in from a quarter screen to
 * the left, with a shadow along root's edge. The constructor only builds the helper views; nothing
 * responds to touch until start() installs the listener. On release the gesture either completes,
 * sliding root off to the right and then calling remove() and the OnSlipEndListener, or springs
 * back to rest. Full-size clickable overlays are shown for the length of each gesture, so the
 * views under them take no clicks while it runs.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import in.srain.cube.util.LocalDisplay;

public class AFSlipRightHelper {

    private ViewGroup _root;
    private ViewGroup _parentView;
    private View _shadow;
    /**
     * Raw screen X of the finger at ACTION_DOWN; every move is measured from it.
     */
    private float _down;
    private OnSlipEndListener _listener;
    /**
     * Grab strip that receives the drag; it is a child of root.
     */
    private View _touchBack;
    /**
     * Overlay covering root, either passed in or built here; it is visible only during a gesture.
     */
    private View _touchIsolationR;
    /**
     * Overlay built inside parentView; it stays null when there is no parentView.
     */
    private View _touchIsolationP;

    public AFSlipRightHelper(Activity activity, ViewGroup root, ViewGroup parentView, View touchIsolation) {
        _root = root;
        _parentView = parentView;
        _touchIsolationR = touchIsolation;

        if (_root != null)
            _root.setClickable(true);

        // A caller-supplied overlay is used as is. Only when none is given is one created and
        // added to root, full size and hidden until a drag starts.
        if (_touchIsolationR == null && _root != null) {
            _touchIsolationR = new FrameLayout(activity);
            _touchIsolationR.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _touchIsolationR.setClickable(true);
            _root.addView(_touchIsolationR);
            _touchIsolationR.setVisibility(View.GONE);
        }

        if (_parentView != null) {
            _touchIsolationP = new FrameLayout(activity);
            _touchIsolationP.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _touchIsolationP.setClickable(true);
            _parentView.addView(_touchIsolationP);
            _touchIsolationP.setVisibility(View.GONE);
        }

        // The shadow lives in parentView, not root, so during a drag it is positioned in
        // parentView's coordinates.
        if (parentView != null) {
            _shadow = new FrameLayout(activity);
            _shadow.setLayoutParams(new ViewGroup.LayoutParams(LocalDisplay.dp2px(15), ViewGroup.LayoutParams.MATCH_PARENT));
            _shadow.setBackgroundResource(R.drawable.afs_left_shadow);
            _shadow.setVisibility(View.GONE);
            parentView.addView(_shadow);
        }

        // Added after root's other children, so it is drawn above them and gets touches first. It
        // forms a 15dp-wide, full-height grab zone.
        _touchBack = new FrameLayout(activity);
        _touchBack.setLayoutParams(new ViewGroup.LayoutParams(LocalDisplay.dp2px(15), ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(_touchBack);

    }

    /**
     * Until this is called the strip ignores touches. Returns this so it can be chained with
     * setOnSlipEndListener.
     */
    public AFSlipRightHelper start() {
        _touchBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Showing both overlays and the shadow at touch-down blocks clicks on the
                    // content and shows the shadow before the first move arrives.
                    case MotionEvent.ACTION_DOWN:
                        _down = event.getRawX();
                        if (_touchIsolationR != null)
                            _touchIsolationR.setVisibility(View.VISIBLE);
                        if (_touchIsolationP != null)
                            _touchIsolationP.setVisibility(View.VISIBLE);
                        if (_shadow != null)
                            _shadow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float tranX = event.getRawX() - _down;
                        // The negated test also maps NaN to 0. Leftward drags clamp to 0, so root
                        // never moves left of its resting place.
                        if (!(tranX > 0)) {
                            tranX = 0;
                        }
                        if (_shadow != null) {
                            // Alpha rises from 0.1 with no drag to 0.25 when the drag spans the
                            // full screen width.
                            _shadow.setAlpha(0.1f + 0.15f * tranX / DeviceUtils.SCREEN_WIDTH_PIXELS);
                            // The shadow is a child of parentView, so the parent's offset for this
                            // move is subtracted to keep it 13dp left of root's edge on screen.
                            _shadow.setTranslationX(tranX - LocalDisplay.dp2px(13) - (tranX / 4 - DeviceUtils.SCREEN_WIDTH_PIXELS / 4));
                            _shadow.requestLayout();
                        }
                        _root.setTranslationX(tranX);
                        _root.requestLayout();
                        // With a width of 1080, a 400px drag puts parentView at 100 - 270 = -170,
                        // and parentView reaches 0 when root reaches the right edge.
                        if (_parentView != null) {
                            // the parent view follows at a quarter of the speed
                            _parentView.setTranslationX(tranX / 4 - DeviceUtils.SCREEN_WIDTH_PIXELS / 4);
                            _parentView.requestLayout();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Commit once root has covered a quarter of the screen width, e.g. 270px
                        // on a 1080px screen. CANCEL is handled exactly like a release.
                        if (_root.getTranslationX() >= DeviceUtils.SCREEN_WIDTH_PIXELS * 0.25) {
                            // Duration scales with the distance left: at 540 of 1080 px, 500 * 540
                            // / 1080 = 250 ms, and a run from 0 would take 500 ms.
                            long duration = (long) (Math.abs(500f * (DeviceUtils.SCREEN_WIDTH_PIXELS - _root.getTranslationX()) / DeviceUtils.SCREEN_WIDTH_PIXELS));
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(_root, "translationX", DeviceUtils.SCREEN_WIDTH_PIXELS);
                            // Each play() call adds an independent node, so all animators in the
                            // set start together and share its duration and interpolator.
                            AnimatorSet animatorSet = new AnimatorSet().setDuration(duration);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.play(objectAnimator);
                            if (_shadow != null) {
                                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(_shadow, "translationX", DeviceUtils.SCREEN_WIDTH_PIXELS);
                                animatorSet.play(objectAnimator1);
                            }
                            if (_parentView != null) {
                                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_parentView, "translationX", 0);
                                animatorSet.play(objectAnimator2);
                            }
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (_touchIsolationR != null)
                                        _touchIsolationR.setVisibility(View.GONE);
                                    if (_touchIsolationP != null)
                                        _touchIsolationP.setVisibility(View.GONE);
                                    if (_shadow != null)
                                        _shadow.setVisibility(View.GONE);
                                    remove();
                                    if (_listener != null)
                                        _listener.onSlipEnd();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            animatorSet.start();
                        } else {
                            // Spring-back takes twice as long per pixel as a commit: from 270 of
                            // 1080 px it takes 1000 * 270 / 1080 = 250 ms.
                            long duration = (long) (Math.abs(1000f * _root.getTranslationX() / DeviceUtils.SCREEN_WIDTH_PIXELS));
                            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(_root, "translationX", 0);
                            AnimatorSet animatorSet = new AnimatorSet().setDuration(duration);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.play(objectAnimator1);
                            if (_shadow != null) {
                                // This target is in parentView's coordinates. With parentView
                                // heading to -W/4, the shadow ends at -15dp on screen, just off
                                // the left edge, where root's edge rests.
                                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_shadow, "translationX", -LocalDisplay.dp2px(15) + DeviceUtils.SCREEN_WIDTH_PIXELS / 4);
                                animatorSet.play(objectAnimator2);
                            }
                            if (_parentView != null) {
                                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(_parentView, "translationX", -DeviceUtils.SCREEN_WIDTH_PIXELS / 4);
                                animatorSet.play(objectAnimator2);
                            }
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (_touchIsolationR != null)
                                        _touchIsolationR.setVisibility(View.GONE);
                                    if (_touchIsolationP != null)
                                        _touchIsolationP.setVisibility(View.GONE);
                                    if (_shadow != null)
                                        _shadow.setVisibility(View.GONE);
                                    // The animation leaves parentView at -W/4, so it is reset to 0
                                    // to rest unshifted between gestures. The overlays and shadow
                                    // stay attached for the next drag.
                                    if (_parentView != null)
                                        _parentView.setTranslationX(0);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            animatorSet.start();
                        }
                        break;
                }
                // Returning true claims the whole gesture for the strip, so the later MOVE and UP
                // events reach this listener.
                return true;
            }

        });
        return this;
    }

    public AFSlipRightHelper setOnSlipEndListener(OnSlipEndListener l) {
        _listener = l;
        return this;
    }

    /**
     * Detaches only the shadow and parentView's overlay; root's overlay and the grab strip stay in
     * root.
     */
    public void remove() {
        if (_shadow != null && _parentView != null)
            _parentView.removeView(_shadow);
        if (_touchIsolationP != null && _parentView != null)
            _parentView.removeView(_touchIsolationP);
    }

    /**
     * Called after a commit animation has finished and remove() has run. A spring-back does not
     * call it.
     */
    public interface OnSlipEndListener {
        void onSlipEnd();
    }
}
