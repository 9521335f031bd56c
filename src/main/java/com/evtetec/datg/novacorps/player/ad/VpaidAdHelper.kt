/*
 * Hosts a VPAID creative in a WebView and passes its JavaScript events to Rx subjects that the
 * player observes. The constructor sets up the WebView, registers this object as NativeInterface,
 * and loads a small page that pulls in the asset script, using the ad domain as base URL. When
 * that page finishes loading, initializeAd defines the environment and creative data, gets the
 * vpaid object, does the handshake, routes every VPAID event to a @JavascriptInterface callback,
 * and calls initAd. The callbacks push VpaidEvents and click-through URLs to subjects, and a
 * shared latch plus timer subscription makes initAd, startAd and stopAd each wait for their
 * answering callback. onAdStopped tears the page down to about:blank and publishes
 * adCompletedResult once that blank page has loaded.
 */
package com.evtetec.datg.novacorps.player.ad

import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.groot.telemetry.ErrorEvent
import com.evtetec.datg.nebula.ads.model.Ad
import com.evtetec.datg.nebula.config.ConfigurationManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

open class VpaidAdHelper(ad: Ad, webView: WebView) {

    /**
     * Published on adCompletedObserver when teardown finishes; open so subclasses can supply
     * another result.
     */
    internal open var adCompletedResult = AdResult.VPAID_COMPLETED

    companion object {
        internal const val TAG = "VpaidAdHelper"
        internal const val VPAID_VERSION = "2.0.0"
        internal const val JS_INTERFACE = "NativeInterface"
        internal const val START_AD_JS = "vpaid.startAd();"
        internal const val PAUSE_AD_JS = "vpaid.pauseAd()"
        internal const val RESUME_AD_JS = "vpaid.resumeAd()"
        internal const val STOP_AD_JS = "vpaid.stopAd();"
        internal const val GET_VPAID = "window.vpaid = window.getVPAIDAd();"
        /**
         * Sends the version reported by the creative back to onHandshake.
         */
        internal const val HANDSHAKE_JS = "NativeInterface.onHandshake(vpaid.handshakeVersion(\"2.0.0\"));"
        internal const val LOGGING_JS = "window._log = function(s) { console.log(s); }"
        internal const val DURATION_JS = "vpaid.getAdDuration();"
        internal const val LINEAR_AD_JS = "vpaid.getAdLinear();"
        internal const val VOLUME_JS = "vpaid.getAdVolume();"
        internal const val SKIPPABLE_JS = "vpaid.getAdSkippableState();"
        internal const val EXPAND_AD_JS = "vpaid.getAdExpanded();"
        /**
         * The ids here must match the container div and video element built by html(), or the
         * creative gets null slots.
         */
        internal const val ENV_JS = "var env = {" +
                "\"slot\": document.getElementById(\"container\")," +
                "\"videoSlot\": document.getElementById(\"video\")," +
                "\"videoSlotCanAutoPlay\": true" +
                "}\n"
        /**
         * Width is the larger screen side and height the smaller, so a 1080x1920 portrait screen
         * passes 1920, 1080. It relies on the creativeData and env globals defined by earlier
         * scripts.
         */
        internal const val INIT_JS = "vpaid.initAd(Math.max(screen.width, screen.height), " +
                "Math.min(screen.width, screen.height), \"normal\", 512, JSON.stringify(creativeData), env);"

        /**
         * The asset URL is HTML-escaped so that quotes or ampersands in it cannot break out of the
         * src attribute.
         */
        internal fun html(assetUrl: String) = "<!DOCTYPE html>" +
                "<html> <head> " +
                "<script type=" + "\"" + "text/javascript" + "\"" + "src=" + "\"" + TextUtils.htmlEncode(assetUrl) + "\"" + "> </script>" +
                "</head>" +
                "<body style=\"margin: 0;\">" +
                "<div id=\"container\">" +
                "<video id=\"video\"> </video>" +
                "</div>" +
                "</body>" +
                "</html>"

        internal fun fullDomain(domain: String) = "http://www.$domain/"
        /**
         * params is inserted as raw script source, so it must be a valid JavaScript expression
         * such as JSON.
         */
        internal fun creativeDataJavascript(params: String) = "var creativeData = $params"
    }

    val ad: Ad
    val webView: WebView

    private var initialized = false

    internal val assetUrl: String
    internal val domain: String
    internal open val params: String = ad.parameters ?: ""

    /**
     * PublishSubjects only pass on items emitted after a subscriber attaches, so observers must
     * subscribe before the page loads.
     */
    internal val adCompletedObserver = PublishSubject.create<AdResult>()
    internal val vpaidAdEventObserver = PublishSubject.create<VpaidEvent>()
    internal val clickThruUrlObserver = PublishSubject.create<String>()

    /**
     * Timeout in milliseconds for each guarded VPAID call; it is 10000 when the configuration
     * gives none.
     */
    internal val defaultTimeout = ConfigurationManager.videoPlayer?.ads?.timeout ?: 10000L
    internal var timeoutSubscription: Subscription? = null
    /**
     * Starts with a count of zero, so stopTimeout before any guarded call is a harmless no-op.
     */
    internal var timeout: CountDownLatch = CountDownLatch(0)

    init {
        this.ad = ad
        this.webView = webView
        this.assetUrl = this.ad.assetUrl ?: ""
        this.domain = this.ad.domain ?: ""

        // The creative and every injected script need JavaScript.
        webView.settings?.javaScriptEnabled = true
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the video autoplay, matching the videoSlotCanAutoPlay flag passed in env.
            webView.settings.mediaPlaybackRequiresUserGesture = false
        }
        // Remote WebView debugging is turned on only for debuggable app builds.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                (webView.context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Exposes this object under the name that every subscribe script and HANDSHAKE_JS call.
        webView.addJavascriptInterface(this, JS_INTERFACE)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                Groot.debug(TAG, "Page finished loading $url")

                // The flag keeps the init sequence to a single run even if the base page reports
                // finished more than once.
                if (url == fullDomain(domain) && !initialized) {
                    initializeAd()
                    initialized = true
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Groot.debug(TAG, "Should override url $url")
                // Returning true cancels any navigation away from the base page, so the creative
                // stays loaded; click-throughs reach the app through onAdClickThru instead.
                if (url != fullDomain(domain)) return true

                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        // With this base URL the finished page reports fullDomain(domain) as its url, which is
        // what triggers initializeAd.
        webView.loadDataWithBaseURL(fullDomain(domain), html(assetUrl), "text/html", "utf8", null)
    }

    /**
     * The script's result is discarded on both paths, so the getter scripts only prompt the
     * creative and nothing reads their return values here.
     */
    internal fun executeJavascript(script: String) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null)
        } else {
            webView.loadUrl("javascript:$script")
        }
    }

    // Runs func and, if no callback stops the timeout in time, stops the ad (or reports it stopped)
    internal fun executeWithTimeout(stopAd: Boolean, timeoutLength: Long, func: () -> Unit) {
        // The latch is replaced before func runs, so a callback that fires during func counts down
        // the new latch.
        timeout = CountDownLatch(1)

        func()

        // Cancels the previous timer so that only one timeout is pending at a time.
        timeoutSubscription?.let {
            if (!it.isUnsubscribed) it.unsubscribe()
        }

        timeoutSubscription = Observable.timer(timeoutLength, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // A count above zero means no stopTimeout came since this call. With stopAd
                    // true, it sends stopAd under a fresh 2000 ms guard with stopAd false; if that
                    // also expires, onAdStopped runs locally. So an initAd with no AdLoaded tears
                    // down after about 12 seconds by default.
                    if (timeout.count > 0) {
                        Groot.warn(TAG, "VPAID ad timeout occured, stopping ad.")

                        if (!stopAd) {
                            onAdStopped()
                            return@subscribe
                        }

                        // The timer fires on an io thread, and the WebView must be used on its own
                        // thread.
                        webView.post {
                            executeWithTimeout(false, 2000) {
                                executeJavascript(STOP_AD_JS)
                            }
                        }
                    }
                }
    }

    /**
     * Order matters: the vpaid object must exist before the handshake and subscriptions, and
     * subscriptions must be in place before initAd so AdLoaded is not missed.
     */
    internal fun initializeAd() {
        Groot.debug(TAG, "InitializeAd")

        executeJavascript(LOGGING_JS)
        executeJavascript(ENV_JS)
        executeJavascript(creativeDataJavascript(params))
        executeJavascript(GET_VPAID)
        executeJavascript(HANDSHAKE_JS)
        vpaidSubscriptions()

        executeWithTimeout(stopAd = true, timeoutLength = defaultTimeout) {
            executeJavascript(INIT_JS)
        }
    }

    /*-----------------------------------------------VPAID JS CALLBACKS FROM WEBVIEW------------------------------------------------*/

    @JavascriptInterface
    open fun onAdSizeChange() {
        Groot.debug(TAG, "Ad Size Change Callback")
    }

    @JavascriptInterface
    open fun onAdUserAcceptInvitation() {
        Groot.debug(TAG, "Ad User Accept Invitation Callback")
    }

    @JavascriptInterface
    open fun onAdUserMinimize() {
        Groot.debug(TAG, "Ad User Minimize Callback")
    }

    @JavascriptInterface
    open fun onAdUserClose() {
        Groot.debug(TAG, "Ad User Close Callback")
    }

    // Stops the ad when the creative reports a newer VPAID version than the supported one
    @JavascriptInterface
    open fun onHandshake(handshakeVersion: String) {
        Groot.debug(TAG, "Ad Handshake Callback")

        for ((i, part) in handshakeVersion.split(".").withIndex()) {
            val supportedPart = if (i < VPAID_VERSION.split(".").count()) VPAID_VERSION.split(".")[i].toInt() else 0

            if (part.toInt() == supportedPart) continue
            if (part.toInt() > supportedPart) {
                // JavascriptInterface methods are called off the WebView's thread, so WebView work
                // is posted to it.
                webView.post {
                    executeWithTimeout(stopAd = true, timeoutLength = defaultTimeout) {
                        executeJavascript(STOP_AD_JS)
                    }
                }
            }
            break
        }
    }

    @JavascriptInterface
    open fun onAdLog(message: String?) {
        Groot.debug(TAG, "Ad Log: $message")
    }

    @JavascriptInterface
    open fun onAdError(message: String?) {
        Groot.debug(TAG, "Ad Error Occurred $message")

        // Wraps the creative's message for error telemetry before the ad is stopped.
        val oops = Oops(message, null, Component.NOVA_CORPS_PLAYER, Element.INTERACTIVE_ADS, ErrorCode.DEFAULT)

        ErrorEvent().adError(
                oops.instrumentationCode(),
                oops.message ?: "",
                oops.cause)

        webView.post {
            executeWithTimeout(stopAd = true, timeoutLength = defaultTimeout) {
                executeJavascript(STOP_AD_JS)
            }
        }
    }

    @JavascriptInterface
    open fun onAdImpression() {
        Groot.debug(TAG, "Ad Impression Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.IMPRESSION)
    }

    @JavascriptInterface
    open fun onAdVideoFirstQuartile() {
        Groot.debug(TAG, "Ad Video First Quartile Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.VIDEO_FIRST_QUARTILE)
    }

    @JavascriptInterface
    open fun onAdVideoMidpoint() {
        Groot.debug(TAG, "Ad Video Midpoint Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.VIDEO_MIDPOINT)
    }

    @JavascriptInterface
    open fun onAdVideoThirdQuartile() {
        Groot.debug(TAG, "Ad Video Third Quartile Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.VIDEO_THIRD_QUARTILE)
    }

    @JavascriptInterface
    open fun onAdVideoComplete() {
        Groot.debug(TAG, "Ad Video Complete Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.VIDEO_COMPLETE)
    }

    @JavascriptInterface
    open fun onAdClickThru(url: String?, id: String?, playerHandles: String?) {
        Groot.debug(TAG, "Ad Click Thru Callback: url: $url id: $id playerHandles: $playerHandles")
        vpaidAdEventObserver.onNext(VpaidEvent.CLICK_THRU)

        // The CLICK_THRU event is always emitted, but a URL goes out only when the creative
        // supplies one.
        url?.let { clickThruUrlObserver.onNext(url) }
    }

    @JavascriptInterface
    open fun onAdInteraction(interaction: String?) {
        Groot.debug(TAG, "Ad Interaction Callback $interaction")
        vpaidAdEventObserver.onNext(VpaidEvent.INTERACTION)
    }

    @JavascriptInterface
    open fun onAdVideoStart() {
        Groot.debug(TAG, "Ad Video Start Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.VIDEO_START)
    }

    @JavascriptInterface
    open fun onAdSkipped() {
        Groot.debug(TAG, "Ad Skipped Callback")

        vpaidAdEventObserver.onNext(VpaidEvent.SKIP)
        adCompletedResult = AdResult.VPAID_COMPLETED
    }

    @JavascriptInterface
    open fun onAdPaused() {
        Groot.debug(TAG, "Ad Paused Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.PAUSE)
    }

    @JavascriptInterface
    open fun onAdPlaying() {
        Groot.debug(TAG, "Ad Playing Callback")
        vpaidAdEventObserver.onNext(VpaidEvent.RESUME)
    }

    @JavascriptInterface
    open fun onAdLoaded() {
        Groot.debug(TAG, "Ad Loaded Callback")

        // AdLoaded satisfies the initAd timeout; startAd then gets its own timeout, which
        // onAdStarted clears.
        stopTimeout()
        webView.post {
            webView.visibility = View.VISIBLE

            executeWithTimeout(stopAd = true, timeoutLength = defaultTimeout) {
                executeJavascript(START_AD_JS)
            }

            // Runs after startAd has been sent; its return value is not read.
            executeJavascript(DURATION_JS)
        }
    }

    @JavascriptInterface
    open fun onAdSkippableStateChange() {
        Groot.debug(TAG, "Ad Skippable State Change Callback")
        webView.post {
            executeJavascript(SKIPPABLE_JS)
        }
    }

    @JavascriptInterface
    open fun onAdDurationChanged() {
        Groot.debug(TAG, "Ad Duration Changed Callback")
        webView.post {
            executeJavascript(DURATION_JS)
        }
    }

    @JavascriptInterface
    open fun onAdLinearChange() {
        Groot.debug(TAG, "Ad Linear Change Callback")
        webView.post {
            executeJavascript(LINEAR_AD_JS)
        }
    }

    @JavascriptInterface
    open fun onAdVolumeChange() {
        Groot.debug(TAG, "Ad Volume Change Callback")
        webView.post {
            executeJavascript(VOLUME_JS)
        }
    }

    @JavascriptInterface
    open fun onAdStarted() {
        Groot.debug(TAG, "Ad Started Callback")
        // Clears the timeout armed for startAd in onAdLoaded.
        stopTimeout()
    }

    @JavascriptInterface
    open fun onAdExpandedChange() {
        Groot.debug(TAG, "Ad Expanded Change Callback")
        webView.post {
            executeJavascript(EXPAND_AD_JS)
        }
    }

    @JavascriptInterface
    open fun onAdStopped() {
        Groot.debug(TAG, "Ad Stopped Callback")

        // Stops a pending timer from running its stop path again once the ad has already stopped.
        stopTimeout()

        webView.post {
            // After this the creative can no longer call back into this object.
            webView.removeJavascriptInterface(VpaidAdHelper.JS_INTERFACE)

            // One-shot client: it publishes the result only after about:blank has finished
            // loading, then swaps in a plain client so later loads emit nothing.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    webView.webViewClient = WebViewClient()
                    adCompletedObserver.onNext(adCompletedResult)
                }
            }

            webView.loadUrl("about:blank")
            webView.visibility = View.GONE
        }
    }

    /**
     * Sent with no timeout, so an unresponsive creative is not detected here.
     */
    internal fun pause() {
        Groot.debug(TAG, "Ad Paused")
        executeJavascript(PAUSE_AD_JS)
    }

    internal fun resume() {
        Groot.debug(TAG, "Ad Resumed")
        executeJavascript(RESUME_AD_JS)
    }

    /**
     * No timeout guards this call; teardown happens only if the creative answers with AdStopped.
     */
    internal fun stop() {
        Groot.debug(TAG, "Ad Stopped")
        executeJavascript(STOP_AD_JS)
    }

    /**
     * With the latch at zero, a timer that still fires does nothing, and unsubscribe cancels the
     * timer outright.
     */
    internal fun stopTimeout() {
        timeout.countDown()
        timeoutSubscription?.unsubscribe()
    }

    /**
     * For example, ("onAdLog", "AdLog", "message") yields vpaid.subscribe(function(message) {
     * NativeInterface.onAdLog(message); }, "AdLog"); and the default gives a function with no
     * parameters.
     */
    internal fun subscribe(nativeFunction: String, javascriptFunction: String,
                           functionParameter: String? = ""): String {
        return "vpaid.subscribe(function($functionParameter) {" +
                "$JS_INTERFACE.$nativeFunction($functionParameter); }, \"$javascriptFunction\"" + ");"
    }

    /**
     * Maps each VPAID event name to its native callback. Names do not always match, for example
     * AdDurationChange goes to onAdDurationChanged. Open so subclasses can change the set.
     */
    internal open fun vpaidSubscriptions() {
        executeJavascript(subscribe("onAdLoaded", "AdLoaded"))
        executeJavascript(subscribe("onAdStarted", "AdStarted"))
        executeJavascript(subscribe("onAdStopped", "AdStopped"))
        executeJavascript(subscribe("onAdSkipped", "AdSkipped"))
        executeJavascript(subscribe("onAdSkippableStateChange", "AdSkippableStateChange"))
        executeJavascript(subscribe("onAdSizeChange", "AdSizeChange"))
        executeJavascript(subscribe("onAdLinearChange", "AdLinearChange"))
        executeJavascript(subscribe("onAdDurationChanged", "AdDurationChange"))
        executeJavascript(subscribe("onAdExpandedChange", "AdExpandedChange"))
        executeJavascript(subscribe("onAdVolumeChange", "AdVolumeChange"))
        executeJavascript(subscribe("onAdImpression", "AdImpression"))
        executeJavascript(subscribe("onAdVideoStart", "AdVideoStart"))
        executeJavascript(subscribe("onAdVideoFirstQuartile", "AdVideoFirstQuartile"))
        executeJavascript(subscribe("onAdVideoMidpoint", "AdVideoMidpoint"))
        executeJavascript(subscribe("onAdVideoThirdQuartile", "AdVideoThirdQuartile"))
        executeJavascript(subscribe("onAdVideoComplete", "AdVideoComplete"))
        executeJavascript(subscribe("onAdClickThru", "AdClickThru", "url, id, playerHandles"))
        executeJavascript(subscribe("onAdInteraction", "AdInteraction", "interaction"))
        executeJavascript(subscribe("onAdUserAcceptInvitation", "AdUserAcceptInvitation"))
        executeJavascript(subscribe("onAdUserMinimize", "AdUserMinimize"))
        executeJavascript(subscribe("onAdUserClose", "AdUserClose"))
        executeJavascript(subscribe("onAdPaused", "AdPaused"))
        executeJavascript(subscribe("onAdPlaying", "AdPlaying"))
        executeJavascript(subscribe("onAdLog", "AdLog", "message"))
        executeJavascript(subscribe("onAdError", "AdError", "message"))
    }
}
