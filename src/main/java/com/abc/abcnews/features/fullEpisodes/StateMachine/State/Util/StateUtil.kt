/*
 * Helpers for the full-episodes flow. One helper asks the authentication workflow for the current
 * status and records the answer as a stored preference flag. The other two helpers move the
 * full-episodes state machine into a given state class: the Context overload finds the machine
 * through the application object and passes it to the StateMachine overload, which logs the move
 * and calls enter.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util

import android.content.Context
import android.util.Log

import com.abc.abcnews.AbcNewsApplication
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.State
import com.abc.abcnews.features.fullEpisodes.StateMachine.StateMachine
import com.abc.abcnews.util.AbcPreferences
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus

import kotlin.reflect.KClass

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object StateUtil {
    private const val STATE_UTIL = "StateUtil"

    fun checkAuthenticationStatus(context: Context) {
        // The status check runs on the io scheduler and both callbacks run on the main thread, so
        // the method returns before the flag is written.
        AccessEnablerAuthenticationWorkflow.checkStatus(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { status ->
                            Log.v(STATE_UTIL, "Authentication Status: ${status.result}")
                            // Only an AUTHENTICATED result sets the flag to true, and every other
                            // result sets it to false, so a true value from an earlier check is
                            // never left in place.
                            when(status.result) {
                                AuthenticationStatus.Result.AUTHENTICATED -> {
                                    AbcPreferences.setFullEpisodesAuthenticatedFlag(context, true)
                                }
                                else -> {
                                    AbcPreferences.setFullEpisodesAuthenticatedFlag(context, false)
                                }
                            }
                        },
                        { error ->
                            Log.e(STATE_UTIL, "Error on Checking Authentication Status: ${error.localizedMessage}")
                            // A failed check is handled the same as not being authenticated.
                            AbcPreferences.setFullEpisodesAuthenticatedFlag(context, false)
                        })
    }

    fun enterState(stateClass: KClass<out State>, context: Context) {
        // Throws IllegalStateException when the application context is not an AbcNewsApplication,
        // because the state machine is only reachable through that class.
        when(context.applicationContext) {
            is AbcNewsApplication -> {
                enterState(stateClass, (context.applicationContext as AbcNewsApplication).fullEpisodesStateMachine.stateMachine)
            }
            else -> {
                throw IllegalStateException("Application Context not instance of AbcNewsApplication")
            }
        }
    }

    fun enterState(stateClass: KClass<out State>, stateMachine: StateMachine) {
        Log.v(STATE_UTIL, "Entering State: $stateClass")
        stateMachine.enter(stateClass)
    }
}
