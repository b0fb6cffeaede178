/*
 * Sends each packet through TcpConnection's queue after wrap prefixes an HTTP POST header whose
 * Content-Length equals the packet size.
 */
package com.tencent.wns.network;

/**
 * HTTP 连接: 每个包作为一个 POST 请求发出, 回包的 HTTP 头由 WupBuffer 去掉
 */
public class HttpConnection extends TcpConnection {

	public HttpConnection(IConnectionCallback callback) {
		super(callback);
	}

	@Override
	protected byte[] wrap(byte[] packet) {
		// The Host line names the target server, not the proxy. A 10-byte packet gives the header
		// bytes plus 10, with Content-Length: 10.
		byte[] head = ("POST / HTTP/1.1\r\nHost: " + getServerIP() + ":" + getServerPort()
				+ "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + packet.length
				+ "\r\nConnection: keep-alive\r\n\r\n").getBytes();
		byte[] out = new byte[head.length + packet.length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(packet, 0, out, head.length, packet.length);
		return out;
	}

	@Override
	public int getConnectionType() {
		return 2;
	}
}
