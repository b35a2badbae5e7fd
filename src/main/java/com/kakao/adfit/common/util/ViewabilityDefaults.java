/*
 * Supplies a default ratio through a Provider interface, with one shared instance that returns 0
 * for every context.
 */
package com.kakao.adfit.common.util;

import android.content.Context;

public final class ViewabilityDefaults {

    /**
     * 0: a covering view counts however transparent it is.
     */
    public static final Provider INSTANCE = new Provider() {
        @Override
        public float getDefaultRatio(Context context) {
            return 0f;
        }
    };

    public interface Provider {
        float getDefaultRatio(Context context);
    }
}
