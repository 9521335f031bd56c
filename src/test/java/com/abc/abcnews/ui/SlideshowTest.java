/*
 * Tests the slideshow grid and viewer, a big-story collection, an image opened by its feed URL,
 * and the film strip, on a 640dp-tall window except where a test overrides it. openFromPolitics
 * moves the deck's pager to index 4 and taps a row by title through VideoTest.tap, then follows
 * the activity that was started. caption searches the view tree depth-first for the first WebView
 * on which the shadow recorded a loadDataWithBaseURL call, and returns that data; this is how
 * viewer captions are read. Several steps poll or settle because content comes from the per-test
 * stub server after the screen is up.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.views.CaptionDrawer;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Slideshows from the launcher: a slideshow's grid and viewer, a big-story collection, an image opened by its feed URL, the film strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SlideshowTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** Opens the Politics page and taps the row with the given title. */
    private static Activity openFromPolitics(String title) {
        ViewPager pager = AppHost.deck().findViewById(R.id.section_pager);
        // Index 4 is Politics in the deck's order: Top Stories, Saved Articles, U.S.,
        // International, Politics.
        pager.setCurrentItem(4);
        VideoTest.tap(pager, title);
        Activity opened = AppHost.follow();
        AppHost.settle(3000);
        return opened;
    }

    /** The caption that the viewer shows, in its caption web view. */
    private static String caption(View root) {
        // WebViews with no recorded load are skipped; null means no caption web view has loaded
        // data.
        if (root instanceof WebView && shadowOf((WebView) root).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) root).getLastLoadDataWithBaseURL().data;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String found = caption(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewPager viewer(Activity slideshow) {
        return slideshow.findViewById(R.id.slideshow_pager);
    }

    @Test
    public void aSlideshowShowsItsGridAndTheViewerOpensOnTheTappedImage() {
        // A story's pager pages on to the slideshow beside it.
        Activity story = openFromPolitics("Committee schedules hearing on transit funding");
        ((ViewPager) story.findViewById(R.id.section_pager)).setCurrentItem(0);
        VideoTest.showFrames(story, 3000);
        AppHost.settle(2000);
        ListView grid = story.findViewById(R.id.slideshow_landing_listview);
        // Polls for up to 15 s until the grid has at least 3 items, then carries on either way,
        // and the asserts below fail if the data never came.
        for (long end = System.currentTimeMillis() + 15000; grid.getAdapter().getCount() < 3 && System.currentTimeMillis() < end; ) {
            AppHost.settle(500);
        }
        assertTrue(AppHost.texts(grid).toString(), AppHost.texts(grid).contains("Photos: the winter lights festival"));
        // three photos, two a row, below the title
        assertEquals(1 + 2, grid.getAdapter().getCount());

        AppHost.settle(2000);
        // Item 1 is the first photo row, and its right image is photo index 1, so the viewer must
        // open on page 1.
        grid.getChildAt(1).findViewById(R.id.slideshow_landing_image_right).performClick();
        SlideshowViewingActivity viewer = (SlideshowViewingActivity) AppHost.follow();
        AppHost.settle(2000);
        assertEquals(1, viewer(viewer).getCurrentItem());
        assertTrue(caption(viewer.getWindow().getDecorView()), caption(viewer.getWindow().getDecorView()).contains("A choir on the steps Photo: Dana Whitfield"));
        // A caption set once the web caption shows goes to a new web caption.
        CaptionDrawer drawer = viewer.findViewById(R.id.slideshow_caption_container);
        drawer.setCaption("The steps at night");
        // Only the drawer's own subtree is searched, so the new caption must be loaded inside the
        // drawer.
        assertTrue(caption(drawer), caption(drawer).contains("The steps at night"));
    }

    @Test
    public void aBigStoryCollectionListsItsStoriesAndARowOpensOne() {
        Activity story = openFromPolitics("Winter storm: the whole story");
        ListView list = story.findViewById(R.id.big_story_collection_list);
        List<String> texts = AppHost.texts(story.findViewById(R.id.section_pager));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Big Story", "Winter storm: the whole story",
                "Winter storm expected to bring heavy snow to the region", "Photo: first snow on Main Street")));

        // The first row of the collection is story 10002.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity opened = AppHost.follow();
        assertEquals(NewsItemActivity.class, opened.getClass());
        assertEquals(10002L, opened.getIntent().getLongExtra("extraNewsItemGuid", -1));
        AppHost.settle(3000);
        List<String> storyTexts = AppHost.texts(opened.getWindow().getDecorView());
        assertTrue(storyTexts.toString(), storyTexts.contains("Winter storm expected to bring heavy snow to the region"));
    }

    @Test
    public void anImageOpenedByItsFeedUrlShowsThePhotosOfItsFeed() {
        Activity story = openFromPolitics("Winter storm: the whole story");
        ListView list = story.findViewById(R.id.big_story_collection_list);
        // Row 1 is an image item: its page opens first and then starts the viewer, hence two
        // follows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.follow();
        AppHost.settle(3000);
        // The image's page hands its feed URL, alone, to the slideshow viewer.
        SlideshowViewingActivity viewer = (SlideshowViewingActivity) AppHost.follow();
        // The path parameter carries a second full URL, on the same base, without encoding.
        assertEquals(server.baseUrl() + "/feeds/article?type=json&path=" + server.baseUrl() + "/story/30020",
                viewer.getIntent().getStringExtra(SlideshowViewingActivity.EXTRA_SLIDESHOW_FEED_URL));
        AppHost.settle(3000);
        // The viewer's adapter holds the three photos of that feed.
        assertEquals(3, viewer(viewer).getAdapter().getCount());
        assertTrue(caption(viewer.getWindow().getDecorView()).contains("The first snow of the season."));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aFilmStripsMoreOpensItsScreenWithAllItsStories() {
        // A top stories feed with one film strip (the route answers every section page with it).
        server.route("/feeds/section", "feeds/section/topstories~filmstrip.json");
        Activity deck = AppHost.deck();
        // Waits at most 20 × 500 ms = 10 s for the film strip's bar to appear.
        for (int wait = 0; deck.findViewById(R.id.film_strip_miss_bar) == null && wait < 20; wait++) {
            AppHost.settle(500);
        }
        // The film strip shows its first story; its bar below counts the others and opens them all.
        assertTrue(AppHost.texts(deck.findViewById(R.id.section_pager)).contains("Around the region"));
        deck.findViewById(R.id.film_strip_miss_bar).performClick();
        Activity filmStrip = AppHost.follow();
        assertEquals(FilmStripActivity.class, filmStrip.getClass());
        AppHost.settle(3000);
        List<String> texts = AppHost.texts(filmStrip.getWindow().getDecorView());
        // The film strip screen must list its title and all of its stories, including those the
        // deck did not show.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Around the region", "Harbour city opens its first night market",
                "Committee schedules hearing on transit funding", "State lawmakers debate school schedule changes")));
    }
}
