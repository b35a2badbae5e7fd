/*
 * Holds the two callbacks a request can get: the response body, or the error.
 */
package com.kakao.adfit.common.network;

public final class HttpResponse {

    public interface Listener {
        void onResponse(String response);
    }

    public interface ErrorListener {
        void onError(RequestError error);
    }
}
