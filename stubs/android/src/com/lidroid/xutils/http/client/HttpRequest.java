// Stand-in for the xUtils 2.x com.lidroid.xutils.http.client.HttpRequest; only its method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST here; the xUtils enum also has GET, PUT, DELETE and other methods.
         */
        POST
    }
}
