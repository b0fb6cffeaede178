/*
 * Single shared handler for business pushes. It decodes a Push from the downstream business buffer
 * and drops messages no newer than the last acknowledged push time, kept under "pushTime" in the
 * "wns_data" preferences. It passes the rest to the listener, and only when the listener returns
 * true does it save rsp.ptime and send an acknowledgement through SessionManager. With no listener
 * set, nothing is delivered, saved or acknowledged. handlePush is synchronized, so the read,
 * filter and save steps of two pushes do not interleave.
 */
package com.tencent.wns.data.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;

public class BusinessPush implements IPush {
	
	private static final String TAG = BusinessPush.class.getName();
	private static BusinessPush push = new BusinessPush();
	BusinessPushListener mListener = null;
	/**
	 * In-memory copy of the last acknowledged push time; 0 means it has not been loaded yet.
	 */
	private long pushTime = 0;
	BusinessPush(){}
	public static BusinessPush Instance(){return push;}
	
	@Override
	public synchronized void handlePush(QmfDownstream stream) {
		try 
		{
			if(stream == null)
			{
				WnsLog.i(TAG, "Push's content is null");
				return;
			}
			if( null == stream.BusiBuff ) 
			{
				return;
			}
			Push rsp = WupTool.decodeWup(Push.class, stream.BusiBuff);
			if(null == rsp)
			{				
                WnsLog.e(TAG, "Push null");
				return;
			}
			// oldPushTime holds the last acknowledged push's time. The new time is saved only with
			// the acknowledgement, so a push the server sends again is not filtered out.
			SharedPreferences settingPreferences = Global.getContext().getSharedPreferences("wns_data",Context.MODE_PRIVATE);
			long oldPushTime = settingPreferences.getLong("pushTime", 0);
			if( null != mListener )
			{
				ArrayList<STMsg> pushMsg = new ArrayList<STMsg>();
				// Example: with oldPushTime 100, messages with AddTime 100 and 150 leave only the
				// 150 one; an empty list is still passed to the listener.
				for(STMsg stMsg:rsp.vecMsg)
				{
					// Messages with AddTime not later than the last acknowledged push's time are
					// dropped as already delivered.
					if(oldPushTime < stMsg.AddTime)
					{
						WnsLog.i(TAG, "AddTime = " + stMsg.AddTime);
						pushMsg.add(stMsg);
					}
				}
				// If the listener returns false, the time is not saved and no acknowledgement is
				// sent.
				if(mListener.notifyListener(stream.Uin, pushMsg))
				{
					pushTime = rsp.ptime;
					SharedPreferences.Editor editor = settingPreferences.edit();
					editor.putLong(  "pushTime",  pushTime);
					editor.commit();
					SessionManager.Instance().rspPush( stream.Uin, new  PushResponseAck.PushRspData(rsp.ptime, rsp.Mark));
				}
			}
		}
		catch(Exception e) 
		{
            WnsLog.e(TAG, "handlePush fail",e);
		}    				
	}

	public BusinessPushListener getListener() {
		return mListener;
	}

	public void setListener(BusinessPushListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * Loads the value from preferences while the cached value is 0; if the stored value is also 0,
	 * it reads preferences again on every call.
	 */
	public long getPushTime() {
		WnsLog.i(TAG, "getPushTime pushTime = " + pushTime);
		if( 0 == pushTime )
		{
			SharedPreferences settingPreferences = Global.getContext().getSharedPreferences("wns_data",Context.MODE_PRIVATE);
			pushTime = settingPreferences.getLong("pushTime", 0);	
		}
		return pushTime;
	}

}
