/*
 * Holds the formatter and writer lists for each level, plus the strategy that runs log calls. Both
 * maps are rebuilt at construction so every key is a single-bit level, which lets Logger look them
 * up by one level. The two nested strategies either run a call under a lock or post it to a
 * dispatch queue. Both print a failure instead of rethrowing it.
 */
package com.evtetec.datg.groot

import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

class LoggerConfiguration(formatters: Map<LogLevel, List<Formatter>>,
                          writers: Map<LogLevel, List<Writer>>,
                          val executionMethod: ExecutionMethod) {

    val formatters = restructureMapValuesPerBitBasedLogLevel(formatters)
    val writers = restructureMapValuesPerBitBasedLogLevel(writers)

    private fun <T> restructureMapValuesPerBitBasedLogLevel(values: Map<LogLevel, List<T>>): Map<LogLevel, List<T>> {
        val resultMap = mutableMapOf<LogLevel, List<T>>()

        // For each of bits 0 to 30, this joins the lists of every entry whose mask has that bit,
        // in the input map's order. For example, {DEBUG or INFO: [a], INFO: [b]} gives DEBUG to
        // [a] and INFO to [a, b]. A bit with no values gets no key.
        for (i in 0..30) {
            val bitmask = 1.shl(i)
            values.filter { it.key.bitmask.and(bitmask) > 0 }
                    .flatMap { it.value }
                    .takeIf { it.any() }
                    ?.let { resultMap[LogLevel(bitmask)] = it }
        }

        return resultMap
    }

    class SynchronousExecution(private val lock: Lock) : ExecutionMethod {

        override fun execute(function: () -> Unit) {
            // The lock keeps calls from running at the same time. Any throwable from the block is
            // printed and swallowed, so it never reaches the logging caller.
            lock.withLock {
                try {
                    function()
                } catch (throwable: Throwable) {
                    println("Error on synchronous log call: $throwable" +
                            " message: ${throwable.message}")
                }
            }
        }
    }

    class AsynchronousExecution(private val queue: DispatchQueue) : ExecutionMethod {

        override fun execute(function: () -> Unit) {
            // An error from the queued block goes to onError through the subscription, and the
            // success callback does nothing.
            queue.async(function)
                    .subscribe({ }, { this.onError(it) })
        }

        private fun onError(throwable: Throwable) {
            println("Error on asynchronous log call: $throwable" +
                    " message: ${throwable.message}")
        }
    }

    interface ExecutionMethod {
        fun execute(function: () -> Unit)
    }
}
