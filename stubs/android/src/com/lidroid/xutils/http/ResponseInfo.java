// Stand-in for the xUtils 2.x com.lidroid.xutils.http.ResponseInfo (a successful reply).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /** The reply body. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
