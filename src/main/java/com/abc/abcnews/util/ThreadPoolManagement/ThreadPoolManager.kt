package com.abc.abcnews.util.ThreadPoolManagement

import android.os.Process
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolManager private constructor() {
    private val CORE_POOL_SIZE = 8
    private val MAX_POOL_SIZE = 8

    private val mBackgroundTasks: ThreadPoolExecutor
    private val mScheduledTasks: ScheduledThreadPoolExecutor
    private val mMainThreadExecutor: Executor


    init {
        val priorityThreadFactory = PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND)
        // Core and max are both 8 and the queue is unbounded, so at most 8 threads ever run and
        // extra tasks wait in the queue. The 60-second keep-alive only affects threads above core
        // size, so none time out.
        mBackgroundTasks = ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 60, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), priorityThreadFactory)
        // The scheduled pool shares the factory, so its threads also run at background priority.
        mScheduledTasks = ScheduledThreadPoolExecutor(CORE_POOL_SIZE, priorityThreadFactory)
        mMainThreadExecutor = MainThreadExecutor
    }

    /**
     * This method supports queued background tasks.
     *
     * @return [ThreadPoolExecutor] which supports the way you can run the tasks
     */
    fun forBackgroundTask(): ThreadPoolExecutor {
        return mBackgroundTasks
    }

    /**
     * This method supports scheduled tasks.
     *
     * @return [ScheduledExecutorService] which supports only scheduled tasks
     */
    fun forScheduledTasks(): ScheduledExecutorService {
        return mScheduledTasks
    }

    companion object Instance {

        /**
         * Returns the [ThreadPoolManager]
         *
         * @return the singleton instance of this class
         */
        val instance: ThreadPoolManager
            get() = sInstance

        /**
         * Built once, when the companion object is first used.
         */
        private val sInstance = ThreadPoolManager()
    }
}
