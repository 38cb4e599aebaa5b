/*
 * Shows the forced-update screen by replacing default_fragment_2 with flip animations, and closes
 * it by its viewer's name. While the fragment is resumed, it registers AutoUpdateForceViewer, so
 * that viewer's isVisible() reports true, and it disables the home UI. Destroying the view removes
 * the viewer, enables the home UI again and drops the helper's record.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

public class AutoUpdateForceFragment extends Fragment {

    public static void show() {
        AFFacade.getFragmentHelper()
            .replace(R.anim.flip_rtl_open, R.anim.flip_rtl_close,
                    R.anim.flip_ltr_open, R.anim.flip_ltr_close,
                    R.id.default_fragment_2,
                    new AutoUpdateForceFragment(),
                    AutoUpdateForceViewer.NAME);
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(AutoUpdateForceViewer.NAME);
    }

    /*
        Override
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_update_force, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection searches the activity's view tree for the annotated ids, not only this
        // fragment's own view.
        ViewUtils.inject(this, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        AutoUpdateForceViewer.register(this);
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AutoUpdateForceViewer.remove();
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(AutoUpdateForceViewer.NAME);
    }

    /*
        Actions
     */

    @OnClick(R.id.fragment_auto_update_force_update)
    public void onTapUpdate(View v) {
        // Marks the auto-update event unread and sends AutoUpdater_UI_Show synchronously before
        // calling MenuFragment.rateOurApp(); this screen itself stays open.
        AFFacade.getEventData().setAutoUpdateEventReaded(false);
        AFFacade.get().sendNotification("AutoUpdater_UI_Show");
        MenuFragment.rateOurApp();
    }

}
