/*
 * Persists telemetry events as one JSON file per event, in two private app directories split by
 * priority, and reads them back in batches. add names each file with a random UUID and records the
 * file's own absolute path in the payload, so callers can later pass those paths to remove once
 * the events are handled. retrievePendingEvents builds a batch of at most limit entries, taking
 * high-priority files first and topping up from low-priority ones.
 */
package com.evtetec.datg.groot.telemetry

import android.content.Context
import com.google.gson.GsonBuilder
import java.io.File
import java.util.UUID
import rx.Observable

internal class TelemetryInternalStorage(val context: Context, internal val limit: Int) {
    companion object {
        const val HIGH_PRIORITY_DIRECTORY = "telemetry_high"
        const val LOW_PRIORITY_DIRECTORY = "telemetry_low"
    }

    private val gson = GsonBuilder().create()
    /**
     * Reads the first limit entries in whatever order listFiles returns, which is unspecified, and
     * parses each one as TelemetryFileData.
     */
    private fun getFilesInPath(file: File, limit: Int): List<TelemetryFileData> {
        return file.listFiles()
                .take(limit)
                .map { f -> f.inputStream().reader().use { gson.fromJson(it, TelemetryFileData::class.java) } }
    }

    /**
     * getDir creates the directory on first access if it does not yet exist.
     */
    private val highPriorityBucket by lazy { context.getDir(HIGH_PRIORITY_DIRECTORY, Context.MODE_PRIVATE) }
    private val lowPriorityBucket by lazy { context.getDir(LOW_PRIORITY_DIRECTORY, Context.MODE_PRIVATE) }

    fun add(event: TelemetryEvent) {
        val file = File(
            when (event.priority) {
                TelemetryEvent.Priority.HIGH -> highPriorityBucket
                TelemetryEvent.Priority.LOW -> lowPriorityBucket
            }, UUID.randomUUID().toString())
        file.writeText(
                gson.toJson(
                        TelemetryFileData(
                                fullPath = file.absolutePath,
                                eventName = event.name,
                                event = event.properties
                        )
                )
        )
    }

    /**
     * Deletes all pending files from both priority buckets.
     */
    internal fun clearStorage() {
        for (pendingFile in highPriorityBucket.listFiles()) {
            pendingFile.delete()
        }
        for (pendingFile in lowPriorityBucket.listFiles()) {
            pendingFile.delete()
        }
    }

    fun hasPendingFiles() = highPriorityBucket.list().any() || lowPriorityBucket.list().any()

    fun remove(paths: List<String>) {
        paths.forEach { File(it).delete() }
    }

    fun retrievePendingEvents(): Observable<List<TelemetryFileData>> {
        // The work runs only when the Observable is subscribed. For example, with limit 10 and 7
        // high-priority files, at most 3 low-priority files are read.
        return Observable.fromCallable {
            val pendingEvents = mutableListOf<TelemetryFileData>()
            pendingEvents.addAll(getFilesInPath(highPriorityBucket, limit))

            val filesCount = pendingEvents.count()
            if (filesCount < limit) {
                pendingEvents.addAll(getFilesInPath(lowPriorityBucket, limit - filesCount))
            }

            pendingEvents
        }
    }
}
