/*
 * Picks the server address, port and transport protocol that a connection should try next. reset
 * builds the port list from the comma-separated accPort setting, or uses 80, 443, 8080 and 14000.
 * It also clears the per-port tried flags, refreshes the backup IP and sets a starting
 * ServerProfile from the default IP info for the current APN. After each failure, notifyFailed
 * rewrites the caller's ServerProfile in place. It moves through the ports, switches protocol 0 to
 * 1, and moves among the preferred IP, the domain name and the backup IP; a null IP ends the
 * sequence. The port and tried-flag arrays are created only in reset, so reset has to run before
 * any failure is reported.
 */
package com.tencent.wns.Session;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;

/*更新实例通讯时ip、端口、长短连接切换管理器*/
public class ServerManager {

    /**
     * Mutable record owned by the caller; this manager reads its three fields and overwrites them
     * in place.
     */
    public class ServerProfile {
        public int mProtocol;                                //传输协议
        public String mIP;                                    //IP地址
        public int mPort;                                    //端口号
    }

    private static final String TAG = ServerManager.class.getName();
    /**
     * Held as a host name and matched against ServerProfile.mIP by plain string equality.
     */
    private String domainIP = "wns.qq.com";                //域名IP
    /**
     * Set by reset and checkbackupIPIsUnique; stays null until some backup info has been found.
     */
    private String backupIP = null;                        //后备ip
    /**
     * Taken from the default IP info, but only when reset sees a first run, an APN change or a
     * changed preferred IP.
     */
    private String optiIP = null;                        //优选ip


    /**
     * Parallel to the two tried-flag arrays below, which reset always recreates with the same
     * length.
     */
    private int[] mPort = null;                                                                   //端口号
    private boolean[] mIsDomainPortTried = null;
    private boolean[] mIsOptiPortTried = null;

    /**
     * IP info adopted by the last reset that switched IP; its apn is what reset and isAPNChanged
     * compare against.
     */
    private IpInfoManager.IPInfo mIPInfo = null;                            //之前选取的优选IP信息
    private boolean mIsUseRecentlyIP = false;                                //true: 使用记录IP, false: 使用默认IP信息

    public int getIPType(ServerProfile serverprofile) {
        // Set only when reset kept the caller's existing profile, in which case this returns 3
        // whatever address the profile holds.
        if (mIsUseRecentlyIP) {
            return 3;
        }

        // The domain is checked first, so an address equal to domainIP returns 4 even if it also
        // equals optiIP; unmatched addresses also return 4.
        if (domainIP.equals(serverprofile.mIP)) {
            return 4;
        } else if (optiIP != null && optiIP.equals(serverprofile.mIP)) {
            return 1;
        } else if (backupIP != null && backupIP.equals(serverprofile.mIP)) {
            return 5;
        }
        return 4;
    }

    public boolean isAPNChanged(){
        int curAPN = AndroidDevice.Instance().getAPNValue();
        // True before any reset has recorded IP info, or when the device's current APN value
        // differs from the recorded one.
        return (mIPInfo == null || curAPN != mIPInfo.apn);
    }

    public void checkbackupIPIsUnique(String involidIP) {
        // Only a non-null address equal to the current backup triggers a replacement; anything
        // else leaves backupIP untouched.
        if (involidIP != null && involidIP.equals(backupIP)) {
            //后备IP与给定IP相同,获取新的后备IP
            backupIP = IpInfoManager.Instance().getBackupServerIPByOldIP(backupIP);
        }
    }

    //重置端口列表、后备IP及当前IP信息
    public boolean reset(ServerProfile serverprofile){
        //Get transfer protocol principle
        byte ipPrinciple = GlobalManager.Instance().getIpPrinciple();

        //获取后备IP信息
        IpInfo backupIpInfo = IpInfoManager.Instance().getBackupServerIP();

        //更新端口号
        String tmpPort = GlobalManager.Instance().getSettings().accPort;

        // The first entry that fails to parse stops parsing and discards the whole list; for
        // example "80,abc,443" or "80, 443" (Integer.parseInt does not trim the space) both end up
        // with the four default ports.
        boolean isStringToIntOK = true;
        if(tmpPort != null){
            String[] ports = tmpPort.split(",");
            // An empty setting splits into one empty entry, whose parse fails, so it also falls
            // back to the defaults.
            if(ports != null){
                mPort = new int[ports.length];

                int i = 0;
                for(String port : ports){
                    try {
                        mPort[i] = Integer.parseInt(port);
                        i++;
                    } catch(NumberFormatException e) {
                        WNSLog.e(TAG, "prot " + port + "to int failed", e);
                        e.printStackTrace();
                        isStringToIntOK = false;
                        break;
                    }
                }

            }
        }

        // mPort is null here only on a first reset with no accPort set; with a null setting on a
        // later reset, the previous list is kept.
        if(mPort == null || mPort.length <=0 || !isStringToIntOK){
            mPort = new int[4];
            mPort[0] = 80;
            mPort[1] = 443;
            mPort[2] = 8080;
            mPort[3] = 14000;
        }

        // New arrays start all false, so every port counts as untried after a reset.
        mIsDomainPortTried = new boolean[mPort.length];
        mIsOptiPortTried = new boolean[mPort.length];

        for(int i = 0; i < mPort.length; i++){
            mIsDomainPortTried[i] = false;
            mIsOptiPortTried[i] = false;
        }

        //更新后备地址
        if (backupIpInfo != null) {
            backupIP = Util.IPToString(backupIpInfo.getIp());
        }

        WNSLog.i(TAG,"reset backupIP = " + backupIP);

        //比较APNChanged
        boolean isSetServerIPSuccess = true;
        // Returns false only on this path: same APN, same preferred IP, APN not 7, and the profile
        // already holds an IP and a port still in the list. The profile is then left as is. Every
        // other path sets it to mPort[0] with the configured protocol.
        IpInfoManager.IPInfo ipinfo = IpInfoManager.Instance().getDefaultIPInfo();
        // Same APN as the recorded info: keep or switch the IP without refreshing optiIP unless
        // the preferred IP changed.
        if(mIPInfo != null && ipinfo.apn == mIPInfo.apn){
            if(! mIPInfo.ip.equals(ipinfo.ip)){
                //APN相同但优选IP已变化,切换到新的优选IP
                mIPInfo = ipinfo;
                optiIP = mIPInfo.ip;
                serverprofile.mIP = optiIP;
                serverprofile.mPort = mPort[0];
                serverprofile.mProtocol = ipPrinciple;
                mIsUseRecentlyIP = false;
                WNSLog.w(TAG,"reset opti IP is changed.setServerIP optiIP = " + optiIP + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol);
            }else{
                // For APN value 7 the domain name is used, and mIPInfo and optiIP are not updated.
                if(ipinfo.apn == 7){
                    //直接更新当前IP为域名IP
                    serverprofile.mIP = domainIP;
                    serverprofile.mPort = mPort[0];
                    serverprofile.mProtocol = ipPrinciple;
                    mIsUseRecentlyIP = false;
                    WNSLog.w(TAG,"reset no need to change IP setServerIP curIP = " + serverprofile.mIP
                            + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol );
                }else{
                    //没必要切换当前IP
                    if(serverprofile.mIP != null && serverprofile.mPort != 0 && getPortIndex(serverprofile.mPort) < mPort.length){
                        //如果当前IP不为空，不更新当前IP
                        mIsUseRecentlyIP = true;
                        isSetServerIPSuccess = false;
                        WNSLog.w(TAG,"reset no need to change IP setServerIP curIP = " + serverprofile.mIP
                                + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol);
                    }else{
                        //如果当前IP为空，使用优选IP信息
                        serverprofile.mIP = ipinfo.ip;
                        serverprofile.mPort = mPort[0];
                        serverprofile.mProtocol = ipPrinciple;
                        mIsUseRecentlyIP = false;
                        WNSLog.w(TAG,"reset no need to change IP setServerIP curIP = " + serverprofile.mIP
                                + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol);
                    }
                }
            }
        } else {
            //首次重置或APN已变化,获取当前优选IP信息
            int lastAPN = mIPInfo == null ? 0 : mIPInfo.apn;
            mIPInfo = ipinfo;
            optiIP = mIPInfo.ip;
            serverprofile.mIP = optiIP;
            serverprofile.mPort = mPort[0];
            serverprofile.mProtocol = ipPrinciple;
            mIsUseRecentlyIP = false;
            WNSLog.w(TAG,"lastAPN = " + lastAPN + ",curAPN = " + ipinfo.apn
                    + ". reset curIP = " + serverprofile.mIP + ", curPort = " + serverprofile.mPort +
                    ", curProtocol = " + serverprofile.mProtocol);
        }

        return isSetServerIPSuccess;
    }

    public void notifyFailed(int nReason, ServerProfile serverprofile) {
        // 0 is a connect failure, and 1 and 2 are handshake failures, with 2 marking a package
        // error; other values leave the profile unchanged.
        if (nReason == 0) {
            notifyConnectFailed(serverprofile);
        } else if (nReason == 1) {
            notifyHandShakeFailed(false, serverprofile);
        } else if (nReason == 2) {
            notifyHandShakeFailed(true, serverprofile);
        }
    }

    // Returns mPort.length when the port is not in the list
    private int getPortIndex(int port) {
        // Returns -1 when no list exists; callers use the result directly as an array index.
        int mIndex = -1;
        if (null == mPort || mPort.length < 1) {
            return mIndex;
        }
        for (mIndex = 0; mIndex < mPort.length; mIndex++) {
            if (port == mPort[mIndex]) {
                break;
            }
        }
        return mIndex;
    }

    private boolean isDomainAllPortTried(){
        // Returns true for an empty flag array, since no port is left untried.
        boolean ret = true;
        for(int i = 0; i < mIsDomainPortTried.length; i++){
            if( ! mIsDomainPortTried[i]){
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean isOptiAllPortTried(){
        boolean ret = true;
        for(int i = 0; i < mIsOptiPortTried.length; i++){
            if( ! mIsOptiPortTried[i]){
                ret = false;
                break;
            }
        }
        return ret;
    }

    private void notifyConnectFailed(ServerProfile serverprofile) {
        if(serverprofile == null){
            WNSLog.e(TAG, "notifyConnectFailed serverprofile == null");
            return;
        }

        WNSLog.w(TAG, "notifyConnectFailed curIP = " + serverprofile.mIP + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol);

        // These null/0/0 defaults mean there is nothing left to try; a profile whose IP matches
        // none of the three known addresses ends up with them.
        String nextIp = null;
        int nextPort = 0;
        int nextProtocol = 0;

        if (domainIP.equals(serverprofile.mIP)) {
            int index = getPortIndex(serverprofile.mPort);
            // Only connect failures on the domain and the preferred IP record tried flags;
            // handshake failures and backup-IP failures do not.
            mIsDomainPortTried[index] = true;

            // On the last port: with protocol 0, retry the domain from the first port with
            // protocol 1 unless every domain port is flagged; with protocol 1, fall to the backup.
            if ( (index + 1) == mPort.length) {
                if (serverprofile.mProtocol == 0) {
                    if(isDomainAllPortTried()){
                        // The backup is skipped when it equals the preferred IP, ending the
                        // sequence instead.
                        if (optiIP.equals(backupIP)) {
                            nextIp = null;
                            nextPort = 0;
                            nextProtocol = 0;
                        } else {
                            nextIp = backupIP;
                            nextPort = mPort[0];
                            nextProtocol = 1;
                        }
                    }else{
                        nextIp = domainIP;
                        nextPort = mPort[0];
                        nextProtocol = 1;
                    }
                } else if (serverprofile.mProtocol == 1) {
                    if (optiIP.equals(backupIP)) {
                        nextIp = null;
                        nextPort = 0;
                        nextProtocol = 0;
                    } else {
                        nextIp = backupIP;
                        nextPort = mPort[0];
                        nextProtocol = 1;
                    }
                }
            } else{
                // Not the last port: keep the address and protocol and move one port along; for
                // example, with the default list, 443 follows 80.
                nextIp = domainIP;
                nextPort = mPort[index + 1];
                nextProtocol = serverprofile.mProtocol;
            }
        } else if (optiIP != null && optiIP.equals(serverprofile.mIP)) {

            int index = getPortIndex(serverprofile.mPort);
            mIsOptiPortTried[index] = true;

            if ( (index + 1) == mPort.length) {
                if (serverprofile.mProtocol == 0) {
                    // After the last preferred-IP port, move to the domain with protocol 0 once
                    // all preferred-IP ports are flagged; otherwise retry the preferred IP from
                    // the first port with protocol 1.
                    if(isOptiAllPortTried()){
                        nextIp = domainIP;
                        nextPort = mPort[0];
                        nextProtocol = 0;
                    }else{
                        nextIp = optiIP;
                        nextPort = mPort[0];
                        nextProtocol = 1;
                    }
                } else if (serverprofile.mProtocol == 1) {
                    nextIp = domainIP;
                    nextPort = mPort[0];
                    nextProtocol = 0;
                }
            } else {
                if (serverprofile.mProtocol == 0) {
                    // For APN values 2, 4, 6 and 8, a protocol-0 failure retries the same port
                    // with protocol 1 first; other APNs keep protocol 0 and move to the next port.
                    if (mIPInfo.apn == 2 || mIPInfo.apn == 6 || mIPInfo.apn == 4 || mIPInfo.apn == 8){
                        nextIp = optiIP;
                        nextPort = mPort[index];
                        nextProtocol = 1;
                    } else{
                        nextIp = optiIP;
                        nextPort = mPort[index + 1];
                        nextProtocol = 0;
                    }
                } else if (serverprofile.mProtocol == 1) {
                    nextIp = optiIP;
                    nextPort = mPort[index + 1];
                    nextProtocol = 1;
                }
            }
        } else if (backupIP != null && backupIP.equals(serverprofile.mIP)) {
            // The backup walks the remaining ports with protocol 1 and ends the sequence after the
            // last port in the list.
            int index = getPortIndex(serverprofile.mPort);
            if ( (index + 1) == mPort.length) {
                // 以backupIP 结束
                nextIp = null;
                nextPort = 0;
                nextProtocol = 0;
            } else {
                nextIp = backupIP;
                nextPort = mPort[index + 1];
                nextProtocol = 1;
            }
        }

        // The caller reads the next candidate from its own profile; a null mIP tells it to stop.
        serverprofile.mIP = nextIp;
        serverprofile.mPort = nextPort;
        serverprofile.mProtocol = nextProtocol;

        WNSLog.w(TAG, "notifyConnectFailed nextIP = " + serverprofile.mIP + ", nextPort = " + serverprofile.mPort + ", nextProtocol = " + serverprofile.mProtocol);
    }

    /**
     * Follows the same address order as connect failures but keeps no tried flags; packageError
     * only matters for protocol 0 before the last port, where it retries the same port with
     * protocol 1.
     */
    private void notifyHandShakeFailed(boolean packageError,ServerProfile serverprofile) {
        if(serverprofile == null){
            WNSLog.e(TAG, "notifyHandShakeFailed serverprofile == null");
            return;
        }

        WNSLog.w(TAG, "notifyHandShakeFailed curIP = " + serverprofile.mIP + ", curPort = " + serverprofile.mPort + ", curProtocol = " + serverprofile.mProtocol);

        String nextIp = null;
        int nextPort = 0;
        int nextProtocol = 0;

        if (domainIP.equals(serverprofile.mIP)) {
            int index = getPortIndex(serverprofile.mPort);
            // On the domain's last port, protocol 0 restarts the domain at the first port with
            // protocol 1, and protocol 1 moves to the backup unless it equals the preferred IP.
            if ( (index + 1) == mPort.length) {
                if (serverprofile.mProtocol == 0) {
                    nextIp = domainIP;
                    nextPort = mPort[0];
                    nextProtocol = 1;
                } else if (serverprofile.mProtocol == 1) {
                    if (optiIP.equals(backupIP)) {
                        nextIp = null;
                        nextPort = 0;
                        nextProtocol = 0;
                    } else {
                        nextIp = backupIP;
                        nextPort = mPort[0];
                        nextProtocol = 1;
                    }
                }
            } else {
                if (serverprofile.mProtocol == 0) {
                    // With the default list, a package error on 443 with protocol 0 gives 443 with
                    // protocol 1, while a plain handshake failure gives 8080 with protocol 0.
                    if (packageError) {
                        nextIp = domainIP;
                        nextPort = mPort[index];
                        nextProtocol = 1;
                    } else {
                        nextIp = domainIP;
                        nextPort = mPort[index + 1];
                        nextProtocol = 0;
                    }
                } else if (serverprofile.mProtocol == 1) {
                    nextIp = domainIP;
                    nextPort = mPort[index + 1];
                    nextProtocol = 1;
                }
            }
        } else if (optiIP != null && optiIP.equals(serverprofile.mIP)) {

            int index = getPortIndex(serverprofile.mPort);

            // On the preferred IP's last port, protocol 0 retries it from the first port with
            // protocol 1, and protocol 1 moves to the domain, also with protocol 1.
            if ( (index + 1) == mPort.length) {
                if (serverprofile.mProtocol == 0) {
                    nextIp = optiIP;
                    nextPort = mPort[0];
                    nextProtocol = 1;
                } else if (serverprofile.mProtocol == 1) {
                    nextIp = domainIP;
                    nextPort = mPort[0];
                    nextProtocol = 1;
                }
            } else {
                if (serverprofile.mProtocol == 0) {
                    // Same rule as for the domain: a package error keeps the port and switches to
                    // protocol 1.
                    if (packageError) {
                        nextIp = optiIP;
                        nextPort = mPort[index];
                        nextProtocol = 1;
                    } else {
                        nextIp = optiIP;
                        nextPort = mPort[index + 1];
                        nextProtocol = 0;
                    }
                } else if (serverprofile.mProtocol == 1) {
                    nextIp = optiIP;
                    nextPort = mPort[index + 1];
                    nextProtocol = 1;
                }
            }
        } else if (backupIP != null && backupIP.equals(serverprofile.mIP)) {
            int index = getPortIndex(serverprofile.mPort);
            // The backup ends the sequence after its last port; before that it moves one port
            // along with protocol 1.
            if ( (index + 1) == mPort.length) {
                // 以backupIP 结束
                nextIp = null;
                nextPort = 0;
                nextProtocol = 0;
            } else {
                nextIp = backupIP;
                nextPort = mPort[index + 1];
                nextProtocol = 1;
            }
        }

        // Written back in place exactly as for connect failures, so the caller reads the next
        // candidate from the same profile.
        serverprofile.mIP = nextIp;
        serverprofile.mPort = nextPort;
        serverprofile.mProtocol = nextProtocol;

        WNSLog.w(TAG, "notifyHandShakeFailed nextIP = " + serverprofile.mIP + ", nextPort = " + serverprofile.mPort + ", nextProtocol = " + serverprofile.mProtocol);
    }
}
