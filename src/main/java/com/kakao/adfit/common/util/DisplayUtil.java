/*
 * Reads width and height in pixels from the display metrics of the context's resources, not in
 * density-independent units.
 */
package com.kakao.adfit.common.util;

import android.content.Context;

/**
 * The display's size in pixels.
 */
public final class DisplayUtil {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
