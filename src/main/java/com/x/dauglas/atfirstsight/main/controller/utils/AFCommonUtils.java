/*
 * Static helpers shared by the app: clock-style time text, file download and image upload over
 * xUtils HTTP, reading assets and streams into ByteBuffers, MD5 hex, age from a birthday, a
 * screenshot of the current activity, JPEG saving, notifications and a check for the main
 * activity's task. defaultDownload and uploadImage hold the calling thread until their request
 * ends, the first by polling the handler state and the second through waitForFinish, and then read
 * what the callbacks left behind. Uploads take their server list from the account data held by
 * AFFacade.
 */
package com.x.dauglas.atfirstsight.main.controller.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.MimeTypeUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.AFDefaultActivity;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;
import com.x.dauglas.quickframework.utils.RandomUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AFCommonUtils {
    /**
     * Cuts the value to whole seconds and does not wrap minutes at 60: 3725000 ms is 3725 s, which
     * gives 62 minutes and 5 seconds, so "62:05".
     */
    public static String getStringFromSystemMillis(long milis) {
        long i = milis / 1000;
        long sec = i % 60;
        long min = i / 60;

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Tries that a loop retrying a download or a save makes before it gives up.
     */
    public static final int RETRY_LIMIT = 10;

    /**
     * Returns true only when the xUtils handler reaches SUCCESS. The data first lands in a
     * timestamp-named temp file under afs/download_cache and is renamed onto target in onSuccess;
     * the return value comes from the handler state alone.
     */
    public static boolean defaultDownload(String url, final File target) {
        {
            // Any old target is deleted before the download starts, so after a failure the old
            // file is gone as well.
            if (target.exists()) target.delete();
            File sdcard = new File(Environment.getExternalStorageDirectory(), "afs/download_cache/");
            sdcard.mkdirs();
            final File tmp = new File(sdcard, String.valueOf(System.currentTimeMillis()));
            LogUtils.d("download: " + url, true);

            // The HttpUtils constructor takes the connection timeout in milliseconds, here 60
            // seconds.
            HttpUtils httpUtils = new HttpUtils(60000);

            HttpHandler<File> handler = httpUtils.download(url, tmp.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.d("download progress: " + current + " total:" + total);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    LogUtils.i("downloaded " + responseInfo.result.getAbsolutePath());
                    File downloadSuccessFile = new File(responseInfo.result.getAbsolutePath());
                    downloadSuccessFile.renameTo(target);
                    LogUtils.i("rename: " + target.getAbsolutePath());
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    int err_code = error.getExceptionCode();
                    LogUtils.e("download err:" + msg + " code:" + err_code);
                }
            });
            boolean download_flag = false;
            boolean waiting = true;
            // Polls every 500 ms. The loop ends only when the state is SUCCESS, CANCELLED or
            // FAILURE, so any other state keeps the caller waiting.
            while (waiting) {
                MainThread.sleep(500);
                HttpHandler.State state = handler.getState();
                switch (state) {
                    default:
                        break;
                    case SUCCESS:
                        // There is no break here: SUCCESS sets the flag and then shares the stop
                        // with CANCELLED and FAILURE.
                        download_flag = true;
                    case CANCELLED:
                    case FAILURE:
                        waiting = false;
                        break;
                }
            }
            return download_flag;
        }
    }


    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of the named package; a missing
     * package or algorithm is only logged.
     */
    public static void printFacebookHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.x.dauglas.atfirstsight",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtils.d("facebook hash key:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Returns null on any IOException, or when the single read returns fewer bytes than the
     * declared length. openFd works only for assets stored uncompressed in the APK.
     */
    public static ByteBuffer assetFileToByteBuffer(String name) {
        ByteBuffer ret = null;
        Context context = AFFacade.getContext();
        int readBytes = 0;
        byte[] data = null;
        try {
            AssetFileDescriptor fd = context.getResources().getAssets().openFd(name);
            FileInputStream inputStream = fd.createInputStream();
            data = new byte[(int) fd.getDeclaredLength()];
            readBytes = inputStream.read(data);
            inputStream.close();

            if (readBytes != data.length) {
                LogUtils.e("assetFileToByteBuffer: Failed.");
            } else {
                LogUtils.i("assetFileToByteBuffer: OK.");
                ret = ByteBuffer.wrap(data);
            }
        } catch (IOException e) {
            LogUtils.e("assetFileToByteBuffer: Failed.");
        }
        return ret;
    }

    /**
     * Drains the stream into a new buffer and leaves closing the stream to the caller; an
     * IOException prints its trace and returns null.
     */
    public static ByteBuffer fileToByteBuffer(InputStream inputStream) {
        final int BUFFER_SIZE = 512 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // available() is only a size hint for the initial capacity. The loop reads 512 KB
            // chunks until end of stream, so an empty stream yields an empty buffer.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(inputStream.available());

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
            return ByteBuffer.wrap(outStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String concatUrl(String base, String path) {
        boolean base_is_slash = base.endsWith("/");
        boolean path_is_slash = path.startsWith("/");
        if (base_is_slash && path_is_slash) {
            return base + path.substring(1);
        } else if (base_is_slash || path_is_slash) {
            return base + path;
        } else {
            return base + "/" + path;
        }
    }

    /**
     * Makes up to three POST attempts, starting at a random server and moving to the next one each
     * time. Returns url_base from the first response whose ok is true, or "" when there are no
     * servers or every attempt fails.
     */
    private static String uploadImage(final String filename, String uid, String token, String path_suffix) {
        String ret = "";
        AFAccountData proxy = AFFacade.getAccountData();
        int numberOfServers = proxy.getImageServerCount();
        if (numberOfServers == 0) return ret;

        Random r = new Random();

        // Example with 2 servers and a random start of 1: the attempts use indexes 1, 2 and 3,
        // which modulo 2 are servers 1, 0 and 1.
        int myIndex = r.nextInt(numberOfServers);
        int tryCount = 3;

        // tryCount is decremented in the condition, so an attempt skipped by continue, such as one
        // with an empty server URL, still uses up one of the three.
        while (tryCount-- > 0) {
            File img = new File(filename);
            String mimeType = MimeTypeUtils.getMimeType(img.getName());

            RequestParams params = new RequestParams();
            params.addHeader("Connection", "keep-alive");
            String randomString = RandomUtils.randomString(20);
            params.setBoundary("AtFirstSight" + randomString);
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("token", token);
            params.addBodyParameter("image", img, mimeType);

            int index = myIndex++;
            String urlBase = proxy.getImageServerUrl(index % numberOfServers);
            if (urlBase.isEmpty()) {
                LogUtils.e("the url is empty.");
                continue;
            }
            String url = concatUrl(urlBase, path_suffix);

            LogUtils.d(String.format("%s \nupload %s(%s) to %s", uid, filename, mimeType, url));

            // Only onSuccess fills this builder; if it is still empty after waitForFinish returns,
            // the attempt counts as failed.
            final StringBuilder sb = new StringBuilder();

            HttpUtils httpUtils = new HttpUtils(60000);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

                @Override
                public void onCancelled() {
                    LogUtils.d("upload cancelled.");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtils.d(String.format("total:%d, current:%d, isUploading:%b", total, current, isUploading));
                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    LogUtils.d("upload success.");
                    try {
                        // The response must be a JSON object with a boolean ok and, when ok is
                        // true, a string url_base. A missing key or bad JSON is logged and counts
                        // as a failed attempt.
                        JSONObject js = new JSONObject(responseInfo.result.toString());
                        if (js.getBoolean("ok")) {
                            sb.append(js.getString("url_base"));
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e("upload error: " + error.getExceptionCode(), error);
                }
            }).waitForFinish();
            if (sb.length() == 0) continue;
            return sb.toString();
        }
        return "";
    }

    /**
     * The three upload wrappers differ only in the path appended to the chosen server URL.
     */
    public static String uploadAvatar(String filename, String uid, String token) {
        return uploadImage(filename, uid, token, "upload/avatar");
    }

    public static String uploadChatImage(String filename, String uid, String token) {
        return uploadImage(filename, uid, token, "upload/image");
    }

    public static String uploadReportSnapshot(String filename, String uid, String token) {
        return uploadImage(filename, uid, token, "upload/report_snapshot");
    }


    /**
     * 将字符串转成MD5值
     */
    public static String generateMD5(String string) {
        byte[] hash;
        String md5Hex = "";
        try {
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte aHash : hash) {
                // Bytes below 0x10 get a leading zero, so 0x0a becomes "0a" and every digest gives
                // 32 lowercase hex characters. A NoSuchAlgorithmException leaves the empty string.
                if ((aHash & 0xFF) < 0x10)
                    hex.append("0");
                hex.append(Integer.toHexString(aHash & 0xFF));
            }
            md5Hex = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return md5Hex;
    }

    /**
     * Gives whole years as elapsed days divided by 365 with integer division, so 6574 days gives
     * 18. Leap days are not counted, so the age goes up a few days before the calendar birthday. A
     * null birthday gives 0, and a future one gives zero or a negative value.
     */
    public static int calcAge(Calendar birthday, long currentMillis) {
        if (birthday == null) return 0;
        long birthdayMillis = birthday.getTimeInMillis();
        long ageMillis = currentMillis - birthdayMillis;
        long oneDay = 24 * 60 * 60 * 1000;
        long days = ageMillis / oneDay;
        int daysPerYear = 365;
        return (int) (days / daysPerYear);
    }

    /**
     * Copies the decor view's drawing cache and crops off everything above the visible frame's
     * top, keeping the DeviceUtils screen width and the screen height minus that top.
     * Bitmap.createBitmap throws if that region exceeds the cached bitmap.
     */
    public static Bitmap screenshot() {
        /**
         * 截屏
         */
        // 获取屏幕
        View dView = AFFacade.getActivity().getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();

        Rect frame = new Rect();
        dView.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        LogUtils.d("状态栏的高度为:" + statusBarHeight);
        int width = DeviceUtils.SCREEN_WIDTH_PIXELS;
        int height = DeviceUtils.SCREEN_HEIGHT_PIXELS;

        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        return bmp;
    }

    /**
     * Writes JPEG at quality 100 and returns 0, or -1 if the file cannot be opened or compress
     * reports failure; once opened, the stream is closed in every case.
     */
    public static int saveBitmapSDCard(Bitmap bm, File filepath) {

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(filepath);
            if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                return 0;
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(e.getMessage(), e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
        return -1;
    }

    /**
     * Posts a notification titled with the app name that plays the default sound, cancels itself
     * when tapped and opens AFDefaultActivity. Posting again with the same id replaces the earlier
     * one.
     */
    public static void showNotification(Context context, int id, String notificationContent) {
        LogUtils.d("prepare notification...");
        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationContent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        // support above android 5.0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, this sets the theme colour, public visibility, the dedicated small
            // icon and the launcher icon as the large icon. context.getDrawable exists only from
            // that level, so it stays inside this branch.
            int color = context.getResources().getColor(R.color.afs_theme_color);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.mipmap.ic_notification);
            builder.setColor(color);
            BitmapDrawable drawable = (BitmapDrawable) context.getDrawable(R.mipmap.ic_launcher);
            if (drawable != null)
                builder.setLargeIcon(drawable.getBitmap());
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        Intent notifyIntent = new Intent(context, AFDefaultActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // pending intent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updated in place; the intent carries no extras that could differ between calls.
        builder.setContentIntent(notifyPendingIntent);
        // get notification manager
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // display notification
        mNotificationManager.notify(id, builder.build());
    }

    /**
     * Returns the view's left edge from getLocationInWindow, which is relative to its window
     * rather than the screen; getRealY does the same for the top edge.
     */
    public static float getRealX(View e) {
        int[] location = new int[2];
        e.getLocationInWindow(location);
        return location[0];
    }

    public static float getRealY(View e) {
        int[] location = new int[2];
        e.getLocationInWindow(location);
        return location[1];
    }

    /**
     * True when one of at most 20 running tasks has AFDefaultActivity as its base activity. False
     * when that activity cannot be resolved or no task matches.
     */
    public static boolean checkActivityRunning(Context context) {
        boolean isAppRunning = false;
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Intent wanted = new Intent(context, AFDefaultActivity.class);
        ComponentName wantName = wanted.resolveActivity(context.getPackageManager());
        if (wantName == null) return false;
        int queryRunningNum = 20;
        List<ActivityManager.RunningTaskInfo> runningProcesses = activityManager.getRunningTasks(queryRunningNum);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningProcesses) {
            if (runningTaskInfo.baseActivity.equals(wantName)) {
                isAppRunning = true;
                LogUtils.d("" + runningTaskInfo.baseActivity);
                break;
            }
        }
        return isAppRunning;
    }

}
