/*
 * Robolectric tests of the Originals tab: paging between shows, a follow request sent to the tab
 * while it runs, a show's locked full episodes, signing in with a TV provider, and playback with
 * its ad breaks and location check. The helpers build on each other: openOriginals feeds
 * openFullEpisodes, openProviderLogin and submitLogin go from a locked episode's tap to the
 * provider's web login, and signedIn joins all of them. openPlayer then builds the player screen
 * by hand so that its surface can be reported as created. Each episodes screen opened is recorded
 * so that the after-step can detach its list's adapter once the stub server is stopped.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity;
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesVideoPlayerActivity;
import com.abc.abcnews.features.fullEpisodes.Activity.MvpdLoginActivity;
import com.abc.abcnews.features.fullEpisodes.Activity.MvpdSelectionActivity;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import com.abc.abcnews.util.AbcPreferences;
import com.evtetec.datg.StandIns;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Originals tab from the launcher: its pages, a show's full episodes, the TV-provider sign-in and playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OriginalsTest {

    /**
     * Started before each test; two tests also read its base URL or reroute its /geo/location
     * reply.
     */
    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    /** The episode lists of this test's screens, whose shared adapter the next test's screen takes over. */
    private static final List<RecyclerView> episodeLists = new ArrayList<>();

    /**
     * Stops the server, then detaches every recorded list and clears the static list, so that each
     * test starts with it empty.
     */
    @After public void stopServer() {
        server.stop();
        // The screens of a test stay alive under Robolectric; gone, they would no longer follow the adapter.
        for (RecyclerView list : episodeLists) {
            list.setAdapter(null);
        }
        episodeLists.clear();
    }

    /**
     * Taps the deck's Originals button, takes the started screen as the tab and waits 3 s for its
     * pages to load from the stub server.
     */
    static OriginalsShowsPagerActivity openOriginals() {
        Activity deck = AppHost.deck();
        deck.findViewById(R.id.main_navigation_originals_button).performClick();
        OriginalsShowsPagerActivity originals = (OriginalsShowsPagerActivity) AppHost.follow();
        AppHost.settle(3000);
        return originals;
    }

    /** The first shown row of the list whose texts hold the given one. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error names the missing text and prints the list's texts, so a failure shows what
        // was there.
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    /**
     * Reads the shown page's title, which the tests use to check where a row's tap sent the pager.
     */
    private static String currentPage(ViewPager pager) {
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    /** World Roundup's row on the top originals page: a show's row shows its latest item. */
    private static final String WORLD_ROUNDUP = "World Roundup: a harbour city's first night market";

    /** From the launcher to World Roundup's full episodes, through its "Full episodes" button on the top originals page. */
    private static FullEpisodesActivity openFullEpisodes() {
        OriginalsShowsPagerActivity originals = openOriginals();
        RecyclerView top = originals.findViewById(R.id.original_shows_recycler_view);
        row(top, WORLD_ROUNDUP).findViewById(R.id.top_original_full_episodes_text).performClick();
        FullEpisodesActivity episodes = (FullEpisodesActivity) AppHost.follow();
        // Recorded before the wait, so the after-step still detaches this list's adapter if a
        // later step fails.
        episodeLists.add(episodes.showsRecyclerView);
        AppHost.settle(3000);
        return episodes;
    }

    private static View episode(FullEpisodesActivity episodes, String title) {
        // The tap goes to the row's show_onclick view, not to the row itself.
        return row(episodes.showsRecyclerView, title).findViewById(R.id.show_onclick);
    }

    /** Signs in from a locked episode's tap: the provider list, the provider, its login page. Returns the login screen. */
    private static MvpdLoginActivity openProviderLogin(FullEpisodesActivity episodes, String episode) {
        episode(episodes, episode).performClick();
        AppHost.settle(2000);
        // Casting a null result is legal, so a missing screen fails on the assert below with a
        // message instead of on its first use.
        MvpdSelectionActivity selection = (MvpdSelectionActivity) AppHost.follow();
        assertNotNull("a tap on a locked episode opens the provider list", selection);
        ListView providers = selection.findViewById(R.id.mvpdlistView);
        View provider = row(providers, "Lakeside Cable");
        // A ListView row takes a tap through performItemClick with its adapter position; the id
        // argument is 0.
        providers.performItemClick(provider, providers.getPositionForView(provider), 0);
        AppHost.settle(2000);
        return (MvpdLoginActivity) AppHost.follow();
    }

    /** Submits the provider's page with the password; on its redirect the web view goes back to the app, as a browser would. */
    private static boolean submitLogin(MvpdLoginActivity login, String password) {
        WebView page = login.findViewById(R.id.webView);
        String redirect = StandIns.postLogin(shadowOf(page).getLastLoadedUrl(), "lake.viewer", password);
        if (redirect != null) {
            // Handing the redirect to the web view client's onPageStarted is how the login screen
            // learns the outcome here; after a refusal nothing is passed on.
            shadowOf(page).getWebViewClient().onPageStarted(page, redirect, null);
        }
        AppHost.settle(3000);
        // True when the provider accepted the password.
        return redirect != null;
    }

    /**
     * Opens the episodes, signs in from the given locked episode with the correct password, and
     * returns the same episodes screen for the tap that follows.
     */
    private static FullEpisodesActivity signedIn(String episode) {
        FullEpisodesActivity episodes = openFullEpisodes();
        assertTrue(submitLogin(openProviderLogin(episodes, episode), "lake-pass-1"));
        return episodes;
    }

    /**
     * The tab has four pages, starting with Top Originals; a row's More button and a row's own tap
     * each move the pager to that show's page.
     */
    @Test
    public void theTabsPagesStartWithTopOriginalsWhoseRowsLeadToTheirPages() {
        OriginalsShowsPagerActivity originals = openOriginals();
        ViewPager pager = originals.findViewById(R.id.originals_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Top Originals", "World Roundup", "Evening Desk", "Morning Table"), titles);

        RecyclerView top = originals.findViewById(R.id.original_shows_recycler_view);
        List<String> texts = AppHost.texts(top);
        // containsAll ignores order and extra texts; the message prints what was found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(WORLD_ROUNDUP, "Full episodes", "More clips",
                "Evening Desk: the snow that closed the region's roads", "Morning Table", "Morning Table visits a harbour kitchen")));

        row(top, "Evening Desk: the snow that closed the region's roads").findViewById(R.id.top_original_more).performClick();
        AppHost.settle(1500);
        assertEquals("Evening Desk", currentPage(pager));

        pager.setCurrentItem(0);
        AppHost.settle(1500);
        // The list is looked up again after paging back, since the page's views may have been
        // rebuilt.
        top = originals.findViewById(R.id.original_shows_recycler_view);
        row(top, "Morning Table visits a harbour kitchen").findViewById(R.id.top_original_on_click).performClick();
        AppHost.settle(1500);
        assertEquals("Morning Table", currentPage(pager));
    }

    /**
     * An already running, singleTop tab gets the follow request through a new intent, and the show
     * ends up followed in local storage.
     */
    @Test
    public void aFollowRequestDeliveredToTheRunningTabFollowsItsShow() {
        AppHost.deck().findViewById(R.id.main_navigation_originals_button).performClick();
        // The tab is built by hand from the intent that the deck's tap started, so that the
        // controller can drive its lifecycle.
        ActivityController<OriginalsShowsPagerActivity> controller = Robolectric.buildActivity(OriginalsShowsPagerActivity.class,
                shadowOf((android.app.Application) AppHost.app()).getNextStartedActivity()).setup();
        AppHost.settle(3000);
        // The tab is singleTop: Android hands it the new intent between a pause and a resume.
        controller.pause().newIntent(new Intent(AppHost.app(), OriginalsShowsPagerActivity.class)
                .putExtra("notificationsExtraFollow", "worldroundup")).resume();
        assertTrue(NotificationUtils.isFollowingCustomAttributeInLocalStorage(AppHost.app(), "worldroundup"));
    }

    @Test
    public void signedOutAShowsFullEpisodesAreLockedAndATapAsksForTheProvider() {
        FullEpisodesActivity episodes = openFullEpisodes();
        assertEquals("World Roundup Episodes", ((TextView) episodes.findViewById(R.id.title)).getText().toString());
        List<String> texts = AppHost.texts(episodes.showsRecyclerView);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("World Roundup: Episode 5", "World Roundup: Episode 1")));
        // The list loads locked, with both episodes shown but the screen not signed in.
        assertFalse(episodes.isAuthenticated());

        episode(episodes, "World Roundup: Episode 5").performClick();
        AppHost.settle(2000);
        Activity next = AppHost.follow();
        assertTrue(String.valueOf(next), next instanceof MvpdSelectionActivity);
        // The provider list that the locked tap opens holds three entries.
        assertEquals(3, ((ListView) next.findViewById(R.id.mvpdlistView)).getAdapter().getCount());
        // Leaving the provider list ends the sign-in.
        next.onBackPressed();
        AppHost.settle(1000);
        assertFalse(AbcPreferences.getFullEpisodesAuthenticationStatus(AppHost.app()));
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheProvidersPageAndTheRightOneSignsInAndShowsItsLogo() {
        FullEpisodesActivity episodes = openFullEpisodes();
        MvpdLoginActivity login = openProviderLogin(episodes, "World Roundup: Episode 5");

        assertFalse("the provider refuses a wrong password", submitLogin(login, "wrong-password"));
        // A refusal keeps the login screen open and stores no signed-in status.
        assertFalse(login.isFinishing());
        assertFalse(AbcPreferences.getFullEpisodesAuthenticationStatus(AppHost.app()));

        // The same screen takes a second try; success finishes it and stores the provider's name,
        // without the space the list shows, and its logo URL on the stub server.
        assertTrue(submitLogin(login, "lake-pass-1"));
        assertTrue(login.isFinishing());
        assertTrue(episodes.isAuthenticated());
        assertTrue(AbcPreferences.getFullEpisodesAuthenticationStatus(AppHost.app()));
        assertEquals("LakesideCable", AbcPreferences.getFullEpisodesMvpdName(AppHost.app()));
        assertEquals(server.baseUrl() + "/img/mvpd/lakeside.png", AbcPreferences.getFullEpisodesMVPDLogoUrl(AppHost.app()));
        // The provider's logo sits in the action bar's custom view, which must now be visible.
        View logo = episodes.getSupportActionBar().getCustomView().findViewById(R.id.button_container);
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    /** Starts the player screen that the app asked for; its surface is made once the screen is created, as a device does. */
    private static FullEpisodesVideoPlayerActivity openPlayer() {
        // Takes the intent that the episode tap started, so the player gets the app's own extras.
        Intent intent = shadowOf((android.app.Application) AppHost.app()).getNextStartedActivity();
        ActivityController<FullEpisodesVideoPlayerActivity> controller =
                Robolectric.buildActivity(FullEpisodesVideoPlayerActivity.class, intent).create();
        SurfaceView surface = controller.get().findViewById(R.id.main_surface);
        // The fake holder does not report a surface on its own here, so each registered callback
        // is told by hand, before start and resume.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The rest of the lifecycle follows, then 4 s for the stream and its breaks to load.
        controller.start().postCreate(null).resume().visible();
        AppHost.settle(4000);
        return controller.get();
    }

    @Test
    public void aSignedInUsersEpisodePlaysWithItsAdBreaksMarked() {
        FullEpisodesActivity episodes = signedIn("World Roundup: Episode 5");
        episode(episodes, "World Roundup: Episode 5").performClick();
        FullEpisodesVideoPlayerActivity player = openPlayer();

        // The stream opens on its first ad break; the bar spans content (1200 s) and both 30 s breaks.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ad_index_text).getVisibility());
        assertTrue(((TextView) player.findViewById(R.id.ad_index_text)).getText().toString().startsWith("Ad 1 of"));
        // 1 260 000 = 1200 s of content plus 2 × 30 s of ads in milliseconds, so the bar's max
        // counts ad time as well.
        assertEquals(1_260_000, ((SeekBar) player.findViewById(R.id.ad_supported_seekbar)).getMax());
    }

    @Test
    public void anEpisodeOutsideItsAreaShowsTheLocationError() {
        FullEpisodesActivity episodes = signedIn("World Roundup: Episode 5");
        // Rerouted only after signing in, so the sign-in sees the normal reply and the player's
        // check gets the blocked one.
        server.route("/geo/location", "geo/location~blocked.json");
        episode(episodes, "World Roundup: Episode 5").performClick();
        // The player screen is built just to run its check; the error appears as the latest
        // dialog.
        openPlayer();

        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        // The dialog's message view must read the app's full_episodes_geo_error string.
        assertEquals(AppHost.app().getString(R.string.full_episodes_geo_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
