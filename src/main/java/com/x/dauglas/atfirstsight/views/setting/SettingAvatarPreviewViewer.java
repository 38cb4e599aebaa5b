package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the avatar preview is resumed. NAME is also the fragment's tag, and
 * ViewDispatcher checks it before showing another preview.
 */
public class SettingAvatarPreviewViewer extends Mediator {

    public static final String NAME = "SettingAvatarPreview";

    public SettingAvatarPreviewViewer(SettingAvatarPreviewFragment fragment) {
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
