package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import android.content.Context
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.util.AbcPreferences

/*
 * AdobePass StateMachine State
 *
 * The failed state represents a failure within the authentication state machine. This may
 * occur during the configuration state or during the initialization state of the state machine.
 */
class AuthenticationFailedState(private val applicationContext: Context) : AuthenticationBaseState("Authentication Failed") {

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        // Try to start the authentication state machine over again, unless the configuration
        // itself has just failed: asking again at once would fail again and again (offline, say).
        // The next entry from elsewhere starts over.
        return stateMachine?.let { machine ->
            if (previousState !is AuthenticationConfigurationState) machine.enter(AuthenticationConfigurationState::class)
            // With a machine attached, the stored authenticated flag is cleared on every entry
            // into this state.
            AbcPreferences.setFullEpisodesAuthenticatedFlag(applicationContext, false)
            // This return leaves didEnter itself, so the false after the elvis applies only when
            // stateMachine is null.
            return super.didEnter(previousState)
        }?: false
    }
}
