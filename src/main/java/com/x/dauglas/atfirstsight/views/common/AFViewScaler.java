/*
 * Gives a scrolling view a stretch-on-overscroll effect. Installed as that view's touch listener,
 * it enlarges a separate view when the user drags down while the scroller is at its top, then
 * animates it back on release. The drag anchor and the stretching flag carry state between touch
 * events. AnimoterHelper lets ObjectAnimator tween the scale and the bottom margin together. The
 * scaled view must sit in a LinearLayout, because its layout params are cast to
 * LinearLayout.LayoutParams.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFViewScaler implements View.OnTouchListener {
    /**
     * True while a stretch is in progress. It is also onTouch's return value, so the scroller gets
     * no events while it is set.
     */
    private boolean _alreadyTop = false;
    private View _scalerView;
    private float _scrollDown;
    private AnimatorSet _animatorSet;
    private OnMoveListener _listener;

    public AFViewScaler(View scalerView) {
        _scalerView = scalerView;
        // A pivot at the top makes the view grow downward.
        _scalerView.setPivotY(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _alreadyTop = false;
            if (_animatorSet != null) {
                if (_animatorSet.isRunning()) {
                    // A new touch stops any spring-back still running, so the drag continues from
                    // the current size.
                    _animatorSet.cancel();
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The anchor is taken at the first move seen with the scroller at its top, not at
            // touch-down.
            if (v.getScrollY() <= 0 && !_alreadyTop) {
                _alreadyTop = true;
                _scrollDown = event.getY();
            }
            if (_alreadyTop) {
                _scalerView.setPivotX(DeviceUtils.SCREEN_WIDTH_PIXELS / 2);
                // Scale grows with drag distance relative to screen height: a 480px drag on a
                // 1920px screen gives 0.25 * 0.9 = 0.225, so the view is drawn at 1.225 times its
                // size.
                float scale = (event.getY() - _scrollDown) / DeviceUtils.SCREEN_HEIGHT_PIXELS * 0.9f;
                if (scale >= 0) {
                    _scalerView.setScaleX(1 + scale);
                    _scalerView.setScaleY(1 + scale);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _scalerView.getLayoutParams();
                    // Scaling does not change the layout size, so a bottom margin of height *
                    // scale makes room below: a 600px view at 0.225 gets 135px.
                    layoutParams.setMargins(0, layoutParams.topMargin, 0, (int) (_scalerView.getHeight() * scale));
                    _scalerView.setLayoutParams(layoutParams);
                    _scalerView.requestLayout();
                } else {
                    // Dragging above the anchor ends the stretch; the next move with the scroller
                    // at its top takes a new anchor.
                    _alreadyTop = false;
                }
            }
            // Called on every move, whether or not a stretch is in progress.
            if (_listener != null)
                _listener.onMove();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // All three values return to rest over 250 ms, started together. Only end values are
            // given, so each animator reads its start value through the helper's getter.
            AnimoterHelper animoterHelper = new AnimoterHelper(_scalerView);
            ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(animoterHelper, "scaleX", 1f);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(animoterHelper, "scaleY", 1f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofInt(animoterHelper, "marginBottom", 0);
            _animatorSet = new AnimatorSet().setDuration(250);
            _animatorSet.play(objectAnimator0);
            _animatorSet.play(objectAnimator1);
            _animatorSet.play(objectAnimator2);
            _animatorSet.start();
            _alreadyTop = false;
        }
        return _alreadyTop;
    }

    public AFViewScaler setOnMoveListener(OnMoveListener l) {
        _listener = l;
        return this;
    }

    public interface OnMoveListener {
        void onMove();
    }

    /**
     * Exposes scale and bottom margin as getter and setter pairs that ObjectAnimator finds by
     * property name, and requests a new layout at every step.
     */
    class AnimoterHelper {
        private View view;

        public AnimoterHelper(View v) {
            this.view = v;
        }

        public float getScaleX() {
            return this.view.getScaleX();
        }

        public void setScaleX(float scaleX) {
            this.view.setScaleX(scaleX);
            this.view.requestLayout();
        }

        public float getScaleY() {
            return this.view.getScaleY();
        }

        public void setScaleY(float scaleY) {
            this.view.setScaleY(scaleY);
            this.view.requestLayout();
        }

        public int getMarginBottom() {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.view.getLayoutParams();
            return layoutParams.bottomMargin;
        }

        public void setMarginBottom(int bottom) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.view.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, 0, bottom);
            this.view.setLayoutParams(layoutParams);
            this.view.requestLayout();
        }
    }

}
