/*
 * Pushes the account's current profile fields, including the avatar URL already stored, to the
 * server with an update-user-data request. It reports the result to the UI as update_profire_ok or
 * update_profire_failed, and also sends a profile-update statistic on success. Afterwards, if the
 * event data is registered, it registers the auto-match info pusher.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchInfoPusher;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFUpdateUserDataRequest;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFUpdateProfileCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        final AFAccountData accountProxy = AFFacade.getAccountData();
        LogUtils.d("update profile...");

        AFUpdateUserDataRequest request = new AFUpdateUserDataRequest(accountProxy.getUID(), accountProxy.getToken(),
                accountProxy.getAvatar(), accountProxy.getBirthday(), accountProxy.getBIO(), accountProxy.getGender(),
                "", accountProxy.getFirstName(), accountProxy.getSexual(),

                new AFAbstractRequest.OnResultListener() {

                    @Override
                    public void onSuccess(HashMap<String, Object> results) {
                        LogUtils.i("update photo okay");
                        // Posts the same stat_setting profile-update type that AFUpdatePhotoCmd
                        // sends on its success path.
                        AFFacade.get().sendUINotification("update_profire_ok");
                        AFFacade.get().sendNotification("stat_setting",
                                AFStatType.SETTING_TYPE.SETTING_TYPE_UPDATE_PROFILE);
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e("update profile failed!");
                        AFFacade.get().sendUINotification("update_profire_failed");
                    }
                });

        request.run();

        // This check runs right after run() returns and does not depend on whether the request
        // succeeded.
        EventData eventProxy = AFFacade.getEventData();

        if (eventProxy.isRegister()) {
            EventAutoMatchInfoPusher.register();
        }
    }

}
