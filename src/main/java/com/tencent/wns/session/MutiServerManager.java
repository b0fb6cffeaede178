/*
 * Chooses which server endpoints a session should try, through a lazily created singleton. reset
 * rebuilds a protocol-1 (TCP) list and a protocol-2 (HTTP) list from the configured ports and IPs.
 * It then returns either the one remembered server or a batch taken from the front of each list.
 * After a failure, getNext walks further down the same lists through their shared indexes. save
 * remembers a working profile under a network key (APN name or Wi-Fi BSSID) in
 * RecentlyServerDataBase, and reset reloads it when the network changes. reset must run before
 * getNext, or both lists are empty and getNext finds nothing to return.
 */
package com.tencent.wns.session;

import com.tencent.base.os.Device;
import com.tencent.base.os.Http;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class MutiServerManager extends IServerManager {
	private static final String TAG = "MutiServerManager";
	
	//use Instance() to init serverManager
	private static MutiServerManager sServerMgr = null;
	
	/**
	 * Ports parsed by initPort; each list builder makes one profile per port for the domain,
	 * optimum and backup IPs.
	 */
	private int mPort[] = null;
	private String mWifiBSSID = null;
	private int mCdnPort = 80;
	
	/**
	 * Profiles remembered for the current network key, stored with server type 3. In the
	 * foreground reset returns one of them alone, and getNext treats a failed type-3 profile as a
	 * failed remembered server.
	 */
	private ServerProfile mRecentlyTcpServerProfile = null;
	private ServerProfile mRecentlyHttpServerProfile = null;
	
	/**
	 * Milliseconds when the remembered servers were last saved or loaded; isNeedReset measures
	 * their age from it.
	 */
	private long mTimeStamp = 0;
	
	/**
	 * Last seen APN or Wi-Fi name; reset compares it case-insensitively to detect a network
	 * change.
	 */
	private String mApn = AccessPoint.NONE.getName();
	
	/**
	 * Sizes of one parallel batch; the constructor replaces these defaults with the
	 * TcpParallelConnCount and HttpParallelConnCount settings.
	 */
	private int mTcpSessionNum = 2;
	private int mHttpSessionNum = 2;
	
	private String mDomainIP = null;
	private String mOptiIP = null;
	private String mBackupIP = null;
	private String mCdnIP = null;
	
	private List<ServerProfile> mTcpServerList = null;
	private List<ServerProfile> mHttpServerList = null;
	
	/**
	 * Next unread position in each list. The list builders zero them and getNext advances them, so
	 * an entry is handed out at most once per reset.
	 */
	private int mTcpServerListIndex = 0;
	private int mHttpServerListIndex = 0;
	
	/**
	 * Set by reset; when true, reset skips the remembered servers and save rewrites even an
	 * unchanged profile.
	 */
	private boolean mIsInBackGroud = false;

	/**
	 * initPort runs first so mPort is set before any list is built; reset refreshes the optimum
	 * and backup IPs on a network change.
	 */
	private MutiServerManager(){
		initPort();
		
		mTcpSessionNum = (int)ConfigManager.getInstance().getSetting().getLong("TcpParallelConnCount");
		mHttpSessionNum = (int)ConfigManager.getInstance().getSetting().getLong("HttpParallelConnCount");
		
		mTcpServerList = new ArrayList<ServerProfile>();
		mHttpServerList = new ArrayList<ServerProfile>();
		
		mTcpServerListIndex = 0;
		mHttpServerListIndex = 0;
		
		mDomainIP = "accsrv.example";
		mOptiIP = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo().getIp();
		mBackupIP = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP().getIp();
		mCdnIP = "cdnsrv.example";
		
		mRecentlyTcpServerProfile = null;
		mRecentlyHttpServerProfile = null;
		
		mIsInBackGroud = false;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized IServerManager Instance(){
		if(sServerMgr == null){
			sServerMgr = new MutiServerManager();
		}
		return sServerMgr;
	}
	
	/**
	 * Rebuilds the TCP list in order of preference. If the provider name matches one of the three
	 * carriers, the optimum IP comes first on every port; otherwise, on Wi-Fi, the Wi-Fi optimal
	 * server comes first. Next come the domain on every port, then the backup IP on every port
	 * unless it equals the optimum IP. With the four default ports on a matching carrier that
	 * gives 4 + 4 + 4 = 12 entries.
	 */
	private void initTcpServerList(){
		mTcpServerList.clear();
		mTcpServerListIndex = 0;
		
		//in china, check optimum ip
		if((Device.Network.getProvider().getName() == ServiceProvider.CHINA_MOBILE.getName()) || 
				(Device.Network.getProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()) ||
				(Device.Network.getProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()))
		{
			for(int i = 0; i < mPort.length; i++){
				ServerProfile serverProfile = new ServerProfile(
						mOptiIP, mPort[i],
						1,
						1);
				mTcpServerList.add(serverProfile);
			}
		}
		else if(Device.Network.isWifi())
		{
			IpInfo wifiIpInfo = ConfigManager.getInstance().getIpInfoManager().getWifiOptimalServer();
			if(wifiIpInfo != null)
			{
				ServerProfile serverProfile = new ServerProfile(
						wifiIpInfo.ip, wifiIpInfo.port,
						1,
						1);
				mTcpServerList.add(serverProfile);
			}
		}
		
		
		//wns domain
		for(int i = 0; i < mPort.length; i++){
			ServerProfile serverProfile = new ServerProfile(
					mDomainIP, mPort[i],
					1,
					4);
			mTcpServerList.add(serverProfile);
		}

		//backup ip
		if(mBackupIP != null && !mBackupIP.equals(mOptiIP)){
			for(int i = 0; i < mPort.length; i++){
				ServerProfile serverProfile = new ServerProfile(
						mBackupIP, mPort[i],
						1,
						5);
				mTcpServerList.add(serverProfile);
			}
		}
	}
	
	/**
	 * Same order as initTcpServerList but with protocol 2, plus one final CDN entry on mCdnPort.
	 * With the default ports, no carrier match, no Wi-Fi server and a distinct backup IP that
	 * gives 0 + 4 + 4 + 1 = 9 entries.
	 */
	private void initHttpServerList(){
		mHttpServerList.clear();
		mHttpServerListIndex = 0;
		
		//in china, check optimum ip
		if((Device.Network.getProvider().getName() == ServiceProvider.CHINA_MOBILE.getName()) || 
				(Device.Network.getProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()) ||
				(Device.Network.getProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()))
		{
			for(int i = 0; i < mPort.length; i++){
				ServerProfile serverProfile = new ServerProfile(
						mOptiIP, mPort[i],
						2,
						1);
				mHttpServerList.add(serverProfile);
			}
		}
		else if(Device.Network.isWifi())
		{
			IpInfo wifiIpInfo = ConfigManager.getInstance().getIpInfoManager().getWifiOptimalServer();
			if(wifiIpInfo != null)
			{
				ServerProfile serverProfile = new ServerProfile(
						wifiIpInfo.ip, wifiIpInfo.port,
						2,
						1);
				mHttpServerList.add(serverProfile);
			}
		}
		
		//wns domain
		for(int i = 0; i < mPort.length; i++){
			ServerProfile serverProfile = new ServerProfile(
					mDomainIP, mPort[i],
					2,
					4);
			mHttpServerList.add(serverProfile);
		}
		
		//backup ip
		if(mBackupIP != null && !mBackupIP.equals(mOptiIP)){
			for(int i = 0; i < mPort.length; i++){
				ServerProfile serverProfile = new ServerProfile(
						mBackupIP, mPort[i],
						2,
						5);
				mHttpServerList.add(serverProfile);
			}
		}
		
		//cdn ip
		ServerProfile serverProfile = new ServerProfile(
				mCdnIP, mCdnPort,
				2,
				6);
		mHttpServerList.add(serverProfile);
	}
	
	/**
	 * Removes the first list entry equal to a remembered profile so that later batches do not
	 * retry it; this happens only when the remembered profile has the list's protocol.
	 */
	private void removeRecentlyServer(){
		if(mRecentlyTcpServerProfile != null
				&& mRecentlyTcpServerProfile.getProtocol() == 1){
			for(int i = 0; i < mTcpServerList.size(); i++){
				if(mRecentlyTcpServerProfile.equals(mTcpServerList.get(i))){
					mTcpServerList.remove(i);
					break;
				}
			}
		}
		
		if(mRecentlyHttpServerProfile != null
				&& mRecentlyHttpServerProfile.getProtocol() == 2){
			for(int i = 0; i < mHttpServerList.size(); i++){
				if(mRecentlyHttpServerProfile.equals(mHttpServerList.get(i))){
					mHttpServerList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Refreshes state for a new connection round. When the APN or Wi-Fi BSSID changed it reloads
	 * the remembered servers and IPs, then it rebuilds the ports and both lists. In the foreground
	 * a remembered TCP server, else a remembered HTTP server, is returned alone. Otherwise the
	 * first mTcpSessionNum TCP and mHttpSessionNum HTTP entries are returned together, for example
	 * 2 + 2 = 4 profiles with the default counts.
	 */
	@Override
	public ServerProfile[] reset(boolean isBackGroud) {

		//when apn changed, clear cache
		String currApn = Device.Network.getApnNameOrWifi();
		if(!mApn.equalsIgnoreCase(currApn)){
			mApn = currApn;
			
			updateRecentlyServerProfile();
			
			mOptiIP = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo().getIp();
			mBackupIP = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP().getIp();
		}
		//when wifi bssid changed, clear cache
		else if(Device.Network.isWifi())
		{
			String wifiBssid = Device.Network.Wifi.getBSSID();
			// A null BSSID keeps the previous cache; only a new non-null value triggers a reload.
			if(wifiBssid != null && !wifiBssid.equals(mWifiBSSID))
			{
				mWifiBSSID = Device.Network.Wifi.getBSSID();
				
				updateRecentlyServerProfile();
				
				mOptiIP = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo().getIp();
				mBackupIP = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP().getIp();
			}
		}
		
		// The lists are rebuilt on every call, even without a network change, which also puts both
		// indexes back at 0.
		initPort();
		initTcpServerList();
		initHttpServerList();
		mIsInBackGroud = isBackGroud;
		
		ServerProfile serverProfileArray[];
		//if we have recently success serverprofile ,try to connect it only
		if(!mIsInBackGroud){
			removeRecentlyServer();
			
			if(mRecentlyTcpServerProfile != null){
				serverProfileArray = new ServerProfile[1];
				serverProfileArray[0] = mRecentlyTcpServerProfile;
				
				WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud
						+ ",has recently tcp server" + mRecentlyTcpServerProfile);

				return serverProfileArray;
			}
			else if(mRecentlyHttpServerProfile != null){
				serverProfileArray = new ServerProfile[1];
				serverProfileArray[0] = mRecentlyHttpServerProfile;
				
				WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud
						+ ",has recently http server" + mRecentlyHttpServerProfile);
				
				return serverProfileArray;
			}
		}
		
		//try several profile at a time
		serverProfileArray = new ServerProfile[mTcpSessionNum + mHttpSessionNum];
		int index = 0;
		for(int i = 0; i < mTcpSessionNum; i++){
			serverProfileArray[index++] = mTcpServerList.get(mTcpServerListIndex++);
		}
		for(int i = 0; i < mHttpSessionNum; i++){
			serverProfileArray[index++] = mHttpServerList.get(mHttpServerListIndex++);
		}
		
		for(int i = 0; i < serverProfileArray.length; i++){
			WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud
					+ ",has no recently server, so try "
					+ mTcpSessionNum + "+" + mHttpSessionNum 
					+ ",server No." + i + ":" + serverProfileArray[i]);
		}
		
		return serverProfileArray;
	}
	
	/**
	 * Asks for a reset only when a remembered server exists and its age reaches a configured
	 * interval. That interval is NoneTcpRetryInterval when only an HTTP server is remembered, and
	 * UpdateOptimumIpInterval when a TCP one is. For example, with an interval of 60000 and
	 * mTimeStamp 1000 ms ago, it returns false.
	 */
	@Override
	public boolean isNeedReset() {
		if(mRecentlyTcpServerProfile == null && mRecentlyHttpServerProfile == null)
		{
			//不是重连的时候，没有保存下来的server，也不用初始化
			return false;
		}

		long currTimeStamp = System.currentTimeMillis();
		long interval = 0;
		
		if(mRecentlyTcpServerProfile == null)
		{
			interval = ConfigManager.getInstance().getSetting().getLong("NoneTcpRetryInterval");
		}
		else
		{
			interval = ConfigManager.getInstance().getSetting().getLong("UpdateOptimumIpInterval");
		}
		
		if((currTimeStamp - mTimeStamp) >= interval)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Picks what to try after serverProfile failed. It returns null when serverProfile is null,
	 * the network is unavailable, the protocol is neither 1 nor 2, or the matching list is used
	 * up. A failed remembered profile (server type 3) starts a fresh parallel batch; any other
	 * failure yields the next single entry of the same protocol.
	 */
	@Override
	public ServerProfile[] getNext(ServerProfile serverProfile, int reason) {
		if(serverProfile == null){
			WnsLog.e(TAG, "getNext serverProfile == null!!!");
			return null;
		}
		
		if(!Device.Network.isAvailable()){
			WnsLog.e(TAG, "getNext Network is not available!!!");
			return null;
		}
		
		WnsLog.i(TAG, "getNext failserver info:" + serverProfile + ",failReason = " + reason);
		
		ServerProfile serverProfileArray[] = null;
		
		if(serverProfile.getProtocol() == 1){
			//if the recently used TCP server failed, try several servers at a time
			if(serverProfile.getServerType() == 3){
				// Pairs the next TCP entries with the remembered HTTP server instead of new HTTP
				// entries; once the TCP list runs out those entries are null.
				if(mRecentlyHttpServerProfile != null){
					serverProfileArray = new ServerProfile[mTcpSessionNum + 1];
					int index = 0;
					for(int i = 0; i < mTcpSessionNum; i++){
						serverProfileArray[index++] = getNextTcpProfile();
					}
					
					//并发连接http
					serverProfileArray[index++] = mRecentlyHttpServerProfile;
					
					for(int i = 0; i < serverProfileArray.length; i++){
						WnsLog.i(TAG, "getNext recently tcp failed,and has rencently http server,so try "
								+ mTcpSessionNum + "+1"
								+ ", server No." + i + ":" + serverProfileArray[i]);
					}
					
					return serverProfileArray;
				}
				else{
					serverProfileArray = new ServerProfile[mTcpSessionNum + mHttpSessionNum];
					
					int index = 0;
					for(int i = 0; i < mTcpSessionNum; i++){
						serverProfileArray[index++] = getNextTcpProfile();
					}
					
					for(int i = 0; i < mHttpSessionNum; i++){
						serverProfileArray[index++] = getNextHttpProfile();
					}
					
					for(int i = 0; i < serverProfileArray.length; i++){
						WnsLog.i(TAG, "getNext recently tcp failed,and has no rencently http server,so try "
								+ mTcpSessionNum + "+" + mHttpSessionNum
								+ ", server No." + i + ":" + serverProfileArray[i]);
					}
					
					return serverProfileArray;
				}
			}
			
			//try other tcp server
			if(mTcpServerListIndex == mTcpServerList.size()
				)
			{
				WnsLog.i(TAG, "getNext no tcp server to try");
				
				//we have no server to select on current APN
				return null;
			}
			
			serverProfileArray = new ServerProfile[1];
			serverProfileArray[0] = getNextTcpProfile();
			
			WnsLog.i(TAG, "getNext get tcp server," + serverProfileArray[0]);
			
			return serverProfileArray;
		}
		else if(serverProfile.getProtocol() == 2){
			//if the recently used HTTP server failed, try several http servers at a time
			if(serverProfile.getServerType() == 3){
				serverProfileArray = new ServerProfile[mHttpSessionNum];

				for(int i = 0; i < mHttpSessionNum; i++){
					serverProfileArray[i] = getNextHttpProfile();
				}
				
				for(int i = 0; i < serverProfileArray.length; i++){
					WnsLog.i(TAG, "getNext recently http failed,so try " 
							+ mHttpSessionNum + " http server"
							+ ", server No." + i + ":" + serverProfileArray[i]);
				}
				
				return serverProfileArray;
			}
			//if http failed and it's WAP network 
			else if(Device.Network.isWap() && (serverProfile.getProxyIP() == null))
			{
				serverProfile.setProxyIP(Http.HttpProxy.Default.getHost());
				serverProfile.setProxyPort(Http.HttpProxy.Default.getPort());
				
				serverProfileArray = new ServerProfile[1];
				serverProfileArray[0] = serverProfile;
				
				WnsLog.i(TAG, "getNext http server failed,and is wap network,so try  :" + serverProfileArray[0]);
				
				return serverProfileArray;
			}
			
			//try other http server
			if(mHttpServerListIndex == mHttpServerList.size()
					)
			{
				WnsLog.i(TAG, "getNext no http server to try");
				//we have no server to select on current APN
				return null;
			}
			
			serverProfileArray = new ServerProfile[1];
			serverProfileArray[0] = getNextHttpProfile();
			
			WnsLog.i(TAG, "getNext get http server," + serverProfileArray[0]);
			
			return serverProfileArray;
		}
		
		return null;
	}
	
	/** 获取查询关键字，以证明是在哪个网络情况下的最优IP
	 *  mobile: apn name, wifi: BSSID
	 */
	private String getKey()
	{
		String key = null;
		if(Device.Network.isMobile())
		{
			key = Device.Network.getApnName();
		}
		else if(Device.Network.isWifi())
		{
			key = Device.Network.Wifi.getBSSID();
		}
		else
		{
			WnsLog.i(TAG, "Network(" + Device.Network.getType() + ") is unkown,so donot save recently IP");
		}
		
		// That BSSID is handled like a missing key, so nothing is saved or loaded under it.
		if("00:00:00:00:00:00".equals(key))
		{
			key = null;
		}
		
		return key;
	}
	
	/**
	 * Copies the working profile as server type 3 into the remembered TCP or HTTP slot, then
	 * stores both slots with the current time under the network key. In the foreground, a profile
	 * equal to the one already remembered returns true without touching storage. With no key, the
	 * in-memory slot is still updated, but nothing is stored and false is returned.
	 */
	@Override
	public boolean save(ServerProfile serverProfile) {
		if(serverProfile == null){
			return false;
		}
		
		if(serverProfile.getProtocol() == 1){
			//we connect to tcp server already
			if(mIsInBackGroud == false
					&& mRecentlyTcpServerProfile != null
					&& mRecentlyTcpServerProfile.equals(serverProfile)){
				return true;
			}
		
			mRecentlyTcpServerProfile = new ServerProfile(
					serverProfile.getServerIP(), serverProfile.getServerPort(),
					serverProfile.getProxyIP(), serverProfile.getProxyPort(),
					serverProfile.getProtocol(), 3);
		}
		else if(serverProfile.getProtocol() == 2){
			//we connect to http server already
			if(mIsInBackGroud == false
					&& mRecentlyHttpServerProfile != null
					&& mRecentlyHttpServerProfile.equals(serverProfile)){
				return true;
			}
			
			mRecentlyHttpServerProfile = new ServerProfile(
					serverProfile.getServerIP(), serverProfile.getServerPort(),
					serverProfile.getProxyIP(), serverProfile.getProxyPort(),
					serverProfile.getProtocol(), 3);
		}
		else{
			//unkown type
			return false;
		}
		
		String key = getKey();
		if(key == null)
		{
			WnsLog.e(TAG, "save key == null!!!");
			return false;
		}
		else
		{
			WnsLog.i(TAG, "save key = " + key + ", server profile = " + serverProfile);
			
			// Existing data for the key is reused, but both of its slots are overwritten from
			// memory, so the other protocol's stored profile can become null.
			RecentlyServerDataBase db = new RecentlyServerDataBase();
			RecentlyServerData data = db.getData(key);
			if (data == null) {
				data = new RecentlyServerData();
			}
			
			data.setRecentlyTcpServerProfile(mRecentlyTcpServerProfile);
			data.setRecentlyHttpServerProfile(mRecentlyHttpServerProfile);
			data.setTimeStamp(System.currentTimeMillis());
			mTimeStamp = data.getTimeStamp();
			
			db.setData(key, data);
			
			return true;
		}
	}
	
	/**
	 * Clears both remembered servers first, so no key or no stored data leaves them null.
	 * mTimeStamp changes only when data is found; save sets it too.
	 */
	private void updateRecentlyServerProfile(){
		mRecentlyTcpServerProfile = null;
		mRecentlyHttpServerProfile = null;
		
		String key = getKey();
		if(key == null)
		{
			WnsLog.e(TAG, "updateRecentlyServerProfile key == null!!!");
		}
		else
		{
			WnsLog.i(TAG, "updateRecentlyServerProfile key = " + key);
			
			RecentlyServerDataBase db = new RecentlyServerDataBase();
			RecentlyServerData data = db.getData(key);
			if(data != null)
			{
				mRecentlyTcpServerProfile = data.getRecentlyTcpServerProfile();
				mRecentlyHttpServerProfile = data.getRecentlyHttpServerProfile();
				mTimeStamp = data.getTimeStamp();
			}
		}
	}
	
	/**
	 * Parses the comma-separated accPort setting; for example "80,443" gives {80, 443}. Any entry
	 * that fails to parse replaces the whole array with 80, 443, 8080 and 14000. A missing setting
	 * keeps the previous array, or gives those defaults on the first call.
	 */
	private void initPort(){
		String portStr = (String)ConfigManager.getInstance().getSetting().getObject("accPort");
		boolean parseSuc = true;
		
		if(portStr != null){
			String[] ports = null;
			try{
				ports = portStr.split(",");
			}
			catch(PatternSyntaxException pse){
				parseSuc = false;
			}
			
			if(ports != null){
				mPort = new int[ports.length];
				int index = 0;
				for(String str : ports){
					try
					{
						mPort[index++] = Integer.parseInt(str);
					}
					catch(NumberFormatException numException)
					{
						parseSuc = false;
						break;
					}
				}
			}
		}
		
		if(mPort == null || mPort.length <= 0 || !parseSuc){
			mPort = new int[4];
			mPort[0] = 80;
			mPort[1] = 443;
			mPort[2] = 8080;
			mPort[3] = 14000;
		}
		
		// Replaces the field default of 80 with the CdnPort setting on every call.
		mCdnPort = (int)ConfigManager.getInstance().getSetting().getLong("CdnPort");
	}
	
	/**
	 * Returns null instead of throwing once the index reaches the list size; each non-null result
	 * advances the index by one.
	 */
	private ServerProfile getNextTcpProfile(){
		if(mTcpServerListIndex == mTcpServerList.size()){
			return null;
		}
		
		return mTcpServerList.get(mTcpServerListIndex++);
	}
	
	private ServerProfile getNextHttpProfile(){
		if(mHttpServerListIndex == mHttpServerList.size()){
			return null;
		}
		
		return mHttpServerList.get(mHttpServerListIndex++);
	}
}
