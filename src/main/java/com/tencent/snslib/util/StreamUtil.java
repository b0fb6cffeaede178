/*
 * Closes any Closeable through DataUtils.closeDataObject, so callers in finally blocks need no
 * null check or try/catch.
 */
package com.tencent.snslib.util;

import com.tencent.base.util.DataUtils;

import java.io.Closeable;

/**
 * 流工具
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * 关闭流, 忽略 null 和关闭时的异常
     */
    public static void closeStream(Closeable stream) {
        DataUtils.closeDataObject(stream);
    }
}
