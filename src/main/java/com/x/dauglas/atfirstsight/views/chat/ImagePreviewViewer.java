package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the image preview is resumed; the preview only closes itself.
 */
public class ImagePreviewViewer extends Mediator {

    public static final String NAME = "ImagePreviewViewer";

    public ImagePreviewViewer(ImagePreviewFragment fragment) {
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
