/*
 * Checks the alerts screen and push handling: suggested topics that a tap follows, inbox pushes
 * listed newest first under their story titles with a manager that lists the followed topics, and
 * a wearable push that starts the wear feed download and sends its data item. push feeds messages
 * straight into the Appboy GCM receiver, and the Appboy singleton is cleared before each test so
 * each test's application builds its own. views walks the whole view tree, because the carousel
 * repeats one item id.
 */
package com.abc.abcnews.ui;

import static com.abc.abcnews.AppHost.deck;
import static com.abc.abcnews.AppHost.next;
import static com.abc.abcnews.AppHost.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.handlers.WearResponseHandler;
import com.abc.abcnews.service.WearFeedDownloadService;
import com.abc.abcnews.stubserver.StubServer;
import com.appboy.Appboy;
import com.appboy.AppboyGcmReceiver;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyAlertsAndWearTest {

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
    }

    /** A push as GCM hands it to the Appboy SDK's receiver. */
    private static void push(String title, String extraJson) {
        // The title is put under both t and a, and the JSON under extra; the settle lets the
        // receiver's work reach storage and the screen.
        new AppboyGcmReceiver().onReceive(AppHost.app(), new Intent(AppboyGcmReceiver.GCM_RECEIVE_INTENT_ACTION)
                .putExtra("t", title).putExtra("a", title).putExtra("extra", extraJson));
        AppHost.settle(500);
    }

    private static Activity myAlerts(Activity deck) {
        deck.findViewById(R.id.main_navigation_alerts_button).performClick();
        return next();
    }

    /**
     * Depth-first, a root before its children; unlike findViewById it returns every match, and an
     * id that matches nothing gives an empty list.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void myAlertsSuggestsTopicsAndATapOnOneFollowsIt() {
        Activity alerts = myAlerts(deck());
        // The wait's result is not asserted; if no item is named weather, weather stays null and
        // the test fails at the click below.
        until(() -> views(alerts.getWindow().getDecorView(), R.id.suggested_topics_carousel_item).size() == 3);
        View weather = null;
        for (View item : views(alerts.getWindow().getDecorView(), R.id.suggested_topics_carousel_item)) {
            String name = ((TextView) item.findViewById(R.id.suggested_topics_carousel_hashtag_textview)).getText().toString();
            if (name.equals("weather")) {
                weather = item;
            }
        }
        weather.performClick();
        AppHost.settle(500);
        // Following is checked in the locally stored custom-attribute list rather than on screen.
        assertTrue(NotificationUtils.getCustomAttributeListStringInLocalStorage(AppHost.app()).contains("weather"));
    }

    @Test
    public void twoPushesReachTheInboxAndManageListsTheFollowedTopicsByName() {
        Activity deck = deck();
        // Both topics are followed before the pushes, so the manager has two names to list.
        NotificationUtils.subscribeToAppboyCustomAttribute(AppHost.app(), "weather");
        NotificationUtils.subscribeToAppboyCustomAttribute(AppHost.app(), "transit");
        // The storm push is sent first and the rail push second.
        push("Winter storm warning for the region", "{\"messageType\":\"inbox\",\"newsItemGuid\":\"10002\",\"customAttribute\":\"weather\"}");
        push("Mountain rail line reopens", "{\"messageType\":\"inbox\",\"newsItemGuid\":\"10022\",\"customAttribute\":\"transit\"}");

        Activity alerts = myAlerts(deck);
        // Newest first, each under its story's title once the story is on the device.
        until(() -> AppHost.texts(alerts.getWindow().getDecorView()).contains("Winter storm expected to bring heavy snow to the region"));
        List<String> shown = AppHost.texts(alerts.getWindow().getDecorView());
        int rail = shown.indexOf("Mountain rail line reopens after landslide");
        int storm = shown.indexOf("Winter storm expected to bring heavy snow to the region");
        // Newest first means the later rail push has the lower index, so storm must have a higher
        // index than rail.
        assertTrue(shown.toString(), rail >= 0 && storm > rail);

        // Opens the topic manager, which shows the topics capitalised, for example weather as
        // Weather.
        alerts.findViewById(R.id.button_container).performClick();
        until(() -> alerts.findViewById(R.id.alerts_tag_manager_recycler_view) != null
                && AppHost.texts(alerts.findViewById(R.id.alerts_tag_manager_recycler_view)).contains("Transit"));
        shown = AppHost.texts(alerts.findViewById(R.id.alerts_tag_manager_recycler_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Weather", "Transit")));
    }

    @Test
    public void aDailyDigestPushSendsTheWearFeedToTheWatch() {
        deck();
        push("Your daily digest", "{\"messageType\":\"wearable\"}");
        Intent started;
        // Drains the started-service queue until the wear feed service's intent appears; other
        // starts are skipped, and an empty queue leaves started null.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(WearFeedDownloadService.class.getName()));
        // The found intent is delivered once to a newly built service, since the host runs no
        // started services by itself.
        Robolectric.buildService(WearFeedDownloadService.class, started).create().startCommand(0, 1);

        // The handler logs this message, under its canonical class name as the tag, when the wear
        // feed data item is set; the test waits until it appears.
        String sent = "Data item set: wear://local/com/abc/abcnews/wear/wearfeeditems";
        assertTrue(until(() -> ShadowLog.getLogsForTag(WearResponseHandler.class.getCanonicalName()).stream()
                .anyMatch(item -> item.msg.equals(sent))));
    }
}
