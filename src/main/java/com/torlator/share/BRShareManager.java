/*
 * Builds the list of apps that can share an object and launches the one the user picks. Registered
 * ShareListProviders are asked in registration order, and the first whose canShare accepts the
 * object supplies the default intent, the per-target intent and an optional URL to shorten.
 * createShareTargetList resolves matching activities through PackageManager, drops the Bluetooth
 * launcher, sorts them and moves social and email apps to the top. startSelectedShareIntent
 * launches the chosen target either at once or after a background URL shortening step.
 */
package com.torlator.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.torlator.shared.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BRShareManager {
    private static final String TAG = "BRShareManager";

    /**
     * Order matters: for intents, the first provider whose canShare returns true is the only one
     * used.
     */
    ArrayList<ShareListProvider> shareListProviders = new ArrayList<ShareListProvider>();
    private Config mConfig;

    /**
     * Compared with each activity's class name; the first match is dropped from the share list.
     */
    private static final String BLUETOOTH_ACTIVITY = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";

    /**
     * useFacebookSDK adds a built-in Facebook entry and marks chosen Facebook targets to use the
     * SDK; defaultFacebookShareUrlResId is not read in this class.
     */
    public static class Config {
        public boolean useFacebookSDK = false;
        public int defaultFacebookShareUrlResId;
    }

    public static abstract class ShareListProvider {
        public abstract boolean canShare(Context context, Object object,
                Object metaData);

        public abstract Intent getDefaultShareIntent(Context context,
                Object object, Object metaData);

        public abstract Intent getShareIntentForSelectedTarget(Context context,
                Object object, Object metaData, Intent selectedIntent,
                BRShareTarget target);

        /**
         * Null means no shortening, so the target is launched directly.
         */
        public String getUrlToShorten(Object object, Object metaData,
                BRShareTarget target) {
            return null;
        }
    }

    public BRShareManager(Config config) {
        super();
        mConfig = config;
    }

    /**
     * Runs asynchronously, so this returns before anything launches; the target returned by the
     * request is started in onPostExecute.
     */
    private void beginUrlShortener(final Context context, BRShareTarget target, String url) {
        // Shorten the URL in the background, then launch the share target
        new URLShortenRequest(target, url) {
            @Override
            protected void onPostExecute(BRShareTarget shortenedTarget) {
                startShareTarget(context, shortenedTarget);
            }
        }.execute((Object) null);
    }

    /**
     * Copies the list's default intent, points it at the chosen component and lets the first
     * accepting provider adjust or replace it.
     */
    public Intent createSelectedTargetIntent(Context context, BRShareTarget target) {
        BRShareTargetList targetList = target.getSourceShareTargetList();
        ResolveInfo resolveInfo = target.getResolveInfo();
        Intent defaultIntent = target.getDefaultIntent();

        ComponentName targetName;
        // The built-in Facebook entry has no activityInfo, so it gets a placeholder component
        // instead of being read through activityInfo.
        if (TextUtils.equals("facebooksdk", resolveInfo.resolvePackageName)) {
            targetName = new ComponentName("facebooksdk", "facebooksdk");
        } else {
            targetName = new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
        }

        // Copied so setting the component does not change the default intent kept by the target.
        Intent intent = new Intent(defaultIntent);
        intent.setComponent(targetName);

        Intent returnIntent = null;
        for (ShareListProvider provider : shareListProviders) {
            if (provider.canShare(context, targetList.getObjectToShare(),
                    targetList.getObjectToShareMeta())) {
                returnIntent = provider.getShareIntentForSelectedTarget(context,
                        targetList.getObjectToShare(), targetList.getObjectToShareMeta(),
                        intent, target);
                break;
            }
        }

        // Also covers a provider that accepted the object but returned null: the plain component
        // intent is launched.
        if (returnIntent == null) {
            returnIntent = intent;
        }

        return returnIntent;
    }

    /**
     * Returns null when no registered provider accepts the object.
     */
    public BRShareTargetList createShareTargetList(Context context,
            Object objectToShare, Object objectMetaData) {
        Intent intent = getDefaultShareIntent(context,
                objectToShare,
                objectMetaData);

        if (intent == null) {
            Log.w(TAG,
                    "Could not create an intent to share this object type. Is there a share list provider registered?");
            return null;
        }

        BRShareTargetList targetList = new BRShareTargetList(intent, objectToShare,
                objectMetaData);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);

        // Sorts the resolved list in place before it becomes the target list, so the list order is
        // the sorted order.
        sortAndFilterIntentList(packageManager, infos);

        targetList.addShareTargets(infos);

        return targetList;
    }

    /**
     * All these helpers match by substring in the package name, so any package containing
     * "twitter" counts.
     */
    static boolean isTwitter(ResolveInfo info) {
        if (info.activityInfo != null && info.activityInfo.packageName != null
                && info.activityInfo.packageName.contains("twitter")) {
            return true;
        }
        return false;
    }

    static boolean isGooglePlus(ResolveInfo info) {
        if (info.activityInfo != null && info.activityInfo.packageName != null
                && info.activityInfo.packageName.contains("com.google.android.apps.plus")) {
            return true;
        }
        return false;
    }

    /**
     * The SDK marker is tested first, so the built-in entry matches before its activityInfo is
     * read.
     */
    static boolean isFacebook(ResolveInfo info) {
        if (TextUtils.equals("facebooksdk", info.resolvePackageName) ||
                (info.activityInfo.packageName != null && info.activityInfo.packageName
                        .contains("facebook"))) {
            return true;
        }
        return false;
    }

    static boolean isLinkedIn(ResolveInfo info) {
        if (info.activityInfo != null && info.activityInfo.packageName != null
                && info.activityInfo.packageName.contains("com.linkedin.android")) {
            return true;
        }
        return false;
    }

    static boolean isGoogleHangouts(ResolveInfo info) {
        if (info.activityInfo != null && info.activityInfo.packageName != null
                && info.activityInfo.packageName.contains("com.google.android.talk")) {
            return true;
        }
        return false;
    }

    /**
     * Matches "mail" anywhere, or "android.gm", which covers com.google.android.gm.
     */
    static boolean isEmail(ResolveInfo info) {
        if (info.activityInfo != null && info.activityInfo.packageName != null
                && (info.activityInfo.packageName.contains("mail")
                || info.activityInfo.packageName.contains("android.gm"))) {
            return true;
        }
        return false;
    }

    /**
     * Reorders the list in place: Bluetooth removed, the rest sorted, then social apps and email
     * apps moved to the front.
     */
    protected void sortAndFilterIntentList(PackageManager pm, List<ResolveInfo> scratchList) {
        int bluetoothIndex = findActivity(scratchList, BLUETOOTH_ACTIVITY);
        if (bluetoothIndex > -1) {
            scratchList.remove(bluetoothIndex);
        }

        // Sorted first, so entries not pulled out below keep the comparator's order.
        Collections.sort(scratchList, new ShareTargetComparator(pm));

        ResolveInfo facebookInfo = null;
        ResolveInfo twitterInfo = null;
        ResolveInfo googlePlusInfo = null;
        ResolveInfo linkedInInfo = null;
        ResolveInfo hangoutsInfo = null;
        ArrayList<ResolveInfo> emails = new ArrayList<ResolveInfo>();

        // The if/else order picks one kind per entry, so a package matching both "facebook" and
        // "mail" counts as Facebook. For each social kind only the last match is kept and moved;
        // e.g. with two twitter packages, the earlier one stays in its sorted place.
        for (ResolveInfo info : scratchList) {
            if (isFacebook(info)) {
                facebookInfo = info;
            } else if (isTwitter(info)) {
                twitterInfo = info;
            } else if (isGooglePlus(info)) {
                googlePlusInfo = info;
            } else if (isLinkedIn(info)) {
                linkedInInfo = info;
            } else if (isGoogleHangouts(info)) {
                hangoutsInfo = info;
            } else if (isEmail(info)) {
                emails.add(info);
            }
        }

        scratchList.remove(facebookInfo);
        scratchList.remove(twitterInfo);
        scratchList.remove(googlePlusInfo);
        scratchList.remove(linkedInInfo);
        scratchList.remove(hangoutsInfo);

        scratchList.removeAll(emails);

        // The built-in entry is created only when no installed Facebook app resolved.
        if (mConfig.useFacebookSDK) {
            if (facebookInfo == null) {
                facebookInfo = new ResolveInfo();
                facebookInfo.nonLocalizedLabel = "Facebook";
                facebookInfo.resolvePackageName = "facebooksdk";
                facebookInfo.icon = R.drawable.share_ic_facebook;
            }
        }

        // add them to top in reverse order of appearance

        if (emails.size() > 0) {
            // Emails keep their sorted order among themselves.
            scratchList.addAll(0, emails);
        }

        if (hangoutsInfo != null) {
            scratchList.add(0, hangoutsInfo);
        }
        if (linkedInInfo != null) {
            scratchList.add(0, linkedInInfo);
        }
        if (googlePlusInfo != null) {
            scratchList.add(0, googlePlusInfo);
        }
        if (facebookInfo != null) {
            scratchList.add(0, facebookInfo);
        }
        if (twitterInfo != null) {
            // Each insert at index 0 pushes earlier ones down, giving the final order Twitter,
            // Facebook, Google+, LinkedIn, Hangouts, emails, then the rest.
            scratchList.add(0, twitterInfo);
        }
    }

    /**
     * Asks providers in registration order and returns the first accepting provider's intent.
     */
    public Intent getDefaultShareIntent(Context context, Object objectToShare,
            Object objectMetaData) {
        for (ShareListProvider provider : shareListProviders) {
            if (provider.canShare(context, objectToShare, objectMetaData)) {
                return provider.getDefaultShareIntent(context, objectToShare, objectMetaData);
            }
        }
        Log.w(TAG, "could not find a share intent for the object type");
        return null;
    }

    /**
     * Exact match on activityInfo.name; returns the first index, or -1 when none matches.
     */
    protected int findActivity(List<ResolveInfo> infos, String activityName) {
        int count = infos.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = infos.get(i);
            if (resolveInfo.activityInfo.name.equals(activityName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No duplicate check; later registrations rank below earlier ones.
     */
    public void registerShareListProvider(ShareListProvider provider) {
        shareListProviders.add(provider);
    }

    /**
     * target is an index into shareTargetList; a null context does nothing.
     */
    public void startSelectedShareIntent(Context context, BRShareTargetList shareTargetList, int target) {
        if (context != null) {
            BRShareTarget selectedTarget = shareTargetList.getTarget(target);

            // Only Facebook targets are flagged, and only when the config enables the SDK.
            if (isFacebook(selectedTarget.getResolveInfo()) && mConfig.useFacebookSDK) {
                selectedTarget.setUsingSDK(true);
            }

            boolean submitted = false;

            // If the provider wants to shorten a URL, submit the target to the URL shortener
            for (ShareListProvider provider : shareListProviders) {
                // Unlike intent creation, an accepting provider that returns no URL does not end
                // the search, so a later accepting provider may still ask for shortening.
                if (provider.canShare(context, shareTargetList.getObjectToShare(), shareTargetList.getObjectToShareMeta())) {
                    String urlToShorten = provider.getUrlToShorten(shareTargetList.getObjectToShare(),
                            shareTargetList
                                    .getObjectToShareMeta(), selectedTarget);
                    if (urlToShorten != null) {
                        submitted = true;
                        beginUrlShortener(context, selectedTarget, urlToShorten);
                        break;
                    }
                }
            }

            if (!submitted) {
                startShareTarget(context, selectedTarget);
            }
        }
    }

    /**
     * Reached directly or from the shortener callback with the target it returned.
     */
    protected void startShareTarget(Context context, BRShareTarget target) {
        Intent intentToLaunch = createSelectedTargetIntent(context, target);
        if (intentToLaunch != null) {
            context.startActivity(intentToLaunch);
        } else {
            Log.w(TAG, "no intent found");
        }
    }

}
