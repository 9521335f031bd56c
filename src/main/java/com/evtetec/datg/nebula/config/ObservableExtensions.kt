/*
 * Two `Observable` operators. `handleApiError` replaces any upstream error with an `Oops`, chooses
 * its error code from the exception type and sends telemetry for Rocket and JSON failures.
 * `modelWithResponse` parses each `Response` into the requested class and attaches that `Response`
 * to `BaseModel` results.
 */
package com.evtetec.datg.nebula.config

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.groot.telemetry.ErrorEvent
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.RocketException
import com.evtetec.datg.rocket.model
import org.json.JSONException
import rx.Observable

/**
 * Wraps any error into an [Oops] carrying an error code, reporting API and JSON errors as telemetry.
 */
fun <T> Observable<T>.handleApiError(component: Component, element: Element): Observable<T> = onErrorResumeNext { error ->
    val oops = Oops(error.message, error, component, element)
    when (error) {
        is RocketException -> {
            // The HTTP status is looked up as a string, for example 404 becomes "404".
            oops.errorCode = ErrorCode.fromResponseCode(error.response.code.toString())
            ErrorEvent().apiError(oops.instrumentationCode(), error.message ?: "", error.request.url, error.response.body ?: "")
        }
        is JSONException -> {
            oops.errorCode = ErrorCode.JSON_PARSING
            ErrorEvent().error(oops.instrumentationCode(), error.message ?: "")
        }
        else -> oops.errorCode = ErrorCode.DEFAULT
    }
    // The stream still ends in an error, now the `Oops` with the original error as its cause.
    Observable.error<T>(oops)
}

fun <T> Observable<Response>.modelWithResponse(clazz: Class<T>): Observable<T> = this.flatMap { response ->
            Observable.just(response)
                    .model(clazz).map {
                if (it is BaseModel) it.response = response
                it
            }
        }
