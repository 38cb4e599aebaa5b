package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the refused-call footer is resumed; its buttons act on their own.
 */
public class CallRefusedFooterViewer extends Mediator {

    public static final String NAME = "CallRefusedFooterViewer";

    private CallRefusedFooterFragment _fragment;

    public CallRefusedFooterViewer(CallRefusedFooterFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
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
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");
    }
}
