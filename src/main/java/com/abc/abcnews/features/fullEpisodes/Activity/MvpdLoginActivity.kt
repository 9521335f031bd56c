/*
 * Runs the web sign-in step of a TV-provider login. It reads a login URL and the chosen provider
 * from its launching intent, loads the URL in a WebView and listens for the sign-in workflow's
 * result. That listening runs on a new thread, and the result comes back on the main thread. An
 * authenticated status enters the success state and records the provider, any other step enters
 * the failed state, and either way the screen closes. Going back cancels the workflow, and
 * destroying the activity clears its subscription.
 */
package com.abc.abcnews.features.fullEpisodes.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import com.abc.abcnews.R
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationCancelledState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationSuccessState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.ui.BaseActivity
import com.abc.abcnews.util.AbcPreferences
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerResult
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import java.io.Serializable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MvpdLoginActivity : BaseActivity() {

    private val LOGIN_ACTIVITY = "AdobePass_Login"
    /**
     * Holds the login subscription so onDestroy can drop it with a single clear call.
     */
    private val subscriptionHolder = CompositeSubscription()
    private lateinit var mAuthTokenSubscription: Subscription

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel observable is subscribed only to start it; its result is ignored.
        AccessEnablerAuthenticationWorkflow.cancelAuthentication().subscribe()
        StateUtil.enterState(AuthenticationCancelledState::class, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mvpd_login)

        val urlString = MvpdLoginActivity.IntentOptions.getUrlToken(intent)
        val mvpd = MvpdLoginActivity.IntentOptions.getMvpdToken(intent)
        val webView = findViewById<WebView>(R.id.webView)!!

        // Subscribing happens before loadUrl at the end of onCreate, so the listener is in place
        // before the login page starts to load.
        mAuthTokenSubscription = AccessEnablerAuthenticationWorkflow.mvpdLoginObservable(webView)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    Log.v(LOGIN_ACTIVITY, "Login Result Retruned; Evaluating Response")
                    when(it.step) {
                        AccessEnablerResult.Step.AUTH_STATUS -> {
                            // An AUTH_STATUS with any other result enters no state but still
                            // reaches finish() below.
                            if (it.authenticationStatus!!.result == AuthenticationStatus.Result.AUTHENTICATED) {
                                StateUtil.enterState(AuthenticationSuccessState::class, applicationContext)
                                // The provider's logo and id are stored only after a successful
                                // login.
                                AbcPreferences.setFullEpisodesMvpdLogoUrl(applicationContext, mvpd.logoUrl)
                                AbcPreferences.setFullEpisodesMvpdName(applicationContext, mvpd.id)
                            }
                        }
                        else -> {
                            // Every step other than AUTH_STATUS is treated as a failed login.
                            StateUtil.enterState(AuthenticationFailedState::class, applicationContext)
                        }
                    }

                    finish()

                }, {
                    Log.e(LOGIN_ACTIVITY, "Error on AdobePass Login; Error: ${it.localizedMessage}")
                    // The error path shows the popup without calling finish(), so the activity
                    // stays open.
                    showErrorPopup()
                })



        subscriptionHolder.add(mAuthTokenSubscription)
        webView.setVisibility(View.VISIBLE)
        webView.loadUrl(urlString)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionHolder.clear()
    }

    /**
     * Reads and writes the two extras this activity needs; a caller sets both before starting it,
     * as MvpdSelectionActivity does.
     */
    companion object IntentOptions {
        private val URL_TOKEN = "MvpdLoginActivity::url"
        private val MVPD_TOKEN = "MvpdLoginActivity::mvpd"

        fun getMvpdToken(intent: Intent): Mvpd {
            // If the extra is missing, casting null to the non-null Mvpd throws.
            return intent.getSerializableExtra(MVPD_TOKEN) as Mvpd
        }

        fun getUrlToken(intent: Intent): String {
            return intent.getStringExtra(URL_TOKEN)!!
        }

        fun setMvpdToken(intent: Intent, mvpd: Mvpd) {
            // The cast selects the putExtra overload for Serializable values.
            intent.putExtra(MVPD_TOKEN, mvpd as Serializable)
        }

        fun setUrlToken(intent: Intent, urlString: String) {
            intent.putExtra(URL_TOKEN, urlString)
        }
    }

}
