package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/*
 * AdobePass StateMachine State
 *
 * The authentication legacy state of the authentication flow.
 */
class AuthenticationLegacyState : AuthenticationBaseState("Authentication Legacy") { }
