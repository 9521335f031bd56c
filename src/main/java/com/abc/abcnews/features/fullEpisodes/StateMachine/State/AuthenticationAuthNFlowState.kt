package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/*
 * AdobePass StateMachine State
 *
 * The AuthN-flow state of the authentication flow.
 */
class AuthenticationAuthNFlowState : AuthenticationBaseState("Authentication NFlow") { }
