/*
 * Holds the current default and backup access server addresses, a Wi-Fi optimal server and an
 * operator code, each in a volatile field; toIpInfo turns a service WnsIpInfo into an IpInfo.
 */
package com.tencent.wns.config;

import com.tencent.base.data.Convert;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

/**
 * 接入服务器的最优/备份地址, 以及服务器告知的 Wi-Fi 运营商
 */
public class IpInfoManager {

	/**
	 * Starts as a null ip with port 0, not as a null object.
	 */
	private volatile IpInfo defaultIpInfo = new IpInfo(null, 0);
	private volatile IpInfo backupIpInfo = new IpInfo(null, 0);
	private volatile IpInfo wifiOptimalServer;
	/**
	 * -1 until setOperator is called.
	 */
	private volatile int operator = -1;

	/**
	 * @param defaultPort 信息里没有端口时使用
	 */
	public static IpInfo toIpInfo(WnsIpInfo info, int defaultPort) {
		// Masking keeps the low 16 bits, so a port stored as a negative number reads as 0 to
		// 65535; e.g. -1 becomes 65535. A result of 0 falls back to defaultPort.
		int port = info.port & 0xffff;
		// Convert turns the int address into four bytes and then into dotted text.
		return new IpInfo(Convert.IPv4ToStr(Convert.intToBytes(info.ip)), port == 0 ? defaultPort : port);
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getOperator() {
		return operator;
	}

	public IpInfo getDefaultIPInfo() {
		return defaultIpInfo;
	}

	public IpInfo getBackupServerIP() {
		return backupIpInfo;
	}

	public IpInfo getWifiOptimalServer() {
		return wifiOptimalServer;
	}
}
