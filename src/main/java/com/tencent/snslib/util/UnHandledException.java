/*
 * Unchecked exception for failures that should not happen and that callers cannot recover from.
 */
package com.tencent.snslib.util;

/**
 * 不应发生, 调用方也无法处理的异常
 */
public class UnHandledException extends RuntimeException {

    public UnHandledException(String message) {
        super(message);
    }

    public UnHandledException(Throwable cause) {
        super(cause);
    }
}
