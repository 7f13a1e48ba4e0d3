package com.velvovik.sdk.base

import android.os.HandlerThread
import android.os.Looper
import com.velvovik.internal.threads.NamedThread
import com.velvovik.internal.threads.ThreadJobHandler
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's threads: the main thread, one background looper for posted jobs, a work executor for
 * tasks and an IO executor for network calls.
 *
 * Delayed posts return a CASJob handle, or null for delays under 50 ms, which are not tracked.
 */
object CASHandler {

    internal val mainHandler = ThreadJobHandler(Looper.getMainLooper())

    /**
     * One thread, so posted jobs run one at a time in posting order.
     */
    private val backgroundHandler = ThreadJobHandler(
        HandlerThread("CAS.Handler").apply { start() }.looper
    )

    /**
     * Two threads with an unbounded queue: extra tasks wait instead of being rejected, and idle
     * threads end after 30 seconds.
     */
    private val workExecutor = ThreadPoolExecutor(
        2, 2, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory("CAS.Work")
    ).apply { allowCoreThreadTimeOut(true) }

    /**
     * Its core size is the number of network calls that may run at once.
     */
    val ioExecutor = ThreadPoolExecutor(
        4, 4, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory("CAS.IO")
    ).apply { allowCoreThreadTimeOut(true) }

    val isMainThread: Boolean
        get() = Looper.myLooper() === Looper.getMainLooper()

    /**
     * Posts the task to the background looper.
     */
    fun post(task: Runnable) {
        backgroundHandler.post(task)
    }

    fun post(delayMillis: Int, task: Runnable): CASJob? = backgroundHandler.postJob(delayMillis, task)

    /**
     * Posts the task to the main thread.
     */
    fun main(task: Runnable) {
        mainHandler.post(task)
    }

    fun main(delayMillis: Int, task: Runnable): CASJob? = mainHandler.postJob(delayMillis, task)

    fun work(task: Runnable) {
        workExecutor.execute(task)
    }

    fun postIO(task: Runnable) {
        ioExecutor.execute(task)
    }

    /**
     * Runs the block on the work executor and waits for its result for at most timeLimitMillis;
     * returns null when the time runs out.
     */
    fun <T> await(timeLimitMillis: Int, block: () -> T): T? {
        val task = FutureTask(Callable(block))
        workExecutor.execute(task)
        return try {
            // Blocks the calling thread; an exception of the block comes out as
            // ExecutionException, and only a timeout gives null.
            task.get(timeLimitMillis.toLong(), TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            // Cancelled without interrupt: a block that is already running keeps going and its
            // result is dropped.
            task.cancel(false)
            null
        }
    }

    private fun threadFactory(name: String): ThreadFactory {
        val counter = AtomicInteger()
        // Threads are numbered from 1 in each pool, for example CAS.Work-1.
        return ThreadFactory { runnable -> NamedThread(runnable, name + "-" + counter.incrementAndGet(), null) }
    }
}
