/*
 * Runs one non-blocking socket on a daemon thread that start() launches. Other threads hand it
 * work through two queues guarded by this object's lock: PostMessage for MsgProc calls and
 * SendData for packets, each followed by a selector wakeup. Every loop pass runs the queued
 * messages, then pump finishes a pending connect, reads until no data is left and writes the head
 * of the send queue, reporting through IConnectionCallback. The channel itself is not locked, so
 * connect and disconnect belong on that thread.
 */
package com.tencent.wns.network;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.MsgProc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 非阻塞 TCP 连接: 一个线程轮询消息队列和套接字
 */
public class TcpConnection implements IConnection, Runnable {
	private static final String TAG = "TcpConnection";

	private static final int CONNECT_FAILED = 513;
	private static final int CONNECT_TIMEOUT = 535;
	private static final int SEND_TIMEOUT = 514;
	private static final int SOCKET_ERROR = 516;

	private static class Message {
		final int msg;
		final Object lparam;
		final int wparam;
		final MsgProc proc;

		Message(int msg, Object lparam, int wparam, MsgProc proc) {
			this.msg = msg;
			this.lparam = lparam;
			this.wparam = wparam;
			this.proc = proc;
		}
	}

	/**
	 * The deadline is fixed when SendData queues the item, so with sendTimeout 5000 it falls 5000
	 * ms after queuing, even if earlier items still hold the socket. begun makes onSendBegin fire
	 * once per item.
	 */
	private static class SendItem {
		final ByteBuffer data;
		final int seqNo;
		final long deadline;
		boolean begun;

		SendItem(byte[] data, int seqNo, int sendTimeout) {
			this.data = ByteBuffer.wrap(data);
			this.seqNo = seqNo;
			this.deadline = System.currentTimeMillis() + sendTimeout;
		}
	}

	protected final IConnectionCallback callback;
	private final ArrayDeque<Message> messages = new ArrayDeque<Message>();
	private final ArrayDeque<SendItem> sends = new ArrayDeque<SendItem>();
	/**
	 * Sequence numbers whose last byte has been written, read by isSendDone from any thread;
	 * close() does not clear it.
	 */
	private final Set<Integer> sentSeqs = Collections.synchronizedSet(new HashSet<Integer>());
	private final ByteBuffer readBuffer = ByteBuffer.allocate(16 * 1024);
	private volatile Selector selector;
	private volatile boolean running;
	private SocketChannel channel;
	private long connectDeadline;
	private String serverIP;
	private int serverPort;

	public TcpConnection(IConnectionCallback callback) {
		this.callback = callback;
	}

	@Override
	public synchronized boolean start() {
		if (running) {
			return true;
		}
		try {
			selector = Selector.open();
		} catch (IOException e) {
			WnsLog.e(TAG, "cannot open a selector", e);
			return false;
		}
		running = true;
		Thread thread = new Thread(this, "Wns.Connection");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	@Override
	public boolean stop() {
		running = false;
		wakeUp();
		return true;
	}

	@Override
	public void run() {
		callback.onStart();
		while (running) {
			try {
				// The 100 ms cap lets pump check the connect and send deadlines even when no
				// events arrive. The selected keys are cleared because pump probes the channel
				// directly.
				selector.select(100);
				selector.selectedKeys().clear();
				// Messages run before pump so that a posted connect or disconnect takes effect in
				// the same pass; draining stops once stop() clears running.
				for (Message m = poll(); m != null && running; m = poll()) {
					m.proc.OnMsgProc(m.msg, m.lparam, m.wparam);
				}
				if (channel != null) {
					pump();
				}
			} catch (Exception e) {
				WnsLog.e(TAG, "connection loop", e);
				fail(SOCKET_ERROR);
			}
		}
		close();
		try {
			selector.close();
		} catch (IOException e) {
		}
	}

	private synchronized Message poll() {
		return messages.poll();
	}

	/**
	 * 完成连接, 读, 写, 并检查超时
	 */
	private void pump() throws IOException {
		if (channel.isConnectionPending()) {
			boolean connected;
			try {
				connected = channel.finishConnect();
			} catch (IOException e) {
				WnsLog.w(TAG, "connect to " + serverIP + ":" + serverPort + " failed: " + e);
				close();
				callback.OnConnect(false, CONNECT_FAILED);
				return;
			}
			if (!connected) {
				if (System.currentTimeMillis() > connectDeadline) {
					close();
					callback.OnConnect(false, CONNECT_TIMEOUT);
				}
				return;
			}
			// Replaces the OP_CONNECT interest with OP_READ. The callback may close the
			// connection, hence the null check that follows.
			channel.register(selector, SelectionKey.OP_READ);
			callback.OnConnect(true, 0);
			if (channel == null) {
				return;
			}
		}
		readBuffer.clear();
		// Reads repeat until read returns 0. Each chunk is copied because readBuffer is reused,
		// and chunks of up to 16 KiB need not match packet boundaries. A negative count means end
		// of stream.
		int n = channel.read(readBuffer);
		while (n > 0) {
			byte[] data = new byte[n];
			System.arraycopy(readBuffer.array(), 0, data, 0, n);
			callback.OnRecv(data);
			if (channel == null) {
				return;
			}
			readBuffer.clear();
			n = channel.read(readBuffer);
		}
		if (n < 0) {
			WnsLog.w(TAG, "closed by the server");
			fail(SOCKET_ERROR);
			return;
		}
		writePending();
	}

	private void writePending() throws IOException {
		while (channel != null) {
			SendItem item;
			synchronized (this) {
				item = sends.peek();
			}
			if (item == null) {
				return;
			}
			if (!item.begun) {
				item.begun = true;
				callback.onSendBegin(item.seqNo);
			}
			// Only the head item is written, which keeps the order; a partial write leaves it
			// queued and returns. Past its deadline, OnTimeOut is called on each pass while bytes
			// remain, and the item stays queued.
			channel.write(item.data);
			if (item.data.hasRemaining()) {
				if (System.currentTimeMillis() > item.deadline) {
					callback.OnTimeOut(item.seqNo, SEND_TIMEOUT);
				}
				return;
			}
			synchronized (this) {
				sends.poll();
			}
			sentSeqs.add(item.seqNo);
			callback.onSendEnd(item.seqNo);
		}
	}

	private void fail(int error) {
		close();
		callback.onError(error);
	}

	/**
	 * Queued sends are dropped without callbacks. Since connect() starts with close(), packets
	 * queued before it are discarded.
	 */
	private void close() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
			}
			channel = null;
		}
		synchronized (this) {
			sends.clear();
		}
	}

	/**
	 * 在连接线程上调用; 有代理时先连代理
	 */
	@Override
	public boolean connect(String ip, int port, String proxyIp, int proxyPort, int timeout, int mss) {
		close();
		serverIP = ip;
		serverPort = port;
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			channel.socket().setTcpNoDelay(true);
			connectDeadline = System.currentTimeMillis() + timeout;
			boolean viaProxy = proxyIp != null && proxyIp.length() > 0;
			// With a non-empty proxyIp the socket goes to proxyIp:proxyPort, while serverIP and
			// serverPort keep the target. An immediate connect is reported at once; otherwise pump
			// completes it within connectDeadline.
			if (channel.connect(new InetSocketAddress(viaProxy ? proxyIp : ip, viaProxy ? proxyPort : port))) {
				channel.register(selector, SelectionKey.OP_READ);
				callback.OnConnect(true, 0);
			} else {
				channel.register(selector, SelectionKey.OP_CONNECT);
			}
			return true;
		} catch (IOException e) {
			WnsLog.w(TAG, "connect to " + ip + ":" + port + " failed: " + e);
			close();
			callback.OnConnect(false, CONNECT_FAILED);
			return false;
		}
	}

	@Override
	public boolean disconnect() {
		close();
		callback.OnDisconnect();
		return true;
	}

	@Override
	public void wakeUp() {
		Selector s = selector;
		if (s != null) {
			s.wakeup();
		}
	}

	@Override
	public boolean SendData(byte[] buf, int seqNo, int sendTimeout, int recvTimeout) {
		if (buf == null) {
			return false;
		}
		synchronized (this) {
			sends.add(new SendItem(wrap(buf), seqNo, sendTimeout));
		}
		wakeUp();
		return true;
	}

	/**
	 * 发送前对数据的包装
	 */
	protected byte[] wrap(byte[] packet) {
		return packet;
	}

	@Override
	public boolean isSendDone(int seqNo) {
		return sentSeqs.contains(seqNo);
	}

	@Override
	public String getServerIP() {
		return serverIP;
	}

	@Override
	public int getServerPort() {
		return serverPort;
	}

	@Override
	public int getConnectionType() {
		return 1;
	}

	@Override
	public boolean PostMessage(int msg, Object lparam, int wparam, MsgProc proc) {
		// Refused once stop() has run; a message queued just before stop may never be processed.
		if (!running) {
			return false;
		}
		synchronized (this) {
			messages.add(new Message(msg, lparam, wparam, proc));
		}
		wakeUp();
		return true;
	}
}
