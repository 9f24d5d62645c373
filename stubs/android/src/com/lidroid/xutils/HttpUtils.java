// Stand-in for the app's xUtils 2.x HTTP client com.lidroid.xutils.HttpUtils: sends a
// multipart/form-data POST (text and file fields) with HttpURLConnection on a background thread and
// reports onStart, onLoading, then onSuccess or onFailure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a request on a new thread as one multipart/form-data POST built whole in memory, posting
 * onStart, an onLoading for each chunk written, then onSuccess or onFailure to the main thread.
 */
public class HttpUtils {
    private static final int CHUNK = 8192;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing in this stub, where xUtils returns an HttpHandler that can cancel the
     * request.
     */
    public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(url, params, callBack);
            }
        }, "HttpUtils").start();
    }

    @SuppressWarnings("unchecked")
    private <T> void upload(String url, RequestParams params, final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            final byte[] body = multipartBody(params, boundary);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The method argument of send is ignored here, so every request is a multipart POST
            // even with no file fields; xUtils uses the given method and sends a URL-encoded form
            // when there are no files.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (int offset = 0; offset < body.length; offset += CHUNK) {
                int count = Math.min(CHUNK, body.length - offset);
                out.write(body, offset, count);
                final long current = offset + count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(body.length, current, true);
                    }
                });
            }
            out.close();

            final int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            final String reply = in == null ? "" : new String(readAll(in), "UTF-8");
            if (status >= 300) {
                final String msg = status + " " + conn.getResponseMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(status, msg), msg);
                    }
                });
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) reply));
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : params.getBodyParams()) {
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            body.write(field.getValue().getBytes("UTF-8"));
            body.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> field : params.getFileParams().entrySet()) {
            File file = field.getValue();
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"; filename=\""
                    + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(readAll(new FileInputStream(file)));
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    /** Reads the stream to its end and closes it. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
