package com.elnora.ydh.agents.utils.simple;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private ExecutorService shortPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The pool for short tasks such as uploads: created once and shared, its threads end when
     * idle.
     */
    public synchronized ExecutorService createShortPool() {
        if (shortPool == null) {
            // Core and maximum are both 3 and the queue is unbounded, so at most three tasks run
            // at once, the rest wait, and none are rejected while the pool runs.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // Core threads also end after 30 s idle, so an unused pool holds no threads.
            pool.allowCoreThreadTimeOut(true);
            shortPool = pool;
        }
        return shortPool;
    }
}
