/*
 * Saves two stories by two routes, the reader's menu item and a top-stories row's popup menu, then
 * checks their saved state, their order on the Saved Articles page, and the empty text once both
 * are unsaved again. Both save helpers toggle rather than set: a second call on the same story
 * unsaves it, and the second half of the test depends on that. Pages are reached through
 * SectionPagesTest.pageTo and rows through TopStoriesTest helpers, so those shared helpers fix the
 * page titles and row lookup this test relies on. Each test gets its own stub server from AppHost.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.util.NewsItemUtil;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SavedArticlesTest {

    /**
     * Title expected on the Saved Articles page for story 18201, which the test saves through the
     * reader.
     */
    private static final String READER_TITLE = "Reader story on the river trail";
    /**
     * Title of the top-stories row for story 10001; saving from that row's menu is confirmed by
     * the isSaved check on 10001.
     */
    private static final String ROW_TITLE = "City council approves riverside park plan";

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** Opens the menu of the top-stories row with the title and taps its save (or unsave) button. */
    private static void saveFromRowMenu(SectionsPagerActivity deck, String title) {
        SectionPagesTest.pageTo(deck, "Top Stories");
        RecyclerView list = TopStoriesTest.topStories(deck);
        // Only rows currently laid out as RecyclerView children are searched, so the row must fit
        // on screen in the tall 1600dp window; an off-screen row ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TopStoriesTest.textView(row, title) != null) {
                row.findViewById(R.id.module_kebab_menu_main_icon).performClick();
                // The kebab icon opens a popup window, not a dialog, so the save button is looked
                // up in the content of the latest popup Robolectric recorded.
                View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                menu.findViewById(R.id.module_kebab_menu_save_button).performClick();
                // The settle gives the save time to apply before the caller checks isSaved.
                AppHost.settle(500);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void saveFromReader(long guid) {
        NewsItemActivity reader = ReaderTest.openByGuid(guid);
        // The save item is fired through the shadow's menu click, as if tapped in the action bar.
        shadowOf(reader).clickMenuItem(R.id.menu_save_button);
        AppHost.settle(500);
    }

    @Test
    public void savedFromTheReaderAndARowsMenuTheSavedPageListsThemNewestFirstAndUnsavedItShowsItsEmptyText() {
        saveFromReader(18201);
        assertTrue(NewsItemUtil.isSaved(AppHost.app(), 18201));
        SectionsPagerActivity deck = AppHost.deck();
        saveFromRowMenu(deck, ROW_TITLE);
        assertTrue(NewsItemUtil.isSaved(AppHost.app(), 10001));

        List<String> saved = AppHost.texts(SectionPagesTest.pageTo(deck, "Saved Articles"));
        assertTrue(saved.toString(), saved.containsAll(Arrays.asList(ROW_TITLE, READER_TITLE)));
        // Newest first: the row story was saved after the reader story, so its title must have the
        // lower index in the page's texts.
        assertTrue(saved.toString(), saved.indexOf(ROW_TITLE) < saved.indexOf(READER_TITLE));

        saveFromRowMenu(deck, ROW_TITLE);
        assertFalse(NewsItemUtil.isSaved(AppHost.app(), 10001));
        saveFromReader(18201);
        assertFalse(NewsItemUtil.isSaved(AppHost.app(), 18201));

        // After both unsaves the page is shown again; a single text that starts with the empty
        // message means no saved row is left.
        List<String> none = AppHost.texts(SectionPagesTest.pageTo(AppHost.deck(), "Saved Articles"));
        assertEquals(1, none.size());
        assertTrue(none.get(0), none.get(0).startsWith("No saved articles yet."));
    }
}
