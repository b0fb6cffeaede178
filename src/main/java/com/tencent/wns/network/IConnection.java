/*
 * TcpConnection and HttpConnection implement this contract. start runs the worker, connect and
 * SendData hand it work, isSendDone reports finished sequence numbers, and PostMessage runs a
 * MsgProc on that thread.
 */
package com.tencent.wns.network;

import com.tencent.wns.session.MsgProc;

/**
 * 一条到接入服务器的连接; 连接, 收发和投递的消息都在连接自己的线程上执行
 */
public interface IConnection {
	boolean start();

	boolean stop();

	boolean connect(String ip, int port, String proxyIp, int proxyPort, int timeout, int mss);

	boolean disconnect();

	void wakeUp();

	boolean SendData(byte[] buf, int seqNo, int sendTimeout, int recvTimeout);

	boolean isSendDone(int seqNo);

	String getServerIP();

	int getServerPort();

	/**
	 * @return 1 TCP, 2 HTTP
	 */
	int getConnectionType();

	boolean PostMessage(int msg, Object lparam, int wparam, MsgProc proc);
}
