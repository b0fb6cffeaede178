/*
 * Keeps push providers by id and listeners ordered by priority, and hands each push to the
 * matching listeners in that order. Providers are told when they are registered or removed, and
 * listeners may be limited to one provider id. dispatch walks a snapshot of the listener list, so
 * listeners can add or remove themselves while a push is delivered. Delivery stops at the first
 * listener that consumes the push on the calling thread.
 */
package com.tencent.snslib.connectivity.push;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 把推送来源的事件按优先级(大的先)分给监听
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /**
     * One registration: the listener, its priority and an optional provider filter.
     */
    private static class Entry {
        final PushListener listener;
        final int priority;
        final String providerId;

        Entry(PushListener listener, int priority, String providerId) {
            this.listener = listener;
            this.priority = priority;
            this.providerId = providerId;
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Entry> mListeners = new ArrayList<Entry>();
    private final HashMap<String, PushProvider> mProviders = new HashMap<String, PushProvider>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * 注册推送来源; 同一 id 已注册时不变
     */
    public void registerPushProvider(PushProvider provider) {
        synchronized (mProviders) {
            if (mProviders.containsKey(provider.getProviderId())) {
                return;
            }
            mProviders.put(provider.getProviderId(), provider);
        }
        // Called outside the lock, so the callback can call back into the manager without
        // mProviders held.
        provider.onRegistered();
    }

    public void unRegisterPushProvider(String providerId) {
        PushProvider provider;
        synchronized (mProviders) {
            provider = mProviders.remove(providerId);
        }
        if (provider != null) {
            // Only a provider that was actually registered gets onUnregistered.
            provider.onUnregistered();
        }
    }

    public void addPushListener(PushListener listener, int priority) {
        addPushListener(listener, priority, null);
    }

    /**
     * @param providerId 只接收这个来源的推送; null 为全部
     */
    public void addPushListener(PushListener listener, int priority, String providerId) {
        synchronized (mListeners) {
            // Removing first means a listener appears only once; adding it again moves it to the
            // new priority.
            removePushListener(listener);
            int at = 0;
            // Inserts after every entry of equal or higher priority, so equal priorities keep
            // registration order. Example: with priorities [10, 5, 5], adding 5 goes to index 3
            // and adding 7 goes to index 1.
            while (at < mListeners.size() && mListeners.get(at).priority >= priority) {
                at++;
            }
            mListeners.add(at, new Entry(listener, priority, providerId));
        }
    }

    public void removePushListener(PushListener listener) {
        synchronized (mListeners) {
            // Walks backwards so a removal does not shift entries still to be checked.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                if (mListeners.get(i).listener == listener) {
                    mListeners.remove(i);
                }
            }
        }
    }

    /**
     * 要求在主线程处理的监听若不在主线程上, 推送转到主线程交给它, 不能再消费
     */
    void dispatch(final PushEvent event) {
        List<Entry> entries;
        synchronized (mListeners) {
            // The copy is taken under the lock so delivery runs without holding it.
            entries = new ArrayList<Entry>(mListeners);
        }
        String providerId = event.getPushProvider().getProviderId();
        // Checked once, on the calling thread, before the loop.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Entry entry : entries) {
            // Listeners bound to another provider are skipped; a null filter accepts every
            // provider.
            if (entry.providerId != null && !entry.providerId.equals(providerId)) {
                continue;
            }
            if (!entry.listener.test(event)) {
                continue;
            }
            if (entry.listener.shouldPostToMainThread() && !onMain) {
                // The posted call's return value is ignored, and the loop goes on to
                // lower-priority listeners.
                mMain.post(new Runnable() {
                    public void run() {
                        entry.listener.onPushReceived(event);
                    }
                });
            } else if (entry.listener.onPushReceived(event)) {
                // A true result on this thread stops delivery to all lower-priority listeners.
                return;
            }
        }
    }
}
