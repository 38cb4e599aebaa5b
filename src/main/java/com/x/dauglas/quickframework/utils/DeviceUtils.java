package com.x.dauglas.quickframework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Screen metrics, the app version, a stable device id and camera/microphone checks. The metrics
 * and the context that the static members use are set by the first create.
 */
public class DeviceUtils {

    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;
    public static float SCREEN_DENSITY;
    public static int SCREEN_WIDTH_DP;

    static Context _appContext;

    private final Context _context;

    public DeviceUtils(Context context) {
        _context = context.getApplicationContext();
        _appContext = _context;
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = metrics.widthPixels;
        SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
        SCREEN_DENSITY = metrics.density;
        SCREEN_WIDTH_DP = (int) (metrics.widthPixels / metrics.density);
    }

    public static DeviceUtils create(Context context) {
        return new DeviceUtils(context);
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public String getUUID() {
        SharedPreferences prefs = _context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * The versionName of the app, or "" when it can't be read.
     */
    public static String getVersion() {
        try {
            return _appContext.getPackageManager().getPackageInfo(_appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when a camera can be opened.
     */
    public static boolean checkCamera() {
        try {
            Camera camera = Camera.open(0);
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * True when the microphone can be recorded from.
     */
    public static boolean checkAudioRecord() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
            record.startRecording();
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
