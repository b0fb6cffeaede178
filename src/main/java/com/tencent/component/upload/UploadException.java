/*
 * Carries an integer code next to the usual IOException message or cause, so callers can branch on
 * the code; ReportObject records it as its retCode.
 */
package com.tencent.component.upload;

import java.io.IOException;

/**
 * Why an upload failed: a code (the connection's, or the upload server's reply code) and a message.
 */
public class UploadException extends IOException {

    private final int retCode;

    public UploadException(int retCode, String message) {
        super(message);
        this.retCode = retCode;
    }

    public UploadException(int retCode, Throwable cause) {
        super(cause);
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
