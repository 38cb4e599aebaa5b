package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the intimacy sheet is resumed; the sheet only closes itself.
 */
public class IntimacyViewer extends Mediator {

    public static final String NAME = "IntimacyViewer";

    public IntimacyViewer(IntimacyFragment fragment) {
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
