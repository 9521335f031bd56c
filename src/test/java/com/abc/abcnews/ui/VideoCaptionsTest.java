package com.abc.abcnews.ui;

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
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        AppHost.follow();
        AppHost.settle(2000);
        AppHost.launch(NewsItemActivity.class, new Intent(AppHost.app(), NewsItemActivity.class).putExtra("extraNewsItemGuid", 10003L));
        Activity player = AppHost.follow();
        assertTrue(String.valueOf(player), player instanceof VideoPlaylistActivity);
        AppHost.settle(2000);

        // The host's media player has the stream ready, then plays on.
        VideoView video = videoView(player.getWindow().getDecorView());
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.settle(500);
        List<String> shown = AppHost.texts(player.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Made-up captions for the test server."));

        video.seekTo(5000);
        AppHost.settle(500);
        shown = AppHost.texts(player.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("The second line comes four seconds in."));
        assertTrue(!shown.contains("Made-up captions for the test server."));
    }
}
