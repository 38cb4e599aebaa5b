// Stand-in for xUtils 2 (com.lidroid.xutils): a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    // The HTTP status code, or 0 when the request failed without a response.
    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
