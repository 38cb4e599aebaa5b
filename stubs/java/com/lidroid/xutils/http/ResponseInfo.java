// Stand-in for xUtils 2 (com.lidroid.xutils): the result of a finished HttpUtils request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    // The response body as a String, or the downloaded File.
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
