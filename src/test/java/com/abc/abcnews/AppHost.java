package com.abc.abcnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.StartActivity;
import com.brivero.global.Global;
import com.brivero.platform.application.PlatformApp;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part, under Robolectric: starts activities, lets their looper, animations and background work
 * run, and follows the activities they start. The stand-in server listens where the app's strings point
 * (127.0.0.1:8089).
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the stand-in server. Robolectric runs every test in one process, so the main config that an
     * earlier test left in memory is dropped first, as a new process of the app would start without it.
     */
    public static StubServer startServer() throws Exception {
        Field config = WebConfigurationManager.class.getDeclaredField("mMainConfig");
        config.setAccessible(true);
        config.set(WebConfigurationManager.getInstance(), null);
        StubServer server = new StubServer(StubServer.DEFAULT_PORT).start();
        radioSettings(server);
        return server;
    }

    /**
     * Points the radio SDK at the stand-in: its settings file (brivero.properties, read again from now on)
     * names the stand-in's radio host, and the JVM trusts that host's certificate for the SDK's https logins.
     */
    public static void radioSettings(StubServer server) throws Exception {
        File settings = new File(PlatformApp.getExternalStoragePath(), "brivero.properties");
        settings.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(settings)) {
            out.write("PLAYER_DOMAIN=" + server.radioDomain() + "\n");
        }
        Global.reset();
        System.setProperty("javax.net.ssl.trustStore", StubServer.defaultDataDir().resolve(StubServer.RADIO_TLS).toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.RADIO_TLS_PASSWORD);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user: the onboarding was seen on an earlier run. */
    public static void returningUser() {
        app().getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit().putBoolean("FirstTimeBool", false).commit();
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // Frames run as the clock moves, so endless animations (spinners) don't keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1500);
        return activity;
    }

    public static <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(app(), type));
    }

    /** Runs the main looper for the given time of the app's clock, letting background threads work meanwhile. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app until the condition holds: its work is real network and disk I/O (at most 20 s of its clock). */
    public static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle(500);
        }
        return done.getAsBoolean();
    }

    /** Starts the activity that the app asks for next, once it has asked. */
    public static Activity next() {
        Activity[] started = new Activity[1];
        until(() -> started[0] != null || (started[0] = follow()) != null);
        return started[0];
    }

    /** A returning user starts the app: the splash, then the deck it opens. */
    public static SectionsPagerActivity deck() {
        returningUser();
        launch(StartActivity.class);
        return (SectionsPagerActivity) next();
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        if (root.isShown() && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Lets an activity's recreate() run. Robolectric's recreate ends by giving the new window focus, which
     * needs a drawn frame that the paused choreographer has not drawn yet; the new activity is up by then.
     */
    public static void settleRecreate() {
        try {
            settle(100);
        } catch (NullPointerException noFrameYet) {
            // see above
        }
        settle(1500);
    }

    /** Starts the activity that the app last asked for, or returns null when it asked for none within a few seconds. */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // background work (a feed, the database) may still be on its way on a busy machine: wait for it a while
        for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
            settle(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
