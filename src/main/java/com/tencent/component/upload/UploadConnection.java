/*
 * Runs one upload exchange over a non-blocking NIO socket and reports the outcome to subclasses
 * through overridable hooks. run() repeats loop() only while loopEnable is set again during a
 * pass; loop() connects, then a selector drives write(), which feeds the queue built by sender(),
 * and read(), which frames the reply. A reply is either an HTTP response whose body starts after
 * the blank line, or a raw frame with a 4-byte length prefix, and each complete frame goes to
 * onReceive(). All state is per-instance and reset at each pass, so one instance serves a single
 * thread.
 */
package com.tencent.component.upload;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Set;

public class UploadConnection implements Runnable {

	protected static final int REQUESTSTATE_TCP = 0;
	protected static final int REQUESTSTATE_HTTP = 1;

	private String targetDomain = null;
	private int targetPort = 0;
	/**
	 * Milliseconds that select() may wait with nothing ready before the pass fails with error code
	 * 1.
	 */
	private int timeout = 40000;
	private boolean loopEnable = true;
	private int requestState = REQUESTSTATE_HTTP;

	private SocketChannel nSocketChannel = null;
	private Selector nSelector = null;

	/**
	 * Expected total frame length; zero means the length prefix has not been decoded yet.
	 */
	private int size = 0;
	/**
	 * Bytes counted so far for the current frame; readBody() delivers when it equals size.
	 */
	private int receied = 0;
	private ByteBuffer bRecvData = null;
	/**
	 * How the current reply is framed, chosen by readHead() from its first four bytes, and
	 * separate from requestState, which shapes the outgoing request.
	 */
	private int responseState = REQUESTSTATE_HTTP;

	protected UploadConnection() {
	}

	public void run() {
		if (onThreadStart()) {
			while (loopEnable) {

				// Cleared before each pass so only a retryConnect() made during the pass, for
				// example from onErrorConnect(), causes another one.
				loopEnable = false;

				loop();
			}

			onThreadStop();
		}
	}

	private void loop() {

		onStartLoop();

		size = 0;
		receied = 0;
		bRecvData = null;

		try {
			Selector nSelector = Selector.open();
			this.nSelector = nSelector;
			SocketChannel nSocketChannel = SocketChannel.open();
			this.nSocketChannel = nSocketChannel;
			nSocketChannel.socket().setSendBufferSize(65536);
			nSocketChannel.socket().setReceiveBufferSize(65536);
			nSocketChannel.configureBlocking(false);

			nSocketChannel.register(nSelector, SelectionKey.OP_CONNECT);

			InetSocketAddress address = new InetSocketAddress(targetDomain, targetPort);
			nSocketChannel.connect(address);

			// select() returns 0 only on timeout, which ends the loop and falls through to the
			// throw below; I/O failures leave through the catches.
			while (nSelector.select(timeout) != 0) {
				Set<SelectionKey> readySet = nSelector.selectedKeys();

				for (SelectionKey key : readySet) {

					// Tested on the channel rather than the key, so the connect step runs first
					// and the key's ready flags are used only afterwards.
					if (nSocketChannel.isConnectionPending()) {

						nSocketChannel.finishConnect();
						// Registering an already registered channel replaces its interest set,
						// here switching from connect to read and write.
						nSocketChannel.register(nSelector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);

						onFinishConnect();

					} else if (key.isWritable()) {

						int ops = write(nSocketChannel);
						nSocketChannel.register(nSelector, ops);

					} else if (key.isReadable()) {

						int ops = read(nSocketChannel);
						nSocketChannel.register(nSelector, ops);
					}
				}
				// The selector never removes handled keys by itself; without this clear they would
				// be processed again on the next select.
				readySet.clear();
			}

			throw new UploadException(1, "Selector.select() timeout ip :"
					+ address.getAddress().getHostAddress() + " port :" + address.getPort());

		} catch (UploadException e) {

			onErrorConnect(e);

		} catch (FileNotFoundException e) {

			onErrorConnect(new UploadException(2, e));

		} catch (SocketException e) {

			onErrorConnect(new UploadException(3, e));

		} catch (ClosedChannelException e) {

			onErrorConnect(new UploadException(4, e));

		} catch (IOException e) {

			onErrorConnect(new UploadException(5, e));

		} catch (Exception e) {

			onErrorConnect(new UploadException(7, e));

		} finally {

			// Runs on every exit, so the socket and selector never outlive a pass.
			close();
		}
	}

	private void close() {

		// Shutdown and close failures are ignored and the fields nulled, so repeated calls, such
		// as from closeConnect(), do nothing.
		if (nSocketChannel != null) {
			try {
				nSocketChannel.socket().shutdownInput();
				nSocketChannel.socket().shutdownOutput();
			} catch (Exception e) {
			}
			try {
				nSocketChannel.close();
			} catch (Exception e) {
			}
			nSocketChannel = null;
		}
		if (nSelector != null) {
			try {
				nSelector.close();
			} catch (Exception e) {
			}
			nSelector = null;
		}
	}

	protected void closeConnect() {

		loopEnable = false;

		close();
	}

	protected void onReceive(byte[] content) {
	}

	private UploadSender uSender;

	/**
	 * Must be called before the connection turns writable; until then write() sends nothing and
	 * keeps asking for write events.
	 */
	protected void sender(ArrayList<Object> sourceList, long startIndex, long packSize) {

		uSender = new UploadSender(sourceList, startIndex, packSize);
	}

	private int write(SocketChannel sc) throws IOException {
		if (uSender != null) {
			if (uSender.send(sc)) {
				// everything sent, only wait for the response now
				return SelectionKey.OP_READ;
			}
		}

		return SelectionKey.OP_WRITE | SelectionKey.OP_READ;
	}

	private int read(SocketChannel sc) throws IOException {

		// The first read of a frame fills only 4 bytes, enough for readHead() to choose between
		// HTTP and length-prefixed framing.
		if (bRecvData == null) {
			bRecvData = ByteBuffer.allocate(4);
		}

		receied += sc.read(bRecvData);
		if (-10 > receied){
			throw new UploadException(11, "received data = -1");
		}
		TSLog.i("receied : " + receied);
		// The prefix is decoded exactly once, when the 4-byte buffer is full; partial reads fall
		// to the branches below until then.
		if (size == 0 && receied == 4) {
			bRecvData.flip();
			byte[] sizeTemp = new byte[bRecvData.limit()];

			bRecvData.get(sizeTemp);
			readHead(sizeTemp);

		} else if (REQUESTSTATE_HTTP == responseState) {
			readHttp();
		} else {
			readTcp();
		}

		return SelectionKey.OP_WRITE | SelectionKey.OP_READ;
	}

	
	private void readHead(byte[] sizeArray)
	{
		byte[] headByte = new byte[4];

		for (int i = 0; i < 4; i++) {
			headByte[i] = sizeArray[i];
		}

		if (isHttpHead(headByte)) {
			TSLog.i("isHttpHead");
			responseState = REQUESTSTATE_HTTP;
			bRecvData = ByteBuffer.allocate(200);

		} else {

			responseState = REQUESTSTATE_TCP;
			// Big-endian: bytes 00 00 01 2C give a size of 300, and that size includes the four
			// prefix bytes written back below.
			size = bytesToInt(headByte);
			TSLog.i("size : " + size);
			// Lengths over 204800 bytes are refused before any buffer is allocated.
			if (size > 200 * 1024) {
				close();
				onErrorConnect(new UploadException(6, "recvData error"));
			} else {
				ByteBuffer bRecvTemp = ByteBuffer.allocate(size);

				// The length is written back in reverse byte order, at the front of the new
				// buffer, so the delivered content starts with it.
				sizeArray[0] = (byte) (size & 0xFF);
				sizeArray[1] = (byte) ((size >> 8) & 0xFF);
				sizeArray[2] = (byte) ((size >> 16) & 0xFF);
				sizeArray[3] = (byte) ((size >> 24) & 0xFF);

				bRecvTemp.put(sizeArray);

				// Counting the bytes already placed keeps receied aligned with size, which also
				// counts the prefix.
				receied = bRecvTemp.position();
				bRecvData = bRecvTemp;
			}
		}		
	}
	
	private int readHttp() throws IOException {
		// A positive size means the header has already been parsed, so later reads only extend the
		// body.
		if (size > 0) { //headerCompleted

			readBody();

		} else if (receied > 0) {

			byte[] bOrg = bRecvData.array();
			byte[] bSerach = new byte[] { '\r', '\n', '\r', '\n' };

			// Scans the whole backing array, so bytes beyond the current position can match; the
			// position test below rejects such a match.
			int index = findFromByte(bOrg, bSerach);

			if (index > -1 && bRecvData.position() >= (index + 4)) {

				TSLog.i("bRecvData.position() : " + bRecvData.position() + " index : " + index);

				// Only the bytes after the blank line are passed on; readHead() inspects their
				// first four to set framing and size.
				byte[] sizeArray = new byte[bRecvData.position() - index];
				
				System.arraycopy(bRecvData.array(), index, sizeArray, 0, sizeArray.length);
				
				readHead(sizeArray);
				
				readBody();

			} else {
				//// 请求HTTP返回头大于200个字节

				TSLog.e("Httphead is longer than 120. state : " + responseState);

				// Each miss doubles the buffer, 200 to 400 to 800 to 1600, and the throw fires at
				// that last step.
				ByteBuffer bRecvTemp = ByteBuffer.allocate(bRecvData.limit() * 2);

				bRecvData.flip();

				bRecvTemp.put(bRecvData);

				bRecvData = bRecvTemp;
				
				if (bRecvTemp.limit() > 1024) {					
					throw new UploadException(-10, "recvData error");
				}
			}
		}

		return SelectionKey.OP_WRITE | SelectionKey.OP_READ;
	}

	private int readTcp() throws IOException {

		readBody();

		return SelectionKey.OP_WRITE | SelectionKey.OP_READ;
	}

	private void readBody()
	{
		// Delivers only when the counted bytes match the expected size; otherwise it waits for
		// more reads.
		if (receied == size) {

			byte[] content = new byte[bRecvData.limit()];

			System.arraycopy(bRecvData.array(), 0, content, 0, content.length);

			// State is reset before onReceive(), so the next read starts a new frame even if the
			// callback re-enters.
			size = 0;
			receied = 0;
			bRecvData = null;

			onReceive(content);		
		}		
	}

	protected void onFinishConnect() {
	}

	protected void onErrorConnect(UploadException error) {
	}

	protected boolean onThreadStart() {
		return true;
	}

	protected void onStartLoop() {
	}

	protected void onThreadStop() {
	}

	protected void setTargetDomain(String domain) {

		targetDomain = domain;
	}

	protected void setTargetPort(int port) {

		targetPort = port;
	}

	protected int getTargetPort() {
		return targetPort;
	}

	protected void setTimeout(int timeout) {

		this.timeout = timeout;
	}

	protected void setRequestState(int requestState) {

		this.requestState = requestState;
	}

	protected int getRequestState() {

		return this.requestState;
	}

	/**
	 * Takes effect only after the current pass ends, because run() checks loopEnable between
	 * passes.
	 */
	protected void retryConnect() {

		loopEnable = true;
	}

	protected void stop() {

		loopEnable = false;
	}

	protected void sleep(long timeout) {

		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Copies bytes 0 up to the position, meaning the data written so far and not yet flipped.
	 */
	public static byte[] getByteBufferToArray(ByteBuffer buffer) {

		byte[] hData = new byte[buffer.position()];

		System.arraycopy(buffer.array(), 0, hData, 0, hData.length);

		return hData;
	}

	private class UploadSendState {

		private File file;
		private ByteBuffer buffer;
		/**
		 * Total bytes to send; for a file it is reread from the channel when sending starts.
		 */
		private long size;
		private long sended = 0;
		private FileChannel fileChannel;

		public UploadSendState(File file) {

			this.file = file;

			size = file.length();
			byte[] buffer = new byte[(int) file.length()];
			try {
				FileInputStream fs = new FileInputStream(file);
				fs.read(buffer);
			} catch (Exception e) {
				TSLog.e("Open upload file %s failed.", file);
			}
		}

		public UploadSendState(ByteBuffer buffer) {

			this.buffer = buffer;
			this.size = buffer.limit();
		}

		public long getLength() {

			return size;
		}

		public void setSended(long sended) {

			this.sended = sended;
		}

		public boolean send(SocketChannel channel) throws IOException {

			if (file == null) {

				// Moves the position to the first unsent byte: limit 100, size 100, sended 30
				// gives min(70, 100) = 70, so the position is 30.
				int lastSize = (int) (this.buffer.limit() - Math.min((size - sended), buffer.limit()));
				buffer.position(lastSize);

				sended += channel.write(buffer);

			} else {

				if (fileChannel == null) {
					fileChannel = new FileInputStream(file).getChannel();
					size = fileChannel.size();
				}

				// transferTo() starts at the sended offset, so a partial transfer resumes where it
				// stopped on the next writable event.
				sended += fileChannel.transferTo(sended, size, channel);
			}

			TSLog.i("send file : " + (fileChannel != null) + " sended : " + sended + " size : " + size);

			if (sended >= size) {
				if (fileChannel != null) {

					fileChannel.close();
				}
				return true;
			}

			return false;
		}
	}

	private class UploadSender {

		private UploadSendState state;
		private ArrayList<UploadSendState> stateList = null;
		private int nextIndex = 0;

		public UploadSender(ArrayList<Object> sourceList, long startIndex, long packSize) {

			this.stateList = new ArrayList<UploadSendState>(sourceList.size());

			// In HTTP mode a request header whose Content-Length is packSize is queued ahead of
			// all sources.
			if (requestState == REQUESTSTATE_HTTP) {// 添加http 头
				TSLog.i("添加HTTP头 发送请求");
				StringBuilder sb = new StringBuilder();
				sb.append("POST /upload HTTP/1.1\r\n");
				sb.append("User-Agent: Mozilla/4.0\r\n");
				sb.append("Connection:keep-alive\r\n");
				sb.append("Host:" + targetDomain + "\r\n");
				sb.append("Content-Type: application/octet-stream\r\n");
				sb.append("Content-Disposition: attachment; filename=micromsgresp.dat\r\n");
				sb.append("Content-Length:" + packSize + "\r\n");
				sb.append("\r\n");

				byte[] bHead = sb.toString().getBytes();
				ByteBuffer buf = ByteBuffer.allocate(bHead.length);
				buf.put(bHead);

				//// 添加一个http头包
				UploadSendState headState = new UploadSendState(buf);
				stateList.add(headState);
			}

			// The first usable source is always queued whole, however large startIndex is.
			boolean isHaveHead = true;
			boolean isSetStartIndex = false;

			for (Object obj : sourceList) {

				UploadSendState state = null;

				if (obj instanceof ByteBuffer) {

					state = new UploadSendState((ByteBuffer) obj);

				} else if (obj instanceof File) {

					state = new UploadSendState((File) obj);

				} else {
					// Entries that are neither a buffer nor a file are ignored.
					continue;
				}

				if (isHaveHead) {

					stateList.add(state);

					isHaveHead = false;

				} else if (startIndex < state.getLength()) {

					stateList.add(state);

					if (!isSetStartIndex) {
						state.setSended(startIndex);
						isSetStartIndex = true;
					}

				} else {

					startIndex -= state.getLength();
				}
			}

			if (stateList.size() > 0) {

				this.state = stateList.get(0);
				nextIndex = 1;
			}
		}

		public boolean send(SocketChannel channel) throws IOException {
			if (state != null) {
				if (state.send(channel)) {
					if (nextIndex < stateList.size()) {
						state = stateList.get(nextIndex);
						nextIndex++;
						// Returns false after advancing, so the next entry is sent on a later
						// writable event.
						return false;
					} else {
						state = null;
						stateList.clear();
						stateList = null;
						return true;
					}
				} else {
					return false;
				}
			} else {
				// An empty queue counts as fully sent.
				return true;
			}
		}
	}

	private int bytesToInt(byte[] b) {

		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	private int findFromByte(byte[] bOrg, byte[] bSerach) {

		// Each window ends at i; the return value is the index just past the match, so a match in
		// bytes 6 to 9 returns 10, and no match returns -1.
		for (int i = bSerach.length - 1; i < bOrg.length; i++) {

			boolean isFind = true;
			int endIndex = bSerach.length;

			for (int k = 0; k < endIndex; k++) {

				byte b1 = bOrg[i - endIndex + k + 1];
				byte b2 = bSerach[k];

				if (b1 != b2) {
					isFind = false;
				}
			}
			if (isFind) {

				return i + 1;
			}
		}

		return -1;
	}

	
	private boolean isHttpHead(byte[] responseByte) {

		// Null or shorter input is never a match; otherwise the first four bytes are compared with
		// a fixed sequence.
		if (responseByte == null || responseByte.length < 4
				|| (!(responseByte[0] == 72 && responseByte[1] == 84 && responseByte[2] == 84 && responseByte[3] == 80))) {
			return false;
		}
		return true;
	}

}
