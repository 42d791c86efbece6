/*
 * Sends form-encoded requests (null values left out) with HttpURLConnection on a background thread and hands the answer
 * to the callback on the main looper: a 2xx body parsed as a JSON object (null when it is none) to
 * onSuccess, anything else to onFail with the HTTP status, or -1 when no answer came.
 */
package com.evdelix.channel_base.http;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.channel_base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkClient {
    /**
     * In milliseconds, and set separately as the connect timeout and the read timeout, so one
     * request can wait longer than this in total.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static NetworkClient sInstance;
    /**
     * A cached pool runs each request on a pooled or new thread, so concurrent requests are not
     * queued behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread called
     * requestJson.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkClient getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkClient();
        }
        return sInstance;
    }

    /**
     * Returns at once, and the callback is called once, later. params must not be null, because
     * encode iterates it.
     */
    public void requestJson(final String url, final Map<String, Object> params, final boolean isPost,
                            final HttpCallback<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when an IOException comes before a status is read, so onFail then gets
                // -1.
                int code = -1;
                String error;
                try {
                    String form = encode(params);
                    // GET puts the form in the query, and POST sends it as the body. Example:
                    // params {a=1, b=null} sent as GET to url U gives U?a=1, and an all-null map
                    // leaves U unchanged.
                    HttpURLConnection conn = (HttpURLConnection) new URL(isPost || form.isEmpty() ? url : url + "?" + form).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(isPost ? "POST" : "GET");
                    if (isPost) {
                        // Must be set before getOutputStream; without it the connection refuses to
                        // write a body.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream os = conn.getOutputStream();
                        os.write(form.getBytes(StandardCharsets.UTF_8));
                        os.close();
                    }
                    // Reading the status sends the request if it has not gone yet, and blocks
                    // until the answer's headers arrive.
                    code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        String body = read(conn.getInputStream());
                        conn.disconnect();
                        LogUtil.d("http " + url + " -> " + body);
                        deliver(callback, true, parse(body), 0, null);
                        // Returning here keeps the failure delivery below from also running.
                        return;
                    }
                    // Example: a 404 gives "HTTP 404 Not Found", with the message taken from the
                    // server's status line.
                    error = "HTTP " + code + " " + conn.getResponseMessage();
                    conn.disconnect();
                } catch (IOException e) {
                    error = e.toString();
                }
                LogUtil.d("http " + url + " failed: " + code + " " + error);
                deliver(callback, false, null, code, error);
            }
        });
    }

    private void deliver(final HttpCallback<JSONObject> callback, final boolean success, final JSONObject result,
                         final int code, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * Any body that is not a JSON object, such as an empty body or an array, becomes null.
     */
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Pairs follow the map's iteration order and are form-encoded as UTF-8, so spaces become '+'.
     * Example: {name="a b", n=3} in that order gives name=a+b&n=3.
     */
    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes only before the second and later pairs, so a skipped null value
            // leaves no stray '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Bytes are decoded only after the whole body is read, so a UTF-8 character split across
        // two 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
