/*
 * Keeps each sent request that expects a reply in a map keyed by sequence number, builds outgoing
 * packets, and routes each parsed incoming packet to its request or to a push handler.
 * handleRequest builds the packet with executeRequest and registers the request; OnRecv parses
 * bytes with the shared Parser and passes the result to handleResponse. For a reply in TLV form,
 * the header packet leaves the entry in the map, and the following onTlvRecv calls find it through
 * the parser's last sequence number, so each onTlvRecv must follow its header's OnRecv. Timeouts,
 * forced failure and remainRequest drain the map, and the session id state is shared by every
 * request.
 */
package com.tencent.wns.data.protocol;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.IPush;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.session.TlvResponse;
import com.tencent.wns.util.DeviceInfos;
import com.tencent.wns.util.Parser;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;
import com.tencent.wns.util.crypt.Cryptor;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <pre>
 * Requests请求管理
 * 负责维护Request数组，进行协议处理等
 * </pre>
 */
public class RequestManager {
	/**
	 * Log tag
	 */
	private static final String TAG = "RequestManager";

	/**
	 * 发送后等待应答的请求队列
	 */
	private ConcurrentHashMap<Integer, Request> requestMap = new ConcurrentHashMap<Integer, Request>();

	/**
	 * 通过ServiceCmd映射push回调
	 */
	private ConcurrentHashMap<String, IPush> pushMap = new ConcurrentHashMap<String, IPush>();

	/**
	 * 父类
	 */
	private RequestManagerSink mSink = null;

	/**
	 * 解析downstream
	 */
	private Parser parser = new Parser();

	/**
	 * Reset on every parsed packet by setSessionIdSupported; mSessionId holds the last id sent, or
	 * 0 after setSessionId(0).
	 */
	private boolean mIsSessionIdSupported = false;
	private long mSessionId = 0;

	/**
	 * Extra中应用下载地址的键
	 */
	private final String KEY_EXTRA_APP_DOWNLOAD = "app_dl_url";

	/**
	 * Push handlers are keyed by service command so handleResponse can route packets whose
	 * sequence number matches no request; the sink is used to resend and to ask whether a request
	 * was sent.
	 */
	public RequestManager(RequestManagerSink sink) {
		pushMap.put("wns.push", BusinessPush.Instance());
		pushMap.put("wns.logupload", LogUploadPush.Instance());
		mSink = sink;
	}

	/**
	 * 生成sessionId
	 * 
	 * @param uin
	 * @return sessionId
	 */
	private long generateSessionId(long uin) {
		A2Ticket a2ticket = TicketDB.getLocalA2Ticket(uin);
		// Without a local A2 ticket or A2 bytes, a fixed two-byte value is used, so the id still
		// depends on device info and QUA.
		byte[] a2 = (a2ticket != null && a2ticket.getA2() != null) ? a2ticket
				.getA2() : new byte[] { 0x01, 0x01 };
		String qua = Request.getQUA();
		String sessionIdBase = Convert.bytesToStr(a2)
				+ DeviceInfos.getInstance().getSimpleDeviceInfos(false) + qua;

		// String hash widened to long, so the id always lies in int range; the same ticket, device
		// info and QUA give the same id.
		return sessionIdBase.hashCode();
	}

	/**
	 * 处理request请求，返回数据包
	 * 
	 * @param request
	 * @return 发送数据包
	 */
	public byte[] handleRequest(Request request) {
		byte[] sndBuffer = null;
		if (request == null)
			return sndBuffer;

		// 不支持sessionId时始终视为已变化
		boolean cookieUpdate = true;
		// cookieUpdate becomes false only when session ids are supported and the new id equals the
		// last one; after setSessionId(0) the next id differs unless the hash itself is 0.
		if (mIsSessionIdSupported) {
			long newSessionId = generateSessionId(request.getUIN());
			if (newSessionId == mSessionId) {
				cookieUpdate = false;
			}

			// Stored in every case so the next request compares against this one.
			mSessionId = newSessionId;
		}

		// When session ids are not supported, whatever value is currently stored is passed, with
		// cookieUpdate true.
		sndBuffer = request.executeRequest(mSessionId, cookieUpdate);

		// Only requests that produced a packet and expect a reply are tracked; the others never
		// get timeouts or reply routing here.
		if (sndBuffer == null) {
			WnsLog.e(TAG, "sendBuf is NULL handle Request fail");
		} else if (request.isNeedResponse()) {
			// 添加到map
			Integer seqNo = request.getSeqNo();
			// A duplicate sequence number replaces the earlier entry.
			requestMap.put(seqNo, request);
		}

		return sndBuffer;
	}

	/**
	 * 处理应答源数据
	 * 
	 * @param responseUin
	 * @param recvTlvPack
	 * @param stream
	 * @param recvBeginTime
	 */
	public void handleResponse(long responseUin, boolean recvTlvPack,
			QmfDownstream stream, long recvBeginTime) {
		if (stream == null) {
			WnsLog.w(TAG, "handleResponse : null QmfDownstream.");
			return;
		}

		Request request = null;
		WnsLog.i(TAG, String.format("[S:%d] ", stream.getSeq()) + String.format("[C:%s] ", stream.ServiceCmd)
                + "handleResponse WnsCode = " + stream.WnsCode);

		Integer seqNo = stream.Seq;
		request = requestMap.get(seqNo);
		// A TLV header keeps its entry so onTlvRecv can find the request for the body packets; the
		// last TLV packet removes it there.
		if (recvTlvPack == false) {
			requestMap.remove(seqNo);
		}

		if (request != null) {
			// Set before any callback; ResponseManager.handleResponse skips onRequestComplete when
			// this is true, leaving completion to the last TLV packet.
			request.setHasTlv(recvTlvPack);

			request.setRecvBeginTime(recvBeginTime);

			// 回包时间
			request.setRecvTime(System.currentTimeMillis());
			if (recvTlvPack == false) {
				// Only replies not in TLV form get their end time here; TLV replies get it in
				// onTlvRecv on the last packet.
				request.setRecvEndTime(System.currentTimeMillis());
			}

			// wns的返回码
			if (stream.WnsCode == 1915) {
				// For code 1915, Extra is decoded and the download URL read if present, and a
				// fixed default message replaces a null WnsErrorMsg; processing then continues, so
				// the request is still answered below.
				String appDownloadURL = null;
				UniAttribute uniAttri = new UniAttribute();
				uniAttri.decode(stream.Extra);
				if (!uniAttri.isEmpty())
					if (uniAttri.containsKey(KEY_EXTRA_APP_DOWNLOAD)) {
						appDownloadURL = (String) uniAttri
								.get(KEY_EXTRA_APP_DOWNLOAD);
					}
				String wnsErrorMsg = (stream.WnsErrorMsg != null) ? stream.WnsErrorMsg
						: "对不起，您的QQ号码没有获得内测资格，请下载外网正式版使用。";
				SessionManager.Instance().onDataResponseError(stream.WnsCode,
						wnsErrorMsg, appDownloadURL);
			}
			
			// sessionId 不合法 重新发送
			if (stream.WnsCode == 1053) {
				// Code 1053 resets the session id to 0, so the next handleRequest computes a fresh
				// id with cookieUpdate true, and the request goes to the sink to resend instead of
				// being answered.
				WnsLog.e(TAG, "handleResponse WnsCode == Error.WNS_CODE_ACC_INVALID_SESSIONHASH");
				setSessionId(0);
				if (mSink != null)
					mSink.reSend(request);
			} else if (request.isNeedResponse()) {
				// 发送回调
				request.setResponseUin(responseUin);
				request.setStream(stream);
				// Type 0 marks a complete reply; onTlvRecv passes 1 for a TLV chunk.
				SessionManager.Instance().onDataResponse(request, 0);
			}
		} else {
			// A sequence number with no entry (never tracked, timed out or already removed) is
			// treated as a push by ServiceCmd; unknown commands are dropped.
			IPush push = pushMap.get(stream.ServiceCmd);
			if (push != null) {
				WnsLog.w(TAG, "is push message coming");
				push.handlePush(stream);
			}
		}
	}

	/**
	 * 通知读等待超时
	 * 
	 * @param dwCookie
	 */
	public void notifyReadTimeout(int dwCookie) {
		// Removing first means a reply that arrives later finds no request and cannot complete it
		// a second time.
		Request request = requestMap.remove(dwCookie);
		if (request != null) {
			request.requestFailed(515, "read time out");
		}
	}

	public void addReadTimeout(int dwCookie) {
		Request request = requestMap.get(dwCookie);
		if (request != null) {
			if (!request.hasAddTimeOut()) {
				// Remaining time is timeout minus time since creation. Example: timeout 30000,
				// elapsed 25000 gives 5000; with RequestTimeout 20000 the guarantee is 10000, so
				// 5000 is added and 10000 remain. hasAddTimeOut limits this to once per request.
				int requestTimeOut = request.getRequestTimeOut()
						- (int) (System.currentTimeMillis() - request
								.getInitTime());
				long guaranteeTime = ConfigManager.getInstance().getSetting()
						.getLong("RequestTimeout") / 2L;
				if (requestTimeOut < guaranteeTime) {
					request.addTimeOut(guaranteeTime - requestTimeOut);
					request.setHasAddTimeout(true);
				}
			}
		}
	}

	public void setSessionIdSupported(boolean isSessionIdSupported) {
		long enableSessionId = ConfigManager.getInstance().getSetting()
				.getLong("EnableSessionId");
		// The server's flag takes effect only when the EnableSessionId setting equals 1.
		if (enableSessionId == 1) {
			mIsSessionIdSupported = isSessionIdSupported;
		} else {
			mIsSessionIdSupported = false;
		}
	}

	public void setSessionId(long sessionId) {
		mSessionId = sessionId;
	}

	public long getSessionId() {
		return mSessionId;
	}

	/**
	 * 收包
	 * 
	 * @param pcBuf
	 */
	public boolean OnRecv(byte[] pcBuf) {
		// 包解析
		if (pcBuf == null) {
			return false;
		}

		// The parser keeps the state of the last parse (sequence number, cryptor), which onTlvRecv
		// reads.
		parser.setDatas(pcBuf);
		try {
			long recvBeginTime = System.currentTimeMillis();
			QmfDownstream stream = parser.parse();
			if (stream == null) {
				return false;
			}

			// Updated from every parsed packet, so it affects the next handleRequest.
			setSessionIdSupported(parser.IsSessionIdSupported());

			if (parser.isOverload()) {
				SessionManager.Instance().onServerOverload();
			}

			handleResponse(parser.getUin(), parser.isTlvPack(), stream,
					recvBeginTime);
		} catch (IOException e) {
			// A parse failure returns false and leaves the request map untouched.
			WnsLog.d("RequestManager", "OnRecv IOException");
			return false;
		}
		return true;
	}

	/**
	 * 收Tlv包
	 * 
	 * @param bTlvGzip
	 *            是压缩
	 * @param bTlvLast
	 *            是最后一包
	 * @param iTlvGzipSrc
	 *            原长度
	 * @param pcBuf
	 *            数据
	 */
	public boolean onTlvRecv(boolean bTlvGzip, boolean bTlvLast,
			int iTlvGzipSrc, byte[] pcBuf) {
		// Relies on the sequence number from the most recent OnRecv parse, so a body chunk must
		// arrive before any other packet is parsed.
		Request request = requestMap.get(parser.getSeqNo());
		if (request == null) {
			WnsLog.e(TAG, "onTlvRecv request == null");
			return false;
		}

		// Only the last chunk removes the entry; earlier chunks keep it for the chunks that
		// follow.
		if (bTlvLast) {
			requestMap.remove(parser.getSeqNo());
			request.setRecvEndTime(System.currentTimeMillis());
		}

		// For a request that expects no reply the chunk is discarded, yet true is returned.
		if (request.isNeedResponse()) {
			// 数据解密
			byte[] busiData = null;
			if (parser != null) {
				Cryptor cryptor = parser.createCryptor();
				if (null == cryptor) {
					WnsLog.e(TAG, "onTlvRecv createCryptor fail");
					return false;
				}

				busiData = cryptor.decrypt(pcBuf);
				// A decrypt failure removes the entry and fails the request with 554, so no later
				// chunk reaches it.
				if (busiData == null) {
					requestMap.remove(parser.getSeqNo());
					request.onRequestComplete(554);
					request.notifyError(
							554,
							"onTlvRecv decrypt fail!");
					return false;
				}
			}

			// 解压缩
			TlvResponse response = null;
			// Decompression runs only when the chunk is flagged as compressed.
			if ((busiData != null) && bTlvGzip) {
				ICompression compression = CompressionFactory
						.createCompression(CompressionFactory.METHOD.ZIP);
				if (null == compression) {
					WnsLog.e(TAG, "onTlvRecv createCompression fail");
					return false;
				}

				byte[] unzippedData = compression.decompress(busiData);
				if (unzippedData == null) {
					requestMap.remove(parser.getSeqNo());
					request.onRequestComplete(555);
					request.notifyError(555,
							"onTlvRecv decompress fail uncompressBuf = null!");
					return false;
				}

				// The unzipped length must equal the length the header announced. Example: 4096
				// announced, 4000 produced gives error 556.
				if (iTlvGzipSrc != unzippedData.length) {
					requestMap.remove(parser.getSeqNo());
					request.onRequestComplete(556);
					request.notifyError(556,
							"onTlvRecv decompress fail uncompressLen["
									+ iTlvGzipSrc
									+ "]  != uncompressBuf.length["
									+ unzippedData.length + "]");
					return false;
				}

				response = new TlvResponse(request, bTlvLast, unzippedData);
			} else {
				response = new TlvResponse(request, bTlvLast, pcBuf);
			}
			SessionManager.Instance().onDataResponse(response, 1);
		}

		return true;
	}

	/**
	 * 收包权重
	 */
	public int getWeight() {
		// Weight is the number of requests still waiting for a reply.
		return requestMap.size();
	}

	/**
	 * 处理请求超时
	 */
	public int checkRequestsTimeout() {
		int ReadTimeoutCount = 0;
		// 取得超时的请求
		ConcurrentLinkedQueue<Request> requestQueue = new ConcurrentLinkedQueue<Request>();
		// Timed-out entries are removed while iterating, and callbacks run only after the scan, so
		// every timed-out entry is already out of the map when its callback fires.
		Set<Integer> seqNoSet = requestMap.keySet();
		for (Iterator<Integer> iterator = seqNoSet.iterator(); iterator
				.hasNext();) {
			Integer seqNo = iterator.next();
			Request request = requestMap.get(seqNo);
			if (request == null)
				continue;
			if (request.isRequestTimeout()) {
				requestMap.remove(seqNo);
				requestQueue.add(request);
			}
		}

		// 通知应答超时
		Iterator<Request> itRequest = requestQueue.iterator();
		while (itRequest.hasNext()) {
			Request request = itRequest.next();
			WnsLog.e(TAG, "Request read time out command = "
                    + request.getCommand() + " seqNo = " + request.getSeqNo());
            if (request != null) {
                // Each timed-out request is completed and notified with 515 and counted in the
                // returned total.
                request.onRequestComplete(515);
                request.notifyError(515,
                        "read time out");
                ReadTimeoutCount++;
            }
		}

		// 清空队列
		requestQueue.clear();
		
		return ReadTimeoutCount;
	}

	/**
	 * 强制所有请求超时
	 */
	public void forceAllTimeout(int errCode, String detailString) {
		// Every entry is removed first, then each removed request fails with the caller's code and
		// message.
		ConcurrentLinkedQueue<Request> requestQueue = new ConcurrentLinkedQueue<Request>();
		Set<Integer> seqNoSet = requestMap.keySet();
		for (Iterator<Integer> iterator = seqNoSet.iterator(); iterator
				.hasNext();) {
			Integer seqNo = iterator.next();
			if (seqNo == null) {
				continue;
			}
			Request request = requestMap.get(seqNo);
			requestMap.remove(seqNo);
			if (request != null) {
				requestQueue.add(request);
			}
		}

		Iterator<Request> itRequest = requestQueue.iterator();
		while (itRequest.hasNext()) {
			Request request = itRequest.next();
			if (request != null) {
				WnsLog.e(TAG, "forceAllTimeout requestMap request = "
						+ request.getCommand() + " error code = " + errCode);
				request.requestFailed(errCode, detailString);
			}
		}
		
		requestQueue.clear();
	}

	/**
	 * 判空
	 * 
	 * @return 空 = true; 非空 = false;
	 */
	public boolean isEmpty() {
		return requestMap.isEmpty();
	}

	/**
	 * 取得其下全部packet
	 * 
	 * @return
	 */
	public ConcurrentHashMap<Integer, Request> getRequestMap() {
		return requestMap;
	}

	/**
	 * 处理所有未完成的请求：未发送的放回缓存，已发送的直接失败
	 */
	public void remainRequest() {
		Set<Integer> seqNoSet = requestMap.keySet();
		for (Iterator<Integer> iterator = seqNoSet.iterator(); iterator
				.hasNext();) {
			Request request = null;
			Integer seqNo = iterator.next();
			request = requestMap.get(seqNo);
			if (request != null) {
				// Requests the sink reports as unsent go back to the SessionManager cache; sent
				// ones, or any when there is no sink, fail with 532.
				if (mSink != null && !mSink.isSendDone(seqNo)) {
					// 数据未发送 - 放回缓存 准备重试
					// isSendDone保证安全
					WnsLog.e(TAG, "remainRequest remain  request = "
							+ request.getCommand() + ",seqNo = "
							+ request.getSeqNo());
					SessionManager.Instance().addCacheRequest(request);
				} else {
					// 直接失败
					WnsLog.e(TAG, "remainRequest timeout  request = "
							+ request.getCommand() + ",seqNo = "
							+ request.getSeqNo());
					request.requestFailed(
							532,
							"send done but network broken");
				}
			}
			// Removed in both branches, so the map is empty once the loop ends.
			requestMap.remove(seqNo);

		}
	}

	/**
	 * Returns false when the sequence number is not tracked, for example a request that expects no
	 * reply or one already answered.
	 */
	public boolean onSendBegin(int dwCookie) {
		boolean set = true;
		if (requestMap.containsKey(dwCookie)) {
			Request request = requestMap.get(dwCookie);
			if (request != null) {
				request.setSendBeginTime(System.currentTimeMillis());
			}
		} else {
			set = false;
		}
		return set;
	}

	/**
	 * Same lookup as onSendBegin, recording the end time of sending instead.
	 */
	public boolean onSendEnd(int dwCookie) {
		boolean set = true;
		if (requestMap.containsKey(dwCookie)) {
			Request request = requestMap.get(dwCookie);
			if (request != null) {
				request.setSendEndTime(System.currentTimeMillis());
			}
		} else {
			set = false;
		}
		return set;
	}

	public void removeHandshakeRequest() {
		Set<Integer> seqNoSet = requestMap.keySet();
		for (Iterator<Integer> iterator = seqNoSet.iterator(); iterator
				.hasNext();) {
			Integer seqNo = iterator.next();
			Request request = requestMap.get(seqNo);
			if (request != null) {
				// Removes at most one handshake request and then stops the scan.
				if (request.getCommand() == "wns.handshake") {
					requestMap.remove(seqNo);
					break;
				}
			}
		}
	}
}
