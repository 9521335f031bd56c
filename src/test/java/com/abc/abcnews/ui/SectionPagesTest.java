/*
 * Tests of the deck's section pages against a fresh stub server, plus pageTo, which other tests
 * also use to bring the deck to a section by title. pageTo scans the pager adapter's titles, jumps
 * to the first match without animation, waits, and then returns the child laid out at the pager's
 * scroll offset, which is the page in view. The tests read that page's texts, tap a row to reach
 * the story pager, and switch the Video page between its Featured and Sections tabs after
 * rerouting the stub server.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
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
public class SectionPagesTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The deck paged to the section with the title; returns the page's view. */
    static View pageTo(SectionsPagerActivity deck, String title) {
        ViewPager pager = deck.findViewById(R.id.section_pager);
        // The first title equal to the given one wins; titles are compared as strings.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i).toString())) {
                // Without animation the pager jumps straight to page i's offset, which the scroll
                // comparison below depends on.
                pager.setCurrentItem(i, false);
                // The long settle gives the page time to load and lay out its feed.
                AppHost.settle(3000);
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View page = pager.getChildAt(c);
                    // ViewPager also keeps neighbouring pages as children, so child order does not
                    // tell which page is shown; the current page is the one whose left edge equals
                    // the pager's scroll offset.
                    if (page.getLeft() == pager.getScrollX()) {
                        return page;
                    }
                }
            }
        }
        // Reached when no title matches, or when a title matches but no child sits at the scroll
        // offset.
        throw new AssertionError("no page " + title);
    }

    @Test
    public void theUsPageShowsItsRowsAndATapOpensTheStory() {
        SectionsPagerActivity deck = AppHost.deck();
        View page = pageTo(deck, "U.S.");
        List<String> shown = AppHost.texts(page);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("State lawmakers debate school schedule changes",
                "Coastal town prepares for high tides", "Highway repair project finishes ahead of schedule")));

        // The tapped row opens the story pager on the row's guid, 10013 for this headline.
        TopStoriesTest.tap(TopStoriesTest.textView(page, "Highway repair project finishes ahead of schedule"));
        Activity reader = AppHost.follow();
        assertTrue(String.valueOf(reader), reader instanceof NewsItemPagerActivity);
        assertEquals(10013L, reader.getIntent().getLongExtra("extraNewsItemGuid", -1));
    }

    @Test
    public void theVideoPageShowsItsFeaturedAndItsSections() {
        SectionsPagerActivity deck = AppHost.deck();
        View page = pageTo(deck, "Video");
        List<String> featured = AppHost.texts(page);
        assertTrue(featured.toString(), featured.containsAll(Arrays.asList("Featured", "Sections",
                "Watch: volunteers rebuild a small-town library", "Analysis: what the budget vote means")));

        // The route is set before the click, so the Sections tab's request and every later section
        // request in this test get this fixture.
        server.route("/feeds/section", "feeds/section/video~sections.json");   // the video feed, made up for the Sections tab
        page.findViewById(R.id.video_index_sections_button).performClick();
        AppHost.settle(3000);
        List<String> sections = AppHost.texts(page);
        assertTrue(sections.toString(), sections.containsAll(Arrays.asList("Sections video of the harbour", "Sections video of the pier")));
        // The featured story being gone shows that the Sections content replaced the page's
        // content rather than being added to it.
        assertFalse(sections.toString(), sections.contains("Watch: volunteers rebuild a small-town library"));

        page.findViewById(R.id.video_index_featured_button).performClick();
        AppHost.settle(1000);
        // Going back to Featured must give exactly the earlier texts, in the same order.
        assertEquals(featured, AppHost.texts(page));
    }
}
