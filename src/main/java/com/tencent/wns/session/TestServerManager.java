/*
 * Supplies a fixed test server address instead of a stored or server-sent list. The constructor
 * takes one of two inputs: a single "host:port" string used for every network type, or a JSON
 * object with "wifi" and "default" entries and a "mobile" object holding "cmcc", "unicom" and
 * "telecom" entries. reset picks the entry for the current network and carrier, splits it into
 * host and port, and returns it as a one-element profile array. getNext returns null, and save
 * reports success without storing anything.
 */
package com.tencent.wns.session;

import com.tencent.base.data.Convert;
import com.tencent.base.os.Device;
import com.tencent.wns.debug.WnsLog;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class TestServerManager extends IServerManager {
	private static final String TAG = "TestServerManager";
	String mDefServer;
	String mWifiServer;
	String mCmccServer;
	String mUnicomServer;
	String mTelecomServer;
	String mServerIP;
	int    mServerPort;

	public TestServerManager(String serverIP) {
		// A leading "{" selects JSON parsing; any other value, including null, is copied into all
		// five slots.
		if(serverIP != null && serverIP.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(serverIP);
				String wifi = json.getString("wifi");
				JSONObject jsonMobile = json.getJSONObject("mobile");
				String cmcc = jsonMobile.getString("cmcc");
				String unicom = jsonMobile.getString("unicom");
				String telecom = jsonMobile.getString("telecom");
				String def = json.getString("default");
				
				mWifiServer		= wifi;
				mCmccServer		= cmcc;
				mUnicomServer	= unicom;
				mTelecomServer	= telecom;
				mDefServer		= def;
			}catch (JSONException e) {
				mWifiServer		= null;
				mCmccServer		= null;
				mUnicomServer	= null;
				mTelecomServer	= null;
				mDefServer		= null;
				WnsLog.e(TAG, "Debug IP Format Error : ", e);
			}
		}else {
			mWifiServer		= serverIP;
			mCmccServer		= serverIP;
			mUnicomServer	= serverIP;
			mTelecomServer	= serverIP;
			mDefServer		= serverIP;
		}
	}

	@Override
	public ServerProfile[] getNext(ServerProfile current, int scenario) {
		WnsLog.i(TAG, "getNext");
		return null;
	}

	@Override
	public boolean save(ServerProfile profile) {
		WnsLog.i(TAG, "save");
		return true;
	}

	// 测试环境下，不去保存后台下发的IP列表，所以reset Server对于测试环境来说是不需要的，可以不用实现该方法。
	@Override
	public boolean isNeedReset() {
		return false;
	}

	@Override
	public ServerProfile[] reset(boolean clearAll) {
		String strServerIP = null;
		// Wi-Fi takes priority over the carrier; off Wi-Fi, a carrier other than the three listed
		// falls back to the default entry.
		if (Device.Network.isWifi()) {	
			strServerIP = mWifiServer;
		} else {
			switch (Device.Network.getProvider()) {
			case CHINA_MOBILE:
				strServerIP = mCmccServer;
				break;
			case CHINA_UNICOM:
				strServerIP = mUnicomServer;
				break;
			case CHINA_TELECOM:
				strServerIP = mTelecomServer;
				break;
			default:
				strServerIP = mDefServer;
			}
		}
		
		if(strServerIP != null) {
			try {
				String[] stringArray = strServerIP.split(":");
				if(stringArray != null && stringArray.length > 1) {
					mServerIP	 = stringArray[0].trim();
					mServerPort	 = Convert.strToInt(stringArray[1].trim(), 0);
				}else {
					WnsLog.w(TAG, "Server Format Error, Change to Null Server");
					mServerIP	 = null;
					mServerPort	 = 0;
				}
			} catch (NullPointerException e) {
				WnsLog.w(TAG, "reset NullPointerException", e);
				return null;
			} catch (PatternSyntaxException e) {
				WnsLog.w(TAG, "reset NullPointerException", e);
				return null;
			}
			
			ServerProfile profiles[] = new ServerProfile[1];
			profiles[0] = new ServerProfile(mServerIP, mServerPort, 1, 7);
			WnsLog.i(TAG, "reset " + profiles[0]);
			return profiles;
		}
		return null;
	}

}
