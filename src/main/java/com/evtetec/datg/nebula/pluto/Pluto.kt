/*
 * Builds and sends HTTP requests for layout pages and their content modules, turning each response
 * into a model object wrapped in an RxJava Observable. Plain GET requests go through
 * createGetRequest, which adds headers from ConfigurationManager. Each response is parsed with
 * modelWithResponse, and its errors are routed through handleApiError, tagged with this object's
 * component and a per-request Element. Layout requests fetch the layout first.
 * requestModulesObservable then loads every module in parallel and writes each result back into
 * the layout's own mutable list, so the Layout that is emitted is the same object, now filled in.
 * Endpoints looked up by name are passed through configurationGuard first, and any Observable it
 * returns is used in place of the request.
 */
package com.evtetec.datg.nebula.pluto

import android.support.v4.util.ArrayMap
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.config.modelWithResponse
import com.evtetec.datg.nebula.config.urlMap
import com.evtetec.datg.nebula.pluto.model.AdaptiveTileGroup
import com.evtetec.datg.nebula.pluto.model.Layout
import com.evtetec.datg.nebula.pluto.model.LayoutModuleType.*
import com.evtetec.datg.nebula.pluto.model.module.About
import com.evtetec.datg.nebula.pluto.model.module.Activate
import com.evtetec.datg.nebula.pluto.model.module.AdMarker
import com.evtetec.datg.nebula.pluto.model.module.Feedback
import com.evtetec.datg.nebula.pluto.model.module.FreeText
import com.evtetec.datg.nebula.pluto.model.module.GamePlayer
import com.evtetec.datg.nebula.pluto.model.module.Help
import com.evtetec.datg.nebula.pluto.model.module.ImageList
import com.evtetec.datg.nebula.pluto.model.module.LayoutModule
import com.evtetec.datg.nebula.pluto.model.module.Menu
import com.evtetec.datg.nebula.pluto.model.module.Schedule
import com.evtetec.datg.nebula.pluto.model.module.SearchTerms
import com.evtetec.datg.nebula.pluto.model.module.Slideshow
import com.evtetec.datg.nebula.pluto.model.module.VideoPlayer
import com.evtetec.datg.nebula.pluto.param.FeedbackTicketParams
import com.evtetec.datg.nebula.pluto.param.LayoutModuleParams
import com.evtetec.datg.nebula.pluto.param.LayoutParams
import com.evtetec.datg.rocket.RequestBody
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.Rocket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Stateless apart from component, so every method can be called from any thread and returns a cold
 * Observable that does nothing until subscribed.
 */
object Pluto {
    const val LAYOUT_WEB_SERVICE = "layout"
    const val MENU_WEB_SERVICE = "menu"
    /**
     * Can only be read outside this object; every handleApiError call here passes it as the tag.
     */
    internal var component: Component = Component.NEBULA_PLUTO
        private set

    /**
     * Each header is added only when its configuration value is non-null, so a request made before
     * configuration carries neither header.
     */
    private fun createGetRequest(moduleUrl: String): Observable<Response> {
        val rocket = Rocket.get(moduleUrl)
        with(ConfigurationManager) {
            version?.let{ rocket.header("appversion", it) }
            // The header value is the literal prefix "JWT " followed by the stored token.
            profileJwt?.let { rocket.header("Authorization", "JWT $it") }
        }
        return rocket.create().track()
    }

    @JvmStatic fun requestAbout(moduleUrl : String) : Observable<About> {
        return createGetRequest(moduleUrl).modelWithResponse(About::class.java).handleApiError(component, Element.ABOUT_REQUEST)
    }

    @JvmStatic fun requestActivate(moduleUrl : String) : Observable<Activate> {
        return createGetRequest(moduleUrl).modelWithResponse(Activate::class.java).handleApiError(component, Element.ACTIVATE_REQUEST)
    }

    @JvmStatic fun requestAdMarker(moduleUrl : String) : Observable<AdMarker> {
        return createGetRequest(moduleUrl).modelWithResponse(AdMarker::class.java).handleApiError(component, Element.AD_MARKER_REQUEST)
    }

    @JvmStatic fun requestFeedback(moduleUrl : String) : Observable<Feedback> {
        return createGetRequest(moduleUrl).modelWithResponse(Feedback::class.java).handleApiError(component, Element.FEEDBACK_REQUEST)
    }

    @JvmStatic fun requestFreeText(moduleUrl : String) : Observable<FreeText> {
        return createGetRequest(moduleUrl).modelWithResponse(FreeText::class.java).handleApiError(component, Element.FREE_TEXT_REQUEST)
    }

    @JvmStatic fun requestGamePlayer(moduleUrl : String) : Observable<GamePlayer> {
        return createGetRequest(moduleUrl).modelWithResponse(GamePlayer::class.java).handleApiError(component, Element.GAMEPLAYER_REQUEST)
    }

    @JvmStatic fun requestHelp(moduleUrl : String) : Observable<Help> {
        return createGetRequest(moduleUrl).modelWithResponse(Help::class.java).handleApiError(component, Element.HELP_REQUEST)
    }

    /**
     * Delegates to requestProfileList, so it uses the same {start}/{size} placeholders and the
     * PROFILE_LIST_REQUEST error tag.
     */
    @JvmStatic @JvmOverloads fun requestHistoryList(moduleUrl: String, start: Int = 0, size: Int = 10) : Observable<AdaptiveTileGroup> {
        return requestProfileList(moduleUrl, start, size)
    }

    @JvmStatic @JvmOverloads fun requestImageList(moduleUrl: String, start: Int = 0, size: Int = 10, itemIds: List<String>? = null): Observable<ImageList> {
        val urlParams = ArrayMap<String, String>().apply {
            put("{start}", start.toString())
            put("{size}", size.toString())
            // commaSeparate is called on the nullable list itself, so a null itemIds still yields
            // a value for the {itemids} placeholder.
            put("{itemids}", itemIds.commaSeparate())
        }
        // The result of urlMap is asserted non-null. A null would throw NullPointerException here,
        // at call time, rather than through the Observable's error path. With the defaults,
        // {start} becomes "0" and {size} becomes "10".
        val url = moduleUrl.urlMap(urlParams)!!
        return createGetRequest(url).modelWithResponse(ImageList::class.java).handleApiError(component, Element.IMAGE_LIST_REQUEST)
    }

    @JvmStatic fun requestLayout(layoutParams: LayoutParams, layoutModuleParams: LayoutModuleParams) : Observable<Layout> {
        val webService = ConfigurationManager.getWebService(LAYOUT_WEB_SERVICE)
        // The return inside run exits requestLayout directly. That branch is reached only when
        // configurationGuard yields null.
        return webService.configurationGuard(layoutParams, component, Element.LAYOUT_PARAMS) ?: run {
            val request = Rocket.build(layoutParams, webService!!).create()
            return request.track().modelWithResponse(Layout::class.java).flatMap { layout ->
                val modules = layout.modules
                // The modules are replaced inside layout.modules itself, so mapping to layout
                // emits the filled-in object. The list that requestModulesObservable emits is
                // discarded.
                requestModulesObservable(modules, layoutModuleParams)
                        .map{ return@map layout }
            }.handleApiError(component, Element.LAYOUT_REQUEST)
        }
    }

    /**
     * Same module-loading flow as the overload above, but the layout URL is given directly and
     * sent with the createGetRequest headers.
     */
    @JvmStatic fun requestLayout(url: String, layoutModuleParams: LayoutModuleParams) : Observable<Layout> {
        return createGetRequest(url).modelWithResponse(Layout::class.java).flatMap { layout ->
            val modules = layout.modules
            requestModulesObservable(modules, layoutModuleParams)
                    .map { return@map layout }
        }.handleApiError(component, Element.LAYOUT_REQUEST)
    }

    @JvmStatic fun requestMenu(moduleParams: LayoutModuleParams) : Observable<Menu> {
        val webService = ConfigurationManager.getWebService(MENU_WEB_SERVICE)
        // The MENU_REQUEST tag is used both for the guard result and for request errors.
        return webService.configurationGuard(moduleParams, component, Element.MENU_REQUEST) ?:
                Rocket.build(moduleParams, webService!!).create().track().modelWithResponse(Menu::class.java).handleApiError(component, Element.MENU_REQUEST)
    }

    @JvmStatic fun requestMenuById(moduleUrl: String) : Observable<Menu> {
        return createGetRequest(moduleUrl).modelWithResponse(Menu::class.java).handleApiError(component, Element.MENU_REQUEST)
    }

    /**
     * Loads every module of a layout in parallel and resolves to the same list once all have been
     * handled, with loaded modules swapped in place. An empty list, or one holding only GROUP
     * modules, resolves to the list as it stands.
     */
    internal fun requestModulesObservable(layoutModules: MutableList<LayoutModule>, layoutModuleParams: LayoutModuleParams): Observable<MutableList<LayoutModule>> {
        // Each module gets its own inner request, subscribed on the io scheduler, so the requests
        // run concurrently. flatMap merges their results as each finishes. A failed inner request
        // is swallowed by onErrorReturn, which emits the original module, so one bad module never
        // fails the layout. ofType keeps only LayoutModule results.
        return rx.Observable.from(layoutModules)
            .flatMap { module ->
                when (module.type) {
                    // These four types all load as AdaptiveTileGroup with the shared paging values
                    // from layoutModuleParams.
                    TILE_GROUP, SEARCH_LIST, FAVORITE_LIST, SEARCH_ELEMENTS -> requestTileGroup(module.resource, layoutModuleParams.start, layoutModuleParams.size)
                    MENU -> requestMenuById(module.resource)
                    SCHEDULE -> {
                        val offset = layoutModuleParams.offset
                        // A missing affiliate id falls back to "-1", which is also
                        // requestSchedule's own default.
                        val affiliate = layoutModuleParams.affiliateId ?: "-1"
                        // startTime, endTime and offset may be null here. requestSchedule then
                        // substitutes its current-time defaults.
                        requestSchedule(module.resource, layoutModuleParams.startTime, layoutModuleParams.endTime, offset , affiliate)
                    }
                    SEARCH_TERMS -> requestSearchTerms(module.resource, layoutModuleParams.start, layoutModuleParams.size)
                    HISTORY_LIST, PROFILE_LIST -> requestProfileList(module.resource, layoutModuleParams.start, layoutModuleParams.size)
                    // The nested list is loaded recursively and assigned back to the group. The
                    // map yields Unit, which ofType drops, so the group itself emits nothing and
                    // keeps its slot unchanged apart from its now-loaded children.
                    GROUP -> requestModulesObservable(module.modules, layoutModuleParams)
                                .map{ module.modules = it }
                    ABOUT -> requestAbout(module.resource)
                    FEEDBACK -> requestFeedback(module.resource)
                    HELP -> requestHelp(module.resource)
                    ACTIVATE -> requestActivate(module.resource)
                    SLIDE_SHOW -> requestSlideshow(module.resource)
                    FREE_TEXT -> requestFreeText(module.resource)
                    IMAGE_LIST -> requestImageList(module.resource, layoutModuleParams.start, layoutModuleParams.size, layoutModuleParams.itemIds)
                    // Types not listed here, including VIDEO_PLAYER and GAME_PLAYER, are
                    // re-emitted as they are and written back into their own slot.
                    AD_MARKER -> requestAdMarker(module.resource)
                    else -> Observable.just(module)
                }.ofType(LayoutModule::class.java).onErrorReturn{ module }.subscribeOn(Schedulers.io())
            }
            .map { module ->
                // Swap in the loaded module but keep the layout's type, selection and resource
                // flatMap with subscribeOn(Schedulers.io()) lets results arrive in any order, so
                // the slot is found by id rather than position. Every returned module must carry
                // an id already present in the list, or indexOfFirst gives -1 and the write fails.
                val moduleIndex = layoutModules.indexOfFirst { it.id == module.id }
                // These three values are read before the slot is overwritten, because the loaded
                // module would otherwise replace them with whatever the response carried.
                val url = layoutModules[moduleIndex].resource
                val selected = layoutModules[moduleIndex].selected
                val type = layoutModules[moduleIndex].type

                // Merged emissions from flatMap are delivered one at a time, so these list writes
                // do not overlap even though the requests ran on io threads.
                layoutModules[moduleIndex] = module
                layoutModules[moduleIndex].type = type
                layoutModules[moduleIndex].selected = selected
                // lastOrDefault(Unit) collapses the writes to a single item and still emits when
                // nothing arrived, for example for an empty list. That item is then mapped to the
                // same list object.
                layoutModules[moduleIndex].resource = url
            }.lastOrDefault(Unit).map{layoutModules}
    }

    /**
     * Runs two passes. The first loads the ordinary modules through requestModulesObservable. The
     * second loads VIDEO_PLAYER and GAME_PLAYER modules, which the first pass leaves untouched.
     * The second pass has no onErrorReturn or subscribeOn, so a failed player request reaches
     * handleApiError and its requests run sequentially on the subscribing thread.
     */
    @JvmStatic fun requestPlayerLayout(url: String, layoutModuleParams: LayoutModuleParams) : Observable<Layout> {
        return createGetRequest(url).modelWithResponse(Layout::class.java).flatMap { layout ->
            val modules = layout.modules
            requestModulesObservable(modules, layoutModuleParams)
            .map { layout }
            .flatMap { layout ->
                rx.Observable.from(layout.modules)
                        .flatMap { module ->
                            when(module.type) {
                                // Uses the single-argument overload, so the module URL is sent as
                                // it is, without placeholder substitution.
                                VIDEO_PLAYER -> requestVideoPlayer(module.resource)
                                GAME_PLAYER -> requestGamePlayer(module.resource)
                                else -> Observable.just(module)
                            }
                        }.map { module ->
                            val modules = layout.modules
                            // The slot is found by id, so a loaded player must carry an id already
                            // in the list.
                            val moduleIndex = modules.indexOfFirst{ it.id == module.id }
                            val url = layout.modules[moduleIndex].resource
                            modules[moduleIndex] = module
                            // Only resource is restored in this pass. The type and selected values
                            // now come from the loaded module.
                            layout.modules[moduleIndex].resource = url
                            // Every emission is the same layout, and lastOrDefault(layout) still
                            // emits it when the layout has no modules.
                            return@map layout
                        }
                        .lastOrDefault(layout)
            }
        }.handleApiError(component, Element.LAYOUT_REQUEST)
    }

    /**
     * Fills only {start} and {size}. Any other placeholder in the URL is left to urlMap.
     */
    @JvmStatic @JvmOverloads fun requestProfileList(moduleUrl: String, start: Int = 0, size: Int = 10) : Observable<AdaptiveTileGroup> {
        val urlParams = ArrayMap<String, String>().apply {
            put("{start}", start.toString())
            put("{size}", size.toString())
        }
        return createGetRequest(moduleUrl.urlMap(urlParams)!!).modelWithResponse(AdaptiveTileGroup::class.java).handleApiError(component, Element.PROFILE_LIST_REQUEST)
    }

    @JvmStatic @JvmOverloads fun requestSchedule(moduleUrl: String, startTime: String?, endTime: String?, offset: String?, affiliate: String = "-1") : Observable<Schedule> {
        // The pattern kk is the 1–24 hour field, so a time of 00:30 formats as 2430 after the
        // dash.
        val defaultStartTime = SimpleDateFormat("yyyyMMdd-kkmm", Locale.US).format(GregorianCalendar().time)
        // The default window runs from now until exactly one day later.
        val defaultEndTime = SimpleDateFormat("yyyyMMdd-kkmm", Locale.US).format(GregorianCalendar().apply { add(Calendar.DATE, 1) }.time)
        // Z formats the default time zone's offset in the form -0500, evaluated one day ahead, so
        // across a daylight-saving change it gives tomorrow's offset.
        val defaultOffset = SimpleDateFormat("Z", Locale.US).format(GregorianCalendar().apply { add(Calendar.DATE, 1) }.time)

        val urlParams = ArrayMap<String, String>().apply {
            put("{starttime}", startTime ?: defaultStartTime)
            put("{endtime}", endTime ?: defaultEndTime)
            put("{offset}", offset ?: defaultOffset)
            put("{affiliate}", affiliate)
        }

        return createGetRequest(moduleUrl.urlMap(urlParams)!!).modelWithResponse(Schedule::class.java).handleApiError(component, Element.SCHEDULE_REQUEST)
    }

    @JvmStatic @JvmOverloads fun requestSearchTerms(moduleUrl: String, start: Int = 0, size: Int = 10) : Observable<SearchTerms> {
        val urlParams = ArrayMap<String, String>().apply {
            put("{start}", start.toString())
            put("{size}", size.toString())
        }
        // Same paging placeholders as requestTileGroup, parsed as SearchTerms with its own error
        // tag.
        return createGetRequest(moduleUrl.urlMap(urlParams)!!).modelWithResponse(SearchTerms::class.java).handleApiError(component, Element.SEARCH_TERMS_REQUEST)
    }

    @JvmStatic fun requestSlideshow(moduleUrl : String) : Observable<Slideshow> {
        return createGetRequest(moduleUrl).modelWithResponse(Slideshow::class.java).handleApiError(component, Element.SLIDESHOW_REQUEST)
    }

    @JvmStatic @JvmOverloads fun requestTileGroup(moduleUrl: String, start: Int = 0, size: Int = 10) : Observable<AdaptiveTileGroup> {
        val urlParams = ArrayMap<String, String>().apply {
            put("{start}", start.toString())
            put("{size}", size.toString())
        }
        // Reached from requestModulesObservable for four module types, always with the layout's
        // start and size.
        return createGetRequest(moduleUrl.urlMap(urlParams)!!).modelWithResponse(AdaptiveTileGroup::class.java).handleApiError(component, Element.TILEGROUP_REQUEST)
    }

    @JvmStatic fun requestVideoPlayer(moduleUrl: String) : Observable<VideoPlayer> {
        // No placeholders are substituted, unlike the overload below.
        return createGetRequest(moduleUrl).modelWithResponse(VideoPlayer::class.java).handleApiError(component, Element.VIDEOPLAYER_REQUEST)
    }

    @JvmStatic @JvmOverloads fun requestVideoPlayer(moduleUrl: String, videoId: String?, affiliate: String = "-1") : Observable<VideoPlayer> {
        val urlParams = ArrayMap<String, String>().apply {
            // A null videoId is replaced with an empty value rather than leaving the placeholder
            // in the URL.
            put("{video}", videoId ?: "")
            put("{affiliate}", affiliate)
        }
        return createGetRequest(moduleUrl.urlMap(urlParams)!!).modelWithResponse(VideoPlayer::class.java).handleApiError(component, Element.VIDEOPLAYER_REQUEST)
    }

    @JvmStatic fun submitFeedback(params: FeedbackTicketParams) : Observable<Response> {
        val webService = ConfigurationManager.getWebService("create-feedback-ticket")
        // Posts the params as a JSON body and emits the raw Response without model parsing. The
        // url of a configured service is asserted non-null as well.
        return webService.configurationGuard(params, component, Element.FEEDBACK_SUBMISSION) ?:
                Rocket.post(webService!!.url!!).body(params.toJson().toString(), RequestBody.Type.JSON).create().track().handleApiError(component, Element.FEEDBACK_SUBMISSION)
    }
}
