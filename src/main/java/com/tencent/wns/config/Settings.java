/*
 * Holds the client's tunable network, logging, reporting and upload parameters in two concurrent
 * maps keyed by the string constants declared here, seeded with defaults at construction.
 * onConfigUpdate takes a map of named byte buffers and decodes each known section with
 * UniAttribute. It parses the string values, converts units to milliseconds or bytes where needed,
 * and overwrites the matching entries; a few values are also pushed straight into WnsLog and
 * AccessCollector. Callers read values back through getLong and getObject, passing one of the
 * constants as key. Numeric settings live in settingMap as Long, while string lists and the
 * VideoSettings object live in settingObjMap.
 */
package com.tencent.wns.config;

import android.util.Log;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Settings {

    /**
     * Each name is used both as the field name read from the decoded server payload and as the key
     * in settingMap, so changing a string changes which server field is read and which entry
     * callers see.
     */
    public static final String REQUEST_TIMEOUT = "RequestTimeout";
    public static final String MAX_PACKET_SIZE = "MaxPacketSize";
    
    public static final String HEARTBEAT_TIME_IDLE = "HeartbeatTimeIdle";
    public static final String HEARTBEAT_TIME = "HeartbeatTime";
    public static final String CONNECTION_COUNT = "ConnectionCount";
    
    public static final String CONNECT_TIMEOUT = "ConnectTimeout";
    public static final String RECV_TIMEOUT = "RecvTimeout";
    public static final String SEND_TIMEOUT = "SendTimeout";
    
    public static final String LOG_CACHE_TIME = "LogCacheTime";
    public static final String MAX_LOG_FILE_SIZE = "MaxLogFileSize";
    
    public static final String ACC_REPORT_INTERVAL = "AccReportInterval";
    public static final String ACC_REPORT_SAMPLES = "AccReportSamples";
    public static final String ACC_REPORT_COUNT = "AccReportCount";

    public static final String ACC_ERROR_REPORT_SAMPLES = "AccErrorReportSamples";
    
    public static final String HANDSHAKE_TIMEOUT = "HandshakeTimeout";
    public static final String HEARTBEAT_TIMEOUT = "HeartbeatTimeout";
    public static final String DNS_TIMEOUT = "DNSTimeout";
    
    public static final String WNS_DIAGNOSIS_SAMPLES= "WnsDiagnosisSamples";    //回包采样率
    public static final String UPLOADER_DIAGNOSIS_SAMPLES= "UploaderDiagnosisSamples";  //上报采样率(上报采样率)
    public static final String CDN_PORT = "CdnPort";    //CDN端口号
    public static final String TIMEOUT_RETRY_THRESHOLD  = "TimeoutRetryThreshold";
    public static final String TCP_PARALLEL_CONN_COUNT   = "TcpParallelConnCount";  ///< tcp proxy多连接情况下允许最大的并行连接数
    public static final String HTTP_PARALLEL_CONN_COUNT   = "HttpParallelConnCount";	///< http proxy多连接情况下允许最大的并行连接数
    public static final String ACC_PORT = "accPort";
    public static final String ENABLE_LOG = "EnableLog";
    public static final String LOG_LEVEL = "LogLevel";
    public static final String TRACE_LOG = "TraceLog";
    public static final String REPORT_SETTING = "ReportSetting";
    public static final String SPEED_TEST_SUCCESS_INTERVAL = "TraceSucReportInterval"; ///< 测速：成功上报间隔，单位ms
    public static final String SPEED_TEST_FAIL_INTERVAL = "TraceFailReportInterval";	///< 测速：失败上报间隔，单位MS
    public static final String SPEED_TEST_REQUEST_TIMEOUT = "TestSpeedReqTimeOut"; ///< 测速：请求超时时间，单位MS
    public static final String SPEED_TEST_CONNECT_TIMEOUT = "TestSpeedConnTime"; ///< 测速：连接超时时间，单位MS
    public static final String UPDATE_OPTIMUM_IP_INTERVAL = "UpdateOptimumIpInterval";    ///< 最优EVIP更新下发间隔，下发单位 小时
    public static final String NO_TCP_RETRY_INTERVAL = "NoneTcpRetryInterval";           ///< TCP连接重试间隔，下发单位 小时
    public static final String ENABLE_SESSION_ID = "EnableSessionId";
    /**
     * The four video keys are only read from the PhotoUpload section; their values go into the
     * VideoSettings fields, not into settingMap.
     */
    private static final String VIDEO_PART_RETRY_COUNT = "VideoPartRetryCount";
    private static final String VIDEO_FILE_RETRY_COUNT = "VideoFileRetryCount";
    private static final String VIDEO_PART_SIZE = "VideoPartSize";
    private static final String VIDEO_PART_CONCURRENT_COUNT = "VideoPartConcurrentCount";
    public static final String PHOTO_UPLOAD = "PhotoUpload";

    public static final String IP_NO_PMTU_DISC = "ip_no_pmtu_disc"; ///< IPv4地址禁止MTU Discovery
    public static final String CLEAR_EXPIRE_OPERATOR = "ClearExpireOperator"; ///< 本地缓存评估定期清理周期 默认30天 下发单位天
    public static final String SOCKET_MAX_SEG = "SocketMaxSeg";

    private static String TAG = Settings.class.getName();
    /**
     * The default port list is kept as a raw comma-separated string and copied into settingObjMap
     * by the constructor; later updates replace only the map entry, never this field.
     */
    private String accPort = "80,443,8080,14000"; // 端口列表
    /**
     * The default MSS list uses '|' as separator and, like accPort, only seeds the map entry; this
     * class never parses it.
     */
    private String socketMaxSeg = "1440|1200|700"; // MSS选项列表
    /**
     * One VideoSettings instance is shared for the life of this object: updates mutate its fields
     * in place, so a caller that already holds the reference sees new values.
     */
    private VideoSettings videoSetting = new VideoSettings();

    /**
     * Values set in the constructor are what readers get until a server update overwrites them.
     * Times are held in milliseconds, except LOG_CACHE_TIME (days), MAX_LOG_FILE_SIZE (megabytes)
     * and ACC_REPORT_INTERVAL (seconds), which keep the unit the server sends.
     */
    ConcurrentHashMap<String, Long> settingMap = new ConcurrentHashMap<String, Long>();
    /**
     * Holds ACC_PORT and SOCKET_MAX_SEG as unparsed strings and PHOTO_UPLOAD as the VideoSettings
     * object, so getObject callers must cast to the right type.
     */
    ConcurrentHashMap<String, Object> settingObjMap = new ConcurrentHashMap<String, Object>();

    /**
     * The constructor only records these defaults; unlike onConfigUpdate, it does not push
     * log-retention or access-report values into WnsLog or AccessCollector.
     */
    public Settings() {
        
        // 20 * 60000L = 1200000 ms (20 minutes); the next line's 3 * 60000 = 180000 is an int
        // product that fits easily before the cast to long.
        settingMap.put(HEARTBEAT_TIME_IDLE, 20 * 60000L);          // 心跳间隔时间
        settingMap.put(HEARTBEAT_TIME, (long) (3 * 60000));        // 心跳间隔时间
        settingMap.put(CONNECTION_COUNT, 2L);   // 连接个数
        
        settingMap.put(RECV_TIMEOUT, 20 * 1000L);       // 接收超时时间
        settingMap.put(SEND_TIMEOUT, 20 * 1000L);      // 发送超时时间
        
        settingMap.put(REQUEST_TIMEOUT, 60 * 1000L);      // 单包请求超时
        // 2 * 1048576 = 2097152 bytes; onConfigUpdate receives this value in megabytes and scales
        // it the same way.
        settingMap.put(MAX_PACKET_SIZE, 2 * 1048576L);    // 最大包大小
        
        settingMap.put(CONNECT_TIMEOUT, 20 * 1000L);        // 连接超时时间
        
        // Days and megabytes, matching what onConfigUpdate stores; WnsLog receives converted
        // values only when an update arrives.
        settingMap.put(LOG_CACHE_TIME, 7L); // 日志缓存时间
        settingMap.put(MAX_LOG_FILE_SIZE, 6L); // 缓存文件最大值
        
        // 10 * 60 = 600, stored in seconds; AccessCollector is given 600000 ms only when an update
        // sets this key.
        settingMap.put(ACC_REPORT_INTERVAL, 10 * 60L); // 上报时间间隔
        settingMap.put(ACC_REPORT_SAMPLES, 10L); // 采样率
        settingMap.put(ACC_REPORT_COUNT, 50L); // 单次上报最大个数
        settingMap.put(HANDSHAKE_TIMEOUT, 30 * 1000L); // 握手包超时
        settingMap.put(HEARTBEAT_TIMEOUT, 60 * 1000L); // 心跳包超时
        settingMap.put(DNS_TIMEOUT, 20 * 1000L); // dns解析超时
       
        settingMap.put(WNS_DIAGNOSIS_SAMPLES, 100L); // 回包采样率
        settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES, 300L); // 上报采样率(udp/http)
        settingMap.put(CDN_PORT, 80L); // CDN端口号
        settingMap.put(TIMEOUT_RETRY_THRESHOLD, 5L); // 请求超时次数阈值
        // Both parallel counts are seeded here, but onConfigUpdate reads no field for them, so
        // within this class they keep the default 2.
        settingMap.put(TCP_PARALLEL_CONN_COUNT, 2L); // 2 , 允许最大的并行连接数
        settingMap.put(HTTP_PARALLEL_CONN_COUNT, 2L); // 2 , 允许最大的并行连接数
        settingMap.put(ENABLE_LOG, 1L); // 日志是否使能,默认true
        settingMap.put(LOG_LEVEL, 3L); // 日志等级
        settingMap.put(SPEED_TEST_SUCCESS_INTERVAL, 24*3600 * 1000L);	///< 测速：成功上报间隔，单位MS
        settingMap.put(SPEED_TEST_FAIL_INTERVAL, 3600 * 1000L);	///< 测速：失败上报间隔，单位MS
        settingMap.put(SPEED_TEST_REQUEST_TIMEOUT, 20 * 1000L);	///< 测速：请求超时时间，单位MS
        settingMap.put(SPEED_TEST_CONNECT_TIMEOUT, 30 * 1000L);	///< 测速：连接超时时间，单位MS
        // The int product 7 * 24 * 3600 = 604800 is widened by the long literal to 604800000 ms;
        // the server sends this interval in hours, and an update of 168 yields the same value.
        settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL, 7 * 24 * 3600 * 1000L);    ///< 最优EVIP更新下发间隔，单位MS
        settingMap.put(NO_TCP_RETRY_INTERVAL, 6 * 3600 * 1000L);               ///< TCP连接重试间隔，单位MS
        settingMap.put(ENABLE_SESSION_ID, 1L);	// sessionID是否打开
        settingMap.put(IP_NO_PMTU_DISC, 1L);    ///< 是否设置不允许MTU探测
        // 30 * 24 * 3600 evaluates as the int 2592000, then the trailing long literal gives
        // 2592000000 ms, which exceeds Integer.MAX_VALUE and so needs the long.
        settingMap.put(CLEAR_EXPIRE_OPERATOR, 30 * 24 * 3600 * 1000L);   ///< 本地缓存评估定期清理周期 默认30天 单位MS
        settingMap.put(ACC_ERROR_REPORT_SAMPLES, 1L);   ///< 是否错误数据都要上报
        
        // The object entries start from the field values, so the map and the fields agree until
        // the first update.
        settingObjMap.put(ACC_PORT, accPort);
        settingObjMap.put(PHOTO_UPLOAD, videoSetting);
        settingObjMap.put(SOCKET_MAX_SEG, socketMaxSeg);
    }
    
    /**
     * Sections are handled in the order WNSSettting, TraceLog, PhotoUpload, ReportSetting; a
     * missing or null section is skipped. Within a section, only fields present in the payload
     * overwrite entries, so absent fields keep their previous value. Everything runs in one try
     * block: the first value that fails to parse or cast ends processing, leaving earlier writes
     * applied and every later field and section unread.
     */
    public void onConfigUpdate(Map<String, byte[]> map) {

        
        try {

            // WNSSettting
            String key = "WNSSettting";
            // The section key is matched exactly as written, "WNSSettting"; a differently spelled
            // server key makes this whole block skip.
            if (map != null && map.containsKey(key)) {
                byte[] buffer = map.get(key);
                if (buffer != null) {
                    // A fresh UniAttribute is made per section; get returns an Object that is cast
                    // to String, so a non-string field throws ClassCastException and lands in the
                    // generic catch.
                    UniAttribute body = new UniAttribute();
                    body.decode(buffer);
                    
                    String strObj = (String) body.get(REQUEST_TIMEOUT);
                    if (strObj != null) 
                    {
                        // The server sends seconds, stored as milliseconds: "60" becomes 60000.
                        // The multiply is unchecked, so a value above Long.MAX_VALUE / 1000 wraps
                        // silently.
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(REQUEST_TIMEOUT, nSec * 1000);
                    }

                    strObj = (String) body.get(MAX_PACKET_SIZE);
                    if (strObj != null) 
                    {
                        long iSize = Long.parseLong(strObj);
                        // The server sends megabytes: "2" becomes 2 * 1048576 = 2097152 bytes.
                        settingMap.put(MAX_PACKET_SIZE, iSize * 1048576);
                    }

                    strObj = (String) body.get(HEARTBEAT_TIME);
                    if (strObj != null) 
                    {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(HEARTBEAT_TIME, nSec * 1000);
                    }
                    
                    strObj = (String) body.get(HEARTBEAT_TIME_IDLE);
                    if (strObj != null) 
                    {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(HEARTBEAT_TIME_IDLE, nSec * 1000);
                    }
                    
                    strObj = (String) body.get(CONNECT_TIMEOUT);
                    if (strObj != null) 
                    {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(CONNECT_TIMEOUT, nSec * 1000);
                    }

                    strObj = (String) body.get(RECV_TIMEOUT);
                    if (strObj != null) 
                    {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(RECV_TIMEOUT, nSec * 1000);
                    }
                    
                    strObj = (String) body.get(CONNECTION_COUNT);
                    if (strObj != null) 
                    {
                        long nCount = Long.parseLong(strObj);
                        // The count is stored as sent, with no scaling or range check.
                        settingMap.put(CONNECTION_COUNT, nCount);
                    }
                    

                    strObj = (String) body.get(SEND_TIMEOUT);
                    if (strObj != null) 
                    {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(SEND_TIMEOUT, nSec * 1000);
                    }

                    strObj = (String) body.get(LOG_CACHE_TIME);
                    if (strObj != null) {
                        // Stored in days, but WnsLog gets milliseconds: "7" gives 7 * 86400000 =
                        // 604800000. The map entry and the logger change together, so they agree
                        // after an update.
                        long nDay = Long.parseLong(strObj);
                        settingMap.put(LOG_CACHE_TIME, nDay);
                        WnsLog.setMaxKeepPeriod(nDay * 24 * 60 * 60 * 1000);
                    }

                    strObj = (String) body.get(MAX_LOG_FILE_SIZE);
                    if (strObj != null) {
                        // Stored in megabytes, while setMaxFolderSize gets bytes: "6" becomes 6 *
                        // 1024 * 1024 = 6291456.
                        long nMaxSize = Long.parseLong(strObj);
                        settingMap.put(MAX_LOG_FILE_SIZE, nMaxSize);
                        WnsLog.setMaxFolderSize(nMaxSize * 1024 * 1024);
                    }

                    // acc 上报
                    {
                        strObj = (String) body.get(ACC_REPORT_INTERVAL);
                        if (strObj != null) {
                            // Stored in seconds and passed to AccessCollector in milliseconds:
                            // "600" gives 600000.
                            long nInterval = Long.parseLong(strObj);
                            settingMap.put(ACC_REPORT_INTERVAL, nInterval);
                            AccessCollector.setMaxInterval(nInterval * 1000);
                        }

                        strObj = (String) body.get(ACC_REPORT_SAMPLES);
                        if (strObj != null) {
                            // The (int) cast truncates a value outside int range for
                            // AccessCollector, while settingMap keeps the full long.
                            long nSamples = Long.parseLong(strObj);
                            settingMap.put(ACC_REPORT_SAMPLES, nSamples);
                            AccessCollector.setSampleRate((int)nSamples);
                        }

                        strObj = (String) body.get(ACC_REPORT_COUNT);
                        if (strObj != null) {
                            long nCount = Long.parseLong(strObj);
                            settingMap.put(ACC_REPORT_COUNT, Long.parseLong(strObj));
                            AccessCollector.setMaxCount((int)nCount);
                        }
                        
                        strObj = (String) body.get(ACC_ERROR_REPORT_SAMPLES);
                        if (strObj != null) {
                            // Unlike the other access-report values, this one is only stored and
                            // not forwarded to AccessCollector.
                            long nErrSamples = Long.parseLong(strObj);
                            settingMap.put(ACC_ERROR_REPORT_SAMPLES, nErrSamples);
                        }
                    }

                    // 握手包超时
                    strObj = (String) body.get(HANDSHAKE_TIMEOUT);
                    if (strObj != null) {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(HANDSHAKE_TIMEOUT, nSec * 1000);
                    }

                    // 心跳包超时
                    strObj = (String) body.get(HEARTBEAT_TIMEOUT);
                    if (strObj != null) {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(HEARTBEAT_TIMEOUT, nSec * 1000);
                    }

                    // dns解析超时
                    strObj = (String) body.get(DNS_TIMEOUT);
                    if (strObj != null) {
                        long nSec = Long.parseLong(strObj);
                        settingMap.put(DNS_TIMEOUT, nSec * 1000);
                    }

                    {
                        // accPort 端口列表
                        strObj = (String) body.get(ACC_PORT);
                        if (strObj != null) {
                            // The port list replaces the map entry as an unparsed string; its
                            // format is not checked here.
                            settingObjMap.put(ACC_PORT, strObj);
                        }
                    }

                    // 回包采样率
                    strObj = (String) body.get(WNS_DIAGNOSIS_SAMPLES);
                    if (strObj != null) {
                        settingMap.put(WNS_DIAGNOSIS_SAMPLES, Long.parseLong(strObj));
                    }
                    // udp/http上报采样率
                    strObj = (String) body.get(UPLOADER_DIAGNOSIS_SAMPLES);
                    if (strObj != null) {
                        settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES, Long.parseLong(strObj));
                    }
                    // CDN 端口号
                    strObj = (String) body.get(CDN_PORT);
                    if (strObj != null) {
                        settingMap.put(CDN_PORT, Long.parseLong(strObj));
                    }
                    // 请求超时次数阈值
                    strObj = (String) body.get(TIMEOUT_RETRY_THRESHOLD);
                    if (strObj != null) {
                        settingMap.put(TIMEOUT_RETRY_THRESHOLD, Long.parseLong(strObj));
                    }

                    //测速：请求超时时间
                    strObj = (String) body.get(SPEED_TEST_REQUEST_TIMEOUT); 
                    if (strObj != null) 
                    {
                        // Speed-test timeouts arrive in seconds: "20" becomes 20000 ms.
                        settingMap.put(SPEED_TEST_REQUEST_TIMEOUT, Long.parseLong(strObj) * 1000L);
                    }
                    
                    //测速：连接超时时间
                    strObj = (String) body.get(SPEED_TEST_CONNECT_TIMEOUT); 
                    if (strObj != null) 
                    {
                        settingMap.put(SPEED_TEST_CONNECT_TIMEOUT, Long.parseLong(strObj) * 1000L);
                    }
                    
                    //更新最优IP下发间隔
                    strObj = (String) body.get(UPDATE_OPTIMUM_IP_INTERVAL); 
                    if (strObj != null) 
                    {
                        // Arrives in hours: "168" becomes 168 * 3600 * 1000 = 604800000 ms, equal
                        // to the default. The TCP retry interval below works the same way, so "6"
                        // gives 21600000.
                        settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL, Long.parseLong(strObj) * 3600 * 1000L);
                    }
                    
                    //更新TCP选路重试间隔
                    strObj = (String) body.get(NO_TCP_RETRY_INTERVAL); 
                    if (strObj != null) 
                    {
                        settingMap.put(NO_TCP_RETRY_INTERVAL, Long.parseLong(strObj) * 3600 * 1000L);
                    }
                    // sessionID是否打开
                    strObj = (String) body.get(ENABLE_SESSION_ID);
                    if (strObj != null) {
                        settingMap.put(ENABLE_SESSION_ID, Long.parseLong(strObj));
                    }
                    
                    // 是否设置IPV4地址不允许MTU探测
                    strObj = (String) body.get(IP_NO_PMTU_DISC);
                    if (strObj != null) 
                    {
                        settingMap.put(IP_NO_PMTU_DISC, Long.parseLong(strObj));
                    }
                    
                    // 本地缓存评估定期清理周期 下发单位天
                    strObj = (String) body.get(CLEAR_EXPIRE_OPERATOR);
                    if (strObj != null) 
                    {
                        // Arrives in days: "30" becomes 2592000000 ms, matching the constructor
                        // default.
                        settingMap.put(CLEAR_EXPIRE_OPERATOR, Long.parseLong(strObj) * 24 * 3600 * 1000L);
                    }
                    
                    {
                        // socket mss
                        strObj = (String) body.get(SOCKET_MAX_SEG);
                        if (strObj != null) {
                            // Like the port list, the MSS list is stored as the raw string sent by
                            // the server.
                            settingObjMap.put(SOCKET_MAX_SEG, strObj);
                        }
                    }
                }
            }
            // 日志等级设置
            String traceLogKey = "TraceLog";
            // This section toggles file logging; the key string is the same as TRACE_LOG.
            if (map != null && map.containsKey(traceLogKey)) {
                byte[] buffer = map.get(traceLogKey);
                if (buffer != null) {
                    UniAttribute body = new UniAttribute();
                    body.decode(buffer);
                    String strEnableLog = (String) body.get(ENABLE_LOG);
                    if (strEnableLog != null) {
                        // `1 == enableLog` unboxes the Long, so only exactly 1 turns file tracing
                        // on; 0 or any other value turns it off, provided a WnsLog instance
                        // exists.
                        Long enableLog = Long.parseLong(strEnableLog);
                        Log.i(TAG, "EnableLog = " + enableLog);
                        settingMap.put(ENABLE_LOG, enableLog);
                        if (1 == enableLog) {
                            // LogLevel is read only when logging is enabled, and it is required
                            // then: a missing field passes null to Long.parseLong. That throws
                            // NumberFormatException and skips the PhotoUpload and ReportSetting
                            // sections.
                            String strLogLevel = (String) body.get(LOG_LEVEL);
                            long iLogLevel = Long.parseLong(strLogLevel);
                            settingMap.put(LOG_LEVEL, iLogLevel);
                            // If getInstance returns null, the level is still stored in
                            // settingMap, but nothing is applied to the logger.
                            if (WnsLog.getInstance() != null) {
                                WnsLog.getInstance().setFileTracerEnabled(true);
                                // 日志等级映射为文件日志的级别掩码
                                int iLevel = Const.Debug.DefFileTraceLevel;
                                // Levels 0 to 3 map to the fixed values 48, 56, 60 and 62 for
                                // setFileTraceLevel. Any other level leaves
                                // Const.Debug.DefFileTraceLevel in place, while settingMap keeps
                                // the raw level.
                                switch ((int) iLogLevel) {
                                case 0:
                                    iLevel = 48;
                                    break;
                                case 1:
                                    iLevel = 56;
                                    break;
                                case 2:
                                    iLevel = 60;
                                    break;
                                case 3:
                                    iLevel = 62;
                                    break;
                                default:
                                    break;
                                }
                                WnsLog.setFileTraceLevel(iLevel);
                            }
                        } else if (WnsLog.getInstance() != null) {
                            WnsLog.getInstance().setFileTracerEnabled(false);
                        }
                    }
                }
            }
       
            // PhotoUpload
            String photoUploadKey = "PhotoUpload";
            // The video upload section; the key string is the same as PHOTO_UPLOAD.
            if (map != null && map.containsKey(photoUploadKey)) {
                byte[] buffer = map.get(photoUploadKey);
                if (buffer != null) {
                    UniAttribute body = new UniAttribute();
                    body.decode(buffer);
                    String strObj = (String) body.get(VIDEO_PART_RETRY_COUNT); // 视频分片重试
                    if (strObj != null) {
                        // Integer.parseInt is used here, so a value beyond int range throws
                        // NumberFormatException and stops all remaining processing.
                        videoSetting.mVideoPartRetryCount = Integer.parseInt(strObj);
                    }
                    
                    strObj = (String) body.get(VIDEO_FILE_RETRY_COUNT);        // 视频全部分片运输重试
                    if (strObj != null) {
                        videoSetting.mVideoFileRetryCount = Integer.parseInt(strObj);
                    }
                    
                    strObj = (String) body.get(VIDEO_PART_SIZE);   // 视频分片大小
                    if (strObj != null) {
                        videoSetting.mVideoPartSize = Integer.parseInt(strObj);
                    }
                    
                    strObj = (String) body.get(VIDEO_PART_CONCURRENT_COUNT); // 一次视频分片发送的个数
                    if (strObj != null) {
                        videoSetting.mVideoPartConcurrentCount = Integer.parseInt(strObj);
                        
                    }
                    // Puts back the same instance the map already holds, even when no field was
                    // present; readers see the field writes above, not a new object.
                    settingObjMap.put(PHOTO_UPLOAD, videoSetting);
                }
            }
            
         // ReportSetting
            String reportSettingKey = "ReportSetting";
            // The speed-test report intervals come in this separate section, in seconds: "86400"
            // becomes 86400000 ms and "3600" becomes 3600000.
            if (map != null && map.containsKey(reportSettingKey)) {
                byte[] buffer = map.get(reportSettingKey);
                if (buffer != null) {
                    UniAttribute body = new UniAttribute();
                    body.decode(buffer);
                    String strObj = (String) body.get(SPEED_TEST_SUCCESS_INTERVAL);	///< 测速：成功上报间隔
                    if (strObj != null) {
                        settingMap.put(SPEED_TEST_SUCCESS_INTERVAL, Long.parseLong(strObj) * 1000L);
                        
                    }
                    
                    strObj = (String) body.get(SPEED_TEST_FAIL_INTERVAL);        // 测速： 失败上报间隔
                    if (strObj != null) {
                        settingMap.put(SPEED_TEST_FAIL_INTERVAL, Long.parseLong(strObj) * 1000L);
                    }
                    
                }
            }
            
        } catch (NumberFormatException e) {
            // Failures are only logged, without the exception detail, and nothing is rethrown, so
            // a caller cannot tell that an update was partly applied.
            WnsLog.e(TAG, "NumberFormatException fail!");
        } catch (Exception e1) {
            // Also catches ClassCastException from the String casts and any exception thrown by
            // UniAttribute.decode.
            WnsLog.e(TAG, "Exception fail!");
        }
    }

    /**
     * 获取long型配置, 获取不成功,则返回默认值
     */
    public synchronized long getLong(String mainKey, long defaultLong)
    {
        // Returns defaultLong for a null or empty key and for a key with no entry. The getters
        // lock this object but onConfigUpdate does not, so a read during an update can see some
        // fields of a section applied and others not yet.
        if (mainKey == null || mainKey.length() == 0 || settingMap == null)
        {
            return defaultLong;
        }

        Long result = settingMap.get(mainKey);
        return result != null ? result : defaultLong;
    }
    
    /**
     * 获取long类型的值
     * @param mainKey  key值
     * @return 获取的值
     */
    @Deprecated
    public synchronized long getLong(String mainKey) {

        if (mainKey == null || mainKey.length() == 0 || settingMap == null)
            return 0;

        // An absent key makes get return null, and unboxing it to the long return type throws
        // NullPointerException; only a null or empty key yields 0.
        return settingMap.get(mainKey);

    }
    
    /**
     * 获取Object型配置, 参数无效时返回默认值
     */
    public synchronized Object getObject(String mainKey, Object defaultObj)
    {
        if (mainKey == null || mainKey.length() == 0 || settingObjMap == null)
        {
            return defaultObj;
        }
        
        // defaultObj is returned only for a null or empty key; an unknown key returns null from
        // settingObjMap.get rather than the default.
        return settingObjMap.get(mainKey);
    }
    
    /**
     * 获取Object类型的值
     * @param mainKey  key值
     * @return Object值
     */
    @Deprecated
    public synchronized Object getObject(String mainKey) {
        if (mainKey == null || mainKey.length() == 0 || settingObjMap == null)
            return null;
        // Same lookup as the two-argument form with null as the fallback, so both return null for
        // unknown keys.
        return settingObjMap.get(mainKey);
    }
    
    /**
     * An inner, non-static class, so each instance is tied to an enclosing Settings. The one
     * instance made by the field initializer is written field by field in onConfigUpdate through
     * public, non-volatile fields.
     */
    public class VideoSettings {

        public int mVideoPartRetryCount = 3;
        public int mVideoFileRetryCount = 2;
        /**
         * The default part size is 256 * 1024 = 262144; a VideoPartSize from the server replaces
         * it as sent, without scaling.
         */
        public int mVideoPartSize = 256 * 1024;
        public int mVideoPartConcurrentCount = 2;

        @Override
        public String toString() {
            // Appends label and value pairs in field order with nothing between pairs, giving for
            // the defaults "VideoPartRetryCount = 3VideoFileRetryCount = 2VideoPartSize =
            // 262144VideoPartConcurrentCount = 2".
            StringBuilder value = new StringBuilder();
            value.append("VideoPartRetryCount = ").append(mVideoPartRetryCount);
            value.append("VideoFileRetryCount = ").append(mVideoFileRetryCount);
            value.append("VideoPartSize = ").append(mVideoPartSize);
            value.append("VideoPartConcurrentCount = ").append(mVideoPartConcurrentCount);
            return value.toString();
        }

    };
}
