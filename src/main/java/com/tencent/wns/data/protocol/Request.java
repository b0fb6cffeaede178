/*
 * Base of every WNS request: a subclass supplies the business bytes and the success and failure
 * hooks, and executeRequest wraps them into an UpStream, encrypts the body and returns the packet
 * bytes. Each instance takes a process-wide sequence number and its creation time, which drive the
 * timeout check and the elapsed time in statistic. The networking layer stores timings, the server
 * address and the response here, and reports the outcome through onRequestComplete, notifyError or
 * requestTlvSuccess.
 */
package com.tencent.wns.data.protocol;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.DeviceInfos;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个 WNS 请求: 业务数据由子类给出, 这里打成加密的上行包, 并记录发送/回包的时间与结果
 */
public abstract class Request {

	/**
	 * Shared by all instances; incrementAndGet gives the first request seqNo 1 and gives
	 * concurrent constructors distinct numbers.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger(0);

	protected OnDataSendListener mCallback;
	protected boolean mHasTlv = false;
	protected A2Ticket a2ticket;
	protected B2Ticket b2ticket;
	protected int timeOut;
	protected RetryInfo retryinfo;
	protected int flag = 0;
	protected UpStream stream;

	/**
	 * Field initialisers run before the constructor body, so the constructor can already stamp the
	 * stream with this number.
	 */
	private final int seqNo = SEQ.incrementAndGet();
	private final long initTime = System.currentTimeMillis();
	private long uin;
	private long responseUin;
	private String command;
	private boolean needCompress = false;
	private boolean needResponse = true;
	private boolean hasAddTimeout = false;
	private long addedTimeout = 0;
	private int protocol;
	private byte priority;
	private String serverIP;
	private int serverPort;
	private long pushQueueTime, sendBeginTime, sendEndTime, recvBeginTime, recvTime, recvEndTime;
	/**
	 * Stays -1 until onRequestComplete runs; toString reports it.
	 */
	private int resultCode = -1;
	private QmfDownstream response;

	public Request(long uin) {
		this.uin = uin;
		this.responseUin = uin;
		// The default timeout comes from the RequestTimeout setting. setRequestTimeOut can replace
		// it, and addTimeOut extends it.
		this.timeOut = (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout");
		this.stream = new UpStream();
		stream.setUin(uin);
		stream.setSeqNo(seqNo);
	}

	public static String getQUA() {
		return Stream.getQUA();
	}

	public static int getAppID() {
		return Stream.getAppID();
	}

	abstract byte[] getBusiData();

	abstract void requestSuccess(QmfDownstream stream);

	abstract void requestFailed(int errCode, String errMsg);

	/**
	 * 默认: 有 B2 时用 GTKEY_B2 加密(包头带 B2), 否则用空密钥
	 */
	protected Cryptor getCryptor() {
		// Also caches the ticket in b2ticket, which executeRequest reads right after this call to
		// put B2 into the header.
		b2ticket = TicketDB.getLocalB2Ticket(getUIN());
		if (b2ticket != null && b2ticket.getB2Gt() != null) {
			return new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
		}
		return new EmptyCryptor();
	}

	protected boolean requestSessionIdSupported() {
		return true;
	}

	protected void buildExtraData(UniAttribute attr) {
	}

	/**
	 * 打包
	 * @param sessionId 会话 id, 不支持时为 0
	 * @param cookieUpdate 会话 id 是否变化; 没变时省去 QUA/设备信息/票据
	 * @return 上行包, 失败为 null
	 */
	public byte[] executeRequest(long sessionId, boolean cookieUpdate) {
		// A null body from the subclass aborts packing before any stream field is touched.
		byte[] busiData = getBusiData();
		if (busiData == null) {
			return null;
		}
		// A subclass that refuses session ids always packs as if the cookie changed, so each of
		// its packets carries the full header fields.
		if (!requestSessionIdSupported()) {
			sessionId = 0;
			cookieUpdate = true;
		}
		stream.setCommand(command);
		stream.setFlag(flag);
		stream.setVersion(QmfVersion.CURRENT_HEADER_VERSION);
		UniAttribute extra = new UniAttribute();
		buildExtraData(extra);
		byte[] body = stream.createUpStream(busiData, needCompress, extra, retryinfo,
				DeviceInfos.getInstance().getSimpleDeviceInfos(false), sessionId, cookieUpdate);
		if (body == null) {
			return null;
		}
		// getCryptor has to run before setTicket because it loads b2ticket. The B2 type is
		// returned only when that ticket and its GT key are non-null, so b2ticket.getB2() below
		// never reads a null ticket.
		Cryptor cryptor = getCryptor();
		stream.setCryptor(cryptor.getEncType());
		stream.setTicket(cryptor.getEncType() == Cryptor.ENC.B2 ? b2ticket.getB2() : null);
		stream.setStream(cryptor.encrypt(body));
		return stream.toByteArray();
	}

	public void statistic(String cmd, QmfDownstream rsp, String detail) {
		// A missing response is recorded as code -1, the same value resultCode holds before
		// completion.
		statistic(cmd, rsp == null ? -1 : rsp.WnsCode, detail);
	}

	public void statistic(String cmd, int code, String detail) {
		Statistic s = AccessCollector.getInstance().create();
		s.setValue(9, uin);
		s.setValue(10, cmd);
		s.setValue(11, code);
		// Measured from object creation, so the figure covers the whole life of the request up to
		// this call, not only the network exchange.
		s.setValue(12, System.currentTimeMillis() - initTime);
		s.setValue(15, serverIP);
		s.setValue(16, serverPort);
		s.setValue(17, detail);
		AccessCollector.getInstance().collect(s);
	}

	public void notifyError(int errCode, String errMsg) {
		requestFailed(errCode, errMsg);
	}

	public void onRequestComplete(int code) {
		resultCode = code;
	}

	public void onRequestComplete(QmfDownstream rsp) {
		resultCode = rsp == null ? -1 : rsp.WnsCode;
	}

	/**
	 * When last is true, hasNext is false, so listeners see hasNext true for every chunk except
	 * the final one.
	 */
	public void requestTlvSuccess(boolean last, byte[] data) {
		if (mCallback != null) {
			mCallback.onDataSendProgress(getResponseUin(), !last, data);
		}
	}

	/**
	 * The deadline is initTime plus timeOut plus any added time; for example, timeOut 30000 and
	 * one addTimeOut(10000) make a request expire 40000 ms after it was built.
	 */
	public boolean isRequestTimeout() {
		return System.currentTimeMillis() - initTime > timeOut + addedTimeout;
	}

	/**
	 * Sums across calls. The hasAddTimeout flag is set separately by the caller, and this method
	 * leaves it unchanged.
	 */
	public void addTimeOut(long ms) {
		addedTimeout += ms;
	}

	public boolean hasAddTimeOut() {
		return hasAddTimeout;
	}

	public void setHasAddTimeout(boolean added) {
		hasAddTimeout = added;
	}

	/**
	 * Read from the settings on every call, unlike the receive timeout, which is the fixed timeOut
	 * field.
	 */
	public int getSendTimeout() {
		return (int) ConfigManager.getInstance().getSetting().getLong("SendTimeout");
	}

	public int getRecvTimeout() {
		return timeOut;
	}

	public void setRequestTimeOut(int ms) {
		timeOut = ms;
	}

	public int getRequestTimeOut() {
		return timeOut;
	}

	public long getInitTime() {
		return initTime;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setCallback(OnDataSendListener callback) {
		mCallback = callback;
	}

	public long getUIN() {
		return uin;
	}

	/**
	 * Keeps the stream's uin in step with the request; responseUin is left unchanged.
	 */
	public void setUIN(long uin) {
		this.uin = uin;
		stream.setUin(uin);
	}

	public long getResponseUin() {
		return responseUin;
	}

	public void setResponseUin(long uin) {
		responseUin = uin;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public void setNeedResponse(boolean needResponse) {
		this.needResponse = needResponse;
	}

	public boolean isNeedResponse() {
		return needResponse;
	}

	public void setHasTlv(boolean hasTlv) {
		mHasTlv = hasTlv;
	}

	public boolean getHasTlv() {
		return mHasTlv;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public byte getPriority() {
		return priority;
	}

	public void setServerIP(String ip) {
		serverIP = ip;
	}

	public void setServerPort(int port) {
		serverPort = port;
	}

	public void setPushQueueTime(long t) {
		pushQueueTime = t;
	}

	public void setSendBeginTime(long t) {
		sendBeginTime = t;
	}

	public void setSendEndTime(long t) {
		sendEndTime = t;
	}

	public void setRecvBeginTime(long t) {
		recvBeginTime = t;
	}

	public void setRecvTime(long t) {
		recvTime = t;
	}

	public void setRecvEndTime(long t) {
		recvEndTime = t;
	}

	public void setStream(QmfDownstream rsp) {
		response = rsp;
	}

	public QmfDownstream getStream() {
		return response;
	}

	@Override
	public String toString() {
		return "seqNo = " + seqNo + " command = " + command + " result = " + resultCode;
	}
}
