/*
 * Receives both the previous and the new NetworkState on each connectivity change.
 */
package com.tencent.base.os.info;

/**
 * Told by Device.Network about connectivity changes, on the main thread.
 */
public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkState lastState, NetworkState currentState);
}
