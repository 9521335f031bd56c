package com.evtetec.datg

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import com.abc.abcnews.R
import com.abc.abcnews.stubserver.StubServer
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerResult
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Shadows.shadowOf
import rx.Observable

/** Test helpers: the stand-in server, the video platform's config, and the MVPD sign-in as a user goes through it. */
object StandIns {

    fun configure(server: StubServer) {
        ConfigurationManager.initialize("${server.baseUrl()}/nebula/config.json", Brand.ABC, "002", "5.0.0").await()
    }

    /**
     * Signs in through the workflow: MVPD list, selection, the provider's login page, its redirect back to the app.
     * Returns the workflow's result (at once when a sign-in is still in force), or null when the provider's page refuses the sign-in and sends nobody back.
     */
    fun signIn(context: Context, mvpdId: String, username: String, password: String): AccessEnablerResult? {
        AccessEnablerAuthenticationWorkflow.initialize(context, R.raw.adobepass).await()
        val started = AccessEnablerAuthenticationWorkflow.startAuthentication().await()
        if (started.step == AccessEnablerResult.Step.AUTH_STATUS) return started  // signed in already
        val loginPage = AccessEnablerAuthenticationWorkflow.mvpdProviderSelectionObservable()
            .doOnSubscribe { AccessEnablerAuthenticationWorkflow.selectMvpd(started.mvpdList!!.first { it.id == mvpdId }) }
            .await()
        val redirect = postLogin(loginPage.mvpdUrl!!, username, password) ?: return null
        val webView = WebView(context)
        return AccessEnablerAuthenticationWorkflow.mvpdLoginObservable(webView)
            // The web view follows the login page's redirect; the host's browser engine is not run here.
            .doOnSubscribe { shadowOf(webView).webViewClient.onPageStarted(webView, redirect, null) }
            .await()
    }

    /** Submits the provider's login form; returns where it redirects, or null when the sign-in is refused. */
    @JvmStatic fun postLogin(pageUrl: String, username: String, password: String): String? {
        val url = URL(pageUrl)
        val form = url.query + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
        val connection = URL(pageUrl.substringBefore('?')).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return if (connection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) connection.getHeaderField("Location") else null
    }
}

/** Runs the Observable to its end, letting the paused main looper run what it posts; returns the last item. */
fun <T> Observable<T>.await(): T {
    val item = AtomicReference<T>()
    val error = AtomicReference<Throwable>()
    val done = CountDownLatch(1)
    subscribe({ item.set(it) }, { error.set(it); done.countDown() }, { done.countDown() })
    val end = System.currentTimeMillis() + 20_000
    while (done.count > 0) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    error.get()?.let { throw it }
    return item.get()
}
