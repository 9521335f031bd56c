/*
 * Opens the deck through AppHost.deck and checks two analytics streams. The first is measurement
 * hits, captured by ShadowLog under the ADMS_Measurement tag, which must all name the
 * abcnewsandroid report suite and its metrics server. The second is telemetry batches posted to
 * the stub server, which must include a sign-in failure event.
 */
package com.abc.abcnews.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.abc.abcnews.AppHost;
import com.abc.abcnews.stubserver.StubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TrackingTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    @Test
    public void theAppsHitsGoToItsReportSuiteOnceTheAppHasSetMeasurementUp() {
        AppHost.deck();
        List<String> hits = new ArrayList<>();
        // ShadowLog keeps the messages the code logged under this tag; each one is taken as one
        // sent hit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS_Measurement")) {
            hits.add(item.msg);
        }
        // Guards against passing with no hits at all, since the loop below checks nothing when the
        // list is empty.
        assertFalse(hits.isEmpty());
        for (String hit : hits) {
            assertTrue(hit, hit.contains(" for abcnewsandroid at metrics.news.example "));
        }
    }

    @Test
    public void theVideoPlatformsTelemetryEventsReachItsCollectorOnceItsConfigIsLoaded() {
        AppHost.deck();
        // the start's sign-in check reports that no one is signed in; events are sent in batches, the
        // config's "timeout" (2 s, on the wall clock) after they come
        for (long end = System.currentTimeMillis() + 15000; !signInCheckReported() && System.currentTimeMillis() < end; ) {
            AppHost.settle(200);
        }
        assertTrue(server.telemetryEvents().toString(), signInCheckReported());
    }

    private boolean signInCheckReported() {
        // A matching event is a JSON object whose first key is mvpd_auth_event and whose text
        // contains authN_failure.
        return server.telemetryEvents().stream().anyMatch(e -> e.startsWith("{\"mvpd_auth_event\"") && e.contains("authN_failure"));
    }
}
