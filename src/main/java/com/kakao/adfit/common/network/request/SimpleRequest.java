/*
 * Describes one HTTP request for the queue: method, URL and the two optional listeners, with
 * headers and form supplied by overridable getters.
 */
package com.kakao.adfit.common.network.request;

import com.kakao.adfit.common.network.HttpResponse;

import java.util.Collections;
import java.util.Map;

/**
 * A request for AdRequestQueue. Subclasses give the headers and the form to send.
 */
public class SimpleRequest {
    /**
     * The queue compares only against POST; any other method value is sent as GET.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    public final int method;
    public final String url;
    public final HttpResponse.Listener listener;
    public final HttpResponse.ErrorListener errorListener;

    public SimpleRequest(int method, String url, HttpResponse.Listener listener, HttpResponse.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Sent as the urlencoded body only for POST; by default it is empty.
     */
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
