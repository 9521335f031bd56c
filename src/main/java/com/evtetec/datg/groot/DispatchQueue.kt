/*
 * Wraps a function in an RxJava Observable and chooses where it runs. SYNCHRONIZED uses this
 * queue's single-thread executor and CONCURRENT uses its cached thread pool.
 */
package com.evtetec.datg.groot

import java.util.concurrent.Executors
import rx.Observable
import rx.schedulers.Schedulers

class DispatchQueue(val name: String, val concurrencyMode: ConcurrencyMode) {

    private val concurrentScheduler = Schedulers.from(Executors.newCachedThreadPool())
    private val queueScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    enum class ConcurrencyMode {
        SYNCHRONIZED, CONCURRENT
    }

    private fun runAsync(function: () -> Unit): Observable<Unit> {
        // fromCallable defers the call until subscription, so nothing runs when async returns.
        return Observable.fromCallable { function() }
    }

    private fun runSynchronized(function: () -> Unit): Observable<Unit> {
        // The lock covers only building the Observable, not running the function; one-at-a-time
        // order in SYNCHRONIZED mode comes from the single-thread scheduler.
        return synchronized(this) {
            runAsync(function)
        }
    }

    fun async(function: () -> Unit): Observable<Unit> {
        return when (concurrencyMode) {
            ConcurrencyMode.SYNCHRONIZED -> runSynchronized(function).subscribeOn(queueScheduler)
            ConcurrencyMode.CONCURRENT -> runAsync(function).subscribeOn(concurrentScheduler)
        }
    }

    override fun toString(): String {
        return "DispatchQueue(${name}, ${concurrencyMode})"
    }
}
