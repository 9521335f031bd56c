/*
 * Parses a game entry from JSON and carries it between Android components as a Parcelable. The
 * parcel constructor reads the four fields in exactly the order writeToParcel writes them: id,
 * type, title and access level. equals and hashCode cover the same four fields.
 */
package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * A game of a game player module.
 */
class Game : BaseModel, Parcelable {

    var id: String = ""
        private set
    var type: String? = null
        private set
    var title: String? = null
        private set

    /**
     * "0" free, "1" needs an MVPD sign-in.
     */
    var accessLevel: String = "0"
        private set

    constructor(json: JSONObject) : super() {
        try {
            id = nullGuard(jsonString(json, KEY_ID))
            type = jsonString(json, KEY_TYPE)
            title = jsonString(json, KEY_TITLE)
            // The numeric level is stored as text: 0 becomes "0" and 1 becomes "1".
            accessLevel = jsonInt(json, KEY_ACCESS_LEVEL).toString()
        } catch (e: JSONException) {
            Groot.error("Game", "Error parsing Game: $e")
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private constructor(source: Parcel) : super() {
        // readString is typed nullable, so nullGuard gives back the non-null Strings that id and
        // accessLevel require.
        id = nullGuard(source.readString())
        type = source.readString()
        title = source.readString()
        accessLevel = nullGuard(source.readString())
    }

    override fun describeContents(): Int = 0

    /**
     * This order is the parcel layout; a new field must be written and read at the same position
     * on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(accessLevel)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Game
        return id == other.id && type == other.type && title == other.title && accessLevel == other.accessLevel
    }

    /**
     * Uses the 31-multiplier combination over the four fields that equals compares, with a null
     * type or title counting as 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + accessLevel.hashCode()
        return result
    }

    override fun toString(): String = "Game(id=$id, type=$type, title=$title, accessLevel=$accessLevel)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TYPE = "type"
        private const val KEY_TITLE = "title"
        private const val KEY_ACCESS_LEVEL = "accessLevel"

        @JvmField
        val CREATOR: Parcelable.Creator<Game> = object : Parcelable.Creator<Game> {
            override fun createFromParcel(source: Parcel): Game = Game(source)
            override fun newArray(size: Int): Array<Game?> = arrayOfNulls(size)
        }
    }
}
