package com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass

import com.abc.abcnews.features.fullEpisodes.StateMachine.StateMachine
import kotlin.reflect.KClass

/**
 * Defines state used by State Machine
 *
 */
interface State{

    /**
     * Assigned by StateMachine.enter just before didEnter and null until then. isValidNextState is
     * asked of the current state with the target class; false keeps the current state.
     */
    var stateMachine: StateMachine?

    /**
     * Executes when the state machine enters into a state.
     *
     * @param previousState the state being exited. Null if this is the first state to be entered.
     *
     * @return bool to tell state machine continue or stop
     *
     */
    fun didEnter(previousState: State?):Boolean

    /**
     * Executes before we exit a state
     *
     * @param nextState the state we are about to enter.
     *
     * @return bool to tell state machine continue or stop
     *
     */
    fun willExit(nextState: State):Boolean


    /**
     * Executes to check if the state we are about to enter is valid
     *
     * @param stateClass the class of the next state we want to enter.
     *
     * @return bool to tell state machine that the state we are about to enter is valid
     *
     */
    fun isValidNextState(stateClass: KClass<out State>): Boolean
}
