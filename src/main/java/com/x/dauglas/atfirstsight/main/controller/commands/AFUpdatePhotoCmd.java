/*
 * Changes the user's avatar to a chosen Facebook photo in three steps. It downloads the photo's
 * source URI to the account's temp image file, uploads that file to get an HTTP URL, then sends an
 * update-user-data request carrying that URL. A null photo or URI, or any failing step, ends with
 * an update_photo_failed UI notification. Only the request's success callback moves the temp file
 * into place and sends update_photo_ok.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookPhoto;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFUpdateUserDataRequest;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.io.File;
import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFUpdatePhotoCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {

        AFEntityFacebookPhoto photo = (AFEntityFacebookPhoto) notification.getBody();

        if (photo == null) {
            AFFacade.get().sendUINotification("update_photo_failed");
        } else {
            final String url = photo.getSourceUri();
            LogUtils.d("will update url:" + url);
            if (url == null) {
                AFFacade.get().sendUINotification("update_photo_failed");
            } else {
                final AFAccountData accountProxy = AFFacade.getAccountData();

                final File temp_target = accountProxy.getTempImageFile();

                if (!AFCommonUtils.defaultDownload(url, temp_target)) {
                    LogUtils.e("update_photo: download FB picture failed!");
                    AFFacade.get().sendUINotification("update_photo_failed");
                } else {
                    // uploadAvatar returns the hosted URL, and an empty string is treated as its
                    // failure result, so only a non-empty URL reaches the server update.
                    String http_url = AFCommonUtils.uploadAvatar(temp_target.getAbsolutePath(), accountProxy.getUID(),
                            accountProxy.getToken());
                    if (http_url.isEmpty()) {
                        LogUtils.e("update_photo: upload local image failed!");
                        AFFacade.get().sendUINotification("update_photo_failed");
                    } else {
                        // The new URL takes the avatar position and every other value is the
                        // account's current one, so only the picture changes.
                        AFUpdateUserDataRequest request = new AFUpdateUserDataRequest(accountProxy.getUID(),
                                accountProxy.getToken(), http_url, accountProxy.getBirthday(), accountProxy.getBIO(),
                                accountProxy.getGender(), "", accountProxy.getFirstName(), accountProxy.getSexual(),

                                new AFAbstractRequest.OnResultListener() {

                                    @Override
                                    public void onSuccess(HashMap<String, Object> results) {
                                        // The stored avatar is updated before the file move. When
                                        // the rename fails, the account already points at the new
                                        // URL while the UI is told the update failed.
                                        accountProxy.setAvatar(http_url);
                                        final File target = accountProxy.buildAvatarPath("large.jpg");
                                        // The old large.jpg is removed before the temp file is
                                        // renamed onto its path; the delete result is ignored and
                                        // only the rename result decides success.
                                        target.delete();
                                        if (temp_target.renameTo(target)) {
                                            AFFacade.get().sendUINotification("update_photo_ok");
                                            AFFacade.get().sendNotification("stat_setting",
                                                    AFStatType.SETTING_TYPE.SETTING_TYPE_UPDATE_PROFILE);
                                            LogUtils.i("update photo okay");
                                        } else {
                                            AFFacade.get().sendUINotification("update_photo_failed");
                                            LogUtils.w("update photo okay, but rename file failed.");
                                        }
                                    }

                                    @Override
                                    public void onFailure(ReturnCode code) {
                                        LogUtils.e("update profile failed!");
                                        AFFacade.get().sendUINotification("update_photo_failed");
                                    }
                                });

                        request.run();
                    }

                }
            }

        }

    }

}
