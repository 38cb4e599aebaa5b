/*
 * Preferences screen that shows which genders the user is matched with and opens
 * DiscoveryOptFragment to change that. show() adds the fragment over a container and keeps that
 * container, plus the inflated view, in static fields for the static cancel(). onStart() reads
 * gender and sexual from the account data to pick the match label. The reshow callback calls
 * onStart() directly, so the label is refreshed when this screen is shown again. While the
 * fragment is resumed, a DiscoveryViewer is registered and the home UI is disabled; destroying the
 * view undoes both.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

public class DiscoveryFragment extends Fragment {

    /**
     * Match setting text view.
     */
    @ViewInject(R.id.setting_preferences_text_match)
    private TextView _matchText;

    private static ViewGroup _root;
    private static ViewGroup _parentView;

    public static void show(ViewGroup container) {
        _parentView = container;
      // Final so that the reshow callback can call onStart() on this exact instance.
      final DiscoveryFragment fragment =  new DiscoveryFragment();
        AFFacade.getFragmentHelper()
            .add(R.id.default_fragment_2, fragment, DiscoveryViewer.NAME, container,
                 new AFFragmentHelper.OnPopBackStackListener() {
                   @Override
          public void onReshow() {
            fragment.onStart();
          }

                   @Override
                   public void onPopBackStack() {cancel(true);}
                 });
    }

    /**
     * The helper gets the current view and container before the statics are cleared.
     */
    public static void cancel(boolean needAnimation) {
        AFFacade.getFragmentHelper().cancel(DiscoveryViewer.NAME, needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }

    @OnClick(R.id.setting_preferences_back)
    public void onBackClick(View v) {
        cancel(true);
    }

    @OnClick(R.id.setting_preferences_radio_match)
    public void onMatchClick(View v) {
        // The option screen is added over this screen's own root view, which becomes its
        // container.
        DiscoveryOptFragment.show(_root);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = (ViewGroup)inflater.inflate(R.layout.fragment_setting_preferences, container, false);
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection searches the activity's view tree. The slip helper then uses _root and the
        // _parentView that show() stored.
        ViewUtils.inject(this, getActivity());

        AFSlipRightHelper slipHelper = new AFSlipRightHelper(getActivity(), _root, _parentView, null);
        slipHelper.setOnSlipEndListener(
            new AFSlipRightHelper.OnSlipEndListener() {
                @Override
                public void onSlipEnd() {
                    cancel(false);
                }
            }
        ).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        AFFacade.get().registerMediator(new DiscoveryViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AFFacade.get().removeMediator(DiscoveryViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(DiscoveryViewer.NAME);
    }

    @Override
    public void onStart() {
        super.onStart();
        // gender and sexual are unboxed by the switch and the comparisons below, so a null from
        // the account data would throw here.
        AFAccountData accountProxy = AFFacade.getAccountData();
        Byte gender = accountProxy.getGender();
        Byte sexual = accountProxy.getSexual();
        /*
            sexual: 1 = opposite sex, 2 = same sex, 3 = both; gender 1 = male
         */
        switch (sexual) {
            case 3:
                _matchText.setText(getResources().getString(R.string.setting_preferences_match_both));
                break;
            // Example: sexual 1 with gender 1 shows the only-female label, and with gender 2 the
            // only-male label; sexual 2 swaps the two.
            case 1:
                if (gender == 1) {
                    _matchText.setText(getResources().getString(R.string.setting_preferences_match_only_female));
                } else {
                    _matchText.setText(getResources().getString(R.string.setting_preferences_match_only_male));
                }
                break;
            case 2:
                if (gender == 1) {
                    _matchText.setText(getResources().getString(R.string.setting_preferences_match_only_male));
                } else {
                    _matchText.setText(getResources().getString(R.string.setting_preferences_match_only_female));
                }
                break;
            // Any other sexual value, including 0, shows the both label prefixed with (default).
            default:
                _matchText.setText("(default)" + getResources().getString(R.string.setting_preferences_match_both));
        }
    }
}
