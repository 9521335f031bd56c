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

    @Test
    public void theSectionListsItsCitiesAndTheirVideosAndATapOpensTheVideo() {
        Activity deck = AppHost.deck();
        ViewPager pager = deck.findViewById(R.id.section_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.settle(4000);
        assertEquals("Local Video", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        List<String> cities = AppHost.texts(pager.findViewById(R.id.local_video_city_recycler_view));
        assertTrue(cities.toString(), cities.containsAll(Arrays.asList("Lakeside", "Summit", "Harbor")));
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Lakeside: new ferry schedule starts Monday",
                "Summit: library reopens after repairs")));

        for (int i = 0; i < videos.getChildCount(); i++) {
            View row = videos.getChildAt(i);
            if (AppHost.texts(row).contains("Summit: library reopens after repairs")) {
                row.performClick();
                break;
            }
        }
        Activity video = AppHost.next();
        assertTrue(video instanceof LocalVideoItemActivity);
        assertEquals("Summit: library reopens after repairs", ((TextView) video.findViewById(R.id.story_title)).getText().toString());
    }

    @Test
    public void aVideoTappedRightAfterSwitchingCityIsIgnoredUntilTheListIsLaidOutAgain() {
        Activity deck = AppHost.deck();
        ViewPager pager = deck.findViewById(R.id.section_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.settle(4000);
        RecyclerView cities = pager.findViewById(R.id.local_video_city_recycler_view);
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        assertTrue(AppHost.until(() -> AppHost.texts(videos).contains("Summit: library reopens after repairs")));

        View summit = null;
        View shownVideo = null;
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (AppHost.texts(cities.getChildAt(i)).contains("Summit")) {
                summit = cities.getChildAt(i);
            }
        }
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (AppHost.texts(videos.getChildAt(i)).contains("Summit: library reopens after repairs")) {
                shownVideo = videos.getChildAt(i);
            }
        }
        summit.performClick();
        shownVideo.performClick(); // before the list is laid out again
        AppHost.settle(1000);

        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.contains("Summit: new ferry schedule starts Monday")
                && !shown.contains("Lakeside: new ferry schedule starts Monday"));
    }

    @Test
    public void aLocalVideoTitleWithAnAmpersandIsShownWhole() {
        server.route("/feeds/localvideo/lakeside.xml", "feeds/localvideo/lakeside~ampersand.xml");
        Activity deck = AppHost.deck();
        ViewPager pager = deck.findViewById(R.id.section_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.settle(4000);
        RecyclerView videos = pager.findViewById(R.id.local_video_items_recycler_view);
        AppHost.until(() -> AppHost.texts(videos).contains("Lakeside: library reopens after repairs"));

        List<String> shown = AppHost.texts(videos);
        assertTrue(shown.toString(), shown.contains("Lakeside: ferry & bus times change"));
        for (int i = 0; i < videos.getChildCount(); i++) {
            View row = videos.getChildAt(i);
            if (AppHost.texts(row).contains("Lakeside: ferry & bus times change")) {
                row.performClick();
                break;
            }
        }
        Activity video = AppHost.next();
        assertEquals("Lakeside: ferry & bus times change", ((TextView) video.findViewById(R.id.story_title)).getText().toString());
    }
}
