/*
 * Immutable pair of the provider that produced a push and its payload; PushManager filters
 * listeners by that provider's id.
 */
package com.tencent.snslib.connectivity.push;

/**
 * 一次推送: 来源和数据
 */
public class PushEvent {

    private final PushProvider mProvider;
    private final Object mData;

    public PushEvent(PushProvider provider, Object data) {
        mProvider = provider;
        mData = data;
    }

    public PushProvider getPushProvider() {
        return mProvider;
    }

    public Object getData() {
        return mData;
    }
}
