/*
 * Loads the episodes of one show into the adapter through chained Pluto requests. getEpisodes
 * resets the shared paging state and fetches the menu, then requestLayout pages through the
 * all-shows layout; each show tile whose prefix matches the key starts a request for that show's
 * layout, and that layout's first tile group with exactly the configured episode count becomes
 * EpisodeModel rows in episodesList. Network work runs on the io scheduler, and results are
 * handled on the main thread, where the singleton's counters and flags change. getMoreShows
 * fetches further pages until a short page marks the end, and a menu failure moves the screen to
 * the authentication-failed state.
 */
package com.abc.abcnews.features.fullEpisodes.Util

import android.content.Context
import android.util.Log

import com.abc.abcnews.features.fullEpisodes.Adapter.FullEpisodesAdapter
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.Util.StateUtil
import com.abc.abcnews.ui.BaseActivity
import com.abc.abcnews.util.AbcPreferences
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.nebula.pluto.model.Layout
import com.evtetec.datg.nebula.pluto.model.LayoutModuleType
import com.evtetec.datg.nebula.pluto.model.ShowTile
import com.evtetec.datg.nebula.pluto.model.Tile
import com.evtetec.datg.nebula.pluto.model.VideoTile
import com.evtetec.datg.nebula.pluto.model.module.LayoutModule
import com.evtetec.datg.nebula.pluto.model.module.Menu
import com.evtetec.datg.nebula.pluto.model.module.TileGroup
import com.evtetec.datg.nebula.pluto.param.LayoutModuleParams
import com.evtetec.datg.nebula.pluto.param.LayoutParams

import java.lang.ref.WeakReference

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ShowsUtil {
    private const val FULL_EPISODES_ERROR_MESSAGE =
        "Could not load Full Episodes \n Please Try Again Later"
    /**
     * Start offset for the next shows page; it grows by one for every tile in each non-episode
     * tile group, whether or not that tile is a ShowTile.
     */
    private var CURRENT_INDEX = 0
    /**
     * True while a shows page is in flight; both the success and the error callbacks of
     * requestLayout clear it.
     */
    private var isLoadingShows = false
    /**
     * Show prefix a ShowTile must equal to have its episodes loaded; getEpisodes sets it and must
     * run before any load.
     */
    private lateinit var FEK: String
    private lateinit var menu: Menu
    private lateinit var BASE_CONTEXT: WeakReference<Context>
    /**
     * Both limits are replaced from AbcPreferences on every getEpisodes call, so these starting
     * values hold only before the first call.
     */
    private var MAX_ITEMS_PER_CALL = 100
    private var MAX_NUMBER_OF_EPISODES = 5
    private var isAllShows = false
    /**
     * Lets only the first qualifying tile group load episodes; the first group that passes sets it
     * false.
     */
    private var isLatestSeason = true
    private const val FULL_EPISODES_ID = "tilegroup_show_season_multiple"
    private const val LATEST_EPISODE = 0
    private const val SHOWS_UTIL = "ShowsRetrievalUtil"
    /**
     * Last VIDEO_PLAYER module seen; its resource is attached to each episode built after it.
     */
    private var videoPlayerLayout: LayoutModule? = null
    /**
     * The adapter holds this same list, so rows appear by adding here and then notifying the
     * adapter.
     */
    private val episodesList = arrayListOf<EpisodeModel>()
    val fullEpisodesAdapter = FullEpisodesAdapter(episodesList)
    private val FAILED_STATE = AuthenticationFailedState::class

    internal fun fail() {
        // This requires BASE_CONTEXT to be a BaseActivity, or the cast throws. The singleton holds
        // the screen weakly, and a screen that has gone away by now shows no popup.
        val activity = BASE_CONTEXT.get() as BaseActivity? ?: return
        StateUtil.enterState(FAILED_STATE, activity)
        if (!activity.isFinishing) activity.showErrorPopup(FULL_EPISODES_ERROR_MESSAGE)
    }

    private fun loadFromTileGroup(tileGroup: TileGroup, isEpisodes: Boolean) {
        if (!isEpisodes) {
            tileGroup.tiles.forEach {
                if (it is ShowTile && it.show.showPrefix == FEK) {
                    loadFullEpisodes(it)
                }
                // Counted for every tile, so the page-size check in requestLayout measures tiles
                // returned, not matches.
                CURRENT_INDEX++
            }
            return
        }

        // This is set only if a player module came earlier in this layout's modules or in an
        // earlier layout; otherwise it is null or the previous value.
        val fullEpisodeAsset = videoPlayerLayout?.resource

        // Example with MAX_NUMBER_OF_EPISODES 5: a group of 5 tiles loads and blocks later groups,
        // while a group of 3 is skipped and leaves the flag set.
        if (tileGroup.tiles.size != MAX_NUMBER_OF_EPISODES || !isLatestSeason) return
        isLatestSeason = false
        tileGroup.tiles.forEach {
            if (it is VideoTile) {
                // First image's URL, or null when the image list is null or empty.
                val thumbUrl = it.images?.allImages?.takeIf { it.isNotEmpty() }?.get(0)?.assetUrl
                val title = it.title
                val resourceUrl = it.resource
                val videoAsset = it.video
                val episode = EpisodeModel(
                    imageUrl = thumbUrl,
                    title = title,
                    resourceUrl = resourceUrl,
                    video = videoAsset,
                    videoPlayerResource = fullEpisodeAsset,
                    videoId = it.link.id
                )
                episodesList.add(episode)
                fullEpisodesAdapter.notifyItemInserted(episodesList.size - 1)
            }
        }
    }

    private fun loadFullEpisodes(tile: Tile) {
        // Asks for the first MAX_NUMBER_OF_EPISODES items of the show's layout.
        val moduleParams = LayoutModuleParams.Builder(LayoutAuthLevel.UNAUTHENTICATED).id("")
            .start(0).size(MAX_NUMBER_OF_EPISODES).build()

        // A failure here is only logged and does not call fail.
        Pluto.requestLayout(tile.resource, moduleParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.v(SHOWS_UTIL, "Episodes Retrieved; Setting Layout")
                loadModelsFromLayout(it)
            }, { error ->
                Log.e(SHOWS_UTIL, "Episodes observer returned error: ${error.localizedMessage}")
            })
    }

    internal fun loadModelsFromLayout(layout: Layout) {
        layout.modules.forEach {
            when (it.type) {
                LayoutModuleType.TILE_GROUP -> {
                    // Only the module named FULL_EPISODES_ID is read as episodes; every other tile
                    // group is read as a list of shows, and both branches cast to TileGroup.
                    if (it.name == FULL_EPISODES_ID) loadFromTileGroup(it as TileGroup, true)
                    else loadFromTileGroup(it as TileGroup, false)
                }
                LayoutModuleType.VIDEO_PLAYER -> {
                    videoPlayerLayout = it
                }
                else -> {}
            }
        }
    }

    internal fun requestLayout(currentIndex: Int) {
        val layoutParams = LayoutParams.Builder(LayoutParams.LayoutType.ALL_SHOWS)
            .authLevel(LayoutAuthLevel.UNAUTHENTICATED)
            .build()
        val params = LayoutModuleParams.Builder(LayoutAuthLevel.UNAUTHENTICATED)
            .start(currentIndex)
            .size(MAX_ITEMS_PER_CALL)
            .build()

        // Set before subscribing, so getMoreShows ignores calls until this page answers.
        isLoadingShows = true
        Pluto.requestLayout(layoutParams, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.v(SHOWS_UTIL, "Layout object returned; Setting tiles")
                isLoadingShows = false
                // Snapshot taken before the synchronous load, so the difference counts only this
                // page's tiles; episode requests it starts finish later.
                val curIndex = CURRENT_INDEX
                loadModelsFromLayout(it)
                // Example with MAX_ITEMS_PER_CALL 100: a page of 40 tiles moves CURRENT_INDEX from
                // 0 to 40, and 40 < 100 marks all shows loaded; a full page of 100 leaves paging
                // open at offset 100.
                if (CURRENT_INDEX - curIndex < MAX_ITEMS_PER_CALL) {
                    isAllShows = true
                }
            }, { error ->
                Log.e(SHOWS_UTIL, "Layout observer returned error: ${error.localizedMessage}")
                isLoadingShows = false
            })
    }

    private fun setVariables() {
        // Reset so a new getEpisodes call can load a season and page through the shows again.
        isLatestSeason = true
        CURRENT_INDEX = 0
        isAllShows = false
        // A context that has gone away reaches these preference reads as null.
        MAX_NUMBER_OF_EPISODES = AbcPreferences.getFullEpisodesMaxEpisodesToDisplay(BASE_CONTEXT.get())
        MAX_ITEMS_PER_CALL = AbcPreferences.getFullEpisodesMaxItemsPerCall(BASE_CONTEXT.get())
    }

    fun getEpisodes(fullEpisodeKey: String, context: Context) {
        // FEK and BASE_CONTEXT are set first because setVariables and every later callback read
        // them.
        FEK = fullEpisodeKey
        BASE_CONTEXT = WeakReference(context)
        setVariables()
        val moduleParams = LayoutModuleParams
                .Builder(LayoutAuthLevel.UNAUTHENTICATED).id("").build()

        Pluto.requestMenu(moduleParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.v(SHOWS_UTIL, "Menu object returned; start request for layout")
                menu = it
                requestLayout(0)
            }, { error ->
                Log.e(SHOWS_UTIL, "Menu observer returned error: ${error.localizedMessage}")
                // A menu failure is the only path in this object that enters the failed state.
                fail()
            })
    }

    fun getMoreShows() {
        // Locks on the singleton so the flag checks and the request start happen as one step.
        synchronized(this) {
            if (isAllShows) return
            // A page that is still loading is not requested again.
            if (isLoadingShows) return
            // The page's answer marks the end of the shows (see requestLayout).
            requestLayout(CURRENT_INDEX)
        }
    }

    fun resetEpisodesList() {
        // Clears the list the adapter shares; load state such as isLatestSeason is reset only by
        // the next getEpisodes.
        episodesList.clear()
    }
}
