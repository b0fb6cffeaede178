package com.tencent.wns;

/**
 * WNS const values.
 * 
 */
public final class WnsConst {
    public static final String WNSSDK_VERSION = "1.0";
    /**
     * Four bytes, not three: the letters are followed by a zero byte, so code expecting this
     * marker must count the trailing 0.
     */
    public static final byte[] WNS = { 'w', 'n', 's', (byte) 0x0 };
    /**
     * Declared as char, not byte or int, so comparisons against these header versions work on
     * 16-bit values.
     */
    public static final char HEADER_VERSION2 = 0x02;
    public static final char HEADER_VERSION3 = 0x03;

    /**
     * Chained with +1, so SIG_ALL_OK=0, SIG_ONLY_A2A1=1, SIG_ALL_EXPIRED=2; inserting a constant
     * between them shifts every later value. isUserSigInfoExpired refers to this group.
     */
    public static final int SIG_ALL_OK = 0;
    public static final int SIG_ONLY_A2A1 = SIG_ALL_OK + 1;
    public static final int SIG_ALL_EXPIRED = SIG_ONLY_A2A1 + 1;

    /**
     * Starts at 1, not 0: NOTCONNECTED=1, CONNECTING=2, CONNECTED=3.
     */
    public static final int STATE_NOTCONNECTED = 1;
    public static final int STATE_CONNECTING = STATE_NOTCONNECTED + 1;
    public static final int STATE_CONNECTED = STATE_CONNECTING + 1;
    // connection failure kinds
    public static final int CONN_FAILED = 0;
    /**
     * Values 0 to 2 in this group overlap the handshake states below, so compare a value only
     * against constants from the same group.
     */
    public static final int HANDSHAKE_FAILED = 1;
    public static final int PACKAGE_FAILED = 2;	
    public final static int HANDSHAKE_NO_INIT_STATE = 0;
    public final static int HANDSHAKE_INITING_STATE = 1;
    public final static int HANDSHAKE_INITED_STATE = 2;
    /**
     * Equals PACKAGE_FAILED and HANDSHAKE_INITED_STATE (all 2); the groups share numbers and are
     * told apart only by context.
     */
    public final static int INVALID_PROTOCOL = 2;
    
    //Fixup IP
    public final static int DOMAIN_IP = 4;
    /**
     * DOMAIN_IP+1 = 5. Together with OPTI_IP=1, REDIRECT_IP=2, RECENTLY_IP=3 and DOMAIN_IP=4 the
     * IP source kinds stay distinct from 1 to 5.
     */
    public final static int BACKUP_IP = DOMAIN_IP + 1;

    // Server returns the domain name for redirecting IP.
    public final static int REDIRECT_IP = 2;
    
    //Cyclical initialization IP
    public final static int OPTI_IP = 1;
    
    public final static int RECENTLY_IP = 3;

    // connection protocol
    public final static int TCP_PROTOCOL = 0x0;
    /**
     * Only TCP (0) and HTTP (1) are defined as connection protocols.
     */
    public final static int HTTP_PROTOCOL = 0x1;

    public final static String DEFAULT_DNS = "wns.qq.com";

    public static final String BUSICOMPCONTROL = "busiCompCtl";

    /**
     * Charset name for converting between String and bytes; it must stay a name the platform
     * recognizes.
     */
    public static final String ENCODE_CODE = "UTF-8";

    public static final int LoginAppId = 549000910;

    public static final String ANONYMOUS_ACCOUNT = "anonymous";

    /**
     * Pairs with ANONYMOUS_ACCOUNT: the anonymous identity uses uin 0.
     */
    public static final long ANONYMOUS_UIN = 0;
    
    // operators
    public static final int Operator_Unknown = 0; // For Unavailable.
    /**
     * Chained from Operator_Unknown=0, giving CMCC=1, Unicom=2, CMCT=3, WIFI=4; reordering changes
     * every later value.
     */
    public static final int Operator_CMCC = Operator_Unknown + 1;
    public static final int Operator_Unicom = Operator_CMCC + 1;
    public static final int Operator_CMCT = Operator_Unicom + 1;
    public static final int Operator_WIFI = Operator_CMCT + 1;

    // Destination status
    public static final class LOGIN {
        // Successful login
        public static final int LOGIN_E_SUCCESS = 0;
        // Password is wrong.
        public static final int LOGIN_E_PWD_WRONG = 1;
        // User need to input Verify-code first.
        public static final int LOGIN_E_GET_IMAGE = 2;
        /**
         * Login states ED=0, ING=1, LESS=2; getLoginState refers to this set. These share numbers
         * with the LOGIN_E_* results above, so the two sets cannot be mixed.
         */
        public static final int ED = 0;
        public static final int LESS = 2;
        // logging now.
        public static final int ING = 1;

        // Login type
        // password
        public static final int LOGIN_TYPE_WITH_PASSWORD = 0;
        // ukey
        public static final int LOGIN_TYPE_WITHOUT_PASSWORD = 1;
        // auto
        public static final int LOGIN_TYPE_AUTO = 2;
        // Md5 diguest
        public static final int LOGIN_TYPE_WITH_PASSWORDMD5 = 4;
        // synchronised login
        public static final int LOGIN_TYPE_SYNC = 8;
    }

    // registration types
    public static final class REG {
        /**
         * Chained: QQ=0, MOBILE=1, EMAIL=2.
         */
        public static final int REGTYPE_QQ = 0;
        // mobile
        public static final int REGTYPE_MOBILE = REGTYPE_QQ + 1;

        public static final int REGTYPE_EMAIL = REGTYPE_MOBILE + 1;
    }

    public static final class COMPRESS {
        public static final int NONE = 0;

        public static final int ZLIB_ALL = 1;

        /**
         * 1 << 8 = 256, a separate bit from ZLIB_ALL=1, so both fit in one int without clashing (1
         * | 256 = 257).
         */
        public static final int PIN_PAKAGE = 1 << 8;
    }

    // client type
    public static final class PLAFORM {
        // iphone
        public static final byte IPHONE = 0x01;
        // Android.
        public static final byte ANDROID = 0x02;
    }

    // Encrypt type
    public static final class ENC {
        // unencrypted
        public static final byte NONE = 0;
        // uin+st
        public static final byte ST = 3;
        // b2
        public static final byte B2 = 1;

        /**
         * Encrypt types are declared out of numeric order (NONE=0, B2=1, EMPTY=2, ST=3); each
         * value is still unique.
         */
        public static final byte EMPTY = 2;
    }

    // APN types
    public static final class APN {
        // unknown
        public static final int unknow = 0;
        // CMNET
        public static final int cmnet = 1;
        // CMWAP
        public static final int cmwap = 2;
        // 3GNET
        public static final int _3gnet = 3;
        // 3GWAP
        public static final int _3gwap = 4;
        // UNINET
        public static final int uninet = 5;
        // UNIWAP
        public static final int uniwap = 6;
        // WIFI
        public static final int wifi = 7;
        // CTWAP
        public static final int ctwap = 8;
        // CTNET
        public static final int ctnet = 9;
        // CMCC
        public static final int cmcc = 10;
        // UNICOM
        public static final int unicom = 11;
        // CMCT
        public static final int cmct = 12;
    }

    // apn name
    public static final class APNName {
        // unknown
        public static final String NAME_UNKNOWN = "unknown";
        // CMNET
        public static final String NAME_CMNET = "cmnet";
        // CMWAP
        public static final String NAME_CMWAP = "cmwap";
        // 3GNET
        public static final String NAME_3GNET = "3gnet";
        // 3GWAP
        public static final String NAME_3GWAP = "3gwap";
        // UNINET
        public static final String NAME_UNINET = "uninet";
        // UNIWAP
        public static final String NAME_UNIWAP = "uniwap";
        // WIFI
        public static final String NAME_WIFI = "wifi";
        // CTWAP
        public static final String NAME_CTWAP = "ctwap";
        // CTNET
        public static final String NAME_CTNET = "ctnet";

        // CMCC
        public static final String NAME_CMCC = "cmcc";
        // UNICOM
        public static final String NAME_UNICOM = "unicom";
        // CMCT
        public static final String NAME_CMCT = "cmct";
    }

    // Internal command name.
    public static final class COMMAND {

        // hand shake
        public final static String CMD_HELLO = "wns.handshake";
        // heart beat
        public final static String CMD_HEARTBEAT = "wns.heartbeat";

        public final static String CMD_SPEEDTEST = "wns.speed4test";

        // CMD_PUSH_REGISTER
        public final static String CMD_PUSH_REGISTER = "wns.push.register";

        // login
        public final static String CMD_B2LOGIN = "wns.login";

        // logout
        public final static String CMD_B2LOGOFF = "wns.logoff";

        // GetConfig
        public final static String CMD_GETCONFIG = "wns.getconfig";

        // GetServerList
        public final static String CMD_GET_SERVERLIST = "wns.serverlist";

        // Setting
        public final static String CMD_SETTING = "wns.setting";

        public final static String CMD_LOGUPLOAD = "wns.logupload";

        public final static String CMD_LOGCTRL = "wns.logcontrol";

        /**
         * The only command here without the "wns." prefix.
         */
        public final static String CMD_TRANSFER = "QmfService.Transfer";

        /**
         * CMD_PUSH and CMD_PUSH_RSP form a request and response pair of command names.
         */
        public final static String CMD_PUSH = "wns.push";
        public final static String CMD_PUSH_RSP = "wns.pushrsp";
        public final static String CMD_REPORTLOG = "wns.reportlog";
        /**
         * A separate command name from CMD_REPORTLOG.
         */
        public final static String CMD_REPORTLOG_FORCE = "wns.forceReportLog";
    }

    // fast login type
    // A2
    public static final int FAST_NEED_A2 = 0;
    // B2
    public static final int FAST_NEED_B2 = 1;
    /**
     * Follows FAST_NEED_A2=0 and FAST_NEED_B2=1 as the third fast-login value.
     */
    public static final int FAST_ENABLED = 2;
    
    //For synchronous login
    public enum LoginOpType {
        /**
         * Ordinals follow declaration order, so inserting or reordering constants changes
         * ordinal() for every later one.
         */
        LOGIN_PWD,      //Use the normal username/password to log in mobile QQ.
        LOGIN_PWDSIG,   //Log in mobile QQ based on ksing appid.
        LOGIN_PWDMD5,   //Use password MD5 to log in mobile QQ.
        LOGIN_AUTO,     //Just use the login information(such as ST/A2) of PC QQ to log in mobile QQ.
        MOBILEQQ_SYNC,  //After PC QQ is logged in, use the op type to rebuild mobile QQ, launch synchronization, and then log in.
        FAST_TRY        //Non-module internal state.
    }
}
