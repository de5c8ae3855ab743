/*
 * Sends one blocking HTTP request and returns the whole response body as UTF-8 text. GET and POST
 * share request: the parameters are form-encoded once, then appended to the URL for GET or written
 * as a fixed-length body for POST. Any exception, or any status other than 200, is logged and
 * turned into null. The connection is disconnected on every path, so callers only need to check
 * for null. Calls have to come from a background thread, since the network cannot be used on the
 * Android main thread.
 */
package com.mirorix.sj.utils;

import com.mirorix.sj.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP工具：参数以UTF-8表单编码，返回响应正文；失败（异常或非200）返回null
 */
public class SJHttpUtils {

    private static final String TAG = "SJHttpUtils";
    /**
     * Both timeouts are in milliseconds: a dead host fails after about ten seconds trying to
     * connect, and a stalled response after ten seconds without data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    public static String httpGet(String url, Map<String, String> params) {
        return request("GET", url, params);
    }

    public static String httpPost(String url, Map<String, String> params) {
        return request("POST", url, params);
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in the map's iteration order, and spaces become '+'. A
                // null value gives "key=", so an ordered map {a=1, b=null} encodes as "a=1&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    private static String request(String method, String url, Map<String, String> params) {
        // A null URL returns null without making any request.
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String form = encodeParams(params);
            boolean post = "POST".equals(method);
            if (!post && form.length() > 0) {
                // Appended with '?', or with '&' if the URL already has a query: "/p?x=1" with
                // form "a=1" becomes "/p?x=1&a=1".
                url = url + (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (post) {
                byte[] bytes = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the body without buffering it and sets
                // Content-Length from the encoded byte count.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes, such as 204, also return null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, method + " " + url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads to the end of the stream in 4096-byte chunks, then decodes once, so multi-byte
            // characters split across chunks stay whole.
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
