/*
 * Times a page view from startPageView to endPageView on the elapsed-realtime clock and logs its
 * length.
 */
package com.lanvalor.sdk;

import android.os.SystemClock;

/**
 * Measures the page view the ads are shown in.
 */
class PageViewTracker {
    private static final String TAG = PageViewTracker.class.getSimpleName();
    /**
     * -1 means no page view is open; endPageView resets it, so a second end only warns.
     */
    private static long sStart = -1;

    static synchronized void startPageView() {
        sStart = SystemClock.elapsedRealtime();
    }

    static synchronized void endPageView() {
        if (sStart < 0) {
            YMLogger.w(TAG, "endPageView without startPageView");
            return;
        }
        YMLogger.d(TAG, "Page view of " + (SystemClock.elapsedRealtime() - sStart) + " ms");
        sStart = -1;
    }
}
