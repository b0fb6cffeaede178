/*
 * Static helpers with several jobs: they turn numbers into byte arrays and back, and bytes into
 * ASCII, UTF-8, hex or dotted IPv4 text. They also parse ints with a fallback, read exact byte
 * counts from in-memory streams and pass TEA encryption to cryptor. None of them keeps state.
 */
package com.tencent.base.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import oicq.wlogin_sdk.tools.cryptor;

/**
 * Byte and number conversions. Multi-byte numbers are big-endian (network order) throughout.
 */
public final class Convert {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * Lookup table for bytesToHexStr: indexing it with a 4-bit value from 0 to 15 gives that
     * value's hex digit.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Convert() {
    }

    // ---- numbers to bytes ----

    public static byte[] shortToBytes(short value) {
        // Shifting right by 8 puts the high byte first: 0x1234 gives {0x12, 0x34}.
        return new byte[] { (byte) (value >>> 8), (byte) value };
    }

    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        // Fills the array from the last index backwards, taking the low byte each round and
        // shifting it away, so 1L ends up as seven zero bytes followed by 0x01.
        for (int i = 7; i >= 0; i--, value >>>= 8) {
            b[i] = (byte) value;
        }
        return b;
    }

    // ---- bytes to numbers; the array must hold enough bytes from the offset ----

    public static short bytesToShort(byte[] b) {
        return bytesToShort(b, 0);
    }

    public static short bytesToShort(byte[] b, int off) {
        // Masking with 0xff stops sign extension: bytes 0xff, 0xfe give 0xfffe, which the short
        // cast turns into -2.
        return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
    }

    public static int bytesToUshort(byte[] b) {
        // The mask removes the sign: the same bytes 0xff, 0xfe give 65534 instead of -2.
        return bytesToShort(b, 0) & 0xffff;
    }

    public static int bytesToInt(byte[] b) {
        return bytesToInt(b, 0);
    }

    public static int bytesToInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** The 4 bytes at off as an unsigned number. */
    public static long bytesToUint(byte[] b, int off) {
        // Widening through the long mask keeps the value non-negative: four 0xff bytes give
        // 4294967295 rather than -1.
        return bytesToInt(b, off) & 0xffffffffL;
    }

    public static long bytesToLong(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Shifts in one byte per round, with the first byte most significant; only the first 8
            // bytes are read.
            value = (value << 8) | (b[i] & 0xff);
        }
        return value;
    }

    // ---- text ----

    /** UTF-8 text of the bytes; "" for null. */
    public static String bytesToStr(byte[] b) {
        return b == null ? "" : new String(b, UTF8);
    }

    /** ASCII text of the bytes; "" for null. */
    public static String bytesToASCIIString(byte[] b) {
        return b == null ? "" : new String(b, ASCII);
    }

    /** ASCII text of at most the first maxLen bytes; "" for null. */
    public static String bytesToASCIIString(byte[] b, int maxLen) {
        // The length is clamped to the range 0 to b.length, so a negative or oversized maxLen
        // cannot throw.
        return b == null ? "" : new String(b, 0, Math.max(0, Math.min(maxLen, b.length)), ASCII);
    }

    /** Lower-case hex of at most the first maxLen bytes, two characters a byte; "" for null. */
    public static String bytesToHexStr(byte[] b, int maxLen) {
        if (b == null) {
            return "";
        }
        int len = Math.max(0, Math.min(maxLen, b.length));
        char[] out = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // High nibble, then low nibble: the byte 0xa5 (stored as -91) becomes "a5", and the &
            // 0xf drops the sign bits the shift brings in.
            out[i * 2] = HEX[(b[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[b[i] & 0xf];
        }
        return new String(out);
    }

    /** Dotted text of the first 4 bytes, e.g. "10.0.0.1"; "" when fewer than 4 bytes are given. */
    public static String IPv4ToStr(byte[] ip) {
        if (ip == null || ip.length < 4) {
            return "";
        }
        // Each byte is masked, so 192 (stored as -64) prints as 192.
        return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
    }

    /** The decimal number in str, or def when str is null or not a valid int. */
    public static int strToInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or
            // out-of-range text gives def.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- streams and arrays ----

    /** Reads exactly len bytes; throws IOException when the stream holds fewer. */
    public static byte[] readByte(ByteArrayInputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        readBytes(in, b, 0, len);
        return b;
    }

    /** Reads exactly len bytes into dst at off; throws IOException when the stream holds fewer. */
    public static void readBytes(ByteArrayInputStream in, byte[] dst, int off, int len) throws IOException {
        // A non-positive len reads nothing and returns without touching dst.
        if (len <= 0) {
            return;
        }
        // A ByteArrayInputStream returns everything it has in one read.
        if (in.read(dst, off, len) != len) {
            throw new IOException("stream too short: " + len + " bytes wanted");
        }
    }

    /** Same contents, as Arrays.equals: two nulls are equal. */
    public static boolean compare(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    // ---- TEA ----

        /**
     * TEA 加密, 与登录 SDK 的 cryptor 同一格式
     */
    public static byte[] encryptTea(byte[] data, byte[] key) {
        // Null data or a null key gives null without calling cryptor.
        if (data == null || key == null) {
            return null;
        }
        return cryptor.encrypt(data, 0, data.length, key);
    }
}
