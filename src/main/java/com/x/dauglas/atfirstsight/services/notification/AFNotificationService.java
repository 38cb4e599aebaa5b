/*
 * Android service that hosts the push connection: on creation it installs the uncaught-exception
 * handler, opens the database, registers service proxies and then registers the MyService
 * mediator, which starts the push client. The bound stub's execute runs a job by id
 * asynchronously, doing nothing if the facade has no job handler.
 */
package com.x.dauglas.atfirstsight.services.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.AFUncaughtExceptionHandler;
import com.x.dauglas.atfirstsight.INotificationAIDL;
import com.x.dauglas.atfirstsight.main.models.job.AFJobHandler;

public class AFNotificationService extends Service {

  private INotificationAIDL.Stub _binder = new INotificationAIDL.Stub() {
    @Override
    public void execute(int id) throws RemoteException {
      AFJobHandler handler = AFFacade.getJobHandler();
      if (handler != null)
      {
        handler.executeAsync(id);
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removing MyService first sends PushClientInterrupt, which stops the push loop and waits for
    // it to unregister.
    MyService.remove();
    LogUtils.i("Service: destroy.");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtils.i("Service: onCreate.");
    AFUncaughtExceptionHandler.create();
    AFFacade.initDB(this, null);
    AFFacade.get().registerServiceProxies();
    MyService.register(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    LogUtils.i("Service: binding.");
    // register does nothing when MyService is already present, so calls from onCreate, onBind and
    // onStartCommand do not create a second one.
    MyService.register(this);
    return _binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LogUtils.i("Service: onStartCommand");
    MyService.register(this);
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }
}
