/*
 * Tests the settings screen's font size, push alert and story sync choices, checking the
 * preference summaries and what each choice drives: stored preferences, dropped pushes and the
 * account's periodic sync. choose works a preference as a user would: it finds the preference's
 * row in the fragment's ListView, clicks it, clicks an entry in the list dialog that opens, and
 * returns the new summary. Two tests seed the interval by writing prefSyncInterval straight into
 * the "abc_news" shared preferences before the screen opens, and expect the summary to reflect
 * that value. Each test runs against its own stub server.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.util.AbcPreferences;
import com.appboy.AppboyGcmReceiver;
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
public class SettingsTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** Taps the preference's row, then the entry of its list dialog; returns the row's summary. */
    private static String choose(PreferenceFragment settings, String key, int entry) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The adapter's items are the Preference objects, so the row is matched by identity
            // with findPreference(key).
            if (rows.getItem(i) == settings.findPreference(key)) {
                // Clicking the row opens the preference's list dialog; the settle lets it show
                // before the latest dialog is fetched.
                shadowOf(list).performItemClick(i);
                AppHost.settle(300);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // entry is a position in the dialog's list: here 3 gives "Extra Large" for font, 2
                // gives "Off" for push and "Every hour" for sync, and 0 gives "Never".
                shadowOf(dialog.getListView()).performItemClick(entry);
                AppHost.settle(300);
                // The summary is read back after the choice, so it reflects the value just chosen.
                return settings.findPreference(key).getSummary().toString();
            }
        }
        throw new AssertionError("no setting " + key);
    }

    @Test
    public void fontSizePushSettingAndSyncIntervalChosenInSettingsAreKeptAndFollowed() {
        // As a returning user the start screen leads to the deck rather than onboarding.
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        Activity deck = AppHost.follow();
        deck.findViewById(R.id.drawer_settings).performClick();
        SettingsActivity settingsScreen = (SettingsActivity) AppHost.follow();
        PreferenceFragment settings = (PreferenceFragment) settingsScreen.getFragmentManager()
                .findFragmentByTag(SettingsActivity.FRAG_SETTINGS);
        Context app = AppHost.app();

        assertEquals("Extra Large", choose(settings, "article_font_size", 3));
        assertEquals(AbcPreferences.FONT_EXTRA_LARGE, AbcPreferences.getFontSizePreference(app));

        assertEquals("Off", choose(settings, "push_notif_prefs", 2));
        assertEquals(AbcPreferences.PUSH_NOTIF_NO_ALERTS, AbcPreferences.getPushNotifPreference(app));
        // a push that comes now shows nothing
        Intent push = new Intent(AppboyGcmReceiver.GCM_RECEIVE_INTENT_ACTION).putExtra("t", "Storm warning")
                .putExtra("a", "Winds pick up tonight").putExtra("extra", "{\"messageType\":\"both\",\"newsItemGuid\":\"10001\"}");
        // onReceive is called directly, so the push is handled at once and the notification
        // manager can be checked right after.
        new AppboyGcmReceiver().onReceive(app, push);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        assertEquals("Every hour", choose(settings, "row_sync_stories", 2));
        // Index 0 requires the app's account of this type to exist already.
        Account account = AccountManager.get(app).getAccountsByType("com.abc.abcnews.accounttype")[0];
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, "com.abc.abcnews");
        assertEquals(1, syncs.size());
        // The period is in seconds: "Every hour" is 60 × 60 = 3600.
        assertEquals(60 * 60, syncs.get(0).period);
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.abc.abcnews"));
    }

    @Test
    public void theSyncRowShowsTheLabelOfItsInterval() {
        // commit writes the value before the screen opens; 240 minutes should read as "Every 4
        // hours".
        AppHost.app().getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit().putInt("prefSyncInterval", 240).commit();
        AppHost.deck().findViewById(R.id.drawer_settings).performClick();
        Activity settings = AppHost.follow();
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(SettingsActivity.FRAG_SETTINGS);
        ListPreference sync = (ListPreference) fragment.findPreference("row_sync_stories");
        assertEquals("Every 4 hours", sync.getSummary().toString());

        // what the row's list dialog does with a choice
        assertTrue(sync.getOnPreferenceChangeListener().onPreferenceChange(sync, "30"));
        sync.setValue("30");
        assertEquals("Every 30 minutes", sync.getSummary().toString());
    }

    @Test
    public void syncSetToNeverShowsNeverWhenSettingsAreOpenedAgain() {
        AppHost.app().getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit().putInt("prefSyncInterval", 240).commit();
        Activity deck = AppHost.deck();
        deck.findViewById(R.id.drawer_settings).performClick();
        Activity settingsScreen = AppHost.follow();
        PreferenceFragment settings = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentByTag(SettingsActivity.FRAG_SETTINGS);
        assertEquals("Never", choose(settings, "row_sync_stories", 0));

        // The first screen is closed and a new one opened from the deck, so "Never" must come from
        // the stored value rather than from the old fragment.
        settingsScreen.finish();
        deck.findViewById(R.id.drawer_settings).performClick();
        PreferenceFragment reopened = (PreferenceFragment) AppHost.follow().getFragmentManager()
                .findFragmentByTag(SettingsActivity.FRAG_SETTINGS);
        assertEquals("Never", reopened.findPreference("row_sync_stories").getSummary().toString());
    }
}
