/*
 * Mediator with no notification interests. Registering it adds a new WelcomeFragment into the
 * default_fragment_1 container of the facade's activity, with an open transition. Removal only
 * calls the base class and leaves the fragment in place.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class WelcomeViewer extends Mediator {
    public static final String NAME = "welcome";

    public WelcomeViewer() {
        super(NAME, null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handleNotification(INotification notification) {

    }

    @Override
    public void onRegister() {
        super.onRegister();
        final WelcomeFragment fragment = WelcomeFragment.newInstance();

        // The cast requires the facade's activity to be a FragmentActivity; any other type throws
        // ClassCastException.
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.default_fragment_1, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commits even if the activity has already saved its state, in which case the add is not
        // part of that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }
}
