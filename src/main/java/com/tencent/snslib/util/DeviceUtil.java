/*
 * Reads the display metrics, screen size in pixels and density, from the context's current
 * resources.
 */
package com.tencent.snslib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * @return 屏幕的尺寸和密度
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
