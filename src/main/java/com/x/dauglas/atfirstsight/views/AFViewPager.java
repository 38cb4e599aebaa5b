package com.x.dauglas.atfirstsight.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager whose swipe paging can be switched off; setCurrentItem still works.
 */
public class AFViewPager extends ViewPager {

    private boolean _canFlipping = true;

    /**
     * HomeFragment reflects this field on the pager's own class to hide the right-edge glow, so it
     * is declared here and wraps the EdgeEffect that ViewPager draws.
     */
    private EdgeEffectCompat mRightEdge;

    public AFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightEdge = new EdgeEffectCompat(context);
        try {
            Field inner = EdgeEffectCompat.class.getDeclaredField("mEdgeEffect");
            inner.setAccessible(true);
            Field edge = ViewPager.class.getDeclaredField("mRightEdge");
            edge.setAccessible(true);
            edge.set(this, inner.get(mRightEdge));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    public void setCanFlipping(boolean canFlipping) {
        _canFlipping = canFlipping;
    }

    public boolean isCanFlipping() {
        return _canFlipping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return _canFlipping && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return _canFlipping && super.onTouchEvent(ev);
    }
}
