/*
 * Abstract source of pushed data: a subclass calls publish(), which wraps the object in a
 * PushEvent naming this provider and hands it to the PushManager singleton for dispatch.
 */
package com.tencent.snslib.connectivity.push;

/**
 * 推送来源; 注册到 {@link PushManager} 后开始, 注销时停止
 */
public abstract class PushProvider {

    public abstract String getProviderId();

    /**
     * Empty hook; the class comment ties it to registration with PushManager.
     */
    protected void onRegistered() {
    }

    protected void onUnregistered() {
    }

    protected void publish(Object data) {
        // A new event is built for every call, and the same provider instance is its source each
        // time.
        PushManager.getInstance().dispatch(new PushEvent(this, data));
    }
}
