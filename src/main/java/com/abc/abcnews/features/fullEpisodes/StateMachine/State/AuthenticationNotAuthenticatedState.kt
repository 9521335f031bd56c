package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/*
 * AdobePass StateMachine State
 *
 * If this state is entered into, it indicates the AdobePass
 * authentication flow has not been completed.
 */
class AuthenticationNotAuthenticatedState : AuthenticationBaseState("Not Authenticated") { }
