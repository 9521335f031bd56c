/*
 * Wraps a callback-based AccessEnabler in RxJava streams. Each request method calls the enabler
 * and returns a PublishSubject. That subject is filled when the enabler calls back into this
 * object, which is registered as its delegate. initialize must run first: before it, every enabler
 * call is skipped through the null-safe access and nothing is emitted. All callers share each
 * subject, and a subject delivers only emissions made after a subscriber attaches.
 */
package com.evtetec.datg.novacorps.adobepass

import android.content.Context
import android.support.annotation.RawRes
import com.adobe.adobepass.accessenabler.api.AccessEnabler
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate
import com.adobe.adobepass.accessenabler.models.Event
import com.adobe.adobepass.accessenabler.models.MetadataKey
import com.adobe.adobepass.accessenabler.models.MetadataStatus
import com.adobe.adobepass.accessenabler.models.Mvpd
import com.adobe.adobepass.accessenabler.models.Requestor
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.novacorps.adobepass.models.AuthorizationToken
import javax.xml.parsers.DocumentBuilderFactory
import rx.Observable
import rx.subjects.PublishSubject

object AccessEnablerManager : IAccessEnablerDelegate {

    /**
     * setAuthenticationStatus fills this subject and two others from one callback. Each emission
     * pairs the status with the enabler's error code.
     */
    internal var checkAuthenticationStatusObserver: PublishSubject<Pair<AuthStatus, String?>> = PublishSubject.create()

    /**
     * The call is made only once the subject has the subscriber, since PublishSubject does not
     * replay and the answer comes on the main thread, possibly before a subscriber on another
     * thread is in place. Without initialize, the call is skipped and the observable never emits.
     */
    @JvmStatic internal fun checkAuthenticationStatus(): Observable<Pair<AuthStatus, String?>> {
        // The empty observable completes at once, so the merged stream carries only the subject's
        // emissions and does not complete from anything in this object.
        return checkAuthenticationStatusObserver.mergeWith(Observable.empty<Pair<AuthStatus, String?>>()
            .doOnSubscribe { accessEnabler?.checkAuthentication() })
    }

    internal var checkAuthorizationObserver: PublishSubject<AuthorizationStatus> = PublishSubject.create()

    /**
     * The answer comes through setToken on success or tokenRequestFailed on failure, both on the
     * shared subject.
     */
    @JvmStatic internal fun checkAuthorization(resourceId: String): Observable<AuthorizationStatus> {
        accessEnabler?.checkAuthorization(resourceId)
        return checkAuthorizationObserver
    }

    internal var preAuthorizedResourcesObserver = PublishSubject.create<List<String>>()

    @JvmStatic internal fun checkPreauthorizedResources(resources: List<String>): Observable<List<String>> {
        // The enabler call takes an ArrayList, so the list is copied into one. Later changes to
        // the caller's list do not reach the enabler.
        accessEnabler?.checkPreauthorizedResources(ArrayList(resources))
        return preAuthorizedResourcesObserver
    }

    /**
     * No getter returns this subject directly; setSelectedProvider(null) exposes it mapped to its
     * error code.
     */
    internal var getAuthenticationObserver: PublishSubject<Pair<AuthStatus, String?>> = PublishSubject.create()

    /**
     * Returns nothing. The outcome arrives later through setAuthenticationStatus.
     */
    @JvmStatic internal fun getAuthentication() {
        accessEnabler?.getAuthentication()
    }

    internal var getAuthenticationTokenObserver: PublishSubject<AuthStatus> = PublishSubject.create()

    @JvmStatic internal fun getAuthenticationToken(): Observable<AuthStatus> {
        accessEnabler?.getAuthenticationToken()
        return getAuthenticationTokenObserver
    }

    internal var metaDataStatusObserver: PublishSubject<Pair<MetadataKey?, MetadataStatus?>> = PublishSubject.create()

    /**
     * Every request shares one subject, and each emission carries its MetadataKey, so a subscriber
     * can filter for the key it asked for.
     */
    @JvmStatic internal fun getMetaData(metadataKey: MetadataKey): Observable<Pair<MetadataKey?, MetadataStatus?>> {
        accessEnabler?.getMetadata(metadataKey)
        return metaDataStatusObserver
    }

    /**
     * Reads the stored current MVPD id synchronously. It returns null before initialize or when
     * any step of the chain is null.
     */
    @JvmStatic internal fun getMvpd(): String? {
        val requestor: Requestor? = accessEnabler?.context?.requestor
        return accessEnabler?.context?.storageManager?.getCurrentMvpdId()
    }

    @JvmStatic internal fun getSelectedProvider(): Observable<Mvpd> {
        accessEnabler?.getSelectedProvider()
        return selectedProviderObserver
    }

    private var accessEnabler: AccessEnabler? = null
    /**
     * Being lateinit, calling setRequestor before initialize throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var signatureGenerator: ClientSignatureGenerator

    /**
     * The null check means only the first call takes effect. A later context or resource is
     * ignored, and the first enabler, delegate and signature generator are kept.
     */
    @JvmStatic internal fun initialize(context: Context, @RawRes adobeCredentialsRes: Int) {
        if (accessEnabler == null) {
            signatureGenerator = ClientSignatureGenerator(
                SigningCredential(context.resources.openRawResource(adobeCredentialsRes), ""))
            accessEnabler = AccessEnabler.Factory.getInstance(context)
            // Registering this object as delegate routes every override below into the subjects.
            accessEnabler?.setDelegate(this)
        }
    }

    /**
     * Returns null, not false, when there is no enabler, context, storage manager or stored token.
     */
    @JvmStatic internal fun isTokenValid(): Boolean? = accessEnabler?.context?.storageManager?.getAuthenticationToken(false)?.isValid

    internal var navigateToLogoutUrlObserver: PublishSubject<String> = PublishSubject.create()

    /**
     * The logout URL comes back through navigateToUrl, which sends URLs containing "logout" to
     * this subject.
     */
    @JvmStatic internal fun logOut(): Observable<String> {
        accessEnabler?.logout()
        return navigateToLogoutUrlObserver
    }

    internal var requestorObserver: PublishSubject<AuthStatus> = PublishSubject.create()

    /**
     * The requestorId is signed first. The configured auth URL, when present, is passed as a
     * one-element list. The result arrives through setRequestorComplete.
     */
    @JvmStatic internal fun setRequestor(requestorId: String): Observable<AuthStatus> {
        val signature = signatureGenerator.generateSignature(requestorId)
        val auth = ConfigurationManager.auth
        val authUrl = auth?.authUrl
        if (authUrl != null) {
            accessEnabler?.setRequestor(requestorId, signature, arrayListOf(authUrl))
        } else {
            accessEnabler?.setRequestor(requestorId, signature)
        }
        return requestorObserver
    }

    internal var navigateToMvpdUrlObserver: PublishSubject<String?> = PublishSubject.create()
    internal var selectedProviderObserver: PublishSubject<Mvpd> = PublishSubject.create()

    /**
     * With a provider, this returns the URL stream that navigateToUrl fills. With null, it returns
     * the authentication stream reduced to its error code. For example, setAuthenticationStatus(0,
     * "E1") then emits "E1".
     */
    @JvmStatic internal fun setSelectedProvider(mvpd: Mvpd?): Observable<String?> {
        if (accessEnabler != null) {
            accessEnabler?.setSelectedProvider(mvpd?.id)
        }
        return when (mvpd) {
            null -> getAuthenticationObserver.map { it.second }
            else -> navigateToMvpdUrlObserver
        }
    }

    enum class AuthStatus { SUCCESS, FAILURE }

    private val KEY_MVPD = "mvpdId"
    private val KEY_REQUESTOR = "requestorID"
    private val KEY_RESOURCE = "resourceID"

    private val KEY_TTL = "ttl"

    override fun displayProviderDialog(mvpdList: ArrayList<Mvpd>?) {
        displayProviderDialogObserver.onNext(mvpdList)
    }

    /**
     * Routing is a plain substring test: any URL with "logout" anywhere in it goes to the logout
     * stream, and every other URL goes to the MVPD stream. Null URLs are dropped.
     */
    override fun navigateToUrl(url: String?) {
        if (url != null) {
            if (url.contains("logout")) {
                navigateToLogoutUrlObserver.onNext(url)
            } else {
                navigateToMvpdUrlObserver.onNext(url)
            }
        }
    }

    override fun preauthorizedResources(resources: ArrayList<String>?) {
        preAuthorizedResourcesObserver.onNext(resources)
    }

    override fun selectedProvider(mvpd: Mvpd?) {
        selectedProviderObserver.onNext(mvpd)
    }

    override fun sendTrackingData(event: Event, data: ArrayList<String>?) {
        trackingDataObserver.onNext(event to data)
    }

    /**
     * Only status 1 counts as success; any other value, for example 0, becomes FAILURE. One
     * callback answers checkAuthenticationStatus, getAuthentication and getAuthenticationToken
     * alike.
     */
    override fun setAuthenticationStatus(status: Int, errorCode: String?) {
        when (status) {
            1 -> {
                checkAuthenticationStatusObserver.onNext(AuthStatus.SUCCESS to errorCode)
                getAuthenticationObserver.onNext(AuthStatus.SUCCESS to errorCode)
                getAuthenticationTokenObserver.onNext(AuthStatus.SUCCESS)
            }
            else -> {
                checkAuthenticationStatusObserver.onNext(AuthStatus.FAILURE to errorCode)
                getAuthenticationObserver.onNext(AuthStatus.FAILURE to errorCode)
                getAuthenticationTokenObserver.onNext(AuthStatus.FAILURE)
            }
        }
    }

    override fun setMetadataStatus(key: MetadataKey?, status: MetadataStatus?) {
        metaDataStatusObserver.onNext(key to status)
    }

    /**
     * As with authentication, only status 1 maps to SUCCESS.
     */
    override fun setRequestorComplete(status: Int) {
        when (status) {
            1 -> {
                Groot.debug("setRequestor success")
                requestorObserver.onNext(AuthStatus.SUCCESS)
            }
            else -> {
                Groot.debug("setRequestor failed")
                requestorObserver.onNext(AuthStatus.FAILURE)
            }
        }
    }

    /**
     * Any parse failure is caught and sent as a failed status carrying the exception text.
     * Examples are too few split parts, malformed XML and a non-numeric ttl.
     */
    override fun setToken(token: String, resourceId: String) {
        try {
            val authToken = translateToken(token)
            checkAuthorizationObserver.onNext(AuthorizationStatus(authToken, true, false, null))
        } catch (e: Exception) {
            checkAuthorizationObserver.onNext(AuthorizationStatus(null, false, false,
                "Error Parsing authZ token: $e"))
        }
    }
    override fun tokenRequestFailed(resourceId: String?, errorCode: String?, errorDescription: String?) {
        // The literal text "null" becomes a real null, so subscribers see no description instead
        // of the word.
        val description = errorDescription.let { if (it == "null") null else it }

        checkAuthorizationObserver.onNext(AuthorizationStatus(null, false, false,
            description))
    }

    /**
     * For "a<signatureInfo>b<signatureInfo>c", splitting gives [a, b, c] and only c is parsed as
     * XML. Fewer than two tags leave no index 2, and the resulting exception reaches setToken's
     * catch.
     */
    internal fun translateToken(token: String): AuthorizationToken {
        // The token XML is the third part after splitting on the signature tag
        val splitToken = token.split("<signatureInfo>")
        val tokenXML = splitToken[2]

        val inputStream = tokenXML.byteInputStream()
        val documentBuilderFactory = DocumentBuilderFactory.newInstance()
        // Entity references are left unexpanded during parsing.
        documentBuilderFactory.isExpandEntityReferences = false
        val documentBuilder = documentBuilderFactory.newDocumentBuilder()
        val document = documentBuilder.parse(inputStream)

        return AuthorizationToken().apply {
            // The stored serialized token encodes the whole token string, not only the parsed XML
            // part.
            serializedToken = SignatureGenerator.base64Encode(token.toByteArray())
            // Each field takes the text of the first element with that tag name. A missing or
            // empty element gives null.
            mvpd = document.getElementsByTagName(KEY_MVPD).item(0)?.firstChild?.nodeValue
            requestor = document.getElementsByTagName(KEY_REQUESTOR).item(0)?.firstChild?.nodeValue
            resource = document.getElementsByTagName(KEY_RESOURCE).item(0)?.firstChild?.nodeValue
            // The ttl text is converted with toLong, so non-numeric text throws
            // NumberFormatException.
            expires = document.getElementsByTagName(KEY_TTL).item(0)?.firstChild?.nodeValue?.toLong()
        }
    }

    /**
     * sendTrackingData fills this subject with each event paired with its data list.
     */
    internal var trackingDataObserver: PublishSubject<Pair<Event, ArrayList<String>?>> =
        PublishSubject.create()
    /**
     * displayProviderDialog fills this subject with the enabler's MVPD list; no method in this
     * object returns it.
     */
    internal var displayProviderDialogObserver: PublishSubject<ArrayList<Mvpd>> =
        PublishSubject.create()
}
