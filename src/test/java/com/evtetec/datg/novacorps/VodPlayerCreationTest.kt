/*
 * Robolectric tests of building a VOD player with server-side ads through VodPlayerCreation,
 * against one StubServer shared by the whole class. playerFor configures from the server, signs in
 * as a SummitFiber viewer and fetches the video's Pluto data. It then passes that data to
 * serverSideVod together with the geo, sign-in and authorization workflows. One test prepares the
 * player and checks its ad breaks and content duration. The other expects an entitlement failure
 * typed ENTITLEMENT_ERROR.
 */
package com.evtetec.datg.novacorps

import android.app.Application

import com.abc.abcnews.stubserver.StubServer
import com.evtetec.datg.StandIns
import com.evtetec.datg.await
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthenticationWorkflow
import com.evtetec.datg.novacorps.adobepass.AccessEnablerAuthorizationWorkflow
import com.evtetec.datg.novacorps.geo.NonLbsGeoWorkflow
import com.evtetec.datg.novacorps.player.PlayerCreationException
import com.evtetec.datg.novacorps.player.StreamQuality
import com.evtetec.datg.novacorps.player.VodPlayerCreation
import com.evtetec.datg.novacorps.player.ad.AbcServerSideAds
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.UplynkPlayer
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import rx.Observable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodPlayerCreationTest {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun playerFor(videoId: String): Observable<MediaPlayer> {
        // Runs on every call, so each test sets up its own configuration and sign-in even though
        // both tests share the server.
        StandIns.configure(server)
        StandIns.signIn(context, "SummitFiber", "summit.viewer", "summit-pass-2")
        val video = Pluto.requestVideoPlayer("${server.baseUrl()}/pluto/videoplayer/{video}.json", videoId, "ABC").await().video
        // The provider passed here, SummitFiber, is the one signed in above.
        return VodPlayerCreation.serverSideVod(context, video, UplynkPlayer(), NonLbsGeoWorkflow,
            AccessEnablerAuthenticationWorkflow, AccessEnablerAuthorizationWorkflow, AbcServerSideAds(), true, "SummitFiber", StreamQuality.HIGH)
    }

    @Test
    fun aSignedInUserGetsAPlayerPreparedOnTheManifestsStreamWithItsAdBreaks() {
        val player = playerFor("VDKA1001").await()
        // prepare must complete before the ads and the duration are read.
        player.prepare().await()
        val ads = (player.getAds() as AbcServerSideAds).adBreaks!!
        // map keeps only each break's start, in the order of adBreaks.
        assertEquals(listOf(0, 630_000), ads.map { it.start })
        // The stream's playlist runs 1260 s; the player reports content time, less the two 30 s breaks.
        assertEquals(TimeUnit.SECONDS.toMillis(1200), player.getDuration().toLong())
    }

    @Test
    fun anEntitlementErrorReachesTheCallerAsThatError() {
        try {
            // The test expects VDKA1004 to be refused for SummitFiber. The refusal must reach the
            // caller as a PlayerCreationException typed ENTITLEMENT_ERROR.
            playerFor("VDKA1004").await()
            fail("a player was made for a video the provider does not carry")
        } catch (e: PlayerCreationException) {
            assertEquals(PlayerCreationException.Type.ENTITLEMENT_ERROR, e.type)
        }
    }

    companion object {
        /**
         * Started once before both tests and stopped after them.
         */
        lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer(0).start() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
