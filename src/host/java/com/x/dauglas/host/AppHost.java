package com.x.dauglas.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.services.notification.AFNotificationService;
import com.x.dauglas.atfirstsight.views.AFDefaultActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's host under Robolectric. It does only what Android would do: it starts
 * AFNotificationService first, as the boot receiver would, routes the app's bindService to it,
 * launches AFDefaultActivity with the launcher intent, runs the main looper in step with real
 * time, and starts the activities that the app starts for a result, handing their results back.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<AFNotificationService> service;
    public ActivityController<AFDefaultActivity> activity;
    private int startId = 1;

    public AppHost start() {
        return startService().launch();
    }

    public AppHost startService() {
        service = Robolectric.buildService(AFNotificationService.class).create().startCommand(0, 1);
        Intent bind = new Intent(app, AFNotificationService.class);
        IBinder binder = service.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AFNotificationService.class), binder);
        return this;
    }

    public AppHost launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launches AFDefaultActivity with the intent that opens it, the launcher's or a link's. */
    public AppHost launch(Intent intent) {
        // The activity's task is the one Android reports as running (AFCommonUtils.checkActivityRunning),
        // from before the activity is created, as on a phone: the app's threads run during setup().
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, AFDefaultActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        activity = Robolectric.buildActivity(AFDefaultActivity.class, intent).setup();
        return this;
    }

    public void stop() {
        activity.pause().stop().destroy();
        service.destroy();
    }

    /**
     * Runs the app until the condition holds or the time is up; returns the condition.
     */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step(20);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /**
     * Lets the app's threads run for the given real time while the main looper follows.
     */
    public void step(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // A task that posts itself again at once while a scroller runs (ultra-ptr's scroll
        // checker) spins while the clock stands still: if the looper hasn't settled within 100 ms
        // of real time, the clock moves on, as frames would.
        Thread ticker = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                }
            } catch (InterruptedException e) {
                // the looper settled
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } finally {
            ticker.interrupt();
        }
        deliverResults();
        deliverServiceStarts();
    }

    /**
     * The app's startService of the running service reaches its onStartCommand, as on Android
     * (AFJobDispatcher starts it after a login, when MyService can start the push client).
     */
    private void deliverServiceStarts() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            if (service != null && component != null && component.getClassName().equals(AFNotificationService.class.getName())) {
                service.startCommand(0, ++startId);
            }
        }
    }

    private void deliverResults() {
        ShadowActivity shadow = shadowOf(activity.get());
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            ComponentName component = started.intent.getComponent();
            if (component == null) {
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                Activity other = Robolectric.buildActivity(type, started.intent).setup().get();
                ShadowActivity otherShadow = shadowOf(other);
                shadow.receiveResult(started.intent, otherShadow.getResultCode(), otherShadow.getResultIntent());
            } catch (ClassNotFoundException e) {
                // Not one of the app's activities: nothing answers it, as on a device without it.
            }
        }
    }

    /**
     * The texts that the screen shows, top to bottom.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public View find(int id) {
        return activity.get().findViewById(id);
    }

    /**
     * Draws the window into a PNG file.
     */
    public void screenshot(File file) throws IOException {
        View root = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
