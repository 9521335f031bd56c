/*
 * Opens a video story by its guid on a tall screen, with a stub server started and stopped around
 * the test, and checks that it hands off to the video playlist screen. It then drives the video
 * view by hand to check that the caption shown follows the playback position.
 */
package com.abc.abcnews.ui;

import static com.abc.abcnews.AppHost.deck;
import static com.abc.abcnews.AppHost.next;
import static com.abc.abcnews.AppHost.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoCaptionsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that returns the first VideoView under root, checking the root itself
     * first; returns null when there is none.
     */
    private static VideoView videoView(View root) {
        if (root instanceof VideoView) {
            return (VideoView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            VideoView found = videoView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aVideoStoryShowsTheCaptionsOfItsVideoAsItPlays() {
        deck();
        AppHost.launch(NewsItemActivity.class, new Intent(AppHost.app(), NewsItemActivity.class).putExtra("extraNewsItemGuid", 10003L));
        Activity player = next();
        assertTrue(String.valueOf(player), player instanceof VideoPlaylistActivity);

        // The host's media player has the stream ready once the story gave it (with its captions), then plays on.
        VideoView video = videoView(player.getWindow().getDecorView());
        // The video view gets its URI only once the story's stream has been handed over, so the
        // prepared listener is not called before then.
        assertTrue(until(() -> shadowOf(video).getVideoURIString() != null));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(until(() -> AppHost.texts(player.getWindow().getDecorView()).contains("Made-up captions for the test server.")));

        // Seeking to 5 s passes the second caption's start at 4 s, so the shown caption should
        // switch; the 500 ms let the display update.
        video.seekTo(5000);
        AppHost.settle(500);
        List<String> shown = AppHost.texts(player.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("The second line comes four seconds in."));
        // The first line must be gone, which shows that captions are replaced, not appended.
        assertTrue(shown.toString(), !shown.contains("Made-up captions for the test server."));
    }
}
