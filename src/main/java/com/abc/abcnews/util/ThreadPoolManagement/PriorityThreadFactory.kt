package com.abc.abcnews.util.ThreadPoolManagement

import android.os.Process
import android.util.Log
import java.util.concurrent.ThreadFactory

class PriorityThreadFactory
/**
 * This ThreadFactory can set thread priority for newly created threads.
 * @param mThreadPriority - a thread priority
 */
    (val mThreadPriority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable?): Thread {
        val wrapperRunnable = Runnable {
            try {
                // This runs inside the new thread because this call sets the priority of the
                // calling thread. A failure is only logged, and the task still runs.
                Process.setThreadPriority(mThreadPriority)
            } catch (t: Throwable) {
                Log.e(PriorityThreadFactory::class.java.simpleName,
                        "Could not set priority to: " + mThreadPriority)
            }

            runnable!!.run()
        }
        return Thread(wrapperRunnable)
    }
}
