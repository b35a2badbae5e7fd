/*
 * A handle whose cancel stops the deliveries it was returned for.
 */
package com.kakao.adfit.common.util;

public interface Subscription {
    void cancel();
}
