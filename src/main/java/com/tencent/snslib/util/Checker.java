package com.tencent.snslib.util;

/**
 * 空值检查
 */
public final class Checker {

    private Checker() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
