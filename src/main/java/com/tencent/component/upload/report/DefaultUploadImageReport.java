/*
 * Collects image upload reports as they arrive and, when a batch completes, sends them together as
 * one JSON document by HTTP POST. onUploadReport() and batchComplete() share reportList under its
 * lock, so reports added during a send go into the next batch.
 */
package com.tencent.component.upload.report;

import com.tencent.component.upload.UploadService;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultUploadImageReport implements UploadService.OnReportCallback {

    /**
     * Every access to this list holds the lock on the list itself.
     */
    private ArrayList<ImageReportObject> reportList = new ArrayList<ImageReportObject>();

    @Override
    public void onUploadReport(ReportObject object) {
        // A report is kept only if its size is positive and its elapsed time is above 0 and at
        // most 900000 ms (15 minutes). A report of any type other than ImageReportObject that
        // passes this check throws a ClassCastException.
        if (object.getFileSize() > 0 && object.getElapse() > 0 && object.getElapse() <= 15 * 60 * 1000) {
            synchronized (reportList) {
                reportList.add((ImageReportObject) object);
            }
        }
    }

    @Override
    public void batchComplete() {
        ArrayList<ImageReportObject> reports = new ArrayList<ImageReportObject>();
        // The list is copied and cleared under the lock so that the network call below runs
        // without holding it.
        synchronized (reportList) {
            reports.addAll(reportList);
            reportList.clear();
        }

        // The body has the form {"count":n,"data":[...]}. With no reports it is
        // {"count":0,"data":[]}, and it is still posted.
        StringBuffer body = new StringBuffer();
        body.append("{\"count\":").append(reports.size());
        body.append(",\"data\":[");
        // This is true once an element has been written. A comma then goes
        // before every later element.
        boolean afterFirst = false;
        for (ImageReportObject rpt : reports) {
            if (afterFirst) {
                body.append(',');
            } else {
                afterFirst = true;
            }
            rpt.toJson(body);
        }
        body.append("]}");

        {
            // The request runs on the calling thread and blocks it until the server answers or the
            // call fails; failures are only printed.
            String url = ReportObject.getReportUrl(0);
            HttpPost httpRequest = new HttpPost(url);
            HttpClient httpclient = new DefaultHttpClient();
            try {
                //设置请求参数
                HttpEntity httpentity = new StringEntity(body.toString(), "UTF-8");
                httpRequest.setEntity(httpentity);

                HttpResponse httpResponse = httpclient.execute(httpRequest);

                httpResponse.getStatusLine().getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each batch has its own client; shutting it down releases its connection.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    public static class ImageReportObject extends ReportObject {

        public ImageReportObject(int networkType, int retCode, long fileSize, long startTime, long endTime,
                String errMsg) {
            super(networkType, retCode, fileSize, startTime, endTime, errMsg);
        }

        /**
         * This appends one object to body and returns the whole buffer's text, not only this
         * object. The time is in seconds, so an end time of 1500 ms becomes 1. The "msg" field is
         * added only when the error message is non-null and non-empty.
         */
        public String toJson(StringBuffer body) {
            body.append("{");
            body.append("\"terminal\":\"").append("QQFriendV3.2").append("\",");
            body.append("\"terminalver\":\"").append("QQFriendV3.2").append("\",");
            body.append("\"delay\":").append(getElapse()).append(",");
            body.append("\"size\":").append(getFileSize()).append(",");
            body.append("\"network\":").append(getNetworkType()).append(",");
            body.append("\"errcode\":").append(getRetCode()).append(",");
            body.append("\"time\":").append(getEndTime() / 1000);
            if (getErrMsg() != null && !"".equalsIgnoreCase(getErrMsg())) {
                body.append(",");
                body.append("\"msg\":\"").append(getErrMsg()).append("\"");
            }
            body.append("}");
            return body.toString();
        }
    }
}
