/*
 * Tests drawer search, hashtag topic screens, and the follow receivers those screens register,
 * each against a fresh stub server. Search is driven by typing into an EditText and firing the IME
 * search action. Results are read straight from the ListView adapter's SearchResult items rather
 * than from row views, and until waits for a condition to hold. Topic screens are opened from a
 * story's hashtag, from the static opener, or built with an ActivityController from the next
 * started intent, so the test can drive the screen through to destroy. followReceivers counts the
 * application's follow/unfollow receivers by the class that encloses each anonymous receiver,
 * which is how leaks across rebinds and after destroy are measured.
 */
package com.abc.abcnews.ui;

import static com.abc.abcnews.AppHost.deck;
import static com.abc.abcnews.AppHost.next;
import static com.abc.abcnews.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.SearchResult;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.hashtag.HashtagTopicActivity;
import com.abc.abcnews.ui.viewHolders.HashtagTopicItemViewHolder;
import com.appboy.Appboy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchAndTopicTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // A new process of the app starts without the Appboy instance of an earlier test's application.
        Field appboy = Appboy.class.getDeclaredField("sInstance");
        // The field is private, hence setAccessible; it is static, so null is passed as the target
        // object.
        appboy.setAccessible(true);
        appboy.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void search(EditText box, String query) {
        // Setting the text alone does not search: the test relies on the IME_ACTION_SEARCH editor
        // action to run the query, so the text must be set first.
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> results(Activity search) {
        // Titles come from the adapter, so items that are not laid out as rows still count; an
        // empty list is how the callers' until checks tell that no results have arrived yet.
        ListView list = search.findViewById(R.id.search_results_listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SearchResult) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void searchFromTheDrawerListsTheMatchesItsVideoTabTheVideosAndAnUnmatchedQueryNone() {
        // The search starts from the deck's drawer box, and next() then yields the search screen
        // that was started.
        search((EditText) deck().findViewById(R.id.drawer_search_box), "vote");
        Activity search = next();
        // Results load after the query, so the exact titles and their order are compared only once
        // the list is non-empty.
        until(() -> !results(search).isEmpty());
        assertEquals(Arrays.asList("Voters head to the polls in special election", "Analysis: what the budget vote means"),
                results(search));

        // The video filter narrows the two matches to the single video; the wait is for exactly
        // one result.
        search.findViewById(R.id.filter_video).performClick();
        until(() -> results(search).size() == 1);
        assertEquals(Collections.singletonList("Analysis: what the budget vote means"), results(search));

        // An unmatched query goes into the search screen's own box; the check is that the
        // no-result view shows the search_empty string and that the adapter holds no items.
        search((EditText) search.findViewById(R.id.search_box), "zebra crossing");
        TextView none = search.findViewById(R.id.search_no_result_text_view);
        assertTrue(until(() -> none.getText().toString().equals(search.getString(R.string.search_empty))));
        assertEquals(Collections.emptyList(), results(search));
    }

    @Test
    public void aStorysHashtagOpensItsTopicWhoseFollowButtonFollowsIt() {
        // Called only so the deck comes up before the story; the returned activity is unused.
        deck();
        Activity story = AppHost.launch(NewsItemActivity.class,
                new Intent(AppHost.app(), NewsItemActivity.class).putExtra("extraNewsItemGuid", 10002L));
        // The hashtag view may be missing or still empty until the story binds, so the wait checks
        // both null and text length.
        until(() -> story.findViewById(R.id.story_hashtag) != null
                && ((TextView) story.findViewById(R.id.story_hashtag)).getText().length() > 0);
        TextView hashtag = story.findViewById(R.id.story_hashtag);
        assertEquals("Weather", hashtag.getText().toString());
        hashtag.performClick();

        Activity topic = next();
        List<String> tagged = Arrays.asList("Winter storm expected to bring heavy snow to the region", "Coastal town prepares for high tides");
        // The wait is for both tagged stories; the untagged top-story title must then be absent
        // from the topic.
        until(() -> AppHost.texts(topic.getWindow().getDecorView()).containsAll(tagged));
        List<String> shown = AppHost.texts(topic.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(tagged));
        assertFalse(shown.contains("City council approves riverside park plan"));

        // The follow tap stores the lowercase key "weather" in the custom attribute list and
        // switches the button's label to the unfollow text.
        topic.findViewById(R.id.button_container).performClick();
        assertTrue(NotificationUtils.getCustomAttributeListStringInLocalStorage(AppHost.app()).contains("weather"));
        assertEquals(topic.getString(R.string.unfollow_button_text),
                ((TextView) topic.findViewById(R.id.button_text_view)).getText().toString());
    }

    /** The follow/unfollow receivers still registered that the given class made (its anonymous receivers). */
    private static long followReceivers(Class<?> owner) {
        // getEnclosingClass of an anonymous receiver is the class whose code declares it, so item
        // view holders and the topic activity are counted apart, and receivers of other classes on
        // the same action are ignored.
        return shadowOf((Application) AppHost.app()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(NotificationUtils.SHOWS_FOLLOW_UNFOLLOW_BROADCAST_KEY)
                        && r.getBroadcastReceiver().getClass().getEnclosingClass() == owner)
                .count();
    }

    @Test
    public void aTopicsRowsKeepOneFollowReceiverEachAcrossRebindsAndTheClosedScreenKeepsNone() {
        // The opener only starts an intent; the activity is then built from that intent with a
        // controller, so that pause, stop and destroy can be driven below.
        HashtagTopicActivity.openHashTagTopicActivity(deck(), "weather", "Weather");
        ActivityController<HashtagTopicActivity> controller = Robolectric.buildActivity(HashtagTopicActivity.class,
                shadowOf((Application) AppHost.app()).getNextStartedActivity()).setup();
        RecyclerView rows = controller.get().findViewById(R.id.hashtag_topic_recycler_view);
        assertTrue(until(() -> rows.getChildCount() == 2));
        // Baseline taken after the first bind; two full rebinds must leave this count unchanged,
        // so each row keeps one receiver rather than adding another on each bind.
        long bound = followReceivers(HashtagTopicItemViewHolder.class);
        for (int i = 0; i < 2; i++) {
            rows.getAdapter().notifyDataSetChanged();
            AppHost.settle(500);
        }
        assertEquals(bound, followReceivers(HashtagTopicItemViewHolder.class));

        // The activity itself holds exactly one receiver while alive, and none after destroy.
        assertEquals(1, followReceivers(HashtagTopicActivity.class));
        controller.pause().stop().destroy();
        assertEquals(0, followReceivers(HashtagTopicActivity.class));
    }

    @Test
    public void aTopicThatNoItemCarriesShowsItsEmptyMessage() {
        // A topic key that no item carries must show the empty message container and hide the
        // list.
        HashtagTopicActivity.openHashTagTopicActivity(deck(), "nosuchtopic", "No such topic");
        Activity topic = next();
        View empty = topic.findViewById(R.id.empty_page_message_container);
        assertTrue(until(empty::isShown));
        assertFalse(topic.findViewById(R.id.hashtag_topic_recycler_view).isShown());
    }
}
