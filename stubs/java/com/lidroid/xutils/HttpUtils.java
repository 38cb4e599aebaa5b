// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP requests over java.net (any URL scheme), each
// asynchronous one on a worker thread with its callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    // Connect and read timeout in ms.
    private final int timeout;

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    // The callback gets result as the response body String.
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(timeout, method, url, params, callBack, null, false);
        EXECUTOR.execute(handler);
        return handler;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            HttpHandler<Object> handler = new HttpHandler<>(timeout, method, url, params, null, null, false);
            return new ResponseStream(handler.connect());
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    // GETs url into the file target. autoResume: an existing target is continued with a Range
    // request. autoRename: see HttpHandler.
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        RequestParams params = new RequestParams();
        File file = new File(target);
        if (autoResume && file.length() > 0) params.addHeader("Range", "bytes=" + file.length() + "-");
        HttpHandler<File> handler = new HttpHandler<File>(timeout, HttpRequest.HttpMethod.GET, url, params,
                callBack, target, autoRename);
        EXECUTOR.execute(handler);
        return handler;
    }
}
