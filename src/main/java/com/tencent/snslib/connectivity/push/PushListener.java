/*
 * Callback that PushManager consults for each push in priority order.
 */
package com.tencent.snslib.connectivity.push;

/**
 * 推送监听
 */
public interface PushListener {

    /**
     * @return 是否处理这个推送
     */
    boolean test(PushEvent event);

    /**
     * When true and the push arrives off the main thread, onPushReceived runs later on the main
     * thread, and its result cannot stop delivery.
     */
    boolean shouldPostToMainThread();

    /**
     * @return true 时推送被消费, 不再交给优先级更低的监听
     */
    boolean onPushReceived(PushEvent event);
}
