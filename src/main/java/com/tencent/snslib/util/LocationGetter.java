/*
 * Lazily creates a single QLBSService and forwards its callbacks to one replaceable QLBSListener.
 * getLBSService builds the service once from the stored context, credentials and version name.
 * When the service reports result code 1, the notification asks for the current position; the
 * position response hands its city to the listener and stops location, while other codes and
 * request errors go to handleError.
 */
package com.tencent.snslib.util;

import android.content.Context;

import com.tencent.lbsapi.QLBSNotification;
import com.tencent.lbsapi.QLBSService;
import com.tencent.lbsapi.model.QLBSPoiInfoBatch;
import com.tencent.lbsapi.model.QLBSPosition;
import com.tencent.snslib.Configuration;

public class LocationGetter {

	private String mUin = null;
	private Context mContext = null;
	private String mCurrentVersionName = null;
	private static LocationGetter instance = null;
	private static String authName = "YOUR_LBS_AUTH_NAME";
	private static String password = "YOUR_LBS_PASSWORD";
	private QLBSService lbs;
	/**
	 * Ignores both callbacks, so results are dropped until a caller supplies its own listener.
	 */
	private QLBSListener listener=new QLBSListener()
	{

		@Override
		public void handleResponse(String city) {
		}

		@Override
		public void handleError(String msg) {
		}
		
	};
	private LocationGetter() {

    }

	public LocationGetter(Context context) {
		mContext = context;
	}

	public LocationGetter(Context context, String uin,
			String currentversionname) {
		mUin = uin;
		mContext = context;
		mCurrentVersionName = currentversionname;
	}

	public static LocationGetter getInstance() {
		if (instance == null) {
			// Built with a null uin, so this instance's position requests use the fallback uin set
			// in onLocationNotification.
			instance = new LocationGetter(Configuration.getApplicationContext(), null,
					Configuration.getInstance().getVersionName());
		}
		return instance;
	}

	public QLBSService getLBSService(QLBSListener qListener)
	{
		if (lbs == null) {
			lbs = new QLBSService(mContext, new CalQLBSNotification(),authName,
			password, mCurrentVersionName);
		}
		// Only the last non-null listener is kept, and it serves every caller of this instance,
		// even after the service already exists.
		if(qListener!=null)listener = qListener;
		return lbs;
		
	}
	public interface QLBSListener{
		void handleResponse(String city);
		void handleError(String msg);
	}
	private class CalQLBSNotification implements QLBSNotification {
		

		@Override
		public void onResponseGetCurPosition(int result, QLBSPosition pos) {
			listener.handleResponse(pos.getCity());
			if(lbs!=null)lbs.stopLocation();
		}

		@Override
		public void onResponseSearchNearPoiList(int requestID,
				QLBSPoiInfoBatch infoBatch) {
		}

		@Override
		public void onLocationNotification(int resultCode) {
			if (resultCode == 1) {
				// An empty or missing uin is replaced with a fixed value and kept for later
				// requests.
				if(mUin==null||mUin.equals(""))
				{
					mUin="10000";
				}
				int lbsType = 0;
				if(lbs!=null){
				lbs.requestGetCurrentPosition(123, mUin, lbsType);
				}				
			} else if (resultCode == 0) {
				listener.handleError("获取硬件位置信息失败." + resultCode);
			} else {

				listener.handleError("LBS启动失败,错误码=" + resultCode);
			}
		}

		@Override
		public void onResponseError(int jobId, int errorCode, String errmsg) {
			   listener.handleError(errmsg);
		}

		@Override
		public void onResponseGetNearPoiList(int requestID,
				QLBSPoiInfoBatch infoBatch) {
		}

	}
   
	

}
