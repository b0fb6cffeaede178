/*
 * Null-or-empty checks for text, arrays, collections and files, each treating null the same as
 * empty.
 */
package com.tencent.snslib.util;

import java.io.File;
import java.util.Collection;

/**
 * 空值检查
 */
public final class Checker {

    private Checker() {
    }

    /**
     * 文字, 例如输入框的内容
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return 文件不存在或为空
     */
    public static boolean isEmpty(File file) {
        // A directory or a missing path fails isFile, so it counts as empty, just like a
        // zero-length file.
        return file == null || !file.isFile() || file.length() == 0;
    }
}
