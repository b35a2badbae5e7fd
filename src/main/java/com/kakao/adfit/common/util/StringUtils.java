/*
 * Treats null and the zero-length string alike as empty; spaces count as content.
 */
package com.kakao.adfit.common.util;

public final class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
