/*
 * Robolectric tests of the geo check and the provider sign-in flows, each run against its own
 * StubServer. Every test configures from the server first. The geo test then swaps the server's
 * /geo/location answer for a blocked one. The sign-in tests drive StandIns.signIn, then check the
 * outcome through AccessEnablerAuthenticationWorkflow and AccessEnablerAuthorizationWorkflow.
 */
package com.evtetec.datg.novacorps

import android.app.Application

import com.abc.abcnews.stubserver.StubServer
import com.evtetec.datg.StandIns
import com.evtetec.datg.await
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthorizationWorkflow
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus
import com.evtetec.datg.novacorps.adobepass.RatingScheme
import com.evtetec.datg.novacorps.geo.NonLbsGeoWorkflow
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeoAndSignInTest {

    private val context get() = RuntimeEnvironment.getApplication()

    // A new server each time: sign-ins live in its memory.
    @Before fun startServer() { server = StubServer(0).start() }

    @After fun stopServer() = server.stop()

    @Test
    fun geoReportsAnAllowedAndABlockedLocation() {
        StandIns.configure(server)
        assertTrue(NonLbsGeoWorkflow.start(context).await().result)

        // From here on /geo/location answers with the blocked file; the server is replaced after
        // each test, so the route does not carry over.
        server.route("/geo/location", "geo/location~blocked.json")
        val blocked = NonLbsGeoWorkflow.start(context).await()
        assertFalse(blocked.result)
        // A blocked answer still carries geo with an error message; the !! operators fail the test
        // if either is null.
        assertNotNull(blocked.geo!!.error!!.message)
    }

    @Test
    fun signInThroughTheProvidersPageThenAuthorizeAResource() {
        StandIns.configure(server)
        // The sign-in lasts until the next half past noon, GMT.
        val halfPastNoon = Calendar.getInstance(TimeZone.getTimeZone("GMT")).apply {
            // From 12:00 GMT on, the target moves to the next day. At 15:10 GMT it is 12:30
            // tomorrow, and at 09:00 GMT it is 12:30 today.
            if (get(Calendar.HOUR_OF_DAY) >= 12) add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0)
        }.timeInMillis
        // The TTL is the gap from now, so the expiry the server stamps on the sign-in should land
        // at halfPastNoon.
        server.setAuthenticationTtl(halfPastNoon - System.currentTimeMillis())
        val status = StandIns.signIn(context, "LakesideCable", "lake.viewer", "lake-pass-1")!!.authenticationStatus!!
        assertEquals(AuthenticationStatus.Result.AUTHENTICATED, status.result)
        assertEquals("LakesideCable", status.authentication!!.mvpd)
        // Compared as doubles with a 5000 ms tolerance, which covers the time between computing
        // the TTL here and the server recording the sign-in.
        assertEquals(halfPastNoon.toDouble(), status.authentication!!.expires!!.toDouble(), 5000.0)
        // A fresh status check against the server agrees with the result that signIn returned.
        assertEquals(AuthenticationStatus.Result.AUTHENTICATED, AccessEnablerAuthenticationWorkflow.checkStatus(context).await().result)

        // With the sign-in in place, authorizing resource ABC succeeds, and the token names that
        // resource.
        val authorization = AccessEnablerAuthorizationWorkflow.authorizeVideo(context, "ABC", "VDKA1001", "World Roundup", RatingScheme.VCHIP, "TV-PG").await()
        assertTrue(authorization.result)
        assertEquals("ABC", authorization.authorization!!.resource)
    }

    @Test
    fun aRefusedSignInIsReportedAsNotSignedIn() {
        StandIns.configure(server)
        // A wrong password makes signIn return null.
        assertNull(StandIns.signIn(context, "LakesideCable", "lake.viewer", "wrong-password"))
        // The user leaves the provider's page: the login screen cancels the flow.
        AccessEnablerAuthenticationWorkflow.cancelAuthentication().await()
        assertEquals(AuthenticationStatus.Result.NOT_AUTHENTICATED, AccessEnablerAuthenticationWorkflow.checkStatus(context).await().result)
    }

    private lateinit var server: StubServer
}
