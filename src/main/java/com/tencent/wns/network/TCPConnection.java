/*
 * Keeps one TCP connection on a dedicated run-loop thread, using java.nio channels and selectors.
 * connect resolves the host through InetAddressAnalyzeThread, records a DNS statistic, then opens
 * a SocketChannel and waits for it to connect: non-blocking through a temporary selector, or
 * blocking for one device model. SendData only queues requests in safeQueue. The thread started by
 * start() alternates between the Message queue with its timers and handleSocketIO, which reads all
 * available bytes into WupBuffer and writes the head request, possibly across several writes,
 * while enforcing each request's send deadline. Results, timeouts and errors go to
 * IConnectionCallback as numeric codes; every error path calls disconnect before reporting.
 */
package com.tencent.wns.Network;

import android.os.Build;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.Message;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCPConnection implements IConnection
{
	private static final String TAG = TCPConnection.class.getName();
	/**
	 * Milliseconds the loop sleeps when there is no channel and RunLoopMsgAndTimer reports no
	 * work.
	 */
	private static final int SLEEP_TIMEOUT = 50;
	private Selector 				selector 				= null;
	private SocketChannel 			socketChannel 			= null;
	private IConnectionCallback 	connectionCallback 		= null;
	/**
	 * Pending requests in send order. The head is peeked as curRequest and leaves the queue only
	 * when it is fully written, times out, has a null buffer or is removed by cookie.
	 */
	private ConcurrentLinkedQueue<SendData> safeQueue 		= new ConcurrentLinkedQueue<SendData>();
	public boolean 					redirect 				= false;
	/**
	 * Read by the run-loop thread and cleared by stop() from other threads, hence volatile.
	 */
	private volatile boolean 		isRunning 				= false;

	static {
		// Set in the static initialiser, so they are in place before this class opens any socket.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	public TCPConnection(IConnectionCallback callback)
	{
		mMessage = new Message();
		connectionCallback = callback;
		// Receives every chunk read in handleRead; the callback and a 100 KB size are passed to
		// it.
		wupBuffer = new WupBuffer(connectionCallback, 100 * 1024);
		// Only this device model connects in blocking mode.
		isNeedBlocking = Build.MODEL.equalsIgnoreCase("CoolPad8013");
	}

	@Override
	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut)
	{
		// The proxy arguments are ignored; the connection goes straight to serverIP and
		// serverPort.
		return 	connectToServer(serverIP, serverPort, timeOut);
	}
	
	@Override
	public boolean stop()
	{
		// Only signals the loop; the run-loop thread itself calls disconnect once it sees the flag
		// cleared.
		isRunning = false;
		if(selector != null)
			selector.wakeup();
		return false;
	}

	@Override
	public void wakeUp()
	{
		if(selector != null)
			selector.wakeup();
	}

	/**
	 * 负责缓存。实际的数据发送在handleSocketIO方法中
	 */
	@Override
	public boolean SendData(byte[] buf, int cookie, int sendTimeout, int recvTimeout)
	{
		// Returns true as soon as the request is queued; the bytes go out later on the run-loop
		// thread.
		final SendData senddata = new SendData(buf, cookie, sendTimeout, recvTimeout);
		pushPacket(senddata);
		return true;
	}

	@SuppressWarnings("unused")
	public void  pushPacket(SendData data)
	{
		safeQueue.add(data);
	}

	@Override
	public int getConnectionType()
	{
		//TCP长连接
		return 0;
	}
	
	@Override
	public void setCallback(IConnectionCallback cb)
	{
		this.connectionCallback = cb;
	}
	
	@Override
	public boolean disconnect()
	{
		WNSLog.e(TAG,"disconnect the socket ip = "+ipAddress+" port = "+port);
		try{
			if(wupBuffer != null)
				wupBuffer.reset();
			// The selector is closed before the channel. The channel is closed whether or not it
			// connected. OnDisconnect is called even if closing throws.
			if (selector != null){
				selector.close();
				selector = null;
			}
			if (socketChannel != null){
				socketChannel.socket().close();
				socketChannel.close();
				socketChannel = null;
			}
		}
		catch (Exception e) {
			WNSLog.e(TAG,"disconnect", e);
		}
		if(connectionCallback != null)
			connectionCallback.OnDisconnect();

		return true;
	}
	
	void OnRecvData(byte[] recvBuf) throws IOException, WnsSocketExecption
	{
		if (connectionCallback != null)
			connectionCallback.OnRecv(recvBuf);
	}
	
	/**
	 * writeTotal accumulates across calls for the same request, and the ByteBuffer keeps its
	 * position. Example: a 300-byte request written as 200 and then 100 bytes ends with writeTotal
	 * 300, which resets it to 0, switches interest to reads only and removes the request.
	 */
	int write(ByteBuffer writeBuffer, SendData request) throws IOException, WnsSocketExecption
	{
		int ret = 0;
		if(writeBuffer != null && socketChannel != null){
			WNSLog.i(TAG,"send request's buffer via TCP : seqNO = "+request.cookie+", length = "+writeBuffer.array().length+", writeTotal = "+writeTotal+", ipAddress = "+ipAddress +", port = "+port);
			// Called on every write attempt, so a request sent in several parts reports
			// onSendBegin more than once.
			if(connectionCallback != null)
				connectionCallback.onSendBegin(request.cookie);
			ret = socketChannel.write(writeBuffer);
			writeTotal += ret;
			if(writeTotal == writeBuffer.array().length){
				writeTotal = 0;
				writeComplete = true;
				socketChannel.register(selector, SelectionKey.OP_READ);
				safeQueue.remove(request);
				if(connectionCallback != null)
					connectionCallback.onSendEnd(request.cookie);
			}else if( ret < 0){
				writeComplete = true;
				throw new WnsSocketExecption("write fail written = " + ret, 518);
			}else if (writeTotal < writeBuffer.array().length){
				writeComplete = false;
			}
			WNSLog.i(TAG,"write buffer length = "+ ret);
		}
		return ret;
	}

	@Override
	public boolean start()
	{
		// isRunning becomes true only inside the new thread.
		if (!isRunning)
		{
			Thread runloop = new Thread()
			{
				public void run()
				{
					isRunning = true;
					if(connectionCallback != null)
						connectionCallback.onStart(Thread.currentThread().getId());
					while (isRunning)
					{
						// With no channel the loop only runs messages and timers, sleeping 50 ms
						// when there is nothing to do.
						if (socketChannel == null){
							if(!mMessage.RunLoopMsgAndTimer()){
								try
								{
									Thread.sleep(SLEEP_TIMEOUT);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}
						else{
							//进行消息处理
							mMessage.RunLoopMsgAndTimer();
							//进行网络发送/接收
							handleSocketIO();
						}
					}
					// Runs after stop(), closing the selector and channel and firing OnDisconnect.
					disconnect();
				}
			};
			runloop.start();
		}
		return true;
	}
	
	@Override
	public boolean isRunning()
	{
		return isRunning;
	}

	/**
	 * 用来保存上一次发送的数据上下文信息
	 */
	private SendData curRequest = null;

	/**
	 * 指定socket事件超时
	 */
	private long sendTime = 0;

	/**
	 * The same 100 KB buffer is cleared and reused for each read.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocate(100 * 1024); //一次最多读100K的数据到buffer
    WupBuffer wupBuffer;
	/**
	 * True when no partial write is pending; handleWrite wraps a fresh ByteBuffer only in that
	 * state.
	 */
	boolean    			writeComplete = true;
    byte[] 				address   = null;
	String 	   			ipAddress = null;
	int    	   			port      = 0;
	/**
	 * Holds the current request's bytes between partial writes so that writing resumes where it
	 * stopped.
	 */
	ByteBuffer 			writeBuffer;
	/** 消息队列以及定时器消息 */
	private	Message 	mMessage   = null;
	/**是否必须用阻塞模式连接socket */
	private boolean 			isNeedBlocking = false;
 	int        			writeTotal = 0;

	/**
	 * One pass of the I/O loop: wait for events, read and write, then choose the next request or
	 * enforce the current request's deadline.
	 */
	public void handleSocketIO()
	{
		try{
			int n = 0;
			if (selector != null){
				if(curRequest != null){
					// With a request in flight, select waits at most the remaining send time so
					// the deadline is checked; otherwise it waits for an event, wakeUp or stop.
					n = selector.select(sendTime); //上次没有发完的就会有剩余时间
				}else{
					n = selector.select();
				}
			}
			// Zero means select timed out or was woken without a ready channel.
			if ( n != 0) {
				Set<SelectionKey> selectionKeys = selector.selectedKeys();
				Iterator it = selectionKeys.iterator();
				while (it.hasNext()) {
					SelectionKey key = (SelectionKey) it.next();
					if(key.isValid()){
						if (key.isReadable()) {
							WNSLog.d(TAG, "socket is Readable");
							handleRead();
						}
						if (key.isWritable()) {
							WNSLog.d(TAG, "socket is Writable");
							// With curRequest null this only drops write interest.
							handleWrite(curRequest);
							if(writeComplete){
								curRequest = null;
								sendTime = 0;
							}else{
								sendTime = getWriteTimeout(curRequest);
							}
						}
					}
				}
				// 把已经处理的删除了
				selectionKeys.clear();

				// 有待发送的数据
				if (!safeQueue.isEmpty() && curRequest == null) {
					// Write interest is added only when a new request will be taken, so idle
					// selects are not woken by a writable socket.
					if(socketChannel != null){
						socketChannel.register(selector, SelectionKey.OP_READ + SelectionKey.OP_WRITE);
					}
					if(writeComplete && null == curRequest){
						// 取出来准备发送的
						curRequest = safeQueue.peek();
						// Example: timestamp 1000, timeout 5000 and now 3500 give sendTime 3500
						// ms.
						sendTime = getWriteTimeout(curRequest);
						if(sendTime == 0){
							// Already past its deadline: purged and reported, so not sent.
							curRequest = null;
						}
					}
				}				
			}
			else{
				// Messages and timers also run when select returns with nothing ready.
				mMessage.RunLoopMsgAndTimer();
				if (curRequest != null) {
					long curTimeMills = System.currentTimeMillis();
					// Example: timeout 5000 ms and 6000 ms elapsed reports OnTimeOut with 514 and
					// drops the request.
					if (curTimeMills - curRequest.mSendTimestamp < curRequest.mSendTimeout){
						//重新设置时间
						sendTime = curRequest.mSendTimeout - (curTimeMills -  curRequest.mSendTimestamp);
					}else{
						if (connectionCallback != null) {
							connectionCallback.OnTimeOut(curRequest.cookie, 514);
						}
						safeQueue.remove(curRequest);
						curRequest = null;
						// A part-written buffer is dropped, so the next request starts afresh.
						writeComplete = true;
						writeTotal = 0;
					}
				}else{
					//检查发送队列里面是否有超时的数据包，curRequest在发送完数据之后会置为null
					checkQueueTimeout(safeQueue);
					// 有待发送的数据
					if (!safeQueue.isEmpty() && curRequest == null) {
						// Same selection of the next request as after a ready select, run here
						// after expired requests have been purged.
						if(socketChannel != null){
							socketChannel.register(selector, SelectionKey.OP_READ + SelectionKey.OP_WRITE);
						}
						if(writeComplete && null == curRequest){
							// 取出来准备发送的
							curRequest = safeQueue.peek();
							sendTime = getWriteTimeout(curRequest);
							if(sendTime == 0){
								curRequest = null;
							}
						}
					}				
				}
			}
		}catch (WnsSocketExecption e) {
			// The exception carries its own code, such as 517 for end of stream on read or 518 for
			// a failed write.
			onErrorWnsSocket(e, e.errCode);
		} catch (SocketTimeoutException e) {
			// Every other exception, NullPointerException included, ends the connection and
			// reports 516.
			onErrorSocketIO(e);
		} catch  (SocketException e) {
			onErrorSocketIO(e);
		} catch (ClosedChannelException e) {
			onErrorSocketIO(e);
		}catch(IOException e){
			onErrorSocketIO(e);
		}catch(NullPointerException e){
			onErrorSocketIO(e);
		}catch(Exception e){
			onErrorSocketIO(e);
		}catch(OutOfMemoryError e){
			// Only logged; the connection stays open.
			WNSLog.e(TAG, "onErrorSocketIO", e);
		}
	}
	
	/**
	 * Returns the milliseconds left before the request's send deadline. At or past the deadline it
	 * returns 0 after purging every expired request from the queue with code 527.
	 */
	private long getWriteTimeout(SendData sendData) throws ClosedChannelException
	{
		long sendTime = 0;
		long curTimeMills = System.currentTimeMillis();
		if(sendData != null){
			if (curTimeMills - sendData.mSendTimestamp < sendData.mSendTimeout){
				sendTime = sendData.mSendTimeout - (curTimeMills -  sendData.mSendTimestamp);
			}else{
				checkQueueTimeout(safeQueue);
			}
		}
		return sendTime;
	}

	void onErrorWnsSocket(Exception e, int errCode) 
	{
		WNSLog.e(TAG, "onErrorSocket", e);
		// OnDisconnect, fired inside disconnect, reaches the callback before onError.
		disconnect();
		if (connectionCallback != null){
			connectionCallback.onError(errCode);
		}
	}

	void onErrorSocketConnect(Exception e, int errorCode)
	{
		WNSLog.e(TAG, "onErrorSocketConnect", e);
		e.printStackTrace();
		disconnect();
		if (connectionCallback != null){
			connectionCallback.OnConnect(false, errorCode, Util.IPToString(address));
		}
	}

	void onErrorSocketIO(Exception e)
	{
		WNSLog.e(TAG, "onErrorSocketIO", e);
		disconnect();
		if (connectionCallback != null){
			connectionCallback.onError(516);
		}
	}
	
	/**
	 * 连接服务器：先解析域名，再建立socket连接，只作为一次尝试
	 */
	private boolean connectToServer(String theAddress, int thePort, long timeOut)
	{
		try
		{
			// 开始访问
			ipAddress = theAddress;
			port = thePort;
	        {
	    		long beginTime = System.currentTimeMillis();
	        	// Resolution is bounded by the configured DNSTimeout.
	        	address = InetAddressAnalyzeThread.getAddressByDomain(theAddress, GlobalManager.Instance().getSettings().DNSTimeout);
	    		long analyzeTime = System.currentTimeMillis() - beginTime;
		        	AndroidDevice.DNSInfo dnsInfo = AndroidDevice.DNSInfo.refreshDNSInfo(null);
	    		WNSLog.i(TAG, "DNS analyze Time = "+analyzeTime+"ms");
	    		// Fails when no address came back or resolution took longer than DNSTimeout. The
	    		// statistic gets 537 for an overrun and 521 otherwise, while the callback is
	    		// always given 521.
	    		if(address == null || (GlobalManager.Instance().getSettings().DNSTimeout-analyzeTime < 0)){
	    			int errCode = 521;
	    			if(GlobalManager.Instance().getSettings().DNSTimeout <  analyzeTime){
	    				errCode =  537;
	    			}
	    			statistic(false, beginTime, null, dnsInfo != null ? dnsInfo.toString() : null, errCode);
	    			if(connectionCallback != null)
	    				connectionCallback.OnConnect(false, 521, Util.IPToString(address));
	    			return false;
	    		}
	    		statistic(true, beginTime, Util.IPToString(address), dnsInfo != null ? dnsInfo.toString() : null, 0);
	        }
		} catch (Exception e) { 
			WNSLog.e(TAG, "connectToServer fail", e);
			return false;
		}

		try{
			WNSLog.i(TAG,"connect socket(TCP) = "+ ipAddress +" port = "+ port);
			// Used only to wait for the connect; it is closed and replaced by selector on success.
			final Selector tmpSelector = Selector.open();
			socketChannel = SocketChannel.open();
			socketChannel.socket().setSendBufferSize(100 * 1024);
			socketChannel.socket().setReceiveBufferSize(100 * 1024);
			//不使用阻塞模式的方法来设置等待时间
			if(!isNeedBlocking ){
				socketChannel.configureBlocking(false);
				socketChannel.register(tmpSelector,SelectionKey.OP_CONNECT);
				socketChannel.connect(new InetSocketAddress(InetAddress.getByAddress(address),port));
				// 等待链接完成
				if (tmpSelector != null && tmpSelector.select(timeOut) > 0){
					Set<SelectionKey> selectionKeys = tmpSelector.selectedKeys();
					Iterator it = selectionKeys.iterator();
					while (it.hasNext()) {
						SelectionKey key = (SelectionKey) it.next();
						if (key.isConnectable()) {
							if(socketChannel != null && socketChannel.isConnectionPending()){
								// A ConnectException thrown here is reported as 534, any other
								// IOException as 535.
								socketChannel.finishConnect();
							}else{
								tmpSelector.close();
								if(socketChannel != null){
									socketChannel.close();
									socketChannel = null;
								}
								if(connectionCallback != null)
									connectionCallback.OnConnect(false, 534, Util.IPToString(address));
								return false;
							}				
						}
					}
					selectionKeys.clear();
				}else{
					// Nothing became connectable within timeOut, so code 513 is reported.
					tmpSelector.close();
					socketChannel.close();
					socketChannel = null;
					if(connectionCallback != null)
						connectionCallback.OnConnect(false, 513, Util.IPToString(address));
					return false;
				}
			}else{
				/** 阻塞模式 */
				socketChannel.configureBlocking(true);
				socketChannel.socket().connect(
						new InetSocketAddress(InetAddress.getByAddress(address),
								port), (int)timeOut);
				if(!socketChannel.isConnected()){
					if(connectionCallback != null)
						connectionCallback.OnConnect(false, 534, Util.IPToString(address));
					return false;
				}
				// Back to non-blocking, which registering with a selector requires.
				socketChannel.configureBlocking(false);
			}

			tmpSelector.close();
			selector = Selector.open();
			// Requests queued before the connect are started at once, with their full send timeout
			// as the first select limit.
			if(!safeQueue.isEmpty()){
				socketChannel.register(selector, SelectionKey.OP_READ + SelectionKey.OP_WRITE);
				curRequest = safeQueue.peek();
				sendTime = curRequest.mSendTimeout;
			}else{
				curRequest = null;
				socketChannel.register(selector, SelectionKey.OP_READ);
			}
			WNSLog.i(TAG,"connect success");
			if(connectionCallback != null){
				connectionCallback.OnConnect(true, 0, Util.IPToString(address));
			}
			return true;
		} catch	(ConnectException e) {
			onErrorSocketConnect(e, 534);
		} catch (IOException  e) {
			onErrorSocketConnect(e, 535);
		} catch	(Exception e) {
			onErrorSocketConnect(e, 534);
		} 
		return false;
	}

	/**
	 * 处理socket读事件
	 */
	private void handleRead() throws IOException, WnsSocketExecption
	{
		if (null == socketChannel)	{
			return;
		}
		
		while(true){
			int readCount = 0;
			readBuffer.clear();
			readCount = socketChannel.read(readBuffer);

			if (readCount < 0) {
				WNSLog.w(TAG, "handleRead read package length = " +readCount);
				throw new WnsSocketExecption("read TCP Header fail ", 517);
			}else if(readCount == 0){
				break;
			}

			wupBuffer.append(readBuffer.array(), readCount);
		}
	}

	/**
	 * A new ByteBuffer is wrapped only at the start of a request. A request with a null buffer is
	 * dropped without any callback.
	 */
	int handleWrite(SendData request) throws IOException, WnsSocketExecption
	{
		int ret = 0;
		if(request == null){
			socketChannel.register(selector, SelectionKey.OP_READ);
		}else{
			if(writeComplete){
				byte[] sendBuf = request.mBuf;
				if (sendBuf == null)
				{
					WNSLog.i(TAG, "sendBuf = null");
					writeComplete = true;
					socketChannel.register(selector, SelectionKey.OP_READ);
					safeQueue.remove(request);
					return ret;
				}
				writeBuffer = ByteBuffer.wrap(sendBuf);
			} 
			ret = write(writeBuffer, request);
		}
		return ret;
	}
	
	/**
	 * 遍历发送队列，移除写超时的数据并通知回调
	 */
	private void checkQueueTimeout(ConcurrentLinkedQueue<SendData> safeQueue) {
		// Expired requests are collected first and then removed, each reported with 527, unlike
		// the 514 used when the in-flight request expires.
		ConcurrentLinkedQueue<SendData> timeoutRequest = new ConcurrentLinkedQueue<SendData>();
		// 发送超时, 检查是否有超时数据
		for (SendData request : safeQueue) {
			if (System.currentTimeMillis() - request.mSendTimestamp > request.mSendTimeout){
				WNSLog.e(TAG, "Send data write time out ");
				timeoutRequest.add(request);
			}
		}

		for (SendData request : timeoutRequest){
			safeQueue.remove(request);
			if (connectionCallback != null) {
				connectionCallback.OnTimeOut(request.cookie, 527);// 通知用户
			}
		}

		timeoutRequest.clear();
	}

	/**
	 * Removes only the first queued request with this cookie.
	 */
	public void removeSendData(int cookie)
	{
		for (SendData req : safeQueue){
			if(req.cookie == cookie){
				WNSLog.i(TAG,"removeSendData seqNO = "+req.cookie);
				safeQueue.remove(req);
				break;
			}
		}
	}

	public void removeAllSendData()
	{
		safeQueue.clear();
	}

	/**
	 * Returns true whenever no queued request has this cookie, including a cookie that was never
	 * queued.
	 */
	public boolean isSendDone(int cookie)
	{
		boolean bDone = true;

		for (SendData req : safeQueue){
			// 找到，说明数据还在发送中
			if(req.cookie == cookie){
				bDone = false;
				WNSLog.i(TAG,"isSendDone find seqNO = "+req.cookie+",so keep it");
				break;
			}
		}
		return bDone;
	}

	@Override
	public String getServerIP()
	{
		// Null when there is no channel, even though ipAddress keeps the last value.
		return socketChannel == null ? null : ipAddress;
	}

	@Override
	public int getServerPort()
	{
		return socketChannel == null ? 0 : port;
	}
	
	@Override
	public boolean PostMessage(int msg, Object lParam, int wParam, Message.MsgProc cb)
	{
		// Queued for the run-loop thread, which handles it in RunLoopMsgAndTimer.
		return mMessage.PostMessage(msg, lParam, wParam, cb);
	}
	
	/**
	 * Records one DNS resolution result. ResultCode_i is 0 on success and errCode otherwise,
	 * TimeCost is measured from beginTime, and Timestamp is in seconds.
	 */
	private void statistic(boolean isSuccess, long beginTime, String ip, String localDNS, int errCode){
		Statistic statistic =  WnsCollector.Instance().createWnsStatistic();
		statistic.setValue(WnsKeys.CommandId, "wns.internal.dnsresolve");
		statistic.setValue(WnsKeys.Qua, GlobalManager.Instance().getQua());
		statistic.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());
		statistic.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());
		statistic.setValue(WnsKeys.Timestamp, System.currentTimeMillis()/1000);
		statistic.setValue(WnsKeys.ServerIP, Util.IPToString(address));
		statistic.setValue(WnsKeys.Port, port);
		statistic.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
		statistic.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
		statistic.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());
		statistic.setValue(WnsKeys.Detail, "domain = "+ipAddress+",ip = "+ip+",localDNS = "+localDNS);
		statistic.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - beginTime);
		statistic.setValue(WnsKeys.ResultCode_i, isSuccess ?0 : errCode);
		WnsCollector.Instance().collect(statistic);
	}
}
