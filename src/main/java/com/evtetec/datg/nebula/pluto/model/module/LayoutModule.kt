package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import com.evtetec.datg.nebula.pluto.model.LayoutModuleType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A module of a layout: its id, type, the resource URL its content is loaded from, and for a
 * GROUP the nested modules. The typed modules extend this with their content.
 */
open class LayoutModule : BaseModel, Parcelable {

    var id: String? = null
    var type: LayoutModuleType? = null
    var name: String? = null
    var title: String? = null

    /**
     * URL of the module content; empty when the module has none.
     */
    var resource: String = ""
    var selected: Boolean = false
    var modules: MutableList<LayoutModule> = mutableListOf()

    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            type = LayoutModuleType.fromString(jsonString(json, KEY_TYPE))
            name = jsonString(json, KEY_NAME)
            title = jsonString(json, KEY_TITLE)
            resource = nullGuard(jsonString(json, KEY_RESOURCE))
            selected = jsonBoolean(json, KEY_SELECTED)
            modules = modulesFrom(jsonArray(json, KEY_MODULES))
        } catch (e: JSONException) {
            Groot.error("LayoutModule", "Error parsing LayoutModule: $e")
        }
    }

    /**
     * Reads in the order writeToParcel writes; subclasses read their own fields after this.
     */
    constructor(source: Parcel) : super() {
        id = source.readString()
        type = ParcelUtil.readParcelEnum(source, LayoutModuleType::class.java)
        name = source.readString()
        title = source.readString()
        resource = nullGuard(source.readString())
        selected = source.readByte() != 0.toByte()
        // Written with their class, so loaded modules of a group come back as their own type.
        modules = ParcelUtil.readParcelList<LayoutModule>(source, LayoutModule::class.java.classLoader)?.toMutableList() ?: mutableListOf()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        ParcelUtil.writeParcelEnum(dest, type)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(resource)
        dest.writeByte(if (selected) 1 else 0)
        ParcelUtil.writeParcelList(dest, modules)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as LayoutModule
        return id == other.id && type == other.type && name == other.name && title == other.title &&
            resource == other.resource && selected == other.selected && modules == other.modules
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + resource.hashCode()
        result = 31 * result + selected.hashCode()
        result = 31 * result + modules.hashCode()
        return result
    }

    override fun toString(): String =
        "LayoutModule(id=$id, type=$type, name=$name, title=$title, resource=$resource, selected=$selected, modules=$modules)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TYPE = "type"
        private const val KEY_NAME = "name"
        private const val KEY_TITLE = "title"
        private const val KEY_RESOURCE = "resource"
        private const val KEY_SELECTED = "selected"
        private const val KEY_MODULES = "modules"

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArray(json: JSONObject, key: String): JSONArray? = BaseModel.jsonArray(json, key)

        /**
         * Plain (not yet loaded) modules of a layout or group; null gives an empty list.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun modulesFrom(array: JSONArray?): MutableList<LayoutModule> =
            BaseModel.getTypedListFromJsonArray(array, LayoutModule::class.java)?.toMutableList() ?: mutableListOf()

        @JvmField
        val CREATOR: Parcelable.Creator<LayoutModule> = object : Parcelable.Creator<LayoutModule> {
            override fun createFromParcel(source: Parcel): LayoutModule = LayoutModule(source)
            override fun newArray(size: Int): Array<LayoutModule?> = arrayOfNulls(size)
        }
    }
}
