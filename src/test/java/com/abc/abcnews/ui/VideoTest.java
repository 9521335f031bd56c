/*
 * Exercises video playback reached from the deck under Robolectric, with a stub server started
 * before and stopped after each test. Helpers walk the view tree: videoViews gathers every
 * VideoView, playing reports the URI of the one that plays, and target and tap find and click the
 * clickable view around a shown text, retrying while feeds load. Tests navigate by tapping as a
 * user would, take the next activity from AppHost.follow, and compare the playing URI with
 * video(id). Where Robolectric does not run something on its own, such as a video's completion, a
 * started service or a pager's frames, the test triggers it directly.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.service.VideoOverlayService;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.views.IntegratedVideoView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Video from the launcher: the Live tab, the playlist a video row opens, its minimized overlay, a video story page, and the video playlist of a story page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The video views under root. */
    static List<VideoView> videoViews(View root, List<VideoView> found) {
        // Pre-order: each view is added before its children, so the list follows the tree's child
        // order, outermost first.
        if (root instanceof VideoView) {
            found.add((VideoView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                videoViews(((ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The URL that the playing video view under root plays, or null when none plays. */
    static String playing(View root) {
        // Returns the URI of the first playing view in tree order, or null when none plays, which
        // lets tests compare directly against an expected URL.
        for (VideoView video : videoViews(root, new ArrayList<>())) {
            if (video.isPlaying()) {
                return shadowOf(video).getVideoURIString();
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first shown view with a click listener, checking the view itself
     * before its children; returns null when there is none.
     */
    private static View clickableIn(View view) {
        if (view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tap target of the shown text under root: the nearest view around it that takes a tap, or null. */
    private static View target(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // Walks up from the matching text through its parents and stops when a parent is not a
            // View, which happens at the top of the window.
            for (View around = root; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
                // Each ancestor's whole subtree is searched, so the result is the first clickable
                // view, depth-first, under the nearest ancestor that has one; this may be the text
                // itself.
                if (clickableIn(around) != null) {
                    return clickableIn(around);
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = target(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text under root once it is there (the feed may come late on a busy machine). */
    static void tap(View root, String text) {
        View target = target(root, text);
        // Up to 20 more tries, 500 ms apart, so at most 10 s of waiting before the assertion
        // fails.
        for (int wait = 0; target == null && wait < 20; wait++) {
            AppHost.settle(500);
            target = target(root, text);
        }
        // On failure the message lists every text under root, showing what was on screen instead.
        assertNotNull("no " + text + " in " + AppHost.texts(root), target);
        target.performClick();
    }

    /** Lets time pass with frames drawn, as on a screen: a pager settles on its page only as frames are drawn. */
    static void showFrames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        // Drawing into an off-screen bitmap the size of the window runs draw passes as a display
        // would.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // One draw every 16 ms; 3000 ms gives 188 frames, for t from 0 to 2992.
        for (long t = 0; t < millis; t += 16) {
            AppHost.settle(16);
            window.draw(screen);
        }
    }

    /** The U.S. page's video row opens the playlist. */
    private static VideoPlaylistActivity openPlaylist() {
        ViewPager pager = AppHost.deck().findViewById(R.id.section_pager);
        // Index 2 is the third page of the section pager, where the tapped video row is.
        pager.setCurrentItem(2);
        tap(pager, "Coastal town prepares for high tides");
        // The cast throws ClassCastException if the tap opened any other screen.
        VideoPlaylistActivity playlist = (VideoPlaylistActivity) AppHost.follow();
        AppHost.settle(3000);
        return playlist;
    }

    /**
     * Builds the URL a video view is expected to play for the id, so tests compare whole URLs.
     */
    private static String video(String id) {
        return "http://127.0.0.1:8089/media/sample.m3u8?video=" + id;
    }

    @Test
    public void theLiveTabPlaysTheFirstLiveStream() {
        AppHost.deck().findViewById(R.id.main_navigation_live_button).performClick();
        LiveVideoActivity live = (LiveVideoActivity) AppHost.follow();
        AppHost.settle(3000);
        List<String> texts = AppHost.texts(live.getWindow().getDecorView());
        // The first text in tree order is the stream's title.
        assertEquals("LIVE: City council meeting on the riverside park plan", texts.get(0));
        assertEquals("http://127.0.0.1:8089/media/live.m3u8?stream=council&host=abclive.abcnews.com",
                playing(live.getWindow().getDecorView()));
    }

    @Test
    public void aVideoRowOpensThePlaylistWhichPlaysItAndThenTheNext() {
        VideoPlaylistActivity playlist = openPlaylist();
        View screen = playlist.getWindow().getDecorView();
        // The section's one video is topped up with the featured videos.
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).containsAll(List.of("Coastal town prepares for high tides",
                "Watch: volunteers rebuild a small-town library")));
        assertEquals(video("10012"), playing(screen));

        // The video ends.
        for (VideoView video : videoViews(screen, new ArrayList<>())) {
            if (video.isPlaying()) {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
        }
        AppHost.settle(2000);
        // After the completion, the playlist moves on to the video with id 10003 and plays it.
        assertEquals(video("10003"), playing(screen));
    }

    @Test
    public void theMinimizedPlayerPlaysOnOverTheApp() {
        VideoPlaylistActivity playlist = openPlaylist();
        // Grants overlay drawing in Robolectric's settings before the minimize click.
        ShadowSettings.setCanDrawOverlays(true);
        playlist.findViewById(R.id.video_playlist_minimize_button).performClick();
        AppHost.settle(3000);
        // Minimizing finishes the playlist screen; the rest of the test looks for playback in an
        // overlay.
        assertTrue(playlist.isFinishing());

        Intent started;
        // Drains the queue of services the app started until the overlay service's intent comes
        // up; getNextStartedService returns null once the queue is empty, which also ends the
        // loop.
        do {
            started = shadowOf((Application) AppHost.app()).getNextStartedService();
        } while (started != null && !VideoOverlayService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // Robolectric records a started service without running it, so the service is built from
        // the recorded intent and given one start command.
        Robolectric.buildService(VideoOverlayService.class, started).create().startCommand(0, 1);
        AppHost.settle(3000);

        WindowManager windows = (WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        View overlay = null;
        // Searches every window added through the window manager for the one that contains
        // event_holder; if several do, the last one wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(R.id.event_holder) != null) {
                overlay = window;
            }
        }
        assertNotNull("the overlay window", overlay);
        // The overlay must play the same video the playlist was playing when it was minimized.
        assertEquals(video("10012"), playing(overlay));
    }

    @Test
    public void aVideoStoryPagePlaysItsVideo() {
        ViewPager pager = AppHost.deck().findViewById(R.id.section_pager);
        pager.setCurrentItem(2);
        tap(pager, "State lawmakers debate school schedule changes");
        Activity story = AppHost.follow();
        AppHost.settle(3000);

        // The next page is the section's video.
        ViewPager stories = story.findViewById(R.id.section_pager);
        // Index 1 is the story pager's second page; the pager settles on it only as frames are
        // drawn, hence showFrames.
        stories.setCurrentItem(1);
        showFrames(story, 3000);
        AppHost.settle(2000);
        IntegratedVideoView player = null;
        for (VideoView video : videoViews(story.getWindow().getDecorView(), new ArrayList<>())) {
            // Finds the video view set to this id's URL and takes its parent, which must be an
            // IntegratedVideoView for the cast to succeed; if several match, the last wins.
            if (video(("10012")).equals(shadowOf(video).getVideoURIString())) {
                player = (IntegratedVideoView) video.getParent();
            }
        }
        assertNotNull("the story page loads its video", player);
        // Tapping the preview starts playback.
        player.getPreviewContainer().performClick();
        AppHost.settle(500);
        assertEquals(video("10012"), playing(player));
    }

    /** The up arrow of the playlist row at the position. */
    private static View upArrow(RecyclerView playlist, int position) {
        // The row at that position must be laid out, since findViewHolderForAdapterPosition gives
        // null otherwise.
        return playlist.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_wm_up);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")   // tall enough to show the U.S. page's third story
    public void theUpArrowOfAStoryPlaylistRowMovesItFirstAndTheArrowsFollow() {
        ViewPager pager = AppHost.deck().findViewById(R.id.section_pager);
        pager.setCurrentItem(2);
        // Waits until the third story can be tapped before adding its videos.
        AppHost.until(() -> target(pager, "Highway repair project finishes ahead of schedule") != null);
        // The U.S. page's third story gets three videos, stored as a feed's story videos are (no feed story has several).
        for (int i = 1; i <= 3; i++) {
            ContentValues video = new ContentValues();
            video.put(VideoRendition.COL_NEWS_ITEM_GUID, 10013);
            // Ids 20001 to 20003 with order 1 to 3 fix the videos' sequence as Highway video 1, 2,
            // 3.
            video.put(VideoRendition.COL_URL, video("2000" + i));
            video.put(VideoRendition.COL_TITLE, "Highway video " + i);
            video.put(VideoRendition.COL_ORDER, i);
            AppHost.app().getContentResolver().insert(VideoRendition.CONTENT_URI, video);
        }
        tap(pager, "Highway repair project finishes ahead of schedule");
        NewsItemPagerActivity story = (NewsItemPagerActivity) AppHost.follow();
        AppHost.settle(3000);

        // The first video plays, and Watch more opens the playlist of the other two.
        View page = story.getCurrentFragment().getView();
        // Tapping the bar plays the first video, after which Watch more lists the other two: video
        // 2 at position 0 and video 3 at position 1.
        page.findViewById(R.id.video_cta_bar).performClick();
        AppHost.settle(1000);
        page.findViewById(R.id.video_watch_more).performClick();
        AppHost.settle(1000);
        RecyclerView playlist = page.findViewById(R.id.video_playlist);
        upArrow(playlist, 1).performClick();
        AppHost.settle(1000);
        // The up arrow at position 1 moved video 3 to position 0, and the arrows follow the rows:
        // hidden on the top row, shown on the second.
        assertEquals("Highway video 3", AppHost.texts(playlist.findViewHolderForAdapterPosition(0).itemView).get(0));
        assertEquals(View.INVISIBLE, upArrow(playlist, 0).getVisibility());
        assertEquals(View.VISIBLE, upArrow(playlist, 1).getVisibility());

        // The arrow now shown on the second row takes its row back to the top.
        upArrow(playlist, 1).performClick();
        AppHost.settle(1000);
        assertEquals("Highway video 2", AppHost.texts(playlist.findViewHolderForAdapterPosition(0).itemView).get(0));
    }
}
