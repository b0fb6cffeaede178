/*
 * Runs one client session over a single TCP or HTTP connection. It opens the connection, sends a
 * handshake that may name a redirect server, then packs outgoing requests with RequestManager and
 * rebuilds incoming packets with WupBuffer. Public calls do not touch the connection directly:
 * postMessage queues a message on the connection with this session as handler, and OnMsgProc later
 * performs the connect, send, timeout check or disconnect, which onStart marks by renaming the
 * current thread. Connection callbacks move mCurState through not-inited, initing and inited, and
 * report each outcome to the SessionManager singleton. Connect results and operator-match data are
 * also sent to AccessCollector as statistics.
 */
package com.tencent.wns.session;

import com.tencent.base.os.Device;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.IpInfoManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.protocol.HandShakeRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.RequestManager;
import com.tencent.wns.data.protocol.RequestManagerSink;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.network.DomainManager;
import com.tencent.wns.network.HttpConnection;
import com.tencent.wns.network.IConnection;
import com.tencent.wns.network.IConnectionCallback;
import com.tencent.wns.network.TcpConnection;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.WupTool;

import java.util.regex.PatternSyntaxException;

/**
 * Acts both as the connection's callback target and as the message handler that postMessage passes
 * to the connection.
 */
public class Session implements IConnectionCallback, MsgProc
{
    private final static String TAG = "Session";
    
    /**
     * mCurState takes one of these three values; isIdle and isAvailable read it, and the handshake
     * and error callbacks write it.
     */
    private static final int HANDSHAKE_NO_INIT_STATE = 0;
    private static final int HANDSHAKE_INITING_STATE = 1;
    private static final int HANDSHAKE_INITED_STATE = 2;
    
    private IConnection mConn = null;
    private ServerProfile mServerProfile = null;
    /**
     * Set only when a handshake reply names a server whose IP differs from the current one.
     */
    private ServerProfile mRedirectServerProfile = null;
    /**
     * Passed into every HandShakeRequest; openSession forces it to false for server type 7.
     */
    private boolean misAllowRedirect = true;

    private RequestManager mReqMgr = null;
    private WupBuffer mWupBuffer = null;

    private long mUin = 0;
    /**
     * Read timeouts counted since the last complete downstream packet or TLV;
     * checkIsReadTimeOutTooMany compares it with the TimeoutRetryThreshold setting.
     */
    private int mReadTimeoutCount = 0;      
    
    /**
     * Set just before connect is called, so connectStatistic can report how long the connect took.
     */
    private long mConnectStartTime = 0;     

    /**
     * Message ids sent through postMessage and dispatched in OnMsgProc.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_HANDLE_REQUEST = 2;
    private static final int MSG_CHECK_TIMEOUT = 3;
    private static final int MSG_DISCONNECT = 4;    

    private int mCurState = 0;
    
    /**
     * Used only as the "[Session No:%d]" tag in log lines.
     */
    private int mSessionNO = 0;
    
    public Session()
    {
        mConn = null;
        mServerProfile = null;
        mReadTimeoutCount = 0;      
        
        // Java runs field initializers before the constructor body, so mRMSink and mWBSink already
        // exist when they are handed over here.
        mReqMgr = new RequestManager(mRMSink);
        // WupBuffer reports each complete packet, TLV block or added timeout back through mWBSink.
        mWupBuffer = new WupBuffer(mWBSink, 65536);
        mCurState = HANDSHAKE_NO_INIT_STATE;
        mSessionNO = SessionConst.generateSessionNO();
    }
    /**
     * Returns false, changing nothing, when the profile is null or its protocol is 0. Protocol 1
     * selects TcpConnection and 2 selects HttpConnection. A running connection is replaced only
     * when the protocol changes. Every accepted call marks the handshake as initing and posts
     * MSG_CONNECT, so the connect happens on the connection's message thread and the result comes
     * back through OnConnect.
     */
    public boolean openSession(long uin,  ServerProfile serverprofile , boolean isAllowRedirect)
    {
        if(null == serverprofile || 0 == serverprofile.getProtocol())
        {
            return false;
        }
        mUin = uin;
        misAllowRedirect = isAllowRedirect;
        mReadTimeoutCount = 0;          
        
        // With an unchanged protocol the running connection is kept, so a TCP-to-TCP reopen only
        // swaps the profile before reconnecting.
        if(null != mServerProfile)
        {
            if(mServerProfile.getProtocol() != serverprofile.getProtocol())
            {
                if(mConn != null)
                {
                    mConn.stop();
                }
                if (serverprofile.getProtocol() == 1)
                { 
                    mConn = new TcpConnection(this);
                }
                else if(serverprofile.getProtocol() == 2)
                { 
                    mConn = new HttpConnection(this);
                }
                mServerProfile = serverprofile;
                mConn.start();
            }
        }
        else
        {
            if (serverprofile.getProtocol() == 1)
            { 
                mConn = new TcpConnection(this);
            }
            else if(serverprofile.getProtocol() == 2)
            { 
                mConn = new HttpConnection(this);
            }
            mServerProfile = serverprofile;
            mConn.start();
        }
        // Covers the unchanged-protocol case, where neither branch above assigns the profile.
        mServerProfile = serverprofile;
        
        // Server type 7 turns redirect off whatever the caller passed.
        if(mServerProfile.getServerType() == 7)
        {
            misAllowRedirect = false;
        }
            
        // The state changes before the connect is posted, so isIdle already reports busy while the
        // connect is queued.
        mCurState = HANDSHAKE_INITING_STATE;
        postMessage(MSG_CONNECT , null , 0);
        
        return true;
    }
    /**
     * The handshake request is removed first so that forceAllTimeout ends only the remaining
     * requests, each with code 515. Once mConn is null, postMessage fails, and later handleRequest
     * calls notify 520 on their requests.
     */
    public void close()
    {
        if(null != mReqMgr)
        {
            mReqMgr.removeHandshakeRequest();
            mReqMgr.forceAllTimeout(515, "close session"); 
        }
        if(null != mConn)
        {
            mConn.stop();
            mConn = null;
        }
    }
    /**
     * Asynchronous: the disconnect runs when OnMsgProc handles MSG_DISCONNECT.
     */
    public void disConnect()
    {
        postMessage(MSG_DISCONNECT , null , 0);
    }
    public ServerProfile getServerProfile()
    {
        return mServerProfile;
    }
    public ServerProfile getRedirectServerProfile()
    {
        return mRedirectServerProfile;
    }
    /**
     * With nothing pending it returns true without posting; otherwise it returns whether
     * MSG_CHECK_TIMEOUT could be queued.
     */
    public boolean checkRequestsTimeout()
    {
        if(mReqMgr.isEmpty() == false)
        {
            return postMessage(MSG_CHECK_TIMEOUT , null , 0);
        }
        else
        {
            return true;
        }
    }
    /**
     * Called from OnConnect after a successful connect. The session id is reset to 0 before the
     * handshake is queued, and the handshake goes through handleRequest like any other request
     * with priority 1 and the HandshakeTimeout setting.
     */
    private boolean sendHandShake()
    {
        WnsLog.d(TAG, String.format("[Session No:%d] ", mSessionNO) + "sendHandShake");

        int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("HandshakeTimeout");
        
        // The operator code is derived from the name of the current network provider.
        byte localprovider = Operator.getProviderCode(Device.Network.getProvider().getName());
		HandShakeRequest handShakeRequest = new HandShakeRequest(mUin, misAllowRedirect, new HandShakeListener(), (byte)mServerProfile.getServerType(), localprovider, (byte)0);
        handShakeRequest.setRequestTimeOut(timeOut);
        handShakeRequest.setPriority((byte)1);
        
        if(mReqMgr != null)
        {
            mReqMgr.setSessionId(0L);
        }
        
        return handleRequest(handShakeRequest);
    }
    /**
     * Queues the request for OnMsgProc. If posting fails, the request is notified with 520 at once
     * and false is returned. The connection is woken in either case so that queued work is picked
     * up.
     */
    public boolean handleRequest(Request request)
    {
        boolean ret = false;
        
        if(null == request)
        {
            WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "handleRequest request == null");
        }
        else
        {
            WnsLog.d(TAG, String.format("[S:%d] ", request.getSeqNo()) + String.format("[C:%s] ", request.getCommand()) + String.format("[Session No:%d] ", mSessionNO) + "handleRequest");
            ret = postMessage(MSG_HANDLE_REQUEST , request ,0);
            
            if(ret == false)
            {
                request.notifyError(520, "wns not ready");
            }
            
            if(null != mConn)
            {
                mConn.wakeUp();
            }
        }
        
        return ret;
    }
    public boolean isNoRequest()
    {
        return mReqMgr.isEmpty();
    }
    public int getWeight()
    {
        return mReqMgr.getWeight();
    }
    /**
     * Initing is never idle, inited is idle only when the request weight is 0, and not-inited or
     * any unknown state counts as idle.
     */
    public boolean isIdle()
    {
        boolean idle = false;
        switch(mCurState)
        {
            case HANDSHAKE_INITING_STATE:
                break;
            case HANDSHAKE_INITED_STATE:
                idle = (mReqMgr.getWeight() == 0);
                break;
            case HANDSHAKE_NO_INIT_STATE:
            default:
                idle = true;
                break;
        }
        return idle;
    }
    
    /**
     * True only after a handshake succeeded and before an error, failure or 514 timeout resets the
     * state.
     */
    public boolean isAvailable()
    {
    	boolean available = false;
    	switch(mCurState)
    	{
    	 case HANDSHAKE_INITED_STATE:
    		 available = true;
    	     break;
    	 default:
    		 break;
    	}
        
        return available;
    }
    
    /**
     * Handles the handshake reply. A null reply object triggers no callback. An empty business
     * buffer counts as success with no redirect, and a buffer that cannot be decoded reports
     * failure reason 2.
     */
    private class HandShakeListener implements OnDataSendListener
    {
        @Override
        public void onDataSendSuccess(long uin, int errCode, Object obj ,
                boolean hasTlv)
        {
            if(null != obj)
            {
                QmfDownstream qmfRsp = (QmfDownstream)obj;
                if(qmfRsp.BusiBuff.length == 0)
                {
                    onOpenSessionSuccess(0);
                    return;
                }
                WnsCmdHandShakeRsp handShakeRsp = WupTool.decodeWup(WnsCmdHandShakeRsp.class, qmfRsp.BusiBuff);
                if(null == handShakeRsp)
                {
                    onOpenSessionFail(2);  
                }
                else
                {
                    // A non-empty clientinfo string updates the operator setting and the net-match
                    // statistic before success is reported.
                    if(handShakeRsp.clientinfo != null && handShakeRsp.clientinfo.length() >= 1)
                    {
                    	setWifiOperator(handShakeRsp.clientinfo);
                    }
                    
                    WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", qmfRsp.getSeq()) + "HandShake success clientinfo = " + handShakeRsp.clientinfo + ",uprinciple = " + handShakeRsp.uprinciple);
                    // Only the first redirect entry is used. If its IP equals the current server
                    // IP, this is plain success (0). Otherwise a redirect profile is built with
                    // the new IP and port, the current proxy and protocol, and server type 2, and
                    // success is reported with 1.
                    if(handShakeRsp.redirect.size() > 0)
                    {
                        IpInfo ipInfo = IpInfoManager.toIpInfo(handShakeRsp.redirect.get(0 ),0);
                        handShakeRsp.redirect.clear();
                        
                        if(mServerProfile.getServerIP().equals(ipInfo.ip) == true)
                        {
                            onOpenSessionSuccess(0);
                        }
                        else
                        {
                            mRedirectServerProfile = new ServerProfile(ipInfo.ip , ipInfo.port , mServerProfile.getProxyIP() , mServerProfile.getProxyPort() , mServerProfile.getProtocol() , 2);
                            onOpenSessionSuccess(1);
                        }
                    }
                    else
                    {
                        onOpenSessionSuccess(0);
                    }
                }
            }
        }
        @Override
        public void onDataSendProgress(long uin, boolean hasNext,
                byte[] data)
        {
        }
        @Override
        public void onDataSendFailed(long uin, int errCode, String errMsg)
        {
            // Any handshake send failure is reported as reason 2, the same reason used for an
            // undecodable reply.
            onOpenSessionFail(2);
        }
    }
    /**
     * Marks the session usable before SessionManager learns of it; needRedirect is 1 only when
     * mRedirectServerProfile was just set.
     */
    public void onOpenSessionSuccess(int needRedirect)
    {
        mCurState = HANDSHAKE_INITED_STATE;
        SessionManager.Instance().onOpenSessionSuccess(this , needRedirect);
    }
    /**
     * Within this class the reasons are 1 for a missing profile, an unresolved domain or a failed
     * connect; 2 for handshake failure; and 3 for socket error 526 during the handshake.
     */
    public void onOpenSessionFail(int failReason)
    {
        mCurState = HANDSHAKE_NO_INIT_STATE;
        SessionManager.Instance().onOpenSessionFail(this , failReason);      
    }
    
    /**
     * Renames the connection's thread by protocol so logs show which transport is running.
     */
    @Override
    public boolean onStart()
    {
    	if(mServerProfile != null && mServerProfile.getProtocol() == 1)
    	{
    		Thread.currentThread().setName("TcpSession");
    	}
    	else if(mServerProfile != null && mServerProfile.getProtocol() == 2)
    	{
    		Thread.currentThread().setName("HttpSession");
    	}
    	
    	return true;
    }

    /**
     * The connect statistic is recorded before either outcome is acted on, so it captures
     * mConnectStartTime before a handshake or failure follows.
     */
    @Override
    public boolean OnConnect(boolean isSucc, int errcode)
    {
        if(isSucc == true)
        {
            connectStatistic(errcode);            
            sendHandShake();
        }
        else
        {     
            connectStatistic(errcode);
            onOpenSessionFail(1);
        }
        return true;
    }
    
    /**
     * Partial bytes in mWupBuffer are dropped because they cannot be completed on a new
     * connection. The handshake request is removed so it is not carried over, and the other
     * requests are handed to remainRequest.
     */
    @Override
    public boolean OnDisconnect()
    {
        WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnDisconnect");
        mWupBuffer.reset();
        if(null != mReqMgr)
        {
            mReqMgr.removeHandshakeRequest();
            mReqMgr.remainRequest();
        }
        
        return true;
    }
    /**
     * During the handshake, 526 maps to failure reason 3 and any other error maps to 2. After the
     * handshake, the session drops back to not-inited, keeps its requests through remainRequest
     * and reports the raw error. In the not-inited state the error is only logged.
     */
    @Override
    public boolean onError(int error)
    {
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "onError socketStatus " + error);
        
        switch(mCurState)
        {
        case HANDSHAKE_INITING_STATE:           
            mReqMgr.removeHandshakeRequest();
            if(error == 526)
            {
                onOpenSessionFail(3);
            }
            else
            {
                onOpenSessionFail(2);
            }
            break;
        case HANDSHAKE_INITED_STATE:
            mCurState = HANDSHAKE_NO_INIT_STATE;
            mReqMgr.remainRequest();
            SessionManager.Instance().onSessionError(this, error);          
            break;
        default:
            WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "onError wrong state = " + mCurState);
            break;
        }
        return true;
    }
    /**
     * Feeds raw bytes into mWupBuffer, whose sink callbacks deliver complete packets
     * synchronously. A WnsSocketExecption queues a disconnect and then runs onError with the
     * exception's code; any other exception is only logged. Both cases return false.
     */
    @Override
    public boolean OnRecv(byte[] buf)
    {
        if(null != mWupBuffer)
        {
            try {
                mWupBuffer.append(buf);
            } catch (WnsSocketExecption e) {
                WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnRecv", e);
                disConnect();
                onError(e.errCode);
                return false;
            } catch (Exception e) {
                WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnRecv", e);
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean onSendBegin(int seqNo)
    {
        return mReqMgr.onSendBegin(seqNo);
    }
    @Override
    public boolean onSendEnd(int seqNo)
    {
        return mReqMgr.onSendEnd(seqNo);
    }

    /**
     * Runs queued work. The wparam value is never read here.
     */
    @Override
    public void OnMsgProc(int uMsgID, Object lparam, int wparam)
    {
        switch (uMsgID)
        {
        case MSG_CONNECT:
        {
            if(null == mServerProfile)
            {
                WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnMsgProc mServerProfile == null!!!");
                onOpenSessionFail(1);
                break;
            }
            String ip = null;
            // Only these two host names are resolved through DomainManager, and a failed lookup
            // reports reason 1 without connecting. Any other server string is passed to connect
            // unchanged.
            if("wns.qq.com".equals(mServerProfile.getServerIP())
                    || "wns.wnsqzonebk.com".equals(mServerProfile.getServerIP()))
            {
                ip = DomainManager.Instance().getDomainIP(mServerProfile.getServerIP());
                if (null == ip)
                {
                    onOpenSessionFail(1);
                    break;
                }
            }
            else
            {
                ip = mServerProfile.getServerIP();
            }
            
            WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + "connect " + mServerProfile);
            
            mConnectStartTime = System.currentTimeMillis();
            
            int timeout = (int)ConfigManager.getInstance().getSetting().getLong("ConnectTimeout");
            
            // The last connect argument is always 0 here, and the timeout comes from the
            // ConnectTimeout setting.
            if (null != mConn)
            {
                mConn.connect(ip, mServerProfile.getServerPort(), mServerProfile.getProxyIP(),
                        mServerProfile.getProxyPort(), timeout , 0);
            }
            break;
        }
        case MSG_HANDLE_REQUEST:
        {
            Request request = (Request)lparam;
            if(null == request)
            {
                break;
            }
            
            // HTTP sessions turn off session-id support before packing, and this is set again on
            // every request.
            if(mServerProfile != null && mServerProfile.getProtocol() == 2)
            {
                mReqMgr.setSessionIdSupported(false);
            }
          
            // Returns the packed bytes, or null when packing fails.
            byte[] sendBuf = mReqMgr.handleRequest(request);
            if(null == sendBuf)
            {
                if ("wns.handshake".equals(request.getCommand()) == false)
                {
                    request.notifyError(526, "wns package error");
                    break;
                }
                else
                {
                    // Packing failed for a handshake command, so a fresh HandShakeRequest is built
                    // with a zero session id, packed and sent in its place. Only if that also fails
                    // does the caller get 526.
                    int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("HandshakeTimeout");
                    
                    byte localprovider = Operator.getProviderCode(Device.Network.getProvider().getName());
            		HandShakeRequest handShakeRequest = new HandShakeRequest(mUin, misAllowRedirect, new HandShakeListener(), (byte)mServerProfile.getServerType(), localprovider, (byte)0);
                    handShakeRequest.setRequestTimeOut(timeOut);
                    
                    if(mReqMgr != null)
                    {
                        mReqMgr.setSessionId(0L);
                    }

                    sendBuf = mReqMgr.handleRequest(handShakeRequest);
                    if(null == sendBuf)
                    {
                        request.notifyError(526, "wns package error");
                        break;
                    }
                    request = handShakeRequest;
                }
            }
            
            // The request records the endpoint, queue time and transport actually used, which are
            // read from the live connection.
            request.setServerIP(mConn.getServerIP());
            request.setServerPort(mConn.getServerPort());
            request.setPushQueueTime(System.currentTimeMillis());
            request.setProtocol(mConn.getConnectionType());
            
            // The sequence number ties this send to the later onSendBegin and onSendEnd callbacks
            // and to timeout tracking in RequestManager.
            mConn.SendData(sendBuf, request.getSeqNo(), request.getSendTimeout(), request.getRecvTimeout());
            
            break;
        }
        // Adds the number of read timeouts this pass found to the running count, then applies the
        // reconnect threshold.
        case MSG_CHECK_TIMEOUT:
        {
            int readTimeoutCount = mReqMgr.checkRequestsTimeout();      
            mReadTimeoutCount += readTimeoutCount;
            
            checkIsReadTimeOutTooMany();
            break;
        }
        case MSG_DISCONNECT:
        {
            if(null != mConn)
            {
                mConn.disconnect();
            }
            break;
        }
        default:
        {
            WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnMsgProc unknow uMsgID = " + uMsgID);
            break;
        }
        }
    }
    
    /**
     * Returns false without posting when there is no connection, when PostMessage returns false
     * (logged as a full queue), or when PostMessage throws NullPointerException.
     */
    private boolean postMessage(int uMsgID, Object lparam, int wparam)
    {
        boolean ret = false;
        
        if (mConn == null)
        {
            WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "postMessage " + uMsgID + " mConn == null!!!!");
            return ret;
        }
        
        try
        {
            ret = mConn.PostMessage(uMsgID, lparam, wparam, this);
            if(ret)
            {
            	return ret;
            }
        } 
        catch(NullPointerException e)
        {
        	return ret; 
        }
        
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "mMessage must be full!!!!uMsg = " + uMsgID);
        return ret;
    }
  
    /**
     * Once the count reaches the setting, for example a threshold of 3 and a count of 3, a
     * disconnect is queued, pending requests go to remainRequest, the count returns to 0 and error
     * 515 is reported. Below the threshold nothing happens.
     */
    private void checkIsReadTimeOutTooMany()
    {
        if (mReadTimeoutCount >= ConfigManager.getInstance().getSetting().getLong("TimeoutRetryThreshold"))
        {
            WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + "checkIsReadTimeOutTooMany mReadTimeoutCount = " + mReadTimeoutCount + ",force reconnect");
            
            disConnect();
            mReqMgr.remainRequest();
            mReadTimeoutCount = 0;
            SessionManager.Instance().onSessionError(this, 515);
        }
    }
    
    /**
     * Uses the last "/"-separated field of clientinfo as an integer operator; for "a/b/8" the
     * operator is 8. A missing IpInfoManager or a non-numeric last field changes nothing.
     */
    private void setWifiOperator(String clientInfo)
    {
        IpInfoManager ipInfoManager = ConfigManager.getInstance().getIpInfoManager();
        if(ipInfoManager == null)
        {
        	return;
        }
        
        String [] itemList = null;
        try
        {
        	itemList = clientInfo.split("/");
        }
        catch(PatternSyntaxException e)
        {   
        	return;
        }
        
        if(itemList == null || itemList.length < 1)
        {
        	return;
        }
        
        String strOperatorString = itemList[itemList.length - 1];
        int operator = -1;
        try
        {
        	operator = Integer.parseInt(strOperatorString);
        }
        catch(NumberFormatException e)
        {
        	return;
        }

        ipInfoManager.setOperator(operator);
        doNetMatchStatistic(operator);
    }
    
    /**
     * Skipped on Wi-Fi. Operator values 3, 5 and 8 map to the CMCT, Unicom and CMCC operator
     * codes, and any other value leaves the WNS-side ISP at 0.
     */
    private void doNetMatchStatistic(int ispFromClientInfo) 
    {
    	if(NetworkDash.isWifi()) 
    	{
    		return;
    	}
    	
    	int ispFromWns = 0;
    	if(ispFromClientInfo == 3) 
        {
        	ispFromWns = Operator.CMCT.operatorCode();
        }
        else if(ispFromClientInfo == 5)
        {
            ispFromWns = Operator.Unicom.operatorCode();
        }
        else if(ispFromClientInfo == 8)
        {
            ispFromWns = Operator.CMCC.operatorCode();
        }
    	// Both readings go through convertToIsp. In the mask, << binds tighter than |, so each
    	// parenthesized 0 or 1 is shifted on its own: with APN=1, MCC=2 and WNS equal to APN, the
    	// mask is 1 | 0<<2 | 1<<1 = 3.
    	int ispFromAPN = convertToIsp(NetworkDash.getProvider());
    	int ispFromMCC = convertToIsp(NetworkDash.getProvider(true));
    	
    	// bit 0: APN vs MCC mismatch, bit 1: WNS vs MCC mismatch, bit 2: WNS vs APN mismatch
    	int matchcode = (ispFromAPN == ispFromMCC ? 0 : 1) | (ispFromWns == ispFromAPN ? 0 : 1) << 2 | (ispFromWns == ispFromMCC ? 0 : 1) << 1;

    	String mcc = NetworkDash.getIMSI();
    	
    	Statistic statisticData = AccessCollector.getInstance().create();
    	statisticData.setValue(10, "wns.internal.netmatchinfo");
    	statisticData.setValue(11, matchcode);
    	statisticData.setValue(17, ispFromWns + "|" + NetworkDash.getApnName() + "|" + mcc);
    	statisticData.setValue(9, mUin);
    	AccessCollector.getInstance().collect(statisticData);
    }
    
    /**
     * Maps the three providers to 1, 2 and 3; null or any other provider gives 0.
     */
    private int convertToIsp(ServiceProvider p) 
    {
    	int isp = 0;
        if(p != null)
        {
        	if(p == ServiceProvider.CHINA_MOBILE) 
        	{
        		isp = 1;
        	}
        	else if(p == ServiceProvider.CHINA_UNICOM)
        	{
        		isp = 2;
        	}
        	else if(p == ServiceProvider.CHINA_TELECOM)
        	{
        		isp = 3;
        	}
        }
        return isp;
    }
    
    /**
     * Records nothing when no network is available, and skips failed HTTP connects. Successful TCP
     * and HTTP connects are both recorded, with the success code chosen by server type. A second
     * record is added when SessionManager reports a new APN.
     */
    private void connectStatistic(int error)
    {
    	if(!Device.Network.isAvailable())
        {
            return;
        }
        
        if (mServerProfile != null
                && mServerProfile.getProtocol() == 2
                && error != 0)
        {
            return;
        }
        
        String signalStrength = "";
        if(Device.Network.isMobile())
        {
            signalStrength += "signalStrength = " + Device.Network.getCellLevel();
        }
        else
        {
            signalStrength += "signalStrength = " + Device.Network.Wifi.getSignalLevel();
        }
        
        
        String detail = "connect result:" + mServerProfile + ", " + signalStrength;
        
        long timeCost = System.currentTimeMillis() - mConnectStartTime;
        
        // On success, server types 1 to 6 map to 541 to 546, and any other type keeps 0. On
        // failure, the raw error is replaced by the runtime state: foreground 559, background 560
        // or power saving 561. The raw error is kept only when the state is none of these, so a
        // background failure reports 560 whatever the socket error was.
        int errorCode = error;
        if (error == 0)
        {
        	switch (mServerProfile.getServerType()) 
        	{
	        	case 1:
	        		errorCode = 541;
	        		break;
	
	        	case 2:
	        		errorCode = 542;
	        		break;
	
	        	case 3:
	        		errorCode = 543;
	        		break;
	
	        	case 4:
	        		errorCode = 544;
	        		break;
	
	        	case 5:
	        		errorCode = 545;
	        		break;
	
	        	case 6:
	        		errorCode = 546;
	        		break;
        		}
        }
        else
        {
        	WnsGlobal.RuntimeState runtimeState = WnsGlobal.getRuntimeState();
        	if (runtimeState == WnsGlobal.RuntimeState.Foreground)
            {
                errorCode = 559;
            }
            else if (runtimeState == WnsGlobal.RuntimeState.Background)
            {
                errorCode = 560;
            }
            else if (runtimeState == WnsGlobal.RuntimeState.PowerSaving)
            {
                errorCode = 561;
            }
        }
        
        String ip = "";
        if (mConn != null)
        {
            ip = mConn.getServerIP();
        }
        
        int port = 0;
        if(mConn != null)
        {
            port = mConn.getServerPort();
        }
        
    	Statistic statisticData = AccessCollector.getInstance().create();
    	statisticData.setValue(10, "wns.internal.connect");
    	statisticData.setValue(15, ip);
    	statisticData.setValue(16, port);
    	statisticData.setValue(9, mUin);
    	statisticData.setValue(12, timeCost);
    	statisticData.setValue(11, errorCode);
    	statisticData.setValue(17, detail);
    	AccessCollector.getInstance().collect(statisticData);
    	
    	if(SessionManager.Instance().isNewApn())
        {
        	statisticData = AccessCollector.getInstance().create();
        	statisticData.setValue(10, "wns.internal.connect.first");
        	statisticData.setValue(15, ip);
        	statisticData.setValue(16, port);
        	statisticData.setValue(9, mUin);
        	statisticData.setValue(12, timeCost);
        	statisticData.setValue(11, errorCode);
        	statisticData.setValue(17, detail);
        	AccessCollector.getInstance().collect(statisticData);
        }

    	WnsLog.w(TAG, String.format("[Session No:%d] ", mSessionNO) + detail + ",timecost = " + timeCost + "ms,errorCode = " + errorCode);
    }
    
    /**
     * Lets RequestManager ask whether a sequence number has been fully sent, which is false when
     * no connection exists. Resends go back through handleRequest, so they are queued and can fail
     * with 520 like new requests.
     */
    private RequestManagerSink mRMSink = new RequestManagerSink(){
        @Override
        public boolean isSendDone(int seqNo)
        {
            boolean ret = false;
            if(mConn != null)
            {
                ret = mConn.isSendDone(seqNo);
            }
            return ret;
        }
        @Override
        public boolean reSend(Request reSendRequest)
        {
            return handleRequest(reSendRequest);
        }
    };
    /**
     * Any complete downstream packet or TLV block resets the read-timeout count. Timeouts that
     * WupBuffer adds are routed to OnTimeOut with reason 530.
     */
    private WupBufferSink mWBSink = new WupBufferSink(){
        @Override
        public boolean OnRecvDownStream(byte[] downStreamBuf)
        {
            mReadTimeoutCount = 0;
            return mReqMgr.OnRecv(downStreamBuf);
        }
        @Override
        public boolean OnRecvTlv(boolean isCompressed, boolean isLast, int uncompressLen, byte[] tlv)
        {
            mReadTimeoutCount = 0;
            return mReqMgr.onTlvRecv(isCompressed, isLast, uncompressLen, tlv);
        }
        @Override
        public boolean OnAddTimeOut(int seqNo)
        {
            return OnTimeOut(seqNo , 530);
        }
    };
    /**
     * Reason 514 resets the handshake state, queues a disconnect and reports 514. Reasons 527 and
     * 515 notify the request, add one to the read-timeout count and apply the threshold. Reason
     * 530 only registers the timeout with RequestManager, and any other reason is ignored. The
     * method always returns true.
     */
    @Override
    public boolean OnTimeOut(int seqNo , int reason)
    {
        WnsLog.d(TAG, String.format("[Session No:%d] ", mSessionNO) + "OnTimeOut seqNo = " + seqNo + ",reason = " + reason);
        if(reason == 514)
        {
            mCurState = HANDSHAKE_NO_INIT_STATE;
            disConnect();
            SessionManager.Instance().onSessionError(this, 514);
        }
        else if(reason == 527 || reason == 515)
        {                       
            mReqMgr.notifyReadTimeout(seqNo);
            mReadTimeoutCount++;
            checkIsReadTimeOutTooMany();
        }
        else if(reason == 530)
        {           
        	mReqMgr.addReadTimeout(seqNo);
        }
        return true;
    }
}
