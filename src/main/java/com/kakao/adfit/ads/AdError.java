package com.kakao.adfit.ads;

/**
 * Errors that a banner request reports, each with its code.
 */
public enum AdError {
    INVALID_CLIENT_ID(1);

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
