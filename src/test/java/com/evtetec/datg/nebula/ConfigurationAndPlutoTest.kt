/*
 * Robolectric tests that run the configuration manager and the Pluto layout client against one
 * StubServer. The server is started before the first test and stopped after the last, and each URL
 * is built from its baseUrl(). Tests that need a configuration call StandIns.configure(server)
 * first. Tests that need none call ConfigurationManager.clear() instead. Two tests run under
 * AbcNewsApplication so that the app's sign-in state machine and the full episodes screen are
 * live, and they read their outcome from Robolectric's log and dialog shadows.
 */
package com.evtetec.datg.nebula

import android.app.Application
import android.content.Intent
import android.database.MatrixCursor

import com.abc.abcnews.AbcNewsApplication
import com.abc.abcnews.AppHost
import com.abc.abcnews.data.WebConfigurationManager
import com.abc.abcnews.data.table.Section
import com.abc.abcnews.data.table.Show
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity.IntentOptions.setShowToken
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.ADOBE_PASS
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationFailedState
import com.abc.abcnews.stubserver.StubServer
import com.abc.abcnews.util.AbcPreferences
import com.evtetec.datg.StandIns
import com.evtetec.datg.await
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import com.evtetec.datg.nebula.pluto.Pluto
import com.evtetec.datg.nebula.pluto.model.ShowTile
import com.evtetec.datg.nebula.pluto.model.module.TileGroup
import com.evtetec.datg.nebula.pluto.param.LayoutModuleParams
import com.evtetec.datg.nebula.pluto.param.LayoutParams
import com.evtetec.datg.rocket.Rocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigurationAndPlutoTest {

    @Test
    fun initializeLoadsTheConfigAndItsWebServicesResolve() {
        // Points the configuration at the stub server; every check below depends on it, so it
        // comes first.
        StandIns.configure(server)
        assertTrue(ConfigurationManager.isConfigured())
        assertEquals("abcnews", ConfigurationManager.auth!!.requestorId)
        val layout = ConfigurationManager.getWebService("layout")!!
        // The service URL keeps its {layout} placeholder; the request below shows it filled from
        // the params.
        assertEquals("${server.baseUrl()}/pluto/layout/{layout}", layout.url)
        val params = LayoutParams.Builder(LayoutParams.LayoutType.ALL_SHOWS).authLevel(LayoutAuthLevel.UNAUTHENTICATED).build()
        val response = Rocket.build(params, layout).create().await()
        // Passing requestUrl as the message shows the real URL if the check fails; only the path
        // is fixed, ALL_SHOWS giving allshows, and the query after ? is left open.
        assertTrue(response.requestUrl, response.requestUrl.startsWith("${server.baseUrl()}/pluto/layout/allshows?"))
    }

    @Test
    fun aConfigThatFailsLeavesTheManagerUnconfigured() {
        // Starts from no configuration, so the final check shows that the failed load set none.
        ConfigurationManager.clear()
        try {
            // The test expects this URL not to load; any Exception out of await counts as the
            // expected outcome.
            ConfigurationManager.initialize("${server.baseUrl()}/nebula/missing.json", Brand.ABC, "002", "5.0.0").await()
            fail("a missing config loaded")
        } catch (expected: Exception) {
        }
        assertFalse(ConfigurationManager.isConfigured())
    }

    @Test @Config(application = AbcNewsApplication::class)
    fun theFullEpisodesSignInAsksOnceForAConfigThatFails() {
        val app = RuntimeEnvironment.getApplication() as AbcNewsApplication
        // Points the video platform's config at a URL the test expects to fail, before the
        // broadcast below sets the sign-in machine going.
        AbcPreferences.setFullEpisodesConfigUrl(app, "${server.baseUrl()}/nebula/missing.json")
        // The main config is in: the app's sign-in machine asks for the video platform's config.
        app.sendBroadcast(Intent(WebConfigurationManager.ACTION_UPDATED))
        // Lets the broadcast's handling and the failing config request finish before the log is
        // read.
        AppHost.settle(2000)
        // Exactly one matching ADOBE_PASS line shows that the failed config was asked for once and
        // not retried; none or two both fail the test.
        assertEquals(1, ShadowLog.getLogsForTag(ADOBE_PASS).count { it.msg.endsWith("Authentication Configuration") })
        assertTrue(app.fullEpisodesStateMachine.stateMachine.currentState is AuthenticationFailedState)
    }

    @Test @Config(application = AbcNewsApplication::class)
    fun aMenuFailureThatComesAfterTheEpisodesScreenIsClosedShowsNoPopup() {
        ConfigurationManager.clear()  // so the screen's menu request fails
        // A one-row cursor with the two Section columns the Show is read from; moveToFirst puts it
        // on that row before readFromCursor reads it.
        val row = MatrixCursor(arrayOf(Section.COL_TITLE, Section.COL_FULL_EPISODE_KEY)).apply { addRow(arrayOf("World Roundup", "WRU")); moveToFirst() }
        val intent = Intent(RuntimeEnvironment.getApplication(), FullEpisodesActivity::class.java).apply { setShowToken(Show.readFromCursor(row, null)) }
        // Only create() runs, so the screen starts its menu request, which fails because the
        // manager was cleared.
        val screen = Robolectric.buildActivity(FullEpisodesActivity::class.java, intent).create()
        // The user leaves before the menu's answer comes.
        screen.get().finish()
        screen.destroy()
        // until keeps checking the log for the error line; the dialog check below therefore runs
        // only after the late error was handled.
        assertTrue(AppHost.until { ShadowLog.getLogsForTag("ShowsRetrievalUtil").any { it.msg.startsWith("Menu observer returned error") } })
        // An error that arrives after the screen is gone must not open a dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun plutoFetchesMenuLayoutWithModulesAndVideoPlayer() {
        StandIns.configure(server)
        // One set of paging params, from item 0 for up to 100 items as an unauthenticated user,
        // serves both the menu and the layout.
        val moduleParams = LayoutModuleParams.Builder(LayoutAuthLevel.UNAUTHENTICATED).start(0).size(100).build()
        val menu = Pluto.requestMenu(moduleParams).await()
        assertEquals("menu-main", menu.id)

        val params = LayoutParams.Builder(LayoutParams.LayoutType.ALL_SHOWS).authLevel(LayoutAuthLevel.UNAUTHENTICATED).build()
        val allShows = Pluto.requestLayout(params, moduleParams).await()
        // The first module must be a TileGroup; only its ShowTile entries are kept, and
        // containsAll allows other shows and any order.
        val shows = (allShows.modules[0] as TileGroup).tiles.filterIsInstance<ShowTile>().map { it.show.showPrefix }
        assertTrue(shows.toString(), shows.containsAll(listOf("WRU", "EVD", "MTB")))

        val player = Pluto.requestVideoPlayer("${server.baseUrl()}/pluto/videoplayer/{video}.json", "VDKA1005", "ABC").await()
        assertEquals("VDKA1005", player.video.id)
    }

    companion object {
        /**
         * Set once by startServer and shared by all five tests; lateinit throws if it is read
         * before that.
         */
        lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer(0).start() }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
