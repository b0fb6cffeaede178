/*
 * Forwards warnings to the platform log under the caller's tag; the class cannot be instantiated.
 */
package com.tencent.base.debug;

import android.util.Log;

/**
 * Logging for the base library, written to android.util.Log.
 */
public final class Trace {

    private Trace() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
