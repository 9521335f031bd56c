/*
 * Runs pay-TV provider sign-in, status checks and sign-out through the Adobe Pass Access Enabler
 * SDK as Rx observables. AccessEnablerManager's callback streams are turned into
 * AccessEnablerResult steps: provider list, provider URL, and auth status. A BehaviorSubject
 * records whether a flow is running, so startAuthentication waits until any earlier flow has
 * ended. Login and status checks look up the selected Mvpd, then fetch TTL and user ID metadata to
 * build an AuthenticationStatus. Login and logout both load pages in a WebView whose client
 * catches the SDK's redirect URL.
 */
package com.evtetec.datg.novacorps.adobepass

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.RawRes
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.adobe.adobepass.accessenabler.models.MetadataKey
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.novacorps.adobepass.models.Authentication
import com.evtetec.datg.novacorps.adobepass.models.Metadata
import com.evtetec.datg.novacorps.adobepass.util.AuthUtil
import com.evtetec.datg.rocket.Rocket
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * A singleton, so the in-progress flag and the shared streams below are shared by every caller in
 * the process.
 */
object AccessEnablerAuthenticationWorkflow : AuthenticationWorkflow {

  /**
   * Keep track of whether this workflow thinks it's in the middle of an authentication flow. This
   * is used to determine if we can just "take over" an authentication flow.
   */
  private val authenticationInProgressSubject = BehaviorSubject.create(false)

  /**
   * Show a list of providers to choose from
   */
  internal val providerDialogObservable = AccessEnablerManager.displayProviderDialogObserver.map {
    // The provider list goes in the second slot and the URL and status slots stay null. share()
    // lets startAuthentication's amb and any other subscriber use one upstream subscription.
    AccessEnablerResult(AccessEnablerResult.Step.MVPD_LIST, it, null, null)
  }.share()

  /**
   * Navigates to WebView to use MVPD authN
   */
  internal val mvpdUrlObservable = AccessEnablerManager.navigateToMvpdUrlObserver.map {
    AccessEnablerResult(AccessEnablerResult.Step.MVPD_URL, null, it, null)
  }.share()

  /**
   * Authenticates the current user with the given MVPD resource.
   */
  internal val authenticationObservable = AccessEnablerManager.getAuthenticationObserver.flatMap { authenticationStatus ->
    if (authenticationStatus.first == AccessEnablerManager.AuthStatus.FAILURE) {
      // On FAILURE the provider lookup is skipped and a null Mvpd is paired with the error, so
      // metaDataBuilder yields NOT_AUTHENTICATED.
      Observable.just(null to authenticationStatus.second)
    } else {
      // Pairs the chosen provider with the SDK's message, which may be null.
      AccessEnablerManager.getSelectedProvider().map { it to authenticationStatus.second } // mvpd and error
    }
  }.flatMap {
    // Gives AUTHENTICATED only when a provider is set and the message is blank. This stream is not
    // shared, so each subscriber sets up its own metadata chain.
    metaDataBuilder(it.first, it.second)
  }.map {
    AccessEnablerResult(AccessEnablerResult.Step.AUTH_STATUS, null, null, it)
  }

  @JvmStatic
  fun cancelAuthentication(): Observable<String?> {
    // With no flow marked as running, a message is returned and the SDK is not touched.
    if (!authenticationInProgressSubject.value) {
      return Observable.just("No authentication in progress.")
    }
    // Clears the selected provider and marks the flow as ended once the first reply arrives.
    return AccessEnablerManager.setSelectedProvider(null).first().updateAuthenticationInProgress(false).handleMvpdError(
        Element.ACCESS_ENABLER_INITIALIZE)
  }

  @JvmStatic
  fun mvpdLoginObservable(webView: WebView): Observable<AccessEnablerResult> {
    Telemetry.trackLoginAttempt()
    // The WebView must get the redirect-catching client before the user goes through the
    // provider's pages, so that reaching the redirect asks the SDK for the token.
    setupWebView(webView, logOut = false)
    // Takes one status result, then clears the in-progress flag so a new startAuthentication can
    // go ahead.
    return authenticationObservable.first().trackLogin().updateAuthenticationInProgress(
        false).handleMvpdError(Element.ACCESS_ENABLER_AUTHN)
  }

  @JvmStatic
  fun mvpdProviderSelectionObservable(): Observable<AccessEnablerResult> {
    return mvpdUrlObservable.first().handleMvpdError(Element.ACCESS_ENABLER_INITIALIZE)
  }

  @JvmStatic
  fun selectMvpd(mvpd: Mvpd?) {
    AccessEnablerManager.setSelectedProvider(mvpd)
  }

  @JvmStatic
  fun startAuthentication(): Observable<AccessEnablerResult> {
    return authenticationInProgressSubject.filter { !it }  // i.e. ignore "true" (already in progress) and wait for "false".
        .first()
        .updateAuthenticationInProgress(true)  // after we get the first "false", we are now the ones in progress.
        .flatMap {
                   // Only the first event from whichever of these observables emits first is used.
                   // The "amb" works like an "OR". The SDK is asked only once they listen: its
                   // answer comes on another thread, and the subjects keep none for later.
                   Observable.amb(
                       providerDialogObservable.first(),
                       mvpdUrlObservable.first(),
                       authenticationObservable.first().updateAuthenticationInProgress(false)
                   ).mergeWith(Observable.empty<AccessEnablerResult>().doOnSubscribe { AccessEnablerManager.getAuthentication() })
                 }
        .handleMvpdError(Element.ACCESS_ENABLER_INITIALIZE)
  }

  /**
   * The flag is set inside map, so it changes only when an item passes through; subscribing,
   * completing with no item, or an error leave it as it was.
   */
  private fun <T> Observable<T>.updateAuthenticationInProgress(nowInProgress: Boolean): Observable<T> {
    return this.map {
      authenticationInProgressSubject.onNext(nowInProgress)
      it
    }
  }

  override fun checkStatus(context: Context): Observable<AuthenticationStatus> {
    // An unknown token validity counts as valid.
    val isTokenValid = checkTokenEpiration()

    return AccessEnablerManager.checkAuthenticationStatus()
        .flatMap {
          AccessEnablerManager.getSelectedProvider().map { mvpd ->
            mvpd to it.second  // Keep the status message to be used later.
          }
        }
        .flatMap {
          metaDataBuilder(it.first, it.second)
        }
        .handleMvpdError(Element.ACCESS_ENABLER_AUTHN)
        .onErrorReturn {
          // A token known to be invalid gives EXPIRED and drops the provider header. A valid
          // token, or one of unknown validity, gives NOT_AUTHENTICATED.
          val authenticationResult = if (!isTokenValid) {
            Rocket.removeGlobalHeader("DATG-MVPD")
            AuthenticationStatus.Result.EXPIRED
          } else AuthenticationStatus.Result.NOT_AUTHENTICATED
          AuthenticationStatus(null, authenticationResult, null)
        }
        .trackAuthN()
        .addMvpdHeader()
        .timeout(10, TimeUnit.SECONDS, Observable.just(
            AuthenticationStatus(null, AuthenticationStatus.Result.ADOBE_ERROR, null)))
        .first()
  }

  override fun getMetadata(context: Context): Observable<Metadata> {
    val metadata = Metadata()
    // The four lookups run one after another, each starting only after the previous one emits, and
    // each fills the shared Metadata. A missing result becomes the text "null" through Kotlin's
    // nullable toString.
    return AccessEnablerManager.getMetaData(keyGenerator("userID"))
        .first()
        .map { metadata.userId = it.second?.userMetadataResult.toString() }
        .flatMap {
          AccessEnablerManager.getMetaData(keyGenerator("mvpd"))
              .first()
              .map { metadata.mvpd = it.second?.userMetadataResult.toString() }
        }
        .flatMap {
          AccessEnablerManager.getMetaData(keyGenerator("householdID"))
              .first()
              .map { metadata.householdId = it.second?.userMetadataResult.toString() }
        }
        .flatMap {
          AccessEnablerManager.getMetaData(keyGenerator("hba_status"))
              .first()
              .map { metadata.hbaStatus = it.second?.userMetadataResult.toString().toBoolean() }
        }
        .map {
          metadata
        }.handleMvpdError(Element.ACCESS_ENABLER_RETRIEVE_METADATA)
  }

  fun initialize(context: Context, @RawRes adobeCredentialsRes: Int): Observable<Unit> = Observable.fromCallable {
    // The SDK is set up on the main thread, and then the requestor is set from AuthUtil, or empty
    // when there is none.
    AccessEnablerManager.initialize(context, adobeCredentialsRes)
  }.subscribeOn(AndroidSchedulers.mainThread())
      .flatMap {
        AccessEnablerManager.setRequestor(AuthUtil.getRequestorId() ?: "")
      }
      .map {
        // A FAILURE from setRequestor is turned into an error so handleMvpdError sees it.
        if (it == AccessEnablerManager.AuthStatus.FAILURE) {
          throw Exception("setRequestor failed")
        }
      }.first().handleMvpdError(Element.ACCESS_ENABLER_INITIALIZE)

  internal fun keyGenerator(data: String): MetadataKey {
    val metadataKey = MetadataKey(3)
    // The wanted metadata name is passed as the user_metadata_name argument; it is used for
    // userID, mvpd, householdID and hba_status.
    metadataKey.addArgument(SerializableNameValuePair("user_metadata_name", data))
    return metadataKey
  }

  internal fun metaDataBuilder(mvpd: Mvpd?, error: String?): Observable<AuthenticationStatus> {
    // For example, a provider with error "" gives AUTHENTICATED, while the same provider with
    // error "x", or no provider, gives NOT_AUTHENTICATED carrying "x" or the given error.
    return if (mvpd != null && error.isNullOrBlank()) {
      // The result of this key is read as the authentication TTL and parsed into an expiry time
      // below.
      AccessEnablerManager.getMetaData(MetadataKey(0))
          .first()
          .flatMap { authenticationTtl ->
            AccessEnablerManager.getMetaData(keyGenerator("userID"))
                .first()
                .map {
                  authenticationTtl to it
                }
          }.map {
            val authenticationTtl = it.first
            val userId = it.second
            val dateFormatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss z Z", Locale.US)
            // With no TTL value, expires stays null; otherwise the text is parsed with the pattern
            // above into epoch milliseconds.
            val expires = authenticationTtl?.second?.let {
              dateFormatter.parse(it.toString())?.time
            }
            AuthenticationStatus(
                Authentication(mvpd.id, userId.second?.userMetadataResult?.toString(),
                    AuthUtil.getRequestorId(), expires),
                AuthenticationStatus.Result.AUTHENTICATED, error)
          }.first()
    } else Observable.just(
        AuthenticationStatus(null, AuthenticationStatus.Result.NOT_AUTHENTICATED, error))
  }

  internal fun setupWebView(webView: WebView, logOut: Boolean) {
    webView.settings.javaScriptEnabled = true
    webView.webViewClient = (object : WebViewClient() {
      override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // When navigation reaches the SDK's redirect URL, that page is not loaded. During login
        // this asks the SDK for the token; during logout nothing more is done.
        if (url == "adobepass://android.app") {
          webView.stopLoading()
          when (logOut) {
            false -> AccessEnablerManager.getAuthenticationToken().subscribe { }
            else -> {
            }
          }
          // Drops the provider pages so back navigation cannot return to them.
          webView.clearHistory()
        }
      }
    })
  }

  override fun signOut(context: Context): Observable<Boolean> {
    return AccessEnablerManager.checkAuthenticationStatus()
        .map { if (it.first == AccessEnablerManager.AuthStatus.FAILURE) throw Exception() else it }
        .flatMap { AccessEnablerManager.logOut()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
        }
        .map {
          Telemetry.trackLogout()
          val webview = WebView(context)
          webview.visibility = View.GONE
          setupWebView(webview, true)
          // The URL from logOut is loaded in a hidden WebView so the provider's logout page runs,
          // with the redirect caught by setupWebView.
          webview.loadUrl(it)
          Rocket.removeGlobalHeader("DATG-MVPD")
          true
        }.handleMvpdError(Element.ACCESS_ENABLER_LOGOUT)
        .onErrorReturn { false }
        .first()
  }

  /**
   * The SDK's validity may be null. Telemetry gets the raw value, and null is then read as valid.
   */
  private fun checkTokenEpiration() = AccessEnablerManager.isTokenValid().also {
    Telemetry.trackIfExpired(it)
  } ?: true
}
