/*
 * Hosts the settings preference fragment under an action bar with an up arrow. Up goes back when
 * the current task holds other activities and otherwise opens SectionsPagerActivity and finishes.
 * On resume, when shouldReset reports true, it brings SectionsPagerActivity back to the front.
 */
package com.abc.abcnews.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.abc.abcnews.R;

import java.util.List;

public class SettingsActivity extends BaseCastActivity {

    public static final String FRAG_SETTINGS = "SettingsFrag";

    private static final String TAG = SettingsActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_fragment);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would duplicate it.
        if (savedInstanceState == null) {
            SettingsPreferenceFragment settingsPreferenceFragment = SettingsPreferenceFragment.newInstance();
            getFragmentManager().beginTransaction()
                                .replace(R.id.main_root, settingsPreferenceFragment, FRAG_SETTINGS)
                                .commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.settings_string));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                boolean isFirstActivity = true;
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                if (activityManager != null) {
                    // Requests only the top task, whose numActivities says whether anything sits
                    // beneath this screen.
                    List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);

                    if (taskInfoList != null && taskInfoList.size() > 0) {
                        ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
                        // With more than one activity in the task, up acts as back.
                        if (taskInfo.numActivities > 1) {
                            isFirstActivity = false;
                            onBackPressed();
                        }
                    }
                }

                // Reached when this is the task's only activity or task info is unavailable, so
                // the pager is opened rather than leaving the app.
                if (isFirstActivity) {
                    Intent i;
                    i = new Intent(this, SectionsPagerActivity.class);
                    startActivity(i);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldReset()) {
            Intent i = new Intent(this, SectionsPagerActivity.class);
            // CLEAR_TOP removes any activities above an existing pager instance in the task, this
            // one included.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
