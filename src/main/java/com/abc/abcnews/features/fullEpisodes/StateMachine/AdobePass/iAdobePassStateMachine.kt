/*
 * Contract for starting sign-in and for reporting a signed-in result to the delegate.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass

interface iAdobePassStateMachine{
    fun updateDelegateForAuthenticated()
    fun startAuthentication()
}
