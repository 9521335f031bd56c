package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    @Test
    public void theSyncRowShowsTheLabelOfItsInterval() {
        AppHost.app().getSharedPreferences("abc_news", 0).edit().putInt("prefSyncInterval", 240).commit();
        TopStoriesTest.openDeck().findViewById(R.id.drawer_settings).performClick();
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
}
