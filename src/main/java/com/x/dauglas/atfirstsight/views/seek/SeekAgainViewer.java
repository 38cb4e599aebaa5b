package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the admire-waiting view is resumed. The outcome reaches SeekEndedViewer, which closes the whole ended screen.
 */
public class SeekAgainViewer extends Mediator {

    public static final String NAME = "SeekAgainViewer";

    private SeekAgainFragment _fragment;

    public SeekAgainViewer(SeekAgainFragment fragment) {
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
