/*
 * Passes statuses through unchanged, setting the global DATG-MVPD header whenever one carries an
 * MVPD.
 */
package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.rocket.Rocket
import rx.Observable

fun Observable<AuthenticationStatus>.addMvpdHeader() = map { status ->
    status.authentication?.mvpd?.let { Rocket.addGlobalHeader("DATG-MVPD", it) }
    status
}
