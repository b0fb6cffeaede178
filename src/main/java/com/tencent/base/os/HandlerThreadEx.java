/*
 * Keeps one started HandlerThread together with a Handler and a Messenger bound to its looper, so
 * posted work and sent messages all run one at a time on that thread. Messages are passed to the
 * callback. The Messenger lets other processes send messages to the same handler. stop() ends the
 * looper, after which the handler can no longer be used.
 */
package com.tencent.base.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

/**
 * A HandlerThread that is started at once, with a Handler (and a Messenger on it) that passes
 * messages to the given callback.
 */
public class HandlerThreadEx {

    private final HandlerThread thread;
    private final Handler handler;
    private final Messenger messenger;

    /**
     * @param daemon whether the thread is a daemon thread
     * @param priority an android.os.Process thread priority, 0 for the default
     * @param callback receives the messages; may be null for a thread that only runs posts
     */
    public HandlerThreadEx(String name, boolean daemon, int priority, Handler.Callback callback) {
        thread = new HandlerThread(name, priority);
        thread.setDaemon(daemon);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive and otherwise waits until the looper is ready.
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        messenger = new Messenger(handler);
    }

    public Handler getHandler() {
        return handler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /** Quits the looper: pending messages are dropped and later posts are refused. */
    public void stop() {
        thread.quit();
    }
}
