package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the image preview is resumed; the preview only closes itself.
 */
public class ImagePreviewViewer extends Mediator {

    public static final String NAME = "ImagePreviewViewer";

    private ImagePreviewFragment _fragment;

    public ImagePreviewViewer(ImagePreviewFragment fragment) {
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
