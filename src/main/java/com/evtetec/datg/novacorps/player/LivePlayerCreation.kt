/*
 * Builds the Rx pipelines behind live playback: a playable live player, the current affiliates
 * paired with their availabilities for a provider, and a live layout whose video player modules
 * are fully loaded. `live` runs in a fixed order: geo check, an authentication-expiry check,
 * authorization, then an entitlement request for a play manifest. It wraps the result in a
 * `LiveMediaPlayer` delivered on the main thread. The affiliate lookup chains geo, authentication
 * and distributor requests, and only an expired authentication stops it. The layout request
 * mutates the fetched layout's module list in place and emits that same layout once.
 */
package com.evtetec.datg.novacorps.player

import android.content.Context

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.entitlement.Entitlement
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.nebula.geo.model.Affiliate
import com.evtetec.datg.nebula.geo.model.Geo
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.nebula.pluto.model.Layout
import com.evtetec.datg.nebula.pluto.model.LayoutModuleType
import com.evtetec.datg.nebula.pluto.model.module.Schedule
import com.evtetec.datg.nebula.pluto.model.module.VideoPlayer
import com.evtetec.datg.nebula.pluto.param.LayoutModuleParams
import com.evtetec.datg.nebula.pluto.param.LayoutParams
import com.evtetec.datg.nebula.presentation.Presentation
import com.evtetec.datg.nebula.presentation.model.Available
import com.evtetec.datg.nebula.presentation.model.Distributor
import com.evtetec.datg.nebula.presentation.param.DistributorParams
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import com.evtetec.datg.novacorps.adobepass.AuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AuthorizationStatus
import com.evtetec.datg.novacorps.adobepass.AuthorizationWorkflow
import com.evtetec.datg.novacorps.geo.GeoStatus
import com.evtetec.datg.novacorps.geo.GeoWorkflow
import com.evtetec.datg.novacorps.player.event.VideoEventFromChannel
import com.evtetec.datg.novacorps.player.event.trackBlocked
import com.evtetec.datg.novacorps.player.factory.LiveMediaPlayer
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.Walkman

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Encapsulates the creation of a Live Player ([MediaPlayer]).
 */

object LivePlayerCreation {

    /**
     * The `AUTHENTICATION_EXPIRED` type is what the `onErrorReturn` in
     * `requestCurrentAffiliateAvailabilities` checks to let the error through instead of falling
     * back.
     */
    private fun createExpiredException(message: String?): Exception {
        val type = PlayerCreationException.Type.AUTHENTICATION_EXPIRED
        return PlayerCreationException(message,
                null,
                Component.NOVA_CORPS_PLAYER,
                Element.LIVE_PLAYER_CREATION,
                ErrorCode.DEFAULT,
                type)
    }

    /**
     * Create a Media Player for a Live Layout.
     */

    @JvmStatic
    @JvmOverloads
    fun live(context: Context,
             layout: Layout,
             player: Walkman,
             geoWorkflow: GeoWorkflow,
             authorizationWorkflow: AuthorizationWorkflow,
             authenticationWorkflow: AuthenticationWorkflow,
             brand: Brand,
             streamQuality: StreamQuality = StreamQuality.MEDIUM): Observable<MediaPlayer> {

        // The first `VIDEO_PLAYER` module is required; a null module list or no match throws right
        // away, before any Observable exists, so callers get an exception rather than an
        // `onError`.
        val videoPlayer: VideoPlayer = layout.modules
                ?.filter { it.type == LayoutModuleType.VIDEO_PLAYER }
                ?.firstOrNull() as VideoPlayer?
                ?: throw IllegalArgumentException("Layout must contain a video player module.")

        // The schedule is optional, and the extra `is Schedule` check means a mistyped module is
        // skipped rather than cast.
        val schedule: Schedule? = layout.modules
                ?.filter { it.type == LayoutModuleType.SCHEDULE && it is Schedule }
                ?.firstOrNull() as Schedule?

        val channel = videoPlayer.channels[0]

        // The current scheduled video's rating wins; if the schedule, its current video or the
        // rating is missing, the channel's `tvRating` is used.
        val rating = schedule?.currentVideo?.rating?.value ?: channel.tvRating

        // One event instance is shared by blocked-tracking and the created player, so both report
        // against the same event.
        val videoEvent: VideoEvent = VideoEventFromChannel(channel)

        // Geo failures are tagged `GEO_ERROR` before the affiliate-specific geo checks run;
        // authentication is only checked after geo succeeds.
        return geoWorkflow.start(context)
                .handlePlayerCreationError(PlayerCreationException.Type.GEO_ERROR)
                .checkGeoErrors(channel.affiliateId)
                .flatMap { geoStatus ->
                    authenticationWorkflow.checkStatus(context)
                            .flatMap {
                                // Only an expired authentication fails here; any other result
                                // passes the geo status on unchanged, leaving access decisions to
                                // the authorization step.
                                return@flatMap if (it.result == AuthenticationStatus.Result.EXPIRED) {
                                    Observable.error<GeoStatus>(createExpiredException(it.errorMessage))
                                } else {
                                    Observable.just(geoStatus)
                                }
                            }
                }
                .checkAuthZ(context, channel, brand, rating, authorizationWorkflow)
                .flatMap { result ->
                    val authorizationStatus: AuthorizationStatus = result.first
                    // The pair comes from `checkAuthZ`: authorization status first, then the geo
                    // status carried through from above.
                    val geoStatus: GeoStatus = result.second
                    // A null geo throws inside `flatMap`, which RxJava delivers downstream as
                    // `onError`.
                    val geo: Geo = geoStatus.geo!!
                    // The manifest is paired with the authorization status so the manifest error
                    // check downstream receives both.
                    val entitlementRequest =
                            Entitlement.requestPlayManifest(
                                    channel.toEntitlementParams(
                                            authorizationToken = authorizationStatus.authorization,
                                            geo = geo,
                                            affiliateId = channel.affiliateId,
                                            streamQuality = streamQuality
                                    )
                            ).map { Pair(it, authorizationStatus) }
                    // Only failures of the entitlement request itself are tagged
                    // `ENTITLEMENT_ERROR`; earlier errors pass through as already typed.
                    entitlementRequest.handlePlayerCreationError(PlayerCreationException.Type.ENTITLEMENT_ERROR)

                }
                .checkPlayManifestErrors()
                .trackBlocked(videoEvent, 0)
                .map<MediaPlayer> { playManifest: PlayManifest ->
                    LiveMediaPlayer(context, channel, brand, rating, playManifest, geoWorkflow,
                            authorizationWorkflow, streamQuality, player, videoEvent)
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Request the availabilities of the current affiliates for the user's MVPD.
     */
    @JvmStatic
    fun requestCurrentAffiliateAvailabilities(
            context: Context,
            geoWorkflow: GeoWorkflow,
            authenticationWorkflow: AuthenticationWorkflow,
            mvpd: String?): Observable<List<Pair<Affiliate, Available?>>> {
        // Unlike `live`, geo errors here are not mapped to a player-creation type.
        return geoWorkflow.start(context)
                .flatMap { geoStatus ->
                    if (!geoStatus.result) {
                        // A failed geo result becomes `onError` because it is thrown inside
                        // `flatMap`; the message may be null when geo or its error is missing.
                        throw Oops(geoStatus.geo?.error?.message,
                                component = Component.NOVA_CORPS_PLAYER,
                                element = Element.GEO_REQUEST,
                                errorCode = ErrorCode.DEFAULT)
                    }

                    // `resultCheck` is told whether a provider was supplied by the caller; the
                    // next step then prefers the authenticated provider over that argument.
                    authenticationWorkflow.checkStatus(context)
                            .map { status ->
                                status.resultCheck(mvpd != null)
                            }
                            .map { status ->
                                // Prefer the authenticated MVPD, falling back to the one passed in
                                (status.authentication?.mvpd ?: mvpd) to geoStatus
                            }
                            .onErrorReturn {
                                // An expired authentication is rethrown, so it still reaches the
                                // subscriber as an error.
                                if (it is PlayerCreationException &&
                                        it.type == PlayerCreationException.Type.AUTHENTICATION_EXPIRED) {
                                    throw it
                                } else {
                                    // Any other authentication failure is logged and the caller's
                                    // provider is used, so the lookup continues unauthenticated.
                                    Groot.error("Affiliate Check", "AuthN Error: $it")
                                    mvpd to geoStatus
                                }
                            }
                }
                .flatMap { result ->
                    val mvpd = result.first
                    // The geo status is passed along because its affiliates are needed both for
                    // the request and for the final pairing.
                    val geoStatus = result.second

                    // For example, affiliate keys "a" and "b" are sent as "a,b"; missing geo data
                    // leaves the ISP and affiliate fields null.
                    val distributorParams = DistributorParams().also {
                        it.brandId = ConfigurationManager.brand?.legacyId
                        it.deviceId = ConfigurationManager.device
                        it.isp = geoStatus.geo?.isp
                        it.affiliate = geoStatus.geo?.affiliates?.keys?.joinToString(",")
                    }

                    // A distributor failure becomes an empty list, so no provider matches and
                    // every affiliate ends up paired with null.
                    Presentation.requestDistributors(distributorParams)
                            .onErrorReturn {
                                Groot.error("Affiliate Check", "Distributors Error: $it")
                                emptyList()
                            }
                            .map { distributors: List<Distributor> ->

                                //get the distributor representing our tv provider
                                val provider = distributors.firstOrNull { it.id == mvpd }

                                (provider?.availabilities) to geoStatus
                            }
                }
                .map {
                    // This may be null when no distributor matched.
                    val availabilities = it.first
                    // Without geo affiliates the result is an empty list.
                    val affiliates = it.second.geo?.affiliates?.values ?: emptyList()

                    // One entry per geo affiliate, in the map's value order; each gets the first
                    // availability with the same affiliate id, or null.
                    affiliates.map { affiliate ->
                        affiliate to availabilities?.firstOrNull { it.affiliate == affiliate.id }
                    }
                }
    }

    /**
     * Convenience method to request a layout for live
     */
    @JvmStatic
    fun requestLiveLayout(layoutAuthLevel: LayoutAuthLevel, moduleParams: LayoutModuleParams, affiliate: String?): Observable<Layout> {

        // Only the layout type and auth level are set; the module params are passed separately.
        val params = LayoutParams
                .Builder(LayoutParams.LayoutType.LIVE)
                .authLevel(layoutAuthLevel)
                .build()

        // Modules are processed through `flatMap`, so completions may arrive in any order; each
        // one writes into the shared `layout.modules`. `last()` then emits the layout once after
        // every module finishes, and signals `NoSuchElementException` if there were no modules.
        return Pluto.requestLayout(params, moduleParams).flatMap { layout ->
            Observable.from(layout.modules)
                    .flatMap { module ->
                        if (module.type == LayoutModuleType.VIDEO_PLAYER) {
                            // A null affiliate is sent as "-1".
                            return@flatMap Pluto
                                    .requestVideoPlayer(
                                            module.resource,
                                            module.id,
                                            affiliate ?: "-1")
                        } else {
                            // Non-player modules are re-emitted unchanged, so they pass through
                            // the replacement step as no-ops.
                            return@flatMap Observable.just(module)
                        }
                    }
                    .map { completeModule ->
                        // Replace the module in the layout with the requested one
                        val modules = layout.modules
                        // The replacement is located by module id, not by position.
                        val moduleIndex = modules.indexOfFirst { it.id == completeModule.id }
                        // The original resource is saved before the slot is overwritten.
                        val originalResource = modules[moduleIndex].resource
                        // The slot now holds the fully requested module, which the next line gives
                        // the original resource.
                        modules[moduleIndex] = completeModule
                        // Keep the original module's resource on the replacement
                        modules[moduleIndex].resource = originalResource
                        // The same layout object is returned for every module; only the last
                        // emission is kept.
                        return@map layout
                    }
                    .last()
        }

    }
}
