/*
 * Stand-in for the sign-in SDK's tools, written for this project: its log settings and byte
 * helpers.
 */
package oicq.wlogin_sdk.tools;

public class util {

    public static int LOG_LEVEL;
    public static LogCallBack LCB;

    public static int buf_to_int32(byte[] buf, int off) {
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8)
                | (buf[off + 3] & 0xff);
    }

    public static int buf_to_int8(byte[] buf, int off) {
        return buf[off] & 0xff;
    }
}
