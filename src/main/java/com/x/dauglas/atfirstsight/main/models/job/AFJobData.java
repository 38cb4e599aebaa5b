/*
 * Persists jobs as AFEntityJob rows through the facade's xUtils DbUtils and exposes them to the
 * rest of the app as a PureMVC proxy. onRegister fetches the database and creates the table, so it
 * must run before any other method, which all use _db. The put overloads insert a job by code,
 * with optional params (empty, a raw string, or a Msg serialized to JSON), and return the new row
 * id or -1. Lookups find a job by code, by id, or by the sender uid inside its serialized message.
 * getAll marks every job with state 1, reset sets one back to 0, and remove deletes it. hasCode,
 * hasUID, put(code, Msg), get, getAll, remove and reset all lock on this instance.
 */
package com.x.dauglas.atfirstsight.main.models.job;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFJobData extends Proxy {

    public static final String NAME = "JobData";
    /**
     * Null until onRegister assigns it from the facade.
     */
    private DbUtils _db;

    public AFJobData() {
        super(NAME, null);
    }


    /* Overrides
     ************************************************************************************************************/
    @Override
    public void onRegister() {
        _db = AFFacade.getDB();
        try {
            // Creating the table here keeps later queries from failing on a missing table; a
            // failure is only logged.
            _db.createTableIfNotExist(AFEntityJob.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void onRemove() {

    }

    /* PubFuncs
	 ************************************************************************************************************/
    public synchronized int hasCode(String code) {
        // Returns the id of the first job whose code equals the argument, or -1 when none matches
        // or the query throws; for example, an existing WAIT_START row with id 7 makes
        // hasCode("WAIT_START") return 7.
        int rst = -1;

        Selector selector = Selector.from(AFEntityJob.class).where("code", "==", code);
        try {
            AFEntityJob entity = _db.findFirst(selector);
            if (entity != null) {
                rst = entity.getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return rst;
    }
    public synchronized int hasUID(Msg uinfo) {
        // Scans every stored job, rebuilds its Msg from params and returns the id of the first
        // whose from_uid equals the given message's, or -1 when there is no match or the query
        // fails.
        int rst = -1;
        try {
            List<AFEntityJob> jobs = _db.findAll(AFEntityJob.class);
            // A null result from findAll is treated as no match.
            if (jobs == null) return rst;
            for (AFEntityJob entityJob : jobs) {
                Msg msg = msgFromJson(entityJob.getParams());
                // jobs without message params yield no message
                if (msg != null && msg.getFrom_uid().equals(uinfo.getFrom_uid())) {
                    rst = entityJob.getId();
                    break;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rst;
    }


    public int put(String code) {
        // Inserts a job with empty params; saveBindingId writes the generated key back into the
        // entity, which is why getId right after the save yields the new row id.
        int rst = -1;

        AFEntityJob job = new AFEntityJob();
        job.setCode(code);
        job.setParams("");

        try {
            _db.saveBindingId(job);
            rst = job.getId();
        } catch (DbException e) {
            // On a database error the caller gets -1, which the dispatcher treats as failure by
            // checking for a negative id.
            LogUtils.e(e.getMessage());
            rst = -1;
        }

        return rst;
    }

    public int put(String code, String params) {
        // Params are stored verbatim; the dispatcher passes JSON strings built from account data.
        int rst = -1;

        AFEntityJob job = new AFEntityJob();
        job.setCode(code);
        job.setParams(params);

        try {
            _db.saveBindingId(job);
            rst = job.getId();
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            rst = -1;
        }

        return rst;
    }

    public synchronized int put(String code, Msg msg) {
        // Params come from jsonFromMsg, so a serialization error stores null params rather than
        // aborting the insert.
        int rst = -1;

        AFEntityJob job = new AFEntityJob();
        job.setCode(code);
        job.setParams(jsonFromMsg(msg));

        try {
            _db.saveBindingId(job);
            rst = job.getId();
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            rst = -1;
        }

        return rst;
    }

    public String jsonFromMsg(Msg msg) {
        // Maps Msg fields to the short JSON keys that msgFromJson reads back, for example from_uid
        // to "uid" and md to "md5"; the type is stored as its int value, and the result is null on
        // a JSONException.
        String rstString = null;
        JSONObject json = new JSONObject();
        try {
            json.put("uid", msg.getFrom_uid());
            json.put("version", msg.getChange_version());
            json.put("lat", msg.getLatitude());
            json.put("lng", msg.getLongitude());
            json.put("location", msg.getLocation());
            json.put("md5", msg.getMd());
            json.put("payload", msg.getPayload());
            json.put("msgID", msg.getMsg_id());
            json.put("sendTime", msg.getSend_time());
            json.put("sid", msg.getSession_id());
            json.put("type", msg.getType().getValue());
            json.put("is_video", msg.is_video_call);
            rstString = json.toString();
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        return rstString;
    }
    public Msg msgFromJson(String s) {
        // Missing optional keys fall back to "" or 0, but "type" and "is_video" are read without a
        // has() check, so their absence throws and the method returns null; for example,
        // {"uid":"a","type":1,"is_video":false} yields from_uid "a" with all numeric fields 0.
        Msg msg = new Msg();
        JSONObject json = null;
        try {
            LogUtils.v("JobData: msgFromJson " + s);
            json = new JSONObject(s);
            msg.from_uid = json.has("uid") ? json.getString("uid") : "";
            msg.change_version = json.has("version") ? json.getLong("version") : 0;
            msg.latitude = json.has("lat") ? json.getDouble("lat") : 0;
            msg.longitude = json.has("lng") ? json.getDouble("lng") : 0;
            msg.location = json.has("location") ? json.getString("location") : "";
            msg.md = json.has("md5") ? json.getLong("md5") : 0;
            msg.payload = json.has("payload") ? json.getString("payload") : "";
            msg.msg_id = json.has("msgID") ? json.getLong("msgID") : 0;
            msg.send_time = json.has("sendTime") ? json.getLong("sendTime") : 0;
            msg.session_id = json.has("sid") ? json.getLong("sid") : 0;
            msg.type = MType.findByValue(json.getInt("type"));
            msg.is_video_call = json.getBoolean("is_video");
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
            return null;
        }
        return msg;
    }

    public AFEntityJob get(int jobID) {
        synchronized (this) {
            AFEntityJob job = null;

            // Looks up by primary key; a null result means the row is gone, which waitForOkay
            // relies on to detect completion.
            Selector selector = Selector.from(AFEntityJob.class).where("id", "==", jobID);
            try {
                job = _db.findFirst(selector);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
                job = null;
            }

            return job;
        }
    }

    public List<AFEntityJob> getAll() {
        // Loads all jobs, sets each one's state to 1, and persists them in a single updateAll
        // before returning them; the result is null if the database throws.
        synchronized (this) {
            List<AFEntityJob> jobList = null;

            try {
                jobList = _db.findAll(AFEntityJob.class);
                if (!jobList.isEmpty()) {
                    for (AFEntityJob job : jobList) {
                        job.setState(1);
                    }
                    _db.updateAll(jobList);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
                jobList = null;
            }
            return jobList;
        }
    }

    public void remove(AFEntityJob job) {
        // A null job is ignored before the lock is taken.
        if (job == null) return;
        synchronized (this) {
            try {
                _db.delete(job);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    public void reset(AFEntityJob job) {
        // Puts a job back to state 0, the value getAll overwrites with 1, and saves it; a null job
        // does nothing.
        synchronized (this) {
            if (job != null) {
                job.setState(0);
                try {
                    _db.update(job);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }
    }
}
