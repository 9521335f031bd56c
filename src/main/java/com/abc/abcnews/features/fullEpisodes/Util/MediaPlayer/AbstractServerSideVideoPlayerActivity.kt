/*
 * Provides the base activity for full-screen video playback, leaving the creation of the player
 * itself to subclasses. onCreate inflates the layout, binds the views, requests audio focus,
 * enters full-screen mode and registers a surface callback. It then passes the intent's resource
 * id and video id to getVideoPlayer, which is expected to assign mediaPlayer. Lifecycle callbacks
 * start or pause that player and swap the play/pause icon, and onDestroy releases both the audio
 * focus and the player. The control bar is hidden 2000 ms after resetHideTimer runs, and it is
 * shown again when the navigation bar reappears.
 */
package com.abc.abcnews.features.fullEpisodes.Util.MediaPlayer

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.abc.abcnews.R
import com.abc.abcnews.ui.BaseActivity
import com.abc.abcnews.util.AbcPreferences
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.github.ybq.android.spinkit.SpinKitView

import java.util.Locale

/**
 * This is an abstract class to form the basis of any VideoPlayerActivity.
 */
abstract class AbstractServerSideVideoPlayerActivity : BaseActivity(), View.OnSystemUiVisibilityChangeListener,
        AudioManager.OnAudioFocusChangeListener {

    private fun requestAudioFocus() {
        val mAudioManager = baseContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Abandoning first leaves at most one registration for this listener, and the result of
        // the new request is ignored.
        mAudioManager.abandonAudioFocus(this) // Unregister any previous request
        mAudioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    protected lateinit var surfaceHolder: SurfaceHolder
    protected lateinit var playerDuration: TextView
    protected lateinit var progressBar: SpinKitView

    /**
     * Override this to load the video player
     */
    abstract fun getVideoPlayer(videoPlayerResource: String?, videoId: String?)

    /**
     * Stays null until a subclass assigns it, and every use goes through a safe call, so lifecycle
     * callbacks before then only change the button icon.
     */
    protected var mediaPlayer: MediaPlayer? = null

    /**
     * Works with [enableFullScreenMode] to ensure that we can detect enter/exit system and respond correctly
     */
    protected var mLastSystemUIVisibility: Int? = null
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the hide runnable may touch views.
     */
    private val mLeanBackHandler = Handler()
    lateinit var playerCurrentTime: TextView
        protected set
    lateinit var previewImage: ImageView
        protected set
    protected lateinit var adIndexText: TextView
    /**
     * Milliseconds the controls stay visible before mEnterLeanback hides them.
     */
    protected val mTimerMS = 2000L

    protected var authenticationStatus = false

    /**
     * Runs from both onStart and onResume, so a normal launch calls start twice.
     */
    private fun setOnStart() {
        mediaPlayer?.start()
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
    }

    private fun setOnPause() {
        mediaPlayer?.pause()
        playPauseButton.setImageResource(android.R.drawable.ic_media_play)
    }

    private fun setMediaControlsViews() {
        // Must run after setContentView, and each !! throws if the layout lacks that id.
        abcMediaController = findViewById(R.id.video_player_controls)!!
        playPauseButton = abcMediaController.findViewById(R.id.player_pause)!!
        playerCurrentTime = abcMediaController.findViewById(R.id.player_current_time)!!
        adSupportedSeekbar = abcMediaController.findViewById(R.id.ad_supported_seekbar)!!
        playerDuration = abcMediaController.findViewById(R.id.player_duration)!!
        muteButton = abcMediaController.findViewById(R.id.player_audio)!!

    }

    private fun setSurfaceHolder() {
        // The holder is stored when the surface appears, and it is attached only if mediaPlayer
        // already exists at that moment.
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // Do nothing
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceHolder = holder!!
                mediaPlayer?.setDisplay(surfaceHolder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Do nothing
            }

        })
    }

    override fun onSystemUiVisibilityChange(vis: Int) {
        // On the first call mLastSystemUIVisibility is null, so bitValue is null and
        // mWasInFullscreen is true because null != 0.
        val bitValue = mLastSystemUIVisibility?.and(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        val mWasInFullscreen = bitValue != 0

        // Infix and binds tighter than ==, so this is true when the HIDE_NAVIGATION bit is clear,
        // meaning the navigation bar is showing.
        val mIsFullscreen = vis and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0

        // Example: if the last value had HIDE_NAVIGATION set and vis clears it, both flags are
        // true, so the controls are shown and the timer restarts; if the last value had the bit
        // clear, only the new value is stored.
        if (mWasInFullscreen && mIsFullscreen) {
            if (mediaPlayer != null) {
                if (abcMediaController.visibility != View.VISIBLE) {
                    abcMediaController.visibility = View.VISIBLE
                }
            }
            // if we detect leaving fullscreen, show the controls and start hide timer
            resetHideTimer()
        }
        mLastSystemUIVisibility = vis
    }

    /**
     * Hides the controls and calls enableFullScreenMode again once the timer fires.
     */
    private val mEnterLeanback = Runnable {
        // hide the abcMediaController and ALSO enable lean back
        if (abcMediaController.visibility == View.VISIBLE) {
            abcMediaController.visibility = View.GONE
        }
        enableFullScreenMode()
    }

    fun resetHideTimer() {
        // Removing first keeps a single pending hide, so each call restarts the full 2000 ms
        // countdown.
        mLeanBackHandler.removeCallbacks(mEnterLeanback)
        mLeanBackHandler.postDelayed(mEnterLeanback, mTimerMS)
    }

    /**
     * Focus changes are ignored, so playback does not react to losing focus.
     */
    override fun onAudioFocusChange(status: Int) {
    }

    /**
     * Example: 3723000 ms gives 3723 s, which splits into 1 h, 2 min and 3 s, giving "1:02:03";
     * 65000 ms gives "01:05". Locale.US keeps the digits ASCII.
     */
    fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) String.format(
            Locale.US,
            "%d:%02d:%02d",
            hours,
            minutes,
            seconds
        ) else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * Callers store the ids on the launch intent with the setters, and onCreate reads them back,
     * getting null when an extra is absent.
     */
    companion object IntentOptions {
        private const val VIDEO_ID = "VideoPlayerActivity::videoId"
        private const val VIDEO_PLAYER_RESOURCE_ID = "VideoPlayerActivity::videoPlayerResourceId"

        fun getVideoIdToken(intent: Intent): String? {
            return intent.getStringExtra(VIDEO_ID)
        }

        fun setVideoIdToken(intent: Intent, videoId: String?) {
            intent.putExtra(VIDEO_ID, videoId)
        }

        fun getVideoPlayerResourceIdToken(intent: Intent): String? {
            return intent.getStringExtra(VIDEO_PLAYER_RESOURCE_ID)
        }

        fun setVideoPlayerResourceIdToken(intent: Intent, videoPlayerResource: String?) {
            intent.putExtra(VIDEO_PLAYER_RESOURCE_ID, videoPlayerResource)
        }
    }

    protected lateinit var surfaceView: SurfaceView
    lateinit var adSupportedSeekbar: AdSupportedSeekBar
        protected set
    protected lateinit var abcMediaController: RelativeLayout
    protected lateinit var playPauseButton: ImageButton
    protected lateinit var muteButton: ImageButton

    protected fun cleanupMediaPlayer() {
        // The player is stopped before release, and nulling it afterwards makes later safe calls
        // and a repeat cleanup do nothing.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    protected lateinit var container: RelativeLayout

    /**
     * This is the entry point of the activity. It sets up all the views on creation so we avoid NP Exceptions
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // Read once at creation and not refreshed while the activity lives.
        authenticationStatus = AbcPreferences.getFullEpisodesAuthenticationStatus(this)

        container = findViewById(R.id.video_player_activity)!!
        surfaceView = findViewById(R.id.main_surface)!!
        previewImage = findViewById(R.id.preview_img)!!
        adIndexText = findViewById(R.id.ad_index_text)!!
        progressBar = findViewById(R.id.spin_kit)!!

        // All views are bound and the surface callback is registered before getVideoPlayer, so the
        // subclass can use them.
        requestAudioFocus()
        setMediaControlsViews()
        enableFullScreenMode()
        setSurfaceHolder()

        // Initialize any site-specific features of any video player.
        getVideoPlayer(IntentOptions.getVideoPlayerResourceIdToken(intent), IntentOptions.getVideoIdToken(intent))
    }

    /**
     * These are the bare minimum play(), pause(), destroy() etc paradigms for creating a media player
     */
    override fun onPause() {
        super.onPause()
        // Both onPause and onStop pause the player, mirroring onStart and onResume.
        setOnPause()
    }

    override fun onResume() {
        super.onResume()
        setOnStart()
    }

    public override fun onStart() {
        super.onStart()
        setOnStart()
    }

    override fun onStop() {
        super.onStop()
        setOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        (baseContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
        cleanupMediaPlayer()
    }
}
