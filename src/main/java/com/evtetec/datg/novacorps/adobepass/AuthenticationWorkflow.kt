package com.evtetec.datg.novacorps.adobepass

import android.content.Context

import com.evtetec.datg.novacorps.adobepass.models.Metadata

import rx.Observable

/**
 * Contract for metadata, status and sign-out. Every method needs an Android Context and reports
 * its result through an rx Observable.
 */
interface AuthenticationWorkflow {

    /**
     * [Observable] that is responsible for retrieving the [Metadata].
     *
     * @param context Android context.
     */
    fun getMetadata(context: Context): Observable<Metadata>

    /**
     * [Observable] that will call authentication to retrieve the [AuthenticationStatus].
     *
     * @param context Android context.
     */
    fun checkStatus(context: Context): Observable<AuthenticationStatus>

    /**
     * [Observable] that will call authentication to sign user out.
     *
     * @param context Android context.
     */
    fun signOut(context: Context): Observable<Boolean>
}
