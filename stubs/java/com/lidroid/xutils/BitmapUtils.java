// Stand-in for xUtils 2 (com.lidroid.xutils): shows an image from a file path, a URL (http, https,
// file) or "assets/<path>" in a view, decoded on a worker thread, with a small memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final int TIMEOUT = 15000;
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });
    // The uri each view was last asked to show (main thread only), so a late load of an older uri
    // does not replace it.
    private static final Map<View, String> SHOWING = new WeakHashMap<View, String>();

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    // An ImageView gets the image as its content, any other view as its background. Called on the
    // main thread; the view keeps what it had if the image cannot be read.
    public <T extends View> void display(final T container, final String uri) {
        SHOWING.put(container, uri);
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            show(container, cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            if (bitmap == null) return;
            CACHE.put(uri, bitmap);
            main.post(() -> {
                if (uri.equals(SHOWING.get(container))) show(container, bitmap);
            });
        });
    }

    public void clearCache() {
        CACHE.evictAll();
    }

    private Bitmap load(String uri) {
        try {
            InputStream in;
            if (uri.startsWith("assets/")) {
                in = context.getAssets().open(uri.substring("assets/".length()));
            } else if (uri.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                URLConnection connection = new URL(uri).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(uri);
            }
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) LogUtils.e("not an image: " + uri);
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e("cannot load " + uri, e);
            return null;
        }
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
