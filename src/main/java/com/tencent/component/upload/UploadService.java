/*
 * Keeps a single shared FIFO queue of upload adapters and drains it on one worker thread. Callers
 * enqueue through addQueue or addQueueList, and both call start(), which spawns an UploadTask only
 * while no worker is counted. The worker resolves the host to an IPv4 literal and takes adapters
 * one at a time. It drives each adapter through connect, control (head) and upload (body) states,
 * steered by the result codes of adapter.onCallback. Failures are counted per state and answered
 * by waits, port or request-state switches, requeueing, or abandoning the adapter. Results go to
 * the registered OnReportCallback, and batchComplete fires when the queue is empty and no worker
 * is counted.
 */
package com.tencent.component.upload;

import android.content.Context;
import android.util.Log;

import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.report.DefaultConsoleReport;
import com.tencent.component.upload.report.DefaultUploadImageReport;
import com.tencent.component.upload.report.ReportObject;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.statistics.TSLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadService
{
    /**
     * Receives per-upload reports from UploadTask.report and the end-of-queue notice from
     * reportBatchComplete. init registers a DefaultConsoleReport, and registerReportCallback
     * replaces it.
     */
    public static interface OnReportCallback
    {
        public abstract void onUploadReport(ReportObject ro);

        public abstract void batchComplete();
    }

    private static UploadService instance = null;

    private Context context = null;

    private String host = "up.upqzfile.com";

    private int port1 = 80;

    private int port2 = 8080;

    /**
     * Cache of dotted IPv4 strings indexed by network type, filled by getRequestIPWithDNS and
     * cleared whenever setHost runs.
     */
    private String[] requestIP = null;

    /**
     * Pending adapters in arrival order; add, remove and get all lock on this list itself, not on
     * the service.
     */
    private LinkedList<UploadBaseTaskAdapter> queueList = null;

    /**
     * Number of started workers that have not yet stopped. It is incremented in start and
     * decremented in removeTask, both under the service monitor.
     */
    private Integer threadCount = 0;

    private OnReportCallback reportCallback = null;

    /**
     * Synchronized so that only the first caller builds the instance and runs init once.
     */
    public static synchronized UploadService getInstance()
    {
        if (instance == null)
        {
            instance = new UploadService();
            instance.init();
        }
        return instance;
    }

    private UploadService()
    {
        requestIP = new String[4];
        if (queueList == null)
        {
            queueList = new LinkedList<UploadBaseTaskAdapter>();
        }
    }

    /**
     * Appends at the tail. A worker that is already running reaches this adapter through get()
     * when its current adapter finishes.
     */
    public void addQueue(UploadBaseTaskAdapter ua)
    {
        synchronized (queueList)
        {
            queueList.addLast(ua);
        }
        start();
    }

    /**
     * Adds the whole list under one lock, so get() on the worker cannot interleave with a
     * half-added batch.
     */
    public void addQueueList(ArrayList<UploadBaseTaskAdapter> l)
    {
        synchronized (queueList)
        {
            Iterator<UploadBaseTaskAdapter> iterator = l.iterator();
            while (iterator.hasNext())
            {
                queueList.addLast(iterator.next());
            }
        }
        start();
    }

    /**
     * Returns false once the worker has already taken the adapter with get(), so a running upload
     * is not stopped here.
     */
    public boolean removeQueue(UploadBaseTaskAdapter ua)
    {
        synchronized (queueList)
        {
            return queueList.remove(ua);
        }
    }

    /**
     * Takes the application context, logs the current network state and installs the default
     * console reporter.
     */
    private void init()
    {
        setContext(Configuration.getInstance().getAppContext());

        TSLog.e("UppUploaderManager",
                ("connect = " + NetworkState.getInstance().isNetworkConnected() + " provider = "
                        + NetworkState.getInstance().getProviderName() + " type = " + NetworkState.getInstance().getNetworkType()));
        registerReportCallback(new DefaultConsoleReport());
    }

    /**
     * Pops the head, or returns null when the queue is empty. A null here is what ends the
     * worker's run in onThreadStart, nextUpload and nextUploadForException.
     */
    private UploadBaseTaskAdapter get()
    {
        synchronized (queueList)
        {
            if (queueList.size() == 0)
            {
                return null;
            }
            return queueList.removeFirst();
        }
    }

    /**
     * Spawns a worker only when threadCount is 0, so at most one UploadTask is counted at a time,
     * and its name is therefore always "UploadTask-0".
     */
    private synchronized void start()
    {
        if (1 > threadCount)
        {
            Thread t = new Thread(new UploadTask());
            t.setName("UploadTask-" + threadCount);
            threadCount += 1;
            t.start();
        }
    }

    private void addTask(UploadTask ut)
    {
    }

    /**
     * Undoes the increment made in start; onThreadStop calls it before deciding between batch
     * completion and a restart.
     */
    private void removeTask(UploadTask ut)
    {
        synchronized (this)
        {
            threadCount -= 1;
        }
    }

    private synchronized int getThreadCount()
    {
        return threadCount;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * The cache is dropped because addresses resolved for the old host no longer apply.
     * onThreadStart passes the resolved IP here, so later lookups resolve that literal.
     */
    public void setHost(String host)
    {
        this.host = host;
        requestIP = new String[4];
    }

    /**
     * The first value replaces port1 and an optional second value replaces port2; any further
     * values are ignored. errorConnect alternates between the two ports.
     */
    public void setPort(int... ps)
    {
        if (ps != null)
        {
            port1 = ps[0];
            if (ps.length > 1)
            {
                port2 = ps[1];
            }
        }
    }

    public String getRequestIPWithDNS()
    {
        int type = NetworkState.getInstance().getNetworkType();
        // Results are cached per network type until setHost, and the array holds 4 slots, so the
        // type must be 0 to 3. Only a 4-byte (IPv4) result is stored; any other length returns the
        // host name.
        String ipAdress = requestIP[type];
        long s = System.currentTimeMillis();
        if (ipAdress == null)
        {
            try
            {
                InetAddress address = InetAddress.getByName(host);
                byte[] bytes = address.getAddress();
                // Each byte is masked with 0xFF because Java bytes are signed; for example, the
                // byte -64 masked gives 192.
                if (bytes.length == 4)
                {

                    StringBuffer sb = new StringBuffer();
                    sb.append(bytes[0] & 0xFF);
                    sb.append('.');
                    sb.append(bytes[1] & 0xFF);
                    sb.append('.');
                    sb.append(bytes[2] & 0xFF);
                    sb.append('.');
                    sb.append(bytes[3] & 0xFF);
                    ipAdress = sb.toString();
                    requestIP[type] = ipAdress;
                    TSLog.d("request ip = ", ipAdress);
                }
                else
                {
                    // A non-IPv4 result is not cached, so the next call resolves the host again.
                    ipAdress = host;
                }
            }
            catch (UnknownHostException e)
            {
                // A failed lookup also falls back to the host name uncached, leaving name
                // resolution to the connection.
                ipAdress = host;
                e.printStackTrace();
            }
            long e = System.currentTimeMillis();
            TSLog.d("host to ip elapse = " + (e - s));
        }
        return ipAdress;
    }

    /**
     * Worker that overrides the UploadConnection hooks. taskState records the current phase so
     * that onErrorConnect can choose the matching escalation.
     */
    private class UploadTask extends UploadConnection
    {
        private UploadBaseTaskAdapter adapter;

        private int taskState = 0;
        private static final int TASKSTATE_CONNECT = 0;
        private static final int TASKSTATE_CONTROL = 1;
        private static final int TASKSTATE_UPLOAD = 2;

        /**
         * Per-adapter failure counters, all reset to 0 by nextUpload and nextUploadForException
         * when the worker moves to the next adapter.
         */
        private int taskConnectErrorCount = 0;
        private int taskControlErrorCount = 0;
        private int taskContentErrorCount = 0;
        private int taskNetworkErrorCount = 0;
        private long reportStartTime = 0;
        /**
         * Network type stamped when an adapter begins in onReceive case 0, then compared in
         * report.
         */
        private int mNetWorkStateWhenStart = 0;

        /**
         * Set when the control step succeeds in HTTP request state, so that the reconnect in
         * onFinishConnect sends the body instead of restarting.
         */
        private boolean sendHttpBody = false;

        private static final int TIMEOUT_CONNECT = 5 * 1000;

        private static final int TIMEOUT_WRITEREAD = 30 * 1000;

        /**
         * Successive waits used by errorNetwork, indexed by taskNetworkErrorCount; in sum at most
         * 5+15+30+30+30 = 110 seconds per adapter.
         */
        private final long networkWait[] = new long[]{5000, 15 * 1000, TIMEOUT_WRITEREAD, TIMEOUT_WRITEREAD,
                TIMEOUT_WRITEREAD};

        /**
         * Every worker begins on port1 in TCP request state.
         */
        public UploadTask()
        {
            setTargetPort(port1);
            setRequestState(REQUESTSTATE_TCP);
        }


        /**
         * Stores the resolved IP as the host, so onStartLoop targets the literal address. It then
         * takes the first adapter and reports whether one was available.
         */
        protected boolean onThreadStart()
        {
            UploadService us = UploadService.getInstance();
            String ip = getRequestIPWithDNS();//请求的地址为ip

            us.setHost(ip);
            us.addTask(this);
            adapter = UploadService.getInstance().get();
            return adapter != null;
        }

        /**
         * Each connection attempt starts in CONNECT state with the 5-second connect timeout.
         */
        protected void onStartLoop()
        {
            TSLog.i("UploadTask.onStartLoop()");
            reportStartTime = System.currentTimeMillis();
            setTargetDomain(host);
            setTimeout(TIMEOUT_CONNECT);
            setTaskState(TASKSTATE_CONNECT);
        }

        /**
         * Switches to the 30-second read/write timeout. After an HTTP reconnect it sends the body;
         * otherwise it lets the adapter choose the first step through onReceive(null).
         */
        public void onFinishConnect()
        {
            setTimeout(TIMEOUT_WRITEREAD);
            if (sendHttpBody)
            {
                reportStartTime = System.currentTimeMillis();
                TSLog.i("发送HTTP文件内容");
                taskControlErrorCount = 0;
                taskNetworkErrorCount = 0;
                setTaskState(TASKSTATE_UPLOAD);
                sender(adapter.getSendBody(), adapter.getPosition(), adapter.getPackSize());
            }
            else
            {
                UploadService.getInstance().start();
                long s = System.currentTimeMillis();
                TSLog.i("connection = " + (s - reportStartTime));
                this.onReceive(null);
            }
        }

        /**
         * Routes on adapter.onCallback. 0 begins the adapter and sends its head; 1 means the head
         * was accepted; 2 waits for more data; 3 finishes and moves on; 100 is a content error;
         * any other code abandons the adapter without closing the connection.
         */
        public void onReceive(byte[] recvData)
        {
            if (adapter == null)
            {
                return;
            }
            switch (adapter.onCallback(recvData))
            {
                // Clearing taskConnectErrorCount here means errorConnect counts only failures that
                // happen before an adapter starts.
                case 0:
                {
                    reportStartTime = System.currentTimeMillis();
                    mNetWorkStateWhenStart = NetworkState.getInstance().getNetworkType();
                    taskConnectErrorCount = 0;
                    setTaskState(TASKSTATE_CONTROL);
                    adapter.start();
                    sender(adapter.getSendHead(), 0, adapter.getPackSize());
                    break;
                }
                case 1:
                {
                    // In HTTP request state the body travels over a fresh connection: sendHttpBody
                    // makes onFinishConnect send it after retryConnect.
                    if (getRequestState() == REQUESTSTATE_HTTP)
                    {
                        TSLog.i("close and open");
                        sendHttpBody = true;
                        closeConnect();
                        retryConnect();
                    }
                    else
                    {
                        reportStartTime = System.currentTimeMillis();
                        sendHttpBody = false;
                        TSLog.i("发送文件内容");
                        taskControlErrorCount = 0;
                        taskNetworkErrorCount = 0;
                        setTaskState(TASKSTATE_UPLOAD);
                        sender(adapter.getSendBody(), adapter.getPosition(), adapter.getPackSize());
                    }
                    break;
                }
                case 2:
                {
                    break;
                }
                case 3:
                {
                    // OK
                    sendHttpBody = false;
                    nextUpload();
                    break;
                }
                case 100:
                {
                    errorContent(adapter.getException(), false);
                    break;
                }
                default:
                {
                    nextUploadForException(adapter.getException(), false);
                    break;
                }
            }
        }

        /**
         * Return code 4 is ignored. Otherwise the error is routed by phase, and in UPLOAD phase
         * codes 1, 3, 5 and 6 get one content retry while other codes abandon the adapter.
         */
        public void onErrorConnect(UploadException err)
        {
            if (4 == err.getRetCode())
            {
                return;
            }
            sendHttpBody = false;
            switch (taskState)
            {
                case TASKSTATE_CONNECT:
                {
                    errorConnect(err);
                    break;
                }
                case TASKSTATE_CONTROL:
                {
                    errorControl(err);
                    break;
                }
                default:
                {
                    switch (err.getRetCode())
                    {
                        case 1:
                        case 3:
                        case 5:
                        case 6:
                        {
                            errorContent(err, true);
                            break;
                        }
                        default:
                        {
                            nextUploadForException(err, true);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Escalation trace: the 1st failure waits 5 s and retries; the 2nd waits 5 s and switches
         * port; the 3rd waits 5 s and retries on that port; the 4th and later ask errorNetwork.
         */
        private void errorConnect(UploadException err)
        {
            taskConnectErrorCount += 1;
            switch (taskConnectErrorCount)
            {
                case 1:
                case 3:
                {
                    sleep(5 * 1000);
                    retryConnect();
                    break;
                }
                case 2:
                {
                    sleep(5 * 1000);
                    // Moves to port1 when the current port is port2; otherwise it moves to port2.
                    setTargetPort((getTargetPort() == port2 ? port1 : port2));
                    retryConnect();
                    break;
                }
                default:
                {
                    switch (errorNetwork())
                    {
                        case 0:
                        { // need retry
                            // Puts the current adapter back at the tail for a later attempt.
                            addQueue(adapter);
                            return;
                        }
                        case 1:
                        { // retry
                            // This branch resets taskControlErrorCount, not taskConnectErrorCount,
                            // so a further connect failure goes straight back to errorNetwork.
                            taskControlErrorCount = 0;
                            retryConnect();
                            return;
                        }
                        default:
                        { // forse close
                            nextUploadForException(err, true);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Escalation: the 1st failure waits 5 s and retries, the 2nd waits 5 s and switches the
         * request state, and the 3rd and later ask errorNetwork.
         */
        private void errorControl(UploadException err)
        {
            taskControlErrorCount += 1;
            // The second control failure flips the request state between 0 and 1. In state 1,
            // result 1 in onReceive sends the body over a new connection.
            switch (taskControlErrorCount)
            {
                case 1:
                {
                    sleep(5 * 1000);
                    retryConnect();
                    break;
                }
                case 2:
                {
                    sleep(5 * 1000);
                    setRequestState((getRequestState() != REQUESTSTATE_TCP ? REQUESTSTATE_TCP : REQUESTSTATE_HTTP));
                    retryConnect();
                    break;
                }
                default:
                {
                    switch (errorNetwork())
                    {
                        case 0:
                        { // need retry
                            addQueue(adapter);
                            return;
                        }
                        case 1:
                        { // retry
                            taskControlErrorCount = 0;
                            retryConnect();
                            return;
                        }
                        default:
                        { // forse close
                            nextUploadForException(err, true);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * 无网络线程的处理
         *
         * @return 0：网络异常，稍后再重试
         * 1: 网络已恢复
         * 2：网络正常，或等待后网络仍未恢复
         */
        private int errorNetwork()
        {
            if (!NetworkState.getInstance().isNetworkConnected())
            {
                // With more than one worker counted, it returns 0 at once instead of blocking in
                // the wait loop.
                if (UploadService.this.getThreadCount() > 1)
                {
                    return 0;
                }
                // The loop resumes from taskNetworkErrorCount rather than 0. For example, at a
                // count of 2 only the three 30-second waits remain.
                while (taskNetworkErrorCount < networkWait.length)
                {
                    if (NetworkState.getInstance().isNetworkConnected())
                    {
                        return 1;
                    }
                    TSLog.i("upload sleep : " + networkWait[taskNetworkErrorCount] + "ms");
                    sleep(networkWait[taskNetworkErrorCount]);
                    taskNetworkErrorCount += 1;
                }
                return 2;
            }
            return 2;
        }

        /**
         * Only the first content error of an adapter is retried, by reconnecting when canClose is
         * set or by asking the adapter again; the second error abandons the adapter.
         */
        private void errorContent(UploadException err, boolean canClose)
        {
            taskContentErrorCount += 1;
            switch (taskContentErrorCount)
            {
                case 1:
                {
                    if (canClose)
                    {
                        retryConnect();
                    }
                    else
                    {
                        onReceive(null);
                    }
                    break;
                }
                default:
                {
                    nextUploadForException(err, canClose);
                    break;
                }
            }
        }

        /**
         * Marks the adapter failed and reports it, then resets all counters and TCP mode before
         * taking the next adapter. needClose chooses between a reconnect and reuse of the open
         * connection.
         */
        private void nextUploadForException(UploadException err, boolean needClose)
        {
            adapter.throwException(err);
            report(err);
            taskConnectErrorCount = 0;
            taskControlErrorCount = 0;
            taskContentErrorCount = 0;
            taskNetworkErrorCount = 0;
            setRequestState(REQUESTSTATE_TCP);
            adapter = UploadService.getInstance().get();
            if (adapter == null)
            {
                closeConnect();
            }
            else
            {
                if (needClose)
                {
                    retryConnect();
                }
                else
                {
                    onReceive(null);
                }
            }
        }

        /**
         * Success path; unlike nextUploadForException, it keeps the current request state for the
         * next adapter.
         */
        private void nextUpload()
        {
            report(null);
            taskConnectErrorCount = 0;
            taskControlErrorCount = 0;
            taskContentErrorCount = 0;
            taskNetworkErrorCount = 0;
            adapter = UploadService.getInstance().get();
            if (adapter == null)
            {
                closeConnect();
            }
            else
            {
                onReceive(null);
            }
        }

        private void setTaskState(int state)
        {
            taskState = state;
        }

        protected void onThreadStop()
        {
            UploadService.getInstance().removeTask(this);
            // Batch completion fires only when the queue is empty and no worker is counted. A task
            // added while this worker was finishing found it still counted, so it starts one now.
            if (queueList.size() == 0 && getThreadCount() == 0)
            {
                reportBatchComplete();
            }
            else
            {
                start();
            }
        }

        /**
         * report must run while adapter still holds the finished upload, because the pack size is
         * read from it. A null exception means retCode 0, which counts as success.
         */
        private void report(final UploadException uploadException)
        {
            if(reportCallback == null)
                return;

            int retCode = 0;
            String errMsg = null;
            if(uploadException != null)
            {
                retCode = uploadException.getRetCode();
                errMsg = Log.getStackTraceString(uploadException);
            }

            boolean success = retCode == 0;

            TSLog.i("upload a pic " + (success? "success" : "failed") + ". retCode : " + retCode
            +", msg : " + errMsg);

            int netWorkState = NetworkState.getInstance().getNetworkType();
            // The network type is recorded in onReceive case 0. If the upload ran under a
            // different type, no report is made.
            if(mNetWorkStateWhenStart == netWorkState) // 上传时起始跟结束的网络状态相同才有效
            {
                long uploadFileSize = adapter.getPackSize();
                reportCallback.onUploadReport(
                        new DefaultUploadImageReport.ImageReportObject(netWorkState,retCode,uploadFileSize,reportStartTime,System.currentTimeMillis(), errMsg));
            }
        }

        private void reportBatchComplete()
        {
            if(reportCallback == null)
                return;

            reportCallback.batchComplete();
        }
    }

    /**
     * Replaces the single callback; a null callback turns off both per-upload reports and the
     * batch notice.
     */
    public void registerReportCallback(OnReportCallback callback)
    {
        reportCallback = callback;
    }
}
