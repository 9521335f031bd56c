/*
 * Sends links and intents to the app and checks the screens, tags and dialogs they produce, using
 * a stub server for feeds and articles. The view helper resolves a VIEW intent through the
 * manifest's intent filters and launches the matching activity. Tags stored by the Appboy library
 * are read back from its shared preferences. Setup clears Appboy's static instance, and teardown
 * resets the static deep-link flag, so each test begins like a fresh process. The breaking bar
 * tests wait for the live-bar feed and check its text, how it cycles, its tap target and what
 * happens when the feed is empty.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.appboy.Appboy;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DeepLinkAndBreakingNewsTest {

    /** An on-site article link; the stand-in serves item 10001 for it. */
    private static final String ARTICLE_LINK = "http://news.example/US/city-council-approves-riverside-park-plan/story?id=10001";
    /**
     * Headline expected on the article screen for ARTICLE_LINK.
     */
    private static final String ARTICLE_TITLE = "City council approves riverside park plan";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // A new process of the app starts without the Appboy instance of an earlier test's application.
        Field appboy = Appboy.class.getDeclaredField("sInstance");
        appboy.setAccessible(true);
        appboy.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        // The flag lives in a static, like the process it stands for; the next test is a new process.
        AbcNewsApplication.setIsDeepLinkLaunched(false);
    }

    /** Delivers a VIEW intent for the URI to the activity the manifest's intent filters pick, as the system would. */
    private static Activity view(String uri) throws Exception {
        // The BROWSABLE category limits matching to filters that accept links from a browser, as a
        // tapped link would have.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + uri, target);
        // An explicit class name sends the launch to the activity resolved above.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return AppHost.launch(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
    }

    /** The tags the Appboy stand-in stores for the current (anonymous) user. */
    private static Set<String> appboyTags() {
        // Reads the string set stored under "array." plus SUBSCRIBED_TAGS_ARRAY_KEY, or an empty
        // set if nothing is stored.
        return AppHost.app().getSharedPreferences("com.appboy.stand_in.user.anonymous", Context.MODE_PRIVATE)
                .getStringSet("array." + NotificationUtils.SUBSCRIBED_TAGS_ARRAY_KEY, Collections.<String>emptySet());
    }

    /** The shown dialog with the title (the deck may show a storage-permission dialog too). */
    private static AlertDialog shownDialog(String title) {
        // getShownDialogs also returns dialogs shown earlier, so isShowing filters out ones
        // already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog \"" + title + "\" shown");
    }

    @Test
    public void anAppLinkOpensItsArticleFromTheServer() throws Exception {
        AppHost.returningUser();
        // Uri.encode keeps the article link's own '?', '=' and '/' from splitting the outer query;
        // the link first opens the sections deck.
        Activity deck = view("abcnewsapplink://deeplink?link=" + Uri.encode(ARTICLE_LINK));
        assertTrue(deck instanceof SectionsPagerActivity);

        Activity article = AppHost.follow();
        assertTrue(String.valueOf(article), article instanceof NewsItemActivity);
        // Gives the article 3,000 ms to load from the server before its texts are read.
        AppHost.settle(3000);
        List<String> shown = AppHost.texts(article.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(ARTICLE_TITLE));
    }

    @Test
    public void aChangeTagsLinkFollowsAndUnfollowsItsTopicsAndShowsItsDialog() throws Exception {
        AppHost.returningUser();
        // weather is followed beforehand so that tags_to_delete=weather has something to remove.
        NotificationUtils.subscribeToAppboyCustomAttribute(AppHost.app(), "weather");

        view("abcnewstags://change_tags?title=" + Uri.encode("Alerts updated") + "&message=" + Uri.encode("You now follow politics")
                + "&tags_to_add=politics,elections&tags_to_delete=weather&link=" + Uri.encode(ARTICLE_LINK)
                + "&linkTitle=" + Uri.encode("Read more"));

        // Both stores hold exactly politics and elections: the two added tags, with weather
        // removed.
        assertEquals(new HashSet<>(Arrays.asList("politics", "elections")), appboyTags());
        assertEquals(new HashSet<>(Arrays.asList("politics", "elections")),
                NotificationUtils.getCustomAttributeListStringInLocalStorage(AppHost.app()));

        AlertDialog dialog = shownDialog("Alerts updated");
        assertEquals("You now follow politics", shadowOf(dialog).getMessage().toString());
        // The positive button follows the link parameter, so the next activity is the article with
        // ARTICLE_LINK as its data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        Activity article = AppHost.follow();
        assertTrue(String.valueOf(article), article instanceof NewsItemActivity);
        assertEquals(ARTICLE_LINK, article.getIntent().getDataString());
    }

    @Test
    public void aChangeTagsLinkShowsATitleWithAPercentSignAndAMessageWithAPlusAsSent() throws Exception {
        AppHost.returningUser();
        // Uri.encode turns "%" into %25 and "+" into %2B. For example, "C+" is sent as C%2B and
        // must come back as "C+", not "C " as form decoding would give.
        view("abcnewstags://change_tags?title=" + Uri.encode("Storm 100% contained") + "&message=" + Uri.encode("Roads rated C+"));

        assertEquals("Roads rated C+", shadowOf(shownDialog("Storm 100% contained")).getMessage().toString());
    }

    @Test
    public void aNotificationsSectionRefPagesTheDeckToThatSection() {
        AppHost.returningUser();
        // The extra_ref value politics must select the page titled Politics.
        Activity deck = AppHost.launch(SectionsPagerActivity.class,
                new Intent(AppHost.app(), SectionsPagerActivity.class).putExtra("extra_ref", "politics"));
        ViewPager pager = deck.findViewById(R.id.section_pager);
        assertEquals("Politics", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void theBreakingBarShowsAndCyclesTheLiveItemsAndATapOpensTheShownOne() {
        Activity deck = AppHost.deck();
        View bar = deck.findViewById(R.id.breaking_news_include_container);
        TextView text = deck.findViewById(R.id.breaking_news_text);
        assertTrue(AppHost.until(bar::isShown));
        assertEquals("LIVE: City council meeting on the riverside park plan", text.getText().toString());

        // After 10,000 ms the bar has moved to the second live item.
        AppHost.settle(10000);
        assertEquals("LIVE: Winter storm coverage", text.getText().toString());

        // A tap opens the item shown, a live one, on the live screen.
        deck.findViewById(R.id.breaking_news_item_container).performClick();
        // peekNextStartedActivity reads the started intent without removing it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), opened.getComponent().getClassName());
        // The -1 default shows whether the guid extra was set at all; it must carry the shown
        // item's guid, 20002.
        assertEquals(20002L, opened.getLongExtra("extraBreakingItemGuid", -1));
    }

    @Test
    public void withNoLiveItemsTheBreakingBarStaysHidden() {
        // Routing the live-bar feed to the empty fixture before the deck opens means even the
        // first load finds no items.
        server.route("/feeds/livebar", "feeds/livebar~empty.json");
        Activity deck = AppHost.deck();
        // Waits 5,000 ms so that a bar shown late would still be caught.
        AppHost.settle(5000);
        assertFalse(deck.findViewById(R.id.breaking_news_include_container).isShown());
    }
}
