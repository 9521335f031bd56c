/*
 * Keeps one current session id and rotates it after a period without telemetry. Setting context
 * opens persistent storage and starts a session. newSession lazily runs initialize, emits END for
 * the old id and START for a freshly generated one on sessionUpdateObserver, persists the new id,
 * then pushes a trigger into the event stream. onEvent feeds the same stream, and each qualifying
 * event restarts the timeout countdown. destroy unsubscribes and clears the id and context, so the
 * next context assignment starts over.
 */
package com.evtetec.datg.groot.telemetry

import android.content.Context
import android.provider.Settings

import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.kyln.KylnInternalStorage

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import rx.Observable
import rx.Scheduler
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

internal object SessionManager {

    /**
     * 1800000 ms is 30 minutes. The timeout is read only when initialize builds the interval, so a
     * change takes effect at the next initialize.
     */
    private val DEFAULT_TIMEOUT_MS = 1800000L
    private val PERSISTENCE_FILE_NAME = "telemetry_persistence_file_name"
    private val SESSION_ID = "telemetry_session_id"
    private val TAG = "SessionManager"

    internal var timeout: Long = DEFAULT_TIMEOUT_MS

    private lateinit var compositeSubscription: CompositeSubscription
    private val sessionUpdateSubject = PublishSubject.create<SessionState>()

    /**
     * Assigning a non-null context replaces the storage and starts a new session; assigning null
     * only clears the field.
     */
    internal var context: Context? by Delegates.observable<Context?>(null) { _, _, _ ->
        if(context != null) {
            storage = KylnInternalStorage(PERSISTENCE_FILE_NAME, context!!)
            newSession()
        }
    }
    internal var scheduler: Scheduler = Schedulers.computation()
    private val eventConsumer = PublishSubject.create<Event>()
    private var intervalObservable :  Observable<Long> = Observable.interval(timeout, TimeUnit.MILLISECONDS, scheduler)
    /**
     * Pushed at stream start and by refreshSessionTimeout. Its empty name passes the api_event
     * filter, so it restarts the countdown just like a real event.
     */
    private val triggerEvent = object : TelemetryEvent("", mutableMapOf(), TelemetryEvent.Priority.HIGH) {
    }

    /**
     * share lets several subscribers use a single upstream subscription to the subject.
     */
    val sessionUpdateObserver: Observable<SessionState> = sessionUpdateSubject.asObservable().share()

    var sessionId: String? = null
        private set

    private var storage: KylnInternalStorage? = null

    private var isInitialized = false

    // MD5 of the android id plus the current time, hex-encoded
    private fun generateSessionId(): String? {
        var sessionId: String? = null
        context?.apply {
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val timestamp = System.currentTimeMillis()
            val result = androidId + timestamp

            // Falls back to the platform default charset only if the UTF-8 lookup throws.
            var bytes = try {
                result.toByteArray(Charset.forName("UTF-8"))
            } catch (ex: UnsupportedEncodingException) {
                result.toByteArray()
            }

            try {
                var hex = "0123456789abcdef".toCharArray()
                val digest = MessageDigest.getInstance("MD5")
                digest.update(bytes)
                bytes = digest.digest()

                // An MD5 digest is 16 bytes, which gives 32 hex characters, so the loop stops
                // after index 15. The 0xf masks keep sign-extended bytes in range: 0x3C becomes
                // '3','c', and -1 becomes 'f','f'.
                val hexChars = CharArray(32)

                var j = 0
                var i = 0
                while (true) {
                    hexChars[j++] = hex[bytes[i].toInt() ushr 4 and 0xf]
                    hexChars[j++] = hex[bytes[i].toInt() and 0xf]
                    if (i == 15) {
                        break
                    }

                    i++
                }
                sessionId = String(hexChars)
            } catch (ex: Exception) {
                Groot.error(TAG, "Error generating new session id: " + ex.message)
            }
        }
        return sessionId
    }

    private fun initialize() {
        Groot.info(TAG, "initialize")

        intervalObservable = Observable.interval(timeout, TimeUnit.MILLISECONDS, scheduler)

        // Drops any earlier pipeline first, so re-initializing never leaves two countdowns
        // running.
        if (this::compositeSubscription.isInitialized) compositeSubscription.unsubscribe()

        // Restores the last persisted id, so the first newSession can emit END for it.
        sessionId = storage?.get(SESSION_ID, String::class.java)

        // every non-api telemetry event restarts the timeout; when it runs out a new session starts
        compositeSubscription = CompositeSubscription()
        // debounce collapses events within one second into a single restart. switchMap then
        // cancels the previous interval. With the default timeout, a new session starts about 30
        // minutes and one second after the last event, and again every 30 minutes while nothing
        // arrives.
        compositeSubscription.add(
                eventConsumer.
                    startWith(triggerEvent).
                    onBackpressureDrop().
                    filter{ it is TelemetryEvent && it.name != "api_event" }.
                    debounce(1, TimeUnit.SECONDS, scheduler).
                    switchMap {
                        intervalObservable.
                            observeOn(scheduler).
                            doOnNext {
                                newSession()
                            }
                    }.
                    subscribe({},
                        {e->
                            Groot.error(TAG, "Error refreshing session: ${e.message} ")
                        })
        )

        isInitialized = true
    }

    @Synchronized
    fun newSession() {
        Groot.debug(TAG, "newSession")
        // Runs the lazy setup inside this synchronized call, so the pipeline exists before the
        // trigger below is pushed.
        if (!isInitialized) initialize()

        if (sessionId != null){
            sessionUpdateSubject.onNext(SessionState(SessionEvent.Type.END, sessionId!!))
        }

        // If context is null or hashing fails, sessionId becomes null. Nothing is then stored or
        // announced, and the next rotation emits no END.
        sessionId = generateSessionId()

        if (sessionId != null) {
            storage?.put(SESSION_ID, sessionId!!)
            sessionUpdateSubject.onNext(SessionState(SessionEvent.Type.START, sessionId!!))
        }

        refreshSessionTimeout()
    }

    @Synchronized
    internal fun destroy() {
        if (this::compositeSubscription.isInitialized) compositeSubscription.unsubscribe()

        isInitialized = false

        sessionId = null

        // Cleared last; the context observer ignores null, so no new session starts here.
        context = null
    }

    @Synchronized
    internal fun  onEvent(event: Event) {
        // Synchronized so that the subject receives onNext calls one at a time.
        eventConsumer.onNext(event)
    }

    @Synchronized
    fun refreshSessionTimeout() {
        eventConsumer.onNext(triggerEvent)
    }
}
