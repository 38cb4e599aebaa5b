package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserAns;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserReq;
import com.x.dauglas.atfirstsight.thrift.KnockerService;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.LoginReq;
import com.x.dauglas.atfirstsight.thrift.LoginType;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.views.fragments.HomeViewer;
import com.x.dauglas.atfirstsight.views.session.AsyncMatchedFooterViewer;
import com.x.dauglas.host.AppHost;

import in.srain.cube.util.LocalDisplay;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.puremvc.java.multicore.patterns.facade.Facade;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the backend stand-in on free loopback ports and the app in its host. The app's stored
 * config is taken from the stand-in, as a config pull would store it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;
    protected int[] ports;
    protected AppHost host;

    public interface Call<T> {
        T call(KnockerService.Client client) throws Exception;
    }

    @Before
    public void startBackend() throws Exception {
        if (System.getenv("APPLOG") != null) {
            ShadowLog.stream = System.out;
        }
        backend = new Backend("src/main/assets", "src/main/res/values/settings.xml");
        ports = backend.start(0, 0, 0);
        host = new AppHost().startService();
        AFAccountData account = AFFacade.getAccountData();
        try (InputStream in = new URL("http://127.0.0.1:" + ports[0] + "/config").openStream()) {
            account.inputConfigFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        account.setConfigServer(true);
        account.setPullConfigTime(System.currentTimeMillis());
    }

    @After
    public void stopAll() throws Exception {
        if (host.activity != null) {
            host.stop();
        } else {
            host.service.destroy();
        }
        backend.stop();
        Facade.removeCore(AFFacade.NAME);
        Field instance = AFFacade.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The process-wide state handler starts idle in a new process, and with no screen metrics.
        AFStateHandler.changeTo(new AFIdleHandler());
        Field display = LocalDisplay.class.getDeclaredField("sInitialed");
        display.setAccessible(true);
        display.set(null, false);
        LocalDisplay.SCREEN_DENSITY = 0;
    }

    /** A call to the backend stand-in as another client would make it. */
    protected <T> T peer(Call<T> call) throws Exception {
        TTransport transport = new TFramedTransport(new TSocket("127.0.0.1", ports[1], 10000));
        transport.open();
        try {
            return call.call(new KnockerService.Client(new TBinaryProtocol(transport)));
        } finally {
            transport.close();
        }
    }

    /** Logs a peer user in by its Facebook id. */
    protected LoginAns peerLogin(String facebookId) throws Exception {
        LoginReq req = new LoginReq(facebookId, LoginType.Facebook);
        req.setReceipt("peer-token");
        return peer(c -> c.Login(req));
    }

    /**
     * A stored session of the Facebook stand-in's user, from a login at the backend stand-in, as a
     * past login leaves it; the app resumes it on launch and shows the home screen.
     */
    protected LoginAns signIn() throws Exception {
        return signIn(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
    }

    /** As signIn(), with the app opened by the given intent. */
    protected LoginAns signIn(Intent opening) throws Exception {
        String facebookId = System.getProperty("facebook.id", "100000000000001");
        LoginAns ans = peerLogin(facebookId);
        AFAccountData account = AFFacade.getAccountData();
        account.setThirdAccessID(facebookId);
        account.setUID(ans.getUid());
        account.setToken(ans.getToken());
        account.setNickname(System.getProperty("facebook.name", "Sam Sample"));
        account.setBirthday(System.getProperty("facebook.birthday", "01/01/1990"));
        host.launch(opening);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(HomeViewer.NAME)));
        // The resumed session's first pulls are done, so none of them races a test's own steps.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("AFAccountLogger").stream()
                .anyMatch(log -> log.msg.endsWith("handle skip."))));
        return ans;
    }

    /** Waits until the incoming call rings with its answer buttons up, and the screen has settled. */
    protected void ringing() {
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(AsyncMatchedFooterViewer.NAME)));
        host.step(1000);
    }

    /** Lets the wait jobs still pending (pause, resume) finish, so that none outlives the test. */
    protected void settle() {
        AFJobData jobs = AFFacade.getJobData();
        assertTrue(waitFor(() -> jobs.hasCode("WaitPause") == -1 && jobs.hasCode("WaitResume") == -1));
    }

    /** The other user's GetRandomUser call, which a waiting user answers; a man who wants women. */
    protected GetRandomUserAns randomUser(LoginAns peer) {
        return randomUser(peer, SexualType.MF);
    }

    protected GetRandomUserAns randomUser(LoginAns peer, SexualType sexual) {
        try {
            return peer(c -> c.GetRandomUser(new GetRandomUserReq(peer.getUid(), peer.getToken(), 0, 0,
                    sexual, 100, 25, "en", "", true)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls GetRandomUser until it finds a waiting user. */
    protected GetRandomUserAns waitForRandomUser(LoginAns peer) {
        GetRandomUserAns[] ans = new GetRandomUserAns[1];
        assertTrue(waitFor(() -> (ans[0] = randomUser(peer)).getUser() != null));
        return ans[0];
    }

    /** A phone's proximity sensor, which the chat and call screens listen to. */
    protected void addProximitySensor() {
        shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    }

    /** The chat's countdown in the header, in seconds; Integer.MAX_VALUE while none is shown. */
    protected int countdown() {
        TextView timer = (TextView) host.find(R.id.webrtc_match_header_time);
        return timer == null || timer.getText().length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(timer.getText().toString());
    }

    /** Whether some thread is inside the run() of the given class. */
    protected static boolean running(Class<?> type) {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().equals(type.getName()) && f.getMethodName().equals("run"));
    }

    protected boolean waitFor(BooleanSupplier condition) {
        return host.waitFor(condition, 40000);
    }
}
