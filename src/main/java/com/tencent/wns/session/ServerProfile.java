/*
 * Value object for one candidate server: address, optional proxy, protocol and type. Equality
 * ignores the type, so the same address reached through different sources counts as one server.
 */
package com.tencent.wns.session;

/**
 * 一个候选接入服务器: 地址, 代理, 协议(1 TCP, 2 HTTP)和类型(1 最优, 2 重定向, 3 最近, 4 域名, 5 备份, 6 CDN, 7 调试)
 */
public class ServerProfile {
	private String serverIP;
	private int serverPort;
	private String proxyIP;
	private int proxyPort;
	private int protocol;
	private int serverType;

	public ServerProfile(String ip, int port, String proxyIp, int proxyPort, int protocol, int serverType) {
		this.serverIP = ip;
		this.serverPort = port;
		this.proxyIP = proxyIp;
		this.proxyPort = proxyPort;
		this.protocol = protocol;
		this.serverType = serverType;
	}

	public ServerProfile(String ip, int port, int protocol, int serverType) {
		// No proxy: the proxy address is null and the proxy port is 0.
		this(ip, port, null, 0, protocol, serverType);
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getProxyIP() {
		return proxyIP;
	}

	/**
	 * The proxy setters change what equals compares, but not hashCode, which reads only the
	 * address and port.
	 */
	public void setProxyIP(String proxyIP) {
		this.proxyIP = proxyIP;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getServerType() {
		return serverType;
	}

	/**
	 * 地址, 端口, 代理和协议相同即为同一服务器, 不比较类型
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerProfile)) {
			return false;
		}
		ServerProfile p = (ServerProfile) o;
		return eq(serverIP, p.serverIP) && serverPort == p.serverPort && eq(proxyIP, p.proxyIP)
				&& proxyPort == p.proxyPort && protocol == p.protocol;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal profiles always share a hash code.
		return (serverIP == null ? 0 : serverIP.hashCode()) * 31 + serverPort;
	}

	@Override
	public String toString() {
		// The proxy part is printed only when a proxy address is set.
		return "[" + serverIP + ":" + serverPort + (proxyIP == null ? "" : " via " + proxyIP + ":" + proxyPort)
				+ ", protocol " + protocol + ", type " + serverType + "]";
	}
}
