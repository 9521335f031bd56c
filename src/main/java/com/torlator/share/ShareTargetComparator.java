/*
 * A Comparator for sorting share activities by their loaded label, ignoring case.
 */
package com.torlator.share;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders share activities alphabetically by the name the user sees, ignoring case.
 */
public class ShareTargetComparator implements Comparator<ResolveInfo> {

    private final PackageManager mPackageManager;

    public ShareTargetComparator(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        return label(a).compareToIgnoreCase(label(b));
    }

    private String label(ResolveInfo info) {
        CharSequence label = info.loadLabel(mPackageManager);
        // A null label becomes the empty string, so such entries sort before any named one.
        return label != null ? label.toString() : "";
    }
}
