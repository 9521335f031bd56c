package com.evtetec.datg.nebula.ads

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.json
import org.json.JSONObject
import rx.Observable

/**
 * Asks the ad decision service (web service "ads") for the ad breaks of a client-side stitched
 * video or a game.
 */
object AdsService {

    const val ADS_WEB_SERVICE = "ads"

    internal val COMPONENT = Component.NEBULA_ADS

    private const val KEY_AD_BREAKS = "adBreaks"
    private const val KEY_TRANSACTION_ID = "transactionId"

    /**
     * Emits the valid ad breaks of the answer, each tagged with the answer's transaction id; an
     * answer without breaks gives an empty list.
     */
    @JvmStatic
    @JvmOverloads
    fun requestAds(params: AdParams, brand: Brand? = ConfigurationManager.brand): Observable<List<AdBreak>> {
        val webService = ConfigurationManager.getWebService(ADS_WEB_SERVICE)
        return webService.configurationGuard(params, COMPONENT, Element.ADS_REQUEST)
            ?: Rocket.build(params, webService!!, brand = brand).create()
                .track()
                .json()
                .map { parseAdBreaks(it) }
                .handleApiError(COMPONENT, Element.ADS_REQUEST)
    }

    private fun parseAdBreaks(json: JSONObject): List<AdBreak> {
        val transactionId = BaseModel.jsonString(json, KEY_TRANSACTION_ID)
        val adBreaks = BaseModel.getTypedListFromJsonArray(BaseModel.jsonArray(json, KEY_AD_BREAKS), AdBreak::class.java)
            ?: return emptyList()
        adBreaks.forEach { it.transactionId = transactionId }
        return AdBreak.filter(adBreaks)
    }
}
