/*
 * Authentication-attempt state: entering it logs through the base class, then asks the injected
 * machine to start authentication. Moves out of it are limited to a fixed list of state classes.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.iAdobePassStateMachine
import kotlin.reflect.KClass

/*
 * AdobePass StateMachine AuthNState
 *
 * When in this state, the app attempts to authenticate with
 * AdobePass through the machine.
 */
class AuthenticationAuthNState(val machine: iAdobePassStateMachine) : AuthenticationBaseState("Authentication AuthN") {

    /**
     * This state's own class is listed, so entering AuthN again from AuthN is accepted.
     * Configuration, initialization and start are not listed and are refused.
     */
    val validNextStates: ArrayList<KClass<out State>> = arrayListOf(AuthenticationAuthNState::class,
                AuthenticationAuthNFlowState::class,
                AuthenticationSuccessState::class,
                AuthenticationFailedState::class,
                AuthenticationNotAuthenticatedState::class,
                AuthenticationCancelledState::class,
                AuthenticationLegacyState::class,
                AuthenticationSingleSignOnState::class)

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        // Attempt to perform the authentication
        super.didEnter(previousState)
        // The base call runs first, so the state change is logged before authentication starts.
        machine.startAuthentication()
        return true
    }

    /**
     * @suppress
     */
    override fun isValidNextState(stateClass: KClass<out State>): Boolean {
        // The check compares exact KClass objects, so a subclass of a listed state would not
        // match.
        return validNextStates.contains(stateClass)
    }
}
