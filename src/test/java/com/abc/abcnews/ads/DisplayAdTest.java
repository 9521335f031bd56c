/*
 * Runs the app against the stub server, which is started before each test and stopped after it.
 * The first test follows a returning user from the splash to the section deck, pages to the fourth
 * section, taps a story, swipes the reader to the next item, and then reads the ad requests from
 * the messages logged under the "FreeWheel" tag. The second test hands the top stories page two ad
 * modules in turn and checks that the second one replaces the ad row in place. Two helpers support
 * them: one finds a shown TextView by its exact text, and the other clicks that view's nearest
 * ancestor that has a click listener.
 */
package com.abc.abcnews.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.Waits;
import com.abc.abcnews.adapters.TopStoriesModuleAdapter;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.NewsItemPagerActivity;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.StartActivity;
import com.abc.abcnews.ui.modules.BritevexAdModule;
import com.abc.abcnews.ui.modules.TopStoriesModuleFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DisplayAdTest {

    private StubServer server;

    /**
     * Each test gets a fresh server, and startServer also drops the main config that an earlier
     * test left in memory.
     */
    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /**
     * Searches depth first in child order and returns the first shown TextView whose text equals
     * the given text exactly, or null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, as a finger lands on the row that shows it. */
    private static void tap(View root, String text) {
        View target = findText(root, text);
        // The TextView itself usually has no click listener, so the walk climbs parents to the
        // row. The text must be shown and some ancestor must have a listener; otherwise this
        // throws instead of returning.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FreeWheel")) {
            requests.add(item.msg);
        }
        return requests;
    }

    @Test
    public void aSlideshowPagedToInItsSectionRequestsItsBannerForTheSectionsAdSite() {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        Activity deck = AppHost.follow();
        ViewPager pager = deck.findViewById(R.id.section_pager);
        // Index 3 is checked below to be "International". The jump is not animated, and the 3000
        // ms settle lets that page's feed load.
        pager.setCurrentItem(3, false);
        AppHost.settle(3000);
        assertEquals("International", pager.getAdapter().getPageTitle(3).toString());
        tap(pager, "Delegates meet to discuss fishing quotas");
        Activity reader = AppHost.follow();
        assertTrue(String.valueOf(reader), reader instanceof NewsItemPagerActivity);
        assertTrue(Waits.showsText(reader, "Delegates meet to discuss fishing quotas", 10000));
        // Opening the story itself has logged no ad request yet, so any request found later comes
        // from the swipe.
        assertTrue(adRequests().isEmpty());

        // a swipe to the section's next item, the slideshow; the pager settles as frames are drawn
        ViewPager pages = reader.findViewById(R.id.section_pager);
        // The swipe is animated. Because launch paused the choreographer, the scroll only advances
        // as frames are drawn: 60 frames of 16 ms (about 960 ms of app clock), each drawn into an
        // offscreen bitmap.
        pages.setCurrentItem(pages.getCurrentItem() + 1, true);
        View window = reader.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            AppHost.settle(16);
            window.draw(screen);
        }
        assertTrue(Waits.showsText(reader, "The night market in pictures", 10000));

        List<String> requests = adRequests();
        // A request matches only if it names both the international section's ad site and the
        // mobilebanner slot.
        assertTrue(requests.toString(), requests.stream().anyMatch(
                r -> r.contains(" section abcnews_app_international ") && r.contains("slots [mobilebanner]")));
    }

    @Test
    public void aNewBritevexAdModuleTakesThePlaceOfTheAdRowTheTopStoriesListShows() {
        SectionsPagerActivity deck = AppHost.deck();
        RecyclerView list = deck.findViewById(R.id.top_stories_module_recycler_view);
        // More than two rows means the feed has been loaded into the list.
        assertTrue("the top stories list has no rows", AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2));
        // Keeps the last TopStoriesModuleFragment found. If there is none, page stays null and the
        // calls below fail.
        TopStoriesModuleFragment page = null;
        for (Fragment fragment : deck.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopStoriesModuleFragment) {
                page = (TopStoriesModuleFragment) fragment;
            }
        }
        TopStoriesModuleAdapter adapter = (TopStoriesModuleAdapter) list.getAdapter();

        // The ad SDK reports ads for the section's placement twice (the stand-in SDK never has any).
        BritevexAdModule first = new BritevexAdModule(deck, "stub-topstories-placement", page);
        page.onBritevexAdModuleAvailable(first);
        AppHost.settle(500);
        // findPositionByType gives -1 when no row has that type, so this proves the first module
        // added an ad row.
        int adRow = adapter.findPositionByType(ModuleRecyclerViewType.BRITEVEX_AD);
        assertTrue(adRow > -1);
        BritevexAdModule second = new BritevexAdModule(deck, "stub-topstories-placement", page);
        page.onBritevexAdModuleAvailable(second);
        AppHost.settle(500);

        // The second module must take the same position rather than add a row, and the row must
        // hold the new instance.
        assertEquals(adRow, adapter.findPositionByType(ModuleRecyclerViewType.BRITEVEX_AD));
        assertSame("the ad row still shows the old module", second, adapter.getModule(adRow));
    }
}
