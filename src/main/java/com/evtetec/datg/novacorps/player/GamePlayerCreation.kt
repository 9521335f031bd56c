/*
 * Creates the ad player for a game as one Rx chain. Geo status is checked first, and a failed geo
 * result aborts the chain with a GEO_ERROR. For games requiring it, authentication is then checked
 * through resultCheck. Ads are requested only after those checks pass. The ad list becomes a
 * GamePlayer, or null when no ads came back. Each stage tags its failures with its own
 * PlayerCreationException type.
 */
package com.evtetec.datg.novacorps.player

import android.content.Context
import android.webkit.WebView

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.nebula.ads.AdsService
import com.evtetec.datg.nebula.pluto.model.Game
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import com.evtetec.datg.novacorps.adobepass.AuthenticationWorkflow
import com.evtetec.datg.novacorps.geo.GeoWorkflow
import com.evtetec.datg.novacorps.player.factory.GamePlayer
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.novacorps.player.factory.QueuePlayer
import com.evtetec.datg.walkman.Walkman

import rx.Observable

import unnamed.toAdParams

object GamePlayerCreation {
    /**
     * Emits a MediaPlayer or null. Errors from each stage surface as errors of the returned
     * Observable.
     */
    @JvmStatic
    fun adsPlayer(context: Context, game: Game, adsPlayer: Walkman, webView: WebView, geoWorkflow: GeoWorkflow, authenticationWorkflow: AuthenticationWorkflow, authenticated: Boolean) : Observable<MediaPlayer?> =
            geoWorkflow.start(context)
                    .handlePlayerCreationError(PlayerCreationException.Type.GEO_ERROR)
                    .flatMap {
                        // A false geo result throws with the geo error message, which may be null.
                        if (!it.result) {
                            throw PlayerCreationException(
                                    it.geo?.error?.message,
                                    null,
                                    Component.NOVA_CORPS_PLAYER,
                                    Element.GEO_REQUEST,
                                    ErrorCode.DEFAULT,
                                    PlayerCreationException.Type.GEO_ERROR)
                        } else {
                            // Only an accessLevel of exactly "1" triggers the authentication
                            // check.
                            if (game.accessLevel == "1") {
                                authenticationWorkflow.checkStatus(context)
                                        .handlePlayerCreationError(PlayerCreationException.Type.NOT_AUTHENTICATED)
                                        .map {
                                            it.resultCheck(authenticated)
                                        }
                                        .map { authenticationStatus ->
                                            authenticationStatus to it
                                        }
                            } else {
                                // Other access levels skip the check with a synthesized
                                // AUTHENTICATED status.
                                Observable.just(AuthenticationStatus(null, AuthenticationStatus.Result.AUTHENTICATED, null) to it)
                            }
                        }
                    }
                    .flatMap {
                        // Ad params come from the game and context alone, not from the geo or
                        // authentication values emitted above.
                        AdsService.requestAds(game.toAdParams(context)).handlePlayerCreationError(PlayerCreationException.Type.AD_ERROR)
                    }
                    .map {
                        // An empty ad list yields null rather than a player.
                        if (it.isEmpty()) {
                            null
                        } else {
                            // The ads player is wrapped in a QueuePlayer and combined with the web
                            // view, game id and ads.
                            GamePlayer(QueuePlayer(adsPlayer), webView, game.id, it) as MediaPlayer
                        }
                    }
}
