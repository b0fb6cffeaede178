/*
 * Writes each upload report and each batch completion to the log at error level and sends nothing
 * over the network.
 */
package com.tencent.component.upload.report;

import com.tencent.component.upload.UploadService;
import com.tencent.snslib.statistics.TSLog;

public class DefaultConsoleReport implements UploadService.OnReportCallback {

    private static final String TAG = DefaultConsoleReport.class.getName();

    @Override
    public void onUploadReport(ReportObject object) {
        TSLog.e(TAG, object.toString());
    }

    @Override
    public void batchComplete() {
        TSLog.e(TAG, "batch uplate complate");
    }
}
