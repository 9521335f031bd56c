package com.evtetec.datg.nebula.config

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.nebula.config.model.BaseParams
import com.evtetec.datg.nebula.config.model.WebService
import com.evtetec.datg.rocket.HttpType
import com.evtetec.datg.rocket.RequestBody
import com.evtetec.datg.rocket.Rocket
import rx.Observable

/**
 * Convenience [Observable] creator checks for whether the [ConfigurationManager]
 * has been instantiated, the [WebService] for the requested [Component]
 * exists, and if [BaseParams.hasValidParams].
 * Returns null when all checks pass.
 */
fun <T> WebService?.configurationGuard(params: BaseParams, component: Component, element: Element): Observable<T>? {

	// The checks run in this order and the first one that fails decides the error, so invalid
	// params are reported even when configuration is also missing. A null result means the caller
	// should go on and build the real request.
	return if (!params.hasValidParams()) {
		val oops = Oops(message = "Invalid Params", component = component, element = element, errorCode = ErrorCode.INVALID_PARAMS)
		Observable.error(oops)
	} else if (!ConfigurationManager.isConfigured()) {
		val oops = Oops(message = "Config not initialized", component = component, element = element, errorCode = ErrorCode.CONFIG_NOT_INITIALIZED)
		Observable.error(oops)
	} else if (this == null) {
		val oops = Oops(message = "${component.name} webservice is null ", component = component, element = element, errorCode = ErrorCode.NO_WEBSERVICE)
		Observable.error(oops)
	} else null
}

/**
 * Prepare a [Rocket] request based on the [WebService]'s [HttpType] method.
 * For a GET request only the accept header is set.
 * Otherwise, the [BaseParams] are passed as JSON in the body of
 * the given http POST, PUT, or DELETE request.
 */
fun WebService.jsonRocket(rocketUrl: String, params: BaseParams): Rocket {

	// The method must be non-null and, once upper-cased, match an HttpType constant name ("post"
	// becomes POST). Otherwise this throws instead of returning an error Observable.
	val httpType = HttpType.valueOf(this.method!!.uppercase())

	// This when has no else branch, so a new HttpType constant needs its own branch here.
	return when (httpType) {
		HttpType.PUT -> Rocket.put(rocketUrl).body(params.toJson().toString(), RequestBody.Type.JSON).header("accept", "application/json")
		HttpType.DELETE -> Rocket.delete(rocketUrl).body(params.toJson().toString(), RequestBody.Type.JSON).header("accept", "application/json")
		HttpType.POST -> Rocket.post(rocketUrl).body(params.toJson().toString(), RequestBody.Type.JSON).header("accept", "application/json")
		// GET carries no body, so the params are not sent at all on this path.
		HttpType.GET -> Rocket.get(rocketUrl).header("accept", "application/json")
	}
}

/**
 * Prepare a [Rocket] request based on the [WebService]'s [HttpType] method.
 * If this is a GET, then we add the serialized url query string to the GET url.
 * Otherwise, the [urlEncodedParams] are added to the body of the POST, PUT, or DELETE request.
 */
fun WebService.urlEncodedRocket(rocketUrl: String, urlEncodedParams: String): Rocket {

	val httpType = HttpType.valueOf(this.method!!.uppercase())

	return when (httpType) {
		HttpType.PUT -> Rocket.put(rocketUrl).body(urlEncodedParams, RequestBody.Type.URL_ENCODED)
		HttpType.DELETE -> Rocket.delete(rocketUrl).body(urlEncodedParams, RequestBody.Type.URL_ENCODED)
		HttpType.POST -> Rocket.post(rocketUrl).body(urlEncodedParams, RequestBody.Type.URL_ENCODED)
		HttpType.GET -> {
			// A blank query string leaves the URL without a trailing "?". For example, "a=1&b=2"
			// gives "$rocketUrl?a=1&b=2".
			val serviceUrl = if (urlEncodedParams.isBlank()) rocketUrl else "$rocketUrl?$urlEncodedParams"
			Rocket.get(serviceUrl)
		}
	}
}
