/*
 * Robolectric tests of the article reader: opening it from a list row or by guid, what its body
 * renders into text views and web views, web views leaving the body while paused, the error page,
 * and links in the body. openByGuid waits for the deck's top stories and then launches the reader
 * with a guid extra. The views and webContent helpers walk the view tree to gather text views, web
 * views and what each web view was asked to load, since Robolectric renders no web content.
 * tapLink finds a ClickableSpan by its visible text and calls it directly, and the test reads the
 * started intent from the shadow application.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReaderTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The reader opened on the guid while the app runs (as a notification or a link opens it). */
    static NewsItemActivity openByGuid(long guid) {
        TopStoriesTest.topStories(AppHost.deck());   // the stories are in once the deck shows them
        // The guid parameter is a long, so the extra is stored as a long, which is what
        // getLongExtra reads back in the link test.
        NewsItemActivity reader = AppHost.launch(NewsItemActivity.class,
                new Intent(AppHost.app(), NewsItemActivity.class).putExtra("extraNewsItemGuid", guid));
        AppHost.settle(3000);
        return reader;
    }

    /**
     * Walks the tree depth first and collects the root and each descendant of the given type,
     * parents before children and in child order.
     */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // The root itself counts, so a TextView root comes back when TextView is asked for.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What each web view of the body was given: its URL, or the markup it loaded. */
    private static String webContent(View root) {
        StringBuilder content = new StringBuilder();
        for (WebView web : views(root, WebView.class)) {
            // Appends the last loaded URL for each web view, which shows as null when only markup
            // was loaded.
            content.append(shadowOf(web).getLastLoadedUrl()).append('\n');
            // The shadow keeps markup from loadData and from loadDataWithBaseURL apart, so both
            // are read.
            if (shadowOf(web).getLastLoadData() != null) {
                content.append(shadowOf(web).getLastLoadData().data).append('\n');
            }
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                content.append(shadowOf(web).getLastLoadDataWithBaseURL().data).append('\n');
            }
        }
        return content.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStoryTappedInAListOpensThePagerOnItsGuid() {
        TopStoriesTest.tapRow(TopStoriesTest.topStories(AppHost.deck()), "Winter storm expected to bring heavy snow to the region");
        Activity reader = AppHost.follow();
        assertTrue(String.valueOf(reader), reader instanceof NewsItemPagerActivity);
        AppHost.settle(2000);
        ViewPager pager = reader.findViewById(R.id.section_pager);
        // The pager's guids come from the intent extra, and its current index must point at the
        // tapped story's guid, 10002.
        List<Long> guids = (List<Long>) reader.getIntent().getSerializableExtra("extraGuidList");
        assertEquals(Long.valueOf(10002), guids.get(pager.getCurrentItem()));
        // The tapped story's headline must be among the pager's texts.
        assertTrue(AppHost.texts(pager).contains("Winter storm expected to bring heavy snow to the region"));
    }

    @Test
    public void aStoryByGuidShowsItsBodyPartsAuthorsHashtagAndRelatedStories() {
        // The whole decor view is searched, so text from the headers and the related stories
        // counts too.
        View page = openByGuid(18201).getWindow().getDecorView();
        // The texts are joined into one string, so each part may be found inside any text view.
        String text = String.join("\n", AppHost.texts(page));
        for (String part : new String[] {"Reader story on the river trail", "The river trail opens this spring.", "Three new bridges",
                "A ferry stop", "Photo: Reader Desk", "Work starts in March.", "City council approves riverside park plan",
                "Winter storm expected to bring heavy snow to the region"}) {
            assertTrue(part + " not in " + text, text.contains(part));
        }
        String web = webContent(page);
        // One part is the embed's URL on the stub server, and two are found in loaded markup; all
        // are searched in one string.
        for (String part : new String[] {server.baseUrl() + "/pages/embed/18201.html", "We waited ten years for this.", "12 km"}) {
            assertTrue(part + " not in " + web, web.contains(part));
        }
        // The authors are joined with a comma and a final and, exactly as shown.
        assertEquals("Ana Reyes, ABC News and Ben Okafor", ((TextView) page.findViewById(R.id.story_authors)).getText().toString());
        TextView hashtag = page.findViewById(R.id.story_hashtag);
        // isShown needs the hashtag and all its parents to be visible.
        assertTrue(hashtag.isShown());
        assertEquals("Rivers", hashtag.getText().toString());
    }

    @Test
    public void pausingTheReaderTakesTheBodysWebViewsOutUntilItResumes() {
        TopStoriesTest.topStories(AppHost.deck());
        // Built through a controller rather than openByGuid, so the test can pause and resume it.
        ActivityController<NewsItemActivity> reader = Robolectric.buildActivity(NewsItemActivity.class,
                new Intent(AppHost.app(), NewsItemActivity.class).putExtra("extraNewsItemGuid", 18201L)).setup();
        AppHost.settle(3000);
        // The same body view is kept and inspected across the pause and the resume.
        View body = reader.get().findViewById(R.id.story_body);
        String embed = server.baseUrl() + "/pages/embed/18201.html";
        assertTrue(webContent(body), webContent(body).contains(embed));

        reader.pause();
        AppHost.settle(500);
        // While the reader is paused no WebView remains under the body; the message prints
        // whatever content is left.
        assertEquals(webContent(body), 0, views(body, WebView.class).size());

        reader.resume();
        AppHost.settle(500);
        // Resuming brings the embed's web view back with the same URL.
        assertTrue(webContent(body), webContent(body).contains(embed));
    }

    @Test
    public void aGuidTheServerDoesNotHaveShowsTheErrorText() {
        // The server has no story for this guid, so the reader shows its error layout with the
        // generic error text.
        View page = openByGuid(18999).getWindow().getDecorView();
        assertTrue(page.findViewById(R.id.error_layout_root).isShown());
        assertTrue(AppHost.texts(page).contains(AppHost.app().getString(R.string.error_body_generic)));
    }

    @Test
    public void aBodyWithASingleQuotedLinkAndAnAbbrShowsItsTextNotTheErrorText() {
        View page = openByGuid(18203).getWindow().getDecorView();
        String text = String.join("\n", AppHost.texts(page));
        // The error layout stays hidden, and the abbr tag must not leak into the text as raw
        // markup.
        assertFalse(text, page.findViewById(R.id.error_layout_root).isShown());
        assertTrue(text, text.contains("Read more here."));
        assertTrue(text, text.contains("Officials at NASA said so."));
        assertFalse(text, text.contains("abbr>"));
    }

    /** Taps the link of the body that reads {@code label}. */
    private static void tapLink(View page, String label) {
        // Walks every TextView, parents first, and fires the first clickable span whose covered
        // text equals the label exactly.
        for (TextView view : views(page, TextView.class)) {
            if (view.getText() instanceof Spanned) {
                Spanned text = (Spanned) view.getText();
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (label.equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                        // Calling onClick directly skips touch handling, and the span gets the
                        // text view it sits in.
                        link.onClick(view);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no link " + label);
    }

    @Test
    public void anOnSiteArticleLinkOpensTheReaderAndAnOutsideLinkTheWebView() {
        View page = openByGuid(18202).getWindow().getDecorView();

        tapLink(page, "the park plan");
        // The shadow application records each started intent, and getNextStartedActivity takes the
        // oldest one not yet read.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(NewsItemActivity.class.getName(), opened.getComponent().getClassName());
        // An on-site link opens the reader on the linked story's guid, passed as a long extra,
        // 10001 here.
        assertEquals(10001L, opened.getLongExtra("extraNewsItemGuid", -1));

        tapLink(page, "the trail map");
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An outside link goes to WebViewActivity, with the URL under the UrlFromLinkClick extra.
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://outside.example/trail", opened.getStringExtra("UrlFromLinkClick"));
    }
}
