/*
 * Single shared handler for log-upload command pushes. It decodes a WnsCmdLogUploadReq from the
 * business buffer, replies to the server through SessionManager.rspLogCtrl, and only then notifies
 * the listener. The reply is sent even when no listener is set. A push whose buffer does not
 * decode is logged and ignored without a reply.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

public class LogUploadPush implements IPush 
{
    private static final String TAG = LogUploadPush.class.getName();
    private static LogUploadPush push = new LogUploadPush();
    LogUploadPushListener mListener = null;
    
    private LogUploadPush(){}
    public static LogUploadPush Instance(){return push;}
    

    @Override
    public void handlePush(QmfDownstream stream) 
    {
        // A null push is dropped silently, with no reply.
        if( null == stream ){ return; }
        WnsCmdLogUploadReq request = WupTool.decodeWup( WnsCmdLogUploadReq.class, stream.BusiBuff);
        if( null == request )
        {
            WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
            return;
        }
        // The reply goes out before the listener runs, so it does not depend on what the listener
        // does.
        SessionManager.Instance().rspLogCtrl( stream.Uin );
        if( null != mListener ) 
        { 
            mListener.notifyListener( stream.Uin , request); 
        }
    }
    
    public LogUploadPushListener getListener() 
    {
        return mListener;
    }
    
    public void setListener(LogUploadPushListener mListener) 
    {
        this.mListener = mListener;
    }
}
