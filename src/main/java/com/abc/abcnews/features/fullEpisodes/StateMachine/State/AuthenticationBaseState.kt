package com.abc.abcnews.features.fullEpisodes.StateMachine.State

import android.util.Log
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.StateMachine
import kotlin.reflect.KClass

/*
 * AdobePass StateMachine State
 *
 * Base class of the authentication states. It logs state entry and by default
 * accepts any next state and any exit.
 */
open class AuthenticationBaseState(val name: String) : State {

    /**
     * @suppress
     */
    override var stateMachine: StateMachine? = null

    /**
     * @suppress
     */
    override fun didEnter(previousState: State?): Boolean {
        // Every subclass that calls super on entry logs under the shared ADOBE_PASS tag.
        Log.v(ADOBE_PASS, "Authentication state changed to: $name")
        return true
    }

    /**
     * @suppress
     */
    override fun isValidNextState(stateClass: KClass<out State>): Boolean {
        // Any next state is accepted unless a subclass overrides this.
        return true
    }

    /**
     * @suppress
     */
    override fun willExit(nextState: State): Boolean {
        // Exit is never vetoed here.
        return true
    }
}
