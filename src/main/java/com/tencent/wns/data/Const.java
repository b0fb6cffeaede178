/*
 * Gathers the fixed values shared across the code into nested interfaces by area: build and
 * database versions, service heartbeat timing, login actions and app ids, access reporting, IPC
 * commands, push intent keys, debug log settings, log tags, extra options, server states, event
 * codes and protection entries. Durations are written as products of 1000 and time units, so they
 * are in milliseconds. PushData uses the Push strings as Intent extra keys.
 */
package com.tencent.wns.data;

import java.io.File;

/**
 * Serves only as a namespace. Its members are nested interfaces whose fields are implicitly public
 * static final. Constant-valued fields are copied into the classes that use them at compile time,
 * so changing one needs those classes rebuilt.
 */
public final class Const {
    
    public interface Build {
        public static final String Version   = "2.0";
        public static final byte   Platform = 0x02;
    }
    
    public interface Database {
        public static final int    Version = 10;
    }
    
    public interface Service {
        public static final String ActionName = "wns.heartbeat";
        /**
         * 1000 * 60 * 3 = 180,000 ms, three minutes. The power-save interval on the next line is
         * 1000 * 60 * 20 = 1,200,000 ms, twenty minutes.
         */
        public static final long   DefHeartBeatInterval    = 1000 * 60 * 3;
        public static final long   DefPowerSaveHeartBeatInterval = 1000 * 60 * 20;
        public static final int    DefPingTime          = 3;
    }
    
    public interface WtLogin {
        public static final int    REG_TYPE_QQ            = 0;
        public static final int    REG_TYPE_MOBILE        = 1;
        public static final int    REG_TYPE_EMAIL         = 3;
        
        // 提交手机号码
        public static final int    REG_SUBMIT_MOBILE      = 0x000000d2;
        // 检查是否收到下行消息
        public static final int    REG_CHECK_DOWN_MSG     = 0x000000d3;
        // 检查是否已提交上行消息
        public static final int    REG_CHECK_UP_MSG       = 0x000000d4;
        // 检查短信跳转URL
        public static final int    REG_CHECK_URL          = 0x000000d5;
        // 检查图片验证码
        public static final int    REG_CHECK_PIC          = 0x000000d6;
        // 重新发送短信
        public static final int    REG_RESEND_DOWN_MSG    = 0x000000dc;
        // 查询注册手机号是否绑定其他帐号
        public static final int    REG_QUERY_ACCOUNT      = 0x000000c8;
        // 查询是否收到上行消息
        public static final int    REG_QUERY_UPMSG_STATUS = 0x000000e6;
        // 将收到的上行短信内容提交服务器验证
        public static final int    REG_SUBMIT_CHECKMSG    = 0x000000f0;
        // 提交注册密码
        public static final int    REG_SUBMIT_PASSWORD    = 0x000000fa;
        
        public static final int    STATEPASS_VERIFY       = 0x0000012c;
        public static final int    STATEPASS_CLOSE        = 0x0000012d;
        
        public static final long   VKeyExpiredTimespan    = 0;

        public static final int    ACTION_PASSWORD        = 100;
        public static final int    ACTION_PASSWORD_SIG    = 101;
        public static final int    ACTION_A2              = 102;
        public static final int    ACTION_SYNC_FROM_MSF   = 103;
        public static final int    ACTION_LOCAL           = 104;
        
        public static final int    ACTION_VERIFY_CODE     = 105;
        public static final int    ACTION_REFRESH_VERIFY_CODE = 106;
        public static final int    ACTION_NO_UIN          = 107;
        
        public static final int    ACTION_OPEN_PLATFORM       = 107;
        
        public static final long   APPID_NONE             = 0;
        public static final long   APPID_WNS              = 549000910;
        public static final long   APPID_MSF              = 16;
        public static final long   APPID_OPEN_PLATFORM    = 715019303;
        
        public static final int    DefTimeout             = 20000;
    }
    
    public interface Login {
        /**
         * Negative for invalid parameters, 0 for success, and positive values for the two
         * follow-up cases.
         */
        public static final int     InvalidParams      = -1;

        public static final int     Success            = 0;
        public static final int     NeedPasswordSig    = 1;
        public static final int     NeedPasswordOrSync = 2;
        
        /**
         * The numeric and string forms hold the same digits, so either can be compared against an
         * AccountInfo uin or its getUinStr result.
         */
        public static final long    AnonymousUin       = 999;
        public static final String  AnonymousAccount   = "999";
    }
    
    public interface Access {
        public static final int    DefSampleRate    = 10;
        /**
         * 10 * 60 * 1000 = 600,000 ms, ten minutes.
         */
        public static final long   DefTimeThreshold = 10 * 60 * 1000;
        public static final int    DefDataThreshold = 50;
        /**
         * Null, unlike every other default here, so code reading it must allow for having no
         * backup address.
         */
        public static final String DefBackupIP      = null;
              
        public static final String BackupIP         = "access.server.backup";
        public static final String Heartbeat        = "wns.internal.heartbeat";
        public static final String HandShake        = "wns.internal.handshake";
        public static final String DnsResolve       = "wns.internal.dnsresolve";
        public static final String Connect          = "wns.internal.connect";   
        public static final String OpenSession      = "wns.internal.opensession";
        public static final String WtLogin          = "wns.internal.login.wt";
        public static final String B2Login          = "wns.internal.login.b2";
        public static final String NetMatchInfo     = "wns.internal.netmatchinfo";
        
        public static final String SampleRate       = "access.samplerate";
        public static final String TimeThreshold    = "access.time.interval";
        public static final String DataThreshold    = "access.data.count";
        
        public static final String GuestPostfix     = ".qq";
    }

    public interface IPC {
        /**
         * Two minutes plus thirty seconds: 120,000 + 30,000 = 150,000 ms. TransferAsyncTimeoutEx
         * on the next line is 90,000 ms.
         */
        public static final long   DefAsyncTimeout   = 1000 * 60 * 2 + 30 * 1000;
        public static final long   TransferAsyncTimeoutEx     = 1000 * 90;
        public static final int    MaxRestartTimes = 3;
        public static final String ClientNotifier  = "ipc.client.notifier";
        public static final String ClientInfo      = "ipc.client.info";
        /**
         * IPC command codes 1 through 6, one per operation name.
         */
        public static final int    Auth            = 0x0001;
        public static final int    Register        = 0x0002;
        public static final int    StatePass       = 0x0003;
        public static final int    Login           = 0x0004;
        public static final int    Transfer        = 0x0005;
        public static final int    Logout          = 0x0006;
        /**
         * A fully qualified class name held as a string, so renaming that class means updating
         * this value by hand.
         */
        public static final String ServiceName     = "com.tencent.wns.service.WnsMain";
    }
    
    public interface Push {
        public static final int    TYPE_NONE          = 0;
        public static final int    TYPE_BIZ_PUSH      = 1;
        public static final int    TYPE_REBORN        = 2;
        
        /**
         * A pattern with one %s slot, to be filled with String.format.
         */
        public static final String ActionFormat       = "wns.push.to.%s";
        public static final String TypeField          = "push.type";
        /**
         * PushData appends a decimal index to TimeField and DataField, such as "push.time0" and
         * "push.data0". CountField holds how many indexed pairs are present.
         */
        public static final String CountField         = "push.count";
        public static final String TimeField          = "push.time";
        public static final String DataField          = "push.data";
    }
    
    public interface Debug {
        /**
         * These are constant booleans, so an if on one of them is resolved at compile time.
         * Flipping one takes effect only after every user is recompiled.
         */
        public static final boolean Enabled                = true;
        public static final boolean LogcatTracerEnabled    = true;
        public static final boolean FileTracerEnabled      = true;
        public static final int     TimeThreshold          = 1000 * 10;
        public static final int     DataThreshold          = 8192;
        /**
         * 256 * 1024 = 262,144 bytes per file block.
         */
        public static final int     FileBlockSize          = 256 * 1024;
        
        public static final int     DefFileTraceLevel      = 63;
        
        public static final String FileExt     = ".wns.log";
        public static final String ClientFileExt     = ".app.log";

        /**
         * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, seven days. The product is computed in int and
         * fits below 2,147,483,647 before widening to long.
         */
        public static final long   DefFileKeepPeriod  = 1000 * 60 * 60 * 24 * 7;
        public static final int    DefFileBlockCount  = 24;
        /**
         * 1024 * 1024 * 8 = 8,388,608 bytes.
         */
        public static final long   MinSpaceRequired   = 1024 * 1024 * 8;
        /**
         * A relative path of three directory names joined with File.separator. Because
         * File.separator is read at run time, this field is not a compile-time constant.
         */
        public static final String FileRoot           = "Tencent" + File.separator + "wns" + File.separator + "Logs";
        public static final String FileTracerName     = "Wns.File.Tracer";
        public static final String ClientFileTracerName = "Wns.Client.File.Tracer";

        /**
         * These are key names under which the defaults above can be overridden; they are not
         * values themselves.
         */
        public static final String FileTraceLevel     = "debug.file.tracelevel";
        public static final String FileKeepPeriod     = "debug.file.keepperiod";
        public static final String FileBlockCount     = "debug.file.blockcount";
        
        public static final boolean ShowErrorCode     = false;
        public static final boolean NeedAttached      = false;
        
        public static final boolean InfiniteTraceFile = false;
    }
    
    public interface Tag {
        public static final String Access   = "Reporter";
        public static final String Alarm    = "WnsAlarm";
        public static final String WtLogin  = "WtLogin";
        public static final String Service  = "WnsBinder";
        public static final String Main     = "WnsMain";
        public static final String Client   = "WnsClient";
        public static final String Database = "Ticket/Account";
        public static final String Account  = "Biz.";
    }
    
    public interface Extra {
        public static final String SuicideEnabled        = "suicide.enabled";
        public static final boolean DefSuicideEnabled    = true;        
        public static final String SuicideTimespan       = "suicide.time.startup";       
        /**
         * 1000 * 60 * 60 * 12 = 43,200,000 ms, twelve hours. DefBackgroundTimespan below is 1000 *
         * 60 * 15 = 900,000 ms, fifteen minutes.
         */
        public static final long DefSuicideTimespan      = 1000 * 60 * 60 * 12;
        public static final String BackgroundMode        = "idle.timespan";
        public static final long DefBackgroundTimespan   = 1000 * 60 * 15;
        public static final String GuestPostfix          = "guest.postfix";
        public static final String WnsDebugIP            = "wns.debug.ip";
        public static final String WtLoginTestIP         = "wtlogin.debug.ip";
    }
    
    public interface ServerState {
        /**
         * Connection states run in order of progress, from 0 to 2.
         */
        public static final int NotConnected = 0;
        public static final int Connecting   = 1;
        public static final int Connected    = 2;
    }
    
    public interface Event {
        /**
         * The codes are not listed in numeric order and no member takes 3. Check new values
         * against the whole list, not just the neighbouring lines.
         */
        public static final int CONFIG_UPDATED        = 1;
        public static final int TICKET_UPDATED        = 2;
        
        public static final int AUTH_FAIL             = 5;
        public static final int SUICIDE_TIME          = 4;   
        public static final int SERVER_STATE_UPDATED  = 6;
        public static final int SERVER_LOGIN_FAIL     = 7;
        public static final int WNS_HEARTBEAT         = 8;
        public static final int WNS_INTERNAL_ERROR    = 9;
        public static final int SERVICE_CONNECTED     = 10;
        public static final int EXP_VERSION_LIMIT     = 11;
        public static final int RUNTIME_CHANGED       = 12;
        
        public static final String Extra  = "event.extra";
        public static final String Extra2 = "event.extra2";
    }
   
    public interface Protection {
        public static final String NativeUrl = "http://downloads.example/libs/wns_network_libs_2.0.0.zip";
        public static final String Account   = "protect.biz";
        public static final String Client    = "protect.client";
    }
}
