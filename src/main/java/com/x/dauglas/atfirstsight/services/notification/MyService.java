/*
 * Mediator that starts the push client once it is registered with the facade. Registration is
 * skipped if a mediator named NAME already exists. onRegister requires a non-empty account uid and
 * device UUID and at least one push server; otherwise it removes itself. It then runs the job
 * handler, posts msg_fix and CALL_MASTER, and replaces any existing PushClient with one built from
 * the current servers.
 */
package com.x.dauglas.atfirstsight.services.notification;

import android.app.Service;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.job.AFJobHandler;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class MyService extends Mediator {

  public static final String NAME = "MyService";

  private Service _service;

  public MyService(Service service) {
    super(NAME, null);
    this._service = service;
  }

  public static void register(Service service) {
    if (!AFFacade.get().hasMediator(NAME))
    {
      AFFacade.get().registerMediator(
          new MyService(service));
    }
  }

  public static void remove() {
    // The interrupt goes out before removal; PushClient handles it by clearing its loop flag and
    // blocking until its thread has unregistered it.
    AFFacade.get().sendNotification("PushClientInterrupt");
    AFFacade.get().removeMediator(NAME);
  }

  @Override
  public void handleNotification(INotification notification) {
    super.handleNotification(notification);
  }

  @Override
  public String[] listNotificationInterests() {
    return super.listNotificationInterests();
  }

  @Override
  public void onRegister() {
    LogUtils.d("MyService:register");
    AFAccountData accountData = AFFacade.getAccountData();
    DeviceUtils deviceUtils = DeviceUtils.create(_service);
    String uid = accountData.getUID(), uuid = deviceUtils.getUUID();
    LogUtils.d("Service: starting with { UID:" + uid + ", UUID: " + uuid + " }");
    // Without both ids no push client is started, and the mediator unregisters itself.
    if (uid.isEmpty() || uuid.isEmpty()) {
      LogUtils.w("Service: not start.");
      remove();
      return;
    }
    // get push message server.
    LogUtils.i("Service: getting all push servers...");
    List<BasicNameValuePair> list = accountData.getAllPushServers();
    int length = list.size();
    if (length <= 0) {
      LogUtils.e("Service: can't start, no push server");
      remove();
      return;
    }

    String[] hosts = new String[length];
    int[] ports  = new int[length];
    // Each pair holds a host as its name and a port as its value; a non-numeric value makes
    // Integer.valueOf throw NumberFormatException.
    for (int i=0; i<length; ++i) {
      hosts[i] = list.get(i).getName();
      ports[i] = Integer.valueOf(list.get(i).getValue());
    }

    AFJobHandler handler = AFFacade.getJobHandler();
    handler.run();
    AFFacade.get().sendAsyncNotification("msg_fix");
    AFFacade.get().sendAsyncNotification("CALL_MASTER");

    // Removing an older PushClient clears its loop flag through onRemove before the new one
    // registers and starts its own thread.
    PushClient.remove();
    PushClient.register(_service, uid, uuid, hosts, ports);
  }

  @Override
  public void onRemove() {
    LogUtils.w("MyService:remove");
  }

}
