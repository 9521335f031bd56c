/*
 * Adds a pass-through map step that builds an ApiEvent from each response and then emits that
 * response unchanged.
 */
package com.evtetec.datg.groot

import com.evtetec.datg.groot.telemetry.ApiEvent
import com.evtetec.datg.rocket.Response
import rx.Observable

fun Observable<Response>.track(): Observable<Response> {
    return this.map {
        ApiEvent()
                .response(it)

        return@map it
    }
}
