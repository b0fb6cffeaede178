/*
 * Reports whether the device currently has a connected network by asking Device.Network.
 */
package com.tencent.snslib.util;

import com.tencent.base.os.Device;

/**
 * 网络工具
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return 有连上的网络
     */
    public static boolean isNetworkAvailable() {
        return Device.Network.isAvailable();
    }
}
