package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/*
 * AdobePass StateMachine State
 *
 * The single sign on state of the authentication flow.
 */
class AuthenticationSingleSignOnState : AuthenticationBaseState("Authentication Single Sign On") { }
