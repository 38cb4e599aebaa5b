/*
 * Fragment holding the Done and Cancel buttons of an input panel, which show() places into the
 * settings action area. Taps become the UI notifications "uisetincancel" and "uisetindone" for
 * whoever listens on the facade. A static parent ViewPager, set beforehand through setParentPager,
 * lets the buttons claim move gestures so the pager does not swipe while a finger drags across
 * them. A KeyboardExViewer is registered on resume and removed when the view is torn down.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

public class KeyboardExFragment extends Fragment {
    /**
     * Shared by all instances and never cleared.
     */
    private static ViewPager _pager;

    public KeyboardExFragment() {
    }

    /**
     * Only the first non-null pager is kept; later calls are ignored, even with a different pager.
     */
    public static void setParentPager(ViewPager pager) {
        if (_pager == null) {
            _pager = pager;
        }
    }

    /**
     * Replaces whatever occupies the action area; allowing state loss keeps the commit from
     * throwing after the activity has saved its state.
     */
    public static void show() {
        FragmentActivity active = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = active.getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.setting_layout_actions, new KeyboardExFragment(),
                KeyboardExViewer.NAME);
        ft.commitAllowingStateLoss();
    }

    @ViewInject(R.id.setting_btn_input_done)
    private Button _inputDone;
    @ViewInject(R.id.setting_btn_input_cancel)
    private Button _inputCancel;

    /**
     * Must run after injection, since it uses both buttons; with no parent pager set, no touch
     * listeners are installed.
     */
    public void setBtnOnTouchListener() {
        if (null != _pager) {
            _inputDone.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {
                        // Claiming the move stops the pager from intercepting it, while returning
                        // false for other actions leaves normal click handling intact.
                        case MotionEvent.ACTION_MOVE: {
                            _pager.requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return false;
                }
            });
            _inputCancel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {
                        case MotionEvent.ACTION_MOVE: {
                            _pager.requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viewpager_setting_keyboard_ex,
                container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in the activity rather than in this fragment's root, so both buttons
        // must already be attached there.
        ViewUtils.inject(this, getActivity());
        setBtnOnTouchListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onDestroyView, both keyed by KeyboardExViewer.NAME.
        AFFacade.get().registerMediator(new KeyboardExViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(KeyboardExViewer.NAME);
    }

    @OnClick(R.id.setting_btn_input_cancel)
    public void onCancelInputClicked(View v) {
        AFFacade.get().sendUINotification(
                "uisetincancel");
    }

    @OnClick(R.id.setting_btn_input_done)
    public void onDoneInputClicked(View v) {
        AFFacade.get().sendUINotification("uisetindone");
    }
}
