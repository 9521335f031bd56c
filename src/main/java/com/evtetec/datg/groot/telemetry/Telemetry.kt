package com.evtetec.datg.groot.telemetry

import android.content.Context
import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.LogLevel
import com.evtetec.datg.groot.telemetry.api.TelemetryRequest
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Class used for capturing and driving events for client side telemetry.
 */
object Telemetry {

    private const val TAG = "Telemetry"

    private const val DEFAULT_TIMEOUT_SECONDS = 10L

    private var configValue: TelemetryConfiguration? = null

    val config: TelemetryConfiguration?
        get() = configValue

    private var contextValue: Context? = null

    val context: Context?
        get() = contextValue

    private var storageValue: TelemetryInternalStorage? = null

    internal val storage: TelemetryInternalStorage?
        get() = storageValue

    private val eventConsumer = PublishSubject.create<TelemetryEvent>()

    private var exceptionHandler: TelemetryExceptionHandler? = null

    private var readySubscription: Subscription? = null
    /**
     * BehaviorSubject replays its current value, so the listener added in initialize builds the
     * ready subscription as soon as it subscribes.
     */
    private val timeoutObserver = BehaviorSubject.create(DEFAULT_TIMEOUT_SECONDS)
    private val itemsAvailableObserver = BehaviorSubject.create(false)
    private val idleObserver = BehaviorSubject.create(true)

    val timeout: Long
        get() = timeoutObserver.value

    val itemsAvailable: Boolean
        get() = itemsAvailableObserver.value

    val idle: Boolean
        get() = idleObserver.value

    private var compositeSubscription: CompositeSubscription? = null

    internal var ioScheduler: Scheduler = Schedulers.io()

    // Single-threaded scheduler so delayed dispatches are not processed in parallel
    internal var timerScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Initializes the Telemetry object, setting up subscriptions for event handling.
     */
    private fun initialize() {
        // Clear any previous subscriptions
        compositeSubscription?.clear()
        compositeSubscription = CompositeSubscription()

        // Setup internal Telemetry event consumer for locally storing events
        compositeSubscription?.add(
                eventConsumer
                        .subscribeOn(ioScheduler)
                        .subscribe({ event ->
                            this.storageValue?.let {
                                // Events arriving after destroy, while storage is null, are
                                // discarded.
                                it.add(event)
                                // New file(s) to persist...set the items available flag
                                this.setItemsAvailable(true)
                            }
                        }, {
                            Groot.error(TAG, "Error locally persisting Telemetry events: ${it.message}")
                        })
        )

        // Setup timeout change listener
        compositeSubscription?.add(
                timeoutObserver
                        .subscribe { resetReadySubscription() }
        )
    }

    /**
     * Retrieves the list of pending telemetry events from storage, and dispatches them to the remote telemetry service.
     */
    internal fun dispatchPendingEvents() {
        val config = configValue
        val storage = storageValue
        if (config != null && storage != null) {
            // Marking busy drops the combined flag to false and blocks a second dispatch. The
            // empty, request-error and removal paths each set it back to true.
            setIdle(false)
            storage.retrievePendingEvents()
                    .subscribeOn(ioScheduler)
                    .subscribe({ files ->
                        writeToTelemetry(files, config.url)
                    }, {
                        setIdle(true)
                        Groot.error(TAG, "Error fetching pending Telemetry events: ${it.message}")
                    })
        }
    }

    internal fun removeFiles(files: List<String>) {
        storage?.let {
            try {
                it.remove(files)
                // If more files are pending, reset the flag to trigger the dispatch flow
                setItemsAvailable(it.hasPendingFiles())
                Groot.debug(TAG, "Telemetry local files removed. Dispatching completed.")
            } catch (error: Throwable) {
                Groot.error(TAG, "Error removing Telemetry files: ${error.message}")
            } finally {
                setIdle(true)
            }
        }
    }

    /**
     * Clears any pending event dispatch subscriptions and triggers the updates to be reset if any files are pending.
     */
    internal fun resetReadySubscription() {
        // Cancels any dispatch still waiting out the old delay, so a timeout change takes effect
        // right away.
        readySubscription?.unsubscribe()

        // Dispatch fires only when items are pending and no dispatch is running.
        // distinctUntilChanged keeps repeated setItemsAvailable(true) calls from scheduling extra
        // dispatches, and the delay defers each one, e.g. 10 seconds after the flags first line
        // up.
        readySubscription =
                Observable.combineLatest<Boolean, Boolean, Boolean>(itemsAvailableObserver, idleObserver,
                        { itemsAvailable, idle -> itemsAvailable && idle })
                .distinctUntilChanged()
                .filter { it }
                .delay(timeout, TimeUnit.SECONDS, timerScheduler)
                .subscribe {
                    Groot.debug(TAG, "Starting to dispatch pending Telemetry events...")
                    dispatchPendingEvents()
                }
    }

    private fun setConfig(config: TelemetryConfiguration) {
        this.configValue = config
    }

    private fun setContext(context: Context) {
        this.contextValue = context
    }

    internal fun setIdle(value: Boolean) {
        idleObserver.onNext(value)
    }

    internal fun setItemsAvailable(value: Boolean) {
        itemsAvailableObserver.onNext(value)
    }

    private fun setStorage(storage: TelemetryInternalStorage) {
        this.storageValue = storage
    }

    private fun setTimeout(value: Long) {
        timeoutObserver.onNext(value)
    }

    /**
     * Helper method used for attaching a global default exception handler to wrap the telemetry class.
     */
    private fun setupExceptionHandler() {
        Groot.debug(TAG, "Setting up telemetry exception handler")
        // The previous default handler is kept so destroy can restore it.
        val current = Thread.getDefaultUncaughtExceptionHandler()
        exceptionHandler = TelemetryExceptionHandler(if (current is TelemetryExceptionHandler) current.originalHandler else current)
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
    }

    /**
     * Performs the write to the remote Telemetry service.
     * @param files The files to write
     * @param url The target URL, as defined in the configuration
     */
    internal fun writeToTelemetry(files: List<TelemetryFileData>, url: String) {
        // Empty case, immediately clear flags as nothing is pending a dispatch
        if (files.isEmpty()) {
            setIdle(true)
            Groot.info(TAG, "No Telemetry events to write.")
            return
        }

        // Map file paths for tracking success check
        val filePaths = files.map { it.fullPath }

        TelemetryRequest.sendEvents(files, url)
                .subscribeOn(ioScheduler)
                .subscribe({
                    Groot.debug(TAG, "Telemetry request sent, cleaning local files...")
                    removeFiles(filePaths)
                }, {
                    setIdle(true)
                    Groot.error(TAG, "Error executing Telemetry request: ${it.message}")
                })
    }

    fun destroy() {
        // Reset state
        setTimeout(DEFAULT_TIMEOUT_SECONDS)
        readySubscription?.unsubscribe()
        compositeSubscription?.clear()
        contextValue = null
        storageValue = null
        configValue = null
        exceptionHandler?.let {
            Thread.setDefaultUncaughtExceptionHandler(it.originalHandler)
        }
        SessionManager.destroy()
    }

    fun enqueue(event: Event) {
        // The session sees every event, including a non-telemetry one, before it is rejected.
        SessionManager.onEvent(event)
        if (event is TelemetryEvent) {
            eventConsumer.onNext(event)
        } else {
            throw IllegalArgumentException("Telemetry can only process TelemetryEvents.")
        }
    }

    /**
     * Loads the configuration data needed for Telemetry
     * @param configuration The Telemetry configuration
     */
    fun load(configuration: TelemetryConfiguration) {
        Groot.debug(TAG) { "Loading Telemetry Configuration $configuration" }
        // Set config objects
        configValue = configuration
        contextValue = configuration.context
        configuration.sessionTimeout?.let { SessionManager.timeout = it }
        SessionManager.context = configuration.context
        storageValue = TelemetryInternalStorage(configuration.context, configuration.messageLimit)
        // The timeout is set before initialize so the replayed value is the configured one, not
        // the default.
        setTimeout(configuration.messageTimeout ?: DEFAULT_TIMEOUT_SECONDS)
        // initialize clears earlier subscriptions, so calling load again does not double the
        // consumers.
        initialize()
        setupExceptionHandler()
    }

    fun log(message: String, logLevel: LogLevel) = enqueue(LogEvent(message, logLevel).createEvent())
}
