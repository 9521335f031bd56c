/*
 * Plays the car's part against AbcMediaBrowserService: a MediaBrowser connects, lists the root,
 * and sends play and skip commands. Setup creates the Brivero radio service and the browser
 * service, and registers the browser service's binder for bindService, since the host does not
 * create bound services. Commands are delivered by calling the session's callback, reached through
 * reflection, directly. The first test plays the single playable item. The second uses up the
 * station's skips and checks that one more skip shows the no-skips title while the track keeps
 * playing.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.service.media.MediaBrowserService;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.brivero.BriveroRadioServiceExternal;
import com.abc.abcnews.service.AbcMediaBrowserService;
import com.abc.abcnews.stubserver.StubServer;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.PlayStatus;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Android Auto: a car's media browser on the app's media browser service, playing the live radio. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoRadioTest {

    private StubServer server;
    /**
     * Controllers are kept so stop can destroy both services after each test.
     */
    private ServiceController<BriveroRadioServiceExternal> radioService;
    private ServiceController<AbcMediaBrowserService> autoService;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a 2,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The system creates a bound service and hands its binder to the client; the host does neither.
        radioService = Robolectric.buildService(BriveroRadioServiceExternal.class).create();
        autoService = Robolectric.buildService(AbcMediaBrowserService.class).create();
        ComponentName name = new ComponentName(app, AbcMediaBrowserService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        // Without this registration, MediaBrowser.connect's bindService would not reach the
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, autoService.get().onBind(bind));
    }

    @After
    public void stop() {
        autoService.destroy();
        radioService.destroy();
        server.stop();
    }

    @Test
    public void theBrowserListsTheRadioAndItsPlayPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaBrowser browser = new MediaBrowser(app, new ComponentName(app, AbcMediaBrowserService.class),
                new MediaBrowser.ConnectionCallback() { }, null);
        browser.connect();
        // Waits until connected, since getRoot and subscribe need a connected browser.
        ListenRadioTest.await("connected", browser::isConnected);
        List<MediaBrowser.MediaItem> items = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
                items.addAll(children);
            }
        });
        ListenRadioTest.await("listed", () -> !items.isEmpty());
        // The root holds exactly one child: the live radio, titled with auto_track_title and
        // playable.
        assertEquals(1, items.size());
        assertEquals(app.getString(R.string.auto_track_title), items.get(0).getDescription().getTitle().toString());
        assertTrue(items.get(0).isPlayable());
        // Play is only sent after the radio reports it is logged in.
        ListenRadioTest.await("signed in", () -> BriveroRadio.Factory.getBriveroRadio().isLoggedIn());

        car().onPlay();
        BriveroRadio radio = BriveroRadio.Factory.getBriveroRadio();
        ListenRadioTest.await("playing", () -> radio.getPlayState().playState == PlayStatus.PLAYING);
        assertEquals("Top of the Hour", radio.getPlayState().title);
        assertEquals("ABC News", radio.getPlayState().artist);
    }

    @Test
    public void onceTheStationsSkipsAreUsedUpASkipFromTheCarShowsTheNoSkipsMessageAndTheTrackPlaysOn() throws Exception {
        // A 60,000 ms duration keeps tracks from ending during the skip loop, so each title change
        // comes from a skip.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        new MediaBrowser(app, new ComponentName(app, AbcMediaBrowserService.class), new MediaBrowser.ConnectionCallback() { }, null)
                .connect();
        BriveroRadio radio = BriveroRadio.Factory.getBriveroRadio();
        ListenRadioTest.await("signed in", radio::isLoggedIn);
        car().onPlay();
        ListenRadioTest.await("playing", () -> radio.getPlayState().playState == PlayStatus.PLAYING);
        List<String> played = new ArrayList<>(List.of(radio.getPlayState().title));
        // Skips while the station allows it; each pass waits for a new title that is playing. With
        // the three titles below, the loop runs twice.
        while (radio.getPlayState().canSkip) {
            car().onSkipToNext();
            ListenRadioTest.await("skipped", () -> radio.getPlayState().playState == PlayStatus.PLAYING
                    && !played.contains(radio.getPlayState().title));
            played.add(radio.getPlayState().title);
        }
        assertEquals(List.of("Top of the Hour", "Markets Update", "Weather Across the Nation"), played);

        // The host's session drops what it is set to show; the car's screen is what reaches its binder.
        List<String> shown = new CopyOnWriteArrayList<>();
        // The proxy records the display title of every setMetadata call on the session's binder,
        // then forwards each call unchanged to the original binder.
        MediaSession session = ReflectionHelpers.getField(autoService.get(), "mSession");
        Object hostBinder = ReflectionHelpers.getField(session, "mBinder");
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(getClass().getClassLoader(), hostBinder.getClass().getInterfaces(), (proxy, method, args) -> {
            if (method.getName().equals("setMetadata")) {
                shown.add(((MediaMetadata) args[0]).getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE));
            }
            return method.invoke(hostBinder, args);
        }));
        // This skip comes after canSkip turned false.
        car().onSkipToNext();
        ListenRadioTest.await("no skips message", () -> shown.contains(app.getString(R.string.auto_no_skips_availalbe)));
        // The title and play state are unchanged, so the refused skip did not move or stop the
        // radio.
        assertEquals("Weather Across the Nation", radio.getPlayState().title);
        assertEquals(PlayStatus.PLAYING, radio.getPlayState().playState);
    }

    /**
     * The car's controls. The host does not pass a media controller's commands on to the session, so they
     * go to the callback that the service set on its session.
     */
    private MediaSession.Callback car() {
        // Reads the session's mCallback, a wrapper, and then that wrapper's own mCallback field;
        // both private field names must match the framework classes in use.
        Object callbackHandler = ReflectionHelpers.getField(ReflectionHelpers.getField(autoService.get(), "mSession"), "mCallback");
        return ReflectionHelpers.getField(callbackHandler, "mCallback");
    }
}
