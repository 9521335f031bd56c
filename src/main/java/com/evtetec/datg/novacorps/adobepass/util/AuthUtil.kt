/*
 * Helpers for the authorization flow: they build the URL-encoded RSS resource string and store the
 * current authentication and the device id in KylnInternalStorage files. The authentication file
 * has a fixed name. The device id file name is derived from the configured requestor id, so
 * storeDeviceId and getDeviceId throw Oops when the configuration has no requestor id.
 * getCurrentAuthentication clears its file whenever the stored entry is incomplete or expired.
 */
package com.evtetec.datg.novacorps.adobepass.util

import android.content.Context
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.kyln.KylnInternalStorage
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.novacorps.adobepass.RatingScheme
import com.evtetec.datg.novacorps.adobepass.models.Authentication
import java.net.URLEncoder
import kotlin.jvm.JvmStatic

internal object AuthUtil {

    private const val REQUESTOR = "requestor"
    private const val DEVICE_ID = "adobeDeviceId"
    private const val MVPD = "mvpd"
    private const val USER_ID = "userId"
    private const val EXPIRES = "expires"
    private const val AUTH_FILE_NAME = ".currentAdobeAuthentication"

    //HTTP status codes
    const val ACCEPTED = 202
    /**
     * This is a header name placed among the status codes, not a status itself.
     */
    const val SEASON_STACKING_HEADER = "DATG-MVPD"
    const val NO_CONTENT = 204
    const val NON_AUTHORITATIVE_INFORMATION = 203

    const val BAD_REQUEST = 400
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val NOT_FOUND = 404
    const val PRECONDITION_FAILED = 412
    const val CONFLICT = 409
    const val GONE = 410

    const val INTERNAL_SERVER_ERROR = 500
    const val SERVICE_UNAVAILABLE = 503
    const val CREATED = 201

    /**
     * Only mediaTitle is XML-escaped. resourceId, mediaId and rating go into the XML as given, and
     * then the whole document is URL-encoded.
     */
    @JvmStatic
    internal fun generateResource(resourceId: String,
                                  mediaId: String,
                                  mediaTitle: String,
                                  scheme: RatingScheme,
                                  rating: String) = encode(
            "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>" +
                    "<title>$resourceId</title><item><title>${encodeXML(mediaTitle)}</title>" +
                    "<guid>$mediaId</guid><media:rating scheme=" + "\"" + "urn:$scheme" + "\"" + ">$rating" +
                    "</media:rating></item></channel></rss>")

    /**
     * All four fields must be non-null, or the !! throws NullPointerException.
     */
    internal fun storeCurrentAuthentication(context: Context, authentication: Authentication) {
        val kyln = KylnInternalStorage(AUTH_FILE_NAME, context)

        kyln.put(MVPD, authentication.mvpd!!)
        kyln.put(USER_ID, authentication.userId!!)
        kyln.put(REQUESTOR, authentication.requestor!!)
        kyln.put(EXPIRES, authentication.expires!!)
    }

    internal fun getCurrentAuthentication(context: Context): Authentication? {
        val kyln = KylnInternalStorage(AUTH_FILE_NAME, context)

        val mvpd = kyln.get(MVPD, String::class.java)
        val userId = kyln.get(USER_ID, String::class.java)
        val requestor = kyln.get(REQUESTOR, String::class.java)
        val expires = kyln.get(EXPIRES, Long::class.java)

        // expires is compared with currentTimeMillis, so it is epoch milliseconds. An entry with
        // any missing value, or with an expiry at or before now, goes to the else branch, and the
        // whole file is cleared.
        if (mvpd != null && userId != null && requestor != null && expires != null && System.currentTimeMillis() < expires) {
            return Authentication(mvpd, userId, requestor, expires)
        } else {
            kyln.clear()
        }

        return null
    }

    internal fun clearCurrentAuthentication(context: Context): Boolean {
        val kyln = KylnInternalStorage(AUTH_FILE_NAME, context)
        return kyln.clear()
    }

    /**
     * The return type is nullable, but the result is never null, because a missing config or
     * requestorId throws Oops instead.
     */
    internal fun getRequestorId(): String? {
        val authConfig = ConfigurationManager.auth
        return if (authConfig != null && authConfig.requestorId != null) {
            authConfig.requestorId!!
        } else {
            throw Oops("Requestor Id is null on config.", IllegalStateException(),
                    Component.NOVA_CORPS_AUTH, Element.CONFIG_INITIALIZATION, ErrorCode.DEFAULT)
        }
    }

    internal fun storeDeviceId(context: Context, deviceId: String) {
        val kyln = KylnInternalStorage(getDeviceIdFileName(), context)
        kyln.put(DEVICE_ID, deviceId)
    }

    internal fun getDeviceId(context: Context): String? {
        val kyln = KylnInternalStorage(getDeviceIdFileName(), context)
        return kyln.get(DEVICE_ID, String::class.java)
    }

    /**
     * Device ids are stored per requestor. A requestor id of "ABC" gives the file name
     * "abcadobeDeviceid".
     */
    internal fun getDeviceIdFileName(): String {
        return "${getRequestorId()?.lowercase()}adobeDeviceid"
    }

    /**
     * For example, Tom & Jerry's becomes Tom &amp; Jerry&apos;s.
     */
    internal fun encodeXML(param: String): String {
        // The & is replaced first so the ampersand inside &apos; is not escaped a second time.
        return param.replace("&".toRegex(), "&amp;").replace("'".toRegex(), "&apos;")
                .replace("<".toRegex(), "&lt;").replace(">".toRegex(), "&gt;").replace("\"".toRegex(), "&quot;")
    }

    /**
     * URLEncoder turns spaces into +, and this line rewrites them as %20. A literal + was already
     * encoded as %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    internal fun encode(param: String): String {
        return URLEncoder.encode(param, "UTF-8").replace("\\+".toRegex(), "%20")
    }

}
