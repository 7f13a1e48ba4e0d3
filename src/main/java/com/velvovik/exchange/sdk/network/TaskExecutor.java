/*
 * Gives the process one lazily built thread pool behind a singleton, and runs each submitted
 * runnable on it.
 */
package com.velvovik.exchange.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

  private static volatile TaskExecutor instance;
  private static ExecutorService executor;

  private TaskExecutor() {

  }

  public static TaskExecutor getInstance(){
    // Double-checked locking with a volatile field means other threads see a fully built instance.
    if (instance == null) {
      synchronized (TaskExecutor.class) {
        if (instance == null) {
          instance = new TaskExecutor();
        }
      }
    }
    return instance;
  }

  public synchronized ExecutorService getExecutor() {
    if (executor == null) {
      // Extra threads beyond the processor count start only once 50 tasks are queued. When the
      // pool has twice the processor count and the queue is full, the calling thread runs the task
      // itself.
      executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
              Runtime.getRuntime().availableProcessors() * 2, 60,
              TimeUnit.SECONDS, new LinkedBlockingQueue<>(50),
              new ThreadPoolExecutor.CallerRunsPolicy());
    }
    return executor;
  }

  public void execute(Runnable runnable){
    // The returned Future is discarded, so an exception thrown by the runnable stays inside it.
    getExecutor().submit(runnable);
  }

}
