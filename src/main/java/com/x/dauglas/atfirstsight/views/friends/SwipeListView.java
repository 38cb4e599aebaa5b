/*
 * Touch events from both onInterceptTouchEvent and onTouchEvent pass through swipe. A down records
 * the touched row's front view and back width. A move past the touch slop that is more horizontal
 * than vertical, and heads the way the row can still go, starts a swipe, and the front view then
 * follows the finger within [-backWidth, 0]. On up or cancel the row animates open if it was
 * dragged past half the back width, and closed otherwise. Open state is kept per adapter position
 * in _opened, and layoutChildren reapplies it to recycled rows.
 */
package com.x.dauglas.atfirstsight.views.friends;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.x.dauglas.atfirstsight.R;

/**
 * ListView whose rows slide their front view (R.id.friend_list_front) left to reveal the back view
 * (R.id.friend_list_back). Rows open by a left swipe and close by a right swipe, a back-view tap
 * or a list scroll. While a row swipes, the parent pager is kept from paging.
 */
public class SwipeListView extends ListView {

    private SwipeListViewListener _listener;
    private ViewPager _parentViewPager;
    /**
     * Maps adapter position to its open flag. A position never swiped reads as false, and closing
     * a row stores false rather than removing the key.
     */
    private SparseBooleanArray _opened = new SparseBooleanArray();
    private int _touchSlop;

    private float _downX;
    private float _downY;
    /**
     * Adapter position under the last down, or INVALID_POSITION when the down missed every row;
     * the move, up and canScrollHorizontally all read it.
     */
    private int _downPosition = INVALID_POSITION;
    private View _frontView;
    /**
     * Back view width measured at the down; the front view can slide at most this far left.
     */
    private int _backWidth;
    /**
     * Set by the move that starts a swipe and cleared on up or cancel; while it is set, a new down
     * does not retarget the tracked row.
     */
    private boolean _swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Rows close when the user starts dragging the list, not when it flings or
                // settles.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setParentViewPager(ViewPager pager) {
        _parentViewPager = pager;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        _listener = listener;
    }

    /**
     * Forgets every open row; called when a new adapter brings new rows.
     */
    public void resetStatus() {
        _opened.clear();
        _swiping = false;
        _downPosition = INVALID_POSITION;
    }

    public void closeOpenedItems() {
        // closeAnimate only rewrites keys that already exist, so the array keeps its size and the
        // indices stay valid during the loop.
        for (int i = _opened.size() - 1; i >= 0; i--) {
            if (_opened.valueAt(i)) {
                closeAnimate(_opened.keyAt(i));
            }
        }
    }

    public void closeAnimate(int position) {
        animateRow(position, false);
    }

    /**
     * The pager asks its children before it drags: a row that can open (left) or close (right)
     * keeps the gesture.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (_downPosition == INVALID_POSITION || _frontView == null) {
            return super.canScrollHorizontally(direction);
        }
        // A positive direction means the finger moves left. Example: a closed row under the down
        // answers true for 1, so the pager leaves that left swipe to the row, and false for -1.
        return direction > 0 ? !_opened.get(_downPosition) : _opened.get(_downPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled list takes no taps or swipes (the row buttons disable it while calling).
        return !isEnabled() || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // swipe runs first, so once a swipe has started the list takes the gesture away from its
        // child views.
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows take the open state of the position they now show.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View front = row.findViewById(R.id.friend_list_front);
            View back = row.findViewById(R.id.friend_list_back);
            if (front != null && back != null) {
                // Example: with first visible position 10, child 2 shows position 12; if 12 is
                // open, its front view sits at minus the back width.
                front.setTranslationX(_opened.get(getFirstVisiblePosition() + i) ? -back.getWidth() : 0);
            }
        }
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!_swiping) {
                    down(ev);
                }
                // The down is never consumed here, so ListView still sees it for taps and
                // scrolling.
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (_frontView == null) {
                    return false;
                }
                float dx = ev.getX() - _downX;
                boolean opened = _opened.get(_downPosition);
                if (!_swiping) {
                    // Example with slop 16: dx -20 and dy 5 on a closed row passes all three tests
                    // and starts opening; on an open row, (dx < 0) == opened rejects it, because
                    // the row can't go further left.
                    if (Math.abs(dx) <= _touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - _downY)
                            || (dx < 0) == opened) {
                        return false;
                    }
                    _swiping = true;
                    if (_parentViewPager != null) {
                        _parentViewPager.requestDisallowInterceptTouchEvent(true);
                    }
                    // The list's own tap and scroll tracking ends here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (_listener != null) {
                        if (opened) _listener.onStartClose(_downPosition, false);
                        else _listener.onStartOpen(_downPosition, 0, false);
                    }
                }
                // Example with back width 200: an open row dragged dx 50 sits at -150; a closed
                // row dragged dx -300 is held at -200.
                float x = Math.max(-_backWidth, Math.min(0, (opened ? -_backWidth : 0) + dx));
                _frontView.setTranslationX(x);
                if (_listener != null) {
                    _listener.onMove(_downPosition, x);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!_swiping) {
                    return false;
                }
                _swiping = false;
                // Example with back width 200: a translation of -120 is past -100, so the row
                // opens; -80 closes it. The integer halving turns a width of 201 into 100.
                animateRow(_downPosition, _frontView.getTranslationX() < -_backWidth / 2);
                return true;
        }
        // Other actions, such as a second pointer, stay consumed only while a swipe is running.
        return _swiping;
    }

    private void down(MotionEvent ev) {
        _downX = ev.getX();
        _downY = ev.getY();
        _frontView = null;
        _downPosition = pointToPosition((int) _downX, (int) _downY);
        if (_downPosition == INVALID_POSITION) {
            return;
        }
        // Child index is the adapter position minus the first visible position, since only visible
        // rows are children.
        View row = getChildAt(_downPosition - getFirstVisiblePosition());
        View front = row.findViewById(R.id.friend_list_front);
        View back = row.findViewById(R.id.friend_list_back);
        if (front == null || back == null) {
            return;
        }
        final int position = _downPosition;
        _frontView = front;
        _backWidth = back.getWidth();
        // The click listeners are set again on each down, because recycled rows would otherwise
        // report the position they showed earlier.
        front.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) _listener.onClickFrontView(position);
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) _listener.onClickBackView(position);
            }
        });
    }

    private void animateRow(final int position, final boolean open) {
        // The flag is stored before the row is looked up, so a row that is off screen still gets
        // its state and layoutChildren applies it when the row shows.
        _opened.put(position, open);
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(R.id.friend_list_front);
        View back = row == null ? null : row.findViewById(R.id.friend_list_back);
        // A row that is not on screen gets no animation and no onOpened or onClosed callback.
        if (front == null || back == null) {
            return;
        }
        // Slides over 200 ms; the listener reports the final state only when the animation ends.
        front.animate().translationX(open ? -back.getWidth() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (_listener == null) return;
                        if (open) _listener.onOpened(position, false);
                        else _listener.onClosed(position, false);
                    }
                });
    }
}
