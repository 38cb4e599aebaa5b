// Stand-in for xUtils 2 (com.lidroid.xutils): one HttpUtils request, run on a worker thread with
// its callbacks posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING,
        STARTED,
        LOADING,
        FAILURE,
        /**
         * Nothing in this stub sets CANCELLED or can cancel a request, unlike xUtils, whose
         * HttpHandler can be cancelled and then reports onCancelled.
         */
        CANCELLED,
        SUCCESS
    }

    private final int timeout;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoRename;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile State state = State.WAITING;
    private long lastLoading;

    // target: the file a download writes (appending when the server answers 206); null otherwise.
    // autoRename: a finished download takes the file name of its Content-Disposition header.
    public HttpHandler(int timeout, HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, String target, boolean autoRename) {
        this.timeout = timeout;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoRename = autoRename;
    }

    // SUCCESS and FAILURE are set only after the matching callback has run.
    public State getState() {
        return state;
    }

    // Blocks until the request is over and its last callback has run on the main thread, so it
    // must not be called on the main thread.
    public void waitForFinish() {
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        state = State.STARTED;
        post(callBack::onStart);
        try {
            URLConnection connection = connect();
            state = State.LOADING;
            long total = connection.getContentLengthLong();
            Object result;
            if (target == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(connection.getInputStream(), out, total, 0, false);
                result = out.toString(ResponseStream.charset(connection));
            } else {
                File file = new File(target);
                boolean append = connection instanceof HttpURLConnection
                        && ((HttpURLConnection) connection).getResponseCode() == 206;
                long start = append ? file.length() : 0;
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(connection.getInputStream(), out, total < 0 ? total : start + total, start, false);
                } finally {
                    out.close();
                }
                String disposition = connection.getHeaderField("Content-Disposition");
                int i = disposition == null ? -1 : disposition.indexOf("filename=");
                if (autoRename && i >= 0) {
                    File renamed = new File(file.getParentFile(),
                            disposition.substring(i + 9).split(";")[0].replace("\"", "").trim());
                    if (file.renameTo(renamed)) file = renamed;
                }
                result = file;
            }
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            finish(State.SUCCESS, () -> callBack.onSuccess(info));
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException
                    ? (HttpException) e : new HttpException(e);
            finish(State.FAILURE, () -> callBack.onFailure(error, error.getMessage()));
        }
    }

    // Opens the request, sends its headers and body (bodies only for http(s) and not for GET) and
    // fails with the status code when the server does not answer 2xx.
    public URLConnection connect() throws IOException, HttpException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        byte[] body = null;
        if (params != null) {
            for (String[] header : params.headers) connection.addRequestProperty(header[0], header[1]);
            String type = params.contentType();
            if (type != null) connection.setRequestProperty("Content-Type", type);
            if (method != HttpRequest.HttpMethod.GET && connection instanceof HttpURLConnection) {
                body = params.body();
            }
        }
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestMethod(method.name());
            if (body != null) {
                http.setDoOutput(true);
                http.setFixedLengthStreamingMode(body.length);
                OutputStream out = http.getOutputStream();
                try {
                    copy(new ByteArrayInputStream(body), out, body.length, 0, true);
                } finally {
                    out.close();
                }
            }
            int code = http.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, code + " " + http.getResponseMessage());
            }
        }
        return connection;
    }

    // Copies and closes in, reporting onLoading at most every 100 ms and once at the end.
    private void copy(InputStream in, OutputStream out, long total, long current, boolean isUploading)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long reported = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime() / 1000000;
                // The 100 ms spacing is fixed here, while xUtils spaces onLoading by the
                // callback's rate, 1000 ms unless set.
                if (now - lastLoading >= 100) {
                    lastLoading = now;
                    loading(total, reported = current, isUploading);
                }
            }
            if (reported != current) loading(total, current, isUploading);
        } finally {
            in.close();
        }
    }

    private void loading(final long total, final long current, final boolean isUploading) {
        post(() -> callBack.onLoading(total, current, isUploading));
    }

    private void post(Runnable r) {
        if (callBack != null) main.post(r);
    }

    private void finish(final State done, final Runnable r) {
        main.post(() -> {
            try {
                r.run();
            } finally {
                state = done;
                finished.countDown();
            }
        });
    }
}
