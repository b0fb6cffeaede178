/*
 * Holds the table names, column names and some column type strings that DBHelper joins into its
 * CREATE TABLE and ALTER TABLE statements. Each nested class groups the columns of one table,
 * while ID and ID_TYPE are shared by all of them.
 */
package com.tencent.wns.account.storage;

/**
 * 帐号存储Database的字段
 *
 */

public class DBColumns {

    /**
     * These table names are matched by DBHelper's create and drop statements, so renaming one
     * leaves the old table unused in existing databases.
     */
    public static final String TABLE_USERINFO = "UserInfo";
    public static final String TABLE_A2TICKETS = "A2Tickets";
    public static final String TABLE_LOGININFO = "LoginInfo";
    public static final String TABLE_IPINFO = "IpInfo";

    /**
     * Only this table's SQL types are kept as constants here; DBHelper writes the other tables'
     * types inline.
     */
    final static class LoginInfo {
        public static final String ACCOUNT_TYPE = "TEXT";
        public static final String UID_TYPE = "BLOB";
        public static final String B2_KEY_TYPE = "BLOB";
        public static final String GTKEY_B2_TYPE = "BLOB";
        public static final String VER_TYPE = "INTEGER";
        public static final String A2HASH_TYPE = "INTEGER";

        /**
         * Same "account" column name as UserInfo.ACCOUNT and A2Info.ACCOUNT, each in its own
         * table.
         */
        public static final String ACCOUNT = "account";
        public static final String UID = "UID";
        public static final String B2_KEY = "B2_KEY";
        public static final String GTKEY_B2 = "GTKEY_B2";
        /**
         * Added by onUpgrade to databases older than version 7.
         */
        public static final String VER = "VERSION";
        /**
         * Added by onUpgrade to databases older than version 10.
         */
        public static final String A2HASH = "A2Hash";
    }

    final static class UserInfo {
        public static final String ACCOUNT = "account"; // 帐号名称
        public static final String UIN = "uin"; // QQ号
        public static final String LOGINTYPE = "loginType"; // LoginType eg.Password SMS
        public static final String AGE = "age"; // 年龄
        public static final String GENDER = "gender"; // 性别
        public static final String FACEID = "faceId"; //头像ID
        public static final String PASSWORDSIG = "sig"; // 密码SIG
        public static final String SKEY = "skey"; // sKey
        public static final String LOGINTIME = "longinTime"; // 登录时间
        public static final String NICKNAME = "nickName";
    }

    final static class A2Info {
        public static final String ACCOUNT = "account";
        public static final String A2_KEY = "a2";
        /**
         * Same column name as UserInfo.SKEY, but stored in the A2Tickets table.
         */
        public static final String S_KEY = "skey";
        public static final String V_KEY = "vkey";
        public static final String VER = "version";
        public static final String OPEN_ID = "openid";
        public static final String OPEN_KEY = "openkey";
    }
    
    final static class IpInfo {
        public static final String PLMN = "mccmnc";
        public static final String IP_ADDRESS = "ip";
        public static final String PORT = "port";
        public static final String TYPE = "type";        
    }

    public static final String ID_TYPE = "INTEGER";
    /**
     * Every table DBHelper creates uses this as its INTEGER autoincrement primary key.
     */
    public static final String ID = "_id"; //账户主键
}
