/*
 * Drives three entry points the way the system would, each against a stub server started before
 * and stopped after each test. The first binds the declared sync adapter service and calls
 * startSync through its binder. The second sends the c2dm RECEIVE broadcast. The third runs the
 * RegisterWearDeviceService that StartActivity queued. Results are read from the NewsItem content
 * provider, the NotificationManager shadow and AbcPreferences. Slow work is waited for by polling
 * AppHost.settle in loops capped at 15 seconds.
 */
package com.abc.abcnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ISyncContext;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.StartActivity;
import com.abc.abcnews.util.AbcPreferences;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/** The work that the system hands the app through its manifest: syncs, pushes, and the watch check at start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BackgroundJobsTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /**
     * True when at least one NewsItem row has exactly this title; the title is passed as a bound
     * argument, so quotes or other characters in it need no escaping, and try-with-resources
     * closes the cursor.
     */
    private static boolean saved(String title) {
        try (Cursor c = AppHost.app().getContentResolver().query(NewsItem.CONTENT_URI, null, "title = ?",
                new String[] {title}, null)) {
            return c.getCount() > 0;
        }
    }

    @Test
    public void aRequestedSyncRunsTheDeclaredAdapterWhichRefreshesTheSectionWhoseBuildDateMoved() throws Exception {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        // Takes the first account of the app's type, which only exists after the launch above;
        // with none the array index throws.
        Account account = AccountManager.get(AppHost.app()).getAccountsByType("com.abc.abcnews.accounttype")[0];
        assertTrue(ShadowContentResolver.getStatus(account, "com.abc.abcnews").syncRequests > 0);
        // Locale.US is needed so the day and month names parse whatever the default locale is.
        long built = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse("Tue, 15 Dec 2026 09:45:00 +0000").getTime();
        // uslastBuildDate is one hour (3,600,000 ms) behind the parsed date while
        // politicslastBuildDate equals it, so the two sections start with different stored build
        // dates.
        AppHost.app().getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit()
                .putLong("uslastBuildDate", built - 3_600_000).putLong("politicslastBuildDate", built).commit();
        // Precondition: the story is not stored before the sync runs.
        assertFalse(saved("State lawmakers debate school schedule changes"));

        // The system's sync manager: the service declared for sync adapters, bound and asked to sync.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(AppHost.app().getPackageName());
        // GET_META_DATA is needed for serviceInfo.metaData to be filled; the assertion proves the
        // manifest's sync adapter entry points at R.xml.syncadapter.
        ResolveInfo declared = AppHost.app().getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
        assertEquals(R.xml.syncadapter, declared.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
        // The service class is taken from the manifest's name, not hard-coded, so the test follows
        // whatever the manifest declares.
        Service host = Robolectric.buildService(Class.forName(declared.serviceInfo.name).asSubclass(Service.class)).create().get();
        // A one-element array lets the anonymous callback store the result, since captured locals
        // must be effectively final.
        SyncResult[] finished = new SyncResult[1];
        // Makes the following binder calls report the system's uid, as a call from the system's
        // sync manager would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(host.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult result) { finished[0] = result; }
        }, "com.abc.abcnews", account, new Bundle());
        // Polls up to 15,000,000,000 ns (15 s), stopping early only when the adapter has reported
        // finished and the story is stored; the asserts below report a timeout.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end
                && !(finished[0] != null && saved("State lawmakers debate school schedule changes")); ) {
            AppHost.settle(100);
        }
        assertTrue(saved("State lawmakers debate school schedule changes"));
        // The politics story is still absent, so that section was not refreshed.
        assertFalse(saved("Committee schedules hearing on transit funding"));
    }

    @Test
    public void aPushDeliveredAsTheC2dmBroadcastShowsItsNotification() {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        // The category must be the app's package name. The t and a extras carry the title and
        // text, and extra is a JSON object whose messageType is lockscreen.
        AppHost.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppHost.app().getPackageName())
                .putExtra("t", "Breaking").putExtra("a", "Storm reaches the coast tonight")
                .putExtra("extra", "{\"messageType\":\"lockscreen\"}"));
        AppHost.settle(500);
        List<String> shown = new ArrayList<>();
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Collects every notification as "title: text" so that a failure message lists everything
        // that was shown.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        assertTrue(shown.toString(), shown.contains("Breaking: Storm reaches the coast tonight"));
    }

    @Test
    public void theWatchCheckThatStartActivityStartsFindsNoWatchAndStoresThat() {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        // The flag is set to true after the launch but before the service runs, so its turning
        // false can only come from the check.
        AbcPreferences.setWearableConnectedFlag(AppHost.app(), true);
        Intent start;
        // Pops started services in order, discarding others, until the RegisterWearDeviceService
        // start appears; the queue must contain one.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(RegisterWearDeviceService.class.getName()));
        // Runs the captured intent through onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(RegisterWearDeviceService.class, start).create().startCommand(0, 1);
        // Polls up to 15 s until the service clears the flag.
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end
                && AbcPreferences.getWearableConnectedflag(AppHost.app()); ) {
            AppHost.settle(100);
        }
        assertFalse(AbcPreferences.getWearableConnectedflag(AppHost.app()));
    }
}
