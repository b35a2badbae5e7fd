/*
 * Runs HTTP requests one after another on a single background thread and hands each body or
 * failure to the request's own listeners on that thread. getInstance keeps one process-wide queue,
 * so all callers share the order of one executor. perform builds a GET or POST from the request's
 * method, headers and form, turns a status of 400 or more and every IOException into a
 * RequestError, and reads the body as UTF-8. encodeForm turns the form map into the urlencoded
 * POST body.
 */
package com.kakao.adfit.ads;

import android.content.Context;

import com.kakao.adfit.common.network.RequestError;
import com.kakao.adfit.common.network.request.SimpleRequest;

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

/**
 * Sends requests one at a time on a background thread.
 */
public final class AdRequestQueue {
    private static AdRequestQueue instance;
    /**
     * With one thread, a request starts only after the previous request's listener has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AdRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequestQueue();
        }
        return instance;
    }

    public void add(final SimpleRequest request) {
        // Listeners run on the executor thread, not the main thread, so a listener that touches
        // views must post back to the main thread itself.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = perform(request);
                    if (request.listener != null) {
                        request.listener.onResponse(response);
                    }
                } catch (RequestError error) {
                    if (request.errorListener != null) {
                        request.errorListener.onError(error);
                    }
                }
            }
        });
    }

    private static String perform(SimpleRequest request) throws RequestError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method == SimpleRequest.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.method == SimpleRequest.POST) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encodeForm(request.getParams()).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up become errors here, before any body is read.
            if (status >= 400) {
                throw new RequestError("HTTP " + status + " from " + request.url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies up to 4096 bytes at a time until read returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new RequestError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                // Pairs are joined with '&' only between entries, in the map's iteration order,
                // and an empty map gives an empty body; for example a=1 and b="x y" give
                // "a=1&b=x+y", since URLEncoder turns a space into '+'.
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
