/*
 * Turns facade notifications into persisted jobs and hands their ids to AFNotificationService over
 * AIDL. register builds the mediator and registers it with the facade, whose onRegister callback
 * restarts and binds the service; the ServiceConnection callback then stores the remote interface
 * in _service. For each note, handleNotification either reuses an existing job with the same code
 * via hasCode or inserts a new one, sometimes with JSON params built from account or friend data,
 * then calls dispatch, which drops the id while no service is connected. Some branches block,
 * polling the job table through waitForOkay until the row disappears or a timeout passes. onRemove
 * stops and unbinds the service.
 */
package com.x.dauglas.atfirstsight.main.models.job;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.INotificationAIDL;
import com.x.dauglas.atfirstsight.main.models.AFWaitData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationService;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFJobDispatcher extends Mediator implements Runnable {

    public static final String NAME = "JobDispatcher";
    /**
     * Stays null until onServiceConnected runs, so any job dispatched before the asynchronous bind
     * completes is only logged.
     */
    private INotificationAIDL _service;
    private Context _context;

    public static void register(Context context) {
        // Registering with the facade triggers onRegister, which starts and binds the service.
        AFJobDispatcher worker = new AFJobDispatcher(context);
        AFFacade.get().registerMediator(worker);
    }
    public static void remove() {
        // The facade calls onRemove on the instance registered under NAME.
        AFFacade.get().removeMediator(NAME);
    }
    public AFJobDispatcher(Context context) {
        super(NAME, null);
        _context = context;
    }

    /* Overrides
	 ************************************************************************************************************/
    @Override
    public void handleNotification(INotification note) {
        LogUtils.d("JobDispatcher: handle " + note.getName());
        AFJobData jobData = AFFacade.getJobData();
        switch (note.getName()) {
            // Sets the wait agent running and unpaused, reuses an existing WAIT_START job so
            // repeated starts add no rows, reports the outcome to the UI, then dispatches.
            case "WAIT_START": {
                AFWaitData waitAgent = AFFacade.getWaitAgent();
                waitAgent.setRunning(true);
                waitAgent.setPause(false);
                int jobID = jobData.hasCode(note.getName());
                if (jobID == -1)
                    jobID = jobData.put(note.getName());
                // The UI code depends only on the id's sign; for example, a failed put returns -1,
                // which yields WAIT_UI_FAILED, while dispatch runs either way.
                String code = jobID < 0 ? "WAIT_UI_FAILED" : "WAIT_UI_OKAY";
                AFFacade.get().sendUINotification(code);
                dispatch(jobID);
            } break;
            case "WAIT_STOP": {
                // Unlike WAIT_START, every stop inserts a fresh job.
                int jobID = jobData.put(note.getName());
                String code = jobID < 0 ? "WAIT_STOP_UI_FAILED" : "WAIT_STOP_UI_OKAY";
                AFFacade.get().sendUINotification(code);
                dispatch(jobID);
            } break;
            // Both codes share this branch, but each job is stored under its own note name.
            case "WaitPause":
            case "WaitResume": {
                int jobID = jobData.put(note.getName());
                dispatch(jobID);
            } break;
            case "JOB_FRIEND_PULL_AVATAR":{
                // The body must be a UserInfo; a non-null note type only switches on the 30-second
                // blocking wait for the service to consume the job.
                UserInfo info = (UserInfo) note.getBody();
                String _notifyDest = note.getType();
                AFAccountData ad = AFFacade.getAccountData();
                JSONObject object = new JSONObject();
                try {
                    object.put("uid",ad.getUID());
                    object.put("targetUID",info.getUid());
                    int jobID = jobData.put(note.getName(),object.toString());
                    dispatch(jobID);
                    if (_notifyDest != null ) {
                        waitForOkay(jobID, 30 * 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }break;

            case "FRIEND_PULL": {
                // Reuses any pending FRIEND_PULL job, then always blocks up to 60 seconds; the
                // wait's result is ignored.
                int jobID = jobData.hasCode(note.getName());
                if (jobID == -1)
                    jobID = jobData.put(note.getName());
                dispatch(jobID);
                waitForOkay(jobID, 60 * 1000);
            } break;
            case "JOB_FRIEND_SEND_REMOVE": {
                // The body must be the target uid String; the params carry the caller's uid and
                // token for the service.
                String targetUID = (String)note.getBody();
                AFAccountData ad =AFFacade.getAccountData();
                String uid =ad.getUID();
                JSONObject json = new JSONObject();
                try {
                    json.put("uid",uid);
                    json.put("token",ad.getToken());
                    json.put("targetUID",targetUID);
                LogUtils.d("JobDispatcherdispatch "+json.toString());
                int jobID = jobData.put(note.getName(),json.toString());
                dispatch(jobID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }break;
            case "reportfri": {
                AFAccountData ad =AFFacade.getAccountData();
                // Here the body carries the reason and the note type carries the target uid; a job
                // is queued only when that friend exists locally, because the friend's avatar goes
                // into the params.
                String reason = (String)note.getBody();
                String targetUID = note.getType();
                String uid =ad.getUID();

                AFFriendData fd = AFFacade.getFriendData();
                AFEntityFriend friend = fd.getFriend(targetUID);
                if(friend != null){
                    JSONObject json = new JSONObject();
                    try{
                        json.put("uid",uid);
                        json.put("targetUID",targetUID);
                        json.put("reason",reason);
                        json.put("avatar",friend.getAvatar());
                        int jobID = jobData.put(note.getName(),json.toString());
                        dispatch(jobID);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }break;
            // Both login pull codes share one branch, and each keeps at most one queued job per
            // code through hasCode.
            case "LogInPullFromAccess":
            case "LogInPullFromAccessEx": {
                int jobID = jobData.hasCode(note.getName());
                if (jobID == -1)
                    jobID = jobData.put(note.getName());
                dispatch(jobID);
            } break;
            case "LogInPullFromFacebook": {
                int jobID = jobData.hasCode(note.getName());
                if (jobID == -1)
                    jobID = jobData.put(note.getName());
                dispatch(jobID);
            } break;
            case "JOB_FRIEND_PULL_DETAIL": {
                // The body is the target uid String, stored in the params beside the account uid.
                String uid = (String)note.getBody();
                AFAccountData ad = AFFacade.getAccountData();
                JSONObject json = new JSONObject();
                try {
                    json.put("uid",ad.getUID());
                    json.put("targetUID",uid);
                    int jobID = jobData.put(note.getName(),json.toString());
                    dispatch(jobID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Lists every code handled by the switch; a code missing from this list never reaches
        // handleNotification.
        return new String[]{
                "WAIT_START",
                "WAIT_STOP",
                "WaitPause",
                "WaitResume",
                "FRIEND_PULL",
                "reportfri",
                "JOB_FRIEND_PULL_AVATAR",
                "JOB_FRIEND_SEND_REMOVE",
                "LogInPullFromAccess",
                "LogInPullFromAccessEx",
                "LogInPullFromFacebook",
                "JOB_FRIEND_PULL_DETAIL"};
    }

    @Override
    public void onRegister() {
        // Registration blocks inside bindService until the service has started.
        LogUtils.d("JobDispatcher: register");
        bindService(AFNotificationService.class);
        LogUtils.d("JobDispatcher: bindService");
    }

    @Override
    public void onRemove() {
        LogUtils.d("JobDispatcher: remove");
        // Stops the service before unbinding, then clears the interface so later dispatch calls
        // are dropped.
        stopService(AFNotificationService.class);
        unbindService();
        _service = null;
    }

    @Override
    public void run() {

    }

    /* PrivFuncs
	 ************************************************************************************************************/

    private boolean checkServiceRunning() {
        // Compares the class name against at most 100 running services reported by
        // ActivityManager.
        ActivityManager manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = manager.getRunningServices(100);
        String serviceName = AFNotificationService.class.getName();

        boolean rst = false;
        for (ActivityManager.RunningServiceInfo i : running) {
            if (i.service.getClassName().equals(serviceName)) {
                rst = true;
                break;
            }
        }
        return rst;
    }

    private void bindService(Class<?> cls) {
        // An already running service is stopped first so a fresh instance starts; startService is
        // then retried every 500 ms until it returns a non-null ComponentName, which blocks the
        // caller meanwhile.
        Intent startIntent = new Intent(_context, cls);
        if (checkServiceRunning()) {
            _context.stopService(startIntent);
        }
        ComponentName name = _context.startService(startIntent);
        LogUtils.d("JobDispatcher: service name is " + name);
        while (name == null) {
            MainThread.sleep(500);
            name = _context.startService(startIntent);
        }

        // The binding completes asynchronously through _connection, with BIND_AUTO_CREATE creating
        // the service if needed.
        _context.bindService(startIntent, _connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        _context.unbindService(_connection);
    }

    private void stopService(Class<?> cls) {
        Intent startIntent = new Intent(_context, cls);
        _context.stopService(startIntent);
    }

    public void dispatch(int jobID) {
        // Without a connected service the job is only logged; it stays in the database untouched.
        if (_service == null) {
            LogUtils.e("JobDispatcher: service == null");
            return;
        }
        try {
            _service.execute(jobID);
        } catch (RemoteException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public boolean waitForOkay(int jobID, long timeout) {
        // Polls the job once per second and reports true once get returns null, that is once the
        // row is gone, or false once more than timeout ms have elapsed; for example, with a 30000
        // ms timeout and the row still present, the check after about 31 s returns false. An id
        // with no row, such as -1, returns true at once.
        AFJobData jobData = AFFacade.getJobData();
        AFEntityJob job = jobData.get(jobID);

        boolean rst = false;
        long startTime = System.currentTimeMillis();
        while (job != null) {
            MainThread.sleep(1000);
            job = jobData.get(jobID);
            long currentTime = System.currentTimeMillis();
            long delt = currentTime - startTime;
            if (delt > timeout) {
                rst = false;
                return rst;
            }
            LogUtils.d("JobDispatcher: waiting for " + jobID);
        }
        rst = true;

        return rst;
    }

    public boolean isConnected() {
        return _service != null;
    }

    /* Events handler
	 ************************************************************************************************************/
    private ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the raw binder in the AIDL proxy used by dispatch.
            _service = INotificationAIDL.Stub.asInterface(service);
            LogUtils.i("JobDispatcher: connected service - " + className);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };
}
