/*
 * Defines the single entry point that geo checks expose to player creation.
 */
package com.evtetec.datg.novacorps.geo

import android.content.Context

import rx.Observable

interface GeoWorkflow {
    fun start(context: Context): Observable<GeoStatus>
}
