/*
 * Converts JCE structs to and from byte arrays, with UTF-8 as the server encoding. encodeWup
 * installs a handler that logs buffer errors raised while writing and stores a description in the
 * shared lastError. getLastError later hands that text out and clears it, and both sides lock on
 * the class so the handoff holds across threads.
 */
package com.tencent.wns.util;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.OnIllegalArgumentException;
import com.tencent.wns.debug.WnsLog;

import java.nio.ByteBuffer;

public class WupTool {

    private final static String ENCODE_CODE = "UTF-8";
    private static String lastError = null;

    public static byte[] encodeWup(final JceStruct struct) {
        if (struct == null) {
            return null;
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(ENCODE_CODE);
        // Errors reported here never reach the caller of encodeWup directly; they are only visible
        // through getLastError.
        os.setExceptionHandler(new OnIllegalArgumentException(){
            @Override
            public void onException(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen) {
                WnsLog.e("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen, e);
                synchronized (WupTool.class) {
                    lastError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldLen + " newLen = " + newLen;
                }
            }
        });
        struct.writeTo(os);
        return os.toByteArray();
    }

    /**
     * The class needs an accessible no-argument constructor; if reflection fails, the exception is
     * dropped and null is returned, just as for null or empty input. Runtime exceptions from
     * readFrom are not caught.
     */
    public static <T extends JceStruct> T decodeWup(Class<T> clazz, byte[] datas) {
        T t = null;
        if (datas == null || datas.length <= 0)
            return t;
        try {
            t = clazz.newInstance();
            JceInputStream is = new JceInputStream(datas);
            is.setServerEncoding(ENCODE_CODE);
            t.readFrom(is);
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return t;
    }

    /**
     * Each stored error is returned once; with none pending the result is a single space, never
     * null.
     */
    public static String getLastError() {
        String error = null;
        synchronized (WupTool.class) {
            error = lastError;
            lastError = null;
            if (error == null) {
                error = " ";
            }
        }
        return error;
    }
}
