package com.abc.abcnews.features.fullEpisodes.StateMachine.State

/**
 * @suppress
 */
const val ADOBE_PASS = "AdobePassState"
