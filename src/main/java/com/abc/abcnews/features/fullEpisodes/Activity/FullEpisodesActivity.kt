/*
 * Shows the full-episode list for the Show passed in the launching Intent and connects this screen
 * to an Adobe Pass state machine kept on the application. onCreate reads the stored authentication
 * flag to choose between a plain title and an MVPD logo title, makes this activity the state
 * machine's delegate, binds the list to ShowsUtil's shared adapter, fetches episodes and starts a
 * polling timer. The state machine calls back to open MVPD selection or login screens, and to
 * updateAuthenticated, which rechecks status off the main thread, saves it and refreshes the title
 * and list. onDestroy stops both the timer and any pending status check.
 */
package com.abc.abcnews.features.fullEpisodes.Activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView

import com.abc.abcnews.AbcNewsApplication
import com.abc.abcnews.R
import com.abc.abcnews.data.table.Show
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.AdobePassStateMachine
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.iMVPDActivityDelegate
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationAuthNState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationInitializationState
import com.abc.abcnews.features.fullEpisodes.Util.EpisodeModel
import com.abc.abcnews.features.fullEpisodes.Util.MediaPlayer.AbstractServerSideVideoPlayerActivity
import com.abc.abcnews.features.fullEpisodes.Util.ShowsUtil
import com.abc.abcnews.ui.BaseActivity
import com.abc.abcnews.util.AbcPreferences
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import com.github.ybq.android.spinkit.SpinKitView

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FullEpisodesActivity : BaseActivity(), iMVPDActivityDelegate {

    private val FULL_EPISODES_ACTIVITY = "FullEpisodesActivity"

    /**
     * Appended to the show title, so a title "Nightline" becomes "Nightline Episodes"; the leading
     * space is the separator.
     */
    private val FULL_EPISODES_TITLE = " Episodes"

    /**
     * Both timer values are in seconds: the first poll runs 5 s after scheduling, then each next
     * run starts 10 s after the previous one ends.
     */
    private val TIMER_PULSE : Long = 10

    private val INITIAL_TIMER_DELAY : Long = 5

    /**
     * Loaded from preferences in onCreate and overwritten by updateAuthenticated; isAuthenticated
     * exposes it.
     */
    private var authenticationStatus: Boolean = false

    /**
     * Kept so onDestroy can cancel the polling task.
     */
    private var showRetrievalTask: ScheduledFuture<*>? = null

    /**
     * Only one status check is kept at a time; updateAuthenticated unsubscribes the previous one
     * before starting another.
     */
    private var statusSubscription: Subscription? = null

    /* Views */
    lateinit var progressBar : SpinKitView
    lateinit var showsRecyclerView : RecyclerView
    private lateinit var title : TextView

    /* State Machine */
    private lateinit var adobePassStateMachine : AdobePassStateMachine

    /**
     * setShowToken is an Intent extension, so a caller writes intent.setShowToken(show) with this
     * object's members in scope; getShowToken reads the same key back.
     */
    companion object IntentOptions {
        private const val SHOWS_TOKEN = "FullEpisodes::showToken"

        fun getShowToken(intent: Intent): Serializable? {
            return intent.getSerializableExtra(SHOWS_TOKEN)
        }

        fun Intent.setShowToken(showToken: Serializable) {
            putExtra(SHOWS_TOKEN, showToken)
        }
    }

    /**
     * A null title gives an empty string rather than " Episodes" alone.
     */
    private fun getShowsTitle(text: String?): String {
        /* Null check for Title? */
        if (text != null) {
            return text + FULL_EPISODES_TITLE
        } else {
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_episodes)

        /* View Objects */
        showsRecyclerView = findViewById<View>(R.id.full_episodes_recycler_view) as RecyclerView
        progressBar = findViewById<View>(R.id.spin_kit) as SpinKitView
        title = findViewById<View>(R.id.title) as TextView

        /* Authentication Status */
        authenticationStatus = AbcPreferences.getFullEpisodesAuthenticationStatus(applicationContext)

        /* Show Intent Data */
        var showToken : Show = FullEpisodesActivity.getShowToken(intent) as Show

        /* Configure ActionBar Title */
        if (!authenticationStatus) {
           // Unauthenticated users see the plain title; authenticated users see the stored MVPD
           // logo URL with the same title.
           setActionBarTitle(getShowsTitle(showToken.title))
        } else {
            setMvpdLogo(AbcPreferences.getFullEpisodesMVPDLogoUrl(applicationContext), getShowsTitle(showToken.title))
        }

        /* Configure the State Machine */
        setStateMachine()

        /* Adapters */
        initRecyclerView()

        /* Get the Shows / Episodes */
        ShowsUtil.resetEpisodesList()
        // Runs after the adapter is bound and before the polling timer starts, so getMoreShows
        // only runs once this first fetch has been requested.
        ShowsUtil.getEpisodes(showToken.fullEpisodeKey, this@FullEpisodesActivity)

        /* Setup a timer for polling of the show info */
        setShowRetrievalTimer()
    }

    private fun setStateMachine() {
        // The state machine lives on the Application and so outlives this activity; assigning the
        // delegate here points its callbacks at the current instance.
        adobePassStateMachine = (application as AbcNewsApplication).fullEpisodesStateMachine
        adobePassStateMachine.delegate = this
    }

    private fun initRecyclerView() {
        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        showsRecyclerView.setHasFixedSize(true)
        showsRecyclerView.layoutManager = layoutManager
        // The adapter is a shared object on ShowsUtil, not one created per activity;
        // updateAuthenticated calls notifyDataSetChanged on it.
        showsRecyclerView.adapter = ShowsUtil.fullEpisodesAdapter
    }

    private fun setShowRetrievalTimer() {
        val app : AbcNewsApplication = (application as AbcNewsApplication)
        // The task runs on a pool thread, not the main thread, and repeats until cancelled in
        // onDestroy.
        showRetrievalTask = app.threadPoolManager
            .forScheduledTasks()
            .scheduleWithFixedDelay( {
                ShowsUtil.getMoreShows()
            }, INITIAL_TIMER_DELAY, TIMER_PULSE, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        // cancel(false) lets a getMoreShows call already running finish but stops further runs.
        showRetrievalTask?.cancel(false)
        showRetrievalTask = null
        statusSubscription?.unsubscribe()
        statusSubscription = null
        super.onDestroy()
    }

    override fun showMVPDLoginActivity(mvpdUrl: String, mvpd: Mvpd) {
        val loginIntent : Intent = Intent(this, MvpdLoginActivity::class.java)
        // The login screen receives the URL and the Mvpd through its own intent helpers.
        MvpdLoginActivity.setUrlToken(loginIntent, mvpdUrl)
        MvpdLoginActivity.setMvpdToken(loginIntent, mvpd)
        startActivity(loginIntent)
    }

    override fun showMVPDSelectionActivity(mvpdList: ArrayList<Mvpd>) {
        val mvpdListIntent : Intent = Intent(this, MvpdSelectionActivity::class.java)
        MvpdSelectionActivity.setMvpdListToken(mvpdListIntent, mvpdList)
        startActivity(mvpdListIntent)
    }

    fun isAuthenticated() : Boolean {
        return authenticationStatus
    }

    /**
     * Moves the State Machine into authentication when it is in the initialization state;
     * otherwise moves it into the failed state and shows an error.
     *
     */
    fun startAuthentication() {
        // Authentication is entered only from the initialization state; from any other state the
        // machine is moved to the failed state and an error popup is shown.
        if (adobePassStateMachine.stateMachine.currentState is AuthenticationInitializationState) {
            adobePassStateMachine.stateMachine.enter(AuthenticationAuthNState::class)
        } else {
            Log.e(FULL_EPISODES_ACTIVITY,  "State Not Properly Configured")
            adobePassStateMachine.stateMachine.enter(AuthenticationFailedState::class)
            showErrorPopup()
        }
    }

    /**
     * Starts the video player for the given episode.
     *
     */
    fun startVideoPlayer(episodeModel: EpisodeModel) {
        // The player gets the episode's resource id and video id, the show title read again from
        // this activity's intent, and the episode title.
        val videoPlayerIntent : Intent = Intent(this@FullEpisodesActivity, FullEpisodesVideoPlayerActivity::class.java)

        /* Main Intent Properties */
        AbstractServerSideVideoPlayerActivity.IntentOptions.setVideoPlayerResourceIdToken(videoPlayerIntent, episodeModel.videoPlayerResource)
        AbstractServerSideVideoPlayerActivity.IntentOptions.setVideoIdToken(videoPlayerIntent, episodeModel.videoId)

        /* Show Title and Episode Title */
        var showToken : Show = FullEpisodesActivity.getShowToken(intent) as Show
        FullEpisodesVideoPlayerActivity.IntentOptions.setShowTitleToken(videoPlayerIntent, showToken.title)
        FullEpisodesVideoPlayerActivity.IntentOptions.setEpisodeTitleToken(videoPlayerIntent, episodeModel.title)

        startActivity(videoPlayerIntent)
    }

   override fun updateAuthenticated() {
        statusSubscription?.unsubscribe()
        // checkStatus is subscribed on the io scheduler and observed on the main thread, so the
        // callback can update views directly.
        statusSubscription = AccessEnablerAuthenticationWorkflow
            .checkStatus(applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result.result) {
                    // Every result other than AUTHENTICATED sets the flag to false.
                    AuthenticationStatus.Result.AUTHENTICATED -> {
                        authenticationStatus = true
                    }
                    else -> authenticationStatus = false
                }

                // Saved so the next onCreate reads the same value through
                // getFullEpisodesAuthenticationStatus.
                AbcPreferences.setFullEpisodesAuthenticatedFlag(applicationContext, authenticationStatus)

                val showToken : Show = FullEpisodesActivity.getShowToken(intent) as Show

                if (!authenticationStatus) {
                    // Same title choice as in onCreate, now driven by the fresh status; on an
                    // error result only a log line is written and the flag and title stay as they
                    // were.
                    setActionBarTitle(getShowsTitle(showToken.title))
                } else {
                    setMvpdLogo(AbcPreferences.getFullEpisodesMVPDLogoUrl(applicationContext), getShowsTitle(showToken.title))
                }

                /* Notify Recycler View */
                showsRecyclerView.adapter!!.notifyDataSetChanged()
            }, { error ->
                Log.e(FULL_EPISODES_ACTIVITY, "Error on Check Status Call: ${error.localizedMessage}")
            })
    }
}
