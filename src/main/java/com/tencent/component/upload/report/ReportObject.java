/*
 * Immutable record of one finished upload's network type, result code, size and timing, built once
 * and read through getters; getReportUrl builds the report address from whatever host
 * UploadService.getRequestIPWithDNS returns at call time.
 */
package com.tencent.component.upload.report;

import com.tencent.component.upload.UploadService;

/**
 * The statistics of one finished upload, as UploadService hands them to its report callback.
 */
public class ReportObject {

    private final int networkType;
    private final int retCode;
    private final long fileSize;
    private final long startTime;
    private final long endTime;
    private final String errMsg;

    /**
     * Times are in milliseconds; retCode is 0 on success (errMsg then null), else the UploadException's code.
     */
    public ReportObject(int networkType, int retCode, long fileSize, long startTime, long endTime, String errMsg) {
        this.networkType = networkType;
        this.retCode = retCode;
        this.fileSize = fileSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.errMsg = errMsg;
    }

    /**
     * Where reports of a type are posted: the upload server's host, port 80
     */
    public static String getReportUrl(int type) {
        // The type goes into the query as a plain number, so type 3 ends the address with
        // /report?type=3.
        return "http://" + UploadService.getInstance().getRequestIPWithDNS() + "/report?type=" + type;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getRetCode() {
        return retCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Milliseconds from start to end. */
    public long getElapse() {
        // Derived rather than stored: startTime 1000 and endTime 3500 give 2500.
        return endTime - startTime;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        // Meant for logs; on success errMsg prints as null.
        return "ReportObject[network=" + networkType + ", retCode=" + retCode + ", size=" + fileSize + ", elapse="
                + getElapse() + ", msg=" + errMsg + "]";
    }
}
