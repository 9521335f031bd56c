package com.torlator.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * One app (activity) the object of a {@link BRShareTargetList} can be shared with.
 */
public class BRShareTarget {

    private final BRShareTargetList mSourceList;
    private final ResolveInfo mResolveInfo;
    private boolean mUsingSDK = false;
    private String mShortenedUrl;

    BRShareTarget(BRShareTargetList sourceList, ResolveInfo resolveInfo) {
        mSourceList = sourceList;
        mResolveInfo = resolveInfo;
    }

    public BRShareTargetList getSourceShareTargetList() {
        return mSourceList;
    }

    public ResolveInfo getResolveInfo() {
        return mResolveInfo;
    }

    /**
     * The share intent of the list, not yet aimed at this target.
     */
    public Intent getDefaultIntent() {
        return mSourceList.getDefaultIntent();
    }

    /**
     * Whether this target is shared through the vendor's SDK instead of its app (Facebook).
     */
    public boolean isUsingSDK() {
        return mUsingSDK;
    }

    public void setUsingSDK(boolean usingSDK) {
        mUsingSDK = usingSDK;
    }

    /**
     * The short form of the URL being shared, once a {@link URLShortenRequest} made it; else null.
     */
    public String getShortenedUrl() {
        return mShortenedUrl;
    }

    void setShortenedUrl(String shortenedUrl) {
        mShortenedUrl = shortenedUrl;
    }

    /**
     * The name shown in the chooser.
     */
    CharSequence getLabel(PackageManager pm) {
        if (isSyntheticTarget()) {
            return mResolveInfo.nonLocalizedLabel;
        }
        return mResolveInfo.loadLabel(pm);
    }

    /**
     * The icon shown in the chooser.
     */
    Drawable getIcon(Context context) {
        if (isSyntheticTarget()) {
            return mResolveInfo.icon != 0 ? context.getResources().getDrawable(mResolveInfo.icon) : null;
        }
        return mResolveInfo.loadIcon(context.getPackageManager());
    }

    /**
     * Entries made up by the share manager (not an installed activity) carry only a label, an
     * icon of this app and a made-up package name.
     */
    private boolean isSyntheticTarget() {
        return mResolveInfo.activityInfo == null && !TextUtils.isEmpty(mResolveInfo.resolvePackageName);
    }
}
