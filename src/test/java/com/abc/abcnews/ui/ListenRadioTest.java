package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.brivero.BriveroRadioServiceExternal;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.listen.ListenActivity;
import com.brivero.global.Global;
import com.brivero.mobile.util.LogFactory;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.ws.WebServicesImpl;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The live radio on the Listen screen, against the stand-in's radio web services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ListenRadioTest {

    private StubServer server;
    private ServiceController<BriveroRadioServiceExternal> radioService;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host decodes no audio: each stream plays 2 s, the length of the stand-in's tone.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The system creates the radio's service when the screen binds it; the host does not.
        radioService = Robolectric.buildService(BriveroRadioServiceExternal.class).create();
    }

    @After
    public void stop() {
        radioService.destroy();
        server.stop();
    }

    /**
     * Lets the app and the radio work until the condition holds (at most 30 s); the app's clock runs no
     * faster than the wall clock, so the radio's threads keep up with it.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String text(ListenActivity listen, int id) {
        return ((TextView) listen.findViewById(id)).getText().toString();
    }

    private static ListenActivity listenSignedIn() throws InterruptedException {
        ListenActivity listen = AppHost.launch(ListenActivity.class);
        await("signed in", () -> BriveroRadio.Factory.getBriveroRadio().isLoggedIn());
        AppHost.settle(200);
        return listen;
    }

    @Test
    public void playShowsTheStationsTracksInTurnWithProgressAndPauses() throws InterruptedException {
        ListenActivity listen = listenSignedIn();
        BriveroRadio radio = BriveroRadio.Factory.getBriveroRadio();

        listen.findViewById(R.id.listen_brivero_radio_play_button).performClick();
        await("first track", () -> text(listen, R.id.listen_brivero_radio_title).equals("Top of the Hour"));
        assertEquals("ABC News", text(listen, R.id.listen_brivero_radio_subtitle_anchor));
        assertEquals("Up next: Markets Update", text(listen, R.id.listen_brivero_radio_up_next));
        await("progress", () -> text(listen, R.id.listen_brivero_radio_subtitle_progress).equals(" (0:01 / 0:02)"));

        listen.findViewById(R.id.listen_brivero_radio_fast_forward_button).performClick();
        await("second track", () -> text(listen, R.id.listen_brivero_radio_title).equals("Markets Update"));
        assertEquals("ABC Business", text(listen, R.id.listen_brivero_radio_subtitle_anchor));

        await("playing", () -> radio.getPlayState().playState == PlayStatus.PLAYING);
        listen.findViewById(R.id.listen_brivero_radio_play_button).performClick();
        await("paused", () -> radio.getPlayState().playState == PlayStatus.PAUSED);
        String position = text(listen, R.id.listen_brivero_radio_subtitle_progress);
        AppHost.settle(3000);
        assertEquals(position, text(listen, R.id.listen_brivero_radio_subtitle_progress));
        assertEquals("Markets Update", text(listen, R.id.listen_brivero_radio_title));
    }

    @Test
    public void aTrackThatEndsIsFollowedByTheStationsNext() throws InterruptedException {
        ListenActivity listen = listenSignedIn();

        listen.findViewById(R.id.listen_brivero_radio_play_button).performClick();
        await("first track", () -> text(listen, R.id.listen_brivero_radio_title).equals("Top of the Hour"));
        await("next track", () -> text(listen, R.id.listen_brivero_radio_title).equals("Markets Update"));
        assertEquals("Up next: Weather Across the Nation", text(listen, R.id.listen_brivero_radio_up_next));
        // The radio's requests leave its cookies and token out of the SDK's log.
        List<String> log = LogFactory.getLog(ListenRadioTest.class).getLogBuffer();
        synchronized (log) {
            assertEquals(List.of(), log.stream().filter(line -> line.contains("webservices: cookies:")
                    || line.contains("webservices: wstoken:")).collect(Collectors.toList()));
        }
    }

    @Test
    public void aStationTheServerDoesNotKnowShowsTheError() throws InterruptedException {
        server.route("/radio/stations/1974", "radio/stations/none.json");
        ListenActivity listen = listenSignedIn();

        listen.findViewById(R.id.listen_brivero_radio_play_button).performClick();
        await("error", () -> text(listen, R.id.listen_brivero_radio_title).startsWith("Playback Error"));
        assertEquals("Playback Error\nError Code: 404\nPress play to restart station.", text(listen, R.id.listen_brivero_radio_title));
    }

    @Test
    public void readingTheRadiosSettingsEndsWhenItsCachedSettingsFileIsEmpty() throws Exception {
        listenSignedIn();
        Files.write(Paths.get(Global.getWebServicesSettingsFile()), new byte[0]);

        // On a thread of its own, so a read that never ends fails the test instead of hanging it. The stand-in
        // has no settings to give (it answers 401, a line without a newline), so the call may end in a parse
        // error; what counts is that it ends.
        FutureTask<SimpleSettings> settings = new FutureTask<>(new WebServicesImpl()::getSimpleSettings);
        Thread thread = new Thread(settings);
        thread.setDaemon(true);
        thread.start();
        thread.join(30000);
        assertTrue("still reading the settings file", settings.isDone());
    }
}
