/*
 * Mediator that owns a background thread driving the native AFPushClient connection. Registration
 * sets the running flag and starts the thread. The loop calls the native client's run repeatedly
 * and reloads the push server list from account data every five minutes. close(), onRemove or a
 * PushClientInterrupt notification clears the flag; the loop then disposes the native client and
 * unregisters this mediator itself, which is the condition waitForFinish polls for.
 * receivePushMessage decodes raw bytes as a Thrift Msg and routes it through
 * AFNotificationReceiver, and onReconnected requests a message pull.
 */
package com.x.dauglas.atfirstsight.services.notification;

import android.app.Service;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.jni.AFPushClient;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class PushClient extends Mediator implements Runnable {

  public static final String NAME = "PushClient";

  private Service _service;
  private String _uid, _devID;
  private String[] _hosts;
  private int[] _ports;
  /**
   * volatile because close() may run on another thread while the client thread reads the flag.
   */
  private volatile boolean _turnOn;

  public PushClient(
      Service service,
      String uid,
      String devID,
      String[] hosts,
      int[] ports) {
    super(NAME, null);
    this._service = service;
    this._uid = uid;
    this._devID = devID;
    this._hosts = hosts;
    this._ports = ports;
  }

  /**
   * No check for an existing instance is made here; MyService removes the old one first.
   */
  public static void register (
      Service service,
      String uid,
      String devID,
      String[] hosts,
      int[] ports) {
    AFFacade.get().registerMediator(
        new PushClient(service, uid, devID, hosts, ports));
  }

  public static void remove() {
    AFFacade.get().removeMediator(NAME);
  }

  @Override
  public void handleNotification(INotification notification) {
    switch (notification.getName()) {
      case "PushClientInterrupt":
        close();
        // blocks until the client thread has unregistered this mediator
        waitForFinish();
        break;
    }
  }

  @Override
  public String[] listNotificationInterests() {
    return new String[]{
        "PushClientInterrupt"
    };
  }

  @Override
  public void onRegister() {
    LogUtils.d("PushClient: register");
    _turnOn = true;
    new Thread(this).start();
  }

  @Override
  public void onRemove() {
    LogUtils.d("PushClient: remove");
    // Removal also clears the flag, so a removed client's loop ends after its current
    // pushClient.run() returns.
    close();
  }

  public void close() {
    _turnOn = false;
  }

  public boolean isTurnOn() {
    return _turnOn;
  }

  private void waitForFinish() {
    // There is no timeout; this returns only after run() has reached its own remove() call,
    // checking once per second.
    while (AFFacade.get().hasMediator(NAME))
    {
      MainThread.sleep(1000L);
    }
  }

  @Override
  public void run() {
    LogUtils.i(String.format("Service start with {uid:%s, devID:%s}", _uid, _devID));
    // lastTime starts when the thread starts, so the first server refresh happens no sooner than
    // five minutes later.
    long lastTime = System.currentTimeMillis();
    AFPushClient pushClient = new AFPushClient(this, _uid, _devID, _hosts, _ports);
    // Set only in onRegister, before this thread starts; close() only clears it.
    while (isTurnOn()) {
      LogUtils.v("client running..");
      // The flag is checked only between calls, so close() takes effect only when this call
      // returns.
      pushClient.run();

      long currentTime = System.currentTimeMillis();
      // refresh the push server list every 5 minutes
      if (currentTime - lastTime > 300000L) {
        LogUtils.v("update push server list...");
        AFAccountData proxy = AFFacade.getAccountData();
        List<BasicNameValuePair> list = proxy.getAllPushServers();
        int length = list.size();
        // An empty list keeps the current servers; lastTime still advances, so the next attempt is
        // five minutes later.
        if (length > 0) {
          String[] newHosts = new String[length];
          int[] newPorts  = new int[length];
          for (int i=0; i<length; ++i) {
            newHosts[i] = list.get(i).getName();
            newPorts[i] = Integer.valueOf(list.get(i).getValue());
          }

          pushClient.updatePushServer(newHosts, newPorts);
        } else {
          LogUtils.d("push server list is empty...");
        }
        lastTime = currentTime;
      }
    }
    pushClient.dispose();
    LogUtils.w("PushClient: service finished.");
    // Self-removal triggers onRemove and is what lets waitForFinish return.
    remove();
  }

  protected void receivePushMessage(byte[] buff, int length) {
    AFAccountData userInfo = AFFacade.getAccountData();
    // The stored state is used unless no activity is running, in which case it is overwritten with
    // 2 in account data and for this message.
    int mode = userInfo.getAppState();
    if (!AFCommonUtils.checkActivityRunning(_service)) {
      userInfo.setAppState(2);
      mode = 2;
    }

    Msg message = new Msg();
    try {
      // Only the first length bytes of buff are decoded.
      TMemoryInputTransport buffer = new TMemoryInputTransport(buff, 0, length);
      TBinaryProtocol binaryProtocol = new TBinaryProtocol(buffer);
      message.read(binaryProtocol);
    } catch (TException e) {
      // A parse failure is logged and the message is dropped.
      LogUtils.e(e.getMessage());
      return;
    }
    // now is passed as 0, so handle gives offset 1 and every time-window check passes.
    AFNotificationReceiver.handle(_service, message, mode, 0);
  }

  protected void onReconnected() {
    // After a reconnect, a msg_pull notification is posted.
    AFFacade.get().sendAsyncNotification("msg_pull");
  }
}
