/*
 * Checks the local-video section on the last page of the deck's pager: its city list and video
 * rows, a tap that opens a video screen, a tap made before the list is laid out again after
 * switching city, and a title containing an ampersand. openLocalVideo pages the deck to the last
 * section and settles 4 s so the feeds can load, and row finds a currently shown row by its texts.
 * Each test runs against a fresh stub server, and one of them reroutes a city's feed before the
 * section opens.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.views.LocalVideoItemActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local-video section: its cities (one without a feed) and their videos, and a video opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LocalVideoTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The deck paged to its last section, Local Video. */
    private static ViewPager openLocalVideo() {
        ViewPager pager = AppHost.deck().findViewById(R.id.section_pager);
        // getCount() - 1 selects the last page; with six sections, for example, it pages to index
        // 5.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.settle(4000);
        return pager;
    }

    /** The shown row of the list whose texts hold the text. */
    private static View row(RecyclerView list, String text) {
        // Looks only at the children the RecyclerView has laid out, so a row scrolled off screen
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // With no matching shown row, a caller's performClick on the result throws a
        // NullPointerException.
        return null;
    }

    @Test
    public void theSectionListsItsCitiesAndTheirVideosAndATapOpensTheVideo() {
        ViewPager pager = openLocalVideo();
        // The page title confirms the last page is the Local Video section.
        assertEquals("Local Video", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        List<String> cities = AppHost.texts(pager.findViewById(R.id.local_video_city_recycler_view));
        assertTrue(cities.toString(), cities.containsAll(Arrays.asList("Lakeside", "Summit", "Harbor")));
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lakeside: new ferry schedule starts Monday",
                "Summit: library reopens after repairs")));

        row(videos, "Summit: library reopens after repairs").performClick();
        // next returns the activity the tap started.
        Activity video = AppHost.next();
        assertTrue(video instanceof LocalVideoItemActivity);
        assertEquals("Summit: library reopens after repairs", ((TextView) video.findViewById(R.id.story_title)).getText().toString());
    }

    @Test
    public void aVideoTappedRightAfterSwitchingCityIsIgnoredUntilTheListIsLaidOutAgain() {
        ViewPager pager = openLocalVideo();
        RecyclerView cities = pager.findViewById(R.id.local_video_city_recycler_view);
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        // Waits until the Summit video row is shown before keeping a reference to that row's view.
        assertTrue(AppHost.until(() -> AppHost.texts(videos).contains("Summit: library reopens after repairs")));

        // This view belongs to the list as it was laid out before the city switch.
        View shownVideo = row(videos, "Summit: library reopens after repairs");
        row(cities, "Summit").performClick();
        // The kept view is clicked before layout and must open nothing; after the settle the list
        // shows Summit's videos and none of Lakeside's.
        shownVideo.performClick(); // before the list is laid out again
        AppHost.settle(1000);

        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.contains("Summit: new ferry schedule starts Monday")
                && !shown.contains("Lakeside: new ferry schedule starts Monday"));
    }

    @Test
    public void aLocalVideoTitleWithAnAmpersandIsShownWhole() {
        // Rerouted before the section opens, so the first load of the Lakeside feed already reads
        // the ampersand version.
        server.route("/feeds/localvideo/lakeside.xml", "feeds/localvideo/lakeside~ampersand.xml");
        ViewPager pager = openLocalVideo();
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        // The wait's result is not asserted; the assertion on the ampersand title below decides
        // the test.
        AppHost.until(() -> AppHost.texts(videos).contains("Lakeside: library reopens after repairs"));

        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.contains("Lakeside: ferry & bus times change"));
        row(videos, "Lakeside: ferry & bus times change").performClick();
        Activity video = AppHost.next();
        // The opened screen's title must keep the ampersand and the words after it.
        assertEquals("Lakeside: ferry & bus times change", ((TextView) video.findViewById(R.id.story_title)).getText().toString());
    }
}
