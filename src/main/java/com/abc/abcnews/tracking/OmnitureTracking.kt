/*
 * Sends analytics to the shared ADMS_Measurement instance and fetches per-section analytics JSON
 * so it can be saved for later. Page views go through trackPageViewJson. It reads key/value pairs
 * from either a JSON array of objects or a single object and maps each key to a prop, eVar, app
 * state, channel or events setter. It then adds orientation, and the time zone when asked, before
 * calling track() and clearVars(). Most single events instead call trackLink with a fixed or built
 * label. All state lives in the library's shared instance, so variables set by one call stay there
 * until clearVars runs. downloadAndSaveSectionAnalytics runs through an OkHttp callback and
 * rewrites the feed's analytics object into the same one-element array form that trackPageViewJson
 * parses.
 */
package com.abc.abcnews.tracking

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.JsonReader

import com.abc.abcnews.data.WebConfigurationManager
import com.abc.abcnews.data.loader.AbcLoaderHelper
import com.abc.abcnews.data.network.OkHttpRequestManager
import com.abc.abcnews.data.table.BreakingNewsItem
import com.abc.abcnews.util.AbcNewsUtil
import com.abc.abcnews.util.AnalyticsUtils
import com.abc.abcnews.util.StringUtils
import com.adobe.adms.measurement.ADMS_Measurement
import com.torlator.tools.Log

import java.io.IOException
import java.util.Date
import java.util.TimeZone

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object OmnitureTracking {
    /**
     * Log tag built from the object's canonical class name; every log call here uses it except the
     * two in the section-analytics parsing, which use a fixed tag.
     */
    private val TAG: String = OmnitureTracking::class.java.canonicalName
    private val LOADER_SECTION_ANALYTICS = 2
    private val KEY_SECTION = "section_key"

    @JvmStatic
    fun setupOmniture(appId: String?, config: String?) {
        // Configures the shared measurement instance with the app id and configuration string; the
        // tracking methods below read that same instance through sharedInstance().
        ADMS_Measurement.sharedInstance().configureMeasurement(appId, config)
    }

    @JvmStatic
    fun startActivity(activity: Activity?) {
        // Gets the shared instance with the given activity and reports the activity as started;
        // stopActivity is the matching call.
        ADMS_Measurement.sharedInstance(activity).startActivity(activity)
    }

    @JvmStatic
    fun stopActivity() {
        ADMS_Measurement.sharedInstance().stopActivity()
    }

    @JvmStatic
    fun downloadAndSaveSectionAnalytics(context: Context?, sectionRef: String?, sectionFeedUrl: String?) {
        // Nothing is requested unless the context is non-null, the section ref is non-empty and
        // the URL passes AbcNewsUtil.isValidUrl; all three values are passed on when the result is
        // saved.
        if (context != null && !TextUtils.isEmpty(sectionRef) && AbcNewsUtil.isValidUrl(sectionFeedUrl)) {
            try {
                // The callback runs when the request completes, so this method returns before
                // anything is saved.
                OkHttpRequestManager.enqueueRequest(sectionFeedUrl, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A network failure is only printed, and nothing is saved for the section.
                        e.printStackTrace()

                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            // A response outside the 2xx range throws an IOException that the
                            // JSONException handler below does not catch, so it leaves onResponse
                            // and nothing is saved.
                            if (!response.isSuccessful) {
                                throw IOException("OmnitureTracking - OkHttp Response, Unexpected Code $response")
                            }
                            var analytics = ""
                            // Streams the body rather than reading it into one string; the body is
                            // expected to be present.
                            val mReader = JsonReader(response.body()!!.charStream())
                            mReader.beginObject()
                            // Walks the top-level members of the feed object, skipping each whole
                            // value until the member named abcn:analytics appears. If it never
                            // appears, analytics stays empty and that empty string is what gets
                            // saved.
                            while (mReader.hasNext()) {
                                if ("abcn:analytics".equals(mReader.nextName())) {
                                    // Steps into the array and its first object; readAnalytics
                                    // consumes that object's pairs, and the break leaves any later
                                    // objects and members unread before the reader is closed.
                                    mReader.beginArray()
                                    mReader.beginObject()
                                    analytics = readAnalytics(mReader)
                                    break
                                } else {
                                    mReader.skipValue()
                                }
                            }
                            mReader.close()
                            // Saves the rewritten analytics string, or the empty string, under the
                            // section ref and feed URL.
                            AbcLoaderHelper.saveSectionAnalyticsFromString(context, analytics, sectionRef, sectionFeedUrl)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                })


            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException raised while enqueuing is printed and the download
                // is dropped.
                e.printStackTrace()
            }

        }

    }

    /**
     * The reader must be positioned inside an object with at least one pair, because the trim step
     * below assumes the built text ends with a comma.
     */
    private fun readAnalytics(reader: JsonReader): String {
        var analytics = ""

        while (reader.hasNext()) {

            val line = readLine(reader)
            analytics += "$line,"

        }

        // Drops the comma added after the last pair, then wraps the rest; e.g. pairs k1=a and k2=b
        // build "k1":"a","k2":"b", which becomes [{"k1":"a","k2":"b"}], the array form
        // trackPageViewJson tries first.
        analytics = analytics.substring(0, analytics.length - 1)
        analytics = "[{$analytics}]"
        Log.d("OmnitureLogger", "OmnitureTracking: readAnalytics, analytics = $analytics")
        return analytics
    }

    private fun readLine(reader: JsonReader): String {
        try {
            // Reads one name and its value, which must be readable by nextString, and emits them
            // as a quoted "name":"value" pair.
            return "\"" + reader.nextName() + "\"" + ":" + "\"" + reader.nextString() + "\""
        } catch (e: IOException) {
            // On an IOException the word fail is returned and appended by readAnalytics like any
            // other pair.
            Log.d("OmnitureLogger", "failed to read line")
            return "fail"
        }

    }
    enum class TrackingType {
        NEWS_ITEM,
        VIDEO_START,
        VIDEO_PREROLL
    }

    @JvmStatic
    fun trackVideoItem(analyticsJson: String?, context: Context?) {
        // Video items never get the time zone appended; a null string reaches trackPageViewJson
        // and is logged there as null data.
        trackPageViewJson(analyticsJson, false, context)
    }

    @JvmStatic
    fun fireLiveActivityView(context: Context?, analyticsJson: String?) {
        // Null or empty JSON is skipped here, so no page view carrying only the orientation prop
        // is tracked.
        if (!TextUtils.isEmpty(analyticsJson)) {
            trackPageViewJson(analyticsJson, false, context)
        }
    }

    @JvmStatic
    fun fireAlertsActivityView(context: Context?) {
        // Uses the alerts analytics from the main web configuration; if the config or that value
        // is missing, nothing is tracked.
        val data = WebConfigurationManager.getInstance().getMainConfigData(context)
        if (data != null && data.alertsActivityAnalytics != null) {
            trackPageViewJson(data.alertsActivityAnalytics.toString(), false, context)
        }
    }

    @JvmStatic
    fun fireListenActivityView(context: Context?) {
        // Same flow as the alerts view, using the listen analytics from the main configuration.
        val data = WebConfigurationManager.getInstance().getMainConfigData(context)
        if (data != null && data.listenActivityAnalytics != null) {
            trackPageViewJson(data.listenActivityAnalytics.toString(), false, context)
        }
    }

    /**
     * Appends the current zone's short display name to the app state, picking the daylight or
     * standard name by whether the current date falls in daylight time; e.g. app state home in a
     * daylight period becomes home| followed by the short daylight name. It reads the current app
     * state, so it must run after the page name is set.
     */
    private fun addTimezone(measurement: ADMS_Measurement) {
        val timeZone = TimeZone.getDefault()
        val date = Date()
        val tz = TimeZone.getDefault().getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT)
        measurement.setAppState(measurement.getAppState() + "|" + tz)
    }

    private fun setDeviceOrientation(context: Context?, measurement: ADMS_Measurement?) {
        // Callers must pass a non-null context; trackPageViewJson only calls this after checking
        // it.
        val orientation = context!!.getResources().getConfiguration().orientation
        var orientationString = "Undefined"
        // Any orientation value other than the three listed, such as undefined, leaves the string
        // as Undefined.
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> orientationString = "Landscape"
            Configuration.ORIENTATION_PORTRAIT -> orientationString = "Portrait"
            Configuration.ORIENTATION_SQUARE -> orientationString = "Square"
        }

        // Written after the JSON values have been applied, so for this index the orientation is
        // the last value set before track().
        measurement?.setProp(17, orientationString)
    }

    /**
     * When the shared instance or the JSON is null, nothing is tracked and only an error is
     * logged.
     */
    @JvmStatic
    fun trackPageViewJson(json: String?, track_time_zone: Boolean, context: Context?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null && json != null) {

            // If the json string contains an array containing the analytics data.
            try {
                // Array form: each element must be an object, and its keys are applied in order,
                // so a key repeated in a later object is set again with the later value.
                val array = JSONArray(json)
                var c = 0
                val length = array.length()

                while (c < length) {
                    val analyticsObj = array.getJSONObject(c)
                    val analyticsIterator = analyticsObj.keys()

                    while (analyticsIterator.hasNext()) {
                        val key = analyticsIterator.next()
                        // getString returns the value as text even when the JSON holds a number or
                        // boolean.
                        val value_string = analyticsObj.getString(key)
                        Log.d(TAG, "Analytics: $key, $value_string")
                        // The key's type code picks the setter: TYPE_PROP, TYPE_EVAR (both numbered
                        // via getNum), TYPE_PAGE_NAME as app state, TYPE_CHANNEL, TYPE_EVENTS. Any
                        // other code is logged and the key is skipped.
                        val analyticsValueType = AnalyticsUtils.getAnalyticsValueType(key)
                        when (analyticsValueType) {
                            AnalyticsUtils.TYPE_PROP ->
                                measurement.setProp(AnalyticsUtils.getNum(key), value_string)
                            AnalyticsUtils.TYPE_EVAR -> measurement.setEvar(AnalyticsUtils.getNum(key), value_string)
                            AnalyticsUtils.TYPE_PAGE_NAME -> measurement.setAppState(value_string)
                            AnalyticsUtils.TYPE_CHANNEL -> measurement.setChannel(value_string)
                            AnalyticsUtils.TYPE_EVENTS -> measurement.setEvents(value_string)
                            else -> Log.e(TAG, "Unknown analytics type! $key, $value_string")
                        }
                    }
                    c++
                }
            } catch (e1: JSONException) {
                // Else, the analytics json might not have a top-level array, and may be just an object.
                try {
                    // Text that is not an array makes the JSONArray constructor throw, and the
                    // same key mapping is then applied to it as a single object. A failure
                    // part-way through an array also lands here; the object parse then fails as
                    // well, so values already set stay and tracking still goes ahead.
                    val analyticsObj = JSONObject(json)
                    val analyticsIterator = analyticsObj.keys()

                    while (analyticsIterator.hasNext()) {
                        val key = analyticsIterator.next()
                        val value_string = analyticsObj.getString(key)
                        Log.d(TAG, "Analytics: $key, $value_string")
                        val analyticsValueType = AnalyticsUtils.getAnalyticsValueType(key)
                        when (analyticsValueType) {
                            AnalyticsUtils.TYPE_PROP -> measurement.setProp(AnalyticsUtils.getNum(key), value_string)
                            AnalyticsUtils.TYPE_EVAR -> measurement.setEvar(AnalyticsUtils.getNum(key), value_string)
                            AnalyticsUtils.TYPE_PAGE_NAME -> measurement.setAppState(value_string)
                            AnalyticsUtils.TYPE_CHANNEL -> measurement.setChannel(value_string)
                            AnalyticsUtils.TYPE_EVENTS -> measurement.setEvents(value_string)
                            else -> Log.e(TAG, "Unknown analytics type! $key, $value_string")
                        }
                    }
                } catch (e2: JSONException) {
                    // Text that is neither an array nor an object is only logged; execution still
                    // continues to the tracking below.
                    Log.d(TAG, "Error parsing analytics json")
                }

            }


            // Logs the page name if one was set, otherwise the events string.
            if (measurement.getAppState() != null) {
                Log.d(TAG, "Item Tracked: " + measurement.getAppState())
            } else {
                Log.d(TAG, "Item Tracked: " + measurement.getEvents())
            }
            // The time zone is appended after the JSON has set the page name, so it becomes a
            // suffix of that name.
            if (track_time_zone) {
                addTimezone(measurement)
            }
            // Add device orientation
            if (context != null) {
                setDeviceOrientation(context, measurement)
            }

            try {
                // Sends the collected variables, then clears them so the next call starts with
                // none set; any exception from the library is logged at verbose level.
                measurement.track()
                measurement.clearVars()
            } catch (e: Exception) {
                Log.v(TAG, "Omniture caused an Exception.", e)
            }

        } else {
            Log.e(TAG, "Null data")
        }
    }

    @JvmStatic
    fun firePodcastStart(podcast: String?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            if (StringUtils.isNonEmpty(podcast)) {
                // The label is podcastStart| followed by the name; a null or empty name sends
                // nothing.
                measurement.trackLink(null, "o", "podcastStart|" + podcast, null, null)
                Log.d(TAG, "podcastStart|$podcast")
            }
        }
    }

    @JvmStatic
    fun fireSearchInitiated() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "SearchInitiated", null, null)
            Log.d(TAG, "tracked SearchInitiated")
        }
    }

    @JvmStatic
    fun fireSubscribeToNewTaggedAlert(slug: String?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            // Both null and empty slugs are rejected; the label is TaggedAlertSubscribe_ followed
            // by the slug.
            if (slug != null && !TextUtils.isEmpty(slug)) {
                measurement.trackLink(null, "o", "TaggedAlertSubscribe_" + slug, null, null)
                Log.d(TAG, "tracked TaggedAlertSubscribe_$slug")

            }
        }
    }

    @JvmStatic
    fun fireUnsubscribeSlug(slug: String?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            // Only a null slug is skipped here.
            if (slug != null) {
                measurement.trackLink(null, "o", "TaggedAlertUnsubscribe_" + slug, null, null)
                Log.d(TAG, "tracked TaggedAlertUnsubscribe_$slug")

            }
        }
    }

    @JvmStatic
    fun fireFilmStripReadMore(title: String?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            // The label is readMore_ followed by the title; a null or empty title sends nothing.
            if (StringUtils.isNonEmpty(title)) {
                measurement.trackLink(null, "o", "readMore_$title", null, null)
                Log.d(TAG, "tracked readMore_$title")
            }
        }
    }

    @JvmStatic
    fun fireSharingInitiated() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "SharingInitiated", null, null)
            Log.d(TAG, "tracked sharing initiated")
        }
    }

    @JvmStatic
    fun fireRadioStart() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "RadioStart", null, null)
            Log.d(TAG, "tracked RadioStart")
        }
    }

    @JvmStatic
    fun fireRadioStartOnAuto() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "RadioStart-Auto", null, null)
            Log.d(TAG, "tracked RadioStart-Auto")
        }
    }

    @JvmStatic
    fun fireLocalVideoStart() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "LocalVideoStart", null, null)
            Log.d(TAG, "tracked LocalVideoStart")
        }
    }

    @JvmStatic
    fun fireFullEpisodesVideoStart(showTitle: String?, episodeTitle: String?) {
        // If either title is null, an IllegalStateException with the given message is thrown
        // before anything is sent; otherwise the label is show|episode|start.
        checkNotNull(showTitle) { "Show Title is Null" }
        checkNotNull(episodeTitle) { "Episode Title is Null" }
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "$showTitle|$episodeTitle|start", null, null)
            Log.d(TAG, "tracked Full Episode Start; Show: $showTitle; Episode: $episodeTitle")
        }
    }

    @JvmStatic
    fun fireBreakingNewsBarOpenStory(item: BreakingNewsItem?) {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            val omnitureName: String
            // The item must be non-null; it is dereferenced only when the shared instance exists.
            // A video type gives the live-video label, and any other type, null included, gives
            // the link label, because TextUtils.equals compares nulls without throwing.
            if (TextUtils.equals(item!!.type, BreakingNewsItem.TYPE_VIDEO)) {
                omnitureName = "BreakingNewsBarLiveVideo"
                Log.d(TAG, "tracked $omnitureName")
            } else {
                omnitureName = "BreakingNewsBarLink"
                Log.d(TAG, "tracked $omnitureName")
            }
            measurement.trackLink(null, "o", omnitureName, null, null)
        }
    }

    @JvmStatic
    fun fireGoogleNowDeepLink() {
        try {
            val measurement = ADMS_Measurement.sharedInstance()
            // Prop and eVar 28 both receive the same source string, and the hit goes out through
            // track() rather than trackLink, then is cleared.
            measurement.setEvar(28, "google-now-deep-link")
            measurement.setProp(28, "google-now-deep-link")
            measurement.track()
            measurement.clearVars()
        } catch (e: Exception) {
            Log.v(TAG, "Omniture caused an Exception.", e)
        }

    }

    @JvmStatic
    fun fireGoogleAppIndexDeepLink() {
        try {
            val measurement = ADMS_Measurement.sharedInstance()
            // Same flow as the method above, with a different source string.
            measurement.setEvar(28, "search-deep-link")
            measurement.setProp(28, "search-deep-link")
            measurement.track()
            measurement.clearVars()
        } catch (e: Exception) {
            Log.v(TAG, "Omniture caused an Exception.", e)
        }

    }

    /**
     * Tracks a deep link referrer.
     *
     * @param referrer - The referrer string to track.
     */
    @JvmStatic
    fun fireDeepLinkReferrer(referrer: String?) {
        try {
            val measurement = ADMS_Measurement.sharedInstance()
            // The referrer goes into the same prop and eVar slot as the fixed deep link strings
            // above, exactly as passed in.
            measurement.setEvar(28, referrer)
            measurement.setProp(28, referrer)
            measurement.track()
            measurement.clearVars()
        } catch (e: Exception) {
            Log.v(TAG, "Omniture caused an Exception.", e)
        }

    }

    @JvmStatic
    fun fireConnectionType(activityContext: Context) {
        val connectivity_manager = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var carrier_connection: NetworkInfo.State? = null
        try {
            // getNetworkInfo returns null when the device lacks that network type; the !! then
            // throws, and the catch leaves the state null, which counts as not connected below.
            carrier_connection = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.state
        } catch (ignored: NullPointerException) {
        }

        var wifi_connection: NetworkInfo.State? = null
        try {
            wifi_connection = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.state
        } catch (ignored: NullPointerException) {
        }

        val connectionType: String

        // Mobile is checked before Wi-Fi, so the carrier label wins when both are up; e.g. mobile
        // CONNECTING with Wi-Fi CONNECTED gives AppStartCarrierConnection.
        if (carrier_connection == NetworkInfo.State.CONNECTED || carrier_connection == NetworkInfo.State.CONNECTING) {
            connectionType = "AppStartCarrierConnection"
        } else if (wifi_connection == NetworkInfo.State.CONNECTED || wifi_connection == NetworkInfo.State.CONNECTING) {
            connectionType = "AppStartWifiConnection"
        } else {
            connectionType = "AppStartUnknownConnection"
        }

        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            // Clears any variables left on the shared instance before sending the link; the video
            // version below sends without clearing.
            measurement.clearVars()
            measurement.trackLink(null, "o", connectionType, null, null)
            Log.d(TAG, "tracked connectionType: $connectionType")
        }
    }

    @JvmStatic
    fun fireVideoConnectionType(activityContext: Context) {
        val connectivity_manager = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var carrier_connection: NetworkInfo.State? = null
        try {
            carrier_connection = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.state
        } catch (ignored: NullPointerException) {
        }

        var wifi_connection: NetworkInfo.State? = null
        try {
            wifi_connection = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.state
        } catch (ignored: NullPointerException) {
        }

        val connectionType: String

        // Same decision as the app start check, using the VideoStart labels.
        if (carrier_connection == NetworkInfo.State.CONNECTED || carrier_connection == NetworkInfo.State.CONNECTING) {
            connectionType = "VideoStartCarrierConnection"
        } else if (wifi_connection == NetworkInfo.State.CONNECTED || wifi_connection == NetworkInfo.State.CONNECTING) {
            connectionType = "VideoStartWifiConnection"
        } else {
            connectionType = "VideoStartUnknownConnection"
        }

        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", connectionType, null, null)
            Log.d(TAG, "tracked videoConnectionType: $connectionType")
        }
    }

    @JvmStatic
    fun fireEnhancedUserData(activityContext: Context?) {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val osVersion = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT

        // Stays unknownAppVersion when the package lookup throws NameNotFoundException.
        var versionName: String? = "unknownAppVersion"
        try {
            versionName = activityContext!!.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0).versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }


        // The context must be non-null: a null context throws at the package lookup above, where
        // only NameNotFoundException is caught.
        val tm = activityContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrier = tm.networkOperatorName

        // News/Android/Manufacturer/Model/OS version sdk:int/App version/Carrier
        val sb = StringBuilder()
        // The OS release and API level share one segment, joined by a space and sdk:, so the label
        // has seven slash-separated parts.
        sb.append("News").append("/")
        sb.append("Android").append("/")
        sb.append(manufacturer).append("/")
        sb.append(model).append("/")
        sb.append(osVersion).append(" sdk:").append(sdkVersion).append("/")
        sb.append(versionName).append("/")
        sb.append(carrier)

        val fullDeviceInfo = sb.toString()

        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", fullDeviceInfo, null, null)
            Log.d(TAG, "tracked enhancedUserData: $fullDeviceInfo")
        }
    }

    @JvmStatic
    fun fireChromecastVideoStart() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "chromecast|video-start", null, null)
            Log.d(TAG, "tracked Chromecast video start")
        }
    }

    @JvmStatic
    fun fireUnfollowOnWearDevice() {
        val measurement = ADMS_Measurement.sharedInstance()
        if (measurement != null) {
            measurement.trackLink(null, "o", "WatchAppUnfollow", null, null)
            Log.d(TAG, "tracked WatchAppUnfollow")
        }
    }

    @JvmStatic
    fun fireFollowOnWearDevice() {
        val measurement = ADMS_Measurement.sharedInstance()
        if(measurement != null){
            try{
                // This is the only trackLink call here wrapped in a try; any exception from it is
                // logged at debug level.
                measurement.trackLink(null, "o", "WatchAppFollow", null, null)
                Log.d(TAG, "tracked WatchAppFollow")
            } catch (e: Exception) {
                Log.d(TAG, "Omniture caused an exception.", e)
            }
        }
    }

    @JvmStatic
    fun fireVideoError(mediaPlayer: MediaPlayer?, what: Int, extra: Int) {
    }


}
