/*
 * Extends the VPAID helper for TrueX interactive ads by turning WebView JavaScript callbacks into
 * TrueXEvent values published on trueXAdEventObserver. An isChoiceCard flag, set by interaction
 * messages, gates the opt-out, credit and generic interaction events. adCompletedResult starts as
 * skipped and becomes completed only on the ad-free pod callback.
 */
package com.evtetec.datg.novacorps.player.ad

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.ads.model.Ad
import rx.subjects.PublishSubject

class TrueXAdHelper(ad: Ad, val isFullStream: Boolean, val streamId: String, webView: WebView)
    : VpaidAdHelper(ad, webView) {
    companion object {
        private const val INTERACTION_NO_AD_LOADED = "TrueXNoAdLoaded"
        private const val INTERACTION_CHOICE_CARD_LOADED = "TrueXChoiceCardLoaded"
        private const val INTERACTION_SKIP_CARD_LOADED = "TrueXSkipCardLoaded"
        private const val INTERACTION_CLOSED_BEFORE_CREDIT = "TrueXClosedBeforeCredit"
        private const val INTERACTION_CLOSED_AFTER_CREDIT = "TrueXClosedAfterCredit"
        private const val INTERACTION_OPT_OUT = "TrueXUserOptOut"
        private const val INTERACTION_OPT_IN = "TrueXUserOptIn"
        private const val INTERACTION_TIME_OUT = "TrueXUserTimeOut"
        private const val INTERACTION_CREDIT = "TrueXCredit"

        private const val STREAM_ID_PLACEHOLDER = "TRUEX_SS_ID"
    }
    override var adCompletedResult: AdResult = AdResult.TRUE_X_SKIPPED
    /**
     * Every occurrence of the placeholder is replaced with streamId; a null parameter string
     * yields an empty string.
     */
    override val params = ad.parameters?.replace(STREAM_ID_PLACEHOLDER, streamId) ?: ""
    internal val trueXAdEventObserver: PublishSubject<TrueXEvent> = PublishSubject.create()

    // Callback Methods

    @JavascriptInterface
    override fun onAdImpression() {
        Groot.debug("VPAID", "Ad Impression Callback for TrueX")
    }

    /**
     * Set only by interaction messages and starts false, so skips and credits before a choice card
     * loads emit nothing.
     */
    private var isChoiceCard = false

    @JavascriptInterface
    override fun onAdSkipped() {
        Groot.debug("VPAID", "Ad Skipped Callback for TrueX")
        adCompletedResult = AdResult.TRUE_X_SKIPPED
        // The result is reset to skipped regardless, but opt-out is emitted only while
        // isChoiceCard is true.
        if (isChoiceCard)
            trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_OPT_OUT)
    }
    @JavascriptInterface
    override fun onAdInteraction(interaction: String?) {
        Groot.debug("VPAID", "Ad Interaction Callback for TrueX " + interaction)
        // A null interaction falls to the else branch.
        when(interaction) {
            INTERACTION_NO_AD_LOADED -> isChoiceCard = false

            INTERACTION_CHOICE_CARD_LOADED -> isChoiceCard = true

            INTERACTION_SKIP_CARD_LOADED -> isChoiceCard = false

            INTERACTION_OPT_OUT -> {

            }
            INTERACTION_CREDIT -> {
                // Credit maps to a free stream or a free pod depending on isFullStream, and is
                // emitted only when isChoiceCard is set.
                if (isChoiceCard && isFullStream) {
                    trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_FREE_STREAM_EARNED)
                } else if (isChoiceCard && !isFullStream) {
                    trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_FREE_POD_EARNED)
                }
            }
            INTERACTION_OPT_IN -> {
                trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_IMPRESSION)
            }
            // Matched explicitly so these close and timeout messages do not fall into the else
            // branch and emit an interaction event.
            INTERACTION_CLOSED_AFTER_CREDIT,
            INTERACTION_CLOSED_BEFORE_CREDIT,
            INTERACTION_TIME_OUT -> {

            }
            else -> {
                if (isChoiceCard) {
                    trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_INTERACTION)
                }
            }
        }
    }
    @JavascriptInterface
    fun onAdFreePod() {
        Groot.debug("VPAID", "Ad Freepod callback for TrueX")
        // Only this callback sets the completed result, and it is not gated by isChoiceCard.
        adCompletedResult = AdResult.TRUE_X_COMPLETED
        trueXAdEventObserver.onNext(TrueXEvent.INTERACTIVE_AD_FREE_POD_REDEEMED)
    }

    override fun vpaidSubscriptions() {
        super.vpaidSubscriptions()
        // Runs the inherited subscriptions first, then a script built from the onAdFreePod
        // callback name and the AdFreePod event.
        executeJavascript(subscribe("onAdFreePod", "AdFreePod"))
    }
}
