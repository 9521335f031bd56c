package com.evtetec.datg.novacorps.player

import android.content.Context
import android.webkit.WebView

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.nebula.ads.AdsService
import com.evtetec.datg.nebula.entitlement.Entitlement
import com.evtetec.datg.nebula.pluto.model.Video
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import com.evtetec.datg.novacorps.adobepass.AuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AuthorizationStatus
import com.evtetec.datg.novacorps.adobepass.AuthorizationWorkflow
import com.evtetec.datg.novacorps.adobepass.RatingScheme
import com.evtetec.datg.novacorps.geo.GeoStatus
import com.evtetec.datg.novacorps.geo.GeoWorkflow
import com.evtetec.datg.novacorps.player.ad.ClientSideAds
import com.evtetec.datg.novacorps.player.ad.ServerSideAds
import com.evtetec.datg.novacorps.player.event.VideoEventFromVideo
import com.evtetec.datg.novacorps.player.event.trackBlocked
import com.evtetec.datg.novacorps.player.factory.ClientSideVodMediaPlayer
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.novacorps.player.factory.ServerSideVodMediaPlayer
import com.evtetec.datg.walkman.Walkman

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object VodPlayerCreation {

    /**
     * Held on the object, so every caller in the process shares one map.
     */
    internal val videoStreamIds: MutableMap<String, String> = mutableMapOf()

    /**
     * Creates a [MediaPlayer] to be used with the client-side stitching flow
     * @param context the context in which the player will be created
     * @param video a [Video] object to build a stream for
     * @param contentPlayer the Walkman object to use for content
     * @param adsPlayer the [Walkman] object to use for ad content
     * @param geoWorkflow the [GeoWorkflow] to be used for access control
     * @param authenticationWorkflow the [AuthenticationWorkflow] to be used for access control
     * @param authorizationWorkflow the [AuthorizationWorkflow] to be used for access control
     * @param ads the [ClientSideAds] object used for sending ad events
     * @param authenticated whether the user is already authenticated, passed to the authentication result check
     * @param webView the [WebView] handed to the media player
     * @param mvpd the MVPD passed to the entitlement request
     * @param streamQuality the quality level to use for the stream
     * @return an Observable that will yield a [MediaPlayer]
     */
    @JvmStatic
    @JvmOverloads
    fun clientSideVod(
        context: Context,
        video: Video,
        contentPlayer: Walkman,
        adsPlayer: Walkman,
        geoWorkflow: GeoWorkflow,
        authenticationWorkflow: AuthenticationWorkflow,
        authorizationWorkflow: AuthorizationWorkflow,
        ads: ClientSideAds,
        authenticated: Boolean,
        webView: WebView?,
        mvpd: String?,
        streamQuality: StreamQuality = StreamQuality.MEDIUM
    ): Observable<MediaPlayer> {

        // One event instance is shared by the blocked-tracking call and the player, so both report
        // against the same video.
        val videoEvent = VideoEventFromVideo(video)

        // Order is geo, then authentication, then authorization, then entitlement. Each stage
        // fails with its own PlayerCreationException type, so callers can tell which check stopped
        // playback. A null title is sent as an empty string.
        return geoAuthCheck(
            context,
            video.accessLevel,
            video.show.brand.resourceId,
            video.id,
            video.title ?: "",
            video.rating.value,
            geoWorkflow,
            authenticationWorkflow,
            authorizationWorkflow,
            authenticated
        ).flatMap { (authorizationStatus, geoStatus) ->
            when {
                // Only a video with access level "1" can fail here. For any other level,
                // geoAuthCheck supplies an authorization status whose result is true.
                !authorizationStatus.result -> Observable.error(PlayerCreationException(
                    authorizationStatus.errorMessage,
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.VOD_PLAYER_CREATION,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.NOT_AUTHORIZED))

                else ->
                        Entitlement.authorize(
                            video.toEntitlementParams(
                                authorizationStatus.authorization,
                                geoStatus.geo!!,
                                streamQuality,
                                mvpd
                            )
                        ).handlePlayerCreationError(PlayerCreationException.Type.ENTITLEMENT_ERROR)
                        .trackBlocked(videoEvent, 0)
            }

        }.map { authorization ->
            // prefer the uplynk asset, falling back to the first asset
            val url = video.assets.find { it.storageType == "uplynk" }?.url ?: video.assets[0].url
            url + "?" + authorization

        }.flatMap { url ->
                AdsService.requestAds(video.toAdParams(context), video.show.brand).map {
                    // The URL is paired with the ad breaks so the next step has both. The ad
                    // breaks may be null or empty, in which case the AdEvent gets a null
                    // transaction id.
                    Pair(url, it)
                }.handlePlayerCreationError(PlayerCreationException.Type.AD_ERROR)

        }.map<MediaPlayer> { (uri, adBreaks) ->

            val adEvent = AdEvent(
                if (adBreaks?.isNotEmpty() == true) adBreaks[0]?.transactionId else null,
                AdEvent.AdApproach.CLIENT,
                video.id,
                video.show.id,
                null
            )

            // Only the first ad break's transaction id reaches the AdEvent. Because of the
            // observeOn below, subscribers receive the finished player on the Android main thread.
            ClientSideVodMediaPlayer(
                contentPlayer,
                adsPlayer,
                ads,
                uri,
                webView,
                video.id,
                adBreaks,
                videoEvent,
                adEvent
            )

        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Creates a [MediaPlayer] to be used with the server-side stitching flow
     * @param context the context in which the player will be created
     * @param video a [Video] object to build a stream for
     * @param player the Walkman object to use for content
     * @param geoWorkflow the [GeoWorkflow] to be used for access control
     * @param authenticationWorkflow the [AuthenticationWorkflow] to be used for access control
     * @param authorizationWorkflow the [AuthorizationWorkflow] to be used for access control
     * @param ads the [ServerSideAds] object used for sending ad events
     * @param authenticated whether the user is already authenticated, passed to the authentication result check
     * @param mvpd the MVPD passed to the entitlement request
     * @param streamQuality the quality level to use for the stream
     * @return an Observable that will yield a [MediaPlayer]
     */
    @JvmStatic
    @JvmOverloads
    fun serverSideVod(
        context: Context,
        video: Video,
        player: Walkman,
        geoWorkflow: GeoWorkflow,
        authenticationWorkflow: AuthenticationWorkflow,
        authorizationWorkflow: AuthorizationWorkflow,
        ads: ServerSideAds,
        authenticated: Boolean,
        mvpd: String?,
        streamQuality: StreamQuality = StreamQuality.MEDIUM
    ): Observable<MediaPlayer> {
        // Shared by blocked tracking and the server-side player.
        val videoEvent = VideoEventFromVideo(video)

        // Same checks, in the same order, as the client-side flow.
        return geoAuthCheck(
            context,
            video.accessLevel,
            video.show.brand.resourceId,
            video.id,
            video.title ?: "",
            video.rating.value,
            geoWorkflow,
            authenticationWorkflow,
            authorizationWorkflow,
            authenticated
        ).flatMap { (authorizationStatus, geoStatus) ->
            when {
                // As in the client-side flow, this branch is only reachable for access level "1".
                !authorizationStatus.result -> Observable.error(PlayerCreationException(
                    authorizationStatus.errorMessage,
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.VOD_PLAYER_CREATION,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.NOT_AUTHORIZED)
                )

                else ->
                        Entitlement.requestPlayManifest(
                            video.toEntitlementParams(
                                authorizationStatus.authorization,
                                geoStatus.geo!!,
                                streamQuality,
                                mvpd
                            )
                        ).handlePlayerCreationError(PlayerCreationException.Type.ENTITLEMENT_ERROR)
                        .trackBlocked(videoEvent, 0)
            }
        }.map<MediaPlayer> { playManifest ->

            if (playManifest.entitlementErrors != null) {
                // A manifest can arrive without a request error yet still carry entitlement
                // errors. Any non-null value is treated as a failure.
                val errorMessage = playManifest.entitlementErrors.toString()
                // Throwing inside map turns into onError on the returned Observable, so this
                // reaches subscribers like the other PlayerCreationExceptions.
                throw PlayerCreationException(errorMessage,
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.PLAY_MANIFEST_REQUEST,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.ENTITLEMENT_ERROR)
            }


            // Built only from a manifest with no entitlement errors, and delivered on the main
            // thread by the observeOn below.
            ServerSideVodMediaPlayer(
                player = player,
                serverSideAds = ads,
                manifest = playManifest,
                videoEvent = videoEvent
            )
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Runs the geo, authentication and authorization checks using the provided workflows
     * @return an Observable of a [Pair] of [AuthorizationStatus] and [GeoStatus]
     */
    fun geoAuthCheck(
        context: Context,
        accessLevel: String,
        resourceId: String,
        id: String,
        title: String,
        rating: String,
        geoWorkflow: GeoWorkflow,
        authenticationWorkflow: AuthenticationWorkflow,
        authorizationWorkflow: AuthorizationWorkflow,
        authenticated: Boolean
    ): Observable<Pair<AuthorizationStatus, GeoStatus>> {
        // Geo runs first, and its status is carried through every later stage because entitlement
        // needs the geo value.
        return geoWorkflow.start(context)
            .handlePlayerCreationError(PlayerCreationException.Type.GEO_ERROR)
            .flatMap { geoStatus ->
            when {
                // The message is null when geoStatus carries no geo or no error, so the exception
                // may have no message.
                !geoStatus.result -> Observable.error(PlayerCreationException(
                    geoStatus.geo?.error?.message,
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.GEO_REQUEST,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.GEO_ERROR)
                )

                // videos without access level "1" skip authentication but still
                // pass a status on to the next part of the pipeline
                else -> when {
                    // The authentication status is discarded by the next flatMap. This stage
                    // matters only because an error raised here stops the chain before
                    // authorization.
                    accessLevel == "1" ->
                        authenticationWorkflow.checkStatus(context)
                            .handlePlayerCreationError(PlayerCreationException.Type.NOT_AUTHENTICATED)
                            .map {
                                // The already-authenticated flag is applied to the workflow's
                                // status here, before the authorization step.
                                it.resultCheck(
                                    authenticated
                                )
                            }
                            .map { it to geoStatus }
                    else -> Observable.just(AuthenticationStatus(null, AuthenticationStatus.Result.AUTHENTICATED, null) to geoStatus)
                }

            }

        }.flatMap { (_, geoStatus) ->
            // videos without access level "1" skip authorization but still
            // pass a status on to the next part of the pipeline
            when {
                // Only access level "1" goes through authorization with the V-chip rating scheme.
                // Every other level gets a synthetic status with result true, which the callers
                // treat as authorized.
                accessLevel == "1" ->
                        authorizationWorkflow.authorizeVideo(
                            context,
                            resourceId,
                            id,
                            title,
                            RatingScheme.VCHIP,
                            rating)
                        .handlePlayerCreationError(PlayerCreationException.Type.NOT_AUTHORIZED)
                        .map { it to geoStatus }
                else -> Observable.just(AuthorizationStatus(null, true, false, null) to geoStatus)
            }
        }
    }


}
