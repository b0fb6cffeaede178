/*
 * Runs AbstractAsyncTask instances on a fixed pool of four threads and keeps a list of live tasks,
 * so they can be cancelled all at once or by tag. A task joins the list when queued and leaves it
 * through AbstractAsyncTask.onTaskEnded. The list is guarded by its own monitor.
 */
package com.tencent.snslib.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务队列
 */
public final class TaskManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final List<AbstractAsyncTask<?>> RUNNING = new ArrayList<AbstractAsyncTask<?>>();

    private TaskManager() {
    }

    public static void queue(final AbstractAsyncTask<?> task) {
        synchronized (RUNNING) {
            // 分几步执行的任务会再次排队
            if (!RUNNING.contains(task)) {
                RUNNING.add(task);
            }
        }
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // A task cancelled while still waiting in the pool queue is skipped instead of
                // run.
                if (!task.isEnded()) {
                    task.execute();
                }
            }
        });
    }

    /**
     * 取消所有排队和运行中的任务
     */
    public static void cancelAll() {
        List<AbstractAsyncTask<?>> tasks;
        synchronized (RUNNING) {
            // Cancels on a copy, outside the lock. cancel() calls remove(), which modifies
            // RUNNING, so iterating RUNNING directly would throw ConcurrentModificationException.
            tasks = new ArrayList<AbstractAsyncTask<?>>(RUNNING);
        }
        for (AbstractAsyncTask<?> task : tasks) {
            task.cancel();
        }
    }

    /**
     * 取消标签为 tag 的排队和运行中的任务
     */
    public static void cancelByTag(String tag) {
        List<AbstractAsyncTask<?>> tasks = new ArrayList<AbstractAsyncTask<?>>();
        synchronized (RUNNING) {
            for (AbstractAsyncTask<?> task : RUNNING) {
                // equals is called on tag, so tag must be non-null; tasks without a tag never
                // match.
                if (tag.equals(task.getTag())) {
                    tasks.add(task);
                }
            }
        }
        for (AbstractAsyncTask<?> task : tasks) {
            task.cancel();
        }
    }

    static void remove(AbstractAsyncTask<?> task) {
        synchronized (RUNNING) {
            RUNNING.remove(task);
        }
    }
}
