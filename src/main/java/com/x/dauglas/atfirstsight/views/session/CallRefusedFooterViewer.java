package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the refused-call footer is resumed; its buttons act on their own.
 */
public class CallRefusedFooterViewer extends Mediator {

    public static final String NAME = "CallRefusedFooterViewer";

    public CallRefusedFooterViewer(CallRefusedFooterFragment fragment) {
        super(NAME, fragment);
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
