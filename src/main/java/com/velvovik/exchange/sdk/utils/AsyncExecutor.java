/*
 * Holds one thread pool, built when the class loads, and returns that same instance from every
 * getExecutor call, so all callers share its threads and its task queue.
 */
package com.velvovik.exchange.sdk.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncExecutor {

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private static final RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 10;
    /**
     * Unbounded, so it never fills and the pool never grows past CORE_POOL_SIZE threads;
     * MAX_POOL_SIZE and the 60-second keep-alive have no effect while tasks are being accepted.
     */
    private static final BlockingQueue taskQueue = new LinkedBlockingQueue();
    private static final ExecutorService executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            60, keepAliveUnit,
            taskQueue, rejectedExecutionHandler);

    public static synchronized ExecutorService getExecutor() {
        return executor;
    }

}
