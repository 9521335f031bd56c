/*
 * Runs the launch screen: it shows a splash, fetches the main web configuration, then opens the
 * sections pager, or the onboarding pager on a first run. onCreate does one-time setup: upgrade
 * migration, sync-broadcast registration, a session timestamp, analytics, a daily
 * credentials-check alarm and wear registration. It also posts a delayed move-on runnable on
 * mHandler, while onResume starts the config fetch whose result arrives in onWebConfigCallResult.
 * The timeout path or a returning user's fetch result asks the splash fragment to exit, and
 * onSplashExitCompleted starts the next activity and finishes this one. A failed fetch with no
 * cached config shows a full-screen error whose retry recreates the activity. The boolean fields
 * carry progress between these callbacks, and three of them survive recreation through
 * onSaveInstanceState.
 */
package com.abc.abcnews.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpDownloadResultCallback;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.service.GoogleNowCredentialsService;
import com.abc.abcnews.service.RegisterWearDeviceService;
import com.abc.abcnews.sync.SyncHelper;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;
import com.facebook.AppEventsLogger;
import com.optimizely.Optimizely;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * First activity, This will check which activity to go to.. flow
 */
public class StartActivity extends FragmentActivity
        implements SplashFragment.SplashHost, ErrorDialog.ErrorFragmentI, OkHttpDownloadResultCallback {
    /**
     * Identifier passed to AppEventsLogger.activateApp on every onResume.
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    // Need to know the last abc version used so to handle upgrades.
    private static final int REDESIGN_2016_VERSION_CODE = 30000000;

    /**
     * Loader id for the saved-articles cursor; the loader is started in checkAndHandleUpgrade only
     * on install or upgrade, and destroyed in onDestroy if present.
     */
    public static final int SAVED_ARTICLE_GUID_LIST_LOADER_ID = 1738;

    private static final String TAG = StartActivity.class.getCanonicalName();

    /**
     * Bundle keys for the three flags written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SYNC = "STATE_SYNC";
    private static final String STATE_SPLASH = "STATE_SPLASH";
    private static final String STATE_GOOGLE_NOW_SIGNED_IN = "STATE_GOOGLE_NOW_SIGNED_IN";

    /**
     * Extra wait after the move-on timeout finds no usable config, before the slow-network toast;
     * added to the 6000 ms logo timeout, the toast appears about 10 s after onCreate unless
     * something cancels it.
     */
    private static final long SLOW_CONNECTION_TIMEOUT_MS = 4000;
    private static final long LOGO_ANIMATION_TIMEOUT_MS = 6000;

    /**
     * Tag under which the splash is added, and by which doSplashScreenAnimatedExit finds it again;
     * both uses must match.
     */
    private static final String FRAG_SPLASH = "fraG_splash";

    private static final String FRAG_ERROR_TAG = "fragytaggy";
    /**
     * Read from preferences only on a fresh start, before onCreate overwrites the stored value
     * with false, so it is true only if the key was absent or true before this launch.
     */
    private boolean mDailyRewindDefaultAllowed = true;
    /**
     * Progress flags set by the splash and sync callbacks; mSplashEntryFinished and mSyncFinished
     * are saved across recreation, while the others start false in each instance.
     */
    private boolean mSplashEntryFinished;

    private boolean mSplashExitInProgress;
    private boolean mSplashExitFinished;
    private boolean mSyncFinished;
    private boolean mSyncFinishedBeforeSplash;
    private boolean mSyncRegistered;
    /**
     * Listens on the local broadcast manager for sync updates; a finished or top-three-ready state
     * marks sync as done and stops listening.
     */
    private BroadcastReceiver mSyncUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("extra_state")) {
                final int state = intent.getIntExtra("extra_state", SyncHelper.SYNC_STATE_UNKNOWN);
                // sync completed or failed
                if (state == SyncHelper.SYNC_STATE_FINISHED || state == SyncHelper.SYNC_STATE_TOP_THREE_READY) {
                    mSyncFinished = true;
                    // mSyncRegistered stays true after this, so registerSyncReceiver in a later
                    // onResume does not register again.
                    unregisterSyncReceiver();
                }
            }
        }
    };
    private Handler mHandler;
    /**
     * Posted from onCreate with the 6000 ms logo timeout; cancelled by a successful config result,
     * the error dialog or onDestroy.
     */
    private Runnable mMoveOnRunnable = new Runnable() {
        @Override
        public void run() {
            moveOn();
        }
    };
    /**
     * Shows only a toast; the flow does not advance and still waits for onWebConfigCallResult.
     */
    private Runnable mSlowNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(StartActivity.this, "Network call seems to be taking longer than expected",
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Stops showErrorDialog from stacking a second dialog; the retry button resets it.
     */
    private boolean mShowing = false;

    /**
     * Mirrors the google_now_authorization_alarm_set preference; once true, onCreate skips
     * scheduling the credentials alarm.
     */
    private boolean mUserSignedIntoGoogleNowClient = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure we are the root Activity.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_start);
        mHandler = new Handler();

        // Runs before the preference reads below because it may clear the abc_news file.
        checkAndHandleUpgrade();

        registerSyncReceiver();

        setTitle("");

        // On recreation the fragment manager restores the splash, so only the flags are read back;
        // on a fresh start a new splash is put into fragment_content.
        if (savedInstanceState != null) {
            mSyncFinished = savedInstanceState.getBoolean(STATE_SYNC);
            mSplashEntryFinished = savedInstanceState.getBoolean(STATE_SPLASH);
            mUserSignedIntoGoogleNowClient = savedInstanceState.getBoolean(STATE_GOOGLE_NOW_SIGNED_IN);

        } else {

            SharedPreferences pref = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
            mDailyRewindDefaultAllowed = pref.getBoolean("daily_rewind_default", true);


            // fadeAnimate is true only while no main config is in memory yet.
            boolean fadeAnimate = WebConfigurationManager.getInstance().getMainConfig() == null;
            SplashFragment frag = (SplashFragment) SplashFragment.newInstance(fadeAnimate);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, frag, FRAG_SPLASH)
                    .commit();
        }

        saveActiveSessionTimestamp();

        // fire event to know network type still.
        trackNetworkType();

        // moveOn runs after 6000 ms unless a config result, the error dialog or onDestroy cancels
        // it first.
        startCachedTimeout(mMoveOnRunnable, LOGO_ANIMATION_TIMEOUT_MS);

        SharedPreferences prefs = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // The stored preference overrides the value restored from savedInstanceState above.
        mUserSignedIntoGoogleNowClient = prefs.getBoolean("google_now_authorization_alarm_set", false);

        if (!mUserSignedIntoGoogleNowClient) {
            // ANDROID_ID is hashed before use; if the hash algorithm is missing, the flag stays
            // false and the alarm is attempted again on the next launch.
            String abcSettingsId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                String digest = AbcNewsUtil.digestString(abcSettingsId);
                Intent intent = createCheckUserCredentialsIntent(digest);
                createAlarm(intent);
                mUserSignedIntoGoogleNowClient = true;
                prefs.edit().putBoolean("google_now_authorization_alarm_set",
                        mUserSignedIntoGoogleNowClient).commit();

            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "Crypto algorithm not supported for hashing in Google Now authorization");
            }
        }

        registerWearDevice();

        SharedPreferences defaultPrefs = getSharedPreferences("abc_news", Context.MODE_PRIVATE);

        // Put the defaults in, regardless of what's already set.
        defaultPrefs.edit().putBoolean("dark_theme_default", false).commit();
        defaultPrefs.edit().putBoolean("daily_rewind_default", false).commit();

        Optimizely.startOptimizelyWithAPIToken("YOUR_OPTIMIZELY_API_TOKEN", getApplication());

    }

    /**
     * Do all the checks if need to upgrade or if user is doing a first time
     * install of the app.
     */
    private void checkAndHandleUpgrade() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = info.versionCode;
            final SharedPreferences pref = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
            // -1 marks a first install, since no versionCode has been stored yet. Example: stored
            // 20000000 and current 30000001 give appUpgraded true, a font-size bump (20000000 is
            // below 20503300) and a full preference clear (below the threshold constant).
            final int previousVersionCode = pref.getInt("versionCode", -1);

            final boolean hasNeverInstallApp = previousVersionCode == -1;
            // A stored version equal to or above the current one skips the block, so the migration
            // runs once per new versionCode.
            final boolean appUpgraded = previousVersionCode < versionCode;
            if ((hasNeverInstallApp || appUpgraded)) {
                // Static flag on AbcLoaderHelper, set before the saved-items loader starts;
                // nothing here resets it.
                AbcLoaderHelper.UPGRADE_ACTIVE = true;

                // If it's an update on top of a previous version, bump text size + 1
                if (!hasNeverInstallApp && previousVersionCode < 20503300) {
                    int pref_size = AbcPreferences.getFontSizePreference(this);
                    AbcPreferences.setFontSize(pref_size + 1, this);
                }

                // Starts the saved-articles loader, whose callback re-fetches each saved item.
                getSupportLoaderManager().initLoader(SAVED_ARTICLE_GUID_LIST_LOADER_ID, null,
                        mSaveNewsItemsLoader);

                // Inbox rules are captured before the possible clear below and re-added
                // afterwards, skipping empty entries.
                Set<String> savedRules = AbcPreferences.getCustomAttributesListForInbox(this);

                // check if it's the first time onboarding.
                final boolean isFirstTime = isFirstTime();


                // Clear all preferences when coming from a version before the redesign
                if (previousVersionCode < REDESIGN_2016_VERSION_CODE) {
                    pref.edit().clear().commit();
                }

                for (String rule : savedRules) {
                    if (StringUtils.isNonEmpty(rule)) {
                        AbcPreferences.addCustomAttributesListForInbox(this, rule);
                    }
                }

                // Written after the clear, so the new version is recorded even when everything
                // else was removed.
                pref.edit().putInt("versionCode", versionCode).commit();

                // First-time users keep FirstTimeBool unset (default true) so
                // onWebConfigCallResult sends them to onboarding; returning users get false
                // written back, which the clear may have removed.
                if (isFirstTime) {
                    return;
                }
                pref.edit().putBoolean("FirstTimeBool", false).commit();

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error checking for upgrade");
        }
    }

    /** Alarm used for Google Now authorization check **/
    private void createAlarm(Intent intent) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; matching compares
        // component and action but not extras, so an alarm built with a different digest is still
        // found and cancelled.
        PendingIntent existingAlarm = PendingIntent.getService(this, 0,
                intent, PendingIntent.FLAG_NO_CREATE);
        boolean alarmUp = existingAlarm != null;

        if (alarmUp) {
            existingAlarm.cancel();
            Log.d(TAG, "Removing Google Now Auth alarm.");
        }

        Log.d(TAG, "Setting new Google Now Auth alarm.");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Inexact daily repeat on the elapsed-realtime clock with trigger time 0, which is already
        // past, so the first run is due at once and then about once a day, waking the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(this, 0, intent, 0));
    }

    /**
     * The digest goes in twice: as the user extra and inside the serialized params map, next to
     * the request URL in method.
     */
    private Intent createCheckUserCredentialsIntent(String digest) {
        Bundle requestBundle = new Bundle();
        HashMap<String, Object> postBodyParams = new HashMap<>();
        postBodyParams.put("user", digest);
        requestBundle.putSerializable("params", postBodyParams);
        Intent intent = new Intent(this, GoogleNowCredentialsService.class);
        intent.putExtra("method", getString(R.string.google_now_check_credentials_url));
        intent.putExtra("user", digest);
        intent.putExtras(requestBundle);
        return intent;
    }

    /**
     * Defaults to true when FirstTimeBool is absent, as on a fresh install or after the preference
     * clear.
     */
    private boolean isFirstTime() {
        final SharedPreferences pref = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        return pref.getBoolean("FirstTimeBool", true);
    }

    /**
     * If the config is available, exits the splash screen; otherwise waits for the slow network message.
     */
    private void moveOn() {
        // With a usable cached config the splash exits now; otherwise only the slow-network toast
        // is scheduled and the activity keeps waiting for onWebConfigCallResult.
        if (isConfigAvailable()) {
            doSplashScreenAnimatedExit(false);
        } else {
            startCachedTimeout(mSlowNetworkRunnable, SLOW_CONNECTION_TIMEOUT_MS);
        }
    }

    /**
     * Does nothing when no splash is found; the animate argument is passed through, and every
     * caller in this class passes false.
     */
    private void doSplashScreenAnimatedExit(boolean animate) {
        SplashFragment frag = (SplashFragment) getSupportFragmentManager().findFragmentByTag(
                FRAG_SPLASH);
        if (frag != null) {
            frag.doExitAnimation(animate);
            mSplashExitInProgress = true;
        }
    }

    /**
     * Guarded by mSyncRegistered so the calls from both onCreate and onResume register at most
     * once.
     */
    protected void registerSyncReceiver() {
        if (!mSyncRegistered) {
            mSyncRegistered = true;
            IntentFilter filter = new IntentFilter(SyncHelper.ACTION_SYNC_UPDATE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            lbm.registerReceiver(mSyncUpdateReceiver, filter);
        }
    }

    /**
     * Exceptions from unregistering are caught and dropped, so a receiver that is already gone
     * does not crash the caller.
     */
    protected void unregisterSyncReceiver() {
        if (mSyncRegistered) {
            try {
                LocalBroadcastManager lbm = LocalBroadcastManager
                        .getInstance(getApplicationContext());
                lbm.unregisterReceiver(mSyncUpdateReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the analytics session and fires connection-type and user-data events; onPause stops
     * the session.
     */
    private void trackNetworkType() {
        OmnitureTracking.startActivity(this);
        OmnitureTracking.fireConnectionType(this);
        OmnitureTracking.fireEnhancedUserData(this);
    }

    private void showErrorDialog() {
        // don't show if already showing
        // or Activity is finishing
        if (mShowing || isFinishing()) {
            return;
        }
        mShowing = true;
        ErrorDialog frag = ErrorDialog.newInstance(ErrorDialog.TYPE_FULL_SCREEN, ErrorDialog.MESSAGE_STARTSCREEN);
        if (!isFinishing()) {
            frag.show(getSupportFragmentManager(), FRAG_ERROR_TAG);
        }

        // stop delayed runnables
        if (mHandler != null) {
            mHandler.removeCallbacks(mMoveOnRunnable);
        }
    }

    private void saveActiveSessionTimestamp() {
        SharedPreferences preferences = this.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE);

        // Stored as "<epoch millis>,StartActivity", replacing any earlier value.
        String timeStamp = new Date().getTime() + "," + this.getClass().getSimpleName();
        preferences.edit().putString("prefLastActiveSession", timeStamp).commit();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_SYNC, mSyncFinished);
        outState.putBoolean(STATE_SPLASH, mSplashEntryFinished);
        outState.putBoolean(STATE_GOOGLE_NOW_SIGNED_IN, mUserSignedIntoGoogleNowClient);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void removeHandlerCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mMoveOnRunnable);
            mHandler.removeCallbacks(mSlowNetworkRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSyncReceiver();
        WebConfigurationManager.getInstance().fetchMainConfig(getApplicationContext(), this);

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this.getApplicationContext(), FACEBOOK_APP_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmnitureTracking.stopActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSyncReceiver();
        removeHandlerCallbacks();
        // getLoader returns null when the loader was never started, that is, when this launch was
        // neither an install nor an upgrade.
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(SAVED_ARTICLE_GUID_LIST_LOADER_ID);
        if (loader != null) {
            getSupportLoaderManager().destroyLoader(SAVED_ARTICLE_GUID_LIST_LOADER_ID);
        }
    }

    /**
     * A config counts as usable only when it exists and has a non-empty base URL.
     */
    private boolean isConfigAvailable() {
        MainConfigModel model = WebConfigurationManager.getInstance().getMainConfigData(this);
        return model != null && StringUtils.isNonEmpty(model.getBaseUrl());
    }

    /**
     * Both runnables are removed before posting, so at most one is queued at a time; with a null
     * handler nothing is scheduled.
     */
    private void startCachedTimeout(Runnable runnable, long timeout) {
        if (mHandler != null) {
            // first remove any callbacks that are queued currently.
            removeHandlerCallbacks();

            // now post the new runnable.
            mHandler.postDelayed(runnable, timeout);
        }
    }


    /**
     * The splash stays in place and this activity is not finished here.
     */
    private void startTutorialScreen() {
        Intent intent = new Intent(StartActivity.this, OnBoardingPagerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    @Override
    public void onCloseButtonClicked() {
        if (!isFinishing()) {
            onBackPressed();
        }
    }

    @Override
    public void onRetryButtonClicked() {
        // recreate runs onCreate again with the saved flags, which restarts the timer, and through
        // onResume the config fetch.
        mShowing = false;
        ErrorDialog dialog = (ErrorDialog) getSupportFragmentManager().findFragmentByTag(
                FRAG_ERROR_TAG);
        dialog.dismiss();
        recreate();
    }

    @Override
    public void onSplashEntryCompleted(SplashFragment splash) {
        // mSyncFinishedBeforeSplash records whether sync completed before the splash entry
        // animation ended.
        mSplashEntryFinished = true;

        if (mSyncFinished) {
            mSyncFinishedBeforeSplash = true;

        }

    }


    @Override
    public void onSplashExitCompleted(SplashFragment splash) {
        // The only place this class opens the sections pager; skipped when the activity is already
        // finishing, such as after the close button.
        mSplashExitFinished = true;

        if (!isFinishing()) {
            Intent intent = new Intent(this, SectionsPagerActivity.class);

            overridePendingTransition(R.anim.fadein, R.anim.nothing);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onWebConfigCallResult(boolean success) {
        // Results that arrive after the activity starts finishing are ignored.
        if (isFinishing()) {
            return;
        }

        if (success) {
            // On success the sync account and legacy migration are set up and both pending timers
            // are cancelled before choosing between onboarding and the splash exit.
            AbcNewsUtil.setupSyncAccount(this);
            AbcNewsUtil.attemptLegacyMigration(this);
            removeHandlerCallbacks();

            if (isFirstTime()) {
                startTutorialScreen();
                return;
            }
            doSplashScreenAnimatedExit(false);

        } else if (isConfigAvailable()) {
            doSplashScreenAnimatedExit(false);
        } else {
            showErrorDialog();
        }
    }


    /**
     * Loads every saved news item row, starts an async fetch of the full item for each by numeric
     * guid with an empty callback, then notifies observers of the saved-items URI once.
     */
    LoaderManager.LoaderCallbacks<Cursor> mSaveNewsItemsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

            return new CursorLoader(StartActivity.this, SavedNewsItem.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SavedNewsItem savedItem = SavedNewsItem.readFromCursor(cursor, null);
                    // Guids must parse as long values; Long.parseLong throws NumberFormatException
                    // otherwise.
                    NewsItemUtil.getNewsItemAsync(Long.parseLong(savedItem.getGuid()), new ReturnNewsItemCallback() {
                        @Override
                        public void onFetchReturn(NewsItem item) {
                        }
                    });
                    cursor.moveToNext();
                }

                // Sent right after the fetches are started, not after they complete.
                getContentResolver().notifyChange(SavedNewsItem.CONTENT_URI,null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /** Starts the service that registers the wear device. **/
    private void registerWearDevice() {
        Intent intent = new Intent(this, RegisterWearDeviceService.class);
        // startService returns null when the service component cannot be found; either outcome is
        // only logged.
        ComponentName response = startService(intent);
        if (response == null) {
            Log.d(TAG,"Register wear service failed");
        } else {
            Log.d(TAG,"Register wear service success. Component Name = " + response.flattenToString());
        }
    }
}
