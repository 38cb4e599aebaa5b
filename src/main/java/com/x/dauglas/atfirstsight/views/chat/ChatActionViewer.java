/*
 * Acts as the PureMVC mediator that shows and hides the chat actions panel. Registering it adds a
 * new ChatActionFragment into the chat_layout_actions container with flip animations. Removing it
 * takes that same fragment out with the same animations. The chat viewer removes it by the name
 * "chat_actions" when it handles CHAT_UI_ACTION_CLOSE.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class ChatActionViewer extends Mediator {

    /**
     * Set in onRegister and used by onRemove, so onRemove relies on a prior registration to have
     * created it.
     */
    private ChatActionFragment _fragment;
    /**
     * The chat viewer removes the mediator with this same string, so both must stay equal.
     */
    public static final String NAME = "chat_actions";

    public ChatActionViewer() {
        super(NAME, null);
    }

    @Override
    public void handleNotification(INotification notification) {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests() {
        // Defers to the base class, so this mediator adds no notification interests of its own.
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _fragment = new ChatActionFragment();
        // Takes the activity from the facade, which must be a FragmentActivity because the support
        // fragment manager is used.
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Animations are set before add so they apply to this transaction.
        ft.setCustomAnimations( R.anim.flip_btt_open, R.anim.flip_btt_close );
        ft.add( R.id.chat_layout_actions, _fragment );
        ft.commit();

        LogUtils.d("chat actions show");
    }

    @Override
    public void onRemove() {
        super.onRemove();

        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations( R.anim.flip_btt_open, R.anim.flip_btt_close );
        ft.remove( _fragment );
        ft.commit();

        LogUtils.d("chat actions hide");
    }
}
