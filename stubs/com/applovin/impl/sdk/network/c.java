// Stand-in for the AppLovin SDK's network request: built with c.a(sdk)..., sent over HttpURLConnection.
package com.applovin.impl.sdk.network;

import com.applovin.impl.sdk.l;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class c {

    private String url;
    private String backupUrl;
    private Map<String, String> query;
    private String method = "GET";
    private JSONObject body;
    private boolean retryOnBackup;
    private Object defaultResponse;
    private int timeoutMs;

    private c() {
    }

    public static a a(l sdk) {
        return new a();
    }

    /** Base builder: where and what to send. */
    public static class Builder {
        final c request = new c();

        Builder() {
        }

        public Builder a(String url) {
            request.url = url;
            return this;
        }

        public Builder c(String backupUrl) {
            request.backupUrl = backupUrl;
            return this;
        }

        public Builder a(Map<String, String> query) {
            request.query = query;
            return this;
        }

        public Builder b(String method) {
            request.method = method;
            return this;
        }

        public Builder a(JSONObject body) {
            request.body = body;
            return this;
        }

        /** Whether retries go to the backup URL. */
        public Builder d(boolean retryOnBackup) {
            request.retryOnBackup = retryOnBackup;
            return this;
        }
    }

    /** The full builder: adds the response side, then builds. */
    public static class a extends Builder {

        /** Handed over when the answer is empty; a JSONObject here makes answers parse as JSON. */
        public a a(Object defaultResponse) {
            request.defaultResponse = defaultResponse;
            return this;
        }

        /** Connect and read timeout in ms; 0 or less keeps the defaults. */
        public a a(int timeoutMs) {
            request.timeoutMs = timeoutMs;
            return this;
        }

        public c a() {
            return request;
        }
    }

    /** Sends the request on this thread, retrying a failure, and reports once to callback. */
    @SuppressWarnings("unchecked")
    public <T> void a(int retries, int retryDelayMs, b.c<T> callback) {
        int status = -1;
        String message = null;
        String text = null;
        boolean ok = false;
        for (int attempt = 0; attempt <= retries && !ok; attempt++) {
            if (attempt > 0 && retryDelayMs > 0) {
                try {
                    Thread.sleep(retryDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            boolean backup = attempt > 0 && retryOnBackup && backupUrl != null && !backupUrl.isEmpty();
            status = -1;
            text = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(withQuery(backup ? backupUrl : url)).openConnection();
                if (timeoutMs > 0) {
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                }
                conn.setRequestMethod(method);
                if (body != null) {
                    byte[] bytes = body.toString().getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                status = conn.getResponseCode();
                ok = status >= 200 && status < 300;
                text = read(ok ? conn.getInputStream() : conn.getErrorStream());
                message = conn.getResponseMessage();
            } catch (IOException e) {
                message = e.toString();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        Object response = null;
        try {
            response = parse(text);
        } catch (JSONException e) {
            if (ok) {
                ok = false;
                message = "invalid JSON: " + e.getMessage();
            }
        }
        if (ok) {
            callback.a((T) response, status);
        } else {
            callback.a(status, message, (T) response);
        }
    }

    private Object parse(String text) throws JSONException {
        if (text == null || text.isEmpty()) return defaultResponse;
        return defaultResponse instanceof JSONObject ? new JSONObject(text) : text;
    }

    private String withQuery(String target) throws IOException {
        if (target == null || query == null || query.isEmpty()) return target;
        StringBuilder sb = new StringBuilder(target);
        char sep = target.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append(sep);
            sep = '&';
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return null;
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
