/*
 * Carries an error code with the message: a transport code, the server's "code" value, 533 when
 * not signed in, or -1 for failures raised on this side.
 */
package com.tencent.loverzone.wns;

import com.tencent.snslib.task.TaskException;

/**
 * CGI 请求失败: 网络错误码或服务器返回的业务错误码
 */
public class CgiTaskException extends TaskException {

    public CgiTaskException(int errorCode, String message) {
        super(errorCode, message);
    }

    public CgiTaskException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
