package com.abc.abcnews.features.fullEpisodes.StateMachine

import android.util.Log
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import java.util.ArrayList
import kotlin.reflect.KClass

/**
 * States are matched by exact class, and the first match in the list wins.
 */
class StateMachine(val states: ArrayList<State>) {
    var currentState:State? = null

    /**
     * Run state machine. Moves into the given state if the current state accepts it as the next one.
     *
     * @param stateClass The class of the state to enter
     *
     */
    fun enter(stateClass:KClass<out State>){
        var approvedNextState:State? = null
        for(state:State in states){
            if(state::class == stateClass){
                approvedNextState = state
                break
            }
        }

        // Entering a class that is not in the list throws.
        if(approvedNextState == null){
            Log.e("StateMachine", "State Not Found!")
            throw IllegalStateException("State Not Found!")
        }

        var previousState:State? = null
        if(currentState != null) {
            // willExit runs before the validity check, so it runs even when the move is then
            // rejected. A rejected move returns silently and keeps the current state.
            currentState!!.willExit(approvedNextState)
            previousState = currentState
            if (!currentState!!.isValidNextState(approvedNextState::class)) {
                return
            }
        }
        currentState = approvedNextState
        // Set before didEnter, so a state can call enter on the machine from inside didEnter.
        currentState!!.stateMachine = this
        currentState!!.didEnter(previousState)
    }
}
