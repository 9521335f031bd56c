/*
 * Builds a Rocket request from a `WebService` definition and call params. It maps the URL, picks
 * the request form by content type, and can append brand and device to the encoded string. It then
 * adds an appversion header when one is configured, plus any caller headers.
 */
package com.evtetec.datg.nebula.config

import com.evtetec.datg.nebula.config.model.BaseParams
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.config.model.WebService
import com.evtetec.datg.nebula.config.model.WebService.ContentType
import com.evtetec.datg.rocket.Rocket

@JvmOverloads
fun Rocket.Companion.build(
        params: BaseParams,
        webservice: WebService,
        appendBrandAndDevice: Boolean = true,
        brand: Brand? = ConfigurationManager.configuration?.brand
): Rocket {

    var url = webservice.url
    var encodedUrl: String? = params.encodedUrl

    params.urlMapping?.let {
        // Each key of `urlMapping` found in the URL is replaced by its value.
        url = url.urlMap(it)
    }

    if (appendBrandAndDevice) {
        // Falls back to the configured brand when the given brand or its `legacyId` is null.
        val brandId = brand?.legacyId ?: ConfigurationManager.configuration?.brand?.legacyId
        encodedUrl = encodedUrl.appendBrandAndDevice(brandId, ConfigurationManager.device)
    }

    val rocket = when (webservice.contentType) {
        ContentType.JSON -> webservice.jsonRocket(url!!, params)
        ContentType.URL_ENCODED -> encodedUrl?.let { webservice.urlEncodedRocket(url!!, it) }
        else -> Rocket.get(url!!).header("accept", "application/xml")
    }

    // The header is added only when a configuration with a version is loaded.
    ConfigurationManager.version?.let {
        rocket?.header("appversion", it)
    }

    params.headers?.let {
        rocket?.headers(it)
    }

    return rocket!!
}
