/*
 * Drives sign-in through AccessEnablerAuthenticationWorkflow and relays each step to an
 * iMVPDActivityDelegate. On construction it builds a StateMachine from eleven state objects and
 * enters the start state. startAuthentication subscribes on an IO thread and observes on the main
 * thread. A provider list opens the selection screen and is cached, and a provider URL opens that
 * provider's login screen. An authentication status followed by completion reports sign-in to the
 * delegate, while an error moves the machine to the failed state through StateUtil.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass

import android.content.Context
import android.util.Log
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationAuthNFlowState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationAuthNState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationCancelledState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationConfigurationState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationInitializationState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationLegacyState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationNotAuthenticatedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationSingleSignOnState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationStartState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationSuccessState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.features.fullEpisodes.StateMachine.StateMachine
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerResult
import java.util.ArrayList
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AdobePassStateMachine(val context: Context): iAdobePassStateMachine {
    /**
     * Assigned once in init; the AuthN and Success states also get this object, not only the
     * context.
     */
    val stateMachine: StateMachine


    /**
     * While null, every screen request and sign-in update is silently dropped.
     */
    var delegate: iMVPDActivityDelegate? = null

    /**
     * The providers of the last MVPD_LIST step. An MVPD_URL result carries no list, so its
     * provider is looked up here.
     */
    private var mvpdList: ArrayList<Mvpd>? = null

    init {
        val state = StateMachine(arrayListOf(AuthenticationStartState(),
                AuthenticationConfigurationState(context),
                AuthenticationInitializationState(context),
                AuthenticationAuthNState(this),
                AuthenticationAuthNFlowState(),
                AuthenticationFailedState(context),
                AuthenticationSuccessState(this),
                AuthenticationNotAuthenticatedState(),
                AuthenticationCancelledState(),
                AuthenticationSingleSignOnState(),
                AuthenticationLegacyState()))

        stateMachine = state

        // The start state is entered before the constructor returns, so its didEnter runs before
        // any caller can set delegate.
        stateMachine.enter(AuthenticationStartState::class)
    }

    /**
     * Display login activity for an MVPD
     *
     * @param spUrl The login URL of the chosen MVPD
     * @param selectedMvpd The MVPD that we have chosen to use for authentication
     *
     */

    private fun displayMvpdLoginActivity(spUrl: String, selectedMvpd: Mvpd?) {
        // If no provider matched the URL, no login screen is shown and nothing else signals it.
        if (selectedMvpd != null) {
            delegate?.showMVPDLoginActivity(spUrl, selectedMvpd)
        }
    }

    private fun displayMvpdSelectionActivity(mvpds: ArrayList<Mvpd>) {
        delegate?.showMVPDSelectionActivity(mvpds)
    }


    override fun startAuthentication() {
        // Each call makes a new Observer, so authStatusReceived starts false for every sign-in
        // attempt.
        AccessEnablerAuthenticationWorkflow.startAuthentication()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Observer<AccessEnablerResult> {
                            private var authStatusReceived = false

                            // Completion after an authentication status is treated as
                            // authenticated (after a provider list or URL the sign-in is still
                            // going on). Errors enter the failed state instead.
                            override fun onCompleted() {
                                Log.v("AdobePass_AuthN", "startAuthentication Observable Completed")

                                if (authStatusReceived) updateDelegateForAuthenticated()
                            }

                            override fun onError(e: Throwable?) {
                                Log.e("AdobePass_AuthN", "startAuthentication failed: " + e?.localizedMessage)

                                // Only the state machine is told of the failure; the delegate gets
                                // no callback here.
                                StateUtil.enterState(AuthenticationFailedState::class, stateMachine)
                            }

                            override fun onNext(accessEnablerResult: AccessEnablerResult?) {
                                Log.v("AdobePass_AuthN", "startAuthentication status: " + accessEnablerResult?.toString())
                                // A null result or a null step is ignored without error.
                                when (accessEnablerResult?.step ?: return) {
                                    AccessEnablerResult.Step.MVPD_LIST -> {
                                        // The list is cached before the screen is shown, so a
                                        // later MVPD_URL result can still find its provider.
                                        mvpdList = accessEnablerResult!!.mvpdList
                                        displayMvpdSelectionActivity(accessEnablerResult.mvpdList!!)
                                    }
                                    AccessEnablerResult.Step.MVPD_URL -> {
                                        // A URL step must carry a URL; the !! throws otherwise.
                                        val spUrl = accessEnablerResult!!.mvpdUrl!!

                                        var selectedMvpd: Mvpd? = null
                                        // Picks the MVPD whose spUrl equals the result URL, from the
                                        // last provider list when the result has none. No list
                                        // leaves selectedMvpd null.
                                        for (mvpd in (accessEnablerResult.mvpdList ?: mvpdList).orEmpty()) {
                                            if (mvpd.spUrl == accessEnablerResult.mvpdUrl) {
                                                selectedMvpd = mvpd
                                                break
                                            }
                                        }


                                        // For example, a URL equal to the spUrl of the second
                                        // cached provider opens that provider's login; a URL
                                        // matching none passes null and is dropped.
                                        displayMvpdLoginActivity(spUrl, selectedMvpd)
                                    }
                                    // This step only marks the flag; the delegate hears of sign-in
                                    // later, in onCompleted.
                                    AccessEnablerResult.Step.AUTH_STATUS -> authStatusReceived = true
                                }
                            }
                        })
    }



    override fun updateDelegateForAuthenticated() {
        // Also called directly through iAdobePassStateMachine, not only from onCompleted.
        delegate?.updateAuthenticated()
    }
}
