/*
 * A layout module that wraps one Game, built from the JSON object under the key "game" or restored
 * from a Parcel. The JSON constructor uses getJSONObject, which throws JSONException when that key
 * is missing or is not an object; nothing here catches it, so construction fails. writeToParcel
 * writes the parent's data and then the game as a Parcelable, which the Parcel constructor reads
 * back in the same order.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.pluto.model.Game
import org.json.JSONObject

/**
 * Represents Game Player data
 */
class GamePlayer : LayoutModule {

    var game: Game? = null
        private set

    private constructor(`in`: Parcel) : super(`in`) {
        // Game's class loader is passed so the Parcel can instantiate the Game class when it reads
        // the value back.
        game = `in`.readParcelable(Game::class.java.getClassLoader())
    }

    constructor(json: JSONObject) : super(json) {
        game = Game(json.getJSONObject(KEY_GAME))
    }

    /**
     * Two players are equal when their games are equal; unlike in the other modules, the parent's
     * fields are not compared.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as GamePlayer

        return if (game != that.game) false else true

    }

    /**
     * The hash is derived from game alone, matching equals.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + if (game != null) game!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("GamePlayer{")
        // The output keeps a trailing comma, for example "GamePlayer{game=...,}".
        sb.append("game=").append(game).append(",")
        sb.append("}")
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(game, flags)
    }

    companion object {

        private const val KEY_GAME = "game"

        @JvmField
        val CREATOR: Parcelable.Creator<GamePlayer> = object : Parcelable.Creator<GamePlayer> {
            override fun createFromParcel(source: Parcel): GamePlayer {
                return GamePlayer(source)
            }

            override fun newArray(size: Int): Array<GamePlayer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
