package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/*
 * AdobePass StateMachine State
 *
 * The cancelled state is entered when the authentication process is cancelled.
 */
class AuthenticationCancelledState : AuthenticationBaseState("Authentication Cancelled") { }
