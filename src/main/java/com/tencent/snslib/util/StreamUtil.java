package com.tencent.snslib.util;

import java.io.Closeable;
import java.io.IOException;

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
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
