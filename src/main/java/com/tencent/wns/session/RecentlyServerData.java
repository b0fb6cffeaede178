/*
 * Holds the last TCP and HTTP servers that connected on one network, with a timestamp;
 * RecentlyServerDataBase stores and restores it as JSON.
 */
package com.tencent.wns.session;

/**
 * 某个网络(APN 或 Wi-Fi BSSID)下最近连通的服务器
 */
public class RecentlyServerData {
	private ServerProfile recentlyTcpServerProfile;
	private ServerProfile recentlyHttpServerProfile;
	/**
	 * Saved and read back as the JSON "time" field, and read as 0 when that field is absent.
	 */
	private long timeStamp;

	public ServerProfile getRecentlyTcpServerProfile() {
		return recentlyTcpServerProfile;
	}

	public void setRecentlyTcpServerProfile(ServerProfile profile) {
		this.recentlyTcpServerProfile = profile;
	}

	public ServerProfile getRecentlyHttpServerProfile() {
		return recentlyHttpServerProfile;
	}

	public void setRecentlyHttpServerProfile(ServerProfile profile) {
		this.recentlyHttpServerProfile = profile;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
