/*
 * Accumulates bytes received from a socket and cuts them into complete packets for a
 * WupBufferSink. Each append adds data, grows the array when needed, then parses repeatedly until
 * no whole packet remains. Two framings alternate. Normal packets carry a WNS header, optionally
 * preceded by an HTTP response header that is stripped. A normal packet whose flag field has the
 * TLV bit set switches the buffer into TLV mode. In that mode, chunks with a 4-byte length and a
 * 1-byte flag go to the sink until one is flagged last. Bad lengths or headers throw
 * WnsSocketExecption with code 517, and reset returns to an empty buffer in normal mode.
 */
package com.tencent.wns.session;

import com.tencent.base.data.Convert;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

public class WupBuffer {
	private static String TAG = "WupBuffer";

	private static final int INTEGER_LENGTH = 4;
	private static final int SHORT_LENGTH = 2;

	private static final int TLV_LEN_LENGTH = 4;
	private static final int TLV_FLAG_LENGTH = 1;
	private static final int TLV_FLAG_LAST_MASK = 0x01;
	private static final int TLV_FLAG_COMPRESS_MASK = 0x02;
	private static final int TLV_FLAG_UNCOMPRESS_MASK = 0x00;

	private static final int TLV_UNCOMPRESS_LEN_LENGTH = 4;
	private static final int TLV_MASK = 0x10;

	private static final int WNS_CONTENT_VERSION_POS = 8;
	private static final int WNS_CONTENT_FLAG_POS = 10;
	private static final int WNS_CONTENT_B2_LENGTH_POS = 26;

	private static final int MIN_TCP_PACKAGE_HEADER_LENGTH = 8;
	private final static int MAX_HTTP_PACKAGE_HEADER_LENGTH = 2048;

	/**
	 * position counts the valid bytes from index 0, so every parse reads the current packet start
	 * at offset 0.
	 */
	byte[] buffer = null;
	int position = 0;
	private WupBufferSink mSink = null;

	/**
	 * Set after a normal packet with the TLV flag bit, cleared by a TLV chunk flagged last or by
	 * reset.
	 */
	private boolean mTlvMode = false;

	public WupBuffer(WupBufferSink sink, int len) {
		mTlvMode = false;
		try {
			mSink = sink;
			buffer = new byte[len];
		} catch (OutOfMemoryError err) {
			WnsLog.e(TAG, "WupBuffer init failed", err);
		}
	}

	/**
	 * Shifts the bytes after the first removelen to the front and sets position to the remaining
	 * count; e.g. position 30 and removelen 20 leaves 10 bytes at indexes 0..9.
	 */
	private void removeToBegin(int removelen) {
		if (buffer != null) {
			int validlen = position - removelen;
			position = 0;
			for (int ii = 0; ii < validlen; ++ii) {
				buffer[position++] = buffer[removelen + ii];
			}
		}
	}

	public void append(byte[] newbuffer) throws WnsSocketExecption {
		if (buffer != null) {
			int appendlen = newbuffer.length;
			// The replacement array is sized exactly position + appendlen, so the buffer grows
			// only as much as this append needs.
			if ((buffer.length - position) < appendlen) {
				try {
					byte[] tmp = new byte[position + appendlen];
					System.arraycopy(buffer, 0, tmp, 0, position);
					System.arraycopy(newbuffer, 0, tmp, position, appendlen);
					buffer = tmp;
					position += appendlen;
				} catch (OutOfMemoryError err) {
					WnsLog.e(TAG, "append new byte fail", err);
				}
			} else {
				System.arraycopy(newbuffer, 0, buffer, position, appendlen);
				position += appendlen;
			}
			// Parsing runs inside append, so sink callbacks happen on the calling thread before
			// append returns.
			parsePacket();
		}
	}

	private void parsePacket() throws WnsSocketExecption {
		// The loop repeats while a packet was consumed and re-reads mTlvMode each pass. A normal
		// packet that turns on TLV mode therefore makes the next pass parse TLV chunks from the
		// bytes already buffered.
		while (mTlvMode ? parseTlvPacket() : parseNormalPacket())
			;
	}

	/**
	 * When a full header is present, returns the unsigned 4-byte length read at offset 4 of the
	 * WNS header.
	 */
	private long getPacketLen() throws WnsSocketExecption {
		long packetLen = -1;
		// -1 means wait for more data: fewer than 8 bytes, an HTTP header whose end has not
		// arrived yet, or fewer than 8 bytes after it.
		if (position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
			if (position != 0)
				WnsLog.i(TAG, "getPacketLen position(" + position + ") < TCP_PACKAGE_HEADER_LENGTH(" + MIN_TCP_PACKAGE_HEADER_LENGTH + ")");
			return packetLen;

		} else {
			if (BufferUtil.isHttpHead(buffer)) {
				int httpHeadEndPos = BufferUtil.findHttpHeaderEndFromByte(buffer);
				// An HTTP header whose end has not arrived is waited for, but once more than 2048
				// bytes are buffered without finding its end, the data is rejected.
				if (httpHeadEndPos <= 0 || httpHeadEndPos - 1 > position) {
					if (position > MAX_HTTP_PACKAGE_HEADER_LENGTH) {
						WnsLog.i(TAG, "HTTP CONTENT : " + Convert.bytesToASCIIString(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH));
						throw new WnsSocketExecption("wrong packet，cannot find http header end", 517);
					}
					return packetLen;
				}
				// Discards the HTTP header bytes so the WNS header and its length field are read
				// from offset 0.
				removeToBegin(httpHeadEndPos - 1);
				if (position < MIN_TCP_PACKAGE_HEADER_LENGTH) {
					return packetLen;
				}
			}
			if (!BufferUtil.isWNSHead(buffer)) {
				WnsLog.i(TAG, "no wns head: " + Convert.bytesToHexStr(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH));
				throw new WnsSocketExecption("wrong packet，no wns head", 517);
			}
			packetLen = Convert.bytesToUint(buffer, INTEGER_LENGTH);
		}
		return packetLen;
	}

	private boolean parseNormalPacket() throws WnsSocketExecption {
		boolean parsed = false;
		// The limit is read from settings on every call, so a changed MaxPacketSize applies to the
		// next packet parsed.
		int maxPacketSize = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");
		long packetLen = getPacketLen();
		if (packetLen == -1) {
			return parsed;
		}

		// A length under 8 or over MaxPacketSize is treated as corrupt and not waited on; a length
		// beyond position means the packet is still arriving.
		if (packetLen < MIN_TCP_PACKAGE_HEADER_LENGTH || packetLen > maxPacketSize) {
			throw new WnsSocketExecption("wrong packetlen = " + packetLen, 517);
		} else if (packetLen > position) {
			// While a version 3+ packet is still incomplete, reads the sequence number that follows
			// the variable-length B2 field and reports it to the sink. For example, with b2_length
			// 10 this needs 46 bytes and reads the int at offset 42.
			if (position >= WNS_CONTENT_B2_LENGTH_POS && buffer[WNS_CONTENT_VERSION_POS] >= 3) {
				int b2_length = Convert.bytesToShort(buffer, WNS_CONTENT_B2_LENGTH_POS);
				if (position >= (WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH + b2_length + INTEGER_LENGTH + INTEGER_LENGTH)) {
					WnsLog.i(TAG, "package size = " + packetLen + " position = " + position);
					int seqNo = Convert.bytesToInt(buffer, WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH + b2_length + INTEGER_LENGTH);
					if (mSink != null) {
						mSink.OnAddTimeOut(seqNo);
					}
				}
			}
		} else {
			// The flag read at offset 10 decides the framing of the data that follows this packet.
			int flag = Convert.bytesToInt(buffer, WNS_CONTENT_FLAG_POS);
			if ((flag & TLV_MASK) == TLV_MASK) {
				mTlvMode = true;
			} else {
				mTlvMode = false;
			}

			WnsLog.i(TAG, "parseNormalPacket packetLen = " + packetLen);
			// The sink gets a copy of the whole packet, header included, and the buffer is then
			// shifted so the next packet starts at 0.
			byte[] recvBuf = new byte[(int) packetLen];
			System.arraycopy(buffer, 0, recvBuf, 0, (int) packetLen);
			if (mSink != null) {
				mSink.OnRecvDownStream(recvBuf);
			}

			removeToBegin((int) packetLen);
			parsed = true;
		}
		return parsed;
	}

	private boolean parseTlvPacket() throws WnsSocketExecption {
		boolean parsed = false;
		boolean isLast = false;
		boolean bRet = false;
		boolean isCompressed = false;
		int uncompressLen = 0;
		int maxPacketSize = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");
		// At least the 5 bytes of length and flag are needed before anything is read.
		if (position < TLV_LEN_LENGTH + TLV_FLAG_LENGTH) {
			return parsed;
		}

		// The chunk length at offset 0 covers the whole chunk, including its 5-byte header and,
		// when compressed, the 4-byte uncompressed length.
		int packetLen = Convert.bytesToInt(buffer);
		if (packetLen < TLV_LEN_LENGTH + TLV_FLAG_LENGTH || packetLen > maxPacketSize) {
			throw new WnsSocketExecption("parseTlvPacket() wrong packetlen = " + packetLen, 517);
		} else if (packetLen > position) {
			return parsed;
		}

		short flag = buffer[TLV_LEN_LENGTH];

		if ((flag & TLV_FLAG_LAST_MASK) == TLV_FLAG_LAST_MASK) {
			isLast = true;
			mTlvMode = false;
		}

		if ((flag & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK) {
			isCompressed = true;
		}

		// For a chunk of length 105, a compressed payload starts at offset 9 with compressLen 96,
		// and an uncompressed one starts at 5 with 100 bytes.
		int bufPos = TLV_LEN_LENGTH + TLV_FLAG_LENGTH;
		if (isCompressed) {
			bufPos += TLV_UNCOMPRESS_LEN_LENGTH;
			uncompressLen = Convert.bytesToInt(buffer, bufPos - TLV_UNCOMPRESS_LEN_LENGTH);
		}

		// uncompressLen stays 0 for uncompressed chunks, so this limit only applies to compressed
		// ones.
		if (uncompressLen > maxPacketSize) {
			throw new WnsSocketExecption("parseTlvPacket() wrong unCompressLen = " + uncompressLen, 517);
		}

		int compressLen = packetLen - bufPos;
		WnsLog.i(TAG, "parseTlvPacket packetLen = " + packetLen + ",compressLen = " + compressLen + ", unCompressLen = " + uncompressLen + ",isCompressed = " + isCompressed
				+ ",isLast = " + isLast);
		byte[] tmpBuf = new byte[compressLen];
		System.arraycopy(buffer, bufPos, tmpBuf, 0, compressLen);

		if (mSink != null) {
			bRet = mSink.OnRecvTlv(isCompressed, isLast, uncompressLen, tmpBuf);
		}

		// A false result ends parsing with an exception, and with no sink bRet stays false, so
		// that case throws as well.
		if (!bRet) {
			WnsLog.i(TAG, "tlv packet decode error: " + Convert.bytesToHexStr(buffer, packetLen));
			throw new WnsSocketExecption("tlv packet decode error", 517);
		}

		removeToBegin(packetLen);
		parsed = true;
		return parsed;
	}

	/**
	 * Only the counters change; the array keeps its size and old bytes, which later appends
	 * overwrite.
	 */
	public void reset() {
		position = 0;
		mTlvMode = false;
	}
}
