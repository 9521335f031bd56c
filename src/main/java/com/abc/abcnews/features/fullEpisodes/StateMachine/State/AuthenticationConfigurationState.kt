/*
 * Fetches the remote configuration when the state is entered, then moves the machine on according
 * to the result. didEnter calls setupConfiguration, which reads the URL and version from
 * preferences and initializes ConfigurationManager on an IO thread. The outcome is handled on the
 * main thread. On completion, telemetry is set up from the fetched analytics and the
 * initialization state is entered; on error, the failed state is entered. Only those two states
 * are accepted as next states, and the base class logs its entry once the request has only been
 * started.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import android.content.Context
import android.util.Log
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.util.AbcPreferences
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.LoggerConfiguration
import com.evtetec.datg.groot.telemetry.Environment
import com.evtetec.datg.groot.telemetry.TelemetryConfiguration
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.rocket.Response
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.KClass
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/*
 * AdobePass StateMachine State
 *
 * The configuration state initializes the configuration service. When this state
 * is entered into, the configuration is requested with the stored URL and version.
 * Upon success, the state machine moves to the initialization state. Otherwise,
 * the failed state is entered.
 */
class AuthenticationConfigurationState(private val applicationContext: Context) : AuthenticationBaseState("Authentication Configuration") {

    /**
     * Assigned again on every entry, from preferences. Reading it before the first entry would
     * throw, because it is lateinit.
     */
    private lateinit var CONFIGURATION_URL: String

    private lateinit var VERSION: String

    private val ABC_BRAND = Brand.ABC

    private val DEVICE_ID = "002"

    private val ADOBE_PASS_CONFIG_OBSERVER = "AdobePassConfigObserver"

    private val TELEMETRY_SUITE = "telemetry"

    private fun setupConfiguration() {

        CONFIGURATION_URL = AbcPreferences.getFullEpisodesConfigUrl(applicationContext)
        VERSION = AbcPreferences.getFullEpisodesVersion(applicationContext)

        // The work is subscribed on the IO scheduler so it stays off the calling thread. Results
        // are observed on the main thread, so the state changes below run there.
        ConfigurationManager.initialize(CONFIGURATION_URL, ABC_BRAND, DEVICE_ID, VERSION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response> {
                    override fun onCompleted() {
                        Log.v(ADOBE_PASS_CONFIG_OBSERVER, "Configuration Completed!")
                        // Telemetry is set up from the freshly fetched analytics before the
                        // initialization state is entered.
                        loadTelemetry()
                        // stateMachine stays null until a machine assigns it. When it is null, the
                        // transition is skipped without any error.
                        stateMachine?.let {
                            StateUtil.enterState(AuthenticationInitializationState::class, it)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // A null throwable is logged with placeholder text instead of a message.
                        Log.e(ADOBE_PASS_CONFIG_OBSERVER, "Error on Configuration: ${e?.localizedMessage ?: "Error is Null"}")
                        stateMachine?.let { StateUtil.enterState(AuthenticationFailedState::class, it) }
                    }

                    // onNext only logs. The transition waits for onCompleted, so a stream that
                    // emits but never completes leaves the machine in this state.
                    override fun onNext(t: Response?) {
                        Log.v(ADOBE_PASS_CONFIG_OBSERVER, "Configuration Initiated")
                    }
                })
    }

    /**
     * The video platform's telemetry goes where the configuration's "telemetry" analytics suite
     * says, when that suite is enabled; events logged before this are sent then.
     */
    private fun loadTelemetry() {
        // If the analytics map is missing or has no "telemetry" entry, telemetry is not loaded.
        val suite = ConfigurationManager.analytics?.get(TELEMETRY_SUITE) ?: return
        val url = suite.url
        if (suite.enabled && !url.isNullOrEmpty()) {
            // A timeout that is not positive is passed as null. For example, 0 or -1 becomes null,
            // while 30 stays 30.
            val timeout = if (suite.timeout > 0) suite.timeout else null
            // Each load creates a new ReentrantLock for synchronous logger execution.
            Groot.load(listOf(TelemetryConfiguration(applicationContext, url, Environment.PROD, messageTimeout = timeout)),
                    LoggerConfiguration.SynchronousExecution(ReentrantLock()))
        }
    }

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        setupConfiguration()
        return super.didEnter(previousState)
    }

    /**
     * @suppress
     */
    override fun isValidNextState(stateClass: KClass<out State>): Boolean {
        // Any other class is refused, including this state itself.
        if(stateClass == AuthenticationInitializationState::class || stateClass == AuthenticationFailedState::class) {
            return true
        } else {
            return false
        }
    }
}
