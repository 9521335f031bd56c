package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.iAdobePassStateMachine

/*
 * AdobePass StateMachine State
 *
 * The Success State is entered when a client is successfully authenticated.
 */
class AuthenticationSuccessState(val machine: iAdobePassStateMachine) : AuthenticationBaseState("Authentication Success") {

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        // The delegate is notified before the base entry log, and entry always returns true.
        machine.updateDelegateForAuthenticated()
        return super.didEnter(previousState)
    }
}
