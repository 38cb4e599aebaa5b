package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the admire-waiting view is resumed. The outcome reaches SeekEndedViewer, which closes the whole ended screen.
 */
public class SeekAgainViewer extends Mediator {

    public static final String NAME = "SeekAgainViewer";

    public SeekAgainViewer(SeekAgainFragment fragment) {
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
