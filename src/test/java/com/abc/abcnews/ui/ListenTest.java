/*
 * Drives the Listen screen from the deck: opening a podcast, reading its episode list in two feed
 * layouts and again after the server stops, and playing an episode through the podcast player
 * service. The host does not run started services by itself, so deliverStarts drains the
 * application's queue of started intents and passes each player intent to one service controller.
 * mediaKey and playLongListenEpisode2 call it after each action. tap and episodes poll the views
 * against a real-time deadline and settle the app between tries.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.SeekBar;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.service.PodcastPlayerService;
import com.abc.abcnews.stubserver.StubServer;
import java.util.Arrays;
import java.util.List;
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

/** The Listen screen's podcasts (feeds on the hosts the code names, reached through the stand-in) and their player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ListenTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    private static FragmentActivity openListen() {
        // The listen button starts a new activity; next returns it, cast so its fragment back
        // stack can be used.
        AppHost.deck().findViewById(R.id.main_navigation_listen_button).performClick();
        return (FragmentActivity) AppHost.next();
    }

    /** Taps the row of the list that shows the text, once it shows (at most 15 s of real time). */
    private static void tap(FragmentActivity screen, int listId, String text) {
        // 15 s in nanoseconds; the do loop searches the list at least once, even if the deadline
        // has already passed.
        long end = System.nanoTime() + 15_000_000_000L;
        do {
            RecyclerView list = screen.findViewById(listId);
            // The list can be null until its fragment is attached; in that case the loop waits and
            // retries.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    list.getChildAt(i).performClick();
                    // Settles 1000 ms so the screen the tap opens has loaded before the caller
                    // reads it.
                    AppHost.settle(1000);
                    return;
                }
            }
            AppHost.settle(100);
        } while (System.nanoTime() < end);
        // Reached only when no row with the text appeared before the deadline.
        throw new AssertionError("no row " + text);
    }

    /** The episode list's texts, once they hold the expected ones (at most 15 s of real time). */
    private static List<String> episodes(FragmentActivity screen, String... expected) {
        long end = System.nanoTime() + 15_000_000_000L;
        List<String> shown;
        // shown is reassigned on each check, so the list asserted and returned is the latest one
        // read, even when the deadline ends the loop.
        while (!(shown = AppHost.texts(screen.findViewById(R.id.podcast_episode_list_recycler_view))).containsAll(Arrays.asList(expected))
                && System.nanoTime() < end) {
            AppHost.settle(100);
        }
        // Repeats the condition so a timeout fails with the shown texts as its message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(expected)));
        return shown;
    }

    private static void back(FragmentActivity screen) {
        // Pops the fragment back stack at once, returning from an episode list to the podcast
        // list.
        screen.getSupportFragmentManager().popBackStackImmediate();
        AppHost.settle(500);
    }

    @Test
    public void aPodcastListsItsEpisodesInBothFeedLayoutsAndOfflineTheSavedOnes() {
        FragmentActivity listen = openListen();
        tap(listen, R.id.listen_recycler_view, "Start Here Today");
        // The first podcast's texts are kept and compared in the offline run below.
        List<String> feedburner = episodes(listen, "Start Here Today", "3 episodes",
                "Start Here Today, episode 3", "Start Here Today, episode 1");
        back(listen);
        tap(listen, R.id.listen_recycler_view, "The Long Listen");
        episodes(listen, "The Long Listen", "Episode 2 of The Long Listen.", "The Long Listen, episode 3", "The Long Listen, episode 2");

        // With the server stopped, reopening the first podcast must show the same texts, so its
        // episodes have to come from what the device saved.
        server.stop();
        back(listen);
        tap(listen, R.id.listen_recycler_view, "Start Here Today");
        episodes(listen, feedburner.toArray(new String[0]));
    }

    /** The host's part for the player service: the one instance receives each start the app asks for. */
    private static void deliverStarts(ServiceController<PodcastPlayerService> player) {
        // Takes each queued started-service intent in order until the queue is empty; intents for
        // other services are consumed and dropped.
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(PodcastPlayerService.class.getName())) {
                // Each start goes to the same instance, with flags 0 and start id 1.
                player.withIntent(start).startCommand(0, 1);
            }
        }
        AppHost.settle(500);
    }

    /** Opens The Long Listen's episode 2, of the given length, on the Listen screen and plays it. */
    private static ServiceController<PodcastPlayerService> playLongListenEpisode2(FragmentActivity listen, int millis) {
        String audio = "http://127.0.0.1:8089/media/podcast.mp3?episode=longformpod-2";
        // Registers a length for this audio URL so the shadow media player has media info for the
        // source when the service prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // Created before the taps, so the starts they queue have an instance to be delivered to.
        ServiceController<PodcastPlayerService> player = Robolectric.buildService(PodcastPlayerService.class).create();
        tap(listen, R.id.listen_recycler_view, "The Long Listen");
        tap(listen, R.id.podcast_episode_list_recycler_view, "The Long Listen, episode 2");
        deliverStarts(player);
        return player;
    }

    /** A media button's key event, as the system broadcasts it; the player service gets what the app starts. */
    private static void mediaKey(ServiceController<PodcastPlayerService> player, KeyEvent key) {
        // The app handles the broadcast and starts the service; deliverStarts then hands that
        // start to the controller.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        AppHost.settle(100);
        deliverStarts(player);
    }

    @Test
    public void anEpisodePlaysAndAMediaKeyPausesItAndSwipingTheNotificationAwayStopsIt() throws Exception {
        ServiceController<PodcastPlayerService> player = playLongListenEpisode2(openListen(), 60_000);
        // Playing puts the service in the foreground with a notification titled after the episode.
        Notification playing = shadowOf(player.get()).getLastForegroundNotification();
        assertEquals("The Long Listen, episode 2", shadowOf(playing).getContentTitle().toString());
        assertFalse(shadowOf(player.get()).isForegroundStopped());

        mediaKey(player, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // Pausing takes the service out of the foreground.
        assertTrue(shadowOf(player.get()).isForegroundStopped());

        // Sending the notification's delete intent is what swiping it away does; the start it
        // causes must make the service stop itself.
        shadowOf(player.get()).getLastForegroundNotification().deleteIntent.send();
        AppHost.settle(100);
        deliverStarts(player);
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
    }

    @Test
    public void oneMediaNextPressSkipsAheadThirtySecondsOnce() throws Exception {
        FragmentActivity listen = openListen();
        ServiceController<PodcastPlayerService> player = playLongListenEpisode2(listen, 600_000);
        // Pausing first holds the seek bar still, so its progress is a fixed baseline.
        mediaKey(player, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        SeekBar position = listen.findViewById(R.id.listen_player_seek_bar);
        int paused = position.getProgress();

        // one press of "next": its key-down, then its key-up; then "pause" again, so the player screen shows where it is
        for (KeyEvent key : new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT),
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)}) {
            mediaKey(player, key);
        }
        // Example: paused at 12000 ms, one down and up press of next must leave 42000, not 72000,
        // so the key-up must not skip a second time.
        assertEquals(paused + 30_000, position.getProgress());
    }
}
