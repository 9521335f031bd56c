package com.abc.abcnews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.data.table.Author;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Podcast;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Show;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.SectionFragment;
import com.abc.abcnews.ui.sections.SectionLoaderCallback;
import com.abc.abcnews.ui.sections.SectionOnLoadFinishedCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main config and the content provider underneath it: the config's sections, shows and podcasts
 * saved as rows; a section feed saved with its items, authors, related items and renditions and read
 * back in feed order by the loader the section page uses; offline, the same load gives the cached rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainConfigAndProviderTest {

    private static final String US_SECTION_URL = "http://127.0.0.1:8089/feeds/section?id=us";

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** Fetches the main config as StartActivity does and returns the result its callback gave. */
    private static boolean fetchMainConfig() {
        Boolean[] result = new Boolean[1];
        WebConfigurationManager.getInstance().fetchMainConfig(AppHost.app(), ok -> result[0] = ok);
        AppHost.until(() -> result[0] != null);
        assertNotNull("the config callback never came", result[0]);
        return result[0];
    }

    private static List<String> column(Uri uri, String selection, String arg, String sortOrder, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, selection,
                arg == null ? null : new String[] {arg}, sortOrder)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** What the section page was handed: its rows read as news items, and whether the network call was over. */
    private static final class Delivery {
        final List<NewsItem> items = new ArrayList<>();
        boolean networkCallComplete;
    }

    /**
     * Loads the section as SectionFragment does: its SectionLoaderCallback started through the page's
     * LoaderManager with the section ref in the arguments. Returns the last delivery.
     */
    private static Delivery loadSection(Section section) {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Delivery[] last = new Delivery[1];
        SectionOnLoadFinishedCallback receiver = (cursor, networkCallComplete) -> {
            Delivery delivery = new Delivery();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                delivery.items.add(NewsItem.readFromCursor(cursor, null));
            }
            delivery.networkCallComplete = networkCallComplete;
            last[0] = delivery;
        };
        Bundle args = new Bundle();
        args.putString(SectionLoaderCallback.KEY_SECTION_REF, section.getRef());
        page.getSupportLoaderManager().initLoader(SectionFragment.LOADER_SECTION, args, new SectionLoaderCallback(page, section, receiver, false));
        AppHost.until(() -> last[0] != null && last[0].networkCallComplete);
        assertNotNull("the section page got no rows", last[0]);
        return last[0];
    }

    private static Section configSection(String ref) {
        for (Section section : WebConfigurationManager.getInstance().getMainConfig().getSectionList()) {
            if (ref.equals(section.getRef())) {
                return section;
            }
        }
        throw new AssertionError("no section " + ref + " in the config");
    }

    private static List<String> titles(Delivery delivery) {
        List<String> titles = new ArrayList<>();
        for (NewsItem item : delivery.items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void theFetchedConfigSavesItsSectionsShowsAndPodcastsAsRows() {
        assertTrue(fetchMainConfig());

        assertEquals(Arrays.asList("topstories", "us", "international", "politics", "video",
                "local-video", "showtab", "worldroundup", "eveningdesk", "morningtable"),
                column(Section.CONTENT_URI, null, null, "_id", Section.COL_REF));
        assertEquals(Arrays.asList(US_SECTION_URL),
                column(Section.CONTENT_URI, "ref = ?", "us", null, Section.COL_URL));
        assertEquals(Arrays.asList("Evening Desk"),
                column(Section.CONTENT_URI, "ref = ?", "eveningdesk", null, Section.COL_TITLE));

        assertEquals(Arrays.asList("Start Here Today", "The Long Listen"),
                column(Podcast.CONTENT_URI, null, null, "_id", Podcast.COL_TITLE));
        assertEquals(Arrays.asList("http://abcnews.go.com/feeds/podcasts/longformpod.xml"),
                column(Podcast.CONTENT_URI, "ref = ?", "longformpod", null, Podcast.COL_URL));

        // A saved show row reads back as the show, with its slug, background image and story-title flag.
        Show show;
        try (Cursor c = AppHost.app().getContentResolver().query(Section.CONTENT_URI, null, "ref = ?",
                new String[] {"worldroundup"}, null)) {
            assertTrue(c.moveToFirst());
            show = Show.readFromCursor(c, null);
        }
        assertEquals("World Roundup", show.getTitle());
        assertEquals("worldroundup", show.getCustomAttribute());
        assertEquals("http://127.0.0.1:8089/img/placeholder.png?img=show-bg-worldroundup", show.getBgImageUrl());
        assertTrue("the story-title flag was lost", show.showStoryTitle());
    }

    @Test
    public void aSectionFeedIsSavedWithItsAuthorsRelatedItemsAndRenditionsAndReadBackInFeedOrder() {
        assertTrue(fetchMainConfig());
        Delivery us = loadSection(configSection("us"));

        assertTrue(us.networkCallComplete);
        assertEquals(Arrays.asList("State lawmakers debate school schedule changes",
                "Coastal town prepares for high tides", "Highway repair project finishes ahead of schedule"), titles(us));

        // Each item's authors, related items and renditions, read as the story pages read them.
        List<List<String>> authors = new ArrayList<>();
        List<List<String>> related = new ArrayList<>();
        List<List<String>> renditions = new ArrayList<>();
        for (NewsItem item : us.items) {
            String guid = String.valueOf(item.longGuid);
            authors.add(column(Author.CONTENT_URI, "news_item_guid = ?", guid, "_id", Author.COL_NAME));
            related.add(column(RelatedItem.CONTENT_URI, "NewsRelatedJoin.news_item_guid = ?", guid, null, RelatedItem.COL_TITLE));
            renditions.add(column(VideoRendition.CONTENT_URI, "news_item_guid = ?", guid, "rendition_order", "url"));
        }
        assertEquals(Arrays.asList(Arrays.asList("Dana Whitfield", "Marco Ellison"), Arrays.asList("Marco Ellison"),
                Arrays.asList("Priya Calder", "Dana Whitfield")), authors);
        assertEquals(Arrays.asList(Arrays.asList("Committee schedules hearing on transit funding"),
                Arrays.asList("Winter storm expected to bring heavy snow to the region"),
                Arrays.asList("Winter storm expected to bring heavy snow to the region")), related);
        String video = "http://127.0.0.1:8089/media/sample.m3u8?video=10012";
        assertEquals(Arrays.asList(Arrays.asList(video), Arrays.asList(video), Arrays.asList()), renditions);
    }

    @Test
    public void offlineTheSectionLoadGivesTheCachedRows() {
        assertTrue(fetchMainConfig());
        Section section = configSection("us");
        List<String> online = titles(loadSection(section));
        assertEquals(3, online.size());

        // Twenty minutes later, past the section cache's 15 minutes, with no network: the device
        // reports none and the server is gone. (The app's clock is the real one, so the save time
        // that the app stored is moved back instead.)
        SharedPreferences prefs = AppHost.app().getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        long savedAt = prefs.getLong("prefSection" + section.getRef(), -1);
        assertTrue(savedAt > 0);
        prefs.edit().putLong("prefSection" + section.getRef(), savedAt - 20 * 60 * 1000L).commit();
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Delivery offline = loadSection(section);
        assertEquals(online, titles(offline));
        assertTrue("the page was left waiting for the network", offline.networkCallComplete);
    }

    @Test
    public void aConfigRefreshAnsweredWithAnErrorKeepsTheConfigInUse() {
        assertTrue(fetchMainConfig());
        // Past the config's five minutes, the server answers the config with 404.
        WebConfigurationManager.getInstance().getMainConfig().lastDownloadTime = 0;
        server.route("/feeds/config.json", "feeds/missing.json");

        assertFalse(fetchMainConfig());
        assertNotNull("the config was dropped", WebConfigurationManager.getInstance().getMainConfigData());
        assertEquals("us", configSection("us").getRef());
    }
}
