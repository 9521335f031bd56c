/*
 * Drives the top stories list of the deck under Robolectric on a tall 360 by 1600 dp screen, with
 * a stub server started before each test and stopped after it. Each test points the server at a
 * different feed file. The static helpers wait for the list's rows, collect their texts by
 * scrolling row by row, find a shown TextView by its exact text, and tap it with real touch events
 * through the window, so tests assert on what a reader would see and reach. A test chooses its
 * feed by routing before it opens the deck, or reroutes later and lets simulated time pass so the
 * app's next fetch or poll picks up the change.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopStoriesTest {

    /**
     * Set by startServer before each test and stopped after it; tests point its paths at feed
     * files with route(path, file).
     */
    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The deck's top stories list, once its rows are in. */
    static RecyclerView topStories(Activity deck) {
        RecyclerView list = deck.findViewById(R.id.top_stories_module_recycler_view);
        // Waits until the adapter reports at least three items, then lets a further second pass so
        // rows can bind before tests read them.
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        AppHost.settle(1000);
        return list;
    }

    /** The texts of every row of the list, scrolled through from the top. */
    static Set<String> rowTexts(RecyclerView list) {
        // A LinkedHashSet keeps texts in the order first seen while scrolling down and drops
        // repeats, such as a label that appears on several rows.
        Set<String> texts = new LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only creates views for rows near the screen, so each position is
            // scrolled to and given 200 ms to lay out; a row that is still not laid out comes back
            // null and is skipped.
            list.scrollToPosition(i);
            AppHost.settle(200);
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null) {
                texts.addAll(AppHost.texts(row));
            }
        }
        // Scrolls back to the top so that later lookups and taps start from the first rows.
        list.scrollToPosition(0);
        AppHost.settle(200);
        return texts;
    }

    /** The shown TextView with the text under the view, or null. */
    static TextView textView(View root, String text) {
        // Matches only a shown view whose whole text equals the argument, so a title that is a
        // prefix of a longer one does not match.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first over the children in order; the first match found wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the view: whatever the window has on top there takes it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates: a 200 by 40 view at (20, 100) gives (120,
        // 120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching to the root view instead of the view itself sends the touch through normal
        // hit testing, so a view drawn on top at that point takes the tap.
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, which makes them a single gesture of down then up.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives the click 500 ms to be handled before the caller checks its effects.
        AppHost.settle(500);
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(RecyclerView list, String text) {
        // Scrolls row by row like rowTexts and taps the first row whose subtree shows the exact
        // text; throws AssertionError when no row does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle(200);
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView shown = row == null ? null : textView(row, text);
            if (shown != null) {
                tap(shown);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void eachModuleTypeShowsItsFeedsText() {
        server.route("/feeds/section", "feeds/section/topstories~modules.json");
        RecyclerView list = topStories(AppHost.deck());
        AppHost.until(() -> textView(list, "Takeover: election night") != null);   // the takeover comes last, from its own feed
        Set<String> shown = rowTexts(list);
        List<String> expected = Arrays.asList(
                "Takeover: election night", "Takeover headline on the count",   // takeover, from its own feed
                "Live updates: winter storm", "Road crews are out.",               // live blog
                "Featured story on the park",                                      // featured
                "Get alerts for stories you follow.", "Weather",                   // alert sign-up, from the config
                "Headline story on the ferry", "Headline slideshow of the harbour", "2 photos",
                "Morning story on the bakery", "Morning story on the market",
                "Latest story on the council", "Latest story on the storm",
                "Playlist video 1", "Playlist video 2", "Playlist video 3",
                "Original story on the lighthouse",
                "Cinematic story on the glacier",
                "Rewind video of the day",
                "Film strip story one");
        // Removing what was shown from what was expected leaves only the absent texts, so a
        // failure names exactly the modules that lost their text.
        List<String> missing = new ArrayList<>(expected);
        missing.removeAll(shown);
        assertTrue("missing " + missing + " in " + shown, missing.isEmpty());
    }

    @Test
    public void aTapOnAnArticleAVideoAndASlideshowOpensItsScreenWithItsGuid() {
        server.route("/feeds/section", "feeds/section/topstories~modules.json");
        RecyclerView list = topStories(AppHost.deck());
        AppHost.until(() -> textView(list, "Takeover: election night") != null);

        tapRow(list, "Headline story on the ferry");
        Activity reader = AppHost.follow();
        assertTrue(String.valueOf(reader), reader instanceof NewsItemPagerActivity);
        // A missing extra reads as the default -1, which fails the equality check.
        assertEquals(18102L, reader.getIntent().getLongExtra("extraNewsItemGuid", -1));

        tapRow(list, "Headline slideshow of the harbour");
        Activity slideshow = AppHost.follow();
        assertTrue(String.valueOf(slideshow), slideshow instanceof SlideshowViewingActivity);
        assertEquals(18103L, slideshow.getIntent().getLongExtra("extraSlideshowGuid", -1));

        tapRow(list, "Headline video of the bridge");
        Activity playlist = AppHost.follow();
        assertTrue(String.valueOf(playlist), playlist instanceof VideoPlaylistActivity);
        // Gives the playlist screen two seconds to load its items before its texts are read.
        AppHost.settle(2000);
        assertTrue(AppHost.texts(playlist.getWindow().getDecorView()).contains("Headline video of the bridge"));
    }

    /**
     * A finger's pull down the list. The layout then shows its spinner and tells its listener when the spinner's
     * animation ends; Robolectric's manual frames don't run view animations, so the listener is told here.
     */
    private static void pullDown(RecyclerView list) throws Exception {
        // The list's parent must be the SwipeRefreshLayout, or this cast fails.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Sends 31 events 20 px apart: DOWN at y 10, 29 MOVEs from 30 to 590, and UP at 610. That
        // is a 600 px drag with 16 ms between events, like screen frames.
        for (int y = 10; y <= 610; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
            AppHost.settle(16);
        }
        assertTrue(refresh.isRefreshing());
        // Reads the layout's private listener field by reflection so that onRefresh can be called
        // as the finished animation would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Three seconds for the refetch to land and the spinner to be turned off.
        AppHost.settle(3000);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshShowsAChangedTitle() throws Exception {
        SectionsPagerActivity deck = AppHost.deck();
        RecyclerView list = topStories(deck);
        // Checks the old title first, so its later absence proves the refresh replaced it rather
        // than that it was never there.
        assertTrue(rowTexts(list).contains("City council approves riverside park plan"));

        server.route("/feeds/section", "feeds/section/topstories~refreshed.json");
        pullDown(list);
        Set<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.contains("City council approves riverside park plan after late vote"));
        // Set membership compares whole texts, so the old title counts as absent even though it is
        // a prefix of the new one, unless some row still shows it as its entire text.
        assertFalse(shown.contains("City council approves riverside park plan"));
    }

    @Test
    public void aFeedWithNoVideoStillShowsItsRows() {
        server.route("/feeds/section", "feeds/section/topstories~novideo.json");
        RecyclerView list = topStories(AppHost.deck());
        assertNotNull(list.getAdapter());
        Set<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Quiet day story on the library", "Quiet day story on the orchard")));
    }

    @Test
    public void aWeekendPlaylistOfTwoShowsBothWithTheirThumbnails() {
        server.route("/feeds/section", "feeds/section/topstories~twoplaylists.json");
        RecyclerView list = topStories(AppHost.deck());
        Set<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Playlist video 1", "Playlist video 2")));
        // the thumbnails fetched from the playlists' feeds replace the placeholder of a playlist without one
        ImageView thumbnail = list.findViewById(R.id.daypart_weekend_playlist_image_1);
        // The drawable keeps the placeholder as its source until a thumbnail from a playlist feed
        // replaces it; until returns whether that happened within its wait.
        assertTrue(AppHost.until(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.widget_imgplaceholder_lrg));
    }

    @Test
    public void theLiveBlogShowsANewPostAfterThePollingIntervalAndDismissHidesIt() {
        RecyclerView list = topStories(AppHost.deck());
        // The starting post is checked before the route changes, so the later post must come from
        // the rerouted feed.
        assertTrue(rowTexts(list).contains("Snow has begun in the northern suburbs."));

        server.route("/feeds/liveblog.json", "feeds/liveblog~newpost.json");
        // Fifteen seconds after rerouting, the new post must not show yet, which proves the list
        // waits for the polling interval instead of refreshing at once.
        AppHost.settle(15000);
        assertFalse(rowTexts(list).contains("Schools will close early."));
        AppHost.settle(20000);   // past the config's 30 s
        // By now 35 s have passed in all, past the interval, so a poll has fetched the new post.
        assertTrue(rowTexts(list).contains("Schools will close early."));

        list.findViewById(R.id.live_blog_dismiss_button).performClick();
        AppHost.settle(1000);
        Set<String> shown = rowTexts(list);
        assertFalse(shown.toString(), shown.contains("Live updates: winter storm"));
        // Dismissing hides only the live blog row; the stories below it stay.
        assertTrue(shown.contains("City council approves riverside park plan"));

        // a new deck, whose live blog comes in after its stories (its first poll goes unanswered), keeps it dismissed
        server.route("/feeds/liveblog.json", "feeds/liveblog~unanswered.json");   // no such file: 404
        RecyclerView reopened = topStories(AppHost.deck());
        // The route is restored only after the reopened list is in, so the live blog answers a
        // later poll and arrives after the stories.
        server.route("/feeds/liveblog.json", "feeds/liveblog.json");
        AppHost.settle(5 * 60 * 1000 + 5000);   // the config's polling interval when there is no live blog
        shown = rowTexts(reopened);
        // The stories show while the late live blog stays hidden, so the dismissal carried over to
        // the new deck.
        assertTrue(shown.toString(), shown.contains("City council approves riverside park plan"));
        assertFalse(shown.toString(), shown.contains("Live updates: winter storm"));
    }
}
