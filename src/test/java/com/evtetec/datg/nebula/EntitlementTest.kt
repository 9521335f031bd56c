/*
 * Robolectric test of play manifest entitlement against a StubServer that is started fresh before
 * each test and stopped after it. The manifest helper chains three steps: it fetches the video's
 * player data from Pluto, runs the geo workflow, then requests the manifest with the video's
 * entitlement params, an optional authorization token, high quality and a fixed provider. The test
 * shows that VDKA1005 needs no token. VDKA1001 is refused with HTTP 403 without a token or with a
 * self-built one, and it is granted after a sign-in and an authorization.
 */
package com.evtetec.datg.nebula

import android.app.Application

import com.abc.abcnews.stubserver.StubServer
import com.evtetec.datg.StandIns
import com.evtetec.datg.await
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.nebula.entitlement.Entitlement
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthorizationWorkflow
import com.evtetec.datg.novacorps.adobepass.RatingScheme
import com.evtetec.datg.novacorps.adobepass.SignatureGenerator
import com.evtetec.datg.novacorps.adobepass.models.AuthorizationToken
import com.evtetec.datg.novacorps.geo.NonLbsGeoWorkflow
import com.evtetec.datg.novacorps.player.StreamQuality
import com.evtetec.datg.novacorps.player.toEntitlementParams
import com.evtetec.datg.rocket.RocketException
import java.net.HttpURLConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rx.Observable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EntitlementTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    // A new server each time: sign-ins and the tokens it issued live in its memory.
    @Before fun startServer() { server = StubServer(0).start() }

    @After fun stopServer() = server.stop()

    /** The play manifest request the player makes for the video, with the authorization token it holds. */
    private fun manifest(videoId: String, token: AuthorizationToken?): Observable<PlayManifest> {
        // await blocks on each of these calls, so the video and the geo are in hand before the
        // manifest Observable is built; geo!! fails if the workflow gave none.
        val video = Pluto.requestVideoPlayer("${server.baseUrl()}/pluto/videoplayer/{video}.json", videoId, "ABC").await().video
        val geo = NonLbsGeoWorkflow.start(context).await().geo!!
        return Entitlement.requestPlayManifest(video.toEntitlementParams(token, geo, StreamQuality.HIGH, "SummitFiber"))
    }

    @Test
    fun aLockedVideosManifestNeedsTheTokenThatSigningInIssued() {
        StandIns.configure(server)
        assertEquals("${server.baseUrl()}/uplynk/ext/VDKA1005.m3u8", manifest("VDKA1005", null).await().video.assets[0].url)

        // Built in the same layout as the tokens the sign-in service returns: a marker pair around
        // x, then authorization XML with a ttl one hour (3,600,000 ms) ahead. The server never
        // issued it.
        val forged = AuthorizationToken(mvpd = "SummitFiber", requestor = "abcnews", resource = "ABC", serializedToken =
            SignatureGenerator.base64Encode(("<signatureInfo>x<signatureInfo><authorization><mvpdId>SummitFiber</mvpdId>" +
                "<requestorID>abcnews</requestorID><resourceID>ABC</resourceID><ttl>${System.currentTimeMillis() + 3_600_000}</ttl>" +
                "</authorization>").toByteArray()))
        // A missing token and the forged one must each end in Oops wrapping a RocketException
        // whose response code is 403.
        for (token in listOf(null, forged)) {
            try {
                manifest("VDKA1001", token).await()
                fail("a manifest without a valid token")
            } catch (e: Oops) {
                assertEquals(HttpURLConnection.HTTP_FORBIDDEN, (e.cause as RocketException).response.code)
            }
        }

        // The sign-in lets authorizeVideo return a token the server issued, and that token unlocks
        // VDKA1001.
        StandIns.signIn(context, "SummitFiber", "summit.viewer", "summit-pass-2")
        val authorization = AccessEnablerAuthorizationWorkflow.authorizeVideo(context, "ABC", "VDKA1001", "World Roundup",
            RatingScheme.VCHIP, "TV-PG").await()
        assertEquals("${server.baseUrl()}/uplynk/ext/VDKA1001.m3u8", manifest("VDKA1001", authorization.authorization).await().video.assets[0].url)
    }

    private lateinit var server: StubServer
}
