/*
 * An Exception subclass that carries only a message.
 */
package com.kakao.adfit.common.core;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
