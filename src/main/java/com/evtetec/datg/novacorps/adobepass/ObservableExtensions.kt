/*
 * Adds Rx operators that let MVPD authentication results and errors pass through unchanged while
 * logging them through Groot and recording telemetry. Errors become an Oops that is reported and
 * then re-emitted. The other operators fire one success or failure event per item and map each
 * item to itself. Each event reads the current mvpd from Telemetry and goes to its single shared
 * mvpdAuthEvent.
 */
package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.groot.telemetry.MvpdAuthEvent
import rx.Observable

/**
 * Wraps any upstream error in an Oops, reports it, then re-emits it so subscribers still fail. The
 * Oops takes the failed throwable itself as its cause.
 */
fun <T> Observable<T>.handleMvpdError(element: Element): Observable<T> =
        onErrorResumeNext { it ->
            val oops = Oops(it.message, it, Telemetry.COMPONENT, element, ErrorCode.DEFAULT)
            Telemetry.trackMvpdError(oops)
            Observable.error(oops)
        }

/**
 * Each status triggers one metadata lookup and waits for its first value; because flatMap merges,
 * results can come out in a different order than the statuses went in if lookups finish out of
 * order.
 */
fun Observable<AuthenticationStatus>.trackAuthN(): Observable<AuthenticationStatus> = flatMap { status ->
    AccessEnablerManager.getMetaData(AccessEnablerAuthenticationWorkflow.keyGenerator("hba_status"))
          .first()
          .map { val type = if (it.second?.userMetadataResult.toString().toBoolean()) MvpdAuthEvent.MvpdAuthNType.HBA else MvpdAuthEvent.MvpdAuthNType.REGULAR
              // The type is HBA only when the metadata result's text parses as true, ignoring
              // case; a null pair value or null result becomes the text "null", which gives
              // REGULAR.
              if (status.result == AuthenticationStatus.Result.AUTHENTICATED) {
                  Groot.info("Telemetry", "trackAuthNSuccess ${Telemetry.mvpd}")
                  Telemetry.mvpdAuthEvent.authNSuccess(Telemetry.mvpd, type)
              } else {
                  Groot.info("Telemetry", "trackAuthNFailure ${Telemetry.mvpd}")
                  Telemetry.mvpdAuthEvent.authNFailure(Telemetry.mvpd, type, status.errorMessage)
              }
              status
          }

}

fun Observable<AuthorizationStatus>.trackAuthZ(videoId: String): Observable<AuthorizationStatus> = map { status ->
    if (status.result) {
        Groot.info("Telemetry", "trackAuthZSuccess ${Telemetry.mvpd} $videoId")
        Telemetry.mvpdAuthEvent.authZSuccess(Telemetry.mvpd, videoId)
    } else {
        Groot.info("Telemetry", "trackAuthZFailure ${Telemetry.mvpd} $videoId")
        Telemetry.mvpdAuthEvent.authZFailure(Telemetry.mvpd, videoId, status.errorMessage)
    }
    status
}

fun Observable<AccessEnablerResult>.trackLogin(): Observable<AccessEnablerResult> = map { result ->
    val authenticationStatus = result.authenticationStatus
    // A missing authenticationStatus makes resultType null, which is reported as a failure with a
    // null error message.
    val resultType = authenticationStatus?.result
    if (resultType == AuthenticationStatus.Result.AUTHENTICATED) {
        Groot.info("Telemetry", "trackAuthSuccess ${Telemetry.mvpd}")
        Telemetry.mvpdAuthEvent.authSuccess(Telemetry.mvpd, Telemetry.AUTH_CODE)
    } else {
        Groot.info("Telemetry", "trackAuthFailure ${Telemetry.mvpd}")
        Telemetry.mvpdAuthEvent.authFailure(Telemetry.mvpd, Telemetry.AUTH_CODE, authenticationStatus?.errorMessage)
    }
    result
}
