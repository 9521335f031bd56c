/*
 * Converts a Game into game-content ad parameters, adding its id, type text and the device
 * advertising id read through the context.
 */
package unnamed

import android.content.Context

import com.evtetec.datg.nebula.ads.AdParams
import com.evtetec.datg.nebula.pluto.model.Game
import com.evtetec.datg.novacorps.player.util.Util

/**
 * As an extension on Game, id and type below are read from the receiving game.
 */
fun Game.toAdParams(context: Context): AdParams {
    return AdParams.Builder(AdParams.ContentType.GAME)
            .gameId(this.id)
            .adId(Util.getAdvertisingId(context))
            .type(type.toString())
            .build()
}
