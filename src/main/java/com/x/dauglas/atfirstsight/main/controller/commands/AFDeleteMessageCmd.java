/*
 * Deletes stored message ids on the server in batches of up to 50, removing each batch locally
 * only after the server reports success. The loop keeps taking batches until none remain or one
 * batch is not confirmed, so ids from an unconfirmed batch stay stored for a later run.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageIDs;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFDeleteMsgRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * Clean server message.
 */
public class AFDeleteMessageCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        final AFAccountData accountProxy = AFFacade.getAccountData();
        final MessageData msgProxy = AFFacade.getMessageData();

        // The deleting flag keeps a second run from starting its own loop; it is cleared once
        // no ids are left or a batch is not deleted.
        if (!msgProxy.isDeleting()) {
            msgProxy.setDeleting(true);

            while (true) {
                // Takes up to 50 ids at a time; if every batch is confirmed, 120 stored ids go out
                // as 50, 50 and 20, and the following empty list ends the loop.
                final List<AFEntityMessageIDs> idObjects = msgProxy.getMsgIDs(50);
                if (idObjects.size() == 0) {
                    msgProxy.setDeleting(false);
                    break;
                }

                final List<Long> msgids = new ArrayList<>(idObjects.size());
                for (AFEntityMessageIDs idObject : idObjects) {
                    msgids.add(idObject.getMsgid());
                }

                // A one-element array lets the anonymous listener report success back into this
                // loop, since a plain local boolean cannot be assigned from inside the listener.
                final boolean[] deleted = new boolean[1];

                new AFDeleteMsgRequest(
                        accountProxy.getUID(),
                        accountProxy.getToken(),
                        msgids,
                        new AFAbstractRequest.OnResultListener() {
                            @Override
                            public void onSuccess(HashMap<String, Object> result) {
                                // Only the ids of this confirmed batch are removed locally, which
                                // is what lets the next getMsgIDs call return the following batch.
                                msgProxy.delMsgIDs(idObjects);
                                deleted[0] = true;
                                LogUtils.d("Del Message Success, size: " + msgids.size());
                            }

                            @Override
                            public void onFailure(ReturnCode code) {
                                LogUtils.e("Del Message Failure : " + code);
                            }
                        }).run();

                // The success flag is read only after this 2-second pause; if onSuccess has not
                // set it by then, the batch counts as not deleted and the loop stops.
                MainThread.sleep(2000l);

                if (!deleted[0]) {
                    msgProxy.setDeleting(false);
                    break;
                }
            }
        }
    }
}
