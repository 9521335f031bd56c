/*
 * Robolectric tests of the deck's navigation on a tall, 360dp-wide screen: the side drawer's rows,
 * reordering them by drag, and the bottom bar's buttons. A stub server is started before each test
 * and stopped after it, and the drawer test restarts it partway through to check that the saved
 * order carries over to a new deck. The helpers read titles from the pager's adapter and open the
 * drawer through the toolbar button. They draw frames by hand so the drawer's slide really runs,
 * and they build a drag from raw MotionEvents that share one down time, so the list sees a single
 * gesture.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.listen.ListenActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.myAlerts.AlertsActivity;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NavigationTest {

    /**
     * Set fresh before every test; the drawer test swaps in a new one partway through, and
     * stopServer stops whichever one is current.
     */
    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /**
     * Reads every page title from the pager's adapter in index order, so the deck's order can be
     * compared with the drawer's row texts; the activity must hold a section_pager with an adapter
     * set.
     */
    private static List<String> pageTitles(Activity deck) {
        ViewPager pager = deck.findViewById(R.id.section_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Looks up the shown page's title in the adapter by the pager's current index.
     */
    private static String currentPageTitle(Activity deck) {
        ViewPager pager = deck.findViewById(R.id.section_pager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    /**
     * Lets time pass as on a screen: Robolectric lays frames out but does not draw them, and the drawer
     * slides only as frames are drawn (DrawerLayout.computeScroll), so each frame is drawn here.
     */
    private static void showFrames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        // One ARGB bitmap the size of the decor view stands for the screen, so the window must
        // already be laid out and have a size.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws one frame per 16 ms step, about 60 a second; 1000 ms gives 63 frames, the last
        // starting at 992, and 48 ms gives 3.
        for (long t = 0; t < millis; t += 16) {
            AppHost.settle(16);
            window.draw(screen);
        }
    }

    /** Taps the toolbar's drawer button (found the way BaseActivity finds it), as a user opens the drawer. */
    private static RecyclerView openDrawer(Activity deck) {
        View drawerButton = ((BaseActivity) deck).getActionBarUpIndicator();
        // Fails with a message when the toolbar has no up indicator, rather than with a
        // NullPointerException on the click.
        assertNotNull("the toolbar has a drawer button", drawerButton);
        drawerButton.performClick();
        // A full second of drawn frames lets the drawer finish sliding in before isDrawerOpen is
        // checked.
        showFrames(deck, 1000);
        DrawerLayout drawer = deck.findViewById(R.id.drawer_container);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return deck.findViewById(R.id.drawer_list);
    }

    /**
     * Only children now attached to the list are searched, so the row must be laid out; the first
     * row whose texts hold the title wins, and the error prints the list's texts.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title + " in " + AppHost.texts(list));
    }

    private static void touch(RecyclerView list, long downTime, int action, float y) {
        // Each event of one gesture carries the same down time and the current uptime as its event
        // time; x stays at the list's horizontal middle, only y changes, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, list.getWidth() / 2f, y, 0);
        list.dispatchTouchEvent(event);
        // Hands the obtained event back to its pool once it has been dispatched.
        event.recycle();
    }

    /** A user's drag: press on the row, hold it past a long press, carry it over the other row and let go. */
    private static void drag(Activity deck, RecyclerView list, View from, View to) {
        // Starts at the dragged row's vertical middle, in the list's coordinates, since both rows
        // are its children.
        float y = (from.getTop() + from.getBottom()) / 2f;
        // a little past the other row's middle, as a finger carries a row over the one it replaces
        float targetY = (to.getTop() + to.getBottom()) / 2f + Math.signum(to.getTop() - from.getTop()) * to.getHeight() / 4f;
        // The down time is taken once and reused by every move and by the up, which ties them into
        // one gesture; e.g. with the target row spanning 100 to 200 and the dragged row's top at
        // 300, targetY is 150 − 25 = 125.
        long downTime = SystemClock.uptimeMillis();
        touch(list, downTime, MotionEvent.ACTION_DOWN, y);
        // Holding for a second before any move lets the press become a long press, which the drag
        // needs before it picks up the row.
        showFrames(deck, 1000);
        // Steps of at most 6 px toward the target, with the last step landing exactly on it; e.g.
        // from 350 to 125 that is 37 steps of 6 and one of 3, each followed by three drawn frames.
        while (Math.abs(targetY - y) > 1) {
            y += Math.signum(targetY - y) * Math.min(6, Math.abs(targetY - y));
            touch(list, downTime, MotionEvent.ACTION_MOVE, y);
            showFrames(deck, 48);
        }
        touch(list, downTime, MotionEvent.ACTION_UP, y);
        // Gives the release 1.5 s of drawn frames before the test reads the list and the saved
        // order.
        showFrames(deck, 1500);
    }

    /**
     * Checks the drawer against the configured order; a row tap pages the deck and closes the
     * drawer, and dragging Politics over U.S. moves it up one place in the list, in the
     * preferences and in the pager, and across a restart.
     */
    @Test
    public void theDrawerListsTheSectionsPagesTheDeckToOneAndADragReorderIsSavedAndFollowedByTheDeck() throws Exception {
        SectionsPagerActivity deck = AppHost.deck();
        // Seven sections, which the drawer shows as its row texts in this order.
        List<String> configOrder = Arrays.asList("Top Stories", "Saved Articles", "U.S.", "International", "Politics", "Video", "Local Video");
        RecyclerView list = openDrawer(deck);
        assertEquals(configOrder, AppHost.texts(list));

        // The row is tapped as a whole, and the deck has 1.5 s of frames to page and to close the
        // drawer.
        row(list, "Politics").performClick();
        showFrames(deck, 1500);
        assertEquals("Politics", currentPageTitle(deck));
        assertFalse(((DrawerLayout) deck.findViewById(R.id.drawer_container)).isDrawerOpen(GravityCompat.START));

        // The drawer closed after the tap, so it is opened again and the list read afresh before
        // any row is looked up.
        list = openDrawer(deck);
        drag(deck, list, row(list, "Politics"), row(list, "U.S."));
        // Dropping Politics just past the middle of U.S. swaps the two and leaves the other five
        // in place.
        List<String> newOrder = Arrays.asList("Top Stories", "Saved Articles", "Politics", "U.S.", "International", "Video", "Local Video");
        assertEquals(newOrder, AppHost.texts(list));

        // The saved order lives in the abc_news preferences as one int per section reference,
        // holding its index; e.g. politics now holds 2 and us holds 3.
        SharedPreferences prefs = AppHost.app().getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        List<String> refs = Arrays.asList("topstories", "savedArticles", "politics", "us", "international", "video", "local-video");
        for (int i = 0; i < refs.size(); i++) {
            // The -1 default makes a missing key fail instead of passing for index 0.
            assertEquals(refs.get(i), i, prefs.getInt(refs.get(i), -1));
        }
        // The SectionReferenceKeys set must hold exactly as many entries as refs, seven here.
        assertEquals(refs.size(), prefs.getStringSet("SectionReferenceKeys", null).size());
        // The deck's pager follows the new order and still shows Politics, since that page moved
        // with its section.
        assertEquals(newOrder, pageTitles(deck));
        assertEquals("Politics", currentPageTitle(deck));

        // A new run of the app starts the deck in the saved order.
        server.stop();
        // A second server run whose new deck must read back the order saved above.
        server = AppHost.startServer();
        assertEquals(newOrder, pageTitles(AppHost.deck()));
    }

    /**
     * Each bottom-bar button opens its own screen, which must not finish at once, and that
     * screen's News button leads back to the deck; on the deck itself, News returns to the first
     * page.
     */
    @Test
    public void theBottomBarOpensNewsAlertsOriginalsListenAndLive() {
        SectionsPagerActivity deck = AppHost.deck();
        // Pairs of a button id and the activity class that its click must start.
        Object[][] buttons = {
                {R.id.main_navigation_alerts_button, AlertsActivity.class},
                {R.id.main_navigation_originals_button, OriginalsShowsPagerActivity.class},
                {R.id.main_navigation_listen_button, ListenActivity.class},
                {R.id.main_navigation_live_button, LiveVideoActivity.class},
        };
        for (Object[] button : buttons) {
            // The ids sit boxed as Integer in the Object array, hence the cast.
            deck.findViewById((Integer) button[0]).performClick();
            Activity screen = AppHost.follow();
            assertEquals(button[1], screen.getClass());
            assertFalse(screen.isFinishing());

            screen.findViewById(R.id.main_navigation_abc_news_button).performClick();
            assertEquals(SectionsPagerActivity.class, AppHost.follow().getClass());
        }

        // On the deck itself, News pages back to top stories.
        ((ViewPager) deck.findViewById(R.id.section_pager)).setCurrentItem(3);
        // Half a second lets the pager settle on index 3 before News is tapped, so the return to
        // Top Stories is a real change.
        AppHost.settle(500);
        deck.findViewById(R.id.main_navigation_abc_news_button).performClick();
        AppHost.settle(1000);
        assertEquals("Top Stories", currentPageTitle(deck));
    }
}
