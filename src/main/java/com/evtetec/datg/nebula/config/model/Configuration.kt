/*
 * Builds a brand-specific app configuration either from a JSON document or from a Parcel, and
 * writes it back to a Parcel so it can pass between Android components. The JSON constructor picks
 * the sub-object named by the brand's id and fills init, auth, groups, video player, common, app
 * version, layouts and analytics from it. Web services come from the top level of the document
 * instead. The Parcel constructor and writeToParcel handle the same twelve fields in one fixed
 * order, so the two must always change together, and equals, hashCode and toString cover all
 * twelve as well.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import android.support.v4.util.ArrayMap
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONObject

open class Configuration : BaseModel, Parcelable {
  companion object {
    private const val KEY_ANALYTICS = "analytics"
    private const val KEY_INIT = "init"
    private const val KEY_AUTH = "auth"
    private const val KEY_GROUPS = "groups"
    private const val KEY_VIDEO_PLAYER = "videoPlayer"
    private const val KEY_COMMON = "common"
    private const val KEY_APP_VERSION = "appversion"
    private const val KEY_LAYOUTS = "layouts"
    private const val KEY_WEB_SERVICES = "webservices"
    private const val KEY_NAME = "name"

    @JvmField val CREATOR: Parcelable.Creator<Configuration> =
      object : Parcelable.Creator<Configuration> {
        override fun createFromParcel(source: Parcel): Configuration = Configuration(source)
        override fun newArray(size: Int): Array<Configuration?> = arrayOfNulls(size)
      }
  }

  /**
   * Setters are private except for version and brand, which code in the same module may also set;
   * everything else changes only through the constructors.
   */
  var analytics: Map<String, AnalyticSuite>? = null
    private set
  var init: Init? = null
    private set
  var auth: Auth? = null
    private set
  var groups: List<ProfileGroup>? = null
    private set
  var videoPlayer: VideoPlayer? = null
    private set
  var common: Common? = null
    private set
  var appVersion: AppVersion? = null
    private set
  var layouts: Map<String, Layout>? = null
    private set
  var webServices: Map<String, WebService>? = null
    private set
  var version: String? = null
    internal set
  var brand: Brand = Brand.UNKNOWN
    internal set
  var deviceId: String? = null
    private set

  /**
   * Reads the fields in exactly the order writeToParcel writes them; reordering or adding a field
   * on only one side misaligns every later read.
   */
  constructor(source: Parcel) : super() {
    analytics = ParcelUtil.readParcelMap<AnalyticSuite?>(source)
    init = ParcelUtil.readParcelParcelable<Init?>(source, Init::class.java.classLoader)
    auth = ParcelUtil.readParcelParcelable<Auth?>(source, Auth::class.java.classLoader)
    groups = ParcelUtil.readParcelTypedList(source, ProfileGroup.CREATOR)
    videoPlayer =
      ParcelUtil.readParcelParcelable<VideoPlayer?>(source, VideoPlayer::class.java.classLoader)
    common = ParcelUtil.readParcelParcelable<Common?>(source, Common::class.java.classLoader)
    appVersion = ParcelUtil.readParcelParcelable<AppVersion?>(source, AppVersion::class.java.classLoader)
    layouts = ParcelUtil.readParcelMap<Layout?>(source)
    webServices = ParcelUtil.readParcelMap<WebService?>(source)
    version = source.readString()
    brand = ParcelUtil.readParcelEnum<Brand>(source, Brand::class.java)
    deviceId = source.readString()
  }

  /**
   * All parsing sits in one try block, so the first failure is logged and the remaining fields
   * keep whatever was set so far, often null.
   */
  constructor(
    json: JSONObject,
    brand: Brand = Brand.UNKNOWN,
    deviceId: String,
    version: String
  ) : super() {
    try {
      // These three are assigned before any parsing, so they keep their values even if parsing
      // fails.
      this.brand = brand
      this.deviceId = deviceId
      this.version = version

      // Only the object keyed by brand.id is read here; if it is absent, every field in this block
      // stays null, and webServices alone can still be filled.
      json.jsonObject(brand.id)?.let {
        it.jsonObject(KEY_INIT)?.let { this.init = Init(it) }
        it.jsonObject(KEY_AUTH)?.let { this.auth = Auth(it) }
        this.groups = it.getTypedListFromJsonObject(KEY_GROUPS, ProfileGroup::class.java)
        it.jsonObject(KEY_VIDEO_PLAYER)?.let { this.videoPlayer = VideoPlayer(it) }
        it.jsonObject(KEY_APP_VERSION)?.let { this.appVersion = AppVersion(it) }
        it.jsonObject(KEY_COMMON)?.let { this.common = Common(it) }
        it.jsonObject(KEY_LAYOUTS)?.let {
          // The map is sized to the key count and assigned to the field before it is filled, so an
          // exception partway through leaves the entries already added.
          val layouts = ArrayMap<String, Layout>(it.length())
          this.layouts = layouts
          val iter = it.keys()
          while (iter.hasNext()) {
            val key = iter.next()
            // If jsonObject returns null for a key, !! throws, the catch below logs it, and the
            // rest of this loop, the analytics block and webServices are all skipped.
            layouts.put(key, Layout(it.jsonObject(key)!!))
          }
        }
        it.jsonObject(KEY_ANALYTICS)?.let {
          val analytics = ArrayMap<String, AnalyticSuite>(it.length())
          this.analytics = analytics
          val iter = it.keys()
          while (iter.hasNext()) {
            val key = iter.next()
            analytics.put(key, AnalyticSuite(it.jsonObject(key)!!))
          }
        }
      }

      // Web services are looked up on the top-level json rather than the brand object, so they
      // parse even when the brand entry is missing.
      this.webServices = json.jsonObject(KEY_WEB_SERVICES).getArrayMapFromJsonObject(WebService::class.java, KEY_NAME)
    } catch (e: Exception) {
      Groot.error("Configuration", "Error parsing Configuration: $e")
    }
  }

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes means a subclass instance never equals a plain Configuration, even
    // when every field matches.
    if (other?.javaClass != javaClass) return false

    other as Configuration

    if (analytics != other.analytics) return false
    if (init != other.init) return false
    if (auth != other.auth) return false
    if (groups != other.groups) return false
    if (videoPlayer != other.videoPlayer) return false
    if (common != other.common) return false
    if (appVersion != other.appVersion) return false
    if (layouts != other.layouts) return false
    if (webServices != other.webServices) return false
    if (version != other.version) return false
    if (brand != other.brand) return false
    if (deviceId != other.deviceId) return false

    return true
  }

  override fun hashCode(): Int {
    // Uses the usual 31-multiplier combination; null fields contribute 0, and Int overflow simply
    // wraps around.
    var result = analytics?.hashCode() ?: 0
    result = 31 * result + (init?.hashCode() ?: 0)
    result = 31 * result + (auth?.hashCode() ?: 0)
    result = 31 * result + (groups?.hashCode() ?: 0)
    result = 31 * result + (videoPlayer?.hashCode() ?: 0)
    result = 31 * result + (common?.hashCode() ?: 0)
    result = 31 * result + (appVersion?.hashCode() ?: 0)
    result = 31 * result + (layouts?.hashCode() ?: 0)
    result = 31 * result + (webServices?.hashCode() ?: 0)
    result = 31 * result + (version?.hashCode() ?: 0)
    result = 31 * result + brand.hashCode()
    result = 31 * result + (deviceId?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Configuration(analytics=$analytics, " +
      "init=$init, " +
      "auth=$auth, " +
      "groups=$groups, videoPlayer=$videoPlayer, common=$common, " +
      "appVersion=$appVersion, " +
      "layouts=$layouts, " +
      "webServices=$webServices, version=$version, brand=$brand, deviceId=$deviceId)"
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    ParcelUtil.writeParcelMap(dest, analytics)
    ParcelUtil.writeParcelParcelable(dest, init, flags)
    ParcelUtil.writeParcelParcelable(dest, auth, flags)
    ParcelUtil.writeParcelTypedList(dest, groups)
    ParcelUtil.writeParcelParcelable(dest, videoPlayer, flags)
    ParcelUtil.writeParcelParcelable(dest, common, flags)
    ParcelUtil.writeParcelParcelable(dest, appVersion, flags)
    ParcelUtil.writeParcelMap(dest, layouts)
    ParcelUtil.writeParcelMap(dest, webServices)
    dest.writeString(version)
    ParcelUtil.writeParcelEnum(dest, brand)
    dest.writeString(deviceId)
  }
}
