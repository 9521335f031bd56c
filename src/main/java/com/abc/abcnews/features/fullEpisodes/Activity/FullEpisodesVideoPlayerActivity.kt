/*
 * Plays a full-episode video with server-side ads and drives its on-screen controls.
 * getVideoPlayer fetches a player description from Pluto, and setVideoPlayer builds, prepares and
 * installs a media player from it. setMediaPlayer, setSeekBar and setSurfaceViewListeners then
 * wire the player's observables and the views to each other. Ad-break events switch the controls
 * between ad and content modes, and position updates map the raw stream time, which counts ads,
 * onto the seek bar by subtracting the breaks already passed. totalAdDuration and
 * currentPlayerTime are shared by these callbacks, all of which are observed on the main thread.
 */
package com.abc.abcnews.features.fullEpisodes.Activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.abc.abcnews.R
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.features.fullEpisodes.Util.MediaPlayer.AbstractServerSideVideoPlayerActivity
import com.abc.abcnews.tracking.OmnitureTracking
import com.abc.abcnews.util.AbcPreferences
import com.appboy.Appboy
import com.appboy.models.outgoing.AppboyProperties
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.nebula.pluto.model.Video
import com.evtetec.datg.nebula.pluto.model.module.VideoPlayer
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthorizationWorkflow
import com.evtetec.datg.novacorps.geo.NonLbsGeoWorkflow
import com.evtetec.datg.novacorps.player.PlayerCreationException
import com.evtetec.datg.novacorps.player.StreamQuality
import com.evtetec.datg.novacorps.player.VodPlayerCreation
import com.evtetec.datg.novacorps.player.ad.AbcServerSideAds
import com.evtetec.datg.walkman.UplynkPlayer
import com.squareup.picasso.Picasso
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class FullEpisodesVideoPlayerActivity : AbstractServerSideVideoPlayerActivity() {

    //Uplink Constants. These are specific to the Full Episodes video workflow
    private val VIDEO_PLAYER_ACTIVITY = "FullEpisodesVideo"

    /**
     * Codes compared with the values from bufferingUpdateObserver: 100 hides the spinner, 0 shows
     * it, and any other value leaves the spinner as it is.
     */
    private val UPLYNK_PLAYER_READY = 100
    private var UPLYNK_PLAYER_BUFFERING = 0
    //endregion

    //region Global Variables
    private var totalAdDuration = 0
    /**
     * Last raw player position, ads included, which the ad-progress handler compares with ad end
     * times.
     */
    private var currentPlayerTime = 0
    //endregion

    //region Adjust Seek For Ads
    fun adjustSeekForAds(seekBar: SeekBar?) {
        // A local copy lets the null check smart-cast, and the observer below keeps this player
        // even if the field is later replaced.
        val mediaPlayer = mediaPlayer
        if ((mediaPlayer != null && seekBar != null)) {

            // The seek uses the bar value as it stands. Playback was paused in
            // onStartTrackingTouch and resumes when the seek completes. A failed seek is logged
            // and playback resumes from the current position.
            mediaPlayer.seekToObserver(seekBar.progress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            object : Observer<com.evtetec.datg.novacorps.player.factory.MediaPlayer> {
                                // Playback restarts only once the seek observable completes, and
                                // it restarts after a failure too.
                                override fun onCompleted() {
                                    mediaPlayer.start()
                                }

                                // The emitted player is not used, because only completion or
                                // failure matters here.
                                override fun onNext(range: com.evtetec.datg.novacorps.player.factory.MediaPlayer?) {

                                }

                                override fun onError(e: Throwable?) {
                                    Log.e(VIDEO_PLAYER_ACTIVITY, "Error while seeking MediaPlayer: " + e?.localizedMessage)
                                    mediaPlayer.start()
                                }


                            })
        }
    }
    //endregion

    //region Server-Side Video
    private fun getServerSideVideo(video: Video):
            Observable<com.evtetec.datg.novacorps.player.factory.MediaPlayer> {

        // The stored MVPD name and authenticationStatus are passed with the geo, authentication
        // and authorization workflows, so any of those checks can fail the player creation.
        val mvpdName = AbcPreferences.getFullEpisodesMvpdName(applicationContext)

        // Nothing runs until subscription. setVideoPlayer chains prepare onto this Observable and
        // subscribes on the io scheduler.
        return VodPlayerCreation.serverSideVod(
                this,
                video,
                UplynkPlayer(),
                NonLbsGeoWorkflow,
                AccessEnablerAuthenticationWorkflow,
                AccessEnablerAuthorizationWorkflow,
                AbcServerSideAds(),
                this.authenticationStatus,
                mvpdName,
                StreamQuality.HIGH)
    }
    //endregion

    //region Prepare Video Player For Ads
    private fun prepareVideoPlayerForAds(isInAds: Boolean) {
        // During a break the "Ad n of m" label is shown, and the controller, time labels and seek
        // bar are hidden or disabled. After a break only the label, the time labels and the seek
        // bar are switched back, and the controller's visibility is left as it is.
        if (isInAds) {
            adIndexText.visibility = View.VISIBLE
            abcMediaController.visibility = View.INVISIBLE
            playerCurrentTime.visibility = View.INVISIBLE
            playerDuration.visibility = View.INVISIBLE
            adSupportedSeekbar.isEnabled = false
        } else {
            adIndexText.visibility = View.INVISIBLE
            playerCurrentTime.visibility = View.VISIBLE
            playerDuration.visibility = View.VISIBLE
            adSupportedSeekbar.isEnabled = true
        }
    }

    private fun resetAdDuration() {
        totalAdDuration = 0
    }
    //endregion

    //region Set Ad Listeners
    private fun setAdListeners() {
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            // Index of the ad group on screen. The handlers below share it through the closure,
            // and it goes back to 0 when a break completes, so each break counts from "Ad 1".
            var adIndex = 0

            mediaPlayer.getAds().adBreakStartedObserver()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { adBreak -> prepareVideoPlayerForAds(true) }

            mediaPlayer.getAds().adBreakCompletedObserver()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { adBreak ->
                        prepareVideoPlayerForAds(false)
                        adIndex = 0
                        resetHideTimer()
                    }

            mediaPlayer.getAds().adBreakProgressObserver()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { pair ->
                        val adGroups = pair.first.adGroups
                        // The code requires adGroups to be present in every progress pair.
                        val size = adGroups!!.size
                        // Moves to the next ad group once the raw player time reaches the end of
                        // the first ad in the current group. adIndex only ever grows during a
                        // break, and stops at the last group.
                        if (adIndex < size - 1 && adGroups[adIndex].ads != null && currentPlayerTime >= adGroups[adIndex].ads!![0].end) {
                            adIndex++
                        }
                        // Example: with 3 groups, adIndex 0 and the first ad of group 0 ending at
                        // 30, a currentPlayerTime of 30 moves adIndex to 1 and the label reads "Ad
                        // 2 of 3 ".
                        adIndexText.text = "Ad " + (adIndex + 1) + " of " + size + " "
                    }
        }
    }
    //endregion

    //region Set Analytics Tracking
    private fun setAnalyticsTracking() {
        // Tracking fires only when both the show and the episode token were put in the launching
        // intent through the companion setters. Otherwise no Omniture or Appboy event is sent.
        val showToken = IntentOptions.getShowTitleToken(intent)
        if (showToken != null) {
            val episodeToken = IntentOptions.getEpisodeTitleToken(intent)
            if (episodeToken != null) {
                OmnitureTracking.fireFullEpisodesVideoStart(showToken, episodeToken)

                val properties = AppboyProperties()
                properties.addProperty("Show", showToken)
                properties.addProperty("Episode", episodeToken)

                Appboy.getInstance(this@FullEpisodesVideoPlayerActivity).logCustomEvent("Full Episodes Video Started!", properties)
            }
        }
    }
    //endregion

    //region Set Media Controls
    private fun setMediaControls() {
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {

            //Set up Duration lable
            playerDuration.text = stringForTime(mediaPlayer.getDuration())

            // Mute state lives in this closure, not in a field, so each call to setMediaControls
            // starts unmuted and the first tap mutes.
            var isMute = false

            //Grab play/pause button, and override default onClickListener
            playPauseButton.setOnClickListener {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause()
                    playPauseButton.setImageResource(android.R.drawable.ic_media_play)
                } else {
                    mediaPlayer.start()
                    playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
                }
            }

            //Grab and set initial unmuted state, overriding default onClickListener
            muteButton.setOnClickListener {
                if (isMute) {
                    mediaPlayer.setVolume(1f, 1f)
                    muteButton.setImageResource(R.drawable.icon_vol_on)
                } else {
                    mediaPlayer.setVolume(0f, 0f)
                    muteButton.setImageResource(R.drawable.icon_vol_off)
                }
                isMute = !isMute
            }
        }
    }
    //endregion

    //region Set Media Player
    private fun setMediaPlayer() {
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {

            // Captions render into container but start switched off.
            mediaPlayer.setCaptionLayout(container)

            mediaPlayer.setCaptionsEnabled(false)

            // The subscription keeps the size-change stream active, but its events are not
            // handled.
            mediaPlayer.videoSizeChangedObserver().subscribe()

            // Ad listeners and control handlers are attached here, before setVideoPlayer starts
            // playback.
            setAdListeners()

            setMediaControls()

            mediaPlayer.bufferingUpdateObserver()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { bufferState ->
                        if (bufferState == UPLYNK_PLAYER_BUFFERING) {
                            progressBar.visibility = View.VISIBLE
                        } else if (bufferState == UPLYNK_PLAYER_READY) {
                            progressBar.visibility = View.GONE
                        }
                    }

            // On completion the ad total is cleared and the activity closes.
            mediaPlayer.completionObserver()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { player ->
                        resetAdDuration()
                        finish()
                    }
        }
    }
    //endregion

    //region Set Seek Bar
    private fun setSeekBar() {
        val mediaPlayer = mediaPlayer
        if (mediaPlayer != null) {
            // All the seek-bar setup and position tracking below depends on adBreaks. When it is
            // null, the seek bar gets no max, no listener and no progress updates.
            val adBreaks = mediaPlayer.getAds().adBreaks

            if (adBreaks != null) {
                var totalAdBreakDuration = 0

                //get Ad start times and set them on the adSupportedSeekbar
                val starts = adBreaks.map { it.start }
                val durations = adBreaks.map { it.duration }

                for (adBreak in adBreaks){
                    totalAdBreakDuration += adBreak.duration
                }
                // The max spans the reported duration plus every break. Example: a duration of
                // 1200 with breaks of 30 and 60 gives 1290.
                adSupportedSeekbar.setSeekBarMax(mediaPlayer.getDuration() + totalAdBreakDuration)

                // Starts and durations go in as parallel arrays in adBreaks order.
                adSupportedSeekbar.setAdBreaks(starts.toIntArray(), durations.toIntArray())

                //Subscribe to position changes to track progress of currentSeekPosition!!!
                mediaPlayer.positionUpdatedObserver()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ currentPosition ->
                            currentPlayerTime = currentPosition!!
                            // Updates that arrive inside an ad are skipped, so the bar and the
                            // time label hold still through a break.
                            if (!mediaPlayer.isInAd()){
                                // Breaks that start strictly before the position are subtracted.
                                // Example: breaks at 0 and 600, each 30 long, and a position of
                                // 700 give a total of 60, so the bar shows 640. The total is then
                                // reset, so the next update sums from zero again.
                                mediaPlayer.getAds().adBreaks?.filter({ it.start < currentPosition })
                                        ?.forEach { totalAdDuration += it.duration }
                                adSupportedSeekbar.progress = currentPosition-totalAdDuration
                                playerCurrentTime.text = stringForTime(currentPosition-totalAdDuration)
                                resetAdDuration()
                            }
                        }, { err ->
                            Log.e(VIDEO_PLAYER_ACTIVITY, "Error Getting Position of MediaPlayer: " + err.localizedMessage)
                            // An error ends this position subscription, and the user sees the
                            // generic error popup.
                            showErrorPopup()
                        })

                adSupportedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    private val SEEK_BAR_LISTENER = "SeekBarChangedListener"

                    // Drag values pass through this subject, so an unchanged value doesn't reload
                    // the thumbnail and an empty URL is dropped.
                    private val previewImageChangedSubject = PublishSubject.create<Int>()

                    init {
                        previewImageChangedSubject
                                .distinctUntilChanged()
                                .map { progress -> mediaPlayer.getThumbnailUrlForTime(progress) }
                                .filter { thumbUrl -> thumbUrl.isNotEmpty() }
                                .subscribe({ thumbUrl ->
                                    try {
                                        Log.v(SEEK_BAR_LISTENER, "Moving Seekbar")

                                        Picasso.with(baseContext)
                                                .load(thumbUrl)
                                                .noFade()
                                                .noPlaceholder()
                                                .into(previewImage)
                                    } finally {
                                        // The hide timer is reset in finally, so it runs even if
                                        // the Picasso call throws.
                                        resetHideTimer()
                                    }
                                })
                    }

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Only user drags update the preview and the label. Progress set by the
                        // position observer arrives with fromUser false, so it is ignored here.
                        if (fromUser) {
                            previewImageChangedSubject.onNext(progress)
                            playerCurrentTime.text = stringForTime(progress)
                            adSupportedSeekbar.progress = progress
                        }
                    }

                    // Playback pauses for the drag, and adjustSeekForAds resumes it once the seek
                    // finishes.
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        previewImage.visibility = View.VISIBLE
                        mediaPlayer.pause()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        previewImage.visibility = View.GONE
                        // The final bar value is handed over unchanged as the seek target.
                        adjustSeekForAds(seekBar)
                    }
                })
            }
        }
    }
    //endregion

    //region Set Surface View Listeners
    private fun setSurfaceViewListeners() {
        // The activity itself receives changes in system UI visibility.
        window.decorView.setOnSystemUiVisibilityChangeListener(this)
        surfaceView.setOnClickListener {
            if (mediaPlayer != null) {
                // A tap toggles the controller, and hiding it also resets the hide timer. Taps
                // before a player exists do nothing.
                if (abcMediaController.visibility != View.VISIBLE) {
                    abcMediaController.visibility = View.VISIBLE

                } else {
                    abcMediaController.visibility = View.GONE
                    resetHideTimer()
                }
            }
        }
    }
    //endregion

    //region Set Video Player
    private fun setVideoPlayer(videoPlayer: VideoPlayer) {
        val video = videoPlayer.video

        // The display and the screen-on flag are set before prepare. flatMap emits the prepared
        // player to the main-thread subscriber below.
        getServerSideVideo(video).flatMap({ mediaPlayer ->
            mediaPlayer.setDisplay(surfaceHolder)
            mediaPlayer.setScreenOnWhilePlaying(true)
            mediaPlayer.prepare()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ player ->
            Log.v(VIDEO_PLAYER_ACTIVITY, "Setting Server Side Video on Video Player")

            //Clean up any previous MediaPlayer so multiple calls to setVideoPlayer don't conflict
            if (this.mediaPlayer != null) {
                // A player that is already set is cleaned up, and the ad total cleared, before the
                // new one replaces it.
                cleanupMediaPlayer()
                resetAdDuration()
            }

            //Set MediaPlayer at result of URL Retrieval
            this.mediaPlayer = player

            //Set various View listeners
            setMediaPlayer()
            // These helpers read the mediaPlayer field, so it must be assigned first, and start
            // follows only after every listener is attached.
            setSeekBar()
            setSurfaceViewListeners()

            //Start Video Playback
            mediaPlayer?.start()

            //Set up tracking for this video player activity
            setAnalyticsTracking()

            // The spinner is hidden once playback starts, whatever the buffering updates have
            // done.
            progressBar.visibility = View.GONE
        }) { err ->
            var geoError = false
            var errorText = "Error while setting Server Side Video on Video Player: " + err.localizedMessage

            // Creation failures carry a type. NOT_AUTHENTICATED enters AuthenticationFailedState
            // and still shows the generic popup, GEO_ERROR shows the geo message, and any other
            // type shows the generic popup.
            if (err is PlayerCreationException) {
                errorText = "Error while setting Server Side Video on Video Player: " + err.type

                when (err.type) {
                    PlayerCreationException.Type.NOT_AUTHENTICATED -> StateUtil.enterState(AuthenticationFailedState::class, applicationContext)
                    PlayerCreationException.Type.GEO_ERROR -> geoError = true
                    else -> {}
                }
            }

            Log.e(VIDEO_PLAYER_ACTIVITY, errorText)

            if (!geoError) {
                showErrorPopup()
            } else {
                showErrorPopup(getString(R.string.full_episodes_geo_error))
            }
        }
    }
    //endregion

    //region Overridden Methods
    override fun getVideoPlayer(videoPlayerResource: String?, videoId: String?) {
        //Validate incoming data
        if (videoPlayerResource == null || videoId == null) {
            // A missing resource or id returns silently, with no request and no popup.
            return
        }

        //Retrieve Video Player
        Pluto.requestVideoPlayer(
                videoPlayerResource,
                videoId,
                "ABC"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoPlayer ->
                    Log.v(VIDEO_PLAYER_ACTIVITY, "Retrieved Video Player from Pluto; Setting Up Video Player")

                    //Set Video Player
                    setVideoPlayer(videoPlayer)

                }, { err ->
                    Log.e(VIDEO_PLAYER_ACTIVITY, "Error while Retrieving Video Player: " + err.localizedMessage)
                    // A failed lookup stops here, so setVideoPlayer never runs.
                    showErrorPopup()
                })
    }
    //endregion

    //region Intent Options
    companion object IntentOptions {
        /**
         * Intent extra keys. The show setter takes a non-null value and the episode setter accepts
         * null. Each getter returns null when its key is absent, and that turns off analytics
         * tracking.
         */
        private const val SHOW_TITLE = "FullEpisodes::ShowTitle"
        private const val EPISODE_TITLE = "FullEpisodes::EpisodeTitle"

        fun setShowTitleToken(intent: Intent, show: String) {
            intent.putExtra(SHOW_TITLE, show)
        }

        fun getShowTitleToken(intent: Intent): String? {
            return intent.getStringExtra(SHOW_TITLE)
        }

        fun setEpisodeTitleToken(intent: Intent, episode: String?) {
            intent.putExtra(EPISODE_TITLE, episode)
        }

        fun getEpisodeTitleToken(intent: Intent): String? {
            return intent.getStringExtra(EPISODE_TITLE)
        }
    }
    //endregion
}
