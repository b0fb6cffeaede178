/*
 * A request that sends caller-supplied bytes unchanged as its body under a caller-chosen command.
 * The constructor records compression, timeout, retry info, callback and encryption type, and sets
 * the TLV bit in the flag when TLV replies are allowed. getCryptor picks the encryptor from
 * encType, falling back to EmptyCryptor when the needed ticket or key is missing and to
 * NoneCryptor for unknown types. Replies go to the callback, with the TLV state on success.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Error;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

/**
 * <pre>
 * Transfer协议请求
 * </pre>
 */

public class TransferRequest extends Request {
	private static final String TAG = "TransferRequest";
	/**
	 * TLV MASK
	 */
	private static final int TLV_MASK = 0x00000010;
	/**
	 * 发送原始数据
	 */
	byte[] transferData = null;

	/**
	 * 加密方式
	 */
	int encType = 0;

	/**
	 * 构造函数
	 * 
	 * @param uin
	 *            请求用户
	 * @param transferData
	 *            转发的数据
	 * @param command
	 *            级联命令
	 * @param bAllowTlv
	 *            是否允许TLV返回
	 * @param bCompress
	 *            是否压缩
	 * @param encType
	 *            加密方式
	 * @param timeout
	 *            超时时间
	 * @param retryInfo
	 *            重试信息
	 * @param callback
	 *            回调
	 */
	public TransferRequest(long uin, byte[] transferData, String command,
			boolean bAllowTlv, boolean bCompress, int encType, int timeout,
			RetryInfo retryInfo, OnDataSendListener callback) {
		super(uin);
		this.setNeedCompress(bCompress);
		this.setCommand(command);
		this.setCallback(callback);
		this.encType = encType;
		this.timeOut = timeout;
		this.transferData = transferData;
		this.retryinfo = retryInfo;

		// Only the TLV bit (0x10) is ORed in; other flag bits stay as they are.
		if (bAllowTlv)
			this.flag |= TLV_MASK;
	}

	/**
	 * 成功处理
	 */
	@Override
	void requestSuccess(QmfDownstream stream) {
		try {
		    WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo())
                    + String.format("[C:%s] ", getCommand())
                    + "requestSuccess");
			// Exceptions thrown by the callback are logged here and do not propagate to the
			// caller.
			if (mCallback != null)
				mCallback.onDataSendSuccess(getResponseUin(), 0, stream, mHasTlv);
		} catch (Exception ex) {
			WnsLog.e(TAG, "Transfer request exception", ex);
		}
	}

	/**
	 * requestFailed
	 * 
	 * @param errCode
	 *            errCode
	 * @param errMsg
	 *            errMsg
	 * @return void
	 */
	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo())
                + String.format("[C:%s] ", getCommand())
                + "requestFailed errCode = " + errCode
                + Error.getErrorMessage(errCode));
		// Unlike requestSuccess, an exception from this callback is not caught here.
		if (mCallback != null)
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
	}

	/**
	 * getBusiData
	 * 
	 * @return byte[] 业务数据
	 */
	@Override
	byte[] getBusiData() {
		return transferData;
	}

	/**
	 * 取得协议加密器
	 * 
	 * @return
	 */
	@Override
	protected Cryptor getCryptor() {
		Cryptor cryptor;
		// Example: encType ST with a local A2 ticket that has no ST key gives EmptyCryptor instead
		// of WNSCryptor.
		switch (encType) {
		case Cryptor.ENC.NONE:
			cryptor = new NoneCryptor();
			break;

		case Cryptor.ENC.B2:
			// The B2 key comes from the local B2 ticket; a missing ticket or B2 key falls back to
			// EmptyCryptor.
			b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());
			if (b2ticket == null) {
				cryptor = new EmptyCryptor();
				break;
			}

			if (b2ticket.getB2Gt() == null) {
				cryptor = new EmptyCryptor();
				break;
			}

			cryptor = new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
			break;

		case Cryptor.ENC.EMPTY:
			cryptor = new EmptyCryptor();
			break;

		case Cryptor.ENC.ST:
			// The ST key comes from the A2 ticket of this request's UIN.
			a2ticket = TicketDB.getLocalA2Ticket(this.getUIN());
			if (a2ticket == null) {
				cryptor = new EmptyCryptor();
				break;
			}

			if (a2ticket.getStKey() == null) {
				cryptor = new EmptyCryptor();
				break;
			}

			cryptor = new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey());
			break;

		default:
			cryptor = new NoneCryptor();
		}
		return cryptor;
	}
}
