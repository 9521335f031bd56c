package com.torlator.share;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The targets an object can be shared with, in display order, with the object itself, its meta
 * data and the share intent they answer.
 */
public class BRShareTargetList {

    private final Intent mDefaultIntent;
    private final Object mObjectToShare;
    private final Object mObjectToShareMeta;
    private final ArrayList<BRShareTarget> mTargets = new ArrayList<BRShareTarget>();

    public BRShareTargetList(Intent defaultIntent, Object objectToShare, Object objectToShareMeta) {
        mDefaultIntent = defaultIntent;
        mObjectToShare = objectToShare;
        mObjectToShareMeta = objectToShareMeta;
    }

    /**
     * Appends a target for each activity, keeping their order.
     */
    public void addShareTargets(List<ResolveInfo> infos) {
        for (ResolveInfo info : infos) {
            mTargets.add(new BRShareTarget(this, info));
        }
    }

    public BRShareTarget getTarget(int position) {
        return mTargets.get(position);
    }

    public int getTargetCount() {
        return mTargets.size();
    }

    public Intent getDefaultIntent() {
        return mDefaultIntent;
    }

    public Object getObjectToShare() {
        return mObjectToShare;
    }

    public Object getObjectToShareMeta() {
        return mObjectToShareMeta;
    }
}
