/*
 * Checks the start of a receive buffer for an HTTP or WNS header, and finds where an HTTP header
 * ends, all through one bounds-checked prefix comparison.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.protocol.Stream;

/**
 * 收包缓冲的包头判断
 */
public final class BufferUtil {

	private static final byte[] HTTP = { 'H', 'T', 'T', 'P' };
	private static final byte[] HEADER_END = { '\r', '\n', '\r', '\n' };

	private BufferUtil() {
	}

	public static boolean isHttpHead(byte[] buf) {
		return startsWith(buf, 0, HTTP);
	}

	public static boolean isWNSHead(byte[] buf) {
		return startsWith(buf, 0, Stream.WNS);
	}

	/**
	 * @return HTTP 头结束后第一个字节的位置加 1(从 1 数起), 还没有完整的头则为 -1
	 */
	public static int findHttpHeaderEndFromByte(byte[] buf) {
		for (int i = 0; buf != null && i + HEADER_END.length <= buf.length; i++) {
			if (startsWith(buf, i, HEADER_END)) {
				// Example: if the blank line "\r\n\r\n" begins at index 10, the result is 10 + 4 +
				// 1 = 15.
				return i + HEADER_END.length + 1;
			}
		}
		return -1;
	}

	private static boolean startsWith(byte[] buf, int at, byte[] prefix) {
		// A null buffer or one too short never matches, so a partial header reports false.
		if (buf == null || buf.length < at + prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (buf[at + i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}
}
