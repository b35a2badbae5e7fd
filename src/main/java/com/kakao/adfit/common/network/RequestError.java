package com.kakao.adfit.common.network;

/**
 * A request that failed: no connection, or an HTTP status of 400 or more.
 */
public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
