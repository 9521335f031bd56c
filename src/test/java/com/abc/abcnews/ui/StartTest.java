/*
 * Tests app start. A first run goes to onboarding, and on to the deck by Skip or by the last
 * page's button. A returning user goes straight to the deck with the config's sections, and a
 * failed config load shows a Retry/Quit dialog. Calling AppHost.returningUser before launch is
 * what chooses the deck path; without it, follow yields onboarding. The last test stops the stub
 * server before launch so that the config request fails, then starts it again before tapping
 * Retry.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    private static ViewPager onboardingPager(Activity onboarding) {
        ViewPager pager = onboarding.findViewById(R.id.onboarding_pager);
        // Each call checks there are exactly 4 pages, so indexes 1 and 3 used below are valid and
        // 3 is the last page.
        assertEquals(4, pager.getAdapter().getCount());
        return pager;
    }

    @Test
    public void aFirstRunShowsTheFourOnboardingPagesAndSkipOpensTheDeck() {
        AppHost.launch(StartActivity.class);
        Activity onboarding = AppHost.follow();
        // Moving to page 1 first shows that Skip works from a page other than the first.
        onboardingPager(onboarding).setCurrentItem(1);
        AppHost.settle(500);
        onboarding.findViewById(R.id.onboarding_skip_button).performClick();
        assertTrue(AppHost.follow() instanceof SectionsPagerActivity);
    }

    @Test
    public void getStartedOnTheLastOnboardingPageOpensTheDeck() {
        AppHost.launch(StartActivity.class);
        Activity onboarding = AppHost.follow();
        onboardingPager(onboarding).setCurrentItem(3);
        AppHost.settle(500);
        // On the last page the tap goes to the bottom button's click-state view.
        onboarding.findViewById(R.id.onboarding_bottom_button_click_state).performClick();
        assertTrue(AppHost.follow() instanceof SectionsPagerActivity);
    }

    @Test
    public void laterRunsOpenTheDeckWithTheConfigsSectionsAndASectionListsItsHeadlines() {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        Activity deck = AppHost.follow();
        ViewPager pager = deck.findViewById(R.id.section_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The exact titles and their order come from the config the stub server serves.
        assertEquals(Arrays.asList("Top Stories", "Saved Articles", "U.S.", "International", "Politics", "Video", "Local Video"), titles);

        // Index 2 is "U.S." in the list above; its headlines are the ones SectionPagesTest also
        // expects.
        pager.setCurrentItem(2);
        AppHost.settle(3000);
        List<String> headlines = AppHost.texts(pager);
        assertTrue(headlines.toString(), headlines.containsAll(Arrays.asList("State lawmakers debate school schedule changes",
                "Coastal town prepares for high tides", "Highway repair project finishes ahead of schedule")));
    }

    @Test
    public void withTheConfigServerDownTheErrorOffersRetryWhichReachesTheDeckOnceItIsUp() throws Exception {
        AppHost.returningUser();
        // With the server stopped before launch, the config request fails and the error dialog
        // appears.
        server.stop();
        AppHost.launch(StartActivity.class);
        AppHost.settle(3000);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The server is started again before Retry is tapped; otherwise the retry would fail the
        // same way.
        server.start();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settleRecreate();
        assertTrue(AppHost.follow() instanceof SectionsPagerActivity);
    }
}
