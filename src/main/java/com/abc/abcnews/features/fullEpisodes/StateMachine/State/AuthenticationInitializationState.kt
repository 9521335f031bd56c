/*
 * On entry, initializes the AdobePass access-enabler workflow from a raw resource on an IO thread.
 * Back on the main thread, it then either checks the authentication status or enters the failed
 * state. Any next state is accepted, by the rule inherited from the base class.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import android.content.Context
import android.util.Log
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/*
 * AdobePass StateMachine State
 *
 * This state represents the authentication state in which AdobePass needs to be
 * intialized. Afterwards the authentication status is checked.
 */
class AuthenticationInitializationState(private val applicationContext: Context) : AuthenticationBaseState("Authentication Initialization") {

    private val ADOBE_PASS_INIT_OBSERVER = "AdobePassInitObserver"

    private val ADOBE_PASS_IDENTIFIER = "adobepass"

    private val ADOBE_PASS_RAW_TYPE = "raw"

    private fun setupAdobePassInitialization() {

        // getIdentifier returns 0 when the app package has no raw resource named "adobepass". That
        // 0 is passed to initialize unchanged.
        val adobePassResId = applicationContext.resources.getIdentifier(ADOBE_PASS_IDENTIFIER, ADOBE_PASS_RAW_TYPE, applicationContext.packageName)

        // Each success emission runs a status check. An error is logged and, if a machine is
        // attached, the failed state is entered.
        AccessEnablerAuthenticationWorkflow.initialize(applicationContext, adobePassResId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { Log.v(ADOBE_PASS_INIT_OBSERVER, "Initialization received response")
                            // This state makes no transition on success itself; what comes next is
                            // left to the status check.
                            StateUtil.checkAuthenticationStatus(applicationContext)
                        },
                        { error -> Log.e(ADOBE_PASS_INIT_OBSERVER, "Error on ABCE Initialization: ${error.localizedMessage}") ; stateMachine?.let { StateUtil.enterState(AuthenticationFailedState::class, it)} })
    }

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        setupAdobePassInitialization()
        return super.didEnter(previousState)
    }
}
