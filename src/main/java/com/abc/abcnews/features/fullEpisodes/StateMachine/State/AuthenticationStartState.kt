package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import kotlin.reflect.KClass

/*
 * AdobePass StateMachine State
 *
 * The start state of the AdobePass state machine. From here the machine may only
 * move on to the initialization or the configuration state.
 */
class AuthenticationStartState : AuthenticationBaseState("Authentication Start State") {

    /**
     * @suppress
     */
    override fun isValidNextState(stateClass: KClass<out State>): Boolean {
        // Configuration can be skipped by moving straight to initialization. Every other target is
        // rejected.
        if(stateClass == AuthenticationInitializationState::class || stateClass == AuthenticationConfigurationState::class) {
            return true
        } else {
            return false
        }
    }
}
