/*
 * Exception that carries an AdError and a copy of its error code, with the given reason as its
 * message.
 */
package com.kakao.adfit.common.util;

import com.kakao.adfit.ads.AdError;
import com.kakao.adfit.common.core.BaseException;

import kotlin.jvm.internal.Intrinsics;

public final class AdErrorException extends BaseException {

    public final int errorCode;
    public final AdError error;

    public final int getErrorCode() {
        return errorCode;
    }

    public final AdError getAdError() {
        return error;
    }

    public AdErrorException(AdError error, String reason) {
        super(checkArguments(error, reason));
        this.error = error;
        // The code is read from the error once, here; errorCode keeps that value from then on.
        this.errorCode = this.error.getErrorCode();
    }

    // Argument checks have to run before the superclass constructor
    private static String checkArguments(AdError error, String reason) {
        // A null argument makes checkNotNullParameter throw a NullPointerException, so the throw
        // null after it is never reached.
        if (error == null) {
            Intrinsics.checkNotNullParameter(error, "error");
            throw null;
        }
        if (reason == null) {
            Intrinsics.checkNotNullParameter(reason, "message");
            throw null;
        }
        return reason;
    }
}
