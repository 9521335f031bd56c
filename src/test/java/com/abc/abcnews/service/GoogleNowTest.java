/*
 * Checks daily credential discovery and read tracking, using a stub server as the cards backend.
 * The user id is the digest of the device's ANDROID_ID, so registering it on the server ahead of
 * time and reading it back ties the server's records to this device. The scheduled alarm is fired
 * by hand, the credentials service is run, and the story is opened twice. Then the recorder
 * service is run, and the test checks that the backend got one activity and the per-user counter
 * was reset.
 */
package com.abc.abcnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.StartedServices;
import com.abc.abcnews.Waits;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.StartActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GoogleNowTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** The user linked Google Now on an earlier day: the cards backend holds this device's credentials. */
    private void linkedEarlier(String user) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/googlenow/credentials/add").openConnection();
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(("userID=" + user + "&code=code-of-that-day&userPlatform=android").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_OK, post.getResponseCode());
    }

    @Test
    public void theDailyCheckFindsTheDevicesCredentialsAndReadsOfTheEventsStoriesReachTheBackendAtItsThreshold() throws Exception {
        Context app = AppHost.app();
        // Same digest of ANDROID_ID that is expected in the active-user set and the backend's
        // activity records below.
        String user = AbcNewsUtil.digestString(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        linkedEarlier(user);
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        AppHost.follow();

        // the daily alarm set at the start goes off
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Exactly one GoogleNowCredentialsService start must have been queued by the alarm.
        assertEquals(1, StartedServices.run(GoogleNowCredentialsService.class));
        AppHost.settle(500);
        // The stored active users are exactly this one user, found from the backend's credentials.
        assertEquals(Collections.singleton(user), AbcPreferences.getGoogleNowActiveUsers(app));

        // the config's event "Winter Storm" (us stories) counts every second read
        for (int read = 1; read <= 2; read++) {
            // Opens story 10013 by guid; it must show its headline within 10,000 ms before it is
            // closed.
            Activity story = AppHost.launch(NewsItemActivity.class,
                    new Intent(app, NewsItemActivity.class).putExtra(NewsItemActivity.EXTRA_NEWS_ITEM_GUID, 10013L));
            assertTrue(Waits.showsText(story, "Highway repair project finishes ahead of schedule", 10000));
            story.finish();
        }
        // Exactly one recorder service start was queued by the reads.
        assertEquals(1, StartedServices.run(GoogleNowActivityRecorderService.class));
        assertEquals(Collections.singletonList(user + " winter_storm"), server.googleNowActivities());
        // The counter key is the event slug followed by the user id. With two reads the threshold
        // is reached, one activity is sent and the counter returns to 0. The -1 default tells a
        // missing key apart from that reset.
        assertEquals(0, app.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getInt("Google_now_tracking_counter_winter_storm" + user, -1));
    }
}
