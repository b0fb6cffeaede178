/*
 * Mutable host and port pair for an access server, printed as ip:port.
 */
package com.tencent.wns.config;

/**
 * 接入服务器地址
 */
public class IpInfo {
	public String ip;
	public int port;

	public IpInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
