/*
 * Runs each submitted Runnable on the Android main thread by posting it to a handler bound to the
 * main looper.
 */
package com.abc.abcnews.util.ThreadPoolManagement

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object MainThreadExecutor : Executor{
    private val handler:Handler

    init {
        handler = Handler(Looper.getMainLooper())
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }

}
