// Stand-in for the xUtils 2.x com.lidroid.xutils.exception.HttpException (a failed HTTP request).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /**
     * The HTTP status when the server answered with an error, else 0.
     */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
