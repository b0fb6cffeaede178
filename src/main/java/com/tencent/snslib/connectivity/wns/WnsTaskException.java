/*
 * Task failure raised by the network layer; it passes its error code and message to TaskException
 * unchanged.
 */
package com.tencent.snslib.connectivity.wns;

import com.tencent.snslib.task.TaskException;

/**
 * 网络层(WNS)的错误
 */
public class WnsTaskException extends TaskException {

    public WnsTaskException(int errorCode, String message) {
        super(errorCode, message);
    }
}
