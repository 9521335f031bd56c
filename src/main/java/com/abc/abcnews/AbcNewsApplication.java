package com.abc.abcnews;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.abc.abcnews.ads.AdPlatformWrapper;
import com.abc.abcnews.appboy.InAppMessagerManager;
import com.abc.abcnews.appboy.NotificationFactory;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.ShareableI;
import com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass.AdobePassStateMachine;
import com.abc.abcnews.features.fullEpisodes.StateMachine.State.AuthenticationConfigurationState;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.util.ThreadPoolManagement.ThreadPoolManager;
import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.lanvalor.sdk.Lanvalor;
import com.torlator.images.DecodedBitmapCache;
import com.torlator.share.BRShareManager;
import com.torlator.share.BRShareTarget;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The application: holds what is shared by every screen (image cache, share manager, ad platform,
 * thread pools, the full episodes sign-in state machine) and tracks whether any screen is in the
 * foreground.
 */
public class AbcNewsApplication extends Application {

    private static Context sApplicationContext;

    /**
     * Set when the app was opened through a deep link; the deck then ends the process when it
     * finishes.
     */
    private static boolean sIsDeepLinkLaunched;

    /**
     * Used by the fragments' share action providers.
     */
    public BRShareManager mShareManager;

    private DecodedBitmapCache mDecodedBitmapCache;
    private AdPlatformWrapper mAdPlatform;
    private AdobePassStateMachine mFullEpisodesStateMachine;

    /**
     * True from an activity's pause until the next activity resumes.
     */
    private boolean mIsAppPaused = true;

    /**
     * The sign-in state machine reads the full episodes config URL from the preferences, which the
     * main config writes; its configuration starts on the first config update.
     */
    private final BroadcastReceiver mConfigUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            mFullEpisodesStateMachine.getStateMachine().enter(
                    JvmClassMappingKt.getKotlinClass(AuthenticationConfigurationState.class));
        }
    };

    public static Context getStaticApplicationContext() {
        return sApplicationContext;
    }

    public static boolean isDeepLinkLaunched() {
        return sIsDeepLinkLaunched;
    }

    public static void setIsDeepLinkLaunched(boolean isDeepLinkLaunched) {
        sIsDeepLinkLaunched = isDeepLinkLaunched;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplicationContext = getApplicationContext();

        mDecodedBitmapCache = new DecodedBitmapCache(DecodedBitmapCache.DEFAULT_BITMAP_CACHE_MB);

        mShareManager = new BRShareManager(new BRShareManager.Config());
        mShareManager.registerShareListProvider(new ShareableListProvider());

        mAdPlatform = new AdPlatformWrapper();
        mAdPlatform.onApplicationCreate(this);
        Lanvalor.initialize(getString(R.string.lanvalor_app_id), this);

        OmnitureTracking.setupOmniture(getString(R.string.omniture_report_suite_ids),
                getString(R.string.omniture_tracking_server));

        // Pushes and in-app messages are drawn by the app's own factory and listener.
        Appboy.setCustomAppboyNotificationFactory(NotificationFactory.getInstance());
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(new InAppMessagerManager(this));

        mFullEpisodesStateMachine = new AdobePassStateMachine(this);
        IntentFilter filter = new IntentFilter(WebConfigurationManager.ACTION_UPDATED);
        registerReceiver(mConfigUpdateReceiver, filter);
    }

    @Override
    public void onTerminate() {
        mAdPlatform.onApplicationDestroy(this);
        super.onTerminate();
    }

    public DecodedBitmapCache getDecodedBitmapCache() {
        return mDecodedBitmapCache;
    }

    public AdPlatformWrapper getAdPlatform() {
        return mAdPlatform;
    }

    public AdobePassStateMachine getFullEpisodesStateMachine() {
        return mFullEpisodesStateMachine;
    }

    public ThreadPoolManager getThreadPoolManager() {
        return ThreadPoolManager.Instance.getInstance();
    }

    public void onActivityPause() {
        mIsAppPaused = true;
    }

    public void onActivityResume() {
        mIsAppPaused = false;
    }

    public boolean isAppPaused() {
        return mIsAppPaused;
    }

    /**
     * Shares anything {@link ShareableI}: plain text of the title and the short message (which
     * ends with the link).
     */
    private static class ShareableListProvider extends BRShareManager.ShareListProvider {

        @Override
        public boolean canShare(Context context, Object object, Object metaData) {
            return object instanceof ShareableI;
        }

        @Override
        public Intent getDefaultShareIntent(Context context, Object object, Object metaData) {
            ShareableI shareable = (ShareableI) object;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareable.getShareTitle());
            intent.putExtra(Intent.EXTRA_TEXT, shareable.getShareShortMessage(false, context));
            return intent;
        }

        @Override
        public Intent getShareIntentForSelectedTarget(Context context, Object object, Object metaData,
                Intent selectedIntent, BRShareTarget target) {
            return selectedIntent;
        }
    }
}
