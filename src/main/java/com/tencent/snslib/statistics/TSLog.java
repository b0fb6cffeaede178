/*
 * Writes every message under one fixed tag through android.util.Log. Arguments are formatted as
 * the class comment describes, and the stack trace of a trailing Throwable is appended.
 */
package com.tencent.snslib.statistics;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * 日志: 第一个参数是格式(含 % 时按 String.format 填入其余参数, 否则其余参数接在后面); 最后一个参数是异常时一并输出
 */
public final class TSLog {

    private static final String TAG = "LoverZone";

    private TSLog() {
    }

    public static void v(String fmt, Object... args) {
        log(Log.VERBOSE, fmt, args);
    }

    public static void d(String fmt, Object... args) {
        log(Log.DEBUG, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        log(Log.INFO, fmt, args);
    }

    public static void w(String fmt, Object... args) {
        log(Log.WARN, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, fmt, args);
    }

    private static void log(int priority, String fmt, Object[] args) {
        Throwable t = null;
        // A trailing Throwable is split off first so it never reaches String.format. For example,
        // w("store %s failed", file, e) formats with file alone, then adds e's stack trace on a
        // new line.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        // String.valueOf means a null format prints as "null" instead of throwing.
        String msg = String.valueOf(fmt);
        if (args.length > 0) {
            try {
                // If formatting fails, the arguments are appended instead. For example, "%d" with
                // the argument "abc" throws IllegalFormatConversionException, and the message
                // becomes "%d abc". With no arguments the format is used as-is, so a lone % never
                // reaches String.format.
                msg = msg.contains("%") ? String.format(msg, args) : msg + " " + join(args);
            } catch (IllegalFormatException e) {
                msg = msg + " " + join(args);
            }
        }
        Log.println(priority, TAG, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // Arguments are joined with single spaces. An argument that prints as empty leaves the
            // builder empty, so the next argument gets no leading space.
            sb.append(sb.length() == 0 ? "" : " ").append(arg);
        }
        return sb.toString();
    }
}
