/*
 * Something that can be released, and asked whether it has been.
 */
package com.kakao.adfit.common.util;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
